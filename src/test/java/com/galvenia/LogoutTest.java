/*
 * Fills world One with warehouse stock, a crafter and a scroll read. It then logs out and joins
 * world Two, whose colony has another id, to check that nothing from One survives and that Two's
 * builder is read.
 */
package com.galvenia;

import static com.galvenia.TestWorld.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.minecolonies.core.colony.ColonyManager;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 15: logging out drops the colony lock, the builders, the warehouse counts and the recipes of that world. */
class LogoutTest {

    @Test
    void nextWorldsColonyIsReadWithNothingLeftFromTheLastOne() throws Exception {
        TestWorld.start(false);
        TestWorld one = new TestWorld("One", 1);
        one.warehouse(new ItemStack(TestWorld.PLANKS, 20));
        one.crafter(TestWorld.PLANKS);
        // Opening Alice's scroll sends the stock request that fills the 20-plank warehouse count
        // checked below.
        TestWorld.openScroll(one.join().builder("Alice", 1, 3, "Bakery", TestWorld.PLANKS, 64));
        TestWorld.mc.setScreen(null);
        ticks(100);
        assertEquals(20, GalveNiaWarehouse.lastWarehouseStock.get("oak planks"));
        assertTrue(GalveNiaData.craftableByColony.contains("oak planks"));

        TestWorld.mc.leaveWorld();
        ColonyManager.INSTANCE.clear();
        TestWorld two = new TestWorld("Two", 2);
        two.builder("Zoe", 1, 5, "Mine", TestWorld.STONE, 16);
        two.join();
        // These checks run right after join, before any tick, so the clearing comes from the
        // logout itself.
        assertTrue(GalveNiaWarehouse.lastWarehouseStock.isEmpty());
        assertFalse(GalveNiaData.craftableByColony.contains("oak planks"));
        ticks(100);
        // Only Zoe, from colony 2, is read, so the lock on colony 1 did not carry over.
        assertEquals(List.of("Zoe"), GalveNiaData.builders.stream().map(b -> b.builderName).toList());
        assertEquals("Zoe", GalveNiaData.builderName);
    }
}

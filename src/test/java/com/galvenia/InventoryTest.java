/*
 * Counts the player's inventory every 20 ticks and checks that a 10-plank row moves from MISSING
 * to PARTIAL to COMPLETE as planks are added.
 */
package com.galvenia;

import static com.galvenia.TestWorld.entry;
import static com.galvenia.TestWorld.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 5: the player's inventory is counted every second and the row's status follows. */
class InventoryTest {

    @Test
    void inventoryCountMovesRowFromMissingToPartialToComplete() throws Exception {
        TestWorld.start(false);
        TestWorld w = new TestWorld("Pockets", 1);
        w.builder("Alice", 1, 3, "Bakery", TestWorld.PLANKS, 10);
        w.join();
        ticks(100);
        assertEquals(GalveNiaData.Status.MISSING, entry("Oak Planks").status);

        TestWorld.mc.player.getInventory().setItem(3, new ItemStack(TestWorld.PLANKS, 4));
        ticks(20);
        assertEquals(4, entry("Oak Planks").inInventory);
        assertEquals(GalveNiaData.Status.PARTIAL, entry("Oak Planks").status);

        // Stacks in separate slots add up: 4 + 6 = 10 meets the 10 needed, so the row turns
        // COMPLETE.
        TestWorld.mc.player.getInventory().setItem(7, new ItemStack(TestWorld.PLANKS, 6));
        ticks(20);
        assertEquals(10, entry("Oak Planks").inInventory);
        assertEquals(GalveNiaData.Status.COMPLETE, entry("Oak Planks").status);
    }
}

/*
 * Renders the HUD after a colony read and an inventory count, and compares the whole frame line by
 * line. It also checks paging with fewer rows, and that the HUD draws over other screens but not
 * over the Resource Scroll.
 */
package com.galvenia;

import static com.galvenia.TestWorld.frame;
import static com.galvenia.TestWorld.resources;
import static com.galvenia.TestWorld.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 6: the HUD drawn in game and over screens, but not over the Resource Scroll. */
class RenderTest {

    @Test
    void hudShowsBuilderTaskSortedRowsAndProgress() throws Exception {
        TestWorld.start(false);
        TestWorld w = new TestWorld("Render", 1);
        BuildingBuilder.View alice = w.builder("Alice", 1, 3, "Bakery 1→2", TestWorld.PLANKS, 64,
            TestWorld.GLASS, 10, TestWorld.STONE, 32, TestWorld.TORCH, 8);
        resources(alice).getResources().get("Oak Planks").setAmountAvailable(20);
        resources(alice).getResources().get("Torch").setAmountInDelivery(3);
        resources(alice).setProgress(0.5);
        w.join();
        TestWorld.mc.player.getInventory().setItem(0, new ItemStack(TestWorld.GLASS, 10));
        // 120 ticks cover the colony read at tick 100 and an inventory count 20 ticks later.
        ticks(120);

        List<String> expected = List.of("Alice", "Bakery 1→2",
            "✘ Stone 0 / 32 ?", "✘ Torch 0 / 8 ↑3 ?", "~ Oak Planks 20 / 64 ⊕", "✔ Glass 10 / 10",
            "Delivered 26%", "Construction 50%", "Builder | Recipe");
        // Missing rows come first, then partial, then complete. The torch's 3 in delivery show as
        // ↑3. Delivered 26% matches 30 of the 114 needed: 20 stored planks plus 10 carried glass.
        assertEquals(expected, frame());

        // Fewer rows per page: a page row
        GalveNiaConfig.maxRows = 2;
        // The frame follows the new limit without a tick, and two rows per page put both missing
        // rows on page 1 of 2.
        List<String> paged = frame();
        assertTrue(paged.contains("◄ 1/2 ►") && paged.contains("✘ Torch 0 / 8 ↑3 ?") && !paged.contains("✔ Glass 10 / 10"),
            paged::toString);
        GalveNiaConfig.maxRows = 10;

        // Over another screen the same HUD; over the Resource Scroll none
        new BOWindow().open();
        assertEquals(expected, frame());
        TestWorld.openScroll(alice);
        assertTrue(frame().isEmpty());
    }
}

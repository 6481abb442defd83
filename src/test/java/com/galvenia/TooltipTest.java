/*
 * Checks that a row's tooltip appears only while a BlockUI window is open. After reading Alice's
 * scroll and putting 4 planks in the player's hand, the test closes the screen, hovers the planks
 * row and sees no tooltip. It then opens an empty BOWindow and expects the name, warehouse, hand
 * and needed lines.
 */
package com.galvenia;

import static com.galvenia.TestWorld.drawn;
import static com.galvenia.TestWorld.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.ldtteam.blockui.views.BOWindow;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 11: hovering a row while a screen is open shows its tooltip. */
class TooltipTest {

    /**
     * Collects the text of the draw ops whose kind is "tooltip" from one new frame.
     */
    private static List<String> tooltip() {
        return TestWorld.mc.render().stream().filter(o -> o.kind().equals("tooltip")).map(GuiGraphics.Op::text).toList();
    }

    @Test
    void hoveringRowShowsItsCounts() throws Exception {
        TestWorld.start(false);
        TestWorld w = new TestWorld("Tips", 1);
        w.warehouse(new ItemStack(TestWorld.PLANKS, 20));
        TestWorld.openScroll(w.join().builder("Alice", 1, 3, "Bakery", TestWorld.PLANKS, 64, TestWorld.GLASS, 10));
        TestWorld.mc.player.getInventory().setItem(0, new ItemStack(TestWorld.PLANKS, 4));
        // Ticks pass after the hand change, before the screen closes; the asserted tooltip shows
        // those 4 planks as In hand.
        ticks(20);
        TestWorld.mc.setScreen(null);

        GuiGraphics.Op row = drawn("Oak Planks");
        TestWorld.mc.mouseMove(row.x() + 2, row.y() + 3);
        assertTrue(tooltip().isEmpty());
        new BOWindow().open();
        // The counts come from the warehouse rack (20), the hand (4) and Alice's need (64).
        assertEquals(List.of("Oak Planks", "Warehouse: 20", "In hand: 4", "Needed: 64"), tooltip());
    }
}

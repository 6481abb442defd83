package com.galvenia;

import static com.galvenia.TestWorld.drawn;
import static com.galvenia.TestWorld.frame;
import static com.galvenia.TestWorld.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.ldtteam.blockui.views.BOWindow;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

/** Job 8: with a screen open the HUD is dragged, resized, paged, switched between builders and tabs with the mouse. */
class MouseTest {

    private static GuiGraphics.Op background() { return TestWorld.mc.render().get(0); }

    @Test
    void mouseDragsResizesPagesAndSwitches() throws Exception {
        Minecraft mc = TestWorld.start(false);
        TestWorld w = new TestWorld("Mouse", 1);
        w.builder("Alice", 1, 3, "Bakery", TestWorld.PLANKS, 64, TestWorld.GLASS, 10, TestWorld.STONE, 32);
        w.builder("Bob", 2, 4, "Mine", TestWorld.TORCH, 16);
        w.join();
        ticks(100);
        GalveNiaConfig.maxRows = 2;
        new BOWindow().open();

        // A HUD never moved: a plain click leaves it in place
        GuiGraphics.Op bg = background();
        mc.mousePress(bg.x() + 8, bg.y() + 2, 0);
        mc.mouseRelease(bg.x() + 8, bg.y() + 2, 0);
        assertEquals(bg.x(), background().x());
        assertEquals(bg.y(), background().y());

        // The bottom-right corner resizes; the right edge and the top stay
        mc.mousePress(bg.x2() - 3, bg.y2() - 3, 0);
        mc.mouseDrag(bg.x2() + 27, bg.y2() - 3, 0);
        mc.mouseRelease(bg.x2() + 27, bg.y2() - 3, 0);
        assertEquals(205, GalveNiaConfig.hudWidth);
        assertEquals(bg.x2(), background().x2());
        assertEquals(bg.y(), background().y());

        // Drag by the top edge: the HUD follows the cursor, then the drop is saved
        bg = background();
        mc.mousePress(bg.x() + 8, bg.y() + 2, 0);
        mc.mouseDrag(150, 52, 0);
        assertEquals(142, background().x());
        mc.mouseRelease(150, 52, 0);
        assertEquals(142, GalveNiaConfig.posX);
        assertEquals(50, GalveNiaConfig.posY);
        assertTrue(Files.readString(TestWorld.configFile("galvenia.json").toPath()).contains("\"posX\": 142"));
        assertEquals(142, background().x());

        // Page arrows and the wheel (the page row moves up on the shorter last page)
        GuiGraphics.Op pages = drawn("◄ 1/2 ►");
        mc.mousePress(pages.x2() - 2, pages.y() + 3, 0);
        pages = drawn("◄ 2/2 ►");
        mc.mousePress(pages.x() + 2, pages.y() + 3, 0);
        pages = drawn("◄ 1/2 ►");
        mc.mouseScroll(pages.x(), pages.y(), -1);
        assertTrue(frame().contains("◄ 2/2 ►"));
        mc.mouseScroll(pages.x(), pages.y(), 1);
        assertTrue(frame().contains("◄ 1/2 ►"));

        // Builder arrows
        TestWorld.click("►", 0);
        assertEquals("Bob", GalveNiaData.builderName);
        TestWorld.click("◄", 0);
        assertEquals("Alice", GalveNiaData.builderName);

        // Tab bar
        TestWorld.click("Recipe", 0);
        assertTrue(frame().contains("/ Rechercher..."));
        TestWorld.click("Builder", 0);
        assertTrue(frame().contains("◄ 1/2 ►"));
    }
}

package com.galvenia;

import static com.galvenia.TestWorld.drawn;
import static com.galvenia.TestWorld.frame;
import static com.galvenia.TestWorld.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.ldtteam.blockui.views.BOWindow;

import example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 9: the Recipe tab lists the colony's recipes by page, filtered by what is typed. */
class RecipeTabTest {

    private static List<String> logs() {
        return frame().stream().filter(l -> l.startsWith("Log ")).toList();
    }

    @Test
    void recipeTabListsSearchesAndPages() throws Exception {
        Minecraft mc = TestWorld.start(false);
        TestWorld w = new TestWorld("Recipes", 1);
        w.builder("Alice", 1, 3, "Bakery", TestWorld.PLANKS, 64);
        Item[] logs = new Item[13];
        for (int i = 0; i < logs.length; i++) logs[i] = ExampleHost.item("log_" + i, "Log " + (char) ('A' + i));
        w.crafter(logs);
        w.join();
        ticks(100);
        new BOWindow().open();
        TestWorld.click("Recipe", 0);

        // 13 recipes: 12 on the first page, the last one on the second
        assertEquals(12, logs().size());
        assertTrue(frame().contains("◄ 1/2 ►"));
        mc.mouseScroll(drawn("Log a").x(), drawn("Log a").y(), -1);
        assertEquals(List.of("Log m"), logs());
        mc.mouseScroll(drawn("Log m").x(), drawn("Log m").y(), 1);

        for (int key : new int[]{GLFW.GLFW_KEY_L, GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_G, GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_B})
            mc.keyPress(key, 0, 0);
        assertEquals(List.of("Log b"), logs());
        mc.keyPress(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        assertEquals(12, logs().size());
        assertTrue(frame().stream().anyMatch(l -> l.startsWith("/ log ")));

        // Escape clears the search and keeps the screen; with nothing typed it closes the screen
        mc.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertTrue(frame().contains("/ Rechercher..."));
        assertFalse(mc.screen == null);
        mc.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(mc.screen);

        // The Recipe tab left active: with the cursor off the HUD, keys stay with the screen
        GalveNiaConfig.useCustomPos = false;
        new BOWindow().open();
        GuiGraphics.Op bg = mc.render().get(0);
        mc.mouseMove(bg.x() - 5, bg.y() + 5);
        mc.keyPress(GLFW.GLFW_KEY_G, 0, 0);
        assertTrue(frame().contains("/ Rechercher..."));
    }
}

/*
 * Presses each HUD key in game and checks the setting it changes. It then overwrites the settings
 * in memory and reloads galvenia.json to prove that each change was written to disk.
 */
package com.galvenia;

import static com.galvenia.TestWorld.frame;
import static com.galvenia.TestWorld.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 7: H, K, L, C and O in game change the HUD's settings, which are saved and read back. */
class KeysTest {

    /**
     * The one tick after each press is what lets the assertions that follow see the key's effect.
     */
    private static void press(int key) {
        TestWorld.mc.keyPress(key, 0, 0);
        ticks(1);
    }

    @Test
    void keysChangeSettingsAndSaveThem() throws Exception {
        TestWorld.start(false);
        TestWorld w = new TestWorld("Keys", 1);
        w.builder("Alice", 1, 3, "Bakery", TestWorld.PLANKS, 64);
        w.join();
        ticks(100);
        assertTrue(frame().contains("Alice"));

        // H fades the HUD out over ten ticks
        press(GLFW.GLFW_KEY_H);
        assertFalse(GalveNiaConfig.visible);
        // H clears the visible flag at once, but the HUD keeps drawing while it fades and is gone
        // only after ten more ticks.
        assertTrue(frame().contains("Alice"));
        ticks(10);
        assertTrue(frame().isEmpty());
        press(GLFW.GLFW_KEY_H);
        assertTrue(GalveNiaConfig.visible);

        // Successive K presses step the row limit through 15, 0 and 5.
        press(GLFW.GLFW_KEY_K);
        assertEquals(15, GalveNiaConfig.maxRows);
        press(GLFW.GLFW_KEY_K);
        assertEquals(0, GalveNiaConfig.maxRows);
        press(GLFW.GLFW_KEY_K);
        assertEquals(5, GalveNiaConfig.maxRows);
        press(GLFW.GLFW_KEY_L);
        assertEquals(1.25f, GalveNiaConfig.scale);
        press(GLFW.GLFW_KEY_C);
        assertTrue(GalveNiaConfig.hideComplete);
        press(GLFW.GLFW_KEY_O);
        assertEquals(153, GalveNiaConfig.bgOpacity);

        // A second load reads them back from galvenia.json
        assertTrue(Files.readString(TestWorld.configFile("galvenia.json").toPath()).contains("\"bgOpacity\": 153"));
        // These values differ from the saved ones, so the assertions after load can pass only if
        // load read the file.
        GalveNiaConfig.maxRows = 10;
        GalveNiaConfig.scale = 1.0f;
        GalveNiaConfig.hideComplete = false;
        GalveNiaConfig.bgOpacity = 187;
        GalveNiaConfig.load();
        assertEquals(5, GalveNiaConfig.maxRows);
        assertEquals(1.25f, GalveNiaConfig.scale);
        assertTrue(GalveNiaConfig.hideComplete);
        assertEquals(153, GalveNiaConfig.bgOpacity);
    }
}

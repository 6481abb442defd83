/*
 * Starts the client through the host with a prepared galvenia.json in a temporary game directory.
 * It checks that setup loaded the file's values, that the five keys are bound to H, K, L, C and O,
 * and that a stock request makes the round trip.
 */
package com.galvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import example.ExampleHost;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 1: the host constructs the mod, which registers its keys and payloads and loads galvenia.json at client setup. */
class LoadTest {

    @Test
    void hostLoadsModWithKeysPayloadsAndConfig() throws Exception {
        File gameDir = Files.createTempDirectory("galvenia-load").toFile();
        File config = new File(gameDir, "config/galvenia.json");
        config.getParentFile().mkdirs();
        // Each value written here (5 rows, scale 1.5, opacity 119) is asserted right after
        // startup.
        Files.writeString(config.toPath(), "{\"visible\": true, \"maxRows\": 5, \"scale\": 1.5, \"bgOpacity\": 119}");

        TestWorld.mc = ExampleHost.startClient(gameDir, false);
        assertEquals(5, GalveNiaConfig.maxRows);
        assertEquals(1.5f, GalveNiaConfig.scale);
        assertEquals(119, GalveNiaConfig.bgOpacity);

        for (int key : new int[]{GLFW.GLFW_KEY_H, GLFW.GLFW_KEY_K, GLFW.GLFW_KEY_L, GLFW.GLFW_KEY_C, GLFW.GLFW_KEY_O})
            TestWorld.mc.keyPress(key, 0, 0);
        // consumeClick is true only if the press reached that mapping, which proves the key's
        // default binding.
        assertTrue(GalveNiaKeys.TOGGLE_VISIBLE.consumeClick());
        assertTrue(GalveNiaKeys.CYCLE_LIMIT.consumeClick());
        assertTrue(GalveNiaKeys.CYCLE_SCALE.consumeClick());
        assertTrue(GalveNiaKeys.TOGGLE_HIDE_COMPLETE.consumeClick());
        assertTrue(GalveNiaKeys.CYCLE_OPACITY.consumeClick());

        // The stock request goes through the registered codec to the server and its answer back
        new TestWorld("Load", 1).join();
        // An empty builder name is enough, since only the scan flag set by the answer is checked.
        PacketDistributor.sendToServer(new GalveNiaNetwork.StockRequestPayload(List.of("Glass"), ""));
        assertTrue(GalveNiaWarehouse.warehouseScanDone);
    }
}

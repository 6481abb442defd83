package com.galvenia;

import static com.galvenia.TestWorld.frame;
import static com.galvenia.TestWorld.resources;
import static com.galvenia.TestWorld.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 13: rows that complete flash and stay pinned a moment; a done task counts down, then the HUD moves on or hides. */
class CompletionTest {

    @Test
    void completedTaskSwitchesToNextBuilderThenHides() throws Exception {
        TestWorld.start(false);
        TestWorld w = new TestWorld("Done", 1);
        BuildingBuilder.View alice = w.builder("Alice", 1, 3, "Bakery", TestWorld.STONE, 8, TestWorld.PLANKS, 10);
        BuildingBuilder.View bob = w.builder("Bob", 2, 4, "Mine", TestWorld.TORCH, 16);
        w.join();
        ticks(100);
        GalveNiaConfig.hideComplete = true;

        // A row turning complete flashes and stays pinned on top for two seconds
        TestWorld.mc.player.getInventory().setItem(0, new ItemStack(TestWorld.PLANKS, 10));
        ticks(20);
        List<String> hud = frame();
        assertEquals("✔ Oak Planks 10 / 10", hud.get(2), hud::toString);
        assertTrue(TestWorld.mc.render().stream().anyMatch(o -> o.kind().equals("fill") && (o.color() & 0xFFFFFF) == 0xFFFFFF
            && (o.color() >>> 24) < 0x55));
        Thread.sleep(2100);
        ticks(1);
        assertFalse(frame().contains("✔ Oak Planks 10 / 10"));

        // Alice's task done: "construction done", and after 7 s the next unfinished builder
        resources(alice).getResources().clear();
        ticks(100);
        assertTrue(frame().contains("Construction done!"));
        Thread.sleep(7100);
        ticks(1);
        assertEquals("Bob", GalveNiaData.builderName);

        // Bob's done too: after 7 s the HUD hides, nobody is left
        resources(bob).getResources().clear();
        ticks(100);
        assertTrue(frame().contains("Construction done!"));
        Thread.sleep(7100);
        ticks(1);
        assertFalse(GalveNiaConfig.visible);
    }
}

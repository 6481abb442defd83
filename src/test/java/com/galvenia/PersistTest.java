/*
 * Saves two builders through scroll reads, logs out and excludes one. It then checks that
 * rejoining the same world restores the other at once, without any tick.
 */
package com.galvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.minecolonies.core.colony.ColonyManager;

import org.junit.jupiter.api.Test;

/** Job 14: builders saved on a scroll read come back at the next login, excluded ones skipped. */
class PersistTest {

    @Test
    void savedBuildersLoadAtLoginExceptExcluded() throws Exception {
        TestWorld.start(false);
        TestWorld w = new TestWorld("Saved", 1);
        w.join();
        TestWorld.openScroll(w.builder("Alice", 1, 3, "Bakery", TestWorld.PLANKS, 64));
        TestWorld.openScroll(w.builder("Bob", 2, 4, "Mine", TestWorld.STONE, 32));
        // Each scroll read adds its builder, so two reads give two, and the logout empties the
        // list.
        assertEquals(2, GalveNiaData.builders.size());
        TestWorld.mc.leaveWorld();
        ColonyManager.INSTANCE.clear();
        assertEquals(0, GalveNiaData.builders.size());

        GalveNiaConfig.excludedBuilders.add("Bob");
        new TestWorld("Saved", 1).join();
        assertEquals(List.of("Alice"), GalveNiaData.builders.stream().map(b -> b.builderName).toList());
        assertEquals("Alice", GalveNiaData.builderName);
        assertEquals("Bakery", GalveNiaData.taskName);
        // The restored row keeps the 64 planks needed from the saved read.
        assertEquals(64, GalveNiaData.entries.get(0).needed);
    }
}

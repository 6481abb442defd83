/*
 * End-to-end check that opening a builder's Resource Scroll fills GalveNiaData from the window's
 * resources and writes galvenia_data.json, and that the server's stock answer lands in the rows.
 * The world has a warehouse with 20 planks and Alice needing 64 planks and 10 glass, with 2 glass
 * in hand and a request for 3 glass in progress. The player joins before the scroll is opened.
 */
package com.galvenia;

import static com.galvenia.TestWorld.entry;
import static com.galvenia.TestWorld.resources;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 3: opening a builder's Resource Scroll fills the HUD, saves galvenia_data.json and asks the server for stock. */
class ScrollReadTest {

    @Test
    void openingScrollReadsSavesAndRequestsStock() throws Exception {
        TestWorld.start(false);
        TestWorld w = new TestWorld("Scroll", 1);
        w.warehouse(new ItemStack(TestWorld.PLANKS, 20));
        BuildingBuilder.View alice = w.builder("Alice", 1, 3, "Bakery", TestWorld.PLANKS, 64, TestWorld.GLASS, 10);
        // The player amount of 2 on the glass resource is expected back as the row's inInventory.
        resources(alice).getResources().get("Glass").setPlayerAmount(2);
        // The IN_PROGRESS request for 3 glass is expected to appear as the row's inWaiting of 3.
        w.request(alice, new Stack(new ItemStack(TestWorld.GLASS, 3)), RequestState.IN_PROGRESS);
        w.join();

        TestWorld.openScroll(alice);
        assertEquals("Alice", GalveNiaData.builderName);
        assertEquals("Bakery", GalveNiaData.taskName);
        assertEquals(List.of("Oak Planks", "Glass"), GalveNiaData.entries.stream().map(e -> e.name).toList());
        assertEquals(10, entry("Glass").needed);
        assertEquals(2, entry("Glass").inInventory);
        assertEquals(3, entry("Glass").inWaiting);
        assertEquals(TestWorld.GLASS, entry("Glass").item.getItem());
        assertTrue(GalveNiaInventory.hadDataThisScrollOpen);
        assertEquals(1, GalveNiaData.builders.size());

        // The file is checked by substring, so the key/value spacing in the expected text must
        // match how the JSON is written.
        String saved = Files.readString(TestWorld.configFile("galvenia_data.json").toPath());
        assertTrue(saved.contains("\"builderName\": \"Alice\"") && saved.contains("\"name\": \"Oak Planks\""));

        // The stock request reached the server, whose answer is in the HUD
        assertEquals(20, GalveNiaWarehouse.lastWarehouseStock.get("oak planks"));
        // The 20 warehouse planks reach both lastWarehouseStock, keyed in lower case, and the
        // row's inStorage.
        assertEquals(20, entry("Oak Planks").inStorage);

        // A builder with an empty list shows no construction % from the one read before
        TestWorld.openScroll(w.builder("Bob", 2, 4, "Mine"));
        // Bob's resource list is empty, so buildProgress is expected back at -1 instead of a value
        // kept from Alice.
        assertEquals("Bob", GalveNiaData.builderName);
        assertEquals(-1f, GalveNiaData.buildProgress);
    }
}

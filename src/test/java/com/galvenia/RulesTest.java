/*
 * Unit checks of the mod's core rules. Each test fills the shared static GalveNiaData.entries
 * through the entry helper, then calls one static method of GalveNiaData or GalveNiaWarehouse and
 * reads the rows back. Because entries is static, clear empties it before each test so rows left
 * by one test do not change the next one's results. Only the build-progress test builds a
 * TestWorld, whose server holds the builders' work orders.
 */
package com.galvenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import example.ExampleHost;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: name matching, statuses, the server's answer, build progress, what the colony can craft. */
class RulesTest {

    /**
     * Builds a row from a needed count and four stock counts (storage, hand, builder, transit) and
     * adds it to the shared entries list, so methods that scan every row see it. The row is
     * returned so a test can read its fields after the call.
     */
    private static GalveNiaData.ResourceEntry entry(String name, int needed, int storage, int hand, int builder, int transit) {
        GalveNiaData.ResourceEntry e = new GalveNiaData.ResourceEntry(name, needed);
        e.inStorage = storage;
        e.inInventory = hand;
        e.inBuilderInventory = builder;
        e.inTransit = transit;
        GalveNiaData.entries.add(e);
        return e;
    }

    @BeforeEach
    void clear() { GalveNiaData.entries.clear(); }

    @Test
    void namesMatchIgnoringCaseAndAnSOrEsPluralOnly() {
        // Case is ignored, and either side may carry an extra trailing s or es: "Oak Log" matches
        // "oak logs", "Torch" matches "Torches", and "Glasses" against "Glass" shows the order
        // does not matter.
        assertTrue(GalveNiaWarehouse.namesMatch("Oak Log", "oak logs"));
        assertTrue(GalveNiaWarehouse.namesMatch("Glasses", "Glass"));
        assertTrue(GalveNiaWarehouse.namesMatch("Torch", "Torches"));
        // Only those two endings count: "Leaf" to "Leaves" swaps f for ves and is rejected, and a
        // name that merely ends in another, as "Sandstone" does with "Stone", does not match.
        assertFalse(GalveNiaWarehouse.namesMatch("Leaf", "Leaves"));
        assertFalse(GalveNiaWarehouse.namesMatch("Stone", "Sandstone"));
    }

    @Test
    void statusCountsStorageHandAndBuilderButNotTransit() {
        // The have-count adds storage, hand and builder. A has 4+3+3 = 10 of 10, so it is
        // COMPLETE. B has 1 of 5, so it is PARTIAL. C has all 10 only in transit, which is left
        // out, so it counts 0 and is MISSING.
        GalveNiaData.ResourceEntry all = entry("A", 10, 4, 3, 3, 0);
        GalveNiaData.ResourceEntry some = entry("B", 5, 0, 1, 0, 0);
        GalveNiaData.ResourceEntry coming = entry("C", 10, 0, 0, 0, 10);
        GalveNiaData.ResourceEntry manual = entry("D", 10, 0, 0, 0, 0);
        // A row set to MANUAL keeps that status through the refresh, even with nothing on hand.
        manual.status = GalveNiaData.Status.MANUAL;
        GalveNiaData.refreshStatuses();
        assertEquals(GalveNiaData.Status.COMPLETE, all.status);
        assertEquals(GalveNiaData.Status.PARTIAL, some.status);
        assertEquals(GalveNiaData.Status.MISSING, coming.status);
        assertEquals(GalveNiaData.Status.MANUAL, manual.status);
    }

    @Test
    void serverAnswerResetsNamesItLacksAndLeavesManualRows() {
        // Before the answer, the planks row holds storage 5, builder 2 and transit 2, the glass
        // row holds nothing, and the torch row is MANUAL with 7 in storage.
        GalveNiaData.ResourceEntry planks = entry("Oak Planks", 10, 5, 0, 2, 2);
        GalveNiaData.ResourceEntry glass = entry("Glass", 10, 0, 0, 0, 0);
        GalveNiaData.ResourceEntry manual = entry("Torch", 10, 7, 0, 0, 0);
        manual.status = GalveNiaData.Status.MANUAL;
        // The maps are keyed by lower-case name. The glass asserts show that the first map fills
        // inStorage, the second inTransit and the third inBuilderInventory (4, 3, 1).
        GalveNiaWarehouse.applyResults(Map.of("glass", 4), Map.of("glass", 3), Map.of("glass", 1));
        // Planks is in none of the maps, so all three server-fed counts drop to 0. With nothing in
        // hand, the row becomes MISSING.
        assertEquals(0, planks.inStorage + planks.inBuilderInventory + planks.inTransit);
        assertEquals(GalveNiaData.Status.MISSING, planks.status);
        assertEquals(4, glass.inStorage);
        assertEquals(1, glass.inBuilderInventory);
        assertEquals(3, glass.inTransit);
        // Glass ends PARTIAL: 4 in storage plus 1 with the builder makes 5 of 10, and the 3 in
        // transit are not counted.
        assertEquals(GalveNiaData.Status.PARTIAL, glass.status);
        // The MANUAL row is left alone and keeps its 7 in storage, while the raw storage map is
        // kept as lastWarehouseStock.
        assertEquals(7, manual.inStorage);
        assertEquals(4, GalveNiaWarehouse.lastWarehouseStock.get("glass"));
    }

    @Test
    void buildProgressIsStepsDoneOverStepsOfTheNamedBuilder() {
        // Two builders share one colony, and each work order has 100 steps in total (see
        // TestWorld.builder).
        TestWorld w = new TestWorld("Steps", 1);
        w.builder("Alice", 1, 3, "Bakery", TestWorld.PLANKS, 1);
        w.builder("Bob", 2, 4, "Mine", TestWorld.PLANKS, 1);
        // Alice's hut, whose main citizen is 1, gets 25 steps done. Bob's gets 150, more than the
        // total.
        w.colony.getBuildingManager().getBuildings().values().stream()
            .map(b -> (com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder) b)
            .forEach(b -> b.getWorkOrder().setAmountOfStepsCompleted(b.getMainCitizenId() == 1 ? 25 : 150));
        // Alice gets 25/100 = 0.25. Lower-case "bob" still finds Bob, whose 150/100 comes back as
        // 1. A name with no builder gives -1.
        assertEquals(0.25f, GalveNiaWarehouse.scanBuildProgress(w.server, "Alice"), 1e-6);
        assertEquals(1f, GalveNiaWarehouse.scanBuildProgress(w.server, "bob"), 1e-6);
        assertEquals(-1f, GalveNiaWarehouse.scanBuildProgress(w.server, "Carl"), 1e-6);
    }

    @Test
    void colonyCanCraftByNameIdOrDomumMaterialOnceScanned() {
        // Before the crafter scan is marked done, even plain Stone counts as craftable.
        GalveNiaData.ResourceEntry stone = entry("Stone", 1, 0, 0, 0, 0);
        GalveNiaData.crafterScanDone = false;
        assertTrue(GalveNiaData.isCraftableByColony(stone));

        // Once the scan is marked done, only what was collected counts: one entry is a lower-case
        // display name and the other is an item id.
        GalveNiaData.crafterScanDone = true;
        GalveNiaData.craftableByColony.add("oak timber frame");
        GalveNiaData.craftableByColony.add("minecraft:fancy_planks");
        GalveNiaData.rebuildDoMaterials();
        // Stone is neither in the set by name nor by id, so it now fails.
        assertFalse(GalveNiaData.isCraftableByColony(stone));
        GalveNiaData.ResourceEntry byId = entry("Fancy Planks", 1, 0, 0, 0, 0);
        byId.item = new ItemStack(ExampleHost.item("fancy_planks", "Fancy Planks"));
        // "Fancy Planks" passes through its item id, minecraft:fancy_planks, which was added as an
        // id string.
        assertTrue(GalveNiaData.isCraftableByColony(byId));
        GalveNiaData.ResourceEntry shingle = entry("Oak Shingle", 1, 0, 0, 0, 0);
        // A domum_ornamentum item named "Oak Shingle" passes although neither its name nor its id
        // was added. The set holds "oak timber frame", and rebuildDoMaterials ran after the set
        // was filled.
        shingle.item = new ItemStack(Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("domum_ornamentum", "shingle"), new Item("Oak Shingle")));
        assertTrue(GalveNiaData.isCraftableByColony(shingle));
        GalveNiaData.ResourceEntry door = entry("Oak Door", 1, 0, 0, 0, 0);
        door.item = new ItemStack(ExampleHost.item("oak_door", "Oak Door"));
        // The minecraft-namespace "Oak Door" is refused, unlike the shingle, although its name
        // also starts with Oak.
        assertFalse(GalveNiaData.isCraftableByColony(door));
    }
}

/*
 * Checks that the server's scan for one builder counts warehouse racks as storage, the builder
 * citizen's inventory, the hut's racks and the hut block as builder stock, and courier inventories
 * as transit, and reads the work order's steps as progress. Bob's items are set up alongside, and
 * the expected numbers show they stay out of Alice's counts. The test then closes the screen and
 * reads the rendered HUD lines to check the same numbers as drawn.
 */
package com.galvenia;

import static com.galvenia.TestWorld.entry;
import static com.galvenia.TestWorld.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.tileentities.TileEntityColonyBuilding;
import com.minecolonies.core.tileentities.TileEntityRack;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 4: the server scans warehouse racks, couriers and the builder's hut, and its answer updates the HUD. */
class ServerScanTest {

    @Test
    void serverAnswerFillsStockTransitBuilderAndProgress() throws Exception {
        TestWorld.start(false);
        TestWorld w = new TestWorld("Scan", 1);
        w.warehouse(new ItemStack(TestWorld.PLANKS, 20), new ItemStack(TestWorld.GLASS, 4));

        // Alice's work order has 100 steps (see TestWorld.builder), so 40 steps done gives the 0.4
        // asserted below.
        BuildingBuilder.View alice = w.builder("Alice", 1, 3, "Bakery",
            TestWorld.PLANKS, 64, TestWorld.GLASS, 10, TestWorld.TORCH, 8);
        BuildingBuilder hut = (BuildingBuilder) w.colony.getBuildingManager().getBuildings().get(alice.getPosition());
        hut.getWorkOrder().setAmountOfStepsCompleted(40);
        // Alice's torches come from two places: 1 in a rack listed as a hut container and 2 in the
        // hut block itself, which gives an inBuilderInventory of 3.
        TileEntityRack hutRack = new TileEntityRack(new BlockPos(33, 64, 0));
        hutRack.getInventory().setStackInSlot(0, new ItemStack(TestWorld.TORCH, 1));
        w.level.setBlockEntity(hutRack);
        hut.addContainer(hutRack.getBlockPos());
        TileEntityColonyBuilding hutBlock = new TileEntityColonyBuilding(alice.getPosition());
        hutBlock.setStackInSlot(0, new ItemStack(TestWorld.TORCH, 2));
        w.level.setBlockEntity(hutBlock);
        // Citizen 1 is Alice's builder, and the 2 glass it carries are expected as builder stock.
        w.colony.getCitizenManager().getCitizen(1).getInventory().setStackInSlot(0, new ItemStack(TestWorld.GLASS, 2));

        // Another builder's things are not Alice's
        BuildingBuilder.View bob = w.builder("Bob", 2, 4, "Mine", TestWorld.STONE, 32);
        // Had they been counted, Bob's 5 glass and 7 torches would raise Alice's builder counts to
        // 7 and 10. The asserts expect 2 and 3.
        w.colony.getCitizenManager().getCitizen(2).getInventory().setStackInSlot(0, new ItemStack(TestWorld.GLASS, 5));
        TileEntityColonyBuilding bobBlock = new TileEntityColonyBuilding(bob.getPosition());
        bobBlock.setStackInSlot(0, new ItemStack(TestWorld.TORCH, 7));
        w.level.setBlockEntity(bobBlock);

        // Citizen 5 has the delivery job and carries 3 torches, which are expected as Torch's
        // inTransit of 3.
        CitizenData courier = new CitizenData(5, "Ann", new JobDeliveryman());
        courier.getInventory().setStackInSlot(0, new ItemStack(TestWorld.TORCH, 3));
        w.colony.getCitizenManager().addCitizen(courier);
        w.join();

        TestWorld.openScroll(alice);
        assertEquals(20, entry("Oak Planks").inStorage);
        assertEquals(4, entry("Glass").inStorage);
        assertEquals(2, entry("Glass").inBuilderInventory);
        assertEquals(3, entry("Torch").inBuilderInventory);
        assertEquals(3, entry("Torch").inTransit);
        // Torch has 3 with the builder, none in storage and 8 needed, which gives PARTIAL.
        assertEquals(GalveNiaData.Status.PARTIAL, entry("Torch").status);
        assertEquals(0.4f, GalveNiaData.buildProgress, 1e-6);

        TestWorld.mc.setScreen(null);
        List<String> hud = frame();
        // Each HUD row shows the have-sum over the needed count. Glass is 4 in storage plus 2 with
        // the builder = 6 of 10. Torch is 3 of 8, with ↑3 for the three in transit.
        assertTrue(hud.contains("~ Glass 6 / 10 ⊕ ⊙"), hud::toString);
        assertTrue(hud.contains("~ Torch 3 / 8 ⊙ ↑3"), hud::toString);
        assertTrue(hud.contains("Construction 40%"), hud::toString);
    }
}

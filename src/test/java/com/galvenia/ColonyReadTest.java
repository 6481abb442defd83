/*
 * Drives the periodic colony read with three builders and checks which builders are kept and how
 * each resource row's counts and status are filled. The same world then covers pruning, counts
 * dropping to zero and the lock on the first colony read.
 */
package com.galvenia;

import static com.galvenia.TestWorld.entry;
import static com.galvenia.TestWorld.resources;
import static com.galvenia.TestWorld.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.colony.requestsystem.requestable.Delivery;
import com.minecolonies.api.colony.requestsystem.requestable.Stack;
import com.minecolonies.core.colony.ColonyManager;
import com.minecolonies.core.colony.ColonyView;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Job 2: every 100 ticks the nearest colony's builders are read without opening any scroll. */
class ColonyReadTest {

    /**
     * The list keeps the order in which the read stored the builders, so the equality checks below
     * also check that order.
     */
    private static List<String> builderNames() {
        return GalveNiaData.builders.stream().map(b -> b.builderName).toList();
    }

    @Test
    void readsBuildersPrunesUnassignedAndSkipsExcluded() throws Exception {
        TestWorld.start(false);
        // Carl is excluded before the world is built, so his complete builder must never show up.
        GalveNiaConfig.excludedBuilders.add("Carl");
        TestWorld w = new TestWorld("Colony", 1);
        BuildingBuilder.View alice = w.builder("Alice", 1, 3, "Bakery 1→2", TestWorld.PLANKS, 64, TestWorld.GLASS, 10);
        resources(alice).getResources().get("Oak Planks").setAmountAvailable(20);
        resources(alice).getResources().get("Glass").setAmountInDelivery(5);
        resources(alice).setProgress(0.6);
        // The in-progress stack of 3 glass gives glass inWaiting 3. The resolved 2 planks are not
        // counted. The in-progress delivery of 4 planks gives planks inWaiting 4.
        w.request(alice, new Stack(new ItemStack(TestWorld.GLASS, 3)), RequestState.IN_PROGRESS);
        w.request(alice, new Stack(new ItemStack(TestWorld.PLANKS, 2)), RequestState.RESOLVED);
        w.request(alice, new Delivery(new ItemStack(TestWorld.PLANKS, 4)), RequestState.IN_PROGRESS);
        BuildingBuilder.View bob = w.builder("Bob", 2, 4, "Mine", TestWorld.STONE, 32);
        w.builder("Carl", 3, 5, "Farm", TestWorld.TORCH, 8);
        w.join();

        // Nothing is read at tick 99; the 100th tick brings the first read.
        ticks(99);
        assertTrue(GalveNiaData.builders.isEmpty());
        ticks(1);
        assertEquals(List.of("Alice", "Bob"), builderNames());
        assertEquals("Alice", GalveNiaData.builderName);
        assertEquals("Bakery 1→2", GalveNiaData.taskName);
        // A progress set to 0.6 is shown as 40%.
        assertTrue(TestWorld.frame().contains("Construction 40%"));
        GalveNiaData.ResourceEntry planks = entry("Oak Planks");
        assertEquals(64, planks.needed);
        assertEquals(20, planks.inStorage);
        assertEquals(4, planks.inWaiting);
        // With 20 of 64 planks in storage the row is PARTIAL. Glass, with 5 in transit and 3
        // waiting but none stored, stays MISSING.
        assertEquals(GalveNiaData.Status.PARTIAL, planks.status);
        GalveNiaData.ResourceEntry glass = entry("Glass");
        assertEquals(5, glass.inTransit);
        assertEquals(3, glass.inWaiting);
        assertEquals(GalveNiaData.Status.MISSING, glass.status);

        // Bob loses his builder: pruned at the next read
        bob.setWorkerName("");
        ticks(100);
        assertEquals(List.of("Alice"), builderNames());

        // Stock and a delivery that truly drop to zero show as zero from the second read on
        resources(alice).getResources().get("Oak Planks").setAmountAvailable(0);
        resources(alice).getResources().get("Glass").setAmountInDelivery(0);
        alice.getOpenRequestsOfBuilding().clear();
        // Two read intervals, so the zeros are checked after the second read.
        ticks(200);
        assertEquals(0, entry("Oak Planks").inStorage);
        assertEquals(0, entry("Glass").inTransit);

        // Locked on colony 1: a nearer colony of another id is ignored
        ColonyView other = new ColonyView(9, Level.OVERWORLD, new BlockPos(2, 64, 2));
        ColonyManager.INSTANCE.addColonyView(other);
        BuildingBuilder.View dan = new BuildingBuilder.View(9, new BlockPos(3, 64, 3));
        dan.setWorkerName("Dan");
        dan.addModuleView(resources(alice));
        other.getClientBuildingManager().addBuilding(dan);
        // Colony 9 is nearer and its builder shares Alice's resources, yet only Alice remains.
        ticks(100);
        assertEquals(List.of("Alice"), builderNames());
    }
}

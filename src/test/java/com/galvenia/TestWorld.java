/*
 * Sets up a single-player world for the client tests. It starts one shared client, registers a
 * server colony and its client view with the process-wide ColonyManager, and adds warehouses
 * (server side), crafters (client side) and builders (both sides). A test builds a TestWorld, adds
 * buildings, calls join, and then drives the client through openScroll, ticks, frame, drawn and
 * click. Server objects and client views are built separately from the same ids and positions, so
 * changes to one side of builder must be mirrored on the other.
 */
package com.galvenia;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.minecolonies.api.colony.requestsystem.request.RequestState;
import com.minecolonies.api.crafting.RecipeStorage;
import com.minecolonies.core.client.gui.WindowResourceList;
import com.minecolonies.core.colony.CitizenData;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.ColonyManager;
import com.minecolonies.core.colony.ColonyView;
import com.minecolonies.core.colony.buildings.moduleviews.BuildingResourcesModuleView;
import com.minecolonies.core.colony.buildings.moduleviews.CraftingModuleView;
import com.minecolonies.core.colony.buildings.utils.BuildingBuilderResource;
import com.minecolonies.core.colony.buildings.views.EmptyView;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingWareHouse;
import com.minecolonies.core.colony.jobs.JobBuilder;
import com.minecolonies.core.colony.requestsystem.requests.StandardRequest;
import com.minecolonies.core.colony.workorders.WorkOrderBuilding;
import com.minecolonies.core.colony.workorders.view.WorkOrderBuildingView;
import com.minecolonies.core.tileentities.TileEntityRack;

import example.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A single-player world with one colony, put together as the host would, for the tests. */
final class TestWorld {
    /**
     * These items are registered once when the class loads and are shared by every test in the
     * JVM. Tests compare rows against these same Item instances.
     */
    static final Item PLANKS = ExampleHost.item("oak_planks", "Oak Planks");
    static final Item GLASS  = ExampleHost.item("glass", "Glass");
    static final Item TORCH  = ExampleHost.item("torch", "Torch");
    static final Item STONE  = ExampleHost.item("stone", "Stone");

    /**
     * Set by start and shared across tests. The static helpers below read it, so start has to run
     * before any of them.
     */
    static Minecraft mc;

    final IntegratedServer server;
    final ServerLevel level = new ServerLevel(Level.OVERWORLD);
    final Colony colony;
    final ColonyView view;

    /** Starts the client (once per test JVM) in a new game folder, with or without JEI. */
    static Minecraft start(boolean jei) throws Exception {
        // The client is created only on the first call. Later calls reuse it and ignore the jei
        // flag, so the first test to run fixes the mode for the whole JVM.
        if (mc == null) mc = ExampleHost.startClient(Files.createTempDirectory("galvenia-test").toFile(), jei);
        return mc;
    }

    /**
     * Config files are under the game folder of that one shared client.
     */
    static File configFile(String name) { return new File(mc.gameDirectory, "config/" + name); }

    /**
     * The colony and its view share the id and the overworld. The view's center at (0, 64, 0) is
     * near the join spawn at (2, 64, 2), so a nearest-view lookup from the player can find it.
     */
    TestWorld(String worldName, int colonyId) {
        server = new IntegratedServer(worldName);
        server.addLevel(level);
        colony = new Colony(colonyId, Level.OVERWORLD);
        view = new ColonyView(colonyId, Level.OVERWORLD, new BlockPos(0, 64, 0));
        ColonyManager.INSTANCE.addColony(colony);
        ColonyManager.INSTANCE.addColonyView(view);
    }

    /** A warehouse with one rack holding these stacks. */
    void warehouse(ItemStack... stacks) {
        // The rack goes in the level and is listed as a warehouse container, so a scan can go from
        // the warehouse to the rack by position. Stack i is put in slot i.
        BuildingWareHouse warehouse = new BuildingWareHouse(new BlockPos(30, 64, 0));
        TileEntityRack rack = new TileEntityRack(new BlockPos(31, 64, 0));
        for (int i = 0; i < stacks.length; i++) rack.getInventory().setStackInSlot(i, stacks[i]);
        level.setBlockEntity(rack);
        warehouse.addContainer(rack.getBlockPos());
        colony.getBuildingManager().addBuilding(warehouse);
    }

    /** A crafter's hut (a sawmill) that has learned to make these items. */
    CraftingModuleView crafter(Item... outputs) {
        // The sawmill is only added to the client view's building manager, never to the server
        // colony.
        EmptyView sawmill = new EmptyView(colony.getID(), new BlockPos(-10, 64, 0));
        CraftingModuleView crafting = new CraftingModuleView();
        for (Item out : outputs) crafting.addRecipe(new RecipeStorage(new ItemStack(out)));
        sawmill.addModuleView(crafting);
        view.getClientBuildingManager().addBuilding(sawmill);
        return crafting;
    }

    /** A builder's hut with its builder, a work order and what the builder still needs (item, count, ...). */
    BuildingBuilder.View builder(String worker, int citizenId, int workOrderId, String task, Object... needs) {
        // The hut position comes from the citizen id (x = id × 10), so citizens 1 and 2 get huts
        // at x 10 and x 20. Two builders with the same id would share one position.
        BlockPos pos = new BlockPos(citizenId * 10, 64, 10);
        BuildingBuilder hut = new BuildingBuilder(pos);
        hut.setMainCitizenId(citizenId);
        // Every work order has 100 steps in total, so 25 steps done gives 0.25 and 40 gives 0.4 in
        // the progress checks.
        hut.setWorkOrder(new WorkOrderBuilding(workOrderId, 100));
        colony.getBuildingManager().addBuilding(hut);
        colony.getCitizenManager().addCitizen(new CitizenData(citizenId, worker, new JobBuilder()));

        // The work order id links the task name held by the view to the resources module set up
        // below.
        view.addWorkOrder(new WorkOrderBuildingView(workOrderId, Component.literal(task)));
        BuildingBuilder.View bv = new BuildingBuilder.View(colony.getID(), pos);
        bv.setWorkerName(worker);
        BuildingResourcesModuleView module = new BuildingResourcesModuleView();
        module.setWorkOrderId(workOrderId);
        // needs alternates an Item and an Integer count. An odd length throws
        // ArrayIndexOutOfBoundsException, and wrong types throw ClassCastException. Resources are
        // keyed by display name, so a repeated item replaces the earlier entry.
        for (int i = 0; i < needs.length; i += 2)
            module.addResource(new BuildingBuilderResource(new ItemStack((Item) needs[i]), (Integer) needs[i + 1]));
        bv.addModuleView(module);
        view.getClientBuildingManager().addBuilding(bv);
        return bv;
    }

    static BuildingResourcesModuleView resources(BuildingBuilder.View bv) {
        return bv.getModuleViewByType(BuildingResourcesModuleView.class);
    }

    /** An open request of the builder for a requestable (Stack or Delivery), in that state. */
    void request(BuildingBuilder.View bv, Object requestable, RequestState state) {
        // The request is registered with the view's request manager, and the returned value goes
        // into the builder view's open requests.
        StandardRequest req = new StandardRequest(requestable);
        req.setState(state);
        bv.getOpenRequestsOfBuilding().add(view.getRequestManager().addRequest(req));
    }

    /** Logs the player in near the colony. */
    TestWorld join() {
        BlockPos spawn = new BlockPos(2, 64, 2);
        // The server player and the client's local player are both named Dev and stand at (2, 64,
        // 2).
        new ServerPlayer(server, "Dev", spawn);
        mc.joinWorld(new ClientLevel(Level.OVERWORLD), new LocalPlayer("Dev", spawn), server, null);
        return this;
    }

    static void ticks(int n) { ExampleHost.ticks(mc, n); }

    /**
     * Renders one frame and turns its draw operations into text lines, which the HUD checks
     * search.
     */
    static List<String> frame() { return ExampleHost.lines(mc.render()); }

    /** Opens the builder's Resource Scroll, after closing any open screen, and lets the mod read it. */
    static void openScroll(BuildingBuilder.View bv) {
        // An open screen is closed and given one tick, so the close is processed before the new
        // window opens.
        if (mc.screen != null) {
            mc.setScreen(null);
            ticks(1);
        }
        new WindowResourceList(bv).open();
        // The one tick after opening lets the mod read the window. The asserts run right after it.
        ticks(1);
    }

    /** Where a text was drawn in a new frame. */
    static GuiGraphics.Op drawn(String text) {
        // Renders a fresh frame and returns the first draw op whose text matches exactly. If none
        // matches, the test fails with the text as its message.
        return mc.render().stream().filter(o -> o.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text));
    }

    /** Clicks the middle of where a text was drawn. */
    static void click(String text, int button) {
        GuiGraphics.Op o = drawn(text);
        // Presses and releases at the horizontal centre of the drawn text, 3 pixels below its top.
        mc.mousePress((o.x() + o.x2()) / 2.0, o.y() + 3, button);
        mc.mouseRelease((o.x() + o.x2()) / 2.0, o.y() + 3, button);
    }

    static GalveNiaData.ResourceEntry entry(String name) {
        // Case matters here, unlike in namesMatch. A name with no row throws
        // NoSuchElementException.
        return GalveNiaData.entries.stream().filter(e -> e.name.equals(name)).findFirst().orElseThrow();
    }
}

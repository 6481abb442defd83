// The start: a stand-in for the game and its mod loader (host), playing one short session with the mod.
// It does the host's part only: it loads the mod as FML does, builds a small colony in a
// single-player world, and drives the client as a player would. The mod's logic stays in com.galvenia.
package example;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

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
import com.minecolonies.core.colony.jobs.JobDeliveryman;
import com.minecolonies.core.colony.workorders.WorkOrderBuilding;
import com.minecolonies.core.colony.workorders.view.WorkOrderBuildingView;
import com.minecolonies.core.tileentities.TileEntityColonyBuilding;
import com.minecolonies.core.tileentities.TileEntityRack;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.runtime.JeiRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class ExampleHost {

    public static void main(String[] args) throws Exception {
        Minecraft mc = startClient(Files.createTempDirectory("galvenia-run").toFile(), true);

        Item planks = item("oak_planks", "Oak Planks");
        Item glass  = item("glass", "Glass");
        Item torch  = item("torch", "Torch");

        // A single-player world with one colony: a warehouse rack, a builder's hut, a builder, a courier, a sawmill
        IntegratedServer server = new IntegratedServer("Example World");
        ServerLevel overworld = new ServerLevel(Level.OVERWORLD);
        server.addLevel(overworld);
        Colony colony = new Colony(1, Level.OVERWORLD);
        ColonyManager.INSTANCE.addColony(colony);

        BuildingWareHouse warehouse = new BuildingWareHouse(new BlockPos(10, 64, 0));
        TileEntityRack rack = new TileEntityRack(new BlockPos(11, 64, 0));
        rack.getInventory().setStackInSlot(0, new ItemStack(planks, 20));
        rack.getInventory().setStackInSlot(1, new ItemStack(glass, 4));
        overworld.setBlockEntity(rack);
        warehouse.addContainer(rack.getBlockPos());
        colony.getBuildingManager().addBuilding(warehouse);

        BlockPos hutPos = new BlockPos(0, 64, 10);
        BuildingBuilder hut = new BuildingBuilder(hutPos);
        hut.setMainCitizenId(1);
        WorkOrderBuilding order = new WorkOrderBuilding(7, 120);
        order.setAmountOfStepsCompleted(30);
        hut.setWorkOrder(order);
        TileEntityColonyBuilding hutBlock = new TileEntityColonyBuilding(hutPos);
        hutBlock.setStackInSlot(0, new ItemStack(torch, 2));
        overworld.setBlockEntity(hutBlock);
        colony.getBuildingManager().addBuilding(hut);

        CitizenData bob = new CitizenData(1, "Bob Mason", new JobBuilder());
        bob.getInventory().setStackInSlot(0, new ItemStack(glass, 2));
        CitizenData courier = new CitizenData(2, "Ann Carter", new JobDeliveryman());
        courier.getInventory().setStackInSlot(0, new ItemStack(torch, 3));
        colony.getCitizenManager().addCitizen(bob);
        colony.getCitizenManager().addCitizen(courier);

        // What the client knows of that colony
        ColonyView view = new ColonyView(1, Level.OVERWORLD, new BlockPos(0, 64, 0));
        ColonyManager.INSTANCE.addColonyView(view);
        view.addWorkOrder(new WorkOrderBuildingView(7, Component.literal("Town Hall 1→2")));
        BuildingBuilder.View builderView = new BuildingBuilder.View(1, hutPos);
        builderView.setWorkerName("Bob Mason");
        BuildingResourcesModuleView resources = new BuildingResourcesModuleView();
        resources.setWorkOrderId(7);
        resources.addResource(new BuildingBuilderResource(new ItemStack(planks), 64));
        resources.addResource(new BuildingBuilderResource(new ItemStack(glass), 12));
        resources.addResource(new BuildingBuilderResource(new ItemStack(torch), 8));
        builderView.addModuleView(resources);
        view.getClientBuildingManager().addBuilding(builderView);
        EmptyView sawmill = new EmptyView(1, new BlockPos(-10, 64, 0));
        CraftingModuleView crafting = new CraftingModuleView();
        crafting.addRecipe(new RecipeStorage(new ItemStack(planks)));
        sawmill.addModuleView(crafting);
        view.getClientBuildingManager().addBuilding(sawmill);

        // Log in, play a little, read the builder's Resource Scroll, then look at the HUD
        BlockPos spawn = new BlockPos(2, 64, 2);
        new ServerPlayer(server, "Dev", spawn);
        mc.joinWorld(new ClientLevel(Level.OVERWORLD), new LocalPlayer("Dev", spawn), server, null);
        mc.player.getInventory().setItem(0, new ItemStack(planks, 10));
        ticks(mc, 120);
        new WindowResourceList(builderView).open();
        ticks(mc, 20);
        mc.setScreen(null);
        ticks(mc, 20);
        System.out.println("── HUD ──");
        for (String line : lines(mc.render())) System.out.println(line);
        mc.leaveWorld();
    }

    // ── The host's part, also used by the tests ──────────────────────────────

    /** Starts the client in gameDir and loads the mod as FML does; JEI is loaded or not. */
    public static Minecraft startClient(File gameDir, boolean withJei) throws Exception {
        Minecraft mc = new Minecraft(gameDir);
        ModList.get().setLoaded("minecolonies", true);
        ModList.get().setLoaded("jei", withJei);
        IEventBus modBus = BusBuilder.builder().build();
        // Only classes sitting directly in com.galvenia are found, not those in subpackages or
        // nested classes, while FML scans every class of the mod file for these annotations.
        List<Class<?>> classes = modClasses("com.galvenia");
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) {
                ModList.get().setLoaded(c.getAnnotation(Mod.class).value(), true);
                // A mod class needs a public constructor taking exactly (IEventBus, Dist) here,
                // while FML also accepts other parameter lists, such as none or one with a
                // ModContainer.
                c.getConstructor(IEventBus.class, Dist.class).newInstance(modBus, Dist.CLIENT);
            }
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            // Client subscribers all go on the game bus here, so their handlers for mod-bus events
            // are never called, such as FMLClientSetupEvent, which is posted on modBus; FML
            // registers those handlers on the mod bus.
            if (sub != null && Arrays.asList(sub.value()).contains(Dist.CLIENT)) NeoForge.EVENT_BUS.register(c);
        }
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent());
        // Only onRuntimeAvailable is called, on a fresh runtime, while JEI calls a plugin's
        // registration methods first.
        if (withJei) {
            for (Class<?> c : classes)
                if (c.isAnnotationPresent(JeiPlugin.class))
                    ((IModPlugin) c.getConstructor().newInstance()).onRuntimeAvailable(new JeiRuntime());
        }
        return mc;
    }

    /** The mod's top-level classes, found in the classes folders as FML scans a mod file. */
    private static List<Class<?>> modClasses(String pkg) throws Exception {
        List<Class<?>> found = new ArrayList<>();
        for (URL dir : Collections.list(ExampleHost.class.getClassLoader().getResources(pkg.replace('.', '/')))) {
            try (Stream<Path> files = Files.list(Path.of(dir.toURI()))) {
                for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                    String name = f.getFileName().toString();
                    if (name.endsWith(".class") && !name.contains("$"))
                        found.add(Class.forName(pkg + "." + name.substring(0, name.length() - 6)));
                }
            }
        }
        return found;
    }

    public static Item item(String path, String displayName) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", path),
            new Item(displayName));
    }

    public static void ticks(Minecraft mc, int count) {
        for (int i = 0; i < count; i++) mc.tick();
    }

    /** The texts drawn in a frame, row by row from the top, each row from the left. */
    public static List<String> lines(List<GuiGraphics.Op> drawn) {
        List<GuiGraphics.Op> texts = new ArrayList<>(drawn.stream()
            .filter(o -> o.kind().equals("text") || o.kind().equals("tooltip")).toList());
        texts.sort(Comparator.comparingInt(GuiGraphics.Op::y));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < texts.size(); ) {
            List<GuiGraphics.Op> row = new ArrayList<>();
            int top = texts.get(i).y();
            while (i < texts.size() && texts.get(i).y() - top <= 3) row.add(texts.get(i++));
            row.sort(Comparator.comparingInt(GuiGraphics.Op::x));
            lines.add(String.join(" ", row.stream().map(GuiGraphics.Op::text).toList()));
        }
        return lines;
    }
}

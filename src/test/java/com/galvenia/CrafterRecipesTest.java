package com.galvenia;

import static com.galvenia.TestWorld.frame;
import static com.galvenia.TestWorld.ticks;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.minecolonies.api.crafting.RecipeStorage;
import com.minecolonies.core.colony.ColonyManager;
import com.minecolonies.core.colony.buildings.moduleviews.CraftingModuleView;

import mezz.jei.gui.recipes.RecipesGui;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 10: the colony's crafters are scanned, their recipes kept per world, and rescanned when a recipe screen closes. */
class CrafterRecipesTest {

    /** Waits for the recipe file to hold that content, once the mod's save thread is done. */
    private static String waitForFile(String name, String content) throws Exception {
        File f = TestWorld.configFile(name);
        for (int i = 0; i < 100; i++) {
            boolean writing = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("galvenia-db"));
            if (!writing && f.exists() && Files.readString(f.toPath()).contains(content)) return Files.readString(f.toPath());
            Thread.sleep(20);
        }
        throw new AssertionError(name + " does not hold " + content);
    }

    @Test
    void crafterRecipesAreScannedKeptPerWorldMigratedAndRescanned() throws Exception {
        TestWorld.start(false);
        TestWorld w = new TestWorld("Crafty", 1);
        w.builder("Alice", 1, 3, "Bakery", TestWorld.PLANKS, 64, TestWorld.STONE, 32);
        CraftingModuleView crafting = w.crafter(TestWorld.PLANKS);
        w.join();
        ticks(100);

        assertTrue(GalveNiaData.craftableByColony.containsAll(List.of("oak planks", "minecraft:oak_planks")));
        List<String> hud = frame();
        assertTrue(hud.contains("✘ Stone 0 / 32 ?"), hud::toString);
        assertTrue(hud.contains("✘ Oak Planks 0 / 64"), hud::toString);
        waitForFile("galvenia_recipes_sp_crafty.json", "oak planks");

        // Closing a recipe screen rescans at once
        crafting.addRecipe(new RecipeStorage(new ItemStack(TestWorld.TORCH)));
        TestWorld.mc.setScreen(new RecipesGui());
        TestWorld.mc.setScreen(null);
        ticks(1);
        assertTrue(GalveNiaData.craftableByColony.contains("torch"));
        waitForFile("galvenia_recipes_sp_crafty.json", "torch");

        // The next login to that world starts with its recipes, before any scan
        TestWorld.mc.leaveWorld();
        ColonyManager.INSTANCE.clear();
        new TestWorld("Crafty", 1).join();
        assertTrue(GalveNiaData.craftableByColony.containsAll(List.of("oak planks", "torch")));

        // A world with no recipe file of its own migrates the legacy file
        TestWorld.mc.leaveWorld();
        ColonyManager.INSTANCE.clear();
        Files.writeString(TestWorld.configFile("galvenia_crafters.json").toPath(), "{\"recipes\": [\"glass\"]}");
        new TestWorld("Legacy", 1).join();
        assertTrue(GalveNiaData.craftableByColony.contains("glass"));
        assertFalse(GalveNiaData.craftableByColony.contains("torch"));
        waitForFile("galvenia_recipes_sp_legacy.json", "glass");
    }
}

/*
 * Checks that right-clicking a HUD row over a screen opens the JEI recipe screen, focused on that
 * row's item as an output. Once JEI is reported as not loaded, the same click opens nothing.
 */
package com.galvenia;

import static com.galvenia.TestWorld.ticks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ldtteam.blockui.BOScreen;
import com.ldtteam.blockui.views.BOWindow;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.gui.recipes.RecipesGui;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.Test;

/** Job 12: right-clicking a row opens JEI on its item, when JEI is loaded. */
class JeiTest {

    @Test
    void rightClickOnRowOpensJeiOnlyWhenLoaded() throws Exception {
        TestWorld.start(true);
        TestWorld w = new TestWorld("Jei", 1);
        w.builder("Alice", 1, 3, "Bakery", TestWorld.PLANKS, 64, TestWorld.GLASS, 10);
        w.join();
        ticks(100);

        // A BlockUI window is opened so that the HUD is drawn over a screen and can be clicked.
        // Button 1 on the Glass row is the right click.
        new BOWindow().open();
        TestWorld.click("Glass", 1);
        RecipesGui jei = assertInstanceOf(RecipesGui.class, TestWorld.mc.screen);
        IFocus<?> focus = jei.getFocuses().get(0);
        assertEquals(RecipeIngredientRole.OUTPUT, focus.getRole());
        assertEquals(TestWorld.GLASS, ((ItemStack) focus.getValue()).getItem());

        ModList.get().setLoaded("jei", false);
        new BOWindow().open();
        TestWorld.click("Glass", 1);
        // With JEI marked unloaded, the BlockUI screen stays open.
        assertInstanceOf(BOScreen.class, TestWorld.mc.screen);
    }
}

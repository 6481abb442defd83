/*
 * JEI plugin that keeps the runtime JEI hands over once it is ready and lets other code open JEI's
 * recipe view for an item. showRecipes does nothing until onRuntimeAvailable has run, or when
 * given an empty stack.
 */
package com.galvenia;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public class GalveNiaJeiPlugin implements IModPlugin {

    /**
     * Static so that the static showRecipes can reach it; it stays null until JEI calls
     * onRuntimeAvailable.
     */
    private static IJeiRuntime jeiRuntime;

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("galvenia", "jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        jeiRuntime = runtime;
    }

    public static void showRecipes(ItemStack item) {
        if (jeiRuntime == null || item.isEmpty()) return;
        IFocusFactory ff = jeiRuntime.getJeiHelpers().getFocusFactory();
        // OUTPUT role, so JEI lists the recipes that produce the item rather than those that
        // consume it.
        IFocus<ItemStack> focus = ff.createFocus(
            RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, item);
        List<IFocus<?>> focuses = new ArrayList<>();
        focuses.add(focus);
        jeiRuntime.getRecipesGui().show(focuses);
    }
}

// Stand-in for MineColonies' crafting module view (host): the recipes a crafter's hut has learned.
package com.minecolonies.core.colony.buildings.moduleviews;

import java.util.ArrayList;
import java.util.List;

import com.minecolonies.api.crafting.RecipeStorage;

public class CraftingModuleView {
    private final List<RecipeStorage> recipes = new ArrayList<>();

    public void addRecipe(RecipeStorage recipe) { recipes.add(recipe); }
}

// Stand-in for MineColonies' recipe storage (host): a learned recipe and what it makes.
package com.minecolonies.api.crafting;

import net.minecraft.world.item.ItemStack;

public class RecipeStorage {
    private final ItemStack primaryOutput;

    public RecipeStorage(ItemStack primaryOutput) { this.primaryOutput = primaryOutput; }

    public ItemStack getPrimaryOutput() { return primaryOutput; }
}

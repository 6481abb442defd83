// Stand-in for MineColonies' Stack requestable (host): a request for items.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;

public class Stack {
    private final ItemStack stack;

    public Stack(ItemStack stack) { this.stack = stack; }

    public ItemStack getStack() { return stack; }
}

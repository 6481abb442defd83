// Stand-in for MineColonies' Delivery requestable (host): items a courier carries to a building.
package com.minecolonies.api.colony.requestsystem.requestable;

import net.minecraft.world.item.ItemStack;

public class Delivery {
    private final ItemStack stack;

    public Delivery(ItemStack stack) { this.stack = stack; }

    public ItemStack getStack() { return stack; }
}

// Stand-in for MineColonies' builder resource (host): one item a builder needs and where it stands.
package com.minecolonies.core.colony.buildings.utils;

import net.minecraft.world.item.ItemStack;

public class BuildingBuilderResource {
    private final ItemStack itemStack;
    private final int amount;
    private int amountPlayer;
    private int amountAvailable;
    private int amountInDelivery;

    public BuildingBuilderResource(ItemStack itemStack, int amount) {
        this.itemStack = itemStack;
        this.amount = amount;
    }

    public String getName() { return itemStack.getHoverName().getString(); }
    public ItemStack getItemStack() { return itemStack; }
    public int getAmount() { return amount; }
    public int getPlayerAmount() { return amountPlayer; }
    public int getAmountAvailable() { return amountAvailable; }
    public int getAmountInDelivery() { return amountInDelivery; }

    public void setPlayerAmount(int amountPlayer) { this.amountPlayer = amountPlayer; }
    public void setAmountAvailable(int amountAvailable) { this.amountAvailable = amountAvailable; }
    public void setAmountInDelivery(int amountInDelivery) { this.amountInDelivery = amountInDelivery; }
}

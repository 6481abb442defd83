// Stand-in for MineColonies' hut block entity (host): the hut block's own slots, handed out as its item handler.
package com.minecolonies.core.tileentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public class TileEntityColonyBuilding extends BlockEntity implements IItemHandler {
    private final ItemStackHandler slots = new ItemStackHandler(27);

    public TileEntityColonyBuilding(BlockPos pos) { super(pos); }

    @Override public int getSlots() { return slots.getSlots(); }
    @Override public ItemStack getStackInSlot(int slot) { return slots.getStackInSlot(slot); }
    public void setStackInSlot(int slot, ItemStack stack) { slots.setStackInSlot(slot, stack); }
}

// Stand-in for MineColonies' rack block entity (host): a rack and its slots.
package com.minecolonies.core.tileentities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;

public class TileEntityRack extends BlockEntity {
    private final ItemStackHandler inventory = new ItemStackHandler(27);

    public TileEntityRack(BlockPos pos) { super(pos); }

    public ItemStackHandler getInventory() { return inventory; }
}

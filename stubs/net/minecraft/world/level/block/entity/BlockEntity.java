// Stand-in for Minecraft's BlockEntity (host): the block entity at a position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public abstract class BlockEntity {
    private final BlockPos worldPosition;

    protected BlockEntity(BlockPos pos) { this.worldPosition = pos; }

    public BlockPos getBlockPos() { return worldPosition; }
}

// Stand-in for MineColonies' server-side building (host): its hut position and the racks it owns.
package com.minecolonies.core.colony.buildings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public abstract class AbstractBuilding {
    private final BlockPos position;
    private final List<BlockPos> containers = new ArrayList<>();

    protected AbstractBuilding(BlockPos position) { this.position = position; }

    public BlockPos getPosition() { return position; }
    public List<BlockPos> getContainers() { return containers; }
    public void addContainer(BlockPos pos) { containers.add(pos); }
}

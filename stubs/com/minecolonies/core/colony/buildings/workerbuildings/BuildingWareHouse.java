// Stand-in for MineColonies' warehouse (host): a building whose containers are its racks.
package com.minecolonies.core.colony.buildings.workerbuildings;

import com.minecolonies.core.colony.buildings.AbstractBuilding;

import net.minecraft.core.BlockPos;

public class BuildingWareHouse extends AbstractBuilding {
    public BuildingWareHouse(BlockPos position) { super(position); }
}

// Stand-in for MineColonies' server building manager (host): the buildings by position.
package com.minecolonies.core.colony.managers;

import java.util.LinkedHashMap;
import java.util.Map;

import com.minecolonies.core.colony.buildings.AbstractBuilding;

import net.minecraft.core.BlockPos;

public class BuildingManager {
    private final Map<BlockPos, AbstractBuilding> buildings = new LinkedHashMap<>();

    public void addBuilding(AbstractBuilding building) { buildings.put(building.getPosition(), building); }
    public Map<BlockPos, AbstractBuilding> getBuildings() { return buildings; }
}

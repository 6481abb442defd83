// Stand-in for MineColonies' client building manager (host): the building views by position.
package com.minecolonies.core.colony.managers;

import java.util.LinkedHashMap;
import java.util.Map;

import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;

import net.minecraft.core.BlockPos;

public class ClientBuildingManager {
    private final Map<BlockPos, AbstractBuildingView> buildings = new LinkedHashMap<>();

    public void addBuilding(AbstractBuildingView view) { buildings.put(view.getPosition(), view); }
    public void removeBuilding(BlockPos pos) { buildings.remove(pos); }
    public Map<BlockPos, AbstractBuildingView> getBuildings() { return buildings; }
}

// Stand-in for MineColonies' server-side colony (host): its dimension, buildings and citizens.
package com.minecolonies.core.colony;

import com.minecolonies.core.colony.managers.BuildingManager;
import com.minecolonies.core.colony.managers.CitizenManager;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class Colony {
    private final int id;
    private final ResourceKey<Level> dimension;
    private final BuildingManager buildingManager = new BuildingManager();
    private final CitizenManager citizenManager = new CitizenManager();

    public Colony(int id, ResourceKey<Level> dimension) {
        this.id = id;
        this.dimension = dimension;
    }

    public int getID() { return id; }
    public ResourceKey<Level> getDimension() { return dimension; }
    public BuildingManager getBuildingManager() { return buildingManager; }
    public CitizenManager getCitizenManager() { return citizenManager; }
}

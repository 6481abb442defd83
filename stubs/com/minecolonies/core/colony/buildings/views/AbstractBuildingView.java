// Stand-in for MineColonies' client-side building view (host): a building and its module views.
package com.minecolonies.core.colony.buildings.views;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public abstract class AbstractBuildingView {
    private final int colonyId;
    private final BlockPos position;
    private final Map<Integer, Object> moduleViews = new LinkedHashMap<>();

    protected AbstractBuildingView(int colonyId, BlockPos position) {
        this.colonyId = colonyId;
        this.position = position;
    }

    public int getColonyId() { return colonyId; }
    public BlockPos getPosition() { return position; }

    public void addModuleView(Object moduleView) { moduleViews.put(moduleViews.size() + 1, moduleView); }

    /** The first module view of that type, or null. */
    public <T> T getModuleViewByType(Class<T> type) {
        for (Object mv : moduleViews.values()) if (type.isInstance(mv)) return type.cast(mv);
        return null;
    }
}

// Stand-in for MineColonies' plain building view (host), as for a crafter's hut.
package com.minecolonies.core.colony.buildings.views;

import net.minecraft.core.BlockPos;

public class EmptyView extends AbstractBuildingView {
    public EmptyView(int colonyId, BlockPos position) { super(colonyId, position); }
}

// Stand-in for MineColonies' colony manager interface (host).
package com.minecolonies.api.colony;

import com.minecolonies.core.colony.ColonyManager;
import com.minecolonies.core.colony.ColonyView;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface IColonyManager {
    static IColonyManager getInstance() { return ColonyManager.INSTANCE; }

    ColonyView getClosestColonyView(Level level, BlockPos pos);
}

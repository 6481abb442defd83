// Stand-in for MineColonies' colony manager (host): the server's colonies and the client's colony views.
package com.minecolonies.core.colony;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.minecolonies.api.colony.IColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ColonyManager implements IColonyManager {
    public static final ColonyManager INSTANCE = new ColonyManager();

    private final List<Colony> colonies = new ArrayList<>();
    private final List<ColonyView> colonyViews = new ArrayList<>();

    public void addColony(Colony colony) { colonies.add(colony); }
    public void addColonyView(ColonyView view) { colonyViews.add(view); }

    /** Host: a world is left, its colonies go with it. */
    public void clear() {
        colonies.clear();
        colonyViews.clear();
    }

    /** The nearest colony view in that level, null when there is none. */
    @Override
    public ColonyView getClosestColonyView(Level level, BlockPos pos) {
        return colonyViews.stream()
            .filter(v -> v.getDimension().equals(level.dimension()))
            .min(Comparator.comparingDouble(v -> v.getCenter().distSqr(pos)))
            .orElse(null);
    }

    public List<Colony> getAllColonies() { return colonies; }
}

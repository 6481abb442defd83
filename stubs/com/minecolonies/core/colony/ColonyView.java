// Stand-in for MineColonies' client-side colony view (host): buildings, work orders and requests the client knows.
package com.minecolonies.core.colony;

import java.util.HashMap;
import java.util.Map;

import com.minecolonies.core.colony.managers.ClientBuildingManager;
import com.minecolonies.core.colony.requestsystem.management.StandardRequestManager;
import com.minecolonies.core.colony.workorders.view.WorkOrderBuildingView;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ColonyView {
    private final int id;
    private final ResourceKey<Level> dimension;
    private final BlockPos center;
    private final ClientBuildingManager buildingManager = new ClientBuildingManager();
    private final Map<Integer, WorkOrderBuildingView> workOrders = new HashMap<>();
    private final StandardRequestManager requestManager = new StandardRequestManager();

    public ColonyView(int id, ResourceKey<Level> dimension, BlockPos center) {
        this.id = id;
        this.dimension = dimension;
        this.center = center;
    }

    public int getID() { return id; }
    public ResourceKey<Level> getDimension() { return dimension; }
    public BlockPos getCenter() { return center; }
    public ClientBuildingManager getClientBuildingManager() { return buildingManager; }
    public StandardRequestManager getRequestManager() { return requestManager; }

    /**
     * Work orders stored here cannot be read back in this stub. MineColonies' colony view can look
     * them up by id.
     */
    public void addWorkOrder(WorkOrderBuildingView workOrder) { workOrders.put(workOrder.getID(), workOrder); }
}

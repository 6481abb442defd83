// Stand-in for MineColonies' builder's hut (host): on the server its builder and work order,
// and its client-side View with the builder's name, modules and open requests.
package com.minecolonies.core.colony.buildings.workerbuildings;

import java.util.ArrayList;
import java.util.List;

import com.minecolonies.api.colony.requestsystem.token.StandardToken;
import com.minecolonies.core.colony.buildings.AbstractBuilding;
import com.minecolonies.core.colony.buildings.views.AbstractBuildingView;
import com.minecolonies.core.colony.workorders.WorkOrderBuilding;

import net.minecraft.core.BlockPos;

public class BuildingBuilder extends AbstractBuilding {
    private int mainCitizenId;
    private WorkOrderBuilding workOrder;

    public BuildingBuilder(BlockPos position) { super(position); }

    public int getMainCitizenId() { return mainCitizenId; }
    public void setMainCitizenId(int mainCitizenId) { this.mainCitizenId = mainCitizenId; }
    public WorkOrderBuilding getWorkOrder() { return workOrder; }
    public void setWorkOrder(WorkOrderBuilding workOrder) { this.workOrder = workOrder; }

    public static class View extends AbstractBuildingView {
        private String workerName = "";
        private final List<StandardToken> openRequests = new ArrayList<>();

        public View(int colonyId, BlockPos position) { super(colonyId, position); }

        public String getWorkerName() { return workerName; }
        public void setWorkerName(String workerName) { this.workerName = workerName; }
        public List<StandardToken> getOpenRequestsOfBuilding() { return openRequests; }
    }
}

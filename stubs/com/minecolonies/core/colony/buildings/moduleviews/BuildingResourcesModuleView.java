// Stand-in for MineColonies' builder resources module view (host): what the builder still needs for its work order.
package com.minecolonies.core.colony.buildings.moduleviews;

import java.util.LinkedHashMap;
import java.util.Map;

import com.minecolonies.core.colony.buildings.utils.BuildingBuilderResource;

public class BuildingResourcesModuleView {
    private final Map<String, BuildingBuilderResource> resources = new LinkedHashMap<>();
    private int workOrderId = -1;
    /** Part of the build still to do: 1 when it starts, 0 when it is done. */
    private double progress = 1.0;

    public Map<String, BuildingBuilderResource> getResources() { return resources; }
    public int getWorkOrderId() { return workOrderId; }
    public double getProgress() { return progress; }

    public void setWorkOrderId(int workOrderId) { this.workOrderId = workOrderId; }
    public void setProgress(double progress) { this.progress = progress; }
    public void addResource(BuildingBuilderResource res) { resources.put(res.getName(), res); }
}

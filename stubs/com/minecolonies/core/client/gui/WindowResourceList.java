// Stand-in for MineColonies' Resource Scroll window (host): a builder's view and the resources it lists.
package com.minecolonies.core.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.ldtteam.blockui.views.BOWindow;
import com.minecolonies.core.colony.buildings.moduleviews.BuildingResourcesModuleView;
import com.minecolonies.core.colony.buildings.utils.BuildingBuilderResource;
import com.minecolonies.core.colony.buildings.workerbuildings.BuildingBuilder;

public class WindowResourceList extends BOWindow {
    private final BuildingBuilder.View builder;
    private final List<BuildingBuilderResource> resources;

    /**
     * Unlike MineColonies, this stub loads no layout and draws no resource list.
     */
    public WindowResourceList(BuildingBuilder.View builder) {
        this.builder = builder;
        this.resources = new ArrayList<>(builder.getModuleViewByType(BuildingResourcesModuleView.class).getResources().values());
    }
}

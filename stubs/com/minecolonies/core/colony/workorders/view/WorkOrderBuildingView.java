// Stand-in for MineColonies' client-side work order view (host).
package com.minecolonies.core.colony.workorders.view;

import net.minecraft.network.chat.Component;

public class WorkOrderBuildingView {
    private final int id;
    private final Component displayName;

    public WorkOrderBuildingView(int id, Component displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getID() { return id; }
    public Component getDisplayName() { return displayName; }
}

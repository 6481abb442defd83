// Stand-in for MineColonies' citizen (host): name, job and the inventory the citizen carries.
package com.minecolonies.core.colony;

import net.neoforged.neoforge.items.ItemStackHandler;

public class CitizenData {
    private final int id;
    private final String name;
    private final Object job;
    private final ItemStackHandler inventory = new ItemStackHandler(27);

    public CitizenData(int id, String name, Object job) {
        this.id = id;
        this.name = name;
        this.job = job;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public Object getJob() { return job; }
    public ItemStackHandler getInventory() { return inventory; }
}

// Stand-in for Minecraft's Player (host): a named player with an inventory at a block position.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;

public abstract class Player {
    private final String name;
    private final Inventory inventory = new Inventory();
    private BlockPos position;

    protected Player(String name, BlockPos position) {
        this.name = name;
        this.position = position;
    }

    public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }
    public BlockPos blockPosition() { return position; }
    public void setPos(BlockPos position) { this.position = position; }
}

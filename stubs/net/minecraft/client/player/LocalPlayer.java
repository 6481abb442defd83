// Stand-in for Minecraft's client-side player (host).
package net.minecraft.client.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(String name, BlockPos position) { super(name, position); }
}

// Stand-in for Minecraft's server-side player (host).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, String name, BlockPos position) {
        super(name, position);
        this.server = server;
        // Adds itself to the server's players, which Minecraft's constructor does not.
        server.getPlayers().add(this);
    }
}

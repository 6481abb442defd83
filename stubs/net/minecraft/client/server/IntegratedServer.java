// Stand-in for Minecraft's single-player server (host).
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(String levelName) { super(levelName); }
}

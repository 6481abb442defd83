// Stand-in for BlockUI's window (host): opening it puts a BOScreen holding it on the client.
package com.ldtteam.blockui.views;

import com.ldtteam.blockui.BOScreen;

import net.minecraft.client.Minecraft;

public class BOWindow {
    public void open() { Minecraft.getInstance().setScreen(new BOScreen(this)); }
    public void close() { Minecraft.getInstance().setScreen(null); }
}

// Stand-in for Minecraft's client (host): the client state the mod reads, a real GLFW window,
// and, as the game loop and input handlers do, ticks, frames, keys and mouse turned into events.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;

    private final Window window;
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;
    private double mouseX;
    private double mouseY;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.window = new Window(854, 480, 2.0);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }
    public boolean hasSingleplayerServer() { return singleplayerServer != null; }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public ServerData getCurrentServer() { return currentServer; }

    /** Replacing a screen posts ScreenEvent.Closing for the one it replaces. */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
        screen = next;
    }

    // ── Host: joining and leaving a world ────────────────────────────────────

    /** Joins a single-player world (server set) or a multiplayer one (serverData set), then posts LoggingIn. */
    public void joinWorld(ClientLevel level, LocalPlayer player, IntegratedServer server, ServerData serverData) {
        this.level = level;
        this.player = player;
        this.singleplayerServer = server;
        this.currentServer = serverData;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
    }

    public void leaveWorld() {
        setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        level = null;
        player = null;
        singleplayerServer = null;
        currentServer = null;
    }

    // ── Host: game loop ──────────────────────────────────────────────────────

    public void tick() {
        if (player != null) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
    }

    /** One frame: the GUI layer, then the open screen, each drawn on a fresh GuiGraphics; returns all that was drawn. */
    public List<GuiGraphics.Op> render() {
        List<GuiGraphics.Op> drawn = new ArrayList<>();
        GuiGraphics gui = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        drawn.addAll(gui.ops);
        if (screen != null) {
            GuiGraphics overScreen = new GuiGraphics();
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, overScreen));
            drawn.addAll(overScreen.ops);
        }
        return drawn;
    }

    // ── Host: input, in GUI coordinates ──────────────────────────────────────

    /** With a screen open the key goes to it (Escape closes it unless cancelled); in game it clicks key mappings. */
    public void keyPress(int key, int scanCode, int modifiers) {
        if (screen == null) {
            KeyMapping.click(key);
            return;
        }
        ScreenEvent.KeyPressed.Pre event = NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode, modifiers));
        if (!event.isCanceled() && key == GLFW.GLFW_KEY_ESCAPE) setScreen(null);
    }

    public void mouseMove(double x, double y) {
        mouseX = x;
        mouseY = y;
        window.placeCursor(x, y);
    }

    public void mousePress(double x, double y, int button) {
        mouseMove(x, y);
        if (screen != null) NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button));
    }

    public void mouseDrag(double x, double y, int button) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseMove(x, y);
        if (screen != null) NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, x, y, button, dx, dy));
    }

    public void mouseRelease(double x, double y, int button) {
        mouseMove(x, y);
        if (screen != null) NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Post(screen, x, y, button));
    }

    public void mouseScroll(double x, double y, double delta) {
        mouseMove(x, y);
        if (screen != null) NeoForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, x, y, 0, delta));
    }
}

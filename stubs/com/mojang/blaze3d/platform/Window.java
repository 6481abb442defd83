// Stand-in for Minecraft's game window (host): a real GLFW window under the X display, with Minecraft's GUI scale.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class Window {
    private final long handle;
    private final int width;
    private final int height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: is there an X display?");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW could not open a window");
        GLFW.glfwFocusWindow(handle);
        GLFW.glfwPollEvents();
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public long getWindow() { return handle; }
    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }

    /** Host: the mouse moves to GUI coordinates (x, y), placed in window pixels. */
    public void placeCursor(double x, double y) {
        GLFW.glfwSetCursorPos(handle, x * guiScale, y * guiScale);
        GLFW.glfwPollEvents();
    }
}

// Stand-in for Minecraft's InputConstants (host): key codes are GLFW's.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_H = GLFW.GLFW_KEY_H;
    public static final int KEY_K = GLFW.GLFW_KEY_K;
    public static final int KEY_L = GLFW.GLFW_KEY_L;
    public static final int KEY_C = GLFW.GLFW_KEY_C;
    public static final int KEY_O = GLFW.GLFW_KEY_O;

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    public record Key(Type type, int value) {
        /** Minecraft's name for a key, as "key.keyboard.h". */
        public String getName() {
            String name = GLFW.glfwGetKeyName(value, 0);
            return "key.keyboard." + (name != null ? name : String.valueOf(value));
        }
    }
}

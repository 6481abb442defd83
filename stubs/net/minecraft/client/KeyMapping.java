// Stand-in for Minecraft's KeyMapping (host): a named key that counts its clicks once it is registered.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = new InputConstants.Key(type, keyCode);
        this.category = category;
    }

    /** Host: the options take a mapping handed in through RegisterKeyMappingsEvent. */
    public static void registered(KeyMapping mapping) { REGISTERED.add(mapping); }

    /** Host: a key pressed in game clicks every registered mapping bound to it. */
    public static void click(int keyCode) {
        for (KeyMapping m : REGISTERED) if (m.key.value() == keyCode) m.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
}

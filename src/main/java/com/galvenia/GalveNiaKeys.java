/*
 * Declares five client key mappings that share one category, bound by default to H, K, L, C and O,
 * and registers them when given the key-mapping registration event. register must run from that
 * event's handler, or the mappings are not known to the game's controls.
 */
package com.galvenia;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public class GalveNiaKeys {

    /**
     * Translation key of the controls-menu heading. Each mapping's first argument is likewise a
     * translation key for its label.
     */
    public static final String CATEGORY = "key.categories.galvenia";

    // H — toggle HUD visible
    public static final KeyMapping TOGGLE_VISIBLE = new KeyMapping(
        "key.galvenia.toggle", InputConstants.Type.KEYSYM,
        InputConstants.KEY_H, CATEGORY);

    // K — cycle row limit
    public static final KeyMapping CYCLE_LIMIT = new KeyMapping(
        "key.galvenia.limit", InputConstants.Type.KEYSYM,
        InputConstants.KEY_K, CATEGORY);

    // L — cycle scale
    public static final KeyMapping CYCLE_SCALE = new KeyMapping(
        "key.galvenia.scale", InputConstants.Type.KEYSYM,
        InputConstants.KEY_L, CATEGORY);

    // C — toggle Hide Complete
    public static final KeyMapping TOGGLE_HIDE_COMPLETE = new KeyMapping(
        "key.galvenia.hidecomplete", InputConstants.Type.KEYSYM,
        InputConstants.KEY_C, CATEGORY);

    // O — cycle background opacity
    public static final KeyMapping CYCLE_OPACITY = new KeyMapping(
        "key.galvenia.opacity", InputConstants.Type.KEYSYM,
        InputConstants.KEY_O, CATEGORY);

    /**
     * Registers all five mappings in declaration order. A mapping left out here would not appear
     * in controls and would never be pressed.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_VISIBLE);
        event.register(CYCLE_LIMIT);
        event.register(CYCLE_SCALE);
        event.register(TOGGLE_HIDE_COMPLETE);
        event.register(CYCLE_OPACITY);
    }
}

// Stand-in for Minecraft's Item (host): an item with its display name; its id lives in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item {
    private final String displayName;

    public Item(String displayName) { this.displayName = displayName; }

    public Component getDescription() { return Component.literal(displayName); }
}

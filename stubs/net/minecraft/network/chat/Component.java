// Stand-in for Minecraft's text components (host): a literal text or a translation key with its arguments.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;

public class Component {
    private final String text;
    private final boolean translate;
    private final Object[] args;
    private Style style = Style.EMPTY;

    private Component(String text, boolean translate, Object[] args) {
        this.text = text;
        this.translate = translate;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, false, new Object[0]); }
    public static Component translatable(String key, Object... args) { return new Component(key, true, args); }

    /**
     * Component arguments are formatted with toString, not inserted as their text as in Minecraft.
     */
    public String getString() { return translate ? I18n.get(text, args) : text; }
    public Style getStyle() { return style; }

    public Component withStyle(Style style) { this.style = style; return this; }
    public Component withStyle(ChatFormatting format) { this.style = style.withColor(format); return this; }
}

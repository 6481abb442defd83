// Stand-in for Minecraft's GuiGraphics (host): no renderer, it records each draw call at its on-screen position.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One recorded draw: kind is fill, text, item, tooltip or scissor; text is what was drawn, if any. */
    public record Op(String kind, int x, int y, int x2, int y2, String text, int color) {}

    public final List<Op> ops = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() { return pose; }

    private void record(String kind, float x, float y, float x2, float y2, String text, int color) {
        ops.add(new Op(kind, Math.round(pose.screenX(x)), Math.round(pose.screenY(y)),
            Math.round(pose.screenX(x2)), Math.round(pose.screenY(y2)), text, color));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) { record("fill", x1, y1, x2, y2, "", color); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        String s = text.getString();
        record("text", x, y, x + font.width(s), y + font.lineHeight, s, color);
        return x + font.width(s);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        record("item", x, y, x + 16, y + 16, stack.getHoverName().getString(), 0);
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            String s = lines.get(i).getString();
            record("tooltip", x + 12, y - 12 + i * 10, x + 12 + font.width(s), y - 2 + i * 10, s, 0);
        }
    }

    /** Scissor rectangles are already in screen coordinates. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        ops.add(new Op("scissor", x1, y1, x2, y2, "", 0));
    }

    public void disableScissor() { ops.add(new Op("scissor", 0, 0, 0, 0, "off", 0)); }
}

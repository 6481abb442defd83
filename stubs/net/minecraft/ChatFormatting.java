// Stand-in for Minecraft's ChatFormatting (host): the text colours the mod names.
package net.minecraft;

public enum ChatFormatting { WHITE, GRAY, AQUA, YELLOW, GOLD, RED }

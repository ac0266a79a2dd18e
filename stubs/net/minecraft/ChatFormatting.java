// Stand-in for Minecraft 1.20.1 net.minecraft.ChatFormatting (host): the text colours the project uses (kept on components, drawn nowhere).
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA, GRAY, RED, GOLD, YELLOW
}

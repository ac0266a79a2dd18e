// Stand-in for Minecraft 1.20.1 net.minecraft.util.FormattedCharSequence (host): one laid-out line of text.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Stand-in helper: the plain text of this line (what Font makes and GuiGraphics records). */
    String text();
}

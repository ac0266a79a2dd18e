// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.Font (host): fixed-width text measure (6 px a character), no glyphs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int ADVANCE = 6;

    /**
     * Width is the character count times 6, unlike Minecraft, which adds up each glyph's own
     * advance, so measures, cuts and wraps here match the game's only for text made entirely of 6
     * px glyphs.
     */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * ADVANCE;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public String m_92834_(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / ADVANCE)));
    }

    /** Wraps at spaces (and newlines) to lines no wider than {@code width}; a word longer than a line is cut. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        int fit = Math.max(1, width / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (joined.length() <= fit || line.isEmpty()) {
                    line = joined;
                } else {
                    lines.add(line(line));
                    line = word;
                }
                while (line.length() > fit) {
                    lines.add(line(line.substring(0, fit)));
                    line = line.substring(fit);
                }
            }
            lines.add(line(line));
        }
        return lines;
    }

    private static FormattedCharSequence line(String text) {
        return () -> text;
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.components.EditBox (host): a one-line text field with cursor, filter, length cap and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Predicate<String> filter = s -> true;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_94151_(@Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public String m_94155_() {
        return value;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!editable() || c < ' ' || c == 127 || c == '\u00a7') return false;
        int room = maxLength - value.length();
        if (room > 0) replace(cursor, cursor, String.valueOf(c), cursor + 1);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!editable()) return false;
        // Only these six keys are handled here, unlike Minecraft's EditBox, which also moves a
        // selection with Shift and handles clipboard and select-all shortcuts.
        switch (key) {
            case 259 -> { if (cursor > 0) replace(cursor - 1, cursor, "", cursor - 1); }  // backspace
            case 261 -> { if (cursor < value.length()) replace(cursor, cursor + 1, "", cursor); }  // delete
            case 262 -> cursor = Math.min(value.length(), cursor + 1);  // right
            case 263 -> cursor = Math.max(0, cursor - 1);  // left
            case 268 -> cursor = 0;  // home
            case 269 -> cursor = value.length();  // end
            default -> { return false; }
        }
        return true;
    }

    @Override
    public void m_7435_(SoundManager manager) {
        // A text field makes no click sound.
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        // Every character counts as 6 pixels after a 4-pixel margin, where Minecraft measures the
        // text with the font; mouseX 34 on a box at x 10 gives (34 - 10 - 4) / 6 = 3.
        cursor = Math.max(0, Math.min(value.length(), (int) (mouseX - bounds()[0] - 4) / 6));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        int[] b = bounds();
        // Only a black box and the whole value are drawn, unlike Minecraft, which also draws a
        // border, the cursor and any selection, and scrolls long text.
        graphics.m_280509_(b[0], b[1], b[0] + b[2], b[1] + b[3], 0xFF000000);
        graphics.m_280056_(font, value, b[0] + 4, b[1] + (b[3] - 8) / 2, 0xFFE0E0E0, true);
    }

    @Override
    public String describe() {
        return "field " + super.describe() + " value \"" + value + "\"";
    }

    private boolean editable() {
        return f_93624_ && m_93696_();
    }

    /** Puts {@code text} in place of [from, to) if the filter allows the result, then moves the cursor. */
    private void replace(int from, int to, String text, int newCursor) {
        String next = value.substring(0, from) + text + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = newCursor;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }
}

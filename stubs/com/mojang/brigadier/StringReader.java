// Stand-in for Brigadier com.mojang.brigadier.StringReader (host): a cursor over the typed command text.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.IntPredicate;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    private String read(IntPredicate allowed) {
        int start = cursor;
        while (canRead() && allowed.test(peek())) cursor++;
        return string.substring(start, cursor);
    }

    private CommandSyntaxException fail(String message, int at) {
        cursor = at;
        return new CommandSyntaxException(message, string, at);
    }

    public String readUnquotedString() {
        return read(c -> c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+');
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        // Digits and '-' only; Brigadier's readInt also consumes '.', so '1.5' gives 1 here but an
        // invalid-integer error there.
        String text = read(c -> c >= '0' && c <= '9' || c == '-');
        if (text.isEmpty()) throw fail("Expected integer", start);
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw fail("Invalid integer '" + text + "'", start);
        }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        String text = read(c -> c >= '0' && c <= '9' || c == '-' || c == '.');
        if (text.isEmpty()) throw fail("Expected float", start);
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            throw fail("Invalid float '" + text + "'", start);
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        // Brigadier reads a boolean with readString, which also accepts a quoted word; this stub
        // does not.
        String text = readUnquotedString();
        if (text.isEmpty()) throw fail("Expected boolean", start);
        if (text.equals("true")) return true;
        if (text.equals("false")) return false;
        throw fail("Invalid boolean, expected 'true' or 'false' but found '" + text + "'", start);
    }
}

// Stand-in for Brigadier com.mojang.brigadier.exceptions.CommandSyntaxException (host): a parse or run error, with where in the typed text it stopped.
package com.mojang.brigadier.exceptions;

import org.jetbrains.annotations.Nullable;

public class CommandSyntaxException extends Exception {
    @Nullable
    private final String input;
    private final int cursor;

    /** {@code input} is null for errors raised while running, which point at no place in the text. */
    public CommandSyntaxException(String message, @Nullable String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    /** Up to ten characters before the cursor, the rest of the text, then the marker; null without input. */
    @Nullable
    public String getContext() {
        if (input == null) return null;
        int at = Math.min(input.length(), cursor);
        return (at > 10 ? "..." : "") + input.substring(Math.max(0, at - 10)) + "<--[HERE]";
    }
}

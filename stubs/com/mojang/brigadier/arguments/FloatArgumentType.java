// Stand-in for Brigadier com.mojang.brigadier.arguments.FloatArgumentType (host): a decimal number within a range.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float min;
    private final float max;

    private FloatArgumentType(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static FloatArgumentType floatArg(float min) {
        return new FloatArgumentType(min, Float.MAX_VALUE);
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float value = reader.readFloat();
        String wrong = value < min ? "at least " + min : value > max ? "at most " + max : null;
        if (wrong == null) return value;
        reader.setCursor(start);
        // The message says "at least" or "at most", unlike Brigadier, whose built-in error reads
        // "Float must not be less than" (or "more than") the bound.
        throw new CommandSyntaxException("Float must be " + wrong + ", found " + value, reader.getString(), start);
    }
}

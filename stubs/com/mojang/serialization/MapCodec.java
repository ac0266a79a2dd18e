// Stand-in for DataFixerUpper com.mojang.serialization.MapCodec (host): a named field of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final A fallback;
    private final boolean optional;

    MapCodec(String name, Codec<A> codec, A fallback, boolean optional) {
        this.name = name;
        this.codec = codec;
        this.fallback = fallback;
        this.optional = optional;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.field(this, getter);
    }

    /** Stand-in helper: reads this field from {@code json} (the default when optional and absent). */
    public A decode(JsonObject json) {
        JsonElement e = json.get(name);
        if (e == null || e.isJsonNull()) {
            if (optional) return fallback;
            throw new IllegalArgumentException("No key " + name + " in " + json);
        }
        return codec.decode(e);
    }

    /** Stand-in helper: writes this field of a record into {@code json}. */
    public void encode(A value, JsonObject json) {
        if (value != null) json.add(name, codec.encode(value));
    }
}

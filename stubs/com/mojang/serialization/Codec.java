// Stand-in for DataFixerUpper com.mojang.serialization.Codec (host): decodes and encodes a value through Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;

public interface Codec<A> {
    Codec<Float> FLOAT = of(JsonElement::getAsFloat, JsonPrimitive::new);
    Codec<Boolean> BOOL = of(JsonElement::getAsBoolean, JsonPrimitive::new);

    /** Stand-in helper: the value that {@code json} holds. */
    A decode(JsonElement json);

    /** Stand-in helper: {@code value} as JSON. */
    JsonElement encode(A value);

    /** Stand-in helper: a codec from a decoding and an encoding function. */
    static <A> Codec<A> of(Function<JsonElement, A> decoder, Function<A, JsonElement> encoder) {
        return new Codec<>() {
            @Override
            public A decode(JsonElement json) {
                return decoder.apply(json);
            }

            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, null, false);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, defaultValue, true);
    }
}

// Stand-in for DataFixerUpper com.mojang.serialization.codecs.RecordCodecBuilder (host): builds a record codec from named JSON fields.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** One field (or, once applied, the whole record) of type F read from / written into a JSON object for records of type O. */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<JsonObject, F> decoder;
    private final BiConsumer<Object, JsonObject> encoder;

    private RecordCodecBuilder(Function<JsonObject, F> decoder, BiConsumer<Object, JsonObject> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static final class Mu<O> {
        private Mu() {}
    }

    public static final class Instance<O> {
        private Instance() {}

        public <T1, T2> Products.P2<Mu<O>, T1, T2> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return Codec.of(json -> record.decoder.apply(json.getAsJsonObject()), value -> {
            JsonObject out = new JsonObject();
            record.encoder.accept(value, out);
            return out;
        });
    }

    /** Stand-in helper for {@link MapCodec#forGetter}: a field read by {@code codec} and written from {@code getter}. */
    @SuppressWarnings("unchecked")
    public static <O, F> RecordCodecBuilder<O, F> field(MapCodec<F> codec, Function<O, F> getter) {
        return new RecordCodecBuilder<>(codec::decode, (o, json) -> codec.encode(getter.apply((O) o), json));
    }

    /** Stand-in helper for {@link Products}: reads one field of the group. */
    public static <F, T> T read(App<F, T> field, JsonObject json) {
        return unbox(field).decoder.apply(json);
    }

    /** Stand-in helper for {@link Products}: the record made by {@code decoder}, written field by field. */
    @SafeVarargs
    public static <F, R> App<F, R> combine(Function<JsonObject, R> decoder, App<F, ?>... fields) {
        return cast(new RecordCodecBuilder<Object, R>(decoder, (o, json) -> {
            for (App<F, ?> f : fields) unbox(f).encoder.accept(o, json);
        }));
    }

    @SuppressWarnings("unchecked")
    private static <O, F> RecordCodecBuilder<O, F> unbox(App<?, F> app) {
        return (RecordCodecBuilder<O, F>) app;
    }

    @SuppressWarnings("unchecked")
    private static <F, R> App<F, R> cast(App<?, R> app) {
        return (App<F, R>) app;
    }
}

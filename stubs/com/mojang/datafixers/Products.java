// Stand-in for DataFixerUpper com.mojang.datafixers.Products (host): groups of record codec fields, joined into one constructor call.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiFunction;

public interface Products {

    final class P1<F, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) {
            this.t1 = t1;
        }

        public <T2> P2<F, T1, T2> and(App<F, T2> t2) {
            return new P2<>(t1, t2);
        }
    }

    final class P2<F, T1, T2> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;

        public P2(App<F, T1> t1, App<F, T2> t2) {
            this.t1 = t1;
            this.t2 = t2;
        }

        public <T3> P3<F, T1, T2, T3> and(App<F, T3> t3) {
            return new P3<>(t1, t2, t3);
        }

        /**
         * The instance is unused in this stub, unlike DataFixerUpper, which joins the fields
         * through that instance's applicative.
         */
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, BiFunction<T1, T2, R> function) {
            return RecordCodecBuilder.combine(json -> function.apply(RecordCodecBuilder.read(t1, json),
                    RecordCodecBuilder.read(t2, json)), t1, t2);
        }
    }

    final class P3<F, T1, T2, T3> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;

        public P3(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
        }

        /**
         * The instance is ignored here too.
         */
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function3<T1, T2, T3, R> function) {
            return RecordCodecBuilder.combine(json -> function.apply(RecordCodecBuilder.read(t1, json),
                    RecordCodecBuilder.read(t2, json), RecordCodecBuilder.read(t3, json)), t1, t2, t3);
        }
    }
}

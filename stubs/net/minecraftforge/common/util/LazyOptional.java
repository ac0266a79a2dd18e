// Stand-in for Forge 1.20.1 net.minecraftforge.common.util.LazyOptional (host): a capability value made on first use, until invalidated.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T value;
    private boolean valid = true;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> instanceSupplier) {
        return new LazyOptional<>(instanceSupplier);
    }

    public static <T> LazyOptional<T> empty() {
        return EMPTY.cast();
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    /** The value, or empty once invalidated or when there is none. */
    public Optional<T> resolve() {
        if (!valid || supplier == null) return Optional.empty();
        if (value == null) value = supplier.get();
        return Optional.ofNullable(value);
    }

    public void invalidate() {
        valid = false;
    }
}

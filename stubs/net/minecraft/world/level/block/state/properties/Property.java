// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.properties.Property (host): a named block state property and its values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    /** Stand-in helper: the property's name, as written in "block[name=value]". */
    public String name() {
        return name;
    }

    /** Stand-in helper: the allowed values, the first being the default of a fresh state definition. */
    public List<T> values() {
        return values;
    }

    /** Stand-in helper: how a value is written. */
    public abstract String nameOf(T value);

    /** Stand-in helper: the value written as {@code text}. */
    public Optional<T> parse(String text) {
        return values.stream().filter(v -> nameOf(v).equals(text)).findFirst();
    }

    @Override
    public String toString() {
        return name;
    }
}

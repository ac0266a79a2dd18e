// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.properties.EnumProperty (host).
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    protected EnumProperty(String name, Collection<T> values) {
        // Values sharing a serialized name pass here; Minecraft throws on them.
        super(name, List.copyOf(values));
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61587_(String name, Class<T> type) {
        return new EnumProperty<>(name, List.of(type.getEnumConstants()));
    }

    @Override
    public String nameOf(T value) {
        return value.m_7912_();
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.core.Holder (host, with Forge's get()): a registry entry's value and key.
package net.minecraft.core;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> extends Supplier<T> {
    T m_203334_();

    boolean m_203565_(ResourceKey<T> key);

    @Override
    default T get() {
        return m_203334_();
    }
}

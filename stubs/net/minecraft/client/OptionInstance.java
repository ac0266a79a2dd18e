// Stand-in for Minecraft 1.20.1 net.minecraft.client.OptionInstance (host): one option's current value.
package net.minecraft.client;

public class OptionInstance<T> {
    T value;

    OptionInstance(T value) {
        this.value = value;
    }

    public void m_231514_(T value) {
        this.value = value;
    }
}

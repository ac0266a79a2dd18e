// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.StringTag (host): a string NBT value.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Adds no escaping, where the game escapes backslashes and quotes.
        return '"' + value + '"';
    }
}

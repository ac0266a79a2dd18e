// Stand-in for Minecraft 1.20.1 net.minecraft.nbt.CompoundTag (host): a string-keyed map of NBT values; write/read give its binary form for saving.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order for m_128431_, toString and write; the game's compound uses a HashMap
     * with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** A number, boolean or UUID value; the game's IntTag, LongTag, ... folded into one. */
    private record Value(Object value) implements Tag {
        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new Value(value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new Value(value));
    }

    public void m_128347_(String key, double value) {
        tags.put(key, new Value(value));
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new Value((byte) (value ? 1 : 0)));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    /**
     * One UUID value, where the game stores a four-int array; write still emits type 11, length 4
     * and the same sixteen bytes.
     */
    public void m_128362_(String key, UUID value) {
        tags.put(key, new Value(value));
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof Value v && v.value instanceof UUID;
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    private Number number(String key) {
        return tags.get(key) instanceof Value v && v.value instanceof Number n ? n : 0;
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value : "";
    }

    public UUID m_128342_(String key) {
        if (tags.get(key) instanceof Value v && v.value instanceof UUID id) return id;
        throw new IllegalArgumentException("No UUID under " + key);
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type) ? l : new ListTag();
    }

    /** Stand-in helper: a deep copy of this compound. */
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, copy(v)));
        return out;
    }

    private static Tag copy(Tag tag) {
        if (tag instanceof CompoundTag c) return c.copy();
        if (tag instanceof ListTag l) {
            ListTag out = new ListTag();
            for (Tag t : l) out.add(copy(t));
            return out;
        }
        return tag;
    }

    /** Stand-in helper: writes this compound in its binary NBT form (read back by {@link #read}). */
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(typeOf(e.getValue()));
            out.writeUTF(e.getKey());
            writeValue(e.getValue(), out);
        }
        out.writeByte(0);
    }

    /** Stand-in helper: reads a compound written by {@link #write}. */
    public static CompoundTag read(DataInput in) throws IOException {
        // No byte count or depth limit, unlike the game's reading through an NbtAccounter.
        CompoundTag tag = new CompoundTag();
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            tag.tags.put(key, readValue(type, in));
        }
        return tag;
    }

    static byte typeOf(Tag tag) {
        if (tag instanceof CompoundTag) return 10;
        if (tag instanceof ListTag) return 9;
        if (tag instanceof StringTag) return 8;
        Object v = ((Value) tag).value;
        return v instanceof Byte ? 1 : v instanceof Integer ? 3 : v instanceof Long ? 4 : v instanceof Double ? 6 : (byte) 11;
    }

    private static void writeValue(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof CompoundTag c) {
            c.write(out);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.elementType());
            out.writeInt(l.size());
            for (Tag t : l) writeValue(t, out);
        } else if (tag instanceof StringTag s) {
            out.writeUTF(s.value);
        } else {
            Object v = ((Value) tag).value;
            if (v instanceof Byte b) out.writeByte(b);
            else if (v instanceof Integer i) out.writeInt(i);
            else if (v instanceof Long l) out.writeLong(l);
            else if (v instanceof Double d) out.writeDouble(d);
            else {
                UUID id = (UUID) v;
                out.writeInt(4);
                out.writeLong(id.getMostSignificantBits());
                out.writeLong(id.getLeastSignificantBits());
            }
        }
    }

    private static Tag readValue(byte type, DataInput in) throws IOException {
        // Types 2, 5, 7 and 12, which the game reads, throw IOException here; type 11 ignores its
        // length and always takes two longs.
        switch (type) {
            case 1: return new Value(in.readByte());
            case 3: return new Value(in.readInt());
            case 4: return new Value(in.readLong());
            case 6: return new Value(in.readDouble());
            case 8: return StringTag.m_129297_(in.readUTF());
            case 10: return read(in);
            case 9: {
                byte element = in.readByte();
                ListTag list = new ListTag();
                for (int n = in.readInt(); n > 0; n--) list.add(readValue(element, in));
                return list;
            }
            case 11: {
                in.readInt();
                return new Value(new UUID(in.readLong(), in.readLong()));
            }
            default: throw new IOException("Unknown NBT type " + type);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Map form {key=value, ...}, not the game's SNBT {key:value,...} with type suffixes such
        // as 1L.
        return tags.toString();
    }
}

// Stand-in for Minecraft 1.20.1 net.minecraft.network.FriendlyByteBuf (host): a growable byte buffer, read back in the order it was written.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private void put(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }

    private int get() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer (" + writerIndex + " bytes)");
        return data[readerIndex++] & 0xFF;
    }

    private int readableBytes() {
        return writerIndex - readerIndex;
    }

    public FriendlyByteBuf writeByte(int value) {
        put(value);
        return this;
    }

    public byte readByte() {
        return (byte) get();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return get() != 0;
    }

    public FriendlyByteBuf writeInt(int value) {
        for (int s = 24; s >= 0; s -= 8) put(value >>> s);
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = v << 8 | get();
        return v;
    }

    public FriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            put(value & 0x7F | 0x80);
            value >>>= 7;
        }
        put(value);
        return this;
    }

    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift > 28) throw new IllegalStateException("VarInt too big");
            int b = get();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /**
     * No length check, where the game rejects strings over 32767 characters; m_130277_ likewise
     * checks only that the bytes are there.
     */
    public FriendlyByteBuf m_130070_(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        for (byte b : bytes) put(b);
        return this;
    }

    public String m_130277_() {
        int n = m_130242_();
        if (n > readableBytes()) throw new IndexOutOfBoundsException("String of " + n + " bytes past the end of the buffer");
        String s = new String(data, readerIndex, n, StandardCharsets.UTF_8);
        readerIndex += n;
        return s;
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /**
     * Three ints, twelve bytes, where the game packs the position into one long.
     */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        writeInt(pos.m_123341_());
        writeInt(pos.m_123342_());
        return writeInt(pos.m_123343_());
    }

    public BlockPos m_130135_() {
        return new BlockPos(readInt(), readInt(), readInt());
    }

    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /**
     * Only the stub's own form, and other Components lose style as plain text; the game sends
     * JSON.
     */
    public FriendlyByteBuf m_130083_(Component component) {
        (component instanceof MutableComponent m ? m : Component.m_237113_(component.getString())).write(this);
        return this;
    }

    public Component m_130238_() {
        return MutableComponent.read(this);
    }

    public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
        // A presence byte, a VarInt byte count, then the bare entries; the game writes a single
        // zero byte for null, else type 10, an empty name and the entries, uncounted.
        writeBoolean(tag != null);
        if (tag == null) return this;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            tag.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        m_130130_(bytes.size());
        for (byte b : bytes.toByteArray()) put(b);
        return this;
    }

    @Nullable
    public CompoundTag m_130260_() {
        if (!readBoolean()) return null;
        int n = m_130242_();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, readerIndex, n))) {
            readerIndex += n;
            return CompoundTag.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

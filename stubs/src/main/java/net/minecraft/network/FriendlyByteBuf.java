// Stand-in for Minecraft 1.20.1's FriendlyByteBuf (the game is not served here): a packet's bytes.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[32];
    private int written;
    private int read;

    private void write(byte value) {
        if (written == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[written++] = value;
    }

    private byte read() {
        if (read >= written) throw new IndexOutOfBoundsException("Read past the end of the packet");
        return bytes[read++];
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            write((byte) (value & 0x7F | 0x80));
            value >>>= 7;
        }
        write((byte) value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte next = read();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
            // This stub throws IllegalStateException once a fifth byte still has its continuation
            // bit set. Minecraft's readVarInt throws a plain RuntimeException with the same
            // message.
            if (shift >= 28) throw new IllegalStateException("VarInt too big");
        }
    }

    private void writeLong(long value) {
        for (byte b : ByteBuffer.allocate(8).putLong(value).array()) write(b);
    }

    private long readLong() {
        byte[] value = new byte[8];
        for (int i = 0; i < 8; i++) value[i] = read();
        return ByteBuffer.wrap(value).getLong();
    }

    public FriendlyByteBuf m_130077_(UUID value) {
        writeLong(value.getMostSignificantBits());
        writeLong(value.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeFloat(float value) {
        int bits = Float.floatToIntBits(value);
        for (int shift = 24; shift >= 0; shift -= 8) write((byte) (bits >>> shift));
        return this;
    }

    public float readFloat() {
        int bits = 0;
        for (int i = 0; i < 4; i++) bits = bits << 8 | read() & 0xFF;
        return Float.intBitsToFloat(bits);
    }
}

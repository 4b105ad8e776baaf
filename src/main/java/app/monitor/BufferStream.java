package app.monitor;

import java.nio.charset.StandardCharsets;

/**
 * Reads a received packet, little-endian. The array is reused and may be longer than the packet.
 */
public class BufferStream {

    private byte[] data;
    private int position;

    public void setData(byte[] data) {
        this.data = data;
        this.position = 0;
    }

    public int readInt() {
        int value = (data[position] & 0xff) | (data[position + 1] & 0xff) << 8
                | (data[position + 2] & 0xff) << 16 | (data[position + 3] & 0xff) << 24;
        position += 4;
        return value;
    }

    public long readLong() {
        long low = readInt() & 0xffffffffL;
        return low | (long) readInt() << 32;
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    // Reads a length-prefixed UTF-8 string; length[0] is set to the bytes consumed.
    public String readString(int[] length) {
        int n = readInt();
        String s = new String(data, position, n, StandardCharsets.UTF_8);
        position += n;
        length[0] = 4 + n;
        return s;
    }
}

/*
 * Fixed-capacity OutputStream used to build APDU bytes. Every write funnels into write(byte),
 * which throws IOException once the buffer is full instead of growing it. toByteArray copies only
 * the pos bytes written so far.
 */
package app.nfc;

import java.io.IOException;
import java.io.OutputStream;

class BoundedByteStream extends OutputStream {
    int pos = 0;
    byte[] bytes;

    public BoundedByteStream(int length) {
        bytes = new byte[length];
    }

    public byte[] toByteArray() {
        byte[] ret = new byte[pos];
        System.arraycopy(bytes, 0, ret, 0, pos);
        return ret;
    }

    public void write(byte b) throws IOException {
        if (pos >= bytes.length)
            throw new IOException("stream was teared");
        bytes[pos++] = b;
    }

    // writes all four bytes of the int, big-endian
    @Override
    public void write(int v) throws IOException {
        write((byte) (v >> 24 & 0xFF));
        write((byte) (v >> 16 & 0xFF));
        write((byte) (v >> 8 & 0xFF));
        write((byte) (v & 0xFF));
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        // Bytes are written one at a time, so on overflow the earlier bytes of the array are
        // already stored.
        for (int i = off; i < off + len; i++)
            write(bytes[i]);
    }

    @Override
    public void close() {
    }
}

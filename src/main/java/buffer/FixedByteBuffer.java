/*
 * Collects written bytes into a byte array of fixed size, with count marking how many bytes are
 * filled so far; the array never grows, so callers must keep total writes within the constructor's
 * size.
 */
package buffer;

import java.io.OutputStream;

public final class FixedByteBuffer extends OutputStream {
    public final byte[] buffer;

    public int count;

    public FixedByteBuffer(int size) {
        this.buffer = new byte[size];
        this.count = 0;
    }

    @Override
    public final void write(int b) {
        // Only the low eight bits of b are stored, as OutputStream.write(int) expects.
        this.buffer[this.count++] = (byte) b;
    }

    @Override
    public final void write(byte[] b) {
        System.arraycopy(b, 0, this.buffer, this.count, b.length);
        this.count += b.length;
    }

    @Override
    public final void write(byte[] b, int off, int len) {
        System.arraycopy(b, off, this.buffer, this.count, len);
        this.count += len;
    }
}

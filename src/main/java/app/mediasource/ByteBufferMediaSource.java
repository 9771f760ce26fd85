/*
 * Lets Android media APIs read from an in-memory ByteBuffer, using the buffer's limit as the media
 * length and moving its position on each read.
 */
package app.mediasource;

import android.media.MediaDataSource;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Serves media bytes from a ByteBuffer.
 */
public class ByteBufferMediaSource extends MediaDataSource {

    public final ByteBuffer buffer;

    public ByteBufferMediaSource(ByteBuffer byteBuffer) {
        buffer = byteBuffer;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        // A read at or past the limit reports end of data with -1.
        if (position >= this.buffer.limit()) return -1;
        ((Buffer) this.buffer).position((int) position);
        // Copies only what lies between the new position and the limit; for example, limit 100,
        // position 90 and size 32 copy 10 bytes.
        int toCopy = Math.min(size, this.buffer.remaining());
        this.buffer.get(buffer, offset, toCopy);
        return toCopy;
    }

    @Override
    public long getSize() {
        return buffer.limit();
    }

    @Override
    public void close() {

    }
}

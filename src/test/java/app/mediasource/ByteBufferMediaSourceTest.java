/*
 * Checks a read that runs past the end of a 100-byte buffer and a read that starts exactly at its
 * end.
 */
package app.mediasource;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class ByteBufferMediaSourceTest {
    @Test
    public void readAtStopsAtTheEndOfData() {
        byte[] data = new byte[100];
        data[95] = 7;
        ByteBufferMediaSource source = new ByteBufferMediaSource(ByteBuffer.wrap(data));
        byte[] out = new byte[32];
        // Of the 32 bytes asked for at offset 90, only the 10 bytes at 90 to 99 exist. data[95]
        // lands in out[5].
        assertEquals(10, source.readAt(90, out, 0, 32));
        assertEquals(7, out[5]);
        // An offset equal to the size gives -1, meaning end of data.
        assertEquals(-1, source.readAt(100, out, 0, 32));
        assertEquals(100, source.getSize());
    }
}

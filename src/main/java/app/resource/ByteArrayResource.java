/*
 * Wraps a byte array as a Glide resource whose size is the array length; recycle does nothing, so
 * the same array stays usable after release.
 */
package app.resource;

import androidx.annotation.NonNull;

import java.util.Objects;

import com.bumptech.glide.load.engine.Resource;

public class ByteArrayResource implements Resource<byte[]> {

    public final byte[] data;

    public ByteArrayResource(@NonNull byte[] data) {
        // Rejects a null array here, so get and getSize always work on a real array.
        this.data = Objects.requireNonNull(data, "Argument must not be null");
    }

    @Override
    public int getSize() {
        return data.length;
    }

    @Override
    public void recycle() {
        // no op
    }

    @Override
    public @NonNull
    Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public @NonNull
    byte[] get() {
        return data;
    }
}

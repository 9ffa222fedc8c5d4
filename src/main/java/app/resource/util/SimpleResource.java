/*
 * Wraps a single non-null object as a Glide resource that holds it with no pooling or release
 * work.
 */
package app.resource.util;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class SimpleResource<T> implements Resource<T> {
    protected final T value;

    public SimpleResource(@NonNull T value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @NonNull
    @Override
    public Class<T> getResourceClass() {
        return (Class<T>) value.getClass();
    }

    @NonNull
    @Override
    public final T get() {
        return value;
    }

    @Override
    public final int getSize() {
        // Reports a fixed size of one, whatever the wrapped value holds.
        return 1;
    }

    @Override
    public void recycle() {

    }
}

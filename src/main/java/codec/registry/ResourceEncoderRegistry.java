package codec.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.ResourceEncoder;

/**
 * 资源编码器注册表
 */
public class ResourceEncoderRegistry {

    private final List<Entry<?>> encoders = new ArrayList<>();

    /**
     * Appended in registration order, so an earlier encoder for a supertype shadows a later one
     * for a subclass.
     */
    public synchronized <Z> void register(@NonNull Class<Z> resourceClass, @NonNull ResourceEncoder<Z> encoder) {
        encoders.add(new Entry<Z>(resourceClass, encoder));
    }

    /**
     * Returns the first entry whose class is the given class or a supertype of it, or null when
     * none matches.
     */
    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    @Nullable
    public synchronized <Z> ResourceEncoder<Z> get(@NonNull Class<Z> resourceClass) {
        Entry<?> entry;
        for (int i = 0, size = encoders.size(); i < size; i++) {
            entry = encoders.get(i);
            // Note this can result in passing in a class that does not match the type parameters.
            // We do not make any guarantees in this case and users of this API should be aware this
            // may happen.
            if (entry.matches(resourceClass)) {
                return (ResourceEncoder<Z>) entry.encoder;
            }
        }
        return null;
    }

    private static final class Entry<T> {
        private final Class<T> resourceClass;

        final ResourceEncoder<T> encoder;

        Entry(@NonNull Class<T> resourceClass, @NonNull ResourceEncoder<T> encoder) {
            this.resourceClass = resourceClass;
            this.encoder = encoder;
        }

        boolean matches(@NonNull Class<?> resourceClass) {
            return this.resourceClass.isAssignableFrom(resourceClass);
        }
    }
}

/*
 * Keeps encoders in registration order and hands back the first one whose registered class is the
 * requested class or a supertype of it. Registration and lookup are both synchronized on the
 * registry, so the list is not read while it is being appended to. Lookup returns null when
 * nothing matches.
 */
package codec.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.Encoder;

/**
 * 数据编码器注册表
 */
public class EncoderRegistry {

    private final List<Entry<?>> encoders = new ArrayList<>();

    public synchronized <T> void register(@NonNull Class<T> dataClass, @NonNull Encoder<T> encoder) {
        encoders.add(new Entry<T>(dataClass, encoder));
    }

    @SuppressWarnings("unchecked") // Checked by isAssignableFrom
    @Nullable
    public synchronized <T> Encoder<T> get(@NonNull Class<T> dataClass) {
        Entry<?> entry;
        for (int i = 0, size = encoders.size(); i < size; i++) {
            entry = encoders.get(i);
            // First match wins: if encoders for Object and for String were both registered,
            // get(String.class) returns whichever was registered first.
            if (entry.matches(dataClass)) {
                return (Encoder<T>) entry.encoder;
            }
        }
        return null;
    }

    private static final class Entry<T> {
        private final Class<T> dataClass;

        final Encoder<T> encoder;

        Entry(@NonNull Class<T> dataClass, @NonNull Encoder<T> encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        boolean matches(@NonNull Class<?> targetDataClass) {
            return dataClass.isAssignableFrom(targetDataClass);
        }
    }
}

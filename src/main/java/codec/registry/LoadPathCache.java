/*
 * Caches the LoadPath found for each combination of data, resource and transcode class, including
 * the case where no path exists. put stores a null path as a shared sentinel, so a caller can tell
 * "known to have no path" (a sentinel that isEmptyPath recognises) from "never looked up" (null
 * from get). Lookups reuse one key object through an atomic slot instead of allocating a key per
 * get, while put always builds a fresh key because the map keeps it.
 */
package codec.registry;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.util.MultiClassKey;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

/**
 * 数据加载路径缓存
 */
public class LoadPathCache {

    /**
     * Sentinel stored in place of a null path; callers recognise it with isEmptyPath and do not
     * use it as a real path.
     */
    private static final LoadPath<?, ?, ?> NO_PATHS_SIGNAL =
            new LoadPath<Object, Object, Object>(
                    Object.class,
                    Object.class,
                    Object.class,
                    Collections.singletonList(
                            new DecodePath<Object, Object, Object>(
                                    Object.class,
                                    Object.class,
                                    Object.class,
                                    Collections.EMPTY_LIST,
                                    new UnitTranscoder<Object>(),
                                    null
                            )
                    ),
                    null
            );

    // Data -> TResource -> Transcode. Guarded by cache.
    private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> cache = new ArrayMap<>();
    // 复用的查找键；getAndSet(null) 保证同一时刻只有一个线程持有并修改它。
    private final AtomicReference<MultiClassKey> currentKey = new AtomicReference<>();

    private MultiClassKey getKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // Takes the spare key out of the slot; a concurrent get then finds the slot empty and
        // allocates its own key, so two threads never mutate one key.
        MultiClassKey key = currentKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(
            Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        LoadPath<Data, TResource, Transcode> result;
        MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
        synchronized (cache) {
            result = (LoadPath<Data, TResource, Transcode>) cache.get(key);
        }
        // Hands the key back for the next lookup; reuse works because the map never holds this
        // key, since put inserts only keys it creates itself.
        currentKey.set(key);
        return result;
    }

    public boolean isEmptyPath(@Nullable LoadPath<?, ?, ?> path) {
        return NO_PATHS_SIGNAL.equals(path);
    }

    public void put(
            Class<?> dataClass,
            Class<?> resourceClass,
            Class<?> transcodeClass,
            @Nullable LoadPath<?, ?, ?> path) {
        synchronized (cache) {
            cache.put(
                    new MultiClassKey(dataClass, resourceClass, transcodeClass),
                    path == null ? NO_PATHS_SIGNAL : path);
        }
    }
}

/*
 * Groups transcoders into named buckets and answers lookups by walking buckets in priority order,
 * then each bucket's entries in registration order. register creates a bucket on first use and
 * appends it to the end of the priority list; setBucketPriorityList can later move named buckets
 * to the front. An entry matches when the requested data class is the entry's data class or a
 * subclass, and the entry's output class is the requested resource class or a subclass. get
 * returns every matching transcoder and getResultClasses each distinct output class, both as empty
 * lists when nothing matches.
 */
package codec.registry;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * 转码器注册表
 */
public class TranscoderRegistry {

    private final List<String> bucketPriorityList = new ArrayList<>();
    private final Map<String, List<Entry<?, ?>>> transcoders = new HashMap<>();

    @NonNull
    private synchronized List<Entry<?, ?>> getOrAddEntryList(@NonNull String bucket) {
        // Each bucket appears once in the priority list; a new bucket goes last, behind all
        // buckets already known.
        if (!bucketPriorityList.contains(bucket)) {
            bucketPriorityList.add(bucket);
        }
        List<Entry<?, ?>> entries = transcoders.get(bucket);
        if (entries == null) {
            entries = new ArrayList<>();
            transcoders.put(bucket, entries);
        }
        return entries;
    }

    public synchronized <Z, R> void register(
            @NonNull String bucket,
            @NonNull ResourceTranscoder<Z, R> transcoder,
            @NonNull Class<Z> dataClass,
            @NonNull Class<R> resourceType) {
        List<Entry<?, ?>> entries = getOrAddEntryList(bucket);
        entries.add(new Entry<>(dataClass, resourceType, transcoder));
    }

    @NonNull
    public synchronized <Z, R> List<ResourceTranscoder<Z, R>> get(
            @NonNull Class<Z> dataClass, @NonNull Class<R> resourceClass) {
        List<ResourceTranscoder<Z, R>> result = new ArrayList<>();
        for (String bucket : bucketPriorityList) {
            List<Entry<?, ?>> entries = transcoders.get(bucket);
            if (entries == null) {
                continue;
            }
            for (Entry<?, ?> entry : entries) {
                if (entry.matches(dataClass, resourceClass)) {
                    result.add((ResourceTranscoder<Z, R>) entry.transcoder);
                }
            }
        }

        return result;
    }

    @NonNull
    public synchronized <Z, R> List<Class<R>> getResultClasses(
            @NonNull Class<Z> dataClass,
            @NonNull Class<R> resourceClass) {
        List<Class<R>> result = new ArrayList<>();
        for (String bucket : bucketPriorityList) {
            List<Entry<?, ?>> entries = transcoders.get(bucket);
            if (entries == null) {
                continue;
            }
            for (Entry<?, ?> entry : entries) {
                // Output classes already collected are skipped, so two transcoders producing the
                // same class yield it once, at the position of the first.
                if (entry.matches(dataClass, resourceClass)
                        && !result.contains(entry.resourceClass)) {
                    result.add((Class<R>) entry.resourceClass);
                }
            }
        }
        return result;
    }

    public synchronized void setBucketPriorityList(@NonNull List<String> buckets) {
        // The old order is copied before clearing; named buckets come first in the given order,
        // then previously known buckets not named, in their old relative order. Example: old [A,
        // B, C] with argument [C, X] gives [C, X, A, B].
        List<String> previousBuckets = new ArrayList<String>(bucketPriorityList);
        bucketPriorityList.clear();
        // 先按给定顺序添加
        for (String bucket : buckets) {
            bucketPriorityList.add(bucket);
        }
        // 添加剩余的
        for (String previousBucket : previousBuckets) {
            if (!buckets.contains(previousBucket)) {
                bucketPriorityList.add(previousBucket);
            }
        }
    }

    private static class Entry<Z, R> {

        private final Class<Z> dataClass;

        final Class<R> resourceClass;

        final ResourceTranscoder<Z, R> transcoder;

        public Entry(
                @NonNull Class<Z> dataClass, @NonNull Class<R> resourceClass, ResourceTranscoder<Z, R> transcoder) {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.transcoder = transcoder;
        }

        public boolean matches(
                @NonNull Class<?> dataClass,
                @NonNull Class<?> resourceClass) {
            // The data side checks that the entry accepts the input; the resource side checks that
            // the entry's output fits the request, so an entry producing a subclass matches a
            // request for its superclass.
            return this.dataClass.isAssignableFrom(dataClass)
                    && resourceClass.isAssignableFrom(this.resourceClass);
        }
    }
}

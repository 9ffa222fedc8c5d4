/*
 * Checks three lookup tables used when loading images: encoder registries return the first
 * registered entry whose class matches the asked class or one of its supertypes, the transcoder
 * registry orders results by a bucket priority list and filters on both resource and result class,
 * and the load path cache tells a stored null apart from no entry.
 */
package codec.registry;

import static org.junit.Assert.*;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class RegistriesTest {

    @Test
    public void encoderRegistriesGiveTheFirstEntryForTheClassOrASupertype() {
        EncoderRegistry encoders = new EncoderRegistry();
        // Registration order wins: the CharSequence encoder, registered first, is returned for
        // String although a String encoder was added later.
        Encoder<CharSequence> chars = (data, file, options) -> true;
        encoders.register(CharSequence.class, chars);
        encoders.register(String.class, (data, file, options) -> true);
        assertSame(chars, encoders.get(String.class));
        // A class that matches nothing registered gives null rather than throwing.
        assertNull(encoders.get(Integer.class));

        ResourceEncoderRegistry resourceEncoders = new ResourceEncoderRegistry();
        ResourceEncoder<Number> numbers = new NoEncoder<>();
        resourceEncoders.register(Number.class, numbers);
        resourceEncoders.register(Integer.class, new NoEncoder<>());
        assertSame(numbers, resourceEncoders.get(Integer.class));
        assertNull(resourceEncoders.get(String.class));
    }

    @Test
    public void transcodersFollowBucketOrderAndMatchBothClasses() {
        TranscoderRegistry registry = new TranscoderRegistry();
        ResourceTranscoder<Object, String> late = (resource, options) -> null;
        ResourceTranscoder<Object, String> early = (resource, options) -> null;
        registry.register("late", late, Object.class, String.class);
        registry.register("early", early, Object.class, String.class);
        registry.register("late", (resource, options) -> null, Integer.class, String.class);
        // Listed buckets come first in list order, "late" is unlisted and follows, and "unused"
        // has no entries, so it adds nothing.
        registry.setBucketPriorityList(Arrays.asList("early", "unused"));

        // From String to CharSequence both Object-to-String transcoders apply, early before late,
        // while the Integer one does not, since String is not an Integer.
        assertEquals(Arrays.asList(early, late), registry.get(String.class, CharSequence.class));
        // Two transcoders reach String from Integer or its supertype Object, yet String is listed
        // once.
        assertEquals(Collections.singletonList(String.class), registry.getResultClasses(Integer.class, Object.class));
        // Nothing registered produces Integer, so the list is empty.
        assertTrue(registry.get(String.class, Integer.class).isEmpty());
    }

    @Test
    public void loadPathCacheKeepsPathsAndTheEmptyMarker() {
        LoadPathCache cache = new LoadPathCache();
        assertNull(cache.get(String.class, Object.class, Object.class));

        LoadPath<String, Object, Object> path = new LoadPath<>(String.class, Object.class, Object.class,
                Collections.singletonList(new DecodePath<>(String.class, Object.class, Object.class,
                        Collections.emptyList(), new UnitTranscoder<>(), null)), null);
        cache.put(String.class, Object.class, Object.class, path);
        // A null is stored as a marker, distinct from having no entry.
        cache.put(Integer.class, Object.class, Object.class, null);

        assertSame(path, cache.get(String.class, Object.class, Object.class));
        assertFalse(cache.isEmptyPath(path));
        // The stored null comes back as a path the cache calls empty, while an unknown key, such
        // as a different transcode class below, still gives null.
        assertTrue(cache.isEmptyPath(cache.get(Integer.class, Object.class, Object.class)));
        assertNull(cache.get(String.class, Object.class, String.class));
    }

    /**
     * Each instance is a separate object, so assertSame can tell the Number encoder from the
     * Integer one.
     */
    private static final class NoEncoder<T> implements ResourceEncoder<T> {
        @Override public EncodeStrategy getEncodeStrategy(Options options) { return EncodeStrategy.NONE; }
        @Override public boolean encode(Resource<T> data, File file, Options options) { return true; }
    }
}

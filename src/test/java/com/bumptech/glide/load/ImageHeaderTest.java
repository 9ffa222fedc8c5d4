/*
 * Checks that ImageHeaderParserHelper asks a list of header parsers in turn and returns the first
 * type or orientation one of them knows, feeding every parser the image from its start whether it
 * comes as an unmarkable stream, a byte buffer or a file descriptor. SKIMMER sits first in the
 * list and reads a few bytes to prove the helper rewinds before the default parser runs.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderTest {

    // A JPEG whose EXIF block says orientation 6 (rotate 90).
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34,
            'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
            0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xD9};

    // Reads a few bytes and knows nothing: the parser after it must still see the image from its start.
    private static final ImageHeaderParser SKIMMER = new ImageHeaderParser() {
        // Each method consumes four bytes before giving up, so a parser after it sees the wrong
        // start unless the stream or buffer is reset.
        @Override public ImageType getType(InputStream is) throws IOException { is.skip(4); return ImageType.UNKNOWN; }
        @Override public ImageType getType(ByteBuffer buffer) { buffer.getInt(); return ImageType.UNKNOWN; }
        @Override public int getOrientation(InputStream is, ArrayPool pool) throws IOException { is.skip(4); return -1; }
        @Override public int getOrientation(ByteBuffer buffer, ArrayPool pool) { buffer.getInt(); return -1; }
    };

    /**
     * Opened read only; each call gives a fresh descriptor, because one is closed by the parser
     * that reads it.
     */
    private static ParcelFileDescriptor open(File file) throws IOException {
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Test
    public void typeAndOrientationComeFromTheFirstParserThatKnowsTheImage() throws IOException {
        List<ImageHeaderParser> parsers = Arrays.asList(SKIMMER, new DefaultImageHeaderParser());
        ArrayPool pool = new LruArrayPool();

        File file = File.createTempFile("exif", ".jpg");
        Files.write(file.toPath(), JPEG);
        // FileInputStream cannot mark, yet the default parser still finds the JPEG after SKIMMER
        // has read from it.
        try (InputStream unmarkable = new FileInputStream(file)) {
            assertEquals(ImageType.JPEG, ImageHeaderParserHelper.getType(parsers, unmarkable, pool));
        }
        // SKIMMER's -1 is passed over and the orientation comes from the EXIF block.
        assertEquals(6, ImageHeaderParserHelper.getOrientation(parsers, new ByteArrayInputStream(JPEG), pool));
        assertEquals(ImageType.JPEG, ImageHeaderParserHelper.getType(parsers, ByteBuffer.wrap(JPEG)));

        // On the JVM, closing a FileInputStream closes the descriptor under it (Android's leaves a
        // descriptor it does not own open), so here each descriptor serves one parser.
        List<ImageHeaderParser> one = Arrays.asList(new DefaultImageHeaderParser());
        assertEquals(ImageType.JPEG, ImageHeaderParserHelper.getType(one, new ParcelFileDescriptorRewinder(open(file)), pool));
        assertEquals(6, ImageHeaderParserHelper.getOrientation(one, new ParcelFileDescriptorRewinder(open(file)), pool));

        // A null stream gives UNKNOWN.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserHelper.getType(parsers, (InputStream) null, pool));
        // With only a parser that never recognises the image, the orientation is -1.
        assertEquals(-1, ImageHeaderParserHelper.getOrientation(Arrays.asList(SKIMMER), new ByteArrayInputStream(JPEG), pool));
    }
}

/*
 * Asks a list of header parsers, one after another, for an image's orientation or type, stopping
 * at the first parser that gives a definite answer (anything but -1 for orientation, anything but
 * UNKNOWN for type). The public methods differ only in where the bytes come from: a rewindable
 * file descriptor, a markable stream or a byte buffer. Each wraps its source in a small reader
 * that restores the read position after every parser, so every parser starts from the same place.
 * getOrientationInternal and getTypeInternal hold the shared first-answer-wins loop.
 */
package com.bumptech.glide.load;

import android.os.Build.VERSION_CODES;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/**
 * 依次用 {@link ImageHeaderParser} 读取图片头部数据，确定图片的方向和类型，而无需解码整张图片。
 */
public final class ImageHeaderParserHelper {

  // 方向未知时返回 -1
  @RequiresApi(VERSION_CODES.LOLLIPOP)
  public static int getOrientation(
      @NonNull List<ImageHeaderParser> parsers,
      @NonNull final ParcelFileDescriptorRewinder rewinder,
      @NonNull final ArrayPool byteArrayPool)
      throws IOException {
    // Each parser gets a new stream over the same file descriptor. rewinder.rewindAndGet() is called to
    // obtain the descriptor and again in finally after every attempt, whether the parser returned
    // or threw.
    return getOrientationInternal(
        parsers,
        new OrientationReader() {
          @Override
          public int getOrientation(ImageHeaderParser parser) throws IOException {
            // is stays null if opening the stream throws, so the finally block closes only a
            // stream that was actually opened.
            InputStream is = null;
            try {
              is = new RecyclableBufferedInputStream(
                  new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              return parser.getOrientation(is, byteArrayPool);
            } finally {
              if (is != null) {
                try {
                  // A close failure is swallowed so it cannot replace the parser's result or
                  // exception.
                  is.close();
                } catch (IOException e) {
                  // Ignored.
                }
              }
              rewinder.rewindAndGet();
            }
          }
        });
  }

  public static int getOrientation(
      @NonNull List<ImageHeaderParser> parsers,
      @Nullable InputStream is,
      @NonNull final ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return -1;
    }
    // Streams without mark support are wrapped in a buffered stream so the mark and reset below
    // work; later code reads through the wrapper.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Marks the current position before any parser reads; 5242880 is the mark read limit, so a
    // parser reading further than that many bytes may leave reset unable to return to the mark.
    is.mark(5242880);
    final InputStream finalIs = is;
    return getOrientationInternal(
        parsers,
        new OrientationReader() {
          @Override
          public int getOrientation(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(finalIs, byteArrayPool);
            } finally {
              // Reset runs in finally, so the next parser starts from the mark even when this one
              // returned -1 or threw.
              finalIs.reset();
            }
          }
        });
  }

  private static int getOrientationInternal(
      @NonNull List<ImageHeaderParser> parsers,
      OrientationReader streamParser) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int orientation = streamParser.getOrientation(parser);
      // The first parser that knows the orientation decides and later parsers are not called; an
      // empty list, or all parsers returning -1, yields -1.
      if (orientation != -1) {
        return orientation;
      }
    }
    return -1;
  }

  /**
   * 从 {@link ImageHeaderParser} 获取 {@link com.bumptech.glide.load.ImageHeaderParser.ImageType} s。返回的类型可以是 {@link com.bumptech.glide.load.ImageHeaderParser.ImageType#UNKNOWN} ，但它不能为空。
   */
  @RequiresApi(VERSION_CODES.LOLLIPOP)
  @NonNull
  public static ImageType getType(
      @NonNull List<ImageHeaderParser> parsers,
      @NonNull final ParcelFileDescriptorRewinder rewinder,
      @NonNull final ArrayPool byteArrayPool)
      throws IOException {
    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageType getType(ImageHeaderParser parser) throws IOException {
            // Same open, parse, close and rewind sequence as the orientation reader above, but
            // calling getType.
            InputStream is = null;
            try {
              is = new RecyclableBufferedInputStream(
                  new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
              return parser.getType(is);
            } finally {
              if (is != null) {
                try {
                  is.close();
                } catch (IOException e) {
                  // Ignored.
                }
              }
              rewinder.rewindAndGet();
            }
          }
        });
  }

  @NonNull
  public static ImageType getType(
      @NonNull List<ImageHeaderParser> parsers,
      @Nullable InputStream is,
      @NonNull final ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return ImageType.UNKNOWN;
    }
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Same marking as in the stream-based getOrientation: parsers read from wherever the caller
    // left the stream.
    is.mark(5242880);
    final InputStream finalIs = is;
    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageType getType(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(finalIs);
            } finally {
              finalIs.reset();
            }
          }
        });
  }

  /**
   * A null buffer yields UNKNOWN. Otherwise each parser gets its own view of the buffer, from its
   * current position, so a parser that reads and gives up does not move the next one's start.
   */
  @NonNull
  public static ImageType getType(
      @NonNull List<ImageHeaderParser> parsers,
      @Nullable final ByteBuffer buffer)
      throws IOException {
    if (buffer == null) {
      return ImageType.UNKNOWN;
    }
    return getTypeInternal(
        parsers,
        new TypeReader() {
          @Override
          public ImageType getType(ImageHeaderParser parser) throws IOException {
            return parser.getType(buffer.duplicate());
          }
        });
  }

  @NonNull
  private static ImageType getTypeInternal(
      @NonNull List<ImageHeaderParser> parsers,
      TypeReader typeParser)
      throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageType type = typeParser.getType(parser);
      // Returns the first answer other than UNKNOWN; an empty list or all-UNKNOWN answers yield
      // UNKNOWN.
      if (type != ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageType.UNKNOWN;
  }

  /**
   * 用单个 {@link com.bumptech.glide.load.ImageHeaderParser} 解析图片方向，供 {@link #getOrientationInternal} 依次尝试各个解析器。
   */
  private interface OrientationReader {

    /**
     * Returns -1 when this parser cannot tell, which makes the loop move on to the next parser.
     */
    int getOrientation(@NonNull ImageHeaderParser parser) throws IOException;
  }

  /**
   * Image-type counterpart of OrientationReader, tried by getTypeInternal once per parser.
   */
  private interface TypeReader {

    /**
     * Returns UNKNOWN when this parser cannot tell, which makes the loop move on to the next
     * parser.
     */
    ImageType getType(@NonNull ImageHeaderParser parser) throws IOException;
  }
}

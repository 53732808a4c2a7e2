package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Image decoding from byte slices.
 *
 */
public final class ImageDecoder
{
  /**
   * Empty JPEG (start and end of image markers) that is skipped when it
   * begins the data.
   */
  private static final byte[] SIGNATURE_MARKERS = { -1, -40, -1, -39 };

  /**
   * Decodes an image from a byte slice.
   * @return decoded image, or null on an I/O error.
   */
  public static Image decodeImage(ByteSlice slice)
  {
    try
    {
      return Image.createImage(openStream(slice));
    } catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  private static InputStream openStream(ByteSlice slice)
  {
    if (slice.mark == -1)
    {
      int skipPrefix = 0;
      byte[] data = slice.data;
      int position = slice.length;

      if (data[position] == SIGNATURE_MARKERS[0])
      {
        if (data[position + 1] == SIGNATURE_MARKERS[1])
        {
          if (data[position + 2] == SIGNATURE_MARKERS[2])
          {
            if (data[position + 3] == SIGNATURE_MARKERS[3])
            {
              skipPrefix = 4;
            }
          }
        }
      }

      return new ByteArrayStreamView(slice.data,
          slice.length + skipPrefix, slice.offset - skipPrefix);
    } else
    {
      return new RingBufferInputStream(slice.data, slice.mark, slice.position,
                                       slice.length, slice.offset);
    }
  }
}

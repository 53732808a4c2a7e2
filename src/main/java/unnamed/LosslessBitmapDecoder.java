/*
 * Turns a bitmap description in State into a MIDP Image. When flag 16 is set the bytes go to
 * Image.createImage as an encoded image; otherwise format 1 is read as palette indices and format
 * 5 as four-byte pixels, both built into ARGB arrays for createRGBImage. Flag 8 becomes the
 * processAlpha argument there, and any other format or a read error yields null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class LosslessBitmapDecoder {
  public static Image decode(State state) {
    if ((state.flags & 16) != 0) {
      try {
        return Image.createImage(new ByteArrayStreamView(state.data, state.offset, state.length));
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      switch (state.format) {
        case 1:
          return decodeIndexed(state);
        case 5:
          return decodeDirect(state);
      }
    }

    return null;
  }

  private static Image decodeIndexed(State state) {
    DataReader reader = new DataReader(state.data, state.offset, state.length, true);
    // With flag 2 each palette entry carries a fourth byte used as alpha; otherwise entries are
    // three bytes and get full opacity.
    int entrySize = (state.flags & 2) != 0 ? 4 : 3;
    int[] palette = new int[state.paletteSize];
    byte[] paletteBytes = new byte[entrySize * state.paletteSize];
    reader.read(paletteBytes, entrySize * state.paletteSize);

    for (int i = 0; i < state.paletteSize; ++i) {
      int base = i * entrySize;
      if ((state.flags & 2) != 0) {
        palette[i] = (paletteBytes[base + 3] & 255) << 24 | (paletteBytes[base + 0] & 255) << 16
            | (paletteBytes[base + 1] & 255) << 8 | paletteBytes[base + 2] & 255;
      } else {
        // Entry bytes 0x11, 0x22, 0x33 give the color 0xFF112233.
        palette[i] = -16777216 | (paletteBytes[base + 0] & 255) << 16
            | (paletteBytes[base + 1] & 255) << 8 | paletteBytes[base + 2] & 255;
      }
    }

    int[] pixels = new int[state.width * state.height];
    // rows are padded to a multiple of four bytes
    int rowSize = 1 * state.width;
    // Each pixel is one byte, so a width of 5 reads 8 bytes per row and the last 3 are ignored.
    if (rowSize % 4 != 0) {
      rowSize += 4 - rowSize % 4;
    }

    byte[] row = new byte[rowSize];

    for (int y = 0; y < state.height; ++y) {
      reader.read(row, rowSize);
      int rowStart = y * state.width;

      for (int x = state.width - 1; x >= 0; --x) {
        // Index bytes are masked to 0 to 255 so values above 127 don't become negative indices.
        pixels[rowStart + x] = palette[row[x] & 255];
      }
    }

    reader.close();
    return Image.createRGBImage(pixels, state.width, state.height, (state.flags & 8) != 0);
  }

  private static Image decodeDirect(State state) {
    DataReader reader = new DataReader(state.data, state.offset, state.length, true);
    byte[] argb = new byte[4];
    int[] pixels = new int[state.height * state.width];

    for (int i = 0; i < state.height * state.width; ++i) {
      reader.read(argb, 4);
      // The first byte of each group goes to the top eight bits and the last to the bottom, so
      // bytes 0xFF, 0x10, 0x20, 0x30 give 0xFF102030.
      pixels[i] =
          argb[3] & 255 | (argb[2] & 255) << 8 | (argb[1] & 255) << 16 | (argb[0] & 255) << 24;
    }

    reader.close();
    return Image.createRGBImage(pixels, state.width, state.height, (state.flags & 8) != 0);
  }
}

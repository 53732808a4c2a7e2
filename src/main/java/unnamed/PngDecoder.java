package unnamed;

/**
 * Decoder for PNG image data.
 *
 */
public final class PngDecoder extends Encoder
{
  private static final byte[] PNG_SIGNATURE = new byte[] { -0x77, 0x50, 0x4E,
                                                    0x47, 0x0d, 0x0a, 0x1a,
                                                    0x0a };

  /**
   * Tests whether the given stream is PNG.
   * @param input
   * @param length
   * @return true if the given stream is PNG.
   */
  public static boolean isPng(byte[] input, int length)
  {
    // The length test runs first, so shorter input is never indexed. All eight signature bytes
    // must match.
    return (length >= 8)
           && (input[0] == PNG_SIGNATURE[0])
           && (input[1] == PNG_SIGNATURE[1])
           && (input[2] == PNG_SIGNATURE[2])
           && (input[3] == PNG_SIGNATURE[3])
           && (input[4] == PNG_SIGNATURE[4])
           && (input[5] == PNG_SIGNATURE[5])
           && (input[6] == PNG_SIGNATURE[6])
           && (input[7] == PNG_SIGNATURE[7]);
  }

  public final int getHeaderSize(int remaining)
  {
    // For example, remaining 40 gives 36 and remaining 100 gives 40.
    return 28 + ((remaining < 54) ? 8 : 12);
  }

  public final int getTrailerSize()
  {
    return 44;
  }

  /**
   * Reads the PNG header chunks and writes an image tag header for the data.
   */
  public final void writeBitmapTag(RecordReader reader,
                                 int position,
                                 int length,
                                 int[] tempWidth,
                                 int[] tempHeight,
                                 boolean[] hasAlpha)
  {
    byte[] input = reader.data;
    int[] streamPos = { position };
    int remaining = length;
    int bytesRead;
    int colorType = 0;
    boolean hasData = false;
    int width = 0;
    int height = 0;
    boolean isOpaque = false;
    // Output holders filled in by readChunk
    int[] chunkType = { 0 }, chunkLength = { 0 }, chunkData = { 0 };
    int chunkDataLength = 0;
    int bitDepth;

    /* Combine multiple data streams */
    mergeDataChunks(input, position, length);

    /* Get IHDR for width, height, colorType */
    remaining -= readChunk(input, streamPos, chunkData, chunkType, chunkLength,
        remaining);

    /* Skip this if there is no IHDR, or if it is malformed */
    if ((chunkLength[0] == 13) && (chunkData[0] != 0)
        && (chunkType[0] == 1229472850)) /* IHDR */
    {
      width = ByteUtils.readInt(input, chunkData[0]);
      height = ByteUtils.readInt(input, chunkData[0] + 4);
      // Bit depth is at data offset 8 and colour type at 9. The compression, filter and interlace
      // bytes follow at 10 to 12.
      bitDepth = input[chunkData[0] + 8];
      colorType = input[chunkData[0] + 8 + 1]; /* Color type */

      /*
       * Only indexed color and 8-bit truecolor with alpha are kept;
       * any other format gives 0.
       */
      if (colorType == 3)
      {
        /* Indexed color */
        colorType = 3;
      } else if ((colorType == 6) && (bitDepth == 8))
      {
        /* Truecolor with alpha */
        colorType = 5;
      } else
      {
        colorType = 0;
      }
      // Any nonzero method byte leaves colorType at 0.
      if (input[chunkData[0] + 8 + 2] != 0 || /* Compression method */
          input[chunkData[0] + 8 + 3] != 0 || /* Filter method */
          input[chunkData[0] + 8 + 4] != 0) /* Interlace method */
      {
        colorType = 0;
      }
    }

    /* Scan the remaining chunks for PLTE and IDAT, up to IEND */
    do
    {
      bytesRead = readChunk(input, streamPos, chunkData, chunkType,
          chunkLength, remaining);
      // readChunk returns Integer.MAX_VALUE for a bad length. That exceeds remaining and ends the
      // scan, as does a return of 0.
      if (bytesRead > 0 && bytesRead <= remaining)
      {
        remaining -= bytesRead;
        if (chunkType[0] == 1347179589) /* PLTE */
        {
          // Stores the PLTE data offset. It stays 0 when PLTE is absent or empty, which is what
          // the check after the loop tests.
          chunkDataLength = chunkData[0];
        } else if (chunkType[0] == 1229209940) /* IDAT */
        {
          hasData = true;
        }
      } else
      {
        remaining = 0;
      }
    } while ((remaining > 0) && (chunkType[0] != 1229278788)); /* IEND */

    // Indexed colour without palette data is dropped to 0.
    if (colorType == 3 && chunkDataLength == 0)
    {
      colorType = 0;
    }
    if (!hasData)
    {
      chunkData[0] = chunkLength[0] = 0;
      colorType = 0;
    }

    /* Tag header, then the fields, then move past the PNG data */
    reader.writeTagHeader((short) 519, (long) (6 + length));
    reader.writeShort((short) 2);
    reader.writeShort((short) width);
    reader.writeShort((short) height);
    reader.skip(length);

    tempWidth[0] = width;
    tempHeight[0] = height;
    // Alpha is reported only for 8-bit truecolor with alpha.
    hasAlpha[0] = (colorType == 5) ? true : false;
  }

  /**
   * Reads the PNG chunk that begins at input[pos + 0].<br>
   * @param input data to decode.
   * @param posRef position of the next unread byte
   * @param dataRef (output) start of data, relative to input.
   * @param typeRef (output) PNG chunk type.
   * @param lenRef (output) length of the chunk
   * @param available (supply) available bytes in the stream, necessary
   *          for data validation.
   * @return number of input bytes consumed, or Integer.MAX_VALUE when the
   *         chunk length does not fit in the available bytes.
   */
  private static int readChunk(byte[] input,
                               int[] posRef,
                               int[] dataRef,
                               int[] typeRef,
                               int[] lenRef,
                               int available)
  {
    int startPos = posRef[0];

    lenRef[0] = 0;
    typeRef[0] = 0;
    dataRef[0] = 0;

    // The signature is skipped only when the chunk sits right after it, and it reduces available
    // by 8.
    if (input[posRef[0]] == PNG_SIGNATURE[0]
        && input[posRef[0] + 1] == PNG_SIGNATURE[1]
        && input[posRef[0] + 2] == PNG_SIGNATURE[2]
        && input[posRef[0] + 3] == PNG_SIGNATURE[3]
        && input[posRef[0] + 4] == PNG_SIGNATURE[4]
        && input[posRef[0] + 5] == PNG_SIGNATURE[5]
        && input[posRef[0] + 6] == PNG_SIGNATURE[6]
        && input[posRef[0] + 7] == PNG_SIGNATURE[7])
    {
      posRef[0] += 8;
      available -= 8;
    }

    // With fewer than 12 bytes the outputs stay 0. The return value is then 8 if a signature was
    // skipped, else 0.
    if (available >= 12)
    {
      /* Read chunk length */
      lenRef[0] = ByteUtils.readInt(input, posRef[0]);
      /* Read chunk type */
      typeRef[0] = ByteUtils.readInt(input, posRef[0] + 4);
      // The length must fit both the stated available bytes and the array. On failure the position
      // is restored.
      if (lenRef[0] < 0 || lenRef[0] > available - 12
          || lenRef[0] > input.length - posRef[0] - 12)
      {
        lenRef[0] = 0;
        typeRef[0] = 0;
        posRef[0] = startPos;
        return Integer.MAX_VALUE;
      }
      /* Chunk data */
      posRef[0] += 8;
      // dataRef stays 0 for a chunk with no data.
      if (lenRef[0] > 0)
      {
        dataRef[0] = posRef[0];
      }
      /* CRC */
      posRef[0] += lenRef[0] + 4;
    }
    return (posRef[0] - startPos);
  }

  /**
   * Merges all IDAT chunks located in the provided input.
   */
  private static void mergeDataChunks(byte[] input, int pos, int available)
  {
    int startPos = pos;
    int chunkLength, totalLength;
    int chunkType;
    int dataPos, oldDataPos;

    totalLength = dataPos = startPos;
    // oldDataPos 0 means no IDAT has been seen yet.
    oldDataPos = 0;

    if (input[pos] == PNG_SIGNATURE[0]
        && input[pos + 1] == PNG_SIGNATURE[1]
        && input[pos + 2] == PNG_SIGNATURE[2]
        && input[pos + 3] == PNG_SIGNATURE[3]
        && input[pos + 4] == PNG_SIGNATURE[4]
        && input[pos + 5] == PNG_SIGNATURE[5]
        && input[pos + 6] == PNG_SIGNATURE[6]
        && input[pos + 7] == PNG_SIGNATURE[7])
    {
      pos += 8; available -= 8;
    }

    /* Iterate through all the PNG chunks. */
    while (available >= 12)
    {
      chunkLength = ByteUtils.readInt(input, pos);
      if (chunkLength < 0 || chunkLength > available - 12
          || chunkLength > input.length - pos - 12)
      {
        break;
      }

      chunkType = ByteUtils.readInt(input, pos + 4);

      if (chunkType == 1229209940) /* IDAT */
      {
        if (oldDataPos == 0)
        {
          oldDataPos = pos;
          dataPos = pos + 8;
          totalLength = chunkLength;
        } else
        {
          // Bounds are checked before any copy, and merging stops rather than writing past the
          // array.
          if (pos + 8 + chunkLength > input.length
              || dataPos + totalLength + chunkLength > input.length
              || oldDataPos + 4 > input.length)
          {
            break;
          }
          // Appends this IDAT's data right after the data gathered so far in the first IDAT.
          System.arraycopy(input, pos + 8,
                           input, dataPos + totalLength,
                           chunkLength);
          totalLength += chunkLength;
          chunkType = ByteUtils.readInt(input, oldDataPos);
          // The first IDAT's length grows by this chunk's full size. For example, IDAT lengths 100
          // and 50 become 162, so when the IDATs are adjacent, a walk from the first header lands
          // just past the merged chunk.
          ByteUtils.writeInt(chunkType + chunkLength + 12, input, oldDataPos);
        }
      }
      pos += (12 + chunkLength);
      available -= (12 + chunkLength);
    }
  }
}

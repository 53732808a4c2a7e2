package unnamed;

/**
 * The text code of binary DRM data (hash fields, certificates, private-object keys): base64
 * (A-Z a-z 0-9 + /) without padding, so 64 bytes take 86 characters. Decoding skips white space
 * and trailing '=' characters.
 */
public final class HexCodec
{
  private static final String ALPHABET =
          "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

  private HexCodec() {}

  /** Number of characters the code of n bytes takes. */
  public static int encodedLength(int n)
  {
    return (n * 4 + 2) / 3;
  }

  private static int valueOf(char c)
  {
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+') return 62;
    if (c == '/') return 63;
    return -1;
  }

  private static boolean isIgnored(char c)
  {
    return c == '=' || c <= ' ';
  }

  /** Number of bytes the code in chars decodes to. */
  public static int decodedLength(char[] chars)
  {
    int n = 0;
    for (int i = 0; i < chars.length; i++)
      if (!isIgnored(chars[i]))
        n++;
    return n * 3 / 4;
  }

  /** Decodes chars into out; returns 0 on success, -1 on a character outside the code or a length mismatch. */
  public static int decode(char[] chars, byte[] out)
  {
    int acc = 0;
    int bits = 0;
    int pos = 0;
    for (int i = 0; i < chars.length; i++)
    {
      char c = chars[i];
      if (isIgnored(c))
        continue;
      int v = valueOf(c);
      if (v < 0)
        return -1;
      acc = (acc << 6) | v;
      bits += 6;
      if (bits >= 8)
      {
        bits -= 8;
        if (pos >= out.length)
          return -1;
        out[pos++] = (byte) (acc >> bits);
        acc &= (1 << bits) - 1;
      }
    }
    return pos == out.length ? 0 : -1;
  }

  /** Encodes data into out (encodedLength(data.length) characters). */
  public static void encode(byte[] data, char[] out)
  {
    int acc = 0;
    int bits = 0;
    int pos = 0;
    for (int i = 0; i < data.length; i++)
    {
      acc = (acc << 8) | (data[i] & 0xFF);
      bits += 8;
      while (bits >= 6)
      {
        bits -= 6;
        out[pos++] = ALPHABET.charAt((acc >> bits) & 0x3F);
      }
      acc &= (1 << bits) - 1;
    }
    if (bits > 0)
      out[pos] = ALPHABET.charAt((acc << (6 - bits)) & 0x3F);
  }
}

/*
 * verify hashes the data with HashEngine, loads the signature into a ChunkReader number, raises it
 * to the table's exponent modulo its modulus, and compares the result with a padded digest block
 * it builds. decryptWithTables applies the same power to each modulus-sized block. decrypt expands
 * the key into 16 round keys with keySchedule, then runs each block through crypt, a Feistel
 * network over the static DES tables. The methods keep no state between calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The ciphers of the licence check.
 * - verify: RSA signature check of a block of data against a 256-byte signature block with the public
 *   key of a built-in key table (LoadTablesRef). The signature, read as a little-endian number s,
 *   must give s^e mod n = 00 01 FF .. FF 00 || SHA-512(data) (big-endian, as long as the modulus).
 *   Returns 0 only then; unloaded (placeholder) tables, a short stream or any mismatch give non-zero.
 * - decryptWithTables: the RSA public operation on whole blocks, little-endian in and out.
 * - decrypt: DES (56-bit key, ECB) of the whole 8-byte blocks; a trailing partial block is copied.
 *   A key stream shorter than 8 bytes throws.
 */
public final class CipherUtil
{
  public CipherUtil() {}

  /**
   * Return codes: -1 tables missing or unloaded, -2 negative length or a signature length other
   * than the modulus length or under 75, -3 signature not below the modulus, -4 mismatch, -5 any
   * exception, such as a stream ending early.
   */
  public static int verify(LoadTablesRef tables, MarkableDataInput data, int len,
                           MarkableDataInput sig, int sigLen)
  {
    if (tables == null || !tables.isLoaded())
      return -1;
    // 75 is the smallest block that holds 00 01, eight FF bytes, the 00 separator and the 64-byte
    // digest.
    if (len < 0 || sigLen != tables.modulusLength || sigLen < 64 + 11)
      return -2;
    try
    {
      byte[] body = new byte[len];
      data.readFully(body);
      HashEngine hash = new HashEngine();
      hash.reset();
      // The hash takes its input length in bits, so len bytes count as len * 8.
      hash.update(new DataInputStream(new ByteArrayInputStream(body)), (long) len * 8);
      byte[] digest = new byte[64];
      hash.digest(digest);

      ChunkReader s = new ChunkReader();
      s.readFrom(sig, sigLen);
      if (s.compareTo(tables.modulus) >= 0)
        return -3;
      ChunkReader m = new ChunkReader();
      m.modPow(s, tables.exponent, tables.modulus);
      byte[] block = toLittleEndian(m, sigLen);

      // expected block, big-endian: 00 01 FF .. FF 00 digest
      byte[] expected = new byte[sigLen];
      expected[0] = 0;
      expected[1] = 1;
      // With sigLen 256: digestStart is 192, FF fills indices 2 to 190, index 191 is the zero
      // separator and the digest fills 192 to 255.
      int digestStart = sigLen - digest.length;
      for (int i = 2; i < digestStart - 1; i++)
        expected[i] = (byte) 0xFF;
      expected[digestStart - 1] = 0;
      System.arraycopy(digest, 0, expected, digestStart, digest.length);

      // block is little-endian, so expected byte i is matched with block byte sigLen - 1 - i;
      // every byte is folded into diff, so the loop never stops early.
      int diff = 0;
      for (int i = 0; i < sigLen; i++)
        diff |= expected[i] ^ block[sigLen - 1 - i];
      return diff == 0 ? 0 : -4;
    }
    catch (Throwable t)
    {
      return -5;
    }
  }

  /**
   * The input must be whole modulus-sized blocks; each block must be below the modulus and yields
   * exactly size output bytes.
   */
  public static void decryptWithTables(LoadTablesRef tables, MarkableDataInput in, int len,
                                       CipherOutputStream out) throws IOException
  {
    if (tables == null || !tables.isLoaded())
      throw new IOException("CipherUtil.decryptWithTables: no key tables");
    int size = tables.modulusLength;
    if (len % size != 0)
      throw new IOException("CipherUtil.decryptWithTables: length " + len + " is not a multiple of " + size);
    for (int done = 0; done < len; done += size)
    {
      ChunkReader c = new ChunkReader();
      c.readFrom(in, size);
      if (c.compareTo(tables.modulus) >= 0)
        throw new IOException("CipherUtil.decryptWithTables: block out of range");
      ChunkReader m = new ChunkReader();
      m.modPow(c, tables.exponent, tables.modulus);
      out.write(toLittleEndian(m, size));
    }
  }

  /** The low size bytes of m, little-endian. */
  private static byte[] toLittleEndian(ChunkReader m, int size) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    m.writeTo(new DataOutputStream(bytes)); // limbs low first, each big-endian
    byte[] limbs = bytes.toByteArray();
    // Only whole 4-byte limbs are used, each reversed so its low byte comes first; bytes beyond
    // size are dropped and missing high bytes stay zero. Example: limb bytes 01 02 03 04 give 04
    // 03 02 01.
    byte[] out = new byte[size];
    for (int i = 0; i + 3 < limbs.length; i += 4)
      for (int k = 0; k < 4; k++)
        if (i + k < size)
          out[i + k] = limbs[i + 3 - k];
    return out;
  }

  /**
   * Eight key bytes are read, including the bits that PC1 drops; each block is read as a
   * big-endian long, run through crypt in decrypt mode and written back big-endian.
   */
  public static void decrypt(DataInputStream key, int keyBits, MarkableDataInput in, int len,
                             DataOutput out) throws IOException
  {
    if (keyBits != 56)
      throw new IOException("CipherUtil.decrypt: unsupported key size " + keyBits);
    byte[] k = new byte[8];
    key.readFully(k);
    int[] subKeys = keySchedule(k);
    byte[] block = new byte[8];
    // Example: len 20 gives whole 16, so two blocks are deciphered and the last 4 bytes are copied
    // unchanged.
    int whole = len - len % 8;
    for (int done = 0; done < whole; done += 8)
    {
      in.readFully(block);
      long v = 0;
      for (int i = 0; i < 8; i++)
        v = (v << 8) | (block[i] & 0xFFL);
      v = crypt(v, subKeys, true);
      for (int i = 7; i >= 0; i--)
      {
        block[i] = (byte) v;
        v >>>= 8;
      }
      out.write(block, 0, 8);
    }
    int rest = len - whole;
    if (rest > 0)
    {
      in.readFully(block, 0, rest);
      out.write(block, 0, rest);
    }
  }

  // ---------------------------------------------------------------- DES (FIPS 46-3)

  private static final byte[] IP = {
    58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
    62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
    57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
    61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7 };

  private static final byte[] FP = {
    40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23, 63, 31,
    38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29,
    36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27,
    34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25 };

  private static final byte[] E = {
    32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16, 17,
    16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1 };

  private static final byte[] P = {
    16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
    2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25 };

  private static final byte[] PC1 = {
    57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
    10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
    63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
    14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4 };

  private static final byte[] PC2 = {
    14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
    41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };

  /**
   * Left rotations per round; they add up to 28, so C and D are back at their starting values
   * after round 16.
   */
  private static final byte[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };

  /**
   * Each S-box holds 64 entries as 4 rows of 16, indexed row * 16 + col in f.
   */
  private static final byte[][] S = {
    { 14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7, 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
      4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0, 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13 },
    { 15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10, 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
      0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15, 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9 },
    { 10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8, 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
      13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7, 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12 },
    { 7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15, 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
      10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4, 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14 },
    { 2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9, 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
      4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14, 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3 },
    { 12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11, 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
      9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6, 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13 },
    { 4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1, 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
      1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2, 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12 },
    { 13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7, 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
      7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8, 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11 } };

  /** Permutes the inBits-bit value v by table (1-based positions, counted from the most significant bit). */
  private static long permute(long v, byte[] table, int inBits)
  {
    long r = 0;
    // Entry t takes bit inBits - t counted from the least significant bit; with inBits 64, entry 1
    // is the top bit and entry 64 the bottom. The result has table.length bits.
    for (int i = 0; i < table.length; i++)
      r = (r << 1) | ((v >>> (inBits - table[i])) & 1L);
    return r;
  }

  /** The 16 48-bit round keys, stored as pairs of 24-bit halves. */
  private static int[] keySchedule(byte[] key)
  {
    long k = 0;
    for (int i = 0; i < 8; i++)
      k = (k << 8) | (key[i] & 0xFFL);
    // PC1 keeps 56 of the 64 key bits, split into the 28-bit halves C and D.
    long cd = permute(k, PC1, 64);
    int c = (int) (cd >>> 28) & 0x0FFFFFFF;
    int d = (int) cd & 0x0FFFFFFF;
    int[] sub = new int[32];
    for (int round = 0; round < 16; round++)
    {
      for (int s = 0; s < SHIFTS[round]; s++)
      {
        // 28-bit left rotation: the top bit re-enters at the bottom and the mask removes the
        // overflow.
        c = ((c << 1) | (c >>> 27)) & 0x0FFFFFFF;
        d = ((d << 1) | (d >>> 27)) & 0x0FFFFFFF;
      }
      // PC2 selects 48 of the 56 bits; each round key is stored as its high and low 24 bits in two
      // consecutive slots.
      long rk = permute(((long) c << 28) | d, PC2, 56);
      sub[round * 2] = (int) (rk >>> 24) & 0xFFFFFF;
      sub[round * 2 + 1] = (int) rk & 0xFFFFFF;
    }
    return sub;
  }

  private static int f(int r, long subKey)
  {
    // E expands the 32-bit half to 48 bits before the round key is mixed in.
    long x = permute(r & 0xFFFFFFFFL, E, 32) ^ subKey;
    int out = 0;
    for (int i = 0; i < 8; i++)
    {
      // Group i is bits 47-6i down to 42-6i; its outer bits pick the row and its middle four the
      // column. Example: 100101 gives row 3, column 2.
      int six = (int) (x >>> (42 - 6 * i)) & 0x3F;
      int row = ((six & 0x20) >>> 4) | (six & 1);
      int col = (six >>> 1) & 0x0F;
      out = (out << 4) | S[i][row * 16 + col];
    }
    return (int) permute(out & 0xFFFFFFFFL, P, 32);
  }

  private static long crypt(long block, int[] sub, boolean decrypt)
  {
    long v = permute(block, IP, 64);
    int l = (int) (v >>> 32);
    int r = (int) v;
    for (int round = 0; round < 16; round++)
    {
      // Decryption uses the round keys in reverse order.
      int i = decrypt ? 15 - round : round;
      long subKey = ((long) sub[i * 2] << 24) | (sub[i * 2 + 1] & 0xFFFFFFL);
      int t = r;
      r = l ^ f(r, subKey);
      l = t;
    }
    // The halves go in swapped order, R before L, which undoes the swap of the last round before
    // FP.
    long pre = ((long) r << 32) | (l & 0xFFFFFFFFL);
    return permute(pre, FP, 64);
  }
}

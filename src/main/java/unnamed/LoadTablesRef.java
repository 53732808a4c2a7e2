package unnamed;

import java.io.DataInput;

/**
 * The public-key tables read from a built-in key table: the RSA modulus and public exponent, each
 * stored as a little-endian int byte count followed by the little-endian number.
 * A table that is empty, cut short or holds a zero modulus or exponent leaves the tables unloaded,
 * and CipherUtil refuses every check against unloaded tables.
 */
public final class LoadTablesRef
{
  private static final int MAX_KEY_BYTES = 512;

  public ChunkReader modulus;

  public ChunkReader exponent;

  public int modulusLength;

  private boolean loaded;

  public final void loadTables(DataInput in)
  {
    this.loaded = false;
    this.modulus = null;
    this.exponent = null;
    this.modulusLength = 0;
    try
    {
      int modLen = in.readInt();
      if (modLen <= 0 || modLen > MAX_KEY_BYTES)
        return;
      ChunkReader mod = new ChunkReader();
      mod.readFrom(in, modLen);
      int expLen = in.readInt();
      if (expLen <= 0 || expLen > MAX_KEY_BYTES)
        return;
      ChunkReader exp = new ChunkReader();
      exp.readFrom(in, expLen);
      ChunkReader zero = new ChunkReader();
      if (mod.compareTo(zero) == 0 || exp.compareTo(zero) == 0)
        return;
      this.modulus = mod;
      this.exponent = exp;
      this.modulusLength = modLen;
      this.loaded = true;
    }
    catch (Exception e)
    {
      this.loaded = false;
    }
  }

  public final boolean isLoaded()
  {
    return this.loaded;
  }
}

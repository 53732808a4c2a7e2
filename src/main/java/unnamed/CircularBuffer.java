package unnamed;

/**
 * The header record of a protected (.mbs) file, as LicenseManager.readHeader fills it.
 */
public final class CircularBuffer
{
  /** the 256-byte signature block of the package */
  public final byte[] buffer = new byte[256];

  /** index of the built-in key table */
  public int head;

  /** editor id */
  public int tail;

  /** service id */
  public int mark;

  /** flags byte; bit 0x80: the payload is encrypted with the licence key */
  public byte lastByte;

  /** minimum player version */
  public int flags;

  /** DRM server URL */
  public String label;

  /** payload length */
  public int writePos;

  /** payload offset in the file */
  public int readPos;
}

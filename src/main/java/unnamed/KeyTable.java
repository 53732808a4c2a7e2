package unnamed;

/**
 * The built-in DES key LicenseManager.verifyKey decrypts private-object keys with.
 * The key is not part of this source tree: the table is empty, so every decryption with it fails
 * (CipherUtil.decrypt throws) and verifyKey refuses.
 */
public final class KeyTable
{
  public final byte[] keyTable = new byte[0]; // placeholder: the real key is not in the tree
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class LicenseManager
{
  /**
   * Device-wide certificate, relative to AppConfig.rootPath; only loadCertificate reads it, on the
   * path for other recognised formats.
   */
  private static final String CERTIFICATE_FILENAME = "MachBlue/MachBlue.cer";
  /**
   * First place readDrmFile looks for the feature file; a second copy under the config folder is
   * tried if this one is missing or empty.
   */
  private static final String DRM_FILENAME = "MachBlue.drm";
  /**
   * Its length must match certificateHash in loadDrmFile, because SALT.length bytes are copied
   * over the stored hash field before the file is hashed.
   */
  private static final byte[] SALT = new byte[86]; // placeholder for the hash-field salt

  /**
   * Package path: readValues finds the manifest in its folder, and saveLicense uses it as the
   * Cache2 key.
   */
  public String path;
  /**
   * After a successful load this holds the payload shifted to offset 0, and decrypted when
   * encrypted, rather than the original file bytes.
   */
  public byte[] data;
  /**
   * Starts as the full data length; saveLicense replaces it with header.writePos.
   */
  public int length;
  /**
   * Filled by XmlHandler only when the feature file's hash check in loadDrmFile passes; otherwise
   * it stays empty and every hasFeature* call returns its empty-map answer.
   */
  public IntStringMap features = new IntStringMap();

  /**
   * Static, so every instance shares it; parseLicense decrypts the licence's user data into it,
   * and a later load overwrites what an earlier one left.
   */
  public static byte[] keyBuffer = new byte[256];

  /**
   * Set from a server message's first URL by setRedirectUrl and cleared by clearFields at the
   * start of each parseXml.
   */
  public String redirectUrl;

  /**
   * Only meaningful while FLAG_PENDING_URL is set; setPendingUrl sets both, clearPendingUrl clears
   * both.
   */
  public String pendingUrl;
  /**
   * Reused for every reply; parseXml resets it before parsing, and the apply* methods read its
   * status, URL and message fields.
   */
  public DrmResponse parseResult = new DrmResponse();
  public String message;
  public int errorCode;
  public int errorDetail;
  /**
   * Filled by readHeader: head selects the built-in key table, tail and mark are the editor and
   * service ids, flags is the required runtime version, bit 0x80 of lastByte marks an encrypted
   * payload, label prefixes server URLs, readPos is the payload offset and writePos the length
   * kept after saveLicense.
   */
  public final CircularBuffer header = new CircularBuffer();

  /**
   * Together with the loaded bit (1) it forms FLAG_READY_KEY; complete() clears it when the server
   * exchange ended in an error.
   */
  private static final int FLAG_VERIFIED_KEY = 2;

  /**
   * Set by load when readHeader recognised the package magic; getValue then returns valueB instead
   * of valueA.
   */
  private static final int FLAG_ONLINE_KEY = 4;

  private static final int FLAG_ERROR = 256;

  private static final int FLAG_PENDING_URL = 512;

  /**
   * Set together with an incomplete-reply error by applyPending and parseXml, and cleared by
   * clearFields.
   */
  private static final int FLAG_CHECKED = 1024;

  /**
   * Always set together with FLAG_ERROR (setErrorCode, and 0x180 in setErrorMessage); the 0xC0
   * tests in the apply* methods check this bit and FLAG_CERTIFIED, so an earlier error or a
   * success stops later messages from replacing it.
   */
  private static final int FLAG_EXPIRED = 128;

  /**
   * Set only when the runtime version is at least the header's required version, before the
   * licence file is tried.
   */
  private static final int FLAG_IN_RANGE = 32;

  /**
   * Set by parseLicense on a valid licence and in simulator mode; loadLicense clears it again when
   * the manifest ids disagree.
   */
  private static final int FLAG_CERTIFIED = 64;

  /**
   * Decryption key for saveLicense: null for free content, keyBuffer when the header marks the
   * payload encrypted.
   */
  public byte[] key;

  /**
   * The ERROR_* values, and the literal 18 used elsewhere, are message ids that describeError
   * looks up through LocalizedMessages; errorDetail carries the negative code shown in brackets.
   */
  private static final int ERROR_KEY_FILE_INCOMPLETE = 21;

  private static final int ERROR_LICENSE_MISSING = 20;

  private static final int ERROR_UNSUPPORTED_VERSION = 19;

  private static final int ERROR_KEY_FILE_MISSING = 17;

  /**
   * isReady requires both bits, loaded (1) and verified (2), not just one of them.
   */
  private static final int FLAG_READY_KEY = 3;

  /**
   * Editor id from the manifest, or from the header when the manifest can't be read; reset to 0 on
   * a manifest mismatch.
   */
  public int valueA;

  /**
   * Service id, filled the same way as valueA.
   */
  public int valueB;

  /**
   * Folder for per-content licence files; buildCertPath joins it with the zero-padded ids.
   */
  private static final String CONFIG_PATH = "MachBlue/";

  /**
   * Bit 1 means load or complete has finished (isLoaded); bits 8 and 16 record readHeader's second
   * and third flags; the other bits are the FLAG_* constants.
   */
  public int state;

  /**
   * Runtime version: compared with header.flags in load and sent in every request.
   */
  public static int version = 19398810;

  public LicenseManager(String p) {this.path = p;}

  public final void load(byte[] data)
  {
    this.data = data;
    // With null data length is 0 and the code falls through to the final branch, which marks the
    // content verified and loaded.
    this.length = this.data != null ? this.data.length : 0;
    if (this.data != null)
    {
      MarkableDataInput in = new MarkableDataInput(new ByteArrayInputStream(this.data));
      boolean[] formatFlags = new boolean[3];
      // readHeader fills formatFlags even when it returns false, so the three state bits are set
      // on every path: magic recognised, another recognised signature, and right magic but
      // unsupported file version.
      boolean headerRead = readHeader(in, this.header, formatFlags);
      this.state = BitUtil.setBit(this.state, FLAG_ONLINE_KEY, formatFlags[0]);
      this.state = BitUtil.setBit(this.state, 8, formatFlags[1]);
      this.state = BitUtil.setBit(this.state, 16, formatFlags[2]);
      if (headerRead)
      {
        // The feature file is read before the outcome is known, so features are available
        // whichever branch follows.
        loadDrmFile();
        CipherUtil cipher = new CipherUtil();
        LoadTablesRef iLoadTables = new LoadTablesRef();
        // header.head must name a built-in key table; otherwise the content is rejected as
        // unsupported and the loaded bit stays clear.
        if (!checkBuiltin(this.header.head, iLoadTables))
        {
          setErrorCode(ERROR_UNSUPPORTED_VERSION, -101);
          return;
        }
        MarkableDataInput body = new MarkableDataInput(new ByteArrayInputStream(this.data));
        try
        {
          // The signature covers everything after the first 264 bytes, so the check below is given
          // data.length - 264 bytes and header.buffer as the signature block.
          body.skip(264L);
        }
        catch (IOException e) {}
        if (this.header.tail == 0 && this.header.mark == 0)
        {
          // free content has no licence: its own signature block must verify
          if (CipherUtil.verify(iLoadTables, body, this.data.length - 264,
                  new MarkableDataInput(new ByteArrayInputStream(this.header.buffer)),
                  this.header.buffer.length) != 0)
          {
            // A bad signature on free content is reported as message 18 with detail -108.
            setErrorCode(18, -108);
            return;
          }
          this.key = null;
          saveLicense();
          readValues();
          this.state |= 1;
          return;
        }
        // A runtime older than the header's required version gets FLAG_ERROR without FLAG_IN_RANGE
        // and without an error code; buildPlayerUrlRequest sends both versions to the server.
        if (version >= this.header.flags)
        {
          this.state |= FLAG_IN_RANGE;
          // With the encrypted bit set, loadLicense also decrypts the licence's user data into
          // keyBuffer, which then becomes the payload key.
          if (loadLicense(this.header.tail, this.header.mark,
                  (this.header.lastByte & 0x80) != 0 ? keyBuffer : null))
          {
            if ((this.header.lastByte & 0x80) != 0)
              this.key = keyBuffer;
            saveLicense();
            this.state |= 1;
            return;
          }
          // A missing or invalid licence sets FLAG_ERROR but leaves errorCode at 0 and the loaded
          // bit clear, so the state is finished later by parseXml and complete().
          this.state |= FLAG_ERROR;
          return;
        }
        this.state |= FLAG_ERROR;
      }
      else if ((this.state & 8) != 0)
      {
        loadDrmFile();
        int[] errorCode = {0};
        if (!loadCertificate(errorCode))
        {
          // errorCode[0] holds the detail loadCertificate recorded, or 0 when the file was missing
          // or empty.
          setErrorCode(ERROR_KEY_FILE_MISSING, errorCode[0]);
          return;
        }
        readValues();
        setVerified();
        this.state |= 1;
      }
      else
      {
        // Bit 16: right magic but an unsupported file version.
        if ((this.state & 16) != 0)
        {
          loadDrmFile();
          setErrorCode(ERROR_UNSUPPORTED_VERSION, -102);
          return;
        }
        // Data with no recognised signature is accepted as it is.
        setVerified();
        this.state |= 1;
      }
      return;
    }
    setVerified();
    this.state |= 1;
  }

  /**
   * An empty or null error counts as success; the loaded bit is set in both cases, so isLoaded
   * becomes true even when isReady stays false.
   */
  public final void complete(String error)
  {
    if (error != null && error.length() > 0)
      this.state &= ~FLAG_VERIFIED_KEY;
    else if ((this.state & FLAG_CERTIFIED) != 0)
      saveLicense();
    this.state |= 1;
  }

  private static byte[] readFile(String f) throws IOException
  {
    // Reads a file into a byte array.
    // Returns a byte array or null if the file is empty

    FileConnection in = null;
    InputStream s = null;
    int len;
    byte[] buf = null;
    try
    {
      in = (FileConnection) Connector.open(f, Connector.READ);
      // fileSize is cast to int, so a size of zero or less after the cast leaves buf null; a null
      // input stream does the same.
      if ((len = (int) in.fileSize()) <= 0)
      {
        // file is empty
      }
      else if ((s = in.openInputStream()) != null)
      {
        buf = new byte[len];
        // Copies exactly len bytes into buf; partial reads are left to StreamCopier.
        StreamCopier.copyFromOffset(s, buf, 0, len, null);
      }
    }
    finally
    {
      if (s != null) try { s.close(); } catch (IOException e) {}
      if (in != null) try { in.close(); } catch (IOException e) {}
    }
    return buf;
  }

  private static boolean isSimulator()
  {
    // True only when the platform property names the toolkit emulator; loadCertificate and
    // loadLicense then skip every file and signature check.
    String s = System.getProperty("microedition.platform");
    return s != null && s.equals("SunMicrosystems_wtk");
  }

  /**
   * Examples: "0x1F" gives 31; "123" gives 123; "+12-3a4" fails Long.parseLong and the digit loop
   * gives 1234. A bad hex string after the prefix throws NumberFormatException to the caller, as
   * the hex branch has no catch.
   */
  private static long parseNumber(String s)
  {
    // Parses the Integer in the String s.
    // Returns it as a long, or 0 for null.

    long l = 0;
    if (s != null)
    {
      int i = 0;
      final int OFFSET_PREFIX = "0x"
              .length();
      // Reading charAt(1) is in range because the length is checked first; strings shorter than
      // two characters go to the decimal branch.
      if ((s.length() >= OFFSET_PREFIX) && (s.charAt(i) == '0') &&
              ((s.charAt(1) == 'X') || (s.charAt(1) == 'x')))
      {
        // treat the string as a hex value
        l = Long.parseLong(s.substring(OFFSET_PREFIX), 16);
      }
      else
      {
        try { l = Long.parseLong(s); }
        catch (NumberFormatException e)
        {
          // the string couldn't parsed;
          // try to parse only digits and ignore other characters;
          // as a side effect, the leading & other minus/plus characters will be ignored too
          for (; i < s.length(); i++)
          {
            char c = s.charAt(i);
            // Each digit shifts l one decimal place, so a string with more digits than a long
            // holds wraps silently.
            if (c >= '0' && c <= '9')
              l = l * 10 + (c - '0');
          }
        }
      }
    }
    return l;
  }

  /**
   * "123" becomes "00000123"; strings of eight or more characters come back unchanged, and "-5"
   * becomes "000000-5".
   */
  private static String padLeft8(String s)
  {
    StringBuffer sb = new StringBuffer(8);
    for (int i = s.length(); i < 8; i++)
      sb.append("0");
    sb.append(s);
    return sb.toString();
  }

  private boolean loadCertificate(int[] errorCode)
  {
    // Tries to load the certificate file into memory.
    // On error, loadCertificate may save the error code into errorCode and returns false.
    // Returns true if no error occurred (that is, used certificate file was loaded into memory
    // successfully).

    // becase we are in simulator mode, pass through the license file checking
    if (isSimulator()) return true;

    boolean loaded = false;
    String filePath = AppConfig.rootPath + CERTIFICATE_FILENAME;
    try
    {
      // readFile returns null for an empty file, which leaves loaded false and errorCode untouched
      // at 0.
      byte[] buffer = readFile(filePath);
      if (buffer != null)
        loaded = parseCertificate(buffer, errorCode);
    }
    catch (IOException e)
    {
      loaded = false;
      errorCode[0] = -113;
    }

    // remove the license file if it is expired
    if (!loaded && errorCode[0] == -120)
      try { FileUtil.deleteFile(filePath); } catch (IOException e) {}
    return loaded;
  }

  /**
   * Layout: int magic, short version 2, a 256-byte signature block, then a signed remainder that
   * starts with an int key-table index. Detail codes: -107 for wrong magic or version, -108 for a
   * bad signature or read failure, -117 for an unknown key status, -118 for an unknown expiry
   * kind. Unlike parseLicense it checks no editor or service ids.
   */
  private boolean parseCertificate(byte[] buf, int[] errorCode)
  {
    boolean loaded = false;
    try
    {
      MarkableDataInput in = new MarkableDataInput(new ByteArrayInputStream(buf));

      int magic = in.readInt();
      short fileVersion = in.readShort();

      if (magic != 0x4350424D || fileVersion != 2)
        errorCode[0] = -107;
      else
      {
        // the magic and version numbers are fine, read the inner key
        byte[] keyBlock = new byte[256];
        in.readFully(keyBlock);

        // read the key table index that needs to be used to
        // read the embedded key table
        in.mark(4); // number of bytes to read
        // mark/reset peeks at the index, so the signed remainder is still read from its first
        // byte.
        int keyTableIndex = in.readInt();
        in.reset();

        CipherUtil cipher = new CipherUtil();
        LoadTablesRef iLoadTables = new LoadTablesRef();
        if (checkBuiltin(keyTableIndex, iLoadTables))
        {
          // check the rest of the file against the leading 256-byte block
          in.mark(buf.length - (6 + keyBlock.length));
          int result = CipherUtil.verify(iLoadTables, in,
                  buf.length - (6 + keyBlock.length),
                  new MarkableDataInput(new ByteArrayInputStream(keyBlock)),
                  keyBlock.length);
          in.reset();

          if (result != 0)
            errorCode[0] = -108;
          else
          {
            // Skips the key-table index and the four bytes after it, which this method does not
            // examine.
            in.skip(8);

            short keyStatus = in.readShort();
            switch (keyStatus)
            {
              // Status 1 binds only to the device; status 3 also requires a short expiry kind of 0
              // followed by an expiry time.
              case 0x0001: loaded = checkDeviceId(in, errorCode); break;
              case 0x0003:
              {
                if (checkDeviceId(in, errorCode))
                {
                  short expiryKind = in.readShort();
                  if (expiryKind == 0) loaded = checkExpiry(in, errorCode);
                  else errorCode[0] = -118;
                }
                break;
              }
              default:
                errorCode[0] = -117;
            }
          }
        }
      }
    }
    catch (IOException e)
    {
      errorCode[0] = -108;
    }
    return loaded;
  }

  /**
   * Reads one long and accepts it when it equals either the numeric IMEI or the numeric IMSI; -109
   * means neither matched, -108 means the read or the IMEI parse failed.
   */
  private static boolean checkDeviceId(DataInput in, int[] errorCode)
  {
    boolean loaded = false;
    try
    {
      long deviceIdBlock = in.readLong();
      // check both the real and weak identifiers

      long lWeak = parseNumber(IdentityProvider.getImei());
      try
      {
        long l = parseNumber(getDeviceId(false));
        loaded = deviceIdBlock == l || deviceIdBlock == lWeak;
      }
      catch (Exception e)
      {
        // If the IMSI can't be read, only the IMEI is compared.
        loaded = deviceIdBlock == lWeak;
      }

      if (!loaded) errorCode[0] = -109;
    }
    catch (Exception e)
    {
      errorCode[0] = -108;
    }
    return loaded;
  }

  /**
   * Stricter than checkDeviceId: the long must equal the numeric IMSI, and the IMEI is used only
   * when the IMSI can't be read, not as a second accepted value.
   */
  private static boolean checkImsi(DataInput in, int[] errorCode)
  {
    boolean loaded = false;
    try
    {
      long l0 = in.readLong();
      long l;
      try { l = parseNumber(getDeviceId(false)); }
      catch (Exception e) { l = parseNumber(IdentityProvider.getImei()); }
      if (l0 != l) errorCode[0] = -109;
      else loaded = true;
    }
    catch (Exception e)
    {
      errorCode[0] = -108;
    }
    return loaded;
  }

  private static boolean checkExpiry(DataInput in, int[] errorCode)
  {
    // gets the expiration time of the key and checks it against the current time

    boolean loaded = false;
    try
    {
      // An unsigned 32-bit count of seconds, widened before the multiply so 0xFFFFFFFF gives
      // 4294967295000 ms and does not overflow; an expiry equal to the current time still counts
      // as valid.
      long expiry = in.readInt() & 0xFFFFFFFFL;
      expiry *= 1000; // seconds to milliseconds
      loaded = expiry >= System.currentTimeMillis();
      if (!loaded)
        errorCode[0] = -120;
    }
    catch (IOException e)
    {
      errorCode[0] = -108;
    }
    return loaded;
  }

  /**
   * Keeps the leading i decimal digits: l = 123456789, i = 5 counts 9 digits, divides by 10^4 and
   * gives 12345. If i is at least the digit count, or l is 0 or negative, l comes back unchanged.
   */
  private static long truncateDigits(long l, int i)
  {
    int ndigits = 0;
    long divisor = 1;
    long l2 = l;
    while (l2 > 0)
    {
      l2 /= 10;
      ndigits++;
    }
    for (int j = i; j < ndigits; j++)
      divisor *= 10;
    return l / divisor;
  }

  /**
   * Layout: unsigned short ndials, unsigned short nimsis, then ndials entries and nimsis entries,
   * each a digit-count byte and a long prefix. The IMEI's leading digits must match one dial
   * entry, then the IMSI's leading digits must match one IMSI entry. Both found flags start true,
   * so an empty list is accepted, and a list with no match ends false after its last comparison.
   */
  private boolean checkKeyTable(DataInput in, int[] errorCode)
  {
    boolean loaded = false;
    try
    {
      int ndials = in.readUnsignedShort();
      int nimsis = in.readUnsignedShort();

      boolean dialFound = true, imsiFound = true;
      String deviceId = IdentityProvider.getImei();
      long dialId = parseNumber(deviceId);

      int i, j;
      for (i = 0; i < ndials; i++)
      {
        byte digits = in.readByte();
        long key = in.readLong();
        if ((dialFound = truncateDigits(dialId, digits) == key) == true)
        {
          // Skips the remaining dial entries, 9 bytes each, so the stream lands on the IMSI list;
          // a match at i = 0 out of 3 skips 18 bytes.
          in.skipBytes((ndials - i - 1) * (1 + 8));
          break;
        }
      }
      if (dialFound)
        try
        {
          String imsiString = getDeviceId(false);
          long imsiId = parseNumber(imsiString);
          for (j = 0; j < nimsis; j++)
          {
            byte digits = in.readByte();
            long key = in.readLong();
            if ((imsiFound = truncateDigits(imsiId, digits) == key) == true)
              break;
          }
        }
        catch (Exception e) {}

      loaded = dialFound && imsiFound;
    }
    catch (Exception e)
    {
      errorCode[0] = -108;
    }
    return loaded;
  }

  /**
   * 0..9 map to '0'..'9' and 10..15 to 'A'..'F', so 12 gives 'C'.
   */
  private static char toHexDigit(byte nibble) // one nibble (4 bits)
  {
    return (char) (
            nibble > 0x09 ? nibble + 'A' - 10 : nibble + '0'
    );
  }

  private static boolean needsEscape(char c)
  {
    // Escapes the listed reserved characters, space and control characters (<= ' '), and
    // everything from '{' upward, which includes '~' and all non-ASCII characters.
    return "\"<>%\\^[]`+$,@:;/!#?=&".indexOf(c) != -1 || c <= ' ' || c >= '{';
  }

  /**
   * Examples: ' ' (0x20) becomes "%20", '<' becomes "%3C", '~' becomes "%7E"; letters, digits and
   * characters such as '-' and '.' pass through unchanged.
   */
  private static String urlEncode(String s)
  {
    String result = "";
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);

      if (needsEscape(c))
      {
        result += '%';
        result += toHexDigit((byte) (c >> 4)); // high-nibble
        result += toHexDigit((byte) (c % 16)); // low-nibble
      }
      else
        result += c;
    }
    return result;
  }

  private static String getLocale()
  {
    String locale = System.getProperty("microedition.locale"); // may be null (MIDP; MicroEmulator's system class loader)
    // "fr-FR" gives "fr"; a missing or one-character property gives "en".
    return locale != null && locale.length() >= 2 ? locale.substring(0, 2) : "en";
  }

  /**
   * The plain form returns the IMSI as provided. The hex form parses it as decimal and writes
   * "0x", the upper 32 bits in hex without padding and the lower 32 bits padded to 8 digits, so
   * 4294967297 becomes "0x100000001", which parseNumber turns back into the same value. Any
   * failure, including a null or non-numeric IMSI, becomes an IOException.
   */
  private static String getDeviceId(boolean hexFormat) throws IOException
  {
    try
    {
      String s = IdentityProvider.getImsi();
      if (hexFormat)
      {
        // high word without padding, low word padded to 8 hex digits
        long value = Long.parseLong(s);
        StringBuffer low = new StringBuffer(Integer.toHexString((int) (value & 0xFFFFFFFFL))
                .toUpperCase());
        while (low.length() < 8)
          low.insert(0, '0');
        s = "0x" + Integer.toHexString((int) (value >>> 32)).toUpperCase() + low.toString();
      }
      return s;
    }
    catch (Exception e)
    {
      throw new IOException(e.toString());
    }
  }

  private String buildRequest(String request)
  {
    // The XML request travels URL-encoded in one Request parameter appended to the header's label.
    return this.header.label + "?Request=" + urlEncode(request);
  }

  /**
   * Sends the header's editor id (tail), service id (mark) and this runtime's version; parseXml
   * hands the reply's valPlayer fields to applyFeatures.
   */
  public final String buildValidateRequest()
  {
    StringBuffer request = new StringBuffer("<drm-request language=\"");
    request.append(getLocale());
    request.append("\">");
    request.append("<val-player>");
    request.append("<editor-id>");
    request.append(this.header.tail);
    request.append("</editor-id>");
    request.append("<service-id>");
    request.append(this.header.mark);
    request.append("</service-id>");
    request.append("<version>");
    request.append(version);
    request.append("</version>");
    request.append("</val-player>");
    request.append("</drm-request>");

    return buildRequest(request.toString());
  }

  /**
   * Asks for a licence file for this content and device, then repeats the val-player section so
   * one reply can carry both parts. Any failure records ERROR_LICENSE_MISSING with detail -106 and
   * is rethrown as IOException.
   */
  public final String buildCertificateRequest() throws IOException
  {
    try
    {
      StringBuffer request = new StringBuffer("<drm-request language=\"");
      request.append(getLocale());
      request.append("\">");
      request.append("<get-certificate>");
      request.append("<editor-id>");
      request.append(this.header.tail);
      request.append("</editor-id>");
      request.append("<service-id>");
      request.append(this.header.mark);
      request.append("</service-id><IMSI>");
      try
      {
        // The IMSI goes in hex form; if it can't be produced, the IMEI is sent in its place.
        request.append(getDeviceId(true));
      }
      catch (Throwable t)
      {
        request.append(IdentityProvider.getImei());
      }
      request.append("</IMSI>");
      request.append("<IMEI>");
      request.append(IdentityProvider.getImei());
      request.append("</IMEI>");
      request.append("<MSISDN></MSISDN>");
      request.append("</get-certificate>");
      request.append("<val-player>");
      request.append("<editor-id>");
      request.append(this.header.tail);
      request.append("</editor-id>");
      request.append("<service-id>");
      request.append(this.header.mark);
      request.append("</service-id>");
      request.append("<version>");
      request.append(version);
      request.append("</version>");
      request.append("</val-player>");
      request.append("</drm-request>");

      return buildRequest(request.toString());
    }
    catch (Exception e)
    {
      setErrorCode(ERROR_LICENSE_MISSING, -106);
      throw new IOException(e.toString());
    }
  }

  /**
   * Carries both this runtime's version and the header's required version (header.flags), the pair
   * load compared when it left FLAG_IN_RANGE clear.
   */
  public final String buildPlayerUrlRequest()
  {
    StringBuffer request = new StringBuffer("<drm-request language=\"");
    request.append(getLocale());
    request.append("\">");
    request.append("<url-player>");
    request.append("<editor-id>");
    request.append(this.header.tail);
    request.append("</editor-id>");
    request.append("<service-id>");
    request.append(this.header.mark);
    request.append("</service-id>");
    request.append("<current-version>");
    request.append(version);
    request.append("</current-version>");
    request.append("<version>");
    request.append(this.header.flags);
    request.append("</version>");
    request.append("</url-player>");
    request.append("</drm-request>");

    return buildRequest(request.toString());
  }

  private void setVerified()
  {
    this.state |= FLAG_VERIFIED_KEY;
  }

  public final boolean isReady()
  {
    return (this.state & FLAG_READY_KEY) == FLAG_READY_KEY;
  }

  private boolean isOnline()
  {
    return (this.state & FLAG_ONLINE_KEY) != 0;
  }

  /**
   * For path "a/b/c.pkg" the manifest is read from "a/b/" plus PackageManifest.manifestFileName. A
   * parse error or non-numeric id sets both values to 0 and returns false.
   */
  private boolean readValues()
  {
    try
    {
      // the manifest is read from the folder of the package path
      int end = path.lastIndexOf('/');
      StringBuffer desc = new StringBuffer(96);
      desc.append(path.substring(0, end));
      desc.append('/');
      desc.append(PackageManifest.manifestFileName);
      PackageManifest manifest = PackageManifest.load(desc.toString());
      valueA = Integer.parseInt(manifest.vendorId);
      valueB = Integer.parseInt(manifest.appId);
      return true;
    }
    catch (SAXException e)
    {
      valueA = valueB = 0;
    }
    catch (NumberFormatException e)
    {
      valueA = valueB = 0;
    }
    return false;
  }

  public final boolean isError()
  {
    return (this.state & FLAG_ERROR) != 0;
  }

  /**
   * The order matters: the payload is first shifted from readPos to offset 0, then any cache entry
   * for this path is removed, then an encrypted payload is decrypted in place over data using key.
   * Only after that is length cut to header.writePos. Decryption errors are ignored.
   */
  private void saveLicense()
  {
    System.arraycopy(this.data, this.header.readPos, this.data, 0, this.data.length -
            this.header.readPos);
    Cache2 cache = Cache2.getInstance();
    CacheEntry entry = cache.get(this.path);
    if (entry != null) cache.remove(entry);
    if ((this.header.lastByte & 0x80) != 0)
    {
      CipherUtil cipher = new CipherUtil();
      try
      {
        CipherUtil.decrypt(new DataInputStream(new ByteArrayInputStream(this.key)), 56,
                new MarkableDataInput(new ByteArrayInputStream(this.data)),
                this.length - this.header.readPos,
                new CipherOutputStream(new FixedBufferOutputStream(this.data)));
      }
      catch (IOException e) {}
    }
    this.length = this.header.writePos;
    this.state |= FLAG_VERIFIED_KEY;
  }

  private void setErrorMessage(String message)
  {
    this.message = message;
    if (this.message != null)
    {
      // 0x180 sets FLAG_ERROR and FLAG_EXPIRED; errorCode is zeroed so describeError shows the
      // server's text, while errorDetail is kept.
      this.state |= 0x180;
      this.errorCode = 0;
    }
  }

  private void setChecked(boolean checked)
  {
    this.state = BitUtil.setBit(this.state, FLAG_CHECKED, checked);
  }

  private void setErrorCode(int errorCode, int errorDetail)
  {
    this.errorCode = errorCode;
    this.errorDetail = errorDetail;
    // A zero code only overwrites the fields; a non-zero one sets FLAG_ERROR and FLAG_EXPIRED and
    // drops any message, so the localized text takes precedence.
    if (this.errorCode != 0)
    {
      this.state |= FLAG_ERROR | FLAG_EXPIRED;
      this.message = null;
    }
  }

  public final boolean isLoaded() {return ((this.state & 1) != 0);}

  public final boolean hasPendingUrl()
  {
    return (this.state & FLAG_PENDING_URL) != 0;
  }

  public final boolean isExpired()
  {
    return (this.state & FLAG_EXPIRED) != 0;
  }

  private void setPendingUrl(String url)
  {
    this.pendingUrl = null;
    if (url != null)
    {
      this.pendingUrl = url;
      this.state |= FLAG_PENDING_URL;
    }
  }

  public final boolean isChecked()
  {
    return (this.state & FLAG_CHECKED) != 0;
  }

  /**
   * With errorDetail -106 and errorCode 20 the result is "(-106) " followed by msgs.getString(20);
   * a server message replaces the localized text; with neither the result is null.
   */
  public final String describeError(LocalizedMessages msgs)
  {
    StringBuffer buffer = null;
    if (this.errorCode != 0 || this.message != null)
    {
      buffer = new StringBuffer();
      if (this.errorDetail != 0)
      {
        buffer.append("(");
        buffer.append(this.errorDetail);
        buffer.append(") ");
      }
      if (this.message == null)
        buffer.append(msgs.getString(this.errorCode));
      else
        buffer.append(this.message);
    }
    return buffer == null ? null : buffer.toString();
  }

  private String buildCertPath(int editorId, int serviceId)
  {
    // Editor 12 and service 345 give rootPath + CONFIG_PATH + "00000012" + "00000345" + ".cer".
    return AppConfig.rootPath + CONFIG_PATH + padLeft8(String.valueOf(editorId)) +
            padLeft8(String.valueOf(serviceId)) + ".cer";
  }

  /**
   * Reads and checks the per-content licence, then cross-checks its ids with the package manifest.
   * Simulator mode marks the content certified without reading anything. When the manifest can't
   * be read, the ids from the header are accepted as valueA and valueB.
   */
  private boolean loadLicense(int editorId, int serviceId, byte[] key)
  {
    boolean loaded = false;
    String filePath = buildCertPath(editorId, serviceId);
    int[] errorCode = new int[]{0};
    if (isSimulator())
    {
      this.state |= FLAG_CERTIFIED;
      loaded = true;
    }
    else
      try
      {
        byte[] buffer = readFile(filePath);
        if (buffer != null)
          loaded = parseLicense(buffer, editorId, serviceId, key, errorCode);
      }
      catch (IOException e) {}

    if (loaded)
    {
      // compare with the ids from the package manifest
      if (readValues())
      {
        if (this.valueA != editorId || this.valueB != serviceId)
        {
          this.valueA = this.valueB = 0;

          // A manifest mismatch is reported as message 18 with detail -123, and FLAG_CERTIFIED,
          // which parseLicense may already have set, is removed.
          setErrorCode(18, -123);

          loaded = false;

          // Remove the certified bit if already set.
          this.state &= ~FLAG_CERTIFIED;
        }
      }
      else
      {
        this.valueA = editorId;
        this.valueB = serviceId;
      }
    }
    else if (errorCode[0] == -120)
      try { FileUtil.deleteFile(filePath); } catch (IOException e) {}

    return loaded;
  }

  /**
   * Layout: int magic, short version 2, a 256-byte signature block, then a signed remainder:
   * key-table index, optional user data the size of key, editor id, service id, and a short key
   * status. Status 1 binds to the IMSI, 3 adds an expiry, 4 uses the prefix lists of
   * checkKeyTable, and 6 checks expiry before those lists. Mismatched ids return false with
   * errorCode still 0.
   */
  private boolean parseLicense(byte[] buf, int editorId, int serviceId, byte[] key,
                               int[] errorCode)
  {
    boolean loaded = false;
    try
    {
      MarkableDataInput in = new MarkableDataInput(new ByteArrayInputStream(buf));

      int magic = in.readInt();
      short fileVersion = in.readShort();

      if (magic == 0x2043424D && fileVersion == 2)
      {
        // the magic and version numbers are fine, read the inner key
        byte[] keyIndexBlock = new byte[256];
        in.readFully(keyIndexBlock);

        // read the key table index that needs to be used to
        // read the embedded key table
        in.mark(4); // number of bytes to read
        int keyTableIndex = in.readInt();
        in.reset();

        CipherUtil cipher = new CipherUtil();
        LoadTablesRef iLoadTables = new LoadTablesRef();
        if (checkBuiltin(keyTableIndex, iLoadTables))
        {
          // check the rest of the file against the leading 256-byte block
          in.mark(buf.length - (6 + keyIndexBlock.length));
          int result = CipherUtil.verify(iLoadTables, in,
                  buf.length - (6 + keyIndexBlock.length),
                  new MarkableDataInput(new ByteArrayInputStream(keyIndexBlock)),
                  keyIndexBlock.length);
          in.reset();

          if (result == 0)
          {
            // Skips only the 4-byte key-table index, unlike the 8 bytes parseCertificate skips.
            in.skip(4);

            if (key != null && key.length > 0)
            {
              // read and decipher the user data
              byte[] userData = new byte[key.length];
              in.readFully(userData);
              CipherUtil.decryptWithTables(iLoadTables,
                      new MarkableDataInput(new ByteArrayInputStream(userData)), userData.length,
                      new CipherOutputStream(new FixedBufferOutputStream(key)));
            }

            // check the editor and service ids
            int realEditorId = in.readInt();
            if (realEditorId == editorId)
            {
              int realServiceId = in.readInt();
              if (realServiceId == serviceId)
              {
                // both editor and service ids are fine here
                short keyStatus = in.readShort();
                switch (keyStatus)
                {
                  case 0x0001: loaded = checkImsi(in, errorCode); break;
                  case 0x0003:
                  {
                    if (checkImsi(in, errorCode))
                    {
                      short expiryKind = in.readShort();
                      if (expiryKind == 0) loaded = checkExpiry(in, errorCode);
                      else errorCode[0] = -118;
                    }
                    break;
                  }
                  case 0x0004: loaded = checkKeyTable(in, errorCode); break;
                  case 0x0006:
                  {
                    short expiryKind = in.readShort();
                    if (expiryKind == 0)
                    {
                      if (checkExpiry(in, errorCode))
                        loaded = checkKeyTable(in, errorCode);
                    }
                    else errorCode[0] = -118;
                    break;
                  }
                  default:
                    errorCode[0] = -117;
                }
              }
            }
          }
        }
      }
    }
    catch (IOException e)
    {
      errorCode[0] = -108;
    }

    if (loaded)
      this.state |= FLAG_CERTIFIED;

    return loaded;
  }

  /**
   * Handles the certificate part of a reply. Status 0 with a certificate saves it and re-runs
   * loadLicense on the new file; a failed reload records ERROR_LICENSE_MISSING (-106). A non-zero
   * status stores the server's first message text and URL. The return value says only whether the
   * file was written, even if the reload failed.
   */
  private boolean applyConfig()
  {
    // applies the certificate part of the server response
    boolean saved = false;
    if (this.parseResult.certificateStatus == 0)
    {
      if (this.parseResult.certificate != null)
      {
        saved = saveFile(this.parseResult.certificate);
        boolean b = loadLicense(this.header.tail, this.header.mark, (this.header.lastByte & 0x80) !=
                0 ? keyBuffer : null);
        if (b)
        {
          if ((this.header.lastByte & 0x80) != 0)
            this.key = keyBuffer;
        }
        else
        {
          setErrorCode(ERROR_LICENSE_MISSING, -106);
        }
      }
    }
    else
    {
      if (this.parseResult.certificateMessage != null)
      {
        setErrorMessage(this.parseResult.certificateMessage.text[0]);
        setRedirectUrl(this.parseResult.certificateMessage.urls[0]);
      }
    }
    return saved;
  }

  /**
   * The server sends the licence as hex text; a non-zero result from HexCodec.decode means invalid
   * input, and then nothing is written. Write failures also return false.
   */
  private boolean saveFile(String s)
  {
    boolean saved = false;
    String filePath = buildCertPath(this.header.tail, this.header.mark);
    char[] hexDigits = s.toCharArray();
    byte[] buf = new byte[HexCodec.decodedLength(hexDigits)];
    if (HexCodec.decode(hexDigits, buf) == 0)
    {
      FileConnection fc = null;
      OutputStream out = null;
      try
      {
        // The directory part keeps its trailing '/' and is created first if it doesn't exist.
        String dirPath = filePath.substring(0, filePath.lastIndexOf('/') + 1);
        if (!FileUtil.fileExists(dirPath))
          FileUtil.createFile(dirPath);

        fc = FileUtil.openNewFile(filePath);
        if ((out = fc.openOutputStream()) != null)
        {
          out.write(buf);
          saved = true;
        }
      }
      catch (IOException e) {}
      finally
      {
        if (out != null) try { out.close(); } catch (IOException e) {}
        if (fc != null) try { fc.close(); } catch (IOException e) {}
      }
    }
    return saved;
  }

  /**
   * Status 0 with a URL sets the pending URL. A failure message is kept only when neither
   * FLAG_EXPIRED nor FLAG_CERTIFIED is set, so an error already recorded by applyConfig for the
   * same reply stays in place. The result is always true.
   */
  private boolean applyFeatures()
  {
    if (this.parseResult.valPlayerStatus == 0)
    {
      if (this.parseResult.valPlayerUrls[0] != null)
        setPendingUrl(this.parseResult.valPlayerUrls[0]);
    }
    else if ((this.state & 0xC0) == 0)
    {
      if (this.parseResult.valPlayerMessage != null)
      {
        setErrorMessage(this.parseResult.valPlayerMessage.text[0]);
        setRedirectUrl(this.parseResult.valPlayerMessage.urls[0]);
      }
    }
    return true;
  }

  /**
   * Status 0 with a URL sets the pending URL and returns true. Status 0 without a URL is an
   * incomplete reply (-115) unless an error or certification already exists. A non-zero status
   * stores the server message under the same condition.
   */
  private boolean applyPending()
  {
    boolean saved = false;
    if (this.parseResult.urlPlayerStatus == 0)
    {
      if (this.parseResult.urlPlayerUrls[0] != null)
      {
        setPendingUrl(this.parseResult.urlPlayerUrls[0]);
        saved = true;
      }
      else if ((this.state & 0xC0) == 0)
      {
        setErrorCode(ERROR_KEY_FILE_INCOMPLETE, -115);
        setChecked(true);
      }
    }
    else if ((this.state & 0xC0) == 0)
    {
      if (this.parseResult.urlPlayerMessage != null)
      {
        setErrorMessage(this.parseResult.urlPlayerMessage.text[0]);
        setRedirectUrl(this.parseResult.urlPlayerMessage.urls[0]);
      }
    }
    return saved;
  }

  private void setRedirectUrl(String url)
  {
    this.redirectUrl = null;
    if (url != null)
      this.redirectUrl = url;
  }

  /**
   * Clears the previous exchange's results, then parses the reply into parseResult. Bits 1, 2 and
   * 4 of presentFlags select the certificate, val-player and url-player sections, which are
   * applied in that fixed order. A null reply or one with no known section counts as incomplete
   * (-115), unless an error or certification already exists.
   */
  public final void parseXml(String xmlDoc)
  {
    clearFields();
    clearPendingUrl();

    Object data = null;
    boolean parsed = false;
    if (xmlDoc != null)
    {
      // Trimming is needed because an XML declaration must be the very first thing in the
      // document, and whitespace before it makes the SAX parser fail.
      xmlDoc = xmlDoc.trim();
      try
      {
        this.parseResult.reset();
        // Parse failures are swallowed; whatever parseResult held before the failure is still
        // applied below.
        SAXParserFactory.newInstance().newSAXParser().parse(
                new ByteArrayInputStream(xmlDoc.getBytes()),
                new DrmResponseHandler(this.parseResult));
      }
      catch (Throwable t) {}

      if ((this.parseResult.presentFlags & 1) == 1)
      {
        applyConfig();
        parsed = true;
      }

      if ((this.parseResult.presentFlags & 2) == 2)
      {
        applyFeatures();
        parsed = true;
      }

      if ((this.parseResult.presentFlags & 4) == 4)
      {
        applyPending();
        parsed = true;
      }
    }
    if (!parsed && ((this.state & 0xC0) == 0))
    {
      setErrorCode(ERROR_KEY_FILE_INCOMPLETE, -115);
      setChecked(true);
    }
  }

  /**
   * s is hex text that must decode to a whole multiple of 8 bytes (16 hex digits decode to 8
   * bytes; 12 digits give 6 and are rejected). It is decrypted with KeyTable's table, and the
   * result matches when the int ByteUtils.readInt reads at offset 0 equals value.
   */
  public static boolean verifyKey(String s, int value)
  {
    boolean result = false;
    char[] hexChars = s.toCharArray();
    int len;
    if ((len = HexCodec.decodedLength(hexChars)) % 8 == 0)
    {
      byte[] availableKey = new byte[len];
      if (HexCodec.decode(hexChars, availableKey) == 0)
      {
        CipherUtil cipher = new CipherUtil();
        KeyTable keyTable = new KeyTable();
        byte[] buffer = new byte[availableKey.length];
        try
        {
          CipherUtil.decrypt(new DataInputStream(new ByteArrayInputStream(keyTable.keyTable)), 56,
                  new MarkableDataInput(new ByteArrayInputStream(availableKey)),
                  availableKey.length,
                  new DataOutputStream(new FixedBufferOutputStream(buffer)));
          if (value == ByteUtils.readInt(buffer, 0))
            result = true;
        }
        catch (IOException e) {}
      }
    }
    return result;
  }

  /**
   * valueB is the service id and valueA the editor id, both taken from the manifest or the header.
   */
  public final int getValue()
  {
    return isOnline() ? this.valueB : this.valueA;
  }

  public final boolean isInRange()
  {
    return (this.state & FLAG_IN_RANGE) != 0;
  }

  public final boolean isCertified()
  {
    return (this.state & FLAG_CERTIFIED) != 0;
  }

  /**
   * Each hasFeature* method checks one numeric flag in features, which is filled only from a
   * verified feature file.
   */
  public final boolean hasFeatureTwo()
  {
    return this.features.isFlagSet(2);
  }

  public final boolean hasFeatureFour()
  {
    return this.features.isFlagSet(4);
  }

  public final boolean hasFeatureThree()
  {
    return this.features.isFlagSet(3);
  }

  public final boolean hasFeatureFive()
  {
    return this.features.isFlagSet(5);
  }

  /**
   * Resets the results of the previous server exchange. The pending URL is cleared separately by
   * clearPendingUrl, and FLAG_ERROR, FLAG_CERTIFIED and FLAG_VERIFIED_KEY are left as they are.
   */
  private void clearFields()
  {
    this.redirectUrl = null;

    this.message = null;
    this.errorCode = this.errorDetail = 0;
    this.state &= ~(FLAG_CHECKED | FLAG_EXPIRED);
  }

  private void clearPendingUrl()
  {
    this.state &= ~FLAG_PENDING_URL;
    this.pendingUrl = null;
  }

  /**
   * Layout after the magic: int version 0x00010001, buf.buffer, ints head, tail and mark, one int
   * that is ignored, an icon and a thumbnail (each a size followed by bytes, read and discarded),
   * lastByte, flags, the label (size and bytes), then writePos. Returns true only when all of
   * these were read.
   */
  private static boolean readHeader(MarkableDataInput in, CircularBuffer buf,
                                    boolean[] errorFlags)
  {
    boolean loaded = false;
    int header = 0;
    int headerLength = 0;
    errorFlags[0] = errorFlags[1] = errorFlags[2] = false;
    try
    {
      int magic = in.readInt();
      if (magic == 0x2053424D)
      {
        errorFlags[0] = true;
        int fileVersion = in.readInt();
        if (fileVersion == 0x00010001)
        {
          in.readFully(buf.buffer);
          buf.head = in.readInt();
          buf.tail = in.readInt();
          buf.mark = in.readInt();
          in.readInt();

          int iconSize = in.readInt();
          if (iconSize > 0)
          {
            byte[] iconData = new byte[iconSize];
            in.readFully(iconData);
            new String(iconData);
            headerLength = 0 + iconSize;
          }
          int thumbnailSize = in.readInt();
          if (thumbnailSize > 0)
          {
            byte[] miniIconData = new byte[thumbnailSize];
            in.readFully(miniIconData);
            new String(miniIconData);
            headerLength += thumbnailSize;
          }
          buf.lastByte = in.readByte();
          buf.flags = in.readInt();
          int labelSize = in.readInt();
          if (labelSize > 0)
          {
            byte[] labelData = new byte[labelSize];
            in.readFully(labelData);
            buf.label = new String(labelData);
            headerLength += labelSize;
          }
          buf.writePos = in.readInt();
          // Only the three variable-length parts are added to 301: an icon of 1000 bytes, no
          // thumbnail and a 40-byte label give readPos 1341.
          buf.readPos = 301 + headerLength;
          loaded = true;
        }
        else
          errorFlags[2] = true;
      }
      else
      {
        // Only the low 24 bits are compared, that is the second to fourth bytes read; a match sets
        // errorFlags[1] but still returns false.
        magic = magic & 0xFFFFFF;
        if (magic == 0x535746 || magic == 0x535743 || // "FWS", "CWS" (compressed)
                magic == 0x53574A ||
                magic == 0x535750)
        {
          errorFlags[1] = true;
        }
      }
    }
    catch (IOException e)
    {
      loaded = false;
    }
    return loaded;
  }

  /**
   * Verifies the feature file before trusting it: the 86 bytes starting six characters after
   * "hash=" are saved, replaced with SALT, and the whole file is hashed. The hex form of the
   * 64-byte digest must match the saved bytes over their 86 characters; only then is the file
   * parsed into features. Any mismatch, missing field or missing file leaves features unchanged.
   */
  private void loadDrmFile()
  {
    byte[] drmFile = readDrmFile();
    if (drmFile != null)
    {
      byte[] hash = new byte[64];
      byte[] certificateHash = new byte[86]; // 64 encoded as (4/3 * 64) + 2
      // offset is a character index but is used as a byte index into drmFile.
      String fileString = new String(drmFile);
      int offset = fileString.indexOf("hash=");
      if (offset != -1 && hasSalt())
      {
        int start = offset + 6;
        System.arraycopy(drmFile, start, certificateHash, 0, certificateHash.length);
        System.arraycopy(SALT, 0, drmFile, start, SALT.length);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(drmFile));

        HashEngine hashEngine = new HashEngine();
        hashEngine.reset();
        // The hash engine takes its length in bits, hence drmFile.length * 8.
        try { hashEngine.update(in, drmFile.length * 8); }
        catch (IOException e) {}
        hashEngine.digest(hash);

        char[] hexDigits = new char[HexCodec.encodedLength(64)];
        HexCodec.encode(hash, hexDigits);

        boolean match = true;
        for (int i = 0; i < certificateHash.length; i++)
        {
          if (certificateHash[i] != hexDigits[i])
          {
            match = false;
            break;
          }
        }
        if (match)
          try
          {
            SAXParserFactory.newInstance().newSAXParser().parse(
                    new ByteArrayInputStream(drmFile),
                    new XmlHandler(this.features));
          }
          catch (Throwable t) {}
      }
    }
  }

  private static boolean hasSalt()
  {
    // the built-in salt is a placeholder (all zero): with it no feature file verifies
    for (int i = 0; i < SALT.length; i++)
      if (SALT[i] != 0)
        return true;
    return false;
  }

  private byte[] readDrmFile()
  {
    byte[] buffer = null;
    String filePath = AppConfig.rootPath + DRM_FILENAME;
    try
    {
      buffer = readFile(filePath);
      // An empty first file is treated like a missing one, so the second location is tried; null
      // comes back only when both fail or are empty.
      if (buffer == null) throw new IOException();
    }
    catch (IOException e)
    {
      try
      {
        filePath = AppConfig.rootPath + "MachBlue/MachBlue.drm";
        buffer = readFile(filePath);
      }
      catch (IOException e2) {}
    }
    return buffer;
  }

  /**
   * index is 1-based; the array has one table, so 1 is the only accepted index. The table's
   * leading int is skipped before loadTables reads the rest. The result is true for any accepted
   * index, even if the read failed.
   */
  private static boolean checkBuiltin(int index, LoadTablesRef iLoadTables)
  {
    byte[][] keyTables = new byte[][]
            {
                    new byte[]{ /* embedded key table placeholder */ }
            };
    boolean result = false;
    if (index >= 1 && index <= keyTables.length)
    {
      byte[] keyTable = keyTables[index - 1];
      DataInput in = new MarkableDataInput(new ByteArrayInputStream(keyTable));
      try { in.readInt(); }
      catch (IOException e) {}
      iLoadTables.loadTables(in);
      result = true;
    }
    return result;
  }
}

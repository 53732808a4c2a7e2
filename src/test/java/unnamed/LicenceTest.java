package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Base64;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import standin.DrmServer;

/** Job 4: the licence check of every opened movie, its DRM dialogue, and the rules it rests on. */
public class LicenceTest {

	static final LocalizedMessages TEXT = new LocalizedMessages();
	MIDlet midlet;
	DrmServer server;

	@After
	public void tearDown() throws Exception {
		// Both are system properties and would leak into the next test.
		System.getProperties().remove("swfFile");
		System.getProperties().remove("com.nokia.mid.imei");
		if (server != null)
			server.stop();
	}

	/** Starts the MIDlet on a movie file as its swfFile setting does; returns the first screen it shows. */
	MessageScreen open(String name, byte[] movie) throws Exception {
		System.setProperty("swfFile", Host.put("MachBlueApps/" + name, movie));
		midlet = Host.startMidlet();
		return dialogue(null);
	}

	/** The DRM dialogue page once it differs from the previous one. */
	MessageScreen dialogue(final Displayable previous) throws Exception {
		assertTrue("DRM dialogue expected, shown: " + Host.current(midlet), Host.waitFor(5000, new Host.Condition() {
			public boolean holds() {
				Displayable d = Host.current(midlet);
				// Throws out of the wait as soon as the movie plays, instead of waiting out the 5
				// s.
				assertFalse("the movie must not play", d instanceof VideoDisplay);
				// Must be a new page object, not the one passed in; null accepts any page.
				return d instanceof MessageScreen && d != previous;
			}
		}));
		return (MessageScreen) Host.current(midlet);
	}

	static Object field(MessageScreen screen, String name) throws Exception {
		Field f = MessageScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(screen);
	}

	/** Presses the left soft key (Ok / Retry) and waits for the MIDlet to end without playing. */
	void okAndRefused(MessageScreen screen) throws Exception {
		screen.keyPressed(AppConfig.keyCodes[0]);
		assertTrue("the MIDlet quits", Host.waitFor(5000, new Host.Condition() {
			public boolean holds() {
				// The MIDlet has no context once it is destroyed.
				if (MIDletBridge.getMIDletContext(midlet) == null)
					return true;
				assertFalse("the movie must not play", Host.current(midlet) instanceof VideoDisplay);
				return false;
			}
		}));
	}

	void assertRefusedAsUncertified(String name, byte[] movie) throws Exception {
		MessageScreen screen = open(name, movie);
		assertEquals(0, field(screen, "mode")); // Ok only
		String text = (String) field(screen, "message");
		assertTrue(text, text.endsWith(TEXT.getString(17)));
		okAndRefused(screen);
	}

	/** Job 4: a plain movie with no player certificate (MachBlue/MachBlue.cer) is refused. */
	@Test
	public void plainMovieWithoutCertificateIsRefused() throws Exception {
		assertRefusedAsUncertified("plain.swf", new Swf().background(0xFF0000).showFrame().bytes());
	}

	/** A certificate that is there but not signed by the built-in keys is refused as well. */
	@Test
	public void forgedCertificateIsRefused() throws Exception {
		ByteArrayOutputStream cer = new ByteArrayOutputStream();
		Swf.le(cer, 0x4350424D, 4); // "MBPC"
		Swf.le(cer, 2, 4);
		cer.write(new byte[300], 0, 300);
		Host.put("MachBlueApps/MachBlue/MachBlue.cer", cer.toByteArray());
		try {
			assertRefusedAsUncertified("plain.swf", new Swf().showFrame().bytes());
		} finally {
			// The certificate must not remain for the other tests.
			new java.io.File(Host.fsRoot, "MachBlueApps/MachBlue/MachBlue.cer").delete();
		}
	}

	/** A protected .mbs file: magic, format, 256-byte block, key table, editor, service, ..., server URL, payload. */
	static byte[] mbs(int editor, int service, int minVersion, String server) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Swf.le(out, 0x2053424D, 4); // "MBS "
		Swf.le(out, 0x00010001, 4);
		out.write(new byte[256], 0, 256);
		Swf.le(out, 1, 4); // built-in key table
		Swf.le(out, editor, 4);
		Swf.le(out, service, 4);
		Swf.le(out, 0, 4);
		Swf.le(out, 0, 4); // no icon
		Swf.le(out, 0, 4); // no thumbnail
		out.write(0); // payload not encrypted
		Swf.le(out, minVersion, 4);
		// The character count is written as the byte count, so the URL must be ASCII.
		Swf.le(out, server.length(), 4);
		out.write(server.getBytes(), 0, server.length());
		byte[] movie = new Swf().background(0x00FF00).showFrame().bytes();
		Swf.le(out, movie.length, 4);
		out.write(movie, 0, movie.length);
		return out.toByteArray();
	}

	/**
	 * A protected movie without its licence: "Request a certificate?"; Ok sends the request to the DRM server
	 * (the stand-in, on loopback), which refuses; its text is shown and the movie does not play.
	 */
	@Test
	public void protectedMovieWithoutLicenceIsRefusedOnline() throws Exception {
		server = DrmServer.start(0);
		System.setProperty("com.nokia.mid.imei", "490154203237518");
		MessageScreen ask = open("game.mbs", mbs(12, 34, 1, "http://127.0.0.1:" + server.getPort() + "/drm"));
		assertEquals(TEXT.getString(15), field(ask, "message"));
		assertEquals(2, field(ask, "mode")); // Ok + Cancel
		ask.keyPressed(AppConfig.keyCodes[0]);
		MessageScreen answer = dialogue(ask);
		// Depending on timing, a "Connecting" page may come first; the answer is then the page
		// after it.
		if (((String) field(answer, "message")).startsWith(TEXT.getString(3)))
			answer = dialogue(answer); // "Connecting to 127.0.0.1:..." while the request runs
		assertEquals(1, server.getRequestCount());
		assertEquals(DrmServer.REFUSAL_TEXT, field(answer, "message"));
		okAndRefused(answer);
	}

	/** Free protected content (no editor, no service) needs no licence, but its own signature must verify. */
	@Test
	public void freeProtectedMovieWithABadSignatureIsRefused() throws Exception {
		MessageScreen screen = open("free.mbs", mbs(0, 0, 1, ""));
		assertEquals("(-108) " + TEXT.getString(18), field(screen, "message"));
		okAndRefused(screen);
	}

	/** A protected movie for a newer player: "A new version ... must be installed"; the server gives no player URL. */
	@Test
	public void protectedMovieForANewerPlayerIsRefused() throws Exception {
		server = DrmServer.start(0);
		MessageScreen ask = open("new.mbs", mbs(12, 34, LicenseManager.version + 1, "http://127.0.0.1:" + server.getPort() + "/drm"));
		assertEquals(TEXT.getString(12), field(ask, "message"));
		ask.keyPressed(AppConfig.keyCodes[0]);
		MessageScreen answer = dialogue(ask);
		if (((String) field(answer, "message")).startsWith(TEXT.getString(3)))
			answer = dialogue(answer);
		assertEquals(DrmServer.REFUSAL_TEXT, field(answer, "message"));
		okAndRefused(answer);
	}

	// ---- the rules the check rests on ----

	/** The DRM files are little-endian: "MBS " reads as 0x2053424D. */
	@Test
	public void markableDataInputReadsLittleEndian() throws Exception {
		MarkableDataInput in = new MarkableDataInput(new ByteArrayInputStream(new byte[] { 'M', 'B', 'S', ' ',
				1, 2, 3, 4, 5, 6, 7, 8, (byte) 0xFE, (byte) 0xFF, (byte) 0xFE, (byte) 0xFF, 9 }));
		// Bytes 4D 42 53 20 read little-endian give 0x2053424D.
		assertEquals(0x2053424D, in.readInt());
		// The reset returns to byte 1, before the 8-byte long.
		in.mark(16);
		assertEquals(0x0807060504030201L, in.readLong());
		in.reset();
		assertEquals(0x0201, in.readShort());
		// Skips bytes 3..8, leaving FE FF FE FF 9.
		in.skip(6);
		// FE FF is 0xFFFE: -2 signed, 65534 unsigned.
		assertEquals(-2, in.readShort());
		assertEquals(0xFFFE, in.readUnsignedShort());
		assertEquals(9, in.readByte());
	}

	/** HashEngine is SHA-512 (known digest of "abc", and a text over more than one block). */
	@Test
	public void hashEngineIsSha512() throws Exception {
		assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
				+ "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", hex(sha("abc".getBytes())));
		// 300 bytes span more than one 128-byte SHA-512 block.
		byte[] longer = new byte[300];
		for (int i = 0; i < longer.length; i++)
			longer[i] = (byte) i;
		assertArrayEquals(MessageDigest.getInstance("SHA-512").digest(longer), sha(longer));
	}

	static byte[] sha(byte[] data) throws Exception {
		HashEngine hash = new HashEngine();
		hash.reset();
		// The length is given in bits as a long: 300 bytes is 2400.
		hash.update(new DataInputStream(new ByteArrayInputStream(data)), data.length * 8L);
		byte[] digest = new byte[64];
		hash.digest(digest);
		return digest;
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	/** HexCodec is unpadded base64: a 64-byte digest takes the 86 characters of the hash field. */
	@Test
	public void hexCodecIsUnpaddedBase64() throws Exception {
		byte[] digest = sha("abc".getBytes());
		// 64 bytes are 512 bits, or 85.3 six-bit characters, so 86 characters without padding.
		assertEquals(86, HexCodec.encodedLength(64));
		char[] text = new char[86];
		HexCodec.encode(digest, text);
		assertEquals(Base64.getEncoder().withoutPadding().encodeToString(digest), new String(text));
		assertEquals(64, HexCodec.decodedLength(text));
		byte[] back = new byte[64];
		// 0 on success; -1 for a character outside the alphabet, such as '*'.
		assertEquals(0, HexCodec.decode(text, back));
		assertArrayEquals(digest, back);
		text[5] = '*';
		assertEquals(-1, HexCodec.decode(text, back));
	}

	/** With the built-in key tables left as placeholders, no signature verifies. */
	@Test
	public void signatureCheckRefusesWithPlaceholderTables() {
		LoadTablesRef tables = new LoadTablesRef();
		// Tables loaded from empty input; a 256-byte all-zero signature must still be refused.
		tables.loadTables(new MarkableDataInput(new ByteArrayInputStream(new byte[0])));
		byte[] body = "content".getBytes();
		assertTrue(0 != CipherUtil.verify(tables, new MarkableDataInput(new ByteArrayInputStream(body)), body.length,
				new MarkableDataInput(new ByteArrayInputStream(new byte[256])), 256));
	}
}

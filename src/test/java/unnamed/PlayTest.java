package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.quadarix.hosts.cldc.SwfMidlet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class PlayTest {

	/** A one-frame movie: a red 40 x 30 box at (10,20) on white, the stage the given size. */
	static byte[] boxMovie(int w, int h) {
		// The box spans x 10..49 and y 20..49, since bounds are inclusive (10 + 40 - 1 = 49, 20 +
		// 30 - 1 = 49); the tests below expect these figures.
		Swf s = new Swf().background(0xFFFFFF).rect(1, 40, 30, 0xFFFF0000).place(1, 1, 10, 20, null);
		s.width = w;
		s.height = h;
		return s.showFrame().bytes();
	}

	/** Opens a movie URL the way Host.play does (the MIDlet's swfFile, past the licence check), with an optional JAD. */
	static VideoDisplay open(String url, File jad) throws Exception {
		// The MIDlet reads swfFile while it starts, so it must be set before startMidlet.
		System.setProperty("swfFile", url);
		try {
			final SwfMidlet midlet = (SwfMidlet) (jad != null ? Host.startMidlet(jad) : Host.startMidlet());
			midlet.player.configure(true, 1);
			// Waits up to 3 seconds for the movie to be on screen with a root; the cast below
			// assumes it got there.
			Host.waitFor(3000, new Host.Condition() {
				public boolean holds() {
					return Host.current(midlet) instanceof VideoDisplay && Engine.getRoot() != null;
				}
			});
			return (VideoDisplay) Host.current(midlet);
		} finally {
			// Removed even on failure, so a later MIDlet start does not pick up this URL.
			System.getProperties().remove("swfFile");
		}
	}

	static String redBox(VideoDisplay c) throws Exception {
		// Gives the inclusive bounds of the red pixels as "[x0, y0, x1, y1]", or "null" when there
		// are none.
		return DrawTest.box(c, DrawTest.shot(c), 0xFF0000);
	}

	/** Job 5 from a file: the header's frame rate drives the timer; the first frame is drawn, then the next ones. */
	@Test
	public void playsFramesOnTheTimer() throws Exception {
		Swf s = DrawTest.movie().background(0xFFFFFF).rect(1, 20, 20, 0xFFFF0000).place(1, 1, 10, 10, null).showFrame();
		// At 1 frame per second the third frame can show no sooner than 2 seconds after the first.
		s.rate = 1;
		DrawTest.move(s, 1, 50, 10).showFrame();
		DrawTest.move(s, 1, 90, 10).action(new Swf.Actions().op(0x07)).showFrame();
		long start = System.currentTimeMillis();
		final VideoDisplay c = Host.play("frames.swf", s.bytes());
		assertEquals("first frame", "[10, 10, 29, 29]", redBox(c));
		assertTrue("last frame", Host.waitFor(4000, new Host.Condition() {
			public boolean holds() throws Exception {
				// The third frame's position: 90 + 20 - 1 = 109 wide, 10 + 20 - 1 = 29 high.
				return "[90, 10, 109, 29]".equals(redBox(c));
			}
		}));
		// 1900 rather than 2000 leaves 100 ms of slack for timer rounding.
		assertTrue("two frames at 1 fps", System.currentTimeMillis() - start >= 1900);
	}

	/**
	 * A pause the player takes while its sender is between its look at the queue and its wait (held there by the
	 * dispatcher's lock) does not leave the sender waiting.
	 */
	@Test
	public void pauseTakenBeforeItsSenderWaitsReleasesIt() throws Exception {
		SuspendTest.Movie.playCounting();
		CommandDispatcher platform = ((SwfMidlet) org.microemu.MIDletBridge.getCurrentMIDlet()).player.platform;
		Thread call;
		// Holding the dispatcher's lock keeps the sender between its look at the queue and its
		// wait, so the pause logged as "s" happens in that window.
		synchronized (platform) {
			call = SuspendTest.event(0);
			assertEquals("s", SuspendTest.Movie.log("s"));
		}
		// A sender that did not see the pause is still blocked after 2 seconds.
		call.join(2000);
		boolean waiting = call.isAlive();
		// The second event goes out before the assertion, so the sender thread is let go even when
		// the test fails.
		SuspendTest.event(2).join(2000);
		assertFalse("the sender still waits", waiting);
	}

	/** log += v (the movie's own record of what ran). */
	static Swf.Actions log(Object v) {
		return ScriptTest.SET("log", ScriptTest.op(ScriptTest.G("log"), v, 0x47));
	}

	/** Going back in the timeline removes what later frames placed and runs the target frame's actions again. */
	@Test
	public void goingBackRemovesLaterPlacementsAndRunsTheFrame() throws Exception {
		Swf s = DrawTest.movie().background(0xFFFFFF).rect(1, 40, 40, 0xFFFF0000).place(1, 1, 10, 10, null)
				.action(NativeLibrariesTest.start().append(log("f1;"))).showFrame();
		DrawTest.move(s, 1, 100, 10).action(log("f2;")).showFrame();
		s.rect(2, 30, 30, 0xFF00FF00).place(2, 2, 10, 100, null).action(log("f3;")).showFrame();
		// The log shows this frame's "2;" before "f2;": the target frame's actions run only after
		// the rest of this block. The target (1) lands on _currentframe 2.
		Swf.Actions back = new Swf.Actions().gotoFrame(1).op(0x07).append(log(ScriptTest.op(ScriptTest.GM("_root", "_currentframe"), ";", 0x47)));
		final VideoDisplay c = Host.play("back.swf", s.action(back).showFrame().bytes());
		assertTrue(NativeLibrariesTest.str("log"), NativeLibrariesTest.waitLog("f1;f2;f3;2;f2;"));
		int[] px = DrawTest.shot(c);
		// Frame 2's position: 100 + 40 - 1 = 139.
		assertEquals("[100, 10, 139, 49]", redBox(c));
		assertEquals("placed after frame 2", "null", DrawTest.box(c, px, 0x00FF00));
	}

	/** A compressed movie (CWS: zlib after the 8-byte header) plays as the same movie uncompressed. */
	@Test
	public void playsCompressedMovies() throws Exception {
		byte[] plain = boxMovie(176, 220);
		java.io.ByteArrayOutputStream cws = new java.io.ByteArrayOutputStream();
		// Only the first signature byte changes. Bytes 1..7 (the rest of the signature, the
		// version and the length) are copied unchanged, so the length is still the uncompressed
		// size.
		cws.write('C');
		cws.write(plain, 1, 7);
		java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(cws);
		// Everything after the 8-byte header is deflated.
		z.write(plain, 8, plain.length - 8);
		// close() finishes the deflate stream; without it the tail of the data never reaches cws.
		z.close();
		assertEquals("[10, 20, 49, 49]", redBox(Host.play("cws.swf", cws.toByteArray())));
	}

	/** A sprite plays its own frames while the root timeline is stopped. */
	@Test
	public void spriteRunsItsOwnTimeline() throws Exception {
		Swf inner = new Swf().rect(1, 20, 20, 0xFFFF0000).place(1, 1, 0, 0, null).showFrame();
		// The sprite's second frame swaps red for green, and its action keeps the sprite on that
		// frame.
		inner.remove(1).rect(2, 20, 20, 0xFF00FF00).place(2, 2, 0, 0, null).action(new Swf.Actions().op(0x07)).showFrame();
		Swf s = DrawTest.movie().background(0xFFFFFF).sprite(3, inner).place(1, 3, 30, 30, null);
		final VideoDisplay c = Host.play("sprite.swf", s.action(new Swf.Actions().op(0x07)).showFrame().bytes());
		assertTrue(Host.waitFor(2000, new Host.Condition() {
			public boolean holds() throws Exception {
				int[] px = DrawTest.shot(c);
				// Passes only once the sprite has moved on: green is shown and no red is left.
				return "[30, 30, 49, 49]".equals(DrawTest.box(c, px, 0x00FF00)) && DrawTest.box(c, px, 0xFF0000).equals("null");
			}
		}));
	}

	/** Movies load from the MIDlet's resources (/res/...) and over HTTP as from files. */
	@Test
	public void loadsFromResourcesAndHttp() throws Exception {
		final byte[] movie = boxMovie(176, 220);
		// The test classes folder is on the classpath, so a file at res/play.swf there loads as
		// /res/play.swf.
		File classes = new File(PlayTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File res = new File(classes, "res/play.swf");
		res.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(res);
		out.write(movie);
		out.close();
		try {
			assertEquals("/res/", "[10, 20, 49, 49]", redBox(open("/res/play.swf", null)));
		} finally {
			// Deleted so later runs and tests do not find the resource.
			res.delete();
		}

		// Port 0 lets the system pick a free port. The URL below reads it back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				x.getResponseHeaders().add("Content-Type", "application/x-shockwave-flash");
				x.sendResponseHeaders(200, movie.length);
				OutputStream body = x.getResponseBody();
				body.write(movie);
				body.close();
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/movie.swf";
			assertEquals("http://", "[10, 20, 49, 49]", redBox(open(url, null)));
		} finally {
			server.stop(0);
		}
	}

	/** JAD orientation: landscape: the movie is drawn into a 220 x 176 buffer shown turned a quarter clockwise. */
	@Test
	public void landscapeRotatesTheBuffer() throws Exception {
		File jad = File.createTempFile("landscape", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: SwfPlayer,,com.quadarix.hosts.cldc.SwfMidlet\nMIDlet-Name: SwfPlayer\nMIDlet-Vendor: Quadarix\n"
				+ "MIDlet-Version: 1.0\nMicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\norientation: landscape\n");
		w.close();
		try {
			// The stage is 220 x 176, the landscape buffer's size.
			VideoDisplay c = open(Host.put("land.swf", boxMovie(220, 176)), jad);
			assertTrue(c instanceof BufferedCanvas);
			// buffer (x, y) shows at screen (175 - y, x): the box x 10..49, y 20..49 lands at x 126..155, y 10..49
			assertEquals("[126, 10, 155, 49]", redBox(c));
		} finally {
			// orientation sets a static, so portrait is restored for the tests that follow.
			AppConfig.portrait = true;
		}
	}
}

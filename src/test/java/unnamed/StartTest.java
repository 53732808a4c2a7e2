package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Job 1: the start of the MIDlet as MicroEmulator runs it with the JAD. */
public class StartTest {

	static void delete(File f) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] in = f.listFiles();
		if (in != null)
			for (File x : in)
				delete(x);
		f.delete();
	}

	static File jad(String... lines) throws Exception {
		File jad = File.createTempFile("swfplayer", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-1: SwfPlayer,,com.quadarix.hosts.cldc.SwfMidlet\nMIDlet-Name: SwfPlayer\nMIDlet-Vendor: Quadarix\n"
				+ "MIDlet-Version: 1.0\nMicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n");
		// Extra JAD lines follow the required MIDlet attributes.
		for (String line : lines)
			w.write(line + "\n");
		w.close();
		return jad;
	}

	/**
	 * Job 1: the JAD's settings are read (the dotted ones cannot be given under MicroEmulator: built-in ones), the
	 * storage folder is made, and the JAD's splash shows while the movie (-DswfFile, over HTTP) loads; the movie
	 * then meets the licence check.
	 */
	@Test
	public void startReadsTheJadMakesTheStorageFolderAndShowsTheSplash() throws Exception {
		File storage = new File(Host.boot(), "MachBlueApps");
		delete(storage);
		final CountDownLatch release = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				try {
					// The response is held back for up to 10 seconds, so the movie is still
					// loading while the splash is checked.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				byte[] movie = new Swf().showFrame().bytes();
				x.sendResponseHeaders(200, movie.length);
				OutputStream out = x.getResponseBody();
				out.write(movie);
				x.close();
			}
		});
		server.start();
		final File jad = jad("splashFile: /res/drm_bg_240_320.png", "documentCaching: disabled", "orientation: portrait");
		System.setProperty("swfFile", "http://127.0.0.1:" + server.getAddress().getPort() + "/start.swf");
		final MIDlet[] midlet = new MIDlet[1];
		// startMidlet does not return while startApp loads the movie, so it runs on its own
		// thread.
		Thread start = new Thread() {
			public void run() {
				try {
					midlet[0] = Host.startMidlet(jad);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		try {
			start.start();
			// while startApp loads, the MIDlet is seen through the Display its SwfLauncher shows screens on
			final javax.microedition.lcdui.Display[] display = new javax.microedition.lcdui.Display[1];
			assertTrue("splash shown", Host.waitFor(5000, new Host.Condition() {
				public boolean holds() throws Exception {
					MIDlet m = MIDletBridge.getCurrentMIDlet();
					if (!(m instanceof com.quadarix.hosts.cldc.SwfMidlet) || ((com.quadarix.hosts.cldc.SwfMidlet) m).player == null)
						return false;
					// The Display is a private field of SwfLauncher, read through reflection.
					java.lang.reflect.Field f = SwfLauncher.class.getDeclaredField("display");
					f.setAccessible(true);
					display[0] = (javax.microedition.lcdui.Display) f.get(((com.quadarix.hosts.cldc.SwfMidlet) m).player);
					return display[0].getCurrent() instanceof SplashCanvas;
				}
			}));
			SplashCanvas splash = (SplashCanvas) display[0].getCurrent();
			Image image = Image.createImage(splash.getWidth(), splash.getHeight());
			splash.paint(image.getGraphics());
			int[] pixel = new int[1];
			image.getRGB(pixel, 0, 1, 10, 10, 1, 1);
			// A pixel at (10, 10) that is not white shows the image was painted, not just a blank
			// canvas.
			assertNotEquals("the splash image is drawn", 0xFFFFFF, pixel[0] & 0xFFFFFF);

			assertEquals("/res/drm_bg_240_320.png", AppConfig.splashFile);
			assertFalse(AppConfig.documentCaching);
			assertTrue(AppConfig.portrait);
			assertFalse(AppConfig.downloadUi);
			assertEquals("file:///root1/MachBlueApps/", AppConfig.rootPath);
			assertEquals(-6, AppConfig.keyCodes[0]); // left soft key of MicroEmulator's device
			assertTrue("storage folder made", storage.isDirectory());
		} finally {
			// The handler is released first so the download can finish and the start thread can
			// return before the join.
			release.countDown();
			start.join(10000);
			server.stop(0);
			// Cleared so later MIDlet starts do not load this URL.
			System.getProperties().remove("swfFile");
		}
		// the movie is not certified: the DRM dialogue; Ok ends the MIDlet
		assertTrue(Host.waitFor(3000, new Host.Condition() {
			public boolean holds() {
				return Host.current(midlet[0]) instanceof MessageScreen;
			}
		}));
		((MessageScreen) Host.current(midlet[0])).keyPressed(AppConfig.keyCodes[0]);
		assertTrue(Host.waitFor(5000, new Host.Condition() {
			public boolean holds() {
				return MIDletBridge.getMIDletContext(midlet[0]) == null;
			}
		}));
	}

	/** A FileConnection root the storage folder cannot be made in (a plain file there): the MIDlet ends. */
	@Test
	public void startWithoutAStorageFolderEnds() throws Exception {
		File root = Host.boot(), aside = new File(root.getParentFile(), "aside");
		// A plain file is left at the root's path, so the storage folder cannot be made under it.
		assertTrue(root.renameTo(aside) && root.createNewFile());
		try {
			final MIDlet midlet = Host.startMidlet(jad());
			assertTrue(Host.waitFor(5000, new Host.Condition() {
				public boolean holds() {
					return MIDletBridge.getMIDletContext(midlet) == null;
				}
			}));
		} finally {
			// The file must be deleted before the folder is renamed back to that path.
			root.delete();
			aside.renameTo(root);
		}
	}

	/** A JAD swfFile names a file in the storage folder (opened, so it meets the licence check), else under /res/. */
	@Test
	public void jadSwfFileIsLookedForInTheStorageFolderThenInRes() throws Exception {
		// The file is put in the storage folder, so it is found before any /res/ copy.
		Host.put("MachBlueApps/local.swf", new Swf().showFrame().bytes());
		final MIDlet midlet = Host.startMidlet(jad("swfFile: local.swf"));
		assertEquals("local.swf", AppConfig.swfFile);
		assertTrue(Host.waitFor(3000, new Host.Condition() {
			public boolean holds() {
				return Host.current(midlet) instanceof MessageScreen;
			}
		}));
		((MessageScreen) Host.current(midlet)).keyPressed(AppConfig.keyCodes[0]);
		assertTrue(Host.waitFor(5000, new Host.Condition() {
			public boolean holds() {
				return MIDletBridge.getMIDletContext(midlet) == null;
			}
		}));
		// neither in the storage folder nor bundled: nothing to open, the MIDlet ends
		final MIDlet none = Host.startMidlet(jad("swfFile: none.swf"));
		assertTrue(Host.waitFor(5000, new Host.Condition() {
			public boolean holds() {
				return MIDletBridge.getMIDletContext(none) == null;
			}
		}));
	}
}

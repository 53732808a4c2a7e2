package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Jobs 2 and 3: the launcher menu and the download from a web folder, driven through the screens' commands. */
public class LauncherTest {

	static MIDlet midlet;
	HttpServer server;

	/** Starts the MIDlet with no movie (the launcher); download=true stands in for the JAD's ui.download=true. */
	static MIDlet launcher(boolean download) throws Exception {
		AppController.initialize();
		// With no recent file left from an earlier run, the source menu starts without a Recent
		// entry.
		new File(Host.boot(), "MachBlueApps/recent.txt").delete();
		midlet = Host.startMidlet();
		if (download) {
			// The flag is set and the controller initialized and started again, so the menu comes
			// up with Download.
			AppConfig.downloadUi = true;
			AppController.initialize();
			AppController.start();
		}
		return midlet;
	}

	@After
	public void tearDown() {
		// The flag is static and would otherwise carry into the next test.
		AppConfig.downloadUi = false;
		if (server != null)
			server.stop(0);
	}

	/** The screen shown once it is of the given class (fails after 5 s). */
	static <T> T shown(final Class<T> type) throws Exception {
		assertTrue("expected " + type.getSimpleName() + ", shown: " + describe(Host.current(midlet)), Host.waitFor(5000, new Host.Condition() {
			public boolean holds() {
				return type.isInstance(Host.current(midlet));
			}
		}));
		return type.cast(Host.current(midlet));
	}

	/** The list once it holds an entry with the given text; that entry is selected. */
	static <T extends List> T entry(final Class<T> type, final String text) throws Exception {
		assertTrue(text + " not in " + describe(Host.current(midlet)), Host.waitFor(5000, new Host.Condition() {
			public boolean holds() {
				Displayable d = Host.current(midlet);
				return type.isInstance(d) && index((List) d, text) >= 0;
			}
		}));
		if (type == FileBrowserList.class)
			idle(); // the listing has ended (it fills the list before it shows it again)
		T list = type.cast(Host.current(midlet));
		// Selecting the entry makes a following select command act on it.
		list.setSelectedIndex(index(list, text), true);
		return list;
	}

	/** Waits until the launcher's worker has run what was posted to it so far. */
	static void idle() throws Exception {
		// Relies on the worker running posts in order: once this one has run, everything posted
		// before it has run too.
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		AppController.get().navigator.post(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(5, java.util.concurrent.TimeUnit.SECONDS));
	}

	static String describe(Displayable d) {
		if (d instanceof List) {
			String s = d.getTitle() + ":";
			for (int i = 0; i < ((List) d).size(); i++)
				s += " " + ((List) d).getString(i);
			return s;
		}
		// Null when nothing is shown.
		return d == null ? null : d.getClass().getSimpleName() + " " + d.getTitle() + (d instanceof Alert ? " " + ((Alert) d).getString() : "");
	}

	static int index(List list, String text) {
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(text))
				return i;
		return -1;
	}

	/** Fires a screen's own command at the launcher's listener. */
	static void fire(Displayable screen, Command command) {
		assertNotNull("no command", command);
		// The launcher's listener gets the command directly, as it would from the key bound to it.
		AppController.getUi().commandAction(command, screen);
	}

	static Alert alert(String title, AlertType type) throws Exception {
		Alert alert = shown(Alert.class);
		assertEquals(title, alert.getTitle());
		assertEquals(type, alert.getType());
		return alert;
	}

	/** Dismisses an alert as its Done key does. */
	static void dismiss(Alert alert) throws Exception {
		// MicroEmulator's Alert keeps its dismiss listener in the static field defaultListener.
		Field f = Alert.class.getDeclaredField("defaultListener");
		f.setAccessible(true);
		((CommandListener) f.get(null)).commandAction(Alert.DISMISS_COMMAND, alert);
	}

	/** A FileBrowser once its listing has run (it then has its commands). */
	static FileBrowser browser(final String entry) throws Exception {
		final FileBrowser b = entry(FileBrowser.class, entry);
		Host.waitFor(2000, new Host.Condition() {
			public boolean holds() {
				// The commands exist only once the listing has run.
				return b.backCommand != null;
			}
		});
		return b;
	}

	/** Job 2: menu -> Launch -> System Root -> a movie opens behind the licence check; Recent; Exit. */
	@Test
	public void launchMenuOpensAFileAndRemembersIt() throws Exception {
		final String url = Host.put("MachBlueApps/a.swf", new Swf().background(0xFF0000).showFrame().bytes());
		launcher(false);
		LauncherMenu menu = shown(LauncherMenu.class);
		assertEquals("MachBlue Launcher", menu.getTitle());
		assertEquals(1, menu.size()); // no "Download" without ui.download
		fire(entry(LauncherMenu.class, "Launch"), menu.selectCommand);
		SourceMenu source = entry(SourceMenu.class, "System Root");
		assertEquals(-1, source.recentIndex);
		assertEquals(-1, source.manualIndex);
		fire(source, source.selectCommand);
		FileBrowser root = browser("a.swf");
		assertEquals("/root1/MachBlueApps/", root.getTitle());
		fire(root, root.openCommand);
		// the movie has no certificate: the DRM dialogue refuses it
		MessageScreen refusal = shown(MessageScreen.class);
		// The left soft key: Ok on the refusal.
		refusal.keyPressed(AppConfig.keyCodes[0]);
		// back in the launcher, the movie is now a recent one
		menu = shown(LauncherMenu.class);
		fire(menu, menu.selectCommand);
		source = entry(SourceMenu.class, "Recent");
		assertEquals(0, source.recentIndex);
		fire(source, source.selectCommand);
		ListMenu recent = entry(ListMenu.class, "a.swf");
		fire(recent, recent.infoCommand);
		assertEquals(url, alert("URL Info", AlertType.INFO).getString());
		dismiss((Alert) Host.current(midlet));
		recent = shown(ListMenu.class);
		fire(recent, recent.backCommand);
		fire(source = shown(SourceMenu.class), source.backCommand);
		menu = shown(LauncherMenu.class);
		try {
			fire(menu, menu.exitCommand);
		} catch (NullPointerException e) {
			// MicroEmulator drops the Display of a destroyed MIDlet; a phone ends the VM instead
		}
		assertNull(org.microemu.MIDletBridge.getMIDletContext(midlet));
	}

	/** Manual URL (with the download menu) launches a file that exists; otherwise an error alert. */
	@Test
	public void manualUrlRefusesAMissingFile() throws Exception {
		launcher(true);
		LauncherMenu menu = entry(LauncherMenu.class, "Download");
		// Waiting for "Download" first makes sure the menu was rebuilt with it; the command then
		// acts on the Launch entry.
		fire(entry(LauncherMenu.class, "Launch"), menu.selectCommand);
		SourceMenu source = entry(SourceMenu.class, "Manual URL");
		fire(source, source.selectCommand);
		UrlForm form = shown(UrlForm.class);
		assertEquals("Launch URL", form.getTitle());
		form.setString("file:///root1/MachBlueApps/none.swf");
		fire(form, form.okCommand);
		Alert alert = alert("Error Opening File", AlertType.ERROR);
		dismiss(alert);
		form = shown(UrlForm.class);
		form.setString(Host.put("MachBlueApps/m.swf", new Swf().showFrame().bytes()));
		fire(form, form.okCommand);
		shown(MessageScreen.class); // launched: the licence check refuses it (no certificate)
	}

	// ---- job 3 ----

	static final byte[] MOVIE = new Swf().background(0x00FF00).showFrame().bytes();

	/** An Apache-style index (well-formed, as the SAX parser needs): the entries are the links after the first hr. */
	static String index(String path, String... links) {
		StringBuilder s = new StringBuilder("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">\n<html>\n"
				+ "<head><title>Index of " + path + "</title></head><body><h1>Index of " + path + "</h1><pre>"
				+ "<img src=\"/icons/blank.gif\" alt=\"Icon \" /><a href=\"?C=N;O=D\">Name</a><hr />"
				+ "<img src=\"/icons/back.gif\" alt=\"[DIR]\" /><a href=\"/\">Parent Directory</a>\n");
		for (String link : links)
			s.append("<a href=\"").append(link).append("\">").append(link).append("</a>\n");
		return s.append("<hr /></pre></body></html>").toString();
	}

	void serve() throws Exception {
		// Port 0 lets the system pick a free port, which openWebFolder reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				String p = x.getRequestURI().getPath();
				// sub/ holds a link out of itself (../a.swf); gone.swf is listed but answers 404.
				byte[] body = p.equals("/apps/") ? index(p, "sub/", "a.swf", "big.swf", "gone.swf").getBytes()
						: p.equals("/apps/sub/") ? index(p, "b.swf", "../a.swf").getBytes()
						: p.endsWith("a.swf") || p.endsWith("b.swf") ? MOVIE
						: p.endsWith("big.swf") ? new byte[400000] : null;
				if (body == null) {
					// A length of -1 sends no body.
					x.sendResponseHeaders(404, -1);
					x.close();
					return;
				}
				if (body.length > 100000) // no keep-alive: the desktop HTTP client would drain the rest on close
					x.getResponseHeaders().set("Connection", "close");
				x.sendResponseHeaders(200, body.length);
				OutputStream out = x.getResponseBody();
				try {
					// 1000-byte chunks with 20 ms between them for big.swf: 400 chunks, about 8 s
					// in all.
					for (int i = 0; i < body.length; i += 1000) {
						out.write(body, i, Math.min(1000, body.length - i));
						out.flush();
						if (body.length > 100000)
							Thread.sleep(20);
					}
				} catch (InterruptedException e) {
				} finally {
					x.close();
				}
			}
		});
		server.start();
	}

	/** Starts the launcher with the download menu and opens Download -> HTTP on a folder of the test server. */
	void openWebFolder(String folder) throws Exception {
		serve();
		launcher(true);
		// Set before Download -> HTTP is chosen, which then lists this folder.
		AppController.get().baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + folder;
		LauncherMenu menu = entry(LauncherMenu.class, "Download");
		fire(menu, menu.selectCommand);
		SourceMenu source = entry(SourceMenu.class, "HTTP");
		fire(source, source.selectCommand);
	}

	/** Download -> HTTP: the web folder listed; Copy a folder, choose the destination, Paste. */
	@Test
	public void copiesAWebFolderIntoTheChosenFolder() throws Exception {
		openWebFolder("/apps/");
		FileBrowserList list = entry(FileBrowserList.class, "sub/");
		assertEquals("/apps/", list.getTitle());
		assertEquals(index(list, "Parent Directory"), -1);
		assertEquals(5, list.size()); // "/", sub/, a.swf, big.swf, gone.swf; not the column link before the hr
		// copyCommand acts on the selected folder, sub/.
		fire(list, list.copyCommand);
		FileBrowser dest = browser("..");
		assertEquals("/root1/MachBlueApps/", dest.getTitle());
		fire(dest, dest.pasteCommand);
		shown(LauncherMenu.class);
		File copied = new File(Host.fsRoot, "MachBlueApps/sub/b.swf");
		assertArrayEquals(MOVIE, Files.readAllBytes(copied.toPath()));
		assertFalse("a link out of the folder is not followed", new File(Host.fsRoot, "MachBlueApps/sub/a.swf").exists());
	}

	/** A file that is not there: "Paste Failed"; a slow one cancelled on its progress screen. */
	@Test
	public void pasteErrorsAndCancel() throws Exception {
		openWebFolder("/apps/");
		FileBrowserList list = entry(FileBrowserList.class, "gone.swf");
		fire(list, list.selectCommand);
		FileBrowser dest = browser("..");
		fire(dest, dest.pasteCommand);
		dismiss(alert("Paste Failed", AlertType.ERROR));
		SourceMenu source = entry(SourceMenu.class, "HTTP"); // back to the download menu
		fire(source, source.selectCommand);
		list = entry(FileBrowserList.class, "big.swf");
		fire(list, list.selectCommand);
		dest = browser("..");
		fire(dest, dest.pasteCommand);
		ProgressForm progress = shown(ProgressForm.class);
		assertEquals("big.swf", progress.getTitle());
		final ProgressForm form = progress;
		assertTrue("progress shown", Host.waitFor(3000, new Host.Condition() {
			public boolean holds() {
				Gauge g = (Gauge) form.get(0);
				// 400000 is big.swf's length; a value above 0 means bytes have arrived.
				return g.getMaxValue() == 400000 && g.getValue() > 0;
			}
		}));
		long cancelled = System.currentTimeMillis();
		fire(progress, progress.actionCommand);
		// the HTTP copy stops at once (the whole file takes 8 s) and reports that it did not complete
		assertEquals("Unsuccessful http copy", alert("Paste Failed", AlertType.ERROR).getString());
		assertTrue(System.currentTimeMillis() - cancelled < 4000);
		// No partial file is left behind.
		assertFalse(new File(Host.fsRoot, "MachBlueApps/big.swf").exists());
	}

	/** A web folder that cannot be read: "Can't show directory". */
	@Test
	public void unreadableWebFolder() throws Exception {
		openWebFolder("/missing/");
		alert("Can't show directory", AlertType.ERROR);
	}
}

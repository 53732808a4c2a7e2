/*
 * Exercises the player's native script objects (device queries, network, results file, launching,
 * PIM, FileReference, video and application packages) by building action code, playing it as a
 * one-frame movie and reading the root timeline's variables afterwards. The static helpers append
 * stack-machine code to a Swf.Actions builder: args pushes parameters, call and create wrap method
 * calls and constructors, and log installs handlers that append to the root variable "log". Each
 * test builds code starting from start(), plays it, then asserts on str(...) or polls with
 * waitLog, since events arrive asynchronously. Two tests run local HTTP servers on ephemeral ports
 * and stop them in finally.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** Job 13: the native script libraries, driven from a movie's action code. */
public class NativeLibrariesTest {

	/** Pushes values (String, "@variable" or int) in reverse, then their count. */
	static Swf.Actions args(Swf.Actions a, Object... args) {
		// Arguments go on the stack last first, so the first one sits just under the count:
		// args(a, "x", 5) pushes 5, "x", then 2.
		for (int i = args.length - 1; i >= 0; i--) {
			// A leading "@" marks a variable name: the name without "@" is pushed and GetVariable
			// replaces it with the variable's value, as in "@l" for the listener object.
			if (args[i] instanceof String && ((String) args[i]).startsWith("@"))
				a.push(((String) args[i]).substring(1)).op(0x1C);
			else if (args[i] instanceof String)
				a.push((String) args[i]);
			else
				a.push(((Number) args[i]).intValue());
		}
		// The count goes on top because the call, method call and new opcodes read it before the
		// arguments.
		return a.push(args.length);
	}

	/** result = obj.method(args...) (result null: the value is dropped). obj may be a path like "System". */
	static Swf.Actions call(Swf.Actions a, String result, String obj, String method, Object... values) {
		// The target name is pushed before the call's code so that after the call it sits under
		// the returned value, the order SetVariable expects.
		if (result != null)
			a.push(result);
		// obj is read with GetVariable, so a path such as "System" or a variable holding an object
		// both work.
		args(a, values).push(obj).op(0x1C).push(method).op(0x52);
		// With no target, Pop drops the returned value so nothing is left on the stack.
		return result != null ? a.op(0x1D) : a.op(0x17);
	}

	/** result = new cls(args...). */
	static Swf.Actions create(Swf.Actions a, String result, String cls, Object... values) {
		// Same layout as call: the name first, then the arguments, the class name and new, then
		// SetVariable stores the new object.
		a.push(result);
		return args(a, values).push(cls).op(0x40).op(0x1D);
	}

	/** obj.event = function (a0, a1, a2) { _root.log += a[arg] + ";" } (arg -1: the event's name). */
	static Swf.Actions log(Swf.Actions a, String obj, String event, int arg) {
		// Builds _root.log = _root.log + value + ";": _root and "log" stay on the stack for the
		// final SetMember while a second _root.log is read as the left operand.
		Swf.Actions body = new Swf.Actions().push("_root").op(0x1C).push("log").push("_root").op(0x1C).push("log")
				.op(0x4E);
		// With a negative arg the event's own name is logged, so the log shows which handler ran,
		// as in "onComplete;".
		if (arg < 0)
			body.push(event);
		else
			body.push("a" + arg).op(0x1C);
		// Two additions append the value and then ";", and SetMember stores the result back into
		// _root.log.
		body.op(0x47).push(";").op(0x47).op(0x4F);
		// The handler is stored as a member of obj's value under the event name; defineFunction
		// with an empty name leaves the function on the stack for SetMember.
		a.push(obj).op(0x1C).push(event);
		return a.defineFunction("", new String[] { "a0", "a1", "a2" }, body).op(0x4F);
	}

	/**
	 * Sets log to an empty string so the first handler appends to "" and assertions can match
	 * exact text such as "true;".
	 */
	static Swf.Actions start() {
		return new Swf.Actions().set("log", new Swf.Actions().push(""));
	}

	/**
	 * Wraps the code in a one-frame movie on a white background and plays it under the given file
	 * name.
	 */
	static VideoDisplay play(String name, Swf.Actions a) throws Exception {
		return Host.play(name, new Swf().background(0xFFFFFF).action(a).showFrame().bytes());
	}

	/**
	 * Converts with the script runtime's own string conversion, so numbers and booleans compare as
	 * the script would print them, e.g. "42" or "true".
	 */
	static String str(String name) {
		return ScriptRuntime.toStr(Engine.getRoot().getValue(name));
	}

	/**
	 * Polls for up to 3000 ms; returns false if the text never appears, which the callers pass to
	 * assertTrue with the log as message.
	 */
	static boolean waitLog(final String text) throws Exception {
		return Host.waitFor(3000, new Host.Condition() {
			public boolean holds() {
				return str("log").indexOf(text) >= 0;
			}
		});
	}

	@Test
	public void vibrationVmPowerPhoneAndPimAnswerScript() throws Exception {
		// The device values are supplied as system properties before the movie plays and removed
		// in finally so later tests start without them.
		System.setProperty("microedition.locale", "fr-FR");
		System.setProperty("batterylevel", "42");
		System.setProperty("com.nokia.mid.imei", "350000000000001");
		try {
			Swf.Actions a = start();
			call(a, null, "Vibration", "start", 500);
			call(a, "vib", "Vibration", "getStatus"); // MicroEmulator's Display.vibrate refuses: no vibrator
			call(a, "lang", "VM", "getLanguage");
			call(a, "priv", "VM", "getPrivateObject", "0011223344556677", "file:///root1/device.swf"); // no valid key
			call(a, "bat", "Power", "getBatteryLevel");
			// IMEI is a property of Phone, not a method: GetMember reads it and SetVariable stores
			// it in "imei".
			a.push("imei").push("Phone").op(0x1C).push("IMEI").op(0x4E).op(0x1D);
			call(a, "free", "PIM", "getFreeSpace", 0);
			play("device.swf", a);
			assertEquals("0", str("vib")); // NOT_AVAILABLE
			assertEquals("fr", str("lang"));
			assertSame(ScriptRuntime.UNDEFINED, Engine.getRoot().getValue("priv"));
			assertEquals("42", str("bat"));
			assertEquals("350000000000001", str("imei"));
			// Free space is compared as a double with a 5e8-byte tolerance because the disk's free
			// space can change between the two reads.
			assertEquals(Host.fsRoot.getFreeSpace(), Double.parseDouble(str("free")), 5e8); // may be above 2 GB
		} finally {
			System.getProperties().remove("microedition.locale");
			System.getProperties().remove("batterylevel");
			System.getProperties().remove("com.nokia.mid.imei");
		}
	}

	@Test
	public void networkConnectReachesListenersAndUserAgentCarriesExtra() throws Exception {
		Swf.Actions a = start();
		// A plain Object serves as the listener; its onConnect handler logs its first argument, so
		// "true;" means the connection was reported as successful.
		create(a, "l", "Object");
		log(a, "l", "onConnect", 0);
		call(a, null, "Network", "addListener", "@l");
		call(a, "ok", "Network", "connect");
		call(a, "state", "Network", "getState");
		// The second argument, "test", is the extra text expected inside the user agent's
		// parenthesised part.
		call(a, null, "Network", "setUserAgent", 0, "test");
		call(a, "ua", "Network", "getUserAgent");
		play("network.swf", a);
		assertEquals("true;", str("log"));
		assertEquals("2", str("state"));
		assertTrue(str("ua"), str("ua").indexOf("(JSWF/6.7; J2ME; test)") > 0);
	}

	@Test
	public void saveResultsAndQuitWritesTheResultFile() throws Exception {
		System.setProperty("resultFile", "file:///root1/out.txt");
		try {
			Swf.Actions a = start();
			// Calls the global function saveResultsAndQuit with one argument, the JSON text, and
			// drops its return value.
			a.push("{\"score\":3}").push(1).push("saveResultsAndQuit").op(0x3D).op(0x17);
			play("results.swf", a);
			File out = new File(Host.fsRoot, "out.txt");
			// The file is written asynchronously, so the test waits up to three seconds for it to
			// exist before reading it.
			assertTrue(Host.waitFor(3000, () -> out.exists()));
			assertEquals("{\"score\":3}", new String(java.nio.file.Files.readAllBytes(out.toPath())));
		} finally {
			System.getProperties().remove("resultFile");
		}
	}

	@Test
	public void launchOfAnotherMovieRestartsThePlayerAndOtherwiseReportsToSystem() throws Exception {
		// The second movie only sets the variable second to "yes", which proves later that it, not
		// the first movie, is running.
		Host.put("second.swf", new Swf().background(0xFFFFFF).action(new Swf.Actions().set("second", new Swf.Actions().push("yes"))).showFrame().bytes());
		Swf.Actions a = start();
		log(a, "System", "onLaunchResult", 0);
		// A mailto URL is rejected at once (false), while the http URL is accepted (true) and its
		// outcome arrives later through onLaunchResult.
		call(a, "bad", "System", "launch", "mailto:nobody@example.com");
		call(a, "r", "System", "launch", "http://127.0.0.1:9/page.html");
		play("launch.swf", a);
		assertEquals("false", str("bad"));
		assertEquals("true", str("r"));
		assertTrue(str("log"), waitLog("false;"));
		Swf.Actions b = new Swf.Actions();
		// Launching a movie file replaces the running one, so the test next waits for the player's
		// message screen and confirms it as PlayTest.open does.
		call(b, null, "System", "launch", "file:///root1/second.swf");
		play("launch2.swf", b);
		// The current MIDlet is fetched after the launch because the restart shows its screen
		// there.
		final com.quadarix.hosts.cldc.SwfMidlet midlet = (com.quadarix.hosts.cldc.SwfMidlet) org.microemu.MIDletBridge.getCurrentMIDlet();
		assertTrue(Host.waitFor(3000, () -> Host.current(midlet) instanceof MessageScreen)); // the licence check again
		midlet.player.configure(true, 1);
		assertTrue(Host.waitFor(3000, () -> Engine.instance() != null && Engine.getRoot() != null && "yes".equals(str("second"))));
	}

	@Test
	public void pimListsItemsOfATypeAndMakesItemsFromPimUrls() throws Exception {
		// Three files are stored; only the two images, one in a subfolder, are expected in the
		// listing, so the text file must be filtered out and subfolders searched.
		Host.put("MachBlueApps/pics/a.png", new byte[] { 1 });
		Host.put("MachBlueApps/pics/deep/b.jpg", new byte[] { 2 });
		Host.put("MachBlueApps/pics/notes.txt", new byte[] { 3 });
		Swf.Actions a = start();
		call(a, "list", "PIM", "openItemList", 0, 1, "pics");
		// The onItems handler stores its first argument, the item array, in _root.found for the
		// test to inspect.
		Swf.Actions body = new Swf.Actions().push("_root").op(0x1C).push("found").push("a0").op(0x1C).op(0x4F);
		a.push("list").op(0x1C).push("onItems").defineFunction("", new String[] { "a0" }, body).op(0x4F);
		call(a, "ok", "list", "getFirst", 10);
		call(a, "item", "PIM", "getItem", "pim://PHONE_MEMORY/image/pics/a.png");
		a.push("type").push("item").op(0x1C).push("type").op(0x4E).op(0x1D);
		// An unknown memory name in the PIM URL makes getItem return undefined rather than an
		// item.
		call(a, "bad", "PIM", "getItem", "pim://NOWHERE/image/x.png");
		play("pim.swf", a);
		assertEquals("1", str("type"));
		assertSame(ScriptRuntime.UNDEFINED, Engine.getRoot().getValue("bad"));
		// The items arrive through onItems after the movie starts, so the test polls until found
		// holds an object.
		assertTrue(Host.waitFor(3000, () -> Engine.getRoot().getValue("found") instanceof ScriptObject));
		ScriptObject found = (ScriptObject) Engine.getRoot().getValue("found");
		java.util.List<String> urls = new java.util.ArrayList<>();
		for (int i = 0; i < ScriptRuntime.toInt32(found.getValue("length")); i++)
			urls.add(ScriptRuntime.toStr(((ScriptObject) found.getValue(String.valueOf(i))).getValue("url")));
		// The URLs are sorted because the test does not rely on the order the items are listed in.
		java.util.Collections.sort(urls);
		assertEquals("[pim://PHONE_MEMORY/image/pics/a.png, pim://PHONE_MEMORY/image/pics/deep/b.jpg]", urls.toString());
	}

	@Test
	public void fileReferenceDownloadsAndUploadsOverHttp() throws Exception {
		final java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();
		final StringBuilder queries = new StringBuilder();
		// Port 0 lets the system choose a free port; base is built from the actual port
		// afterwards.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			// Every request's query and body are recorded, so the test can check the
			// authentication suffix and the uploaded multipart body.
			queries.append(x.getRequestURI().getQuery()).append(';');
			byte[] in = readAll(x.getRequestBody());
			received.write(in, 0, in.length);
			boolean found = !x.getRequestURI().getPath().equals("/missing");
			byte[] out = "payload".getBytes();
			// A length of -1 sends the 404 with no body; other paths get "payload", 7 bytes.
			x.sendResponseHeaders(found ? 200 : 404, found ? out.length : -1);
			if (found)
				x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			Swf.Actions a = start();
			// The authentication parameter "?sid=7" is added to HTTP requests, which the server
			// records as the query "sid=7".
			call(a, null, "Device", "setParameter", "Network", "Authentication", "?sid=7"); // appended to HTTP URLs
			create(a, "f", "FileReference", "./dl/got.bin");
			log(a, "f", "onComplete", -1);
			log(a, "f", "onHTTPError", 1);
			call(a, "ok", "f", "download", base + "/file.bin");
			play("fileref.swf", a);
			assertEquals("true", str("ok"));
			assertTrue(str("log"), waitLog("onComplete;"));
			assertEquals("sid=7;", queries.toString());
			// Cleared once the download's query is checked, so the upload and missing-file
			// requests carry no suffix; finally clears it again if an assertion fails.
			AppConfig.authentication = "";
			assertEquals("payload", new String(java.nio.file.Files.readAllBytes(new File(Host.fsRoot, "MachBlueApps/dl/got.bin").toPath())));
			ScriptObject f = (ScriptObject) Engine.getRoot().getValue("f");
			// size is 7, the byte length of "payload".
			assertEquals("7", ScriptRuntime.toStr(f.getValue("size")));
			assertEquals(new File(Host.fsRoot, "MachBlueApps/dl/got.bin").lastModified(), ((DateObject) f.getValue("modificationDate")).time);

			Swf.Actions b = start();
			create(b, "f", "FileReference", "./dl/got.bin");
			log(b, "f", "onOpen", -1);
			log(b, "f", "onProgress", -1);
			log(b, "f", "onComplete", -1);
			log(b, "f", "onHTTPError", 1);
			call(b, null, "f", "upload", base + "/upload");
			// This SetVariable runs after upload returns, so "done" shows the frame's remaining
			// code ran in the same pass.
			b.set("after", new Swf.Actions().push("done"));
			play("upload.swf", b);
			waitLog("onComplete;");
			// the events reach the script on the worker thread under the engine lock: none is lost, the frame runs once
			assertTrue(str("log"), str("log").matches("onOpen;(onProgress;)+onComplete;"));
			assertEquals("done", str("after"));
			String body = received.toString();
			assertTrue(body, body.contains("name=\"Filedata\"; filename=\"got.bin\"") && body.contains("payload"));

			Swf.Actions c = start();
			create(c, "f", "FileReference", "./dl/none.bin");
			log(c, "f", "onComplete", -1);
			log(c, "f", "onHTTPError", 1);
			// /missing answers 404, which onHTTPError logs through its second argument.
			call(c, null, "f", "download", base + "/missing");
			play("missing.swf", c);
			assertTrue(str("log"), waitLog("404;"));
		} finally {
			AppConfig.authentication = "";
			server.stop(0);
		}
	}

	/**
	 * Reads until read returns 0 or -1 and returns everything read.
	 */
	static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	@Test
	public void videoStreamWithoutAPlayerReportsItsErrorState() throws Exception {
		// Four zero bytes that the video player cannot use, so playing it goes through opening to
		// an error state.
		Host.put("clip.3gp", new byte[] { 0, 0, 0, 0 });
		Swf.Actions a = start();
		create(a, "s", "VideoStream");
		log(a, "s", "onStateChange", 0);
		create(a, "w", "VideoWindow");
		call(a, null, "w", "attachStream", "@s");
		call(a, null, "w", "setPosition", 10, 20, 100, 80);
		call(a, null, "s", "play", "mba:///application/x"); // an address that cannot be resolved: reported, closed
		call(a, "ok", "s", "play", "file:///root1/clip.3gp");
		play("video.swf", a);
		assertEquals("true", str("ok"));
		// The first play of an unresolvable address fails and closes, then the file play reports
		// opening, error and closed in order.
		assertTrue(str("log"), waitLog("7;1;3;8;1;")); // STREAM_NOT_FOUND, CLOSED, then OPENING, ERROR, CLOSED
		// _x of the window comes from setPosition's first argument, 10.
		assertEquals("10", ScriptRuntime.toStr(((ScriptObject) Engine.getRoot().getValue("w")).getValue("_x")));
	}

	/** A plain ustar archive of the given entries (name, bytes, name, bytes ...). */
	static byte[] tar(Object... entries) {
		// Builds a ustar archive: each entry is a 512-byte header, the data, then zero padding to
		// a multiple of 512, and two zero blocks end the archive.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int e = 0; e < entries.length; e += 2) {
			byte[] data = (byte[]) entries[e + 1];
			byte[] h = new byte[512];
			field(h, 0, (String) entries[e]);
			field(h, 100, "0000644");
			field(h, 108, "0000000");
			field(h, 116, "0000000");
			// The size field holds the data length as 11 octal digits, e.g. 7 bytes become
			// "00000000007".
			field(h, 124, String.format("%011o", data.length));
			field(h, 136, "00000000000");
			// The checksum field counts as eight spaces while the header's bytes are summed, as
			// the ustar format requires; the real sum is then written over it in octal.
			java.util.Arrays.fill(h, 148, 156, (byte) ' ');
			h[156] = '0';
			field(h, 257, "ustar");
			int sum = 0;
			for (byte b : h)
				sum += b & 0xFF;
			field(h, 148, String.format("%06o", sum));
			out.write(h, 0, 512);
			out.write(data, 0, data.length);
			// Pads to the next block: 7 bytes need 505 zeros, while a 512-byte entry needs (512 -
			// 0) % 512 = 0.
			out.write(new byte[(512 - data.length % 512) % 512], 0, (512 - data.length % 512) % 512);
		}
		out.write(new byte[1024], 0, 1024);
		return out.toByteArray();
	}

	static void field(byte[] header, int at, String text) {
		byte[] b = text.getBytes();
		System.arraycopy(b, 0, header, at, b.length);
	}

	/**
	 * The URLs go inside XML elements, so each '&' is written as &amp;; the launch command uses
	 * CDATA so its % placeholders stay literal.
	 */
	static String mbd(String version, String download, String update) {
		return "<mbd version=\"1.0\"><vendorId>acme</vendorId><appId>game</appId><version>" + version + "</version>"
				+ "<installSize>9000</installSize><downloadURL>" + download.replace("&", "&amp;") + "</downloadURL><updateURL>"
				+ update.replace("&", "&amp;") + "</updateURL><launchCmd><![CDATA[%INSTALL_DIR%game.swf]]></launchCmd></mbd>";
	}

	@Test
	public void applicationInstallsLaunchesUpdatesAndUninstallsItsPackage() throws Exception {
		byte[] game = new Swf().background(0xFFFFFF).action(new Swf.Actions().set("game", new Swf.Actions().push("on"))).showFrame().bytes();
		// The server serves whatever this map holds by request path, so the test can add, replace
		// and remove packages and update manifests while it runs.
		final java.util.Map<String, byte[]> files = new java.util.HashMap<>();
		files.put("/game.mba", tar("game.swf", game, "level.txt", "level 1".getBytes()));
		files.put("/game2.mba", tar("game.swf", game, "level.txt", "level 2".getBytes()));
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] body = files.get(x.getRequestURI().getPath());
			x.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null)
				x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// The update URL for the next version carries a query with '&', which the saved
			// manifest must keep intact when it is read back for the update.
			String mbd = mbd("1.2", base + "/game.mba?v=1.2&os=midp", base + "/update.mbu?from=1.2&to=next");
			files.put("/update.mbu", ("<mbu version=\"1.0\"><importance>OPTIONAL</importance>"
					+ mbd("1.3", base + "/game2.mba", base + "/update.mbu?from=1.3&to=next") + "</mbu>").getBytes());
			Swf.Actions a = start();
			create(a, "x", "XML", mbd);
			create(a, "app", "Application", "@x");
			log(a, "app", "onInstall", 0);
			call(a, "ok", "app", "install", 0);
			play("install.swf", a);
			assertEquals("true", str("ok"));
			assertTrue(str("log"), waitLog("3;")); // DONE
			// Installing unpacks the archive into MachBlueApps/vendorId/appId and saves the
			// manifest there.
			File dir = new File(Host.fsRoot, "MachBlueApps/acme/game");
			assertEquals("level 1", new String(java.nio.file.Files.readAllBytes(new File(dir, "level.txt").toPath())));
			assertArrayEquals(game, java.nio.file.Files.readAllBytes(new File(dir, "game.swf").toPath()));
			assertTrue(new File(dir, "manifest.mbd").exists());

			// the installed application, found again through its PIM URL: launched, then uninstalled
			String item = "pim://PHONE_MEMORY/application/acme/game/manifest.mbd";
			Swf.Actions b = start();
			call(b, "app", "PIM", "getItem", item);
			call(b, "state", "app", "getState");
			call(b, "launched", "app", "launch");
			play("launcher.swf", b);
			assertEquals("2", str("state")); // INSTALLED
			assertEquals("true", str("launched"));
			final com.quadarix.hosts.cldc.SwfMidlet midlet = (com.quadarix.hosts.cldc.SwfMidlet) org.microemu.MIDletBridge.getCurrentMIDlet();
			assertTrue(Host.waitFor(3000, () -> Host.current(midlet) instanceof MessageScreen)); // the licence check
			midlet.player.configure(true, 1);
			assertTrue(Host.waitFor(3000, () -> Engine.instance() != null && Engine.getRoot() != null && "on".equals(str("game"))));

			Swf.Actions u = start();
			call(u, "app", "PIM", "getItem", item);
			log(u, "app", "onUpdate", 0);
			call(u, "ok", "app", "update");
			play("update.swf", u);
			assertTrue(str("log"), waitLog("3;"));
			assertEquals("level 2", new String(java.nio.file.Files.readAllBytes(new File(dir, "level.txt").toPath())));
			assertEquals("1.3", ScriptRuntime.toStr(((ScriptObject) Engine.getRoot().getValue("app")).getValue("version")));

			// the saved manifest (its update URL holds an '&') is read again; the next update fails, its package
			// missing, then its manifest: the installed version stays
			files.put("/update.mbu", ("<mbu version=\"1.0\"><importance>OPTIONAL</importance>"
					+ mbd("1.4", base + "/game3.mba", base + "/update.mbu") + "</mbu>").getBytes());
			// Each pass removes /update.mbu afterwards: the first pass finds the manifest but not
			// game3.mba, the second finds no manifest, and both must leave the state at 2.
			for (int i = 0; i < 2; i++, files.remove("/update.mbu")) {
				Swf.Actions f = start();
				call(f, "app", "PIM", "getItem", item);
				log(f, "app", "onUpdate", 0);
				call(f, "ok", "app", "update");
				play("failed" + i + ".swf", f);
				assertEquals("true", str("ok"));
				assertTrue(str("log"), waitLog("4;")); // FAILED
				assertEquals("2", ScriptRuntime.toStr(((ScriptObject) Engine.getRoot().getValue("app")).callMethod("getState", ArgList.EMPTY)));
			}

			Swf.Actions c = start();
			call(c, "app", "PIM", "getItem", item);
			log(c, "app", "onUninstall", 0);
			call(c, "gone", "app", "uninstall");
			play("uninstall.swf", c);
			assertEquals("true", str("gone"));
			assertTrue(str("log"), waitLog("3;"));
			assertFalse(dir.exists());
		} finally {
			server.stop(0);
		}
	}
}

/*
 * Builds ActionScript bytecode with small push-and-op helpers, wraps it in a one-frame movie,
 * plays it through Host, and polls _root until a variable the script sets appears; the load tests
 * then check what the script saw and what loopback servers logged. The helpers are also used by
 * other test classes. Each helper appends to the Actions object it is given and returns it, so
 * calls chain; argument lists go on the stack last-to-first, followed by their count. The static
 * server and the requests log are shared by every test in the class, and the log is never cleared.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Job 10: XML, MovieClipLoader, loadMovie and XMLSocket load from files and from loopback servers, and the script's
 * listeners hear of it. Also the script-building helpers the SharedObject and suspend tests use.
 */
public class LoadTest {

	/** Script building: pushes and the common statements. */
	static Swf.Actions a() {
		return new Swf.Actions();
	}

	/** pushes the value of a variable, or of a path a.b.c. */
	static Swf.Actions val(Swf.Actions a, String path) {
		// Splits the path on dots: the first op reads the first part as a variable, and each later
		// op reads a member of the value below it, so "this.firstChild.nodeName" takes three
		// lookups.
		String[] p = path.split("\\.");
		a.push(p[0]).op(0x1C);
		for (int i = 1; i < p.length; i++)
			a.push(p[i]).op(0x4E);
		return a;
	}

	/** pushes a list of values (String, Integer, or Swf.Actions already holding code that pushes one value). */
	static Swf.Actions args(Swf.Actions a, Object... args) {
		// Pushes in reverse and then the count, so args(a, "x", 2) leaves 2, "x" and the count 2
		// on top, the order the call and new ops expect.
		for (int i = args.length - 1; i >= 0; i--) {
			Object o = args[i];
			if (o instanceof String) a.push((String) o);
			else if (o instanceof Swf.Actions) a.append((Swf.Actions) o);
			else a.push(((Number) o).intValue());
		}
		return a.push(args.length);
	}

	/** var = new Cls(args). */
	static Swf.Actions newObj(Swf.Actions a, String var, String cls, Object... args) {
		// The variable name goes on first so that it sits under the constructed object when the
		// final op stores it.
		a.push(var);
		return args(a, args).push(cls).op(0x40).op(0x1D);
	}

	/** [result =] obj.method(args) (obj null: a global function). */
	static Swf.Actions call(Swf.Actions a, String result, String obj, String method, Object... args) {
		// The result name is pushed before the arguments so it ends up under the returned value;
		// with no result, the last op discards the returned value instead.
		if (result != null) a.push(result);
		args(a, args);
		if (obj == null) a.push(method).op(0x3D);
		else val(a, obj).push(method).op(0x52);
		return a.op(result != null ? 0x1D : 0x17);
	}

	/** obj.member = function(params) { body }. */
	static Swf.Actions handler(Swf.Actions a, String obj, String member, String[] params, Swf.Actions body) {
		// Object and member name are pushed before the anonymous function is defined, so the final
		// op stores the function as that member.
		val(a, obj).push(member);
		return a.function("", params, null, 0, body).op(0x4F);
	}

	/** _root.name = value (code pushing one value). */
	static Swf.Actions out(String name, Swf.Actions value) {
		return val(a(), "_root").push(name).append(value).op(0x4F);
	}

	/** pushes the joined string of the values, separated by ",". */
	static Swf.Actions join(String... paths) {
		Swf.Actions a = a();
		for (int i = 0; i < paths.length; i++) {
			// For two or more values, each one after the first gets "," appended to the text so
			// far and then itself appended: join("ok", "this.loaded") yields ok + "," +
			// this.loaded. A single value is added to "" so it arrives as a string; with no
			// values, nothing is pushed.
			if (i > 0) a.push(",").op(0x47);
			val(a, paths[i]);
			if (i > 0) a.op(0x47);
			else if (paths.length == 1) a.push("").op(0x47);
		}
		return a;
	}

	static Swf movie(Swf.Actions code) {
		// The script becomes the single action block of the one shown frame, on a white
		// background.
		return new Swf().background(0xFFFFFF).action(code.op(0x07)).showFrame();
	}

	/**
	 * Counter for unique names: the first play call uses l1.swf, the next l2.swf, so no test gets
	 * a movie the player kept from an earlier one.
	 */
	private static int count;

	/** Plays the movie (under a new file name: the player keeps loaded movies by URL) and waits until _root[name] is set; returns it as a string. */
	static String play(Swf.Actions code, String name, long ms) throws Exception {
		return play("l" + (++count) + ".swf", code, name, ms);
	}

	static String play(String file, Swf.Actions code, String name, long ms) throws Exception {
		open(file, movie(code).bytes());
		return waitVar(name, ms);
	}

	/** Host.play, and waits until the new movie's root has taken the old one's place. */
	static VideoDisplay open(String file, byte[] movie) throws Exception {
		// The old root is taken before Host.play, so the wait ends only once a different root
		// exists; reading variables sooner could hit the previous movie's root. The wait's result
		// is not checked.
		final Object old = Engine.instance() == null ? null : Engine.getRoot();
		VideoDisplay canvas = Host.play(file, movie);
		Host.waitFor(3000, new Host.Condition() {
			public boolean holds() { return Engine.getRoot() != null && Engine.getRoot() != old; }
		});
		return canvas;
	}

	static String waitVar(final String name, long ms) throws Exception {
		Host.waitFor(ms, new Host.Condition() {
			// Polls until the root variable is defined, then converts it to a string; after a
			// timeout it returns whatever is there, so the caller's assertEquals reports the
			// mismatch.
			public boolean holds() { return Engine.getRoot().getValue(name) != ScriptRuntime.UNDEFINED; }
		});
		return ScriptRuntime.toStr(Engine.getRoot().getValue(name));
	}

	/**
	 * Holds only the most recent server, because each call to http replaces it; a test that starts
	 * two servers must keep the first one itself.
	 */
	static HttpServer server;
	/**
	 * A StringBuffer, since the server threads append while the test thread reads; tests match
	 * paths unique to themselves because entries from earlier tests stay in it.
	 */
	static StringBuffer requests = new StringBuffer();

	/**
	 * Starts a loopback HTTP server answering every request with body (null: 404) and the headers (name, value ...);
	 * returns its base URL. Requests are logged as "METHOD URI BODY", with " Cookie: ..." when one was sent.
	 */
	static String http(final byte[] body, final String... headers) throws Exception {
		// Port 0 binds a free loopback port, so parallel servers never clash; the returned URL
		// carries the real port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				InputStream in = x.getRequestBody();
				java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
				// Reads the whole request body so a POSTed document can be logged; an empty body
				// leaves two spaces between the URI and the cookie part.
				for (int c; (c = in.read()) >= 0;) b.write(c);
				String cookie = x.getRequestHeaders().getFirst("Cookie");
				requests.append(x.getRequestMethod() + " " + x.getRequestURI() + " " + b + (cookie != null ? " Cookie: " + cookie : "") + "\n");
				for (int i = 0; i < headers.length; i += 2)
					x.getResponseHeaders().add(headers[i], headers[i + 1]);
				// A length of -1 sends no body with the 404, while the 200 uses a fixed length
				// equal to body.length.
				x.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream o = x.getResponseBody();
				if (body != null) o.write(body);
				o.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Test
	public void xmlLoadsAFileBesideTheMovie() throws Exception {
		Host.put("xml/a.xml", "<top><b>x</b></top>".getBytes());
		Swf.Actions s = a();
		newObj(s, "x", "XML");
		handler(s, "x", "onLoad", new String[] { "ok" }, out("r1", join("ok", "this.firstChild.nodeName", "this.loaded")));
		call(s, null, "x", "load", "a.xml");
		assertEquals("true,top,true", play("xml/m.swf", s, "r1", 3000));
	}

	@Test
	public void xmlSendAndLoadPostOverHttp() throws Exception {
		String url = http("<reply>ok</reply>".getBytes());
		try {
			Swf.Actions s = a();
			newObj(s, "x", "XML", "<q>hi</q>");
			newObj(s, "y", "XML");
			handler(s, "y", "onLoad", new String[] { "ok" }, out("r2", join("ok", "this.firstChild.nodeName")));
			call(s, null, "x", "sendAndLoad", url + "sl", a().push("y").op(0x1C));
			call(s, null, "x", "send", url + "s");
			assertEquals("true,reply", play(s, "r2", 3000));
			// send gives the script no callback, so the test polls the log for its POST before
			// asserting both lines exactly, including the newline that ends each entry.
			Host.waitFor(2000, new Host.Condition() {
				public boolean holds() { return requests.indexOf("POST /s <q>hi</q>") >= 0; }
			});
			assertTrue(requests.toString(), requests.indexOf("POST /sl <q>hi</q>\n") >= 0);
			assertTrue(requests.toString(), requests.indexOf("POST /s <q>hi</q>\n") >= 0);
		} finally {
			server.stop(0);
		}
	}

	/** The session cookie set by the first of two redirects reaches the document they lead to. */
	@Test
	public void redirectsCarryTheSessionCookie() throws Exception {
		String url = http("<doc/>".getBytes());
		// The longer context "/r" takes /r1 and /r2 but not /cookied, which the root handler logs;
		// only /r1 sets the cookie, so the log line proves the cookie survived the second
		// redirect.
		server.createContext("/r", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				boolean first = x.getRequestURI().getPath().equals("/r1");
				if (first) x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
				x.getResponseHeaders().add("Location", first ? "/r2" : "/cookied");
				x.sendResponseHeaders(302, -1);
				x.close();
			}
		});
		try {
			Swf.Actions s = a();
			newObj(s, "x", "XML");
			handler(s, "x", "onLoad", new String[] { "ok" }, out("r3", join("ok", "this.firstChild.nodeName")));
			call(s, null, "x", "load", url + "r1");
			assertEquals("true,doc", play(s, "r3", 3000));
			assertTrue(requests.toString(), requests.indexOf("GET /cookied  Cookie: JSESSIONID=s1\n") >= 0);
		} finally {
			server.stop(0);
		}
	}

	/** A document the server marks stale at once (max-age=0 with an ETag, or no-cache after max-age) is loaded anew. */
	@Test
	public void staleDocumentsAreFetchedAgain() throws Exception {
		// The first server is saved before the second call to http overwrites the shared field;
		// the paths /stale0 and /nocache make the log entries of the two servers distinct.
		String zero = http("<a/>".getBytes(), "ETag", "\"1\"", "Cache-Control", "max-age=0") + "stale0";
		HttpServer first = server;
		String noCache = http("<a/>".getBytes(), "Cache-Control", "max-age=60, no-cache") + "nocache";
		try {
			Swf.Actions s = a();
			String[][] loads = { { "x1", "y1", zero, "r4" }, { "x2", "y2", noCache, "r5" } };
			for (String[] l : loads) { // x loads the document, then y loads it again
				newObj(s, l[0], "XML");
				newObj(s, l[1], "XML");
				handler(s, l[0], "onLoad", new String[] { "ok" }, call(a(), null, "_root." + l[1], "load", l[2]));
				handler(s, l[1], "onLoad", new String[] { "ok" }, out(l[3], join("ok")));
				call(s, null, l[0], "load", l[2]);
			}
			assertEquals("true", play(s, "r4", 3000));
			assertEquals("true", waitVar("r5", 3000));
			String log = requests.toString();
			// Splitting with limit -1 keeps trailing empty parts, so n occurrences give n+1 parts;
			// two parts here would mean the second load had been served from a cache.
			assertEquals(log, 2, log.split("GET /stale0 ", -1).length - 1);
			assertEquals(log, 2, log.split("GET /nocache ", -1).length - 1);
		} finally {
			first.stop(0);
			server.stop(0);
		}
	}

	/** A child movie setting _root.child once it runs. */
	static byte[] child(String value) {
		return movie(out("child", a().push(value))).bytes();
	}

	@Test
	public void movieClipLoaderLoadsOverHttpAndTellsItsListener() throws Exception {
		String url = http(child("web"));
		try {
			Swf.Actions s = a();
			s.push("log").push("").op(0x1D);
			call(s, null, "_root", "createEmptyMovieClip", "m", 1);
			newObj(s, "mcl", "MovieClipLoader");
			newObj(s, "l", "Object");
			String[] events = { "onLoadStart", "onLoadProgress", "onLoadComplete", "onLoadInit" };
			for (String e : events)
				handler(s, "l", e, new String[] { "t" }, out("log", a().push("log").op(0x1C).push(e + " ").op(0x47)));
			call(s, null, "mcl", "addListener", a().push("l").op(0x1C));
			newObj(s, "l2", "Object");
			// Pushes the target, the count 1, mcl and the method name, so the call is
			// mcl.getProgress(t); the member read appended below takes its bytesTotal, which must
			// equal the child movie's served length.
			Swf.Actions progress = a().push("t").op(0x1C).push(1).push("mcl").op(0x1C).push("getProgress").op(0x52);
			handler(s, "l2", "onLoadInit", new String[] { "t" }, out("total", progress.push("bytesTotal").op(0x4E)));
			call(s, null, "mcl", "addListener", a().push("l2").op(0x1C));
			call(s, null, "mcl", "loadClip", url + "child.swf", a().push("m").op(0x1C));
			assertEquals("web", play(s, "child", 3000));
			// The child can set its variable before onLoadInit fires, so the full event order is
			// checked only after the log ends with that event.
			Host.waitFor(1000, new Host.Condition() {
				public boolean holds() { return ScriptRuntime.toStr(Engine.getRoot().getValue("log")).endsWith("onLoadInit "); }
			});
			assertEquals("onLoadStart onLoadProgress onLoadComplete onLoadInit ", ScriptRuntime.toStr(Engine.getRoot().getValue("log")));
			assertEquals("" + child("web").length, waitVar("total", 1000));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void loadMovieReplacesAClipFromAFile() throws Exception {
		String url = Host.put("child.swf", child("file"));
		Swf.Actions s = a();
		call(s, null, "_root", "createEmptyMovieClip", "m", 1);
		call(s, null, "m", "loadMovie", url);
		assertEquals("file", play(s, "child", 3000));
	}

	@Test
	public void failedLoadsReachTheListeners() throws Exception {
		// Binding and then closing a socket yields a loopback port with, most likely, no listener,
		// so the XMLSocket connect attempt fails.
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		String url = http(null);
		try {
			Swf.Actions s = a();
			newObj(s, "x", "XML");
			handler(s, "x", "onLoad", new String[] { "ok" }, out("e1", join("ok")));
			call(s, null, "x", "load", "file:///root1/missing.xml");
			newObj(s, "y", "XML");
			handler(s, "y", "onLoad", new String[] { "ok" }, out("e2", join("ok")));
			call(s, null, "y", "load", url + "missing.xml");
			call(s, null, "_root", "createEmptyMovieClip", "m", 1);
			newObj(s, "mcl", "MovieClipLoader");
			newObj(s, "l", "Object");
			// The listener stores the second argument, the error code, which the test expects to
			// be URLNotFound for a missing file.
			handler(s, "l", "onLoadError", new String[] { "t", "e" }, out("e3", join("e")));
			call(s, null, "mcl", "addListener", a().push("l").op(0x1C));
			call(s, null, "mcl", "loadClip", "file:///root1/missing.swf", a().push("m").op(0x1C));
			newObj(s, "k", "XMLSocket");
			handler(s, "k", "onConnect", new String[] { "ok" }, out("e4", join("ok")));
			call(s, null, "k", "connect", "127.0.0.1", port);
			assertEquals("false", play(s, "e1", 3000));
			assertEquals("false", waitVar("e2", 3000));
			assertEquals("URLNotFound", waitVar("e3", 3000));
			assertEquals("false", waitVar("e4", 3000));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void xmlSocketTalksToAServer() throws Exception {
		final java.net.ServerSocket ss = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		final StringBuffer got = new StringBuffer();
		Thread t = new Thread() {
			public void run() {
				try {
					// The first message arrives split across two writes 300 ms apart, and a zero
					// byte ends each message; the read loop stops at the zero byte that ends the
					// script's "hello" or at the end of the stream, and the socket is closed after
					// that, which triggers onClose.
					java.net.Socket c = ss.accept();
					c.setSoTimeout(3000);
					c.getOutputStream().write("<a>1".getBytes()); // a message in two pieces: one onData
					c.getOutputStream().flush();
					Thread.sleep(300);
					c.getOutputStream().write("</a>\0<b/>\0".getBytes());
					InputStream in = c.getInputStream();
					for (int ch; (ch = in.read()) > 0;) got.append((char) ch);
					c.close();
				} catch (Exception e) {
					got.append(e);
				}
			}
		};
		t.start();
		try {
			Swf.Actions s = a();
			s.push("log").push("").op(0x1D);
			newObj(s, "k", "XMLSocket");
			handler(s, "k", "onConnect", new String[] { "ok" }, out("log", a().push("log").op(0x1C).append(join("ok")).op(0x47)));
			handler(s, "k", "onData", new String[] { "d" }, out("log", a().push("log").op(0x1C).push(" ").op(0x47).append(join("d")).op(0x47)));
			handler(s, "k", "onClose", new String[0], out("closed", a().push("yes")));
			call(s, null, "k", "connect", "127.0.0.1", ss.getLocalPort());
			call(s, null, "k", "send", "hello");
			assertEquals("yes", play(s, "closed", 4000));
			t.join(3000);
			assertEquals("hello", got.toString());
			// onConnect appends "true" and each onData appends a space and its data, so the split
			// message must appear whole as "<a>1</a>".
			assertEquals("true <a>1</a> <b/>", waitVar("log", 10));
		} finally {
			ss.close();
		}
	}

	/** The loadMovie action (GetURL2 with its load-target flag) loads into _root, its only target. */
	@Test
	public void loadMovieActionReplacesTheRoot() throws Exception {
		String url = Host.put("root-child.swf", child("root"));
		Swf.Actions s = a();
		// The url and the target "_root" go onto the stack before the raw record with one flag
		// byte.
		s.push(url).push("_root").record(0x9A, new byte[] { 0x40 });
		assertEquals("root", play(s, "child", 3000));
	}

	/** After the server closes, the script connects again; the unfinished message of the first link is dropped. */
	@Test
	public void xmlSocketReconnectsWithoutTheOldData() throws Exception {
		// Backlog 2 keeps room for the second connection; the first link ends with "xyz" and no
		// zero byte, so that text must never reach onData.
		final java.net.ServerSocket ss = new java.net.ServerSocket(0, 2, java.net.InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread() {
			public void run() {
				try {
					java.net.Socket c = ss.accept();
					c.getOutputStream().write("<a/>\0xyz".getBytes());
					Thread.sleep(200);
					c.close();
					c = ss.accept();
					c.getOutputStream().write("<b/>\0".getBytes());
					Thread.sleep(1000);
					c.close();
				} catch (Exception e) {
				}
			}
		};
		t.start();
		try {
			Swf.Actions s = a();
			s.push("log").push("").op(0x1D);
			s.push("port").push(ss.getLocalPort()).op(0x1D);
			newObj(s, "k", "XMLSocket");
			handler(s, "k", "onConnect", new String[] { "ok" }, out("log", a().push("log").op(0x1C).append(join("ok")).op(0x47)));
			handler(s, "k", "onData", new String[] { "d" }, out("log", a().push("log").op(0x1C).push(" ").op(0x47).append(join("d")).op(0x47).push(" ").op(0x47)));
			Swf.Actions again = a();
			// The port is read from the script variable set at startup, because this code runs
			// later inside onClose and reconnects to the same server.
			call(again, null, "k", "connect", "127.0.0.1", a().push("port").op(0x1C));
			handler(s, "k", "onClose", new String[0], again);
			call(s, null, "k", "connect", "127.0.0.1", ss.getLocalPort());
			open("reconnect.swf", movie(s).bytes());
			Host.waitFor(3000, new Host.Condition() {
				public boolean holds() { return ScriptRuntime.toStr(Engine.getRoot().getValue("log")).contains("<b/>"); }
			});
			assertTrue(waitVar("log", 10), waitVar("log", 10).startsWith("true <a/> true <b/> "));
		} finally {
			ss.close();
		}
	}
}

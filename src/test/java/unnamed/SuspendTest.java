package unnamed;

import static org.junit.Assert.*;
import static unnamed.LoadTest.*;
import static unnamed.SuspendTest.Movie.*;

import net.rim.blackberry.api.phone.AbstractPhoneListener;
import net.rim.blackberry.api.phone.Phone;

import org.junit.Test;

/** Job 12: suspend and resume reach the script as VM.onAppletSuspend / VM.onAppletResume. */
public class SuspendTest {

	/** The listener the running player's PhoneStateMonitor gave the phone. */
	static AbstractPhoneListener phone() {
		// Players from earlier tests stay alive in this JVM, so this takes the listener added
		// last: the one from the player opened most recently.
		return (AbstractPhoneListener) Phone.listeners.lastElement();
	}

	/** A call event on the phone's own thread (the monitor waits there until the player has taken it). */
	static Thread event(final int kind) {
		Thread t = new Thread() {
			public void run() {
				// Kind 0 is an incoming call, 1 an outgoing call, and any other value a hang-up.
				// All three use call id 1.
				if (kind == 0) phone().callIncoming(1);
				else if (kind == 1) phone().callInitiated(1);
				else phone().callDisconnected(1);
			}
		};
		// Started rather than run inline because the callback blocks until the player takes the
		// event. The caller's join timeout bounds that wait.
		t.start();
		return t;
	}

	@Test
	public void phoneCallSuspendsAndResumesTheScript() throws Exception {
		playCounting();
		// join gives up after 2 s even if the event is never taken, so a stuck monitor fails the
		// log check instead of hanging the test.
		event(0).join(2000);
		assertEquals("s", log("s"));
		event(2).join(2000);
		assertEquals("sr", log("sr"));
	}

	/** Hidden (another screen over the player) counts as one suspension, however many calls come meanwhile. */
	@Test
	public void callsWhileHiddenAreOneSuspension() throws Exception {
		playCounting();
		final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(javax.microedition.midlet.MIDlet.class.cast(org.microemu.MIDletBridge.getCurrentMIDlet()));
		final javax.microedition.lcdui.Displayable canvas = display.getCurrent();
		// Covering the canvas with another screen suspends the script by itself, before any call
		// arrives.
		display.setCurrent(new javax.microedition.lcdui.Form("other"));
		assertEquals("s", log("s"));
		event(1).join(2000);
		event(2).join(2000);
		// log returns as soon as the value matches, and "s" already matches. This pause gives a
		// wrongly sent resume time to show up first.
		Thread.sleep(200);
		assertEquals("s", log("s"));
		// Showing the same canvas object again is what resumes the script.
		display.setCurrent(canvas);
		assertEquals("sr", log("sr"));
	}

	/**
	 * On a phone without the BlackBerry phone API (a class loader that hides net.rim.*), the MIDlet's pauseApp and
	 * startApp reach the script, with vm.callbacks.onMidlet enabled (a dotted JAD name MicroEmulator cannot read:
	 * set as AppConfig reads it).
	 */
	@Test
	public void midletPauseAndStartReachTheScriptOnAPlainPhone() throws Exception {
		// its own JVM: a second MicroEmulator in this one would disturb the device the other tests use
		Process p = new ProcessBuilder(new java.io.File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), Movie.class.getName()).redirectErrorStream(true).start();
		try {
			// The \A delimiter makes the whole output a single token.
			java.util.Scanner out = new java.util.Scanner(p.getInputStream()).useDelimiter("\\A");
			// The child must exit within 20 s. The finally block kills it on any failure.
			assertTrue(p.waitFor(20, java.util.concurrent.TimeUnit.SECONDS));
			assertTrue(out.hasNext() && out.next().contains("RESULT sr."));
		} finally {
			p.destroy();
		}
	}

	/** The movie and the plain-phone run; no net.rim class named here (the plain-phone loader hides them). */
	public static final class Movie {
		private static String log;

		/**
		 * A movie counting the suspends and resumes into _root[log] ("s" and "r" appended). The name is new for each
		 * movie: the players of earlier tests live on in this JVM and their handlers reach the current _root.
		 */
		static VideoDisplay playCounting() throws Exception {
			// A fresh name per movie, so handlers of older players writing to the current _root
			// cannot touch this log.
			log = "log" + System.nanoTime();
			Swf.Actions s = a();
			// Starts _root[log] as an empty string, so the first append gives exactly "s".
			s.push(log).push("").op(0x1D);
			// The suspend handler sits on VM itself and the resume handler on a listener added
			// with addListener, so both routes are exercised.
			handler(s, "VM", "onAppletSuspend", new String[0], out(log, a().push(log).op(0x1C).push("s").op(0x47)));
			newObj(s, "l", "Object");
			handler(s, "l", "onAppletResume", new String[0], out(log, a().push(log).op(0x1C).push("r").op(0x47)));
			call(s, null, "VM", "addListener", a().push("l").op(0x1C));
			// ready is set last, so once waitVar returns both handlers are in place.
			s.push("ready").push(1).op(0x1D);
			VideoDisplay canvas = open("suspend" + System.nanoTime() + ".swf", movie(s).bytes());
			waitVar("ready", 3000);
			return canvas;
		}

		static String log(final String expected) throws Exception {
			Host.waitFor(2000, new Host.Condition() {
				public boolean holds() { return expected.equals(ScriptRuntime.toStr(Engine.getRoot().getValue(log))); }
			});
			// Reads again after the wait, so the caller's assert shows the value actually logged.
			return ScriptRuntime.toStr(Engine.getRoot().getValue(log));
		}

		public static void main(String[] args) throws Exception {
			java.util.List<java.net.URL> urls = new java.util.ArrayList<java.net.URL>();
			for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator))
				urls.add(new java.io.File(entry).toURI().toURL());
			// The parent is the system loader's parent, so this loader loads the application
			// classes again and they pass its filter. Delegating to the system loader would hand
			// back the net.rim classes.
			ClassLoader plain = new java.net.URLClassLoader(urls.toArray(new java.net.URL[0]), ClassLoader.getSystemClassLoader().getParent()) {
				protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					if (name.startsWith("net.rim.")) throw new ClassNotFoundException(name);
					return super.loadClass(name, resolve);
				}
			};
			// Called by reflection: Movie loaded through plain is a different class, and a direct
			// call would run the system loader's copy.
			System.out.println("RESULT " + plain.loadClass(Movie.class.getName()).getDeclaredMethod("pauseAndStart").invoke(null, new Object[0]) + ".");
			// Exits rather than returning, so no leftover non-daemon thread can keep this JVM
			// running.
			System.exit(0);
		}

		public static String pauseAndStart() throws Exception {
			VideoDisplay canvas = playCounting();
			javax.microedition.midlet.MIDlet midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
			// Checks that the player really took the path without the BlackBerry phone API.
			assertFalse(((com.quadarix.hosts.cldc.SwfMidlet) midlet).player.platform instanceof PhoneStateMonitor);
			AppConfig.onMidletCallbacks = true;
			org.microemu.MIDletBridge.getMIDletAccess(midlet).pauseApp();
			assertEquals("s", log("s"));
			org.microemu.MIDletBridge.getMIDletAccess(midlet).startApp();
			return log("sr");
		}
	}
}

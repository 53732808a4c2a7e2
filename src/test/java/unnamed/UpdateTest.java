/*
 * Serves a small green-background movie from a local HttpServer and checks that a script launching
 * its URL and then quitting makes the MIDlet save it under MachBlueApps in the file-system root
 * and end with an Alert. A new server on a free port starts before each test and stops after it.
 * openRemote plays the script through NativeLibrariesTest, checks the launch result and the quit
 * callback log, then waits up to 5 seconds for the Alert.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.quadarix.hosts.cldc.SwfMidlet;
import com.sun.net.httpserver.HttpServer;

/** Job 14: a script opens a remote movie; UpdateDialog downloads it into the root folder and asks for a restart. */
public class UpdateTest {

	private HttpServer server;
	private final byte[] update = new Swf().background(0x00FF00).showFrame().bytes();

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port; openRemote reads it back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			boolean found = x.getRequestURI().getPath().equals("/update.swf");
			// Only /update.swf is served; any other path gets 404 with a length of -1, so no body
			// is sent.
			x.sendResponseHeaders(found ? 200 : 404, found ? update.length : -1);
			if (found)
				x.getResponseBody().write(update);
			x.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** System.launch(remote movie); VM.quitApplet(): onAppletQuit, then the download and the dialogue it ends with. */
	private Alert openRemote(String path) throws Exception {
		Swf.Actions a = NativeLibrariesTest.start();
		NativeLibrariesTest.log(a, "VM", "onAppletQuit", -1);
		NativeLibrariesTest.call(a, "r", "System", "launch", "http://127.0.0.1:" + server.getAddress().getPort() + path);
		NativeLibrariesTest.call(a, null, "VM", "quitApplet");
		NativeLibrariesTest.play("updater.swf", a);
		assertEquals("true", NativeLibrariesTest.str("r"));
		assertEquals("onAppletQuit;", NativeLibrariesTest.str("log"));
		final SwfMidlet midlet = (SwfMidlet) org.microemu.MIDletBridge.getCurrentMIDlet();
		// The Alert only appears once the download ends, so it is polled rather than checked once.
		assertTrue(Host.waitFor(5000, () -> Host.current(midlet) instanceof Alert));
		return (Alert) Host.current(midlet);
	}

	@Test
	public void remoteMovieIsDownloadedIntoTheRootFolderAndARestartAsked() throws Exception {
		Alert done = openRemote("/update.swf");
		assertEquals(AlertType.INFO, done.getType());
		assertEquals("Mise à jour terminée. Veuillez S.V.P. redémarrer.", done.getString());
		// The saved file must match the served bytes exactly.
		assertArrayEquals(update, Files.readAllBytes(new File(Host.fsRoot, "MachBlueApps/update.swf").toPath()));
	}

	@Test
	public void failedDownloadEndsInAnErrorAlert() throws Exception {
		Alert failed = openRemote("/gone.swf");
		assertEquals(AlertType.ERROR, failed.getType());
		// A 404 answer must leave no file behind.
		assertFalse(new File(Host.fsRoot, "MachBlueApps/gone.swf").exists());
	}
}

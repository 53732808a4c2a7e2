package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import com.quadarix.hosts.cldc.SwfMidlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test support: MicroEmulator's default device without a window (as its Headless start makes it), with the
 * FileConnection root "root1" in a fresh folder, and the MIDlet started the way MicroEmulator starts it.
 */
final class Host {

	static File fsRoot;
	private static Common common;

	/** Boots the device once; returns the folder behind file:///root1/. */
	static synchronized File boot() throws Exception {
		// Only the first call boots; every later test shares this device and folder.
		if (common == null) {
			// nanoTime keeps each run's folder apart from files left by earlier runs.
			File home = new File(System.getProperty("java.io.tmpdir"), "swfplayer-test-" + System.nanoTime());
			fsRoot = new File(home, ".microemulator/filesystem/root1");
			fsRoot.mkdirs();
			System.setProperty("user.home", home.getPath());
			EmulatorContext context = new EmulatorContext() {
				private final DisplayComponent display = new NoUiDisplayComponent();
				private final InputMethod input = new J2SEInputMethod();
				private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				private final FontManager fonts = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() { return display; }
				public InputMethod getDeviceInputMethod() { return input; }
				public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
				public FontManager getDeviceFontManager() { return fonts; }
				public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
				public boolean platformRequest(String url) { return false; }
			};
			common = new Common(context);
			ArrayList args = new ArrayList();
			// Record stores live in memory, so none carry over between runs.
			args.add("--rms");
			args.add("memory");
			args.add("--impl");
			args.add("org.microemu.cldc.file.FileSystem");
			common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		}
		return fsRoot;
	}

	/** Writes a file into the FileConnection root and returns its file:// URL. */
	static String put(String name, byte[] data) throws Exception {
		File file = new File(boot(), name);
		// Allows names with subfolders.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return "file:///root1/" + name;
	}

	/** Starts SwfMidlet as MicroEmulator does (its startApp runs at once). */
	static MIDlet startMidlet() throws Exception {
		return startMidlet(null);
	}

	/** Starts SwfMidlet, with the settings of a JAD file when one is given, as the README start does (--propertiesjad); later starts have none. */
	static MIDlet startMidlet(File jad) throws Exception {
		boot();
		// Remembers the MIDlet from before the start, so the wait ends only once a different one
		// is current.
		final MIDlet previous = MIDletBridge.getCurrentMIDlet();
		ArrayList args = new ArrayList();
		args.add("--rms");
		args.add("memory");
		args.add("--appclassloader");
		args.add("system");
		args.add("com.quadarix.hosts.cldc.SwfMidlet");
		if (jad != null) {
			args.add("--propertiesjad");
			args.add(jad.getPath());
		}
		// Common keeps the JAD settings in private fields; finally resets them so a later start
		// without a JAD does not inherit this one's.
		java.lang.reflect.Field jadField = Common.class.getDeclaredField("propertiesJad");
		java.lang.reflect.Field jadProperties = Common.class.getDeclaredField("jad");
		jadField.setAccessible(true);
		jadProperties.setAccessible(true);
		Object before = jadProperties.get(common);
		common.initParams(args, null, J2SEDevice.class);
		try {
			common.initMIDlet(true);
			// If the wait runs out, whatever MIDlet is current at that point is returned.
			waitFor(3000, new Condition() {
				public boolean holds() {
					return MIDletBridge.getCurrentMIDlet() != previous;
				}
			});
			return MIDletBridge.getCurrentMIDlet();
		} finally {
			jadField.set(common, null);
			jadProperties.set(common, before);
		}
	}

	/**
	 * Opens a movie the way the MIDlet does (swfFile), past its licence check as the DRM dialogue ends it once a
	 * licence is granted (SwfLauncher.configure(true, version)); returns the playback canvas.
	 */
	static VideoDisplay play(String name, byte[] movie) throws Exception {
		// The MIDlet reads the movie URL from the swfFile property; finally removes it so later
		// starts do not open it.
		System.setProperty("swfFile", put(name, movie));
		try {
			final SwfMidlet midlet = (SwfMidlet) startMidlet();
			// Grants the licence directly, as the dialogue would.
			midlet.player.configure(true, 1);
			waitFor(3000, new Condition() {
				public boolean holds() {
					// Both the canvas and the engine's root must exist before pixels can be read.
					return current(midlet) instanceof VideoDisplay && Engine.getRoot() != null;
				}
			});
			return (VideoDisplay) current(midlet);
		} finally {
			System.getProperties().remove("swfFile");
		}
	}

	/** The pixels (0xRRGGBB) the canvas shows. */
	static int[] screen(VideoDisplay canvas) {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			// Alpha is dropped so pixels compare with plain 0xRRGGBB constants.
			pixels[i] &= 0xFFFFFF;
		}
		return pixels;
	}

	/** What the MIDlet shows; null once it has ended. */
	static Displayable current(MIDlet midlet) {
		try {
			return Display.getDisplay(midlet).getCurrent();
		} catch (NullPointerException e) {
			if (MIDletBridge.getMIDletContext(midlet) == null) {
				return null; // it ended meanwhile
			}
			throw e;
		}
	}

	/** Waits up to ms for the condition to hold. */
	static boolean waitFor(long ms, Condition condition) throws Exception {
		// Polls every 20 ms; returns false on timeout without throwing, and true at once if the
		// condition already holds.
		long end = System.currentTimeMillis() + ms;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}

	interface Condition {
		boolean holds() throws Exception;
	}
}

package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Job 8: device keys, soft keys and the pointer on the playback canvas, as MicroEmulator delivers them. */
public class InputTest {

	// ---- action code: values are Integer, 'literal', a dotted path, or an Actions snippet that pushes one value ----

	static Swf.Actions code() {
		return new Swf.Actions();
	}

	/**
	 * Copies a snippet's bytes inline but leaves out the last byte of end(), the end-of-actions
	 * code, which would otherwise stop the enclosing code at that point.
	 */
	static Swf.Actions append(Swf.Actions code, Swf.Actions snippet) {
		byte[] b = snippet.end();
		for (int i = 0; i < b.length - 1; i++) code.op(b[i] & 0xFF);
		return code;
	}

	/**
	 * Pushes one value. A string in single quotes is pushed as a literal without the quotes. Any
	 * other string is a dotted path: its first part is read as a variable (0x1C), and each further
	 * part as a member of the value before it (0x4E). So "_root._xmouse" reads _root, then its
	 * _xmouse.
	 */
	static Swf.Actions value(Swf.Actions code, Object v) {
		if (v instanceof Integer) return code.push((Integer) v);
		if (v instanceof Swf.Actions) return append(code, (Swf.Actions) v);
		String s = (String) v;
		if (s.startsWith("'")) return code.push(s.substring(1, s.length() - 1));
		String[] parts = s.split("\\.");
		code.push(parts[0]).op(0x1C);
		for (int i = 1; i < parts.length; i++) code.push(parts[i]).op(0x4E);
		return code;
	}

	/** path.member = function () { body } */
	static Swf.Actions on(Swf.Actions code, String path, String member, Swf.Actions body) {
		byte[] b = body.end();
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		// An anonymous function (empty name) with no parameters. Its code size excludes the body's
		// end byte, since append leaves that byte out.
		Swf.string(h, "");
		Swf.le(h, 0, 2);
		Swf.le(h, b.length - 1, 2);
		// The stack then holds the object, the member name and the function; SetMember (0x4F)
		// stores the function under the name.
		value(code, path).push(member).record(0x9B, h.toByteArray());
		return append(code, body).op(0x4F);
	}

	/** path.method(args...), its result left on the stack. */
	static Swf.Actions call(String path, String method, Object... args) {
		Swf.Actions code = code();
		// Arguments are pushed in reverse order, then their count, the object and the method name,
		// which is the order CallMethod (0x52) pops them in.
		for (int i = args.length - 1; i >= 0; i--) value(code, args[i]);
		return value(code.push(args.length), path).push(method).op(0x52);
	}

	/** path.member = v */
	static Swf.Actions set(Swf.Actions code, String path, String member, Object v) {
		return value(value(code, path).push(member), v).op(0x4F);
	}

	/** trace(part + part + ...) */
	static Swf.Actions trace(Swf.Actions code, Object... parts) {
		value(code, parts[0]);
		// Each further part is joined with Add (0x47), so trace(code, "'a'", x) traces "a"
		// followed by x's value.
		for (int i = 1; i < parts.length; i++) value(code, parts[i]).op(0x47);
		return code.op(0x26);
	}

	static Swf.Actions newObject(Swf.Actions code, String name) {
		// name = new Object(); the 0 is the constructor's argument count.
		return code.push(name).push(0).push("Object").op(0x40).op(0x1D);
	}

	// ---- the running movie ----

	static final List<String> traces = new ArrayList<String>();
	static PrintStream out;
	static VideoDisplay canvas;

	/** A movie of the device's screen size (176 x 220), so stage and screen coordinates agree. */
	static Swf movie() {
		Swf swf = new Swf();
		swf.width = 176;
		swf.height = 220;
		return swf;
	}

	/**
	 * Numbers each played file, so every play() uses a new file name.
	 */
	static int plays;

	/** Plays the movie (its last action traces "ready"), collecting its trace lines; returns those before "ready". */
	static String play(Swf movie) throws Exception {
		// System.out is wrapped only once per test and restoreOut undoes it, so a second play() in
		// the same test keeps the same capture.
		if (out == null) {
			out = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				StringBuilder line = new StringBuilder();

				public void write(int b) {
					// Every byte still reaches the real console.
					out.write(b);
					if (b != '\n') {
						line.append((char) b);
						return;
					}
					// Only lines with the player's "JSWF: " prefix are traces; the text after the
					// prefix is kept, trimmed.
					int i = line.indexOf("JSWF: ");
					// The player's thread adds lines while the test reads them, so every use of
					// traces holds its lock.
					if (i >= 0) synchronized (traces) {
						traces.add(line.substring(i + 6).trim());
					}
					line.setLength(0);
				}
			}, true));
		}
		synchronized (traces) {
			traces.clear();
		}
		canvas = Host.play("input" + plays++ + ".swf", movie.bytes());
		Host.waitFor(5000, new Host.Condition() {
			public boolean holds() {
				synchronized (traces) {
					return traces.contains("ready");
				}
			}
		});
		String all = traced();
		// waitFor's result is not checked here; this assertion fails with the traces so far if
		// "ready" never arrived.
		assertTrue(all, all.endsWith("ready"));
		// Drops "ready" (5 characters) and the '|' before it, so "a|b|ready" becomes "a|b".
		return all.substring(0, all.length() - 5).replaceAll("\\|$", "");
	}

	@After
	public void restoreOut() {
		if (out != null) System.setOut(out);
		out = null;
	}

	/** The trace lines since the last call, joined by '|'. */
	static String traced() {
		synchronized (traces) {
			StringBuilder s = new StringBuilder();
			for (String t : traces) s.append(s.length() > 0 ? "|" : "").append(t);
			traces.clear();
			return s.toString();
		}
	}

	/**
	 * Calls one of the canvas's protected event methods (keyPressed, pointerDragged, ...) as the device does, and
	 * waits until the player's thread has handled it and drawn the next frame.
	 */
	static void event(String name, int... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = int.class;
			values[i] = args[i];
		}
		// Only methods whose parameters are all ints can be called this way.
		Method m = VideoDisplay.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(canvas, values);
		Field f = VideoDisplay.class.getDeclaredField("platform");
		f.setAccessible(true);
		final CommandDispatcher platform = (CommandDispatcher) f.get(canvas);
		// Empty key and pointer queues mean the event was taken; the sleep then leaves time for
		// its handlers and the next frame.
		Host.waitFor(5000, new Host.Condition() {
			public boolean holds() {
				return !platform.hasPendingKeyEvent() && !platform.hasPendingPointerEvent();
			}
		});
		Thread.sleep(120);
	}

	static void key(int code) throws Exception {
		event("keyPressed", code);
		event("keyReleased", code);
	}

	// ---- tests ----

	@Test
	public void deviceKeysReachKeyListenersAsFlashCodes() throws Exception {
		Swf.Actions a = newObject(code(), "l");
		on(a, "l", "onKeyDown", trace(code(), "'d'", call("Key", "getCode"), "','", call("Key", "getAscii"), "','",
				call("Key", "isDown", call("Key", "getCode"))));
		on(a, "l", "onKeyUp", trace(code(), "'u'", call("Key", "getCode"), "','", call("Key", "isDown", call("Key", "getCode"))));
		// Pop (0x17) discards addListener's result.
		append(a, call("Key", "addListener", "l")).op(0x17);
		trace(a, "'soft '", "Key.SOFT1", "' '", "Key.SOFT2");
		assertEquals("soft 256 512", play(movie().action(trace(a, "'ready'")).showFrame()));
		// MicroEmulator: soft keys -6/-7, up/down/left/right -1..-4, select -5; digits and '#' as characters
		int[] device = { -6, -7, -1, -2, -3, -4, -5, '5', '#' };
		// Flash code and ascii for the device key at the same index. A press traces "d", this pair
		// and ",true"; the release traces "u", the code and ",false". For -6 that is
		// "d256,0,true|u256,false".
		String[] flash = { "256,0", "512,0", "38,0", "40,0", "37,0", "39,0", "13,13", "53,53", "35,35" };
		for (int i = 0; i < device.length; i++) {
			key(device[i]);
			String code = flash[i].substring(0, flash[i].indexOf(','));
			assertEquals("d" + flash[i] + ",true|u" + code + ",false", traced());
		}
	}

	@Test
	public void unconfiguredDeviceKeysAndRemovedListenersGetNothing() throws Exception {
		Swf.Actions a = newObject(code(), "l");
		on(a, "l", "onKeyDown", trace(code(), "'d'", call("Key", "getCode")));
		on(a, "l", "onKeyUp", append(code(), call("Key", "removeListener", "this")).op(0x17));
		append(a, call("Key", "addListener", "l")).op(0x17);
		play(movie().action(trace(a, "'ready'")).showFrame());
		key(-8); // a negative code AppConfig does not name (MicroEmulator's clear key) is filtered out
		assertEquals("", traced());
		key(-5); // the listener removes itself on the release
		key(-5);
		assertEquals("d13", traced());
	}

	/** A 40 x 40 rectangle (1), a button of it (2) whose release action traces "act", a clip of it (3). */
	static Swf buttons() {
		return movie().rect(1, 40, 40, 0xFF0000FF).button(2, 1, 0x08, trace(code(), "'act'"))
				.sprite(3, new Swf().place(1, 1, 0, 0, null).showFrame());
	}

	/** name.event = function () { trace(tag + name) } for each event. */
	static Swf.Actions report(Swf.Actions code, String name, String... events) {
		// Strips "on" from the event name, so onSetFocus on b1 traces "SetFocus b1".
		for (String e : events) on(code, name, e, trace(code(), "'" + e.substring(2) + " " + name + "'"));
		return code;
	}

	@Test
	public void arrowKeysMoveTheFocusInTabOrder() throws Exception {
		// tab order: b2 (tabIndex 1) first, then the others from top to bottom; b3 is out of the tab order
		Swf.Actions a = set(code(), "b3", "tabEnabled", code().push(0).op(0x12).op(0x12));
		set(a, "b2", "tabIndex", 1);
		report(a, "b1", "onSetFocus", "onKillFocus", "onRollOver", "onRollOut");
		for (String b : new String[] { "b2", "b3", "b4" }) report(a, b, "onSetFocus");
		play(buttons().place(1, 2, 10, 10, "b1").place(2, 2, 10, 150, "b2").place(3, 2, 100, 40, "b3")
				.place(4, 2, 100, 80, "b4").action(trace(a, "'ready'")).showFrame());
		key(-2);
		assertEquals("SetFocus b2", traced());
		key(-2);
		assertEquals("RollOver b1|SetFocus b1", traced());
		key(-4); // right, like down, goes forward
		assertEquals("RollOut b1|KillFocus b1|SetFocus b4", traced());
		key(-2); // and wraps
		assertEquals("SetFocus b2", traced());
		key(-1); // up goes back
		assertEquals("SetFocus b4", traced());
	}

	@Test
	public void enterPressesAndReleasesTheFocusedButton() throws Exception {
		// Not applied twice to 0 gives the boolean false rather than the number 0.
		Swf.Actions a = set(code(), "b2", "enabled", code().push(0).op(0x12).op(0x12));
		report(a, "b1", "onPress", "onRelease");
		report(a, "b2", "onPress", "onRelease", "onSetFocus");
		play(buttons().place(1, 2, 10, 10, "b1").place(2, 2, 10, 150, "b2").action(trace(a, "'ready'")).showFrame());
		key(-5); // nothing has the focus yet
		key(-2);
		key(-2); // a disabled button takes no focus
		assertEquals("", traced());
		// Press and release are sent as separate events, so the traces of each are checked on
		// their own.
		event("keyPressed", -5);
		assertEquals("Press b1", traced());
		event("keyReleased", -5);
		assertEquals("Release b1|act", traced());
	}

	@Test
	public void pointerPressesButtonsAndClipsAndReachesMouseListeners() throws Exception {
		Swf.Actions a = newObject(code(), "m");
		on(a, "m", "onMouseDown", trace(code(), "'down '", "_root._xmouse", "','", "_root._ymouse"));
		on(a, "m", "onMouseMove", trace(code(), "'move '", "_root._xmouse", "','", "_root._ymouse"));
		on(a, "m", "onMouseUp", trace(code(), "'up'"));
		append(a, call("Mouse", "addListener", "m")).op(0x17);
		report(a, "b1", "onPress", "onRelease");
		report(a, "c1", "onPress", "onRelease", "onReleaseOutside");
		play(buttons().place(1, 2, 10, 10, "b1").place(2, 3, 100, 100, "c1").action(trace(a, "'ready'")).showFrame());
		event("pointerPressed", 20, 30);
		// The pointer first moves to where it is pressed, so "move" comes before the press. b1
		// spans 10..50 on both axes.
		assertEquals("move 20,30|Press b1|down 20,30", traced());
		event("pointerReleased", 20, 30);
		assertEquals("Release b1|act|up", traced());
		event("pointerPressed", 110, 120);
		event("pointerReleased", 110, 120);
		assertEquals("move 110,120|Press c1|down 110,120|Release c1|up", traced());
		// No "move" this time: the pointer is already at (110,120).
		event("pointerPressed", 110, 120);
		event("pointerDragged", 60, 180);
		event("pointerReleased", 60, 180);
		// (60,180) is outside c1, which spans 100..140, so the release is a ReleaseOutside.
		assertEquals("Press c1|down 110,120|move 60,180|ReleaseOutside c1|up", traced());
	}

	/** PlaceObject2 of a clip at (x, y) with onClipEvent handlers: event flags (SWF 6+) and their actions, in pairs. */
	static Swf placeWithEvents(Swf swf, int depth, int id, int x, int y, Object... events) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// PlaceObject2 flags: clip actions, character and matrix follow.
		body.write(0x80 | 0x02 | 0x04);
		Swf.le(body, depth, 2);
		Swf.le(body, id, 2);
		Swf.Bits matrix = new Swf.Bits();
		// No scale and no rotation. The translation uses 20-bit signed fields in twips, so x = 100
		// is written as 2000; the field holds at most 524287, about 26214 pixels.
		matrix.u(0, 1).u(0, 1).u(20, 5).s(x * 20, 20).s(y * 20, 20);
		matrix.writeTo(body);
		// Reserved 16 bits before the clip actions.
		Swf.le(body, 0, 2);
		int all = 0;
		// The union of all handlers' flags comes first, then one record per handler (flags, size,
		// actions), ended by a zero flag word.
		for (int i = 0; i < events.length; i += 2) all |= (Integer) events[i];
		Swf.le(body, all, 4);
		for (int i = 0; i < events.length; i += 2) {
			byte[] code = ((Swf.Actions) events[i + 1]).end();
			Swf.le(body, (Integer) events[i], 4);
			Swf.le(body, code.length, 4);
			body.write(code, 0, code.length);
		}
		Swf.le(body, 0, 4);
		return swf.tag(26, body.toByteArray());
	}

	@Test
	public void clipEventsGetKeysAndThePointer() throws Exception {
		Swf movie = placeWithEvents(buttons(), 1, 3, 100, 100, 0x40, trace(code(), "'key '", call("Key", "getCode")),
				0x80, trace(code(), "'key up'"), 0x10, trace(code(), "'mouse down'"), 0x20, trace(code(), "'mouse up'"),
				0x08, trace(code(), "'mouse move'"));
		play(movie.action(trace(code(), "'ready'")).showFrame());
		key(-7);
		assertEquals("key 512|key up", traced());
		// The clip at (100,100) still gets the pointer at (5,5): clip mouse events are not limited
		// to the clip's area.
		event("pointerPressed", 5, 5);
		event("pointerReleased", 5, 5);
		assertEquals("mouse move|mouse down|mouse up", traced());
	}
}

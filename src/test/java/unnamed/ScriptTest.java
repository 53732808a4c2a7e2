package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** ActionScript (job 7): movies' action code run by the player, and the interpreter's rules. */
public class ScriptTest {

	/**
	 * Numbers each played movie, so no two plays share a file name.
	 */
	private static int count;

	/** Plays the movie until it traces "end" and returns its other trace lines, joined by '|'. */
	static synchronized String traces(String extension, Swf movie) throws Exception {
		PrintStream old = System.out;
		final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush puts each trace into buf at once, so the poll below can see "end".
		System.setOut(new PrintStream(buf, true));
		try {
			Host.play("script" + (++count) + extension, movie.bytes());
			// On a timeout the lines traced so far are still returned, so the assertion shows what
			// ran.
			Host.waitFor(3000, new Host.Condition() {
				public boolean holds() {
					return buf.toString().contains("JSWF: end");
				}
			});
		} finally {
			// Restored even when the play fails.
			System.setOut(old);
		}
		List<String> lines = new ArrayList<String>();
		// Accepts both \n and \r\n line ends.
		for (String line : buf.toString().split("\r?\n")) {
			int i = line.indexOf("JSWF: ");
			// Only lines carrying the "JSWF: " marker count. The text before the marker and the
			// closing "end" line are dropped.
			if (i >= 0 && !line.endsWith("JSWF: end")) {
				lines.add(line.substring(i + 6));
			}
		}
		return String.join("|", lines);
	}

	static String traces(Swf movie) throws Exception {
		return traces(".swf", movie);
	}

	/** Runs the code as the action of a one-frame movie; returns what it traces. */
	static String run(Swf.Actions code) throws Exception {
		// The closing trace("end") is what lets traces stop waiting.
		return traces(new Swf().action(code.append(T("end"))).showFrame());
	}

	// ---- action code, written the way a compiler writes it ----

	static Swf.Actions A() {
		return new Swf.Actions();
	}

	/** Pushes a value: Integer, Double, Boolean, String, null, or the code that leaves it. */
	static Swf.Actions P(Object o) {
		// Boolean is pushed as type 5 holding 1 or 0, and null as type 2. Any other object must be
		// a String, or the cast throws.
		if (o instanceof Integer) {
			return A().push((Integer) o);
		}
		if (o instanceof Double) {
			return A().push((Double) o);
		}
		if (o instanceof Boolean) {
			return A().pushType(5, ((Boolean) o) ? 1 : 0);
		}
		if (o == null) {
			return A().pushType(2, 0);
		}
		if (o instanceof Swf.Actions) {
			return (Swf.Actions) o;
		}
		return A().push((String) o);
	}

	/** GetVariable. */
	static Swf.Actions G(String name) {
		return A().push(name).op(0x1C);
	}

	static Swf.Actions args(Object... a) {
		Swf.Actions r = A();
		// Arguments are pushed last to first, so the first argument lies just under the count,
		// which goes on top.
		for (int i = a.length - 1; i >= 0; i--) {
			r.append(P(a[i]));
		}
		return r.push(a.length);
	}

	/** obj.m(args): obj is a variable name or code. */
	static Swf.Actions M(Object obj, String m, Object... a) {
		// Stack order: arguments and count, then the object, then the method name.
		return args(a).append(obj instanceof String ? G((String) obj) : P(obj)).push(m).op(0x52);
	}

	/** f(args). */
	static Swf.Actions F(String f, Object... a) {
		return args(a).push(f).op(0x3D);
	}

	/** new C(args). */
	static Swf.Actions N(String c, Object... a) {
		return args(a).push(c).op(0x40);
	}

	/** obj.p */
	static Swf.Actions GM(Object obj, String p) {
		return (obj instanceof String ? G((String) obj) : P(obj)).push(p).op(0x4E);
	}

	/** obj.p = v */
	static Swf.Actions SM(String obj, String p, Object v) {
		// Stack order: object, member name, value.
		return G(obj).push(p).append(P(v)).op(0x4F);
	}

	/** name = v */
	static Swf.Actions SET(String name, Object v) {
		return A().push(name).append(P(v)).op(0x1D);
	}

	/** trace(e) */
	static Swf.Actions T(Object e) {
		return P(e).op(0x26);
	}

	static Swf.Actions op(Object a, Object b, int code) {
		// a is pushed before b, so b is on top.
		return P(a).append(P(b)).op(code);
	}

	/** A function (DefineFunction, anonymous when name is ""). */
	static Swf.Actions fn(String name, String[] params, Swf.Actions body) {
		return A().function(name, params, null, 0, body);
	}

	static String[] S(String... s) {
		return s;
	}

	/** return e */
	static Swf.Actions R(Object e) {
		return P(e).op(0x3E);
	}

	// ---- the job ----

	@Test
	public void frameActionRunsAndSetsRootVariables() throws Exception {
		Swf movie = new Swf().action(SET("total", op(op(2, 3, 0x0C), "px", 0x47)).append(T(G("total"))).append(T("end")))
				.showFrame();
		assertEquals("6px", traces(movie));
		assertEquals("6px", Engine.getRoot().getValue("total"));
	}

	// ---- the interpreter's rules ----

	@Test
	public void arithmeticAndConversions() throws Exception {
		Swf.Actions a = A();
		a.append(T(op(7, 2, 0x0D))).append(T(op(6, 3, 0x0D))).append(T(op(1, 0, 0x0D))).append(T(op(0, 0, 0x0D)));
		a.append(T(op(-7, 2, 0x3F))).append(T(op(7.5, 2, 0x3F))).append(T(op(2.5, 2, 0x0C)));
		a.append(T(op("3", 4, 0x47))).append(T(op("3", 1, 0x0B))).append(T(op("abc", 1, 0x0C))).append(T(op(true, 1, 0x47)));
		a.append(T(op(0.1, 0.2, 0x47))).append(T(P(1.5).op(0x50))).append(T(P(-1.7).op(0x18)));
		a.append(T(op(5, 3, 0x60))).append(T(op(5, 3, 0x61))).append(T(op(5, 3, 0x62)));
		a.append(T(op(1, 4, 0x63))).append(T(op(-16, 2, 0x64))).append(T(op(-1, 28, 0x65)));
		a.append(T(P("0x1A").op(0x4A))).append(T(P(" 12").op(0x4A))).append(T(P("12px").op(0x4A))).append(T(P(1.5).op(0x4B)));
		a.append(T(P(null).op(0x4B)));
		// unescape keeps a character outside ASCII next to an escape: é%41 is éA
		a.append(T(M(F("unescape", op(M("String", "fromCharCode", 233), "%41", 0x47)), "charCodeAt", 0)));
		// One expected value per trace, in the order appended: 26 in all. 0.1 plus 0.2 traces as
		// 0.3.
		assertEquals("3.5|2|Infinity|NaN|-1|1.5|5|34|2|NaN|2|0.3|2.5|-1|1|7|6|16|-4|15|26|12|NaN|1.5|null|233", run(a));
	}

	@Test
	public void typeofNamesEveryKindOfValue() throws Exception {
		Swf.Actions a = A();
		// Actions values go through P unchanged, so N("Object") and the others are evaluated in
		// place. pushType(3, 0) gives the undefined entry.
		Object[] values = { 1, 1.5, "s", true, null, A().pushType(3, 0), N("Object"), G("_root"), GM("Math", "max"),
				N("Array") };
		for (Object v : values) {
			a.append(T(P(v).op(0x44)));
		}
		assertEquals("number|number|string|boolean|null|undefined|object|movieclip|function|object", run(a));
	}

	@Test
	public void comparisonsAndEquality() throws Exception {
		Swf.Actions a = A();
		// Less2 / Greater: numbers, two strings by characters, string and number by value
		a.append(T(op(1, 2, 0x48))).append(T(op("10", "9", 0x48))).append(T(op(10, "9", 0x48))).append(T(op(3, 2, 0x67)));
		// Equals2: converted; null == undefined; NaN never equal; StrictEquals: types first
		a.append(T(op(1, "1", 0x49))).append(T(op(null, A().pushType(3, 0), 0x49))).append(T(op(0, false, 0x49)));
		a.append(T(op(op(0, 0, 0x0D), op(0, 0, 0x0D), 0x49))).append(T(op(null, 0, 0x49)));
		a.append(T(op(1, "1", 0x66))).append(T(op("a", "a", 0x66))).append(T(op(N("Object"), N("Object"), 0x49)));
		// SWF 4 string and logic operations
		a.append(T(op("ab", "ab", 0x13))).append(T(op("b", "a", 0x29))).append(T(P("ab").op(0x14))).append(T(op("a", 1, 0x21)));
		a.append(T(op(1, "1.0", 0x0E))).append(T(op(2, 1, 0x0F))).append(T(P(1).op(0x30)));
		a.append(T(P("hello").append(op(2, 3, 0x15)))).append(T(P("A").op(0x32))).append(T(P(66).op(0x33)));
		a.append(T(op("x", "", 0x10))).append(T(op(0, 1, 0x11))).append(T(P(0).op(0x12)));
		// NaN is false; a substring that starts past the end is empty
		a.append(T(op(0, 0, 0x0D).op(0x12))).append(T(F("parseInt", "x").op(0x12))).append(T(P("x").append(P("hi").append(op(9, 2, 0x15))).op(0x21)));
		// a Date's time (a Long) equals the same number and the same time
		a.append(T(op(M(N("Date", 5), "getTime"), 5, 0x49))).append(T(op(M(N("Date", 5), "getTime"), M(N("Date", 5), "valueOf"), 0x49)));
		assertEquals("true|true|false|true|true|true|true|false|false|false|true|false|true|false|2|a1|true|false|0|ell|65|B|false|true|true"
				+ "|true|true|x|true|true", run(a));
	}

	@Test
	public void definedFunctionsCallAndReturn() throws Exception {
		Swf.Actions a = A();
		a.append(fn("add", S("a", "b"), R(op(G("a"), G("b"), 0x47)))).append(T(F("add", 2, 3)));
		// recursion: fact(n) { if (n > 1) return n * fact(n - 1); return 1 }
		Swf.Actions ret1 = R(1);
		Swf.Actions fact = op(G("n"), 1, 0x67).op(0x12).jump(0x9D, 0);
		Swf.Actions recurse = R(op(G("n"), F("fact", op(G("n"), 1, 0x0B)), 0x0C));
		// The branch skips recurse (its size) and reaches return 1. fact(5) = 5 * 4 * 3 * 2 * 1 =
		// 120.
		fact = op(G("n"), 1, 0x67).op(0x12).jump(0x9D, recurse.size()).append(recurse).append(ret1);
		a.append(fn("fact", S("n"), fact)).append(T(F("fact", 5)));
		a.append(fn("count", S(), R(GM("arguments", "length")))).append(T(F("count", 1, 2, 3)));
		// var t is local to the call; a function without return gives undefined
		a.append(fn("local", S(), A().push("t").push(7).op(0x3C).append(R(G("t"))))).append(T(F("local")));
		a.append(T(G("t").op(0x44))).append(fn("none", S(), A())).append(T(F("none").op(0x44)));
		a.append(SET("dec", fn("", S("n"), R(op(G("n"), 1, 0x0B))))).append(T(F("dec", 10)));
		// With the null this, dec(20) gives 19. The last call pushes undefined as the method name,
		// which calls the function value itself: 30 - 1 = 29.
		a.append(T(M(G("dec"), "call", null, 20))).append(T(args(30).append(G("dec")).pushType(3, 0).op(0x52)));
		assertEquals("5|120|3|7|undefined|undefined|9|19|29", run(a));
	}

	@Test
	public void defineFunction2TakesParametersAndThisInRegisters() throws Exception {
		Swf.Actions a = A();
		// Registers 1 and 2 receive x and y: 4 * 5 = 20.
		a.function("mul", S("x", "y"), new int[] { 1, 2 }, 0, R(A().pushType(4, 1).pushType(4, 2).op(0x0C)));
		a.append(T(F("mul", 4, 5)));
		// PreloadThis (register 1), parameter in register 2, a local in register 5
		Swf.Actions body = A().pushType(4, 2).record(0x87, new byte[] { 5 }).op(0x17)
				.append(R(op(A().pushType(4, 1).push("v").op(0x4E), A().pushType(4, 5), 0x47)));
		// One name/value pair, then the pair count 1: o = {v: 9}.
		a.append(SET("o", A().push("v").push(9).push(1).op(0x43)));
		// The function gets flag 1 and k in register 2. It copies k into register 5, so this.v +
		// register 5 = 9 + 3 = 12.
		a.append(G("o").push("m").function("", S("k"), new int[] { 2 }, 1, body).op(0x4F));
		a.append(T(M("o", "m", 3)));
		assertEquals("20|12", run(a));
	}

	@Test
	public void objectsConstructorsAndPrototypes() throws Exception {
		Swf.Actions a = A();
		a.append(fn("Foo", S("x"), SM("this", "x", G("x"))));
		a.append(GM("Foo", "prototype").push("twice").append(fn("", S(), R(op(GM("this", "x"), 2, 0x0C)))).op(0x4F));
		a.append(SET("f", N("Foo", 21))).append(T(M("f", "twice"))).append(T(GM("f", "x")));
		a.append(T(op(G("f"), G("Foo"), 0x54))).append(T(op(G("f"), G("Object"), 0x54))).append(T(op(G("f"), G("Array"), 0x54)));
		a.append(T(op(GM("f", "__proto__"), GM("Foo", "prototype"), 0x66)));
		// InitObject, InitArray, Delete, Delete2
		a.append(SET("o", A().push("a").push(1).push("b").push(2).push(2).op(0x43)));
		a.append(T(G("o").push("a").op(0x3A))).append(T(GM("o", "a").op(0x44))).append(T(GM("o", "b")));
		a.append(SET("arr", args(1, 2, 3).op(0x42))).append(T(G("arr"))).append(T(GM("arr", "length")));
		a.append(T(G("arr").push(1).op(0x4E)));
		a.append(T(A().push("o").op(0x3B))).append(T(G("o").op(0x44))).append(T(G("o").op(0x4C).op(0x44)));
		assertEquals("42|21|true|true|false|true|true|undefined|2|1,2,3|3|2|true|undefined|undefined", run(a));
	}

	@Test
	public void forInWithAndLoops() throws Exception {
		Swf.Actions a = A();
		a.append(SET("o", A().push("p").push(1).push("q").push(2).push(2).op(0x43))).append(SET("s", 0));
		// for (k in o) s += o[k]: Enumerate2 ends the names with null
		Swf.Actions head = A().record(0x87, new byte[] { 0 }).pushType(2, 0).op(0x49);
		Swf.Actions body = SET("s", op(G("s"), G("o").pushType(4, 0).op(0x4E), 0x47));
		// Jump offsets count each jump record as 5 bytes. The forward one skips the body and the
		// back jump; the back jump returns to the start of head. s ends as 1 + 2 = 3.
		a.append(G("o").op(0x55)).append(head).jump(0x9D, body.size() + 5).append(body)
				.jump(0x99, -(head.size() + 5 + body.size() + 5));
		a.append(T(G("s")));
		// with (o) { trace(q); q = 5; r = 6 }: q found in o, r set outside
		a.append(G("o").with(T(G("q")).append(SET("q", 5)).append(SET("r", 6))));
		a.append(T(GM("o", "q"))).append(T(GM("o", "r").op(0x44))).append(T(G("r")));
		// while (i < 10) sum += ++i
		a.append(SET("i", 0)).append(SET("sum", 0));
		Swf.Actions cond = op(G("i"), 10, 0x48).op(0x12);
		Swf.Actions loop = SET("i", G("i").op(0x50)).append(SET("sum", op(G("sum"), G("i"), 0x47)));
		// Same layout as the for-in loop: sum = 1 + 2 + ... + 10 = 55.
		a.append(cond).jump(0x9D, loop.size() + 5).append(loop).jump(0x99, -(cond.size() + 5 + loop.size() + 5));
		a.append(T(G("sum")));
		// target paths: GetVariable "o.q", GetProperty / SetProperty of a named clip
		a.append(T(G("o.q"))).append(T(G("o.none").op(0x44)));
		a.append(M("_root", "createEmptyMovieClip", "kid", 3)).append(P("kid").push(0).push(40).op(0x23));
		a.append(T(GM("kid", "_x"))).append(T(P("kid").push(0).op(0x22))).append(T(P("").push(0).op(0x22)));
		assertEquals("3|2|5|undefined|6|55|5|undefined|40|40|0", run(a));
	}

	@Test
	public void runawayLoopsAreCutOff() throws Exception {
		// do { i++ } while (true): after 50000 steps backward jumps are no longer taken, for the rest of the block
		Swf.Actions body = SET("i", G("i").op(0x50)).pushType(5, 1);
		// The loop is cut after 50000 steps, which leaves i at 50001.
		Swf.Actions a = A().append(SET("i", 0)).append(body).jump(0x9D, -(body.size() + 5)).append(T(G("i")));
		Swf.Actions body2 = SET("j", G("j").op(0x50));
		// Backward jumps stay off for the rest of the block, so this loop body runs once: j = 1.
		a.append(SET("j", 0)).append(body2).jump(0x99, -(body2.size() + 5)).append(T(G("j")));
		// a forward If still follows its condition: a false one falls through to trace("then")
		a.append(P(false).jump(0x9D, T("then").size())).append(T("then"));
		assertEquals("50001|1|then", run(a));
	}

	@Test
	public void clipEventsRun() throws Exception {
		Swf sprite = new Swf().showFrame();
		Swf movie = new Swf().sprite(2, sprite).placeEvents(1, 2, "a", 0x200, T("initialize")).placeEvents(2, 2, "b", 0x1,
				T("load")).placeEvents(3, 2, "c", 0x2, T(op("enterFrame ", GM("_root", "_currentframe"), 0x47)))
				.placeEvents(4, 2, "d", 0x4, T("unload")).action(T("frame 1")).showFrame()
				.remove(4).action(T("frame 2")).showFrame().action(A().append(T("end")).op(0x07))
				.showFrame();
		// the clip events go through the event queue: they follow the frame's own actions
		assertEquals("initialize|frame 1|load|frame 2|enterFrame 2|unload", traces(movie).replace("|enterFrame 3", ""));
	}

	@Test
	public void initActionsRunOnceBeforeTheFrameActions() throws Exception {
		Swf sprite = new Swf().showFrame();
		Swf movie = new Swf().sprite(2, sprite).initAction(2, SET("n", op(G("n"), 1, 0x47)).append(T("init")))
				.action(T(G("n"))).showFrame().action(A().append(T(G("n"))).append(T("end")).op(0x07)).showFrame();
		// n starts undefined, and undefined + 1 gives 1. Both frames trace 1, so the init action
		// ran once.
		assertEquals("init|1|1", traces(movie));
	}

	@Test
	public void precompiledMbfCode() throws Exception {
		// strings 0..2; main code: trace(strings[0]); trace(twice(20)); the function reads its argument by slot
		String[] strings = { "precompiled", "twice", "a" };
		Swf.Actions twice = A().record(0x96, new byte[] { 14, 1 }).op(0x1C).push(2).op(0x0C).op(0x3E);
		Swf.Actions code = A().record(0x96, new byte[] { 8, 0 }).op(0x26).push(20).push(1)
				.record(0x96, new byte[] { 8, 1 }).op(0x3D).op(0x26).append(T("end")).op(0);
		// The function's bytes begin right after the main code, which ends with op(0). start is
		// their offset.
		int start = code.size();
		code.append(twice);
		Swf movie = new Swf().precompiled(strings, code, new int[] { 1, start, twice.size(), 2 }).showFrame();
		assertEquals("precompiled|40", traces(".mbf", movie));
	}
}

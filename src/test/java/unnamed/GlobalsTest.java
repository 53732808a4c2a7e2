/*
 * Each test builds one action sequence, from the statically imported ScriptTest helpers and the
 * two local ones, runs it in a movie through run or traces, and compares the returned text with
 * the expected values joined by "|". The expected strings hold one value per traced expression, in
 * the order they are appended. Some tests also wait after the run and read a root variable, to
 * show what keeps happening after the traced output.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.ScriptTest.*;

import org.junit.Test;

/** ActionScript's global functions and objects (job 7), called from movies' action code. */
public class GlobalsTest {

	/**
	 * Joins the given sequences into one, each first passed through T, so the values show up in
	 * argument order.
	 */
	private static Swf.Actions traceAll(Swf.Actions... e) {
		Swf.Actions a = A();
		for (Swf.Actions x : e) {
			a.append(T(x));
		}
		return a;
	}

	private static Swf.Actions str(String s) {
		return A().push(s);
	}

	@Test
	public void globalFunctions() throws Exception {
		// The 18 expressions match the 18 expected values: "012" gives 10 (read as decimal),
		// "0x1F" gives 31, "ff" in base 16 gives 255, "11" in base 2 gives 3, and "abc" gives NaN.
		Swf.Actions a = traceAll(F("parseInt", "-12"), F("parseInt", "0x1F"), F("parseInt", "012"), F("parseInt", "0"),
				F("parseInt", "ff", 16), F("parseInt", "11", 2), F("parseInt", "abc"), F("parseFloat", "3.5px"),
				F("parseFloat", 5), F("parseFloat", "-1.5e2"), F("isNaN", "x"), F("isNaN", 3), F("isFinite", 1),
				F("isFinite", G("NaN")), F("isFinite", G("Infinity")), F("escape", "a b&c/é~"),
				F("unescape", "a%20b%26%C3%A9%41"), F("unescape", "%e9").op(0x14));
		// escape keeps letters and encodes é as its two UTF-8 bytes %C3%A9, while unescape turns
		// %C3%A9 back into é and %41 into A.
		assertEquals("-12|31|10|0|255|3|NaN|3.5|5|-150|true|false|true|false|false|a%20b%26c%2F%C3%A9%7E|a b&éA|1",
				run(a));
	}

	@Test
	public void mathObject() throws Exception {
		// Math.max with no arguments gives -Infinity, round(2.5) gives 3 but round(-2.5) gives -2,
		// and random is only checked through the final true.
		Swf.Actions a = traceAll(M("Math", "max", 3, 7), M("Math", "min", 3, 7), M("Math", "max"), M("Math", "abs", -4),
				M("Math", "floor", -2.5), M("Math", "ceil", 2.1), M("Math", "round", 2.5), M("Math", "round", -2.5),
				M("Math", "sqrt", 16), M("Math", "pow", 2, 10), M("Math", "sin", 0), M("Math", "cos", 0),
				M("Math", "atan2", 1, 1), M("Math", "asin", 1), M("Math", "log", 1), M("Math", "exp", 1), GM("Math", "PI"),
				op(M("Math", "random"), 1, 0x48));
		// Results print to about seven significant digits, for example PI as 3.1415927 and exp(1)
		// as 2.7182817.
		assertEquals("7|3|-Infinity|4|-3|3|3|-2|4|1024|0|1|0.7853982|1.5707964|0|2.7182817|3.1415927|true", run(a));
	}

	@Test
	public void stringNumberAndBoolean() throws Exception {
		// Out-of-range charCodeAt(9) gives NaN, slice(1,-1) gives "ell", substr(-3,2) gives "ll",
		// and substring(3,1) swaps its bounds to give "el".
		Swf.Actions a = traceAll(M(str("hello"), "charAt", 1), M(str("hello"), "charCodeAt", 1),
				M(str("hello"), "charCodeAt", 9), M(str("hello"), "indexOf", "l"), M(str("hello"), "lastIndexOf", "l"),
				M(str("hello"), "slice", 1, -1), M(str("hello"), "substr", -3, 2), M(str("hello"), "substring", 3, 1),
				M(str("Hello"), "toUpperCase"), M(str("Hello"), "toLowerCase"), M(str("ab"), "concat", "cd", 1),
				GM(M(str("a,b,c"), "split", ","), "length"), M(str("abc"), "split", ""), GM(str("hello"), "length"),
				M("String", "fromCharCode", 72, 105), F("String", 12), M(255, "toString", 16), M(-255, "toString", 2),
				F("Number", "12"), M(N("Number", 5), "valueOf"), GM("Number", "POSITIVE_INFINITY"), F("Boolean", 1),
				F("Boolean", ""), M(N("Boolean", true), "toString"));
		// -255 in base 2 keeps its sign: "-11111111"; splitting "abc" on "" gives the three
		// letters "a,b,c".
		assertEquals("e|101|NaN|2|3|ell|ll|el|HELLO|hello|abcd1|3|a,b,c|5|Hi|12|ff|-11111111|12|5|Infinity|true|false|true",
				run(a));
	}

	@Test
	public void arrays() throws Exception {
		// a holds 3,1,2 after the push; each later step in this test works on the array the
		// previous step left.
		Swf.Actions a = A().append(SET("a", N("Array"))).append(M("a", "push", 3, 1, 2));
		a.append(traceAll(G("a"), GM("a", "length"), M("a", "pop"), M("a", "join", "-")));
		a.append(M("a", "unshift", 9)).append(traceAll(G("a"), M("a", "shift")));
		// After pop, unshift and shift, a is 3,1; pushing 0 and 5 gives 3,1,0,5, which sorts to
		// 0,1,3,5 and reverses to 5,3,1,0.
		a.append(M("a", "push", 0, 5)).append(M("a", "sort")).append(T(G("a"))).append(M("a", "reverse")).append(T(G("a")));
		// splice(1,2,"x") returns the removed 3,1 and leaves 5,x,0; concat flattens the Array
		// argument into 5,x,0,7,8,9, and new Array(4) has length 4, while new Array(4,5) holds
		// both values.
		a.append(traceAll(M("a", "slice", 1, 3), M("a", "splice", 1, 2, "x"), G("a"), M("a", "concat", 7, N("Array", 8, 9)),
				GM(N("Array", 4), "length"), N("Array", 4, 5)));
		// sort with a compare function: descending
		a.append(SET("b", args(2, 10, 1).op(0x42))).append(M("b", "sort", fn("", S("x", "y"), R(op(G("y"), G("x"), 0x0B)))));
		// The compare function puts y before x, giving 10,2,1 from 2,10,1.
		a.append(T(G("b")));
		assertEquals("3,1,2|3|2|3-1|9,3,1|9|0,1,3,5|5,3,1,0|3,1|3,1|5,x,0|5,x,0,7,8,9|4|4,5|10,2,1", run(a));
	}

	@Test
	public void objectAndFunction() throws Exception {
		Swf.Actions a = A().append(SET("o", N("Object")));
		// addProperty with a getter and a null setter returns true; reading o.x then calls the
		// getter and gives 77.
		a.append(traceAll(G("o"), GM(N("Object"), "constructor"), M("o", "addProperty", "x", fn("", S(), R(77)), null),
				GM("o", "x")));
		// watch: the callback decides the value stored
		a.append(M("o", "watch", "p", fn("", S("name", "old", "v"), R(op(G("v"), 2, 0x0C))))).append(SM("o", "p", 4));
		// The 4 stored through the watched p is traced as 8, the callback's return value.
		a.append(T(GM("o", "p")));
		// Function.call and apply set this and the arguments
		a.append(fn("sum", S("a", "b"), R(op(op(GM("this", "k"), G("a"), 0x47), G("b"), 0x47))));
		a.append(SET("t", A().push("k").push(100).push(1).op(0x43)));
		// t.k is 100, so call with 1 and 2 gives 103, and apply with the array 3,4 gives 107.
		a.append(traceAll(M("sum", "call", G("t"), 1, 2), M("sum", "apply", G("t"), N("Array", 3, 4))));
		// Object.registerClass: an attached symbol gets the class prototype and its constructor runs
		Swf box = new Swf().showFrame();
		a.append(fn("Box", S(), T("Box()")));
		a.append(GM("Box", "prototype").push("size").append(fn("", S(), R(7))).op(0x4F));
		// attachMovie runs the registered constructor, which traces Box() before the traced method
		// result 7 and the final true for b against Box.
		a.append(M("Object", "registerClass", "box", G("Box"))).append(M("_root", "attachMovie", "box", "b", 3));
		a.append(traceAll(M("b", "size"), op(G("b"), G("Box"), 0x54)));
		Swf movie = new Swf().sprite(2, box).export(2, "box").action(a.append(T("end"))).showFrame();
		assertEquals("[object Object]|[type Function]|true|77|8|103|107|Box()|7|true", traces(movie));
	}

	@Test
	public void dates() throws Exception {
		// The month argument counts from 0, so 1 is February; 29 February 2020 is a Saturday,
		// hence getDay gives 6.
		Swf.Actions a = A().append(SET("d", N("Date", 2020, 1, 29, 13, 45, 30)));
		a.append(traceAll(M("d", "getFullYear"), M("d", "getMonth"), M("d", "getDate"), M("d", "getDay"),
				M("d", "getHours"), M("d", "getMinutes"), M("d", "getSeconds")));
		// setters carry over into the next unit
		a.append(M("d", "setDate", 31)).append(traceAll(M("d", "getMonth"), M("d", "getDate")));
		// Date(0) and UTC(1970,0,2) show the millisecond epoch: 0 and one day, 86400000; an
		// unparseable "x" gives NaN, and 86400000 ms is day 2 in UTC.
		a.append(traceAll(M(N("Date", 0), "getTime"), M("Date", "UTC", 1970, 0, 2), M(N("Date", "x"), "getTime"),
				M(N("Date", 86400000), "getUTCDate")));
		assertEquals("2020|1|29|6|13|45|30|2|2|0|86400000|NaN|2", run(a));
	}

	@Test
	public void xmlAndXmlNode() throws Exception {
		Swf.Actions a = A().append(SET("x", N("XML", "<a b=\"1\"><c>hi</c><d/></a>")));
		// Reading the parsed tree: element name a, attribute b "1", the text "hi" inside c, two
		// children, c followed by d, d's parent a, and status 0.
		a.append(traceAll(GM(GM("x", "firstChild"), "nodeName"), GM(GM(GM("x", "firstChild"), "attributes"), "b"),
				GM(GM(GM(GM("x", "firstChild"), "firstChild"), "firstChild"), "nodeValue"),
				GM(GM(GM("x", "firstChild"), "childNodes"), "length"),
				GM(GM(GM(GM("x", "firstChild"), "firstChild"), "nextSibling"), "nodeName"),
				GM(GM(GM(GM("x", "firstChild"), "lastChild"), "parentNode"), "nodeName"), GM("x", "status")));
		// Removing c leaves only d, which has no children and so is written as "<d />", with the
		// space that XmlElement.write emits.
		a.append(M(GM(GM("x", "firstChild"), "firstChild"), "removeNode")).append(T(G("x")));
		// built by script: elements, text (escaped on output), attributes
		a.append(SET("y", N("XML"))).append(SET("e", M("y", "createElement", "item"))).append(M("y", "appendChild", G("e")));
		a.append(M("e", "appendChild", M("y", "createTextNode", "a<b"))).append(G("e").push("attributes").op(0x4E)
				.push("id").push(7).op(0x4F));
		// The text "a<b" is escaped as "a&lt;b"; a shallow cloneNode keeps the id attribute but no
		// children, so it closes itself, and new XMLNode(1,"z") is an element named z.
		a.append(traceAll(G("y"), GM(G("e"), "nodeType"), GM(GM(G("e"), "firstChild"), "nodeType"),
				M(G("e"), "cloneNode", false), N("XMLNode", 1, "z"), GM(N("XML", "<a><b></a>"), "status")));
		assertEquals("a|1|hi|2|d|a|0|<a b=\"1\"><d /></a>|<item id=\"7\">a&lt;b</item>|1|3|<item id=\"7\" />|<z />|-9",
				run(a));
	}

	@Test
	public void intervalsAndTimer() throws Exception {
		// n counts the calls; the third call clears the interval and ends
		Swf.Actions stop = A().append(F("clearInterval", G("id"))).op(0x17).append(T("end"));
		// tick counts n up and traces it; once n reaches 3 the stop branch clears the interval, so
		// calls end after 1, 2 and 3.
		Swf.Actions tick = SET("n", G("n").op(0x50)).append(T(G("n"))).append(op(G("n"), 3, 0x49)).op(0x12)
				.jump(0x9D, stop.size()).append(stop);
		Swf.Actions a = A().append(SET("n", 0)).append(SET("id", F("setInterval", fn("", S(), tick), 30)));
		// The interval id is traced first, as "number", and the getTimer result gives the "true"
		// that follows.
		a.append(T(G("id").op(0x44))).append(T(op(F("getTimer"), 0, 0x67)));
		assertEquals("number|true|1|2|3", traces(new Swf().action(a).showFrame()));
		Thread.sleep(150);
		// After 150 ms more, several further 30 ms ticks would have fired had the interval still
		// run, so n staying 3 shows it was cleared.
		assertEquals(3, ScriptRuntime.toInt32(Engine.getRoot().getValue("n")));
		// setInterval(object, "method", ms, args...) calls the method on the object
		Swf.Actions method = A().append(T(op(GM("this", "k"), G("a"), 0x47))).append(F("clearInterval", G("id"))).op(0x17)
				.append(T("end"));
		a = A().append(SET("o", A().push("k").push("K").push(1).op(0x43))).append(SM("o", "tick", fn("", S("a"), method)));
		// The extra "x" reaches tick as a, and this is o, so the trace is o.k "K" followed by "x";
		// the method clears its own interval on the first call.
		a.append(SET("id", F("setInterval", G("o"), "tick", 20, "x")));
		assertEquals("Kx", traces(new Swf().action(a).showFrame()));
	}

	@Test
	public void stageSystemKeyMouseSelection() throws Exception {
		// Align "tl" reads back upper-cased as "TL"; Key.LEFT and ENTER are the key codes 37 and
		// 13, no key is held, and getFocus gives null.
		Swf.Actions a = traceAll(GM("Stage", "width"), GM("Stage", "height"), SM("Stage", "align", "tl").append(GM("Stage", "align")),
				GM(GM("System", "capabilities"), "screenResolutionX"), GM(GM("System", "capabilities"), "language"),
				GM("Key", "LEFT"), GM("Key", "ENTER"), M("Key", "isDown", 37), M("Key", "getCode"),
				M("Key", "addListener", N("Object")), GM("Mouse", "hide").op(0x44), M("Selection", "getFocus"));
		assertEquals("240|320|TL|240|en|37|13|false|0|true|function|null", run(a));
	}

	@Test
	public void objectsOfTheOtherParts() throws Exception {
		// text fields, text formats, shared objects, loaders and sockets are made and answer from script
		Swf.Actions a = A().append(M("_root", "createTextField", "t", 3, 5, 6, 100, 20)).append(SM("t", "text", "abc"));
		a.append(SET("f", N("TextFormat", "Arial", 12, 0xFF0000, true)));
		a.append(SET("so", M("SharedObject", "getLocal", "globals"))).append(SM("so", "data", N("Object")));
		a.append(traceAll(GM("t", "text"), GM("t", "_x"), GM("f", "font"), GM("f", "size"), GM("f", "bold"),
				GM(M("f", "getTextExtent", "Hello"), "width").op(0x44), GM("so", "data").op(0x44),
				GM(N("MovieClipLoader"), "loadClip").op(0x44), GM(N("XMLSocket"), "connect").op(0x44), N("Sound").op(0x44),
				M(N("MovieClipLoader"), "loadClip", "x.swf", null), M(N("MovieClipLoader"), "unloadClip", (Object) null).op(0x44)));
		// The text field keeps its x of 5 and text "abc"; loadClip with "x.swf" and a null target
		// gives false, and unloadClip of null gives undefined.
		assertEquals("abc|5|Arial|12|true|number|object|function|function|object|false|undefined", run(a));
	}

	@Test
	public void movieClipMethodsAndProperties() throws Exception {
		Swf box = new Swf().rect(1, 10, 10, 0xFFFF0000).place(1, 1, 0, 0, null).showFrame();
		Swf three = new Swf().action(A().op(0x07)).showFrame().label("two").showFrame().showFrame();
		// The sprite three has three frames, the second labelled "two": frames go 1, then 2 after
		// gotoAndStop, 3 after nextFrame and 2 after prevFrame.
		Swf.Actions a = traceAll(GM("s", "_totalframes"), GM("s", "_currentframe"), M("s", "gotoAndStop", "two")
				.op(0x17).append(GM("s", "_currentframe")), M("s", "nextFrame").op(0x17).append(GM("s", "_currentframe")),
				M("s", "prevFrame").op(0x17).append(GM("s", "_currentframe")));
		// r is placed at (20,30) and is 10 wide, so _width doubles to 20 at _xscale 200, and yMax
		// is 30 + 10 = 40 in both coordinate spaces; its depth 2 reads as 2 - 16384 = -16382.
		a.append(traceAll(GM("r", "_x"), GM("r", "_width"), SM("r", "_xscale", 200).append(GM("r", "_width")),
				SM("r", "_visible", false).append(GM("r", "_visible")), GM(M("r", "getBounds", G("_root")), "yMax"),
				GM(M("r", "getBounds", (Object) null), "yMax"),
				M("r", "getDepth"), M("_root", "getNextHighestDepth")));
		// clips made, copied and removed by script
		a.append(M("_root", "attachMovie", "box", "b1", 10)).append(M("b1", "duplicateMovieClip", "b2", 11));
		a.append(SET("e", M("_root", "createEmptyMovieClip", "e", 12))).append(SM("b1", "_x", 10));
		a.append(SET("pt", A().push("x").push(1).push("y").push(2).push(2).op(0x43))).append(M("b1", "localToGlobal", G("pt")));
		// b1 moved to x 10 turns the point (1,2) into x 11; swapDepths(20) makes getDepth give 20.
		a.append(traceAll(GM("b1", "_name"), G("b2").op(0x44), G("e"), GM("pt", "x"), M("b1", "swapDepths", 20).op(0x17)
				.append(M("b1", "getDepth"))));
		// Once b2 is removed its name no longer resolves, so "undefined" is traced.
		a.append(M("b2", "removeMovieClip")).append(T(G("b2").op(0x44)));
		Swf movie = new Swf().rect(1, 10, 10, 0xFFFF0000).sprite(2, box).export(2, "box").sprite(3, three)
				.place(1, 3, 0, 0, "s").place(2, 2, 20, 30, "r").action(a.append(T("end"))).showFrame();
		assertEquals("3|1|2|3|2|20|10|20|false|40|40|-16382|0|b1|movieclip|e|11|20|undefined", traces(movie));
	}

	@Test
	public void onEnterFrameRunsEachFrame() throws Exception {
		Swf.Actions done = A().append(SM("_root", "onEnterFrame", null)).append(T("end"));
		// Same counting as in the interval test: at n = 3 the handler is set to null, so only 1, 2
		// and 3 are traced.
		Swf.Actions tick = SET("n", G("n").op(0x50)).append(T(G("n"))).append(op(G("n"), 3, 0x49)).op(0x12)
				.jump(0x9D, done.size()).append(done);
		Swf.Actions a = A().append(SET("n", 0)).append(SM("_root", "onEnterFrame", fn("", S(), tick))).op(0x07);
		assertEquals("1|2|3", traces(new Swf().action(a).showFrame()));
	}
}

/*
 * Drives text fields through small scripted movies built with the InputTest helpers and checks
 * what the player traces or draws. Each test builds an action list with create, let, textFormat,
 * set and trace, ends it with a 'ready' trace, plays the movie, then compares the '|'-joined trace
 * lines or reads screen pixels back through Host.screen. The out stream taken from InputTest is
 * put back after every test. One test calls DocumentCursor, HtmlTextParser and FormattedText
 * directly instead of through a movie.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.InputTest.*;

import org.junit.After;
import org.junit.Test;

/** Job 9: text fields from createTextField and DefineEditText; TextFormat; HTML text in and out; scrolling. */
public class TextFieldTest {

	/**
	 * Restores System.out only if a test saved it, then clears the saved stream so the next test
	 * starts without one.
	 */
	@After
	public void restoreOut() {
		if (out != null) System.setOut(out);
		out = null;
	}

	/** _root.createTextField(name, depth, x, y, w, h) */
	static Swf.Actions create(Swf.Actions a, String name, int depth, int w, int h) {
		// x and y are fixed at 10, so every field these tests create starts at stage position (10,
		// 10).
		return append(a, call("_root", "createTextField", "'" + name + "'", depth, 10, 10, w, h)).op(0x17);
	}

	/** name = path.method(args...) */
	static Swf.Actions let(Swf.Actions a, String name, String path, String method, Object... args) {
		// The name is pushed before the call, so the closing op assigns the call's result to that
		// name, as the doc comment shows.
		return append(a.push(name), call(path, method, args)).op(0x1D);
	}

	/**
	 * Pushes the target name, a constructor argument count of zero and the class name, then stores
	 * the new TextFormat under name.
	 */
	static Swf.Actions textFormat(Swf.Actions a, String name) {
		return a.push(name).push(0).push("TextFormat").op(0x40).op(0x1D);
	}

	@Test
	public void createdTextFieldShowsItsTextOnItsBackground() throws Exception {
		Swf.Actions a = create(code(), "t", 1, 100, 40);
		set(a, "t", "text", "'hello'");
		set(a, "t", "background", 1);
		set(a, "t", "backgroundColor", 0xFFFF00);
		set(a, "t", "textColor", 0x0000FF);
		// The quoted ' ' literals separate the traced values with single spaces, which the
		// assertion relies on.
		trace(a, "t.text", "' '", "t.length", "' '", "t._width", "' '", "t.background", "' '", "t.textColor");
		// The line reads: text, its length 5, the width 100 given at creation, background as true,
		// and textColor 0x0000FF read back as 255.
		assertEquals("hello 5 100 true 255", play(movie().action(trace(a, "'ready'")).showFrame()));
		// Gives the frame time to reach the canvas before its pixels are read.
		Thread.sleep(200);
		int[] px = Host.screen(canvas);
		int yellow = 0, blue = 0;
		// Scans the field's 100 by 40 box at (10, 10); rows are 176 pixels wide, so a pixel sits
		// at px[y * 176 + x].
		for (int y = 10; y < 50; y++) {
			for (int x = 10; x < 110; x++) {
				yellow += px[y * 176 + x] == 0xFFFF00 ? 1 : 0;
				blue += px[y * 176 + x] == 0x0000FF ? 1 : 0;
			}
		}
		// The box holds 4000 pixels, so over 3000 yellow means the background fills most of it,
		// with the blue glyphs covering part of the rest.
		assertTrue("background " + yellow, yellow > 3000);
		assertTrue("text " + blue, blue > 20);
		assertEquals(0xFFFFFF, px[60 * 176 + 60]); // below the field: the stage
	}

	@Test
	public void textFormatsApplyToRangesAndToNewText() throws Exception {
		Swf.Actions a = create(code(), "t", 1, 100, 40);
		set(a, "t", "text", "'abcdef'");
		textFormat(a, "f");
		set(a, "f", "color", 0xFF0000);
		set(a, "f", "bold", 1);
		// Makes characters from index 1 up to 3 red and bold.
		append(a, call("t", "setTextFormat", 1, 3, "f")).op(0x17);
		let(a, "g", "t", "getTextFormat", 1, 3);
		trace(a, "'in '", "g.color", "' '", "g.bold");
		let(a, "g", "t", "getTextFormat", 0, 3); // differing values read as null
		trace(a, "'mixed '", value(code(), "g.color").op(0x44), "' '", value(code(), "g.bold").op(0x44));
		// Index 4 lies past the formatted range, so it traces the defaults: colour 0 and bold
		// false.
		let(a, "g", "t", "getTextFormat", 4);
		trace(a, "'after '", "g.color", "' '", "g.bold");
		set(a, "f", "color", 0x00FF00);
		append(a, call("t", "setNewTextFormat", "f")).op(0x17);
		set(a, "f", "color", 0x0000FF); // the field keeps its own copy
		// Expected "new 65280 true": the green set before the later change to f, and bold still
		// set in f.
		let(a, "g", "t", "getNewTextFormat");
		trace(a, "'new '", "g.color", "' '", "g.bold");
		append(a, call("Selection", "setFocus", "t")).op(0x17);
		append(a, call("Selection", "setSelection", 1, 3)).op(0x17);
		// Replacing the selection from 1 to 3 with XY turns abcdef into aXYdef, and the inserted
		// text takes the new text format, so index 1 reads 65280.
		append(a, call("t", "replaceSel", "'XY'")).op(0x17);
		let(a, "g", "t", "getTextFormat", 1);
		trace(a, "t.text", "' '", "g.color");
		textFormat(a, "h"); // align: undefined when never set, or over paragraphs that differ in it
		trace(a, value(code(), "h.align").op(0x44));
		set(a, "t", "text", "'ab\rcd'");
		set(a, "h", "align", "'right'");
		append(a, call("t", "setTextFormat", 0, 1, "h")).op(0x17);
		// Only the first paragraph ('ab') is right-aligned and 'cd' is not, so the format over the
		// whole text traces align as undefined: "right undefined".
		trace(a, call("t", "getTextFormat", 0).push("align").op(0x4E), "' '", call("t", "getTextFormat").push("align").op(0x4E).op(0x44));
		assertEquals("in 16711680 true|mixed undefined undefined|after 0 false|new 65280 true|aXYdef 65280|undefined|right undefined",
				play(movie().action(trace(a, "'ready'")).showFrame()));
	}

	@Test
	public void htmlTextIsParsedAndWrittenBack() throws Exception {
		Swf.Actions a = create(code(), "t", 1, 100, 40);
		set(a, "t", "html", 1);
		set(a, "t", "htmlText", "'a<br/>b <font color=\"#FF0000\">red</font>'");
		// Escaping makes the break from br visible as %0A and the space as %20 in the trace.
		trace(a, value(code(), "t.text").push(1).push("escape").op(0x3D));
		trace(a, "t.htmlText");
		set(a, "t", "htmlText", "'<b>not closed'"); // not well-formed: kept as plain text
		trace(a, "t.text");
		String[] lines = play(movie().action(trace(a, "'ready'")).showFrame()).split("\\|");
		assertEquals("a%0Ab%20red", lines[0]);
		// Written back, each paragraph carries an explicit align and each run its full font
		// attributes, here black, size 19 and _sans.
		assertEquals("<p align=\"left\"><font color=\"#000000\" size=\"19\" face=\"_sans\">a</font></p>"
				+ "<p align=\"left\"><font color=\"#000000\" size=\"19\" face=\"_sans\">b </font>"
				+ "<font color=\"#FF0000\" size=\"19\" face=\"_sans\">red</font></p>", lines[1]);
		assertEquals("<b>not closed", lines[2]);
	}

	/** No movie reaches these: a parser used again, a cursor without text, an empty run. */
	@Test
	public void parserCursorAndRunsCalledDirectly() {
		DocumentCursor c = new DocumentCursor();
		c.setTextArgb(0xFF0000);
		HtmlTextParser p = new HtmlTextParser(c, new FontSpec(), new Alignment(), new FillStyle(), false);
		// Reusing the parser replaces the cursor's text: after the second parse only "de" remains.
		assertTrue(p.parse("<b>abc</b>") && p.parse("de") && "de".equals(c.getPlainText()));
		// An unclosed tag fails the parse, and the same parser still accepts the next input.
		assertTrue(!p.parse("<b>x") && p.parse("ok") && "ok".equals(c.getPlainText()));
		FormattedText run = new FormattedText("ab", 0, 2, new FontSpec());
		// Splitting a run at offset 0 must not throw; the run then reports no trailing break.
		run.splitAt(0);
		assertFalse(run.endsWithBreak());
	}

	/** A DefineEditText with an embedded DefineFont2 (useOutlines) fills its characters' glyphs in the text colour. */
	@Test
	public void embeddedFontTextDrawsItsGlyphs() throws Exception {
		// A square outline from (0, -1024) to (1024, 0) in glyph units.
		int[] square = { 0, -1024, 1024, -1024, 1024, 0, 0, 0 };
		// The second glyph holds the square plus a smaller inner square from 256 to 768, giving
		// the ring the later comment names.
		Swf movie = movie().font2(5, "Box", "ab", 1536, new int[][] { square }, new int[][] { square, { 256, -768, 256, -256, 768, -256, 768, -768 } });
		play(movie.outlineText(6, 100, 40, 5, 20, 0xFF0000FF, "ba").place(1, 6, 10, 10, "t").action(trace(code(), "'ready'")).showFrame());
		Thread.sleep(200);
		int[] px = Host.screen(canvas);
		// inside the 2 pixel gutter, the baseline one ascent down: "b" (a ring) then "a" (a square) 30 pixels on
		assertEquals("[12, 12, 61, 31]", DrawTest.box(canvas, px, 0x0000FF));
		int blue = 0;
		for (int p : px) blue += p == 0x0000FF ? 1 : 0;
		// At size 20 the 1024-unit square covers 20 by 20 = 400 pixels, and the ring is that less
		// a 512-unit, 10 by 10 hole: 400 - 100 = 300, so 700 in all.
		assertEquals(300 + 400, blue);
	}

	@Test
	public void defineEditTextInstancesShareTheDefinitionUntilEdited() throws Exception {
		// Traces t1's properties taken from its definition, then t2's, then t1 after an edit
		// beside t3, a second instance of t1's definition.
		Swf.Actions a = trace(code(), "t1.text", "' '", "t1.variable", "' '", "t1.multiline", "' '", "t1.wordWrap", "' '",
				"t1.border", "' '", "t1.html", "' '", "t1._x", "' '", "t1._width");
		trace(a, "t2.text", "' '", "t2.html", "' '", "t2.selectable", "' '", call("t2", "getTextFormat", 0).push("bold").op(0x4E));
		set(a, "t1", "text", "'changed'");
		trace(a, "t1.text", "' '", "t3.text");
		// t1 and t3 both place definition 5, bound to variable v and holding hello; t2 places
		// definition 6, whose text <b>bo</b>ld makes index 0 bold.
		Swf movie = movie().editText(5, 100, 30, 0x4000 | 0x2000 | 0x0008, "v", "hello").place(1, 5, 10, 10, "t1")
				.editText(6, 100, 30, 0x0002 | 0x0010, null, "<b>bo</b>ld").place(2, 6, 10, 50, "t2").place(3, 5, 10, 100, "t3");
		// After t1 is changed, t3 still shows hello, so editing one instance leaves the shared
		// definition alone.
		assertEquals("hello v true true true false 10 100|bold true false true|changed hello",
				play(movie.action(trace(a, "'ready'")).showFrame()));
	}

	@Test
	public void scrollPropertiesFollowTheLinesAndStayInRange() throws Exception {
		// A 30-pixel field shows only some of the 8 lines; maxscroll and bottomScroll depend on
		// font metrics, so the assertions check them against each other.
		Swf.Actions a = create(code(), "t", 1, 100, 30);
		set(a, "t", "multiline", 1);
		set(a, "t", "text", "'1\r2\r3\r4\r5\r6\r7\r8'");
		trace(a, "t.scroll", "' '", "t.maxscroll", "' '", "t.bottomScroll");
		set(a, "t", "scroll", 3);
		trace(a, "t.scroll", "' '", "t.bottomScroll");
		set(a, "t", "scroll", 100);
		trace(a, "t.scroll", "' '", "t.bottomScroll");
		set(a, "t", "scroll", -5);
		trace(a, "t.scroll");
		set(a, "t", "text", "'a long line of text that does not fit in the field'");
		trace(a, "t.hscroll", "' '", "t.maxhscroll", "' '", "t.textWidth");
		set(a, "t", "hscroll", 30);
		trace(a, "t.hscroll");
		set(a, "t", "hscroll", 10000);
		trace(a, "t.hscroll", "' '", "t.maxscroll");
		String[] lines = play(movie().action(trace(a, "'ready'")).showFrame()).split("\\|");
		String[] first = lines[0].split(" ");
		int max = Integer.parseInt(first[1]), visible = Integer.parseInt(first[2]);
		assertEquals("1", first[0]);
		assertEquals(8, max + visible - 1); // 8 lines: the last scroll position shows the last line
		assertEquals("3 " + (2 + visible), lines[1]);
		assertEquals(max + " 8", lines[2]);
		// A scroll of -5 is clamped to 1.
		assertEquals("1", lines[3]);
		String[] h = lines[4].split(" ");
		assertEquals("0", h[0]);
		assertEquals(Integer.parseInt(h[2]) - 100 + 4, Integer.parseInt(h[1])); // text width less the box inside its 2 px margins
		assertEquals("30", lines[5]);
		// hscroll 10000 is clamped to maxhscroll, and the one unbroken line leaves maxscroll at 1.
		assertEquals(h[1] + " 1", lines[6]);
	}

	@Test
	public void textExtentMeasuresWithTheFormatsFontAndSize() throws Exception {
		Swf.Actions a = textFormat(code(), "f");
		set(a, "f", "size", 20);
		trace(a, value(code(), call("f", "getTextExtent", "'abc'")).op(0x44)); // no font yet: nothing measured
		set(a, "f", "font", "'_sans'");
		let(a, "e", "f", "getTextExtent", "'abc'");
		let(a, "w", "f", "getTextExtent", "'abcabc'");
		trace(a, "e.width", "' '", "w.width", "' '", "e.height", "' '", "e.ascent", "' '", "e.descent", "' '",
				"e.textFieldWidth", "' '", "e.textFieldHeight");
		String[] lines = play(movie().action(trace(a, "'ready'")).showFrame()).split("\\|");
		assertEquals("undefined", lines[0]);
		String[] v = lines[1].split(" ");
		int width = Integer.parseInt(v[0]), height = Integer.parseInt(v[2]);
		assertTrue(lines[1], width > 0 && height > 0);
		// Width grows with the text: six characters measure exactly twice three.
		assertEquals(2 * width, Integer.parseInt(v[1]));
		// Height is ascent plus descent.
		assertEquals(height, Integer.parseInt(v[3]) + Integer.parseInt(v[4]));
		// The field sizes add 4 pixels to the text extent, two on each side.
		assertEquals(width + 4, Integer.parseInt(v[5]));
		assertEquals(height + 4, Integer.parseInt(v[6]));
	}

	@Test
	public void textFieldsTakeTheFocusFromKeysAndPointerWithTheirTextSelected() throws Exception {
		Swf.Actions a = create(code(), "t", 1, 100, 30);
		set(a, "t", "text", "'hello'");
		create(a, "u", 2, 100, 30);
		set(a, "u", "_y", 100);
		set(a, "u", "text", "'hi'");
		for (String f : new String[] { "t", "u" }) {
			on(a, f, "onSetFocus", trace(code(), "'" + f + " '", call("Selection", "getBeginIndex"), "' '",
					call("Selection", "getEndIndex")));
		}
		play(movie().action(trace(a, "'ready'")).showFrame());
		// Each key(-2) moves the focus to the next field, and each onSetFocus traces its whole
		// text selected: 0 to 5 for t, then 0 to 2 for u.
		key(-2);
		key(-2);
		assertEquals("t 0 5|u 0 2", traced());
		// (20, 20) lies inside t, which starts at (10, 10), so pressing there gives t the focus
		// back with all its text selected.
		event("pointerPressed", 20, 20);
		event("pointerReleased", 20, 20);
		assertEquals("t 0 5", traced());
	}
}

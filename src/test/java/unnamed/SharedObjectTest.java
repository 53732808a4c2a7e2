/*
 * Tests that a movie's SharedObject data, once flushed, is read back by a later movie run, and
 * that clear and the object's name decide what is stored. Each test builds action code with the
 * LoadTest helpers, plays it, and compares the string the movie writes to a result variable.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.LoadTest.*;

import org.junit.Test;

/** Job 11: SharedObject.getLocal keeps its data in RMS across runs (the next movie opened reads it). */
public class SharedObjectTest {

	/**
	 * Counter shared by play and the last test, so every movie gets a folder or file name no
	 * earlier run used.
	 */
	private static int run;

	/** Plays code as game.swf (in a new folder each time: the same shared-object name, not a cached movie). */
	static String play(Swf.Actions code, String result) throws Exception {
		return LoadTest.play("so" + (++run) + "/game.swf", code, result, 3000);
	}

	static Swf.Actions set(Swf.Actions s, String path, Object value) {
		// Splits the path at its last dot: for "so.data.name" it pushes the value of so.data, then
		// the member name "name".
		val(s, path.substring(0, path.lastIndexOf('.'))).push(path.substring(path.lastIndexOf('.') + 1));
		if (value instanceof String) s.push((String) value);
		else if (value instanceof Integer) s.push((Integer) value);
		else s.pushType(2, 0);
		return s.op(0x4F);
	}

	@Test
	public void flushedDataIsReadByTheNextMovie() throws Exception {
		Swf.Actions s = a();
		call(s, "so", "SharedObject", "getLocal", "prefs");
		set(s, "so.data.name", "Zoë");
		set(s, "so.data.score", 42);
		set(s, "so.data.none", null);
		call(s, "ok", "so", "flush");
		call(s, "size", "so", "getSize");
		s.append(out("r1", join("ok", "size")));
		assertEquals("true,24", play(s, "r1"));

		// The second movie opens the same name in a new folder, so any data it sees was read from
		// storage.
		s = a();
		call(s, "so", "SharedObject", "getLocal", "prefs");
		// Stores the typeof of so.data.score in t, checking that the Integer came back as a number
		// rather than a string.
		s.push("t").push("so").op(0x1C).push("data").op(0x4E).push("score").op(0x4E).op(0x44).op(0x1D);
		s.append(out("r2", join("so.data.name", "so.data.score", "t", "so.data.none")));
		assertEquals("Zoë,42,number,null", play(s, "r2"));
	}

	@Test
	public void clearRemovesTheStoredData() throws Exception {
		Swf.Actions s = a();
		call(s, "so", "SharedObject", "getLocal", "cleared");
		set(s, "so.data.a", "x");
		call(s, null, "so", "flush");
		call(s, null, "so", "clear");
		call(s, "size", "so", "getSize");
		s.append(out("r5", val(a(), "size").push(",").op(0x47).append(val(a(), "so.data.a").op(0x44)).op(0x47)));
		assertEquals("0,undefined", play(s, "r5"));
		s = a();
		call(s, "so", "SharedObject", "getLocal", "cleared");
		s.append(out("r6", val(a(), "so.data.a").op(0x44)));
		assertEquals("undefined", play(s, "r6"));
	}

	/** Names with a reserved character give no object; each name (and each movie) keeps its own data. */
	@Test
	public void eachNameKeepsItsOwnData() throws Exception {
		Swf.Actions s = a();
		call(s, "bad", "SharedObject", "getLocal", "a b");
		call(s, "so", "SharedObject", "getLocal", "one");
		set(s, "so.data.v", "1");
		call(s, null, "so", "flush");
		call(s, "so", "SharedObject", "getLocal", "one/two");
		set(s, "so.data.v", "2");
		call(s, null, "so", "flush");
		// Reopening "one" after "one/two" was written shows that the nested name did not overwrite
		// it.
		call(s, "so", "SharedObject", "getLocal", "one");
		s.append(out("r7", val(a(), "bad").op(0x44).push(",").op(0x47).append(val(a(), "so.data.v")).op(0x47)));
		assertEquals("undefined,1", play(s, "r7"));
		s = a();
		call(s, "so", "SharedObject", "getLocal", "one");
		s.append(out("r8", val(a(), "so.data.v").op(0x44)));
		assertEquals("undefined", LoadTest.play("other" + (++run) + ".swf", s, "r8", 3000));
	}
}

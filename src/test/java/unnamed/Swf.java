package unnamed;

import java.io.ByteArrayOutputStream;

/** Test support: writes small SWF movies (and their action code) byte by byte. */
final class Swf {

	private final ByteArrayOutputStream tags = new ByteArrayOutputStream();
	private int frames;
	int version = 7;
	int width = 240;
	int height = 320;
	int rate = 12;

	/** Appends a tag with its short or long header. */
	Swf tag(int code, byte[] body) {
		if (body.length < 63) {
			// Short header: code in the top 10 bits, length in the low 6. Code 12 with a 10-byte
			// body gives 0x030A, written 0A 03. A length of 63 marks the long form, so a 63-byte
			// body already needs the 4-byte length.
			le(tags, (code << 6) | body.length, 2);
		} else {
			le(tags, (code << 6) | 63, 2);
			le(tags, body.length, 4);
		}
		tags.write(body, 0, body.length);
		if (code == 1) {
			frames++;
		}
		return this;
	}

	Swf background(int rgb) {
		// The colour goes out as R, G, B. write keeps only the low 8 bits, so no masking is
		// needed.
		return tag(9, new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
	}

	/** DefineShape3: a w x h pixel rectangle at (0,0) filled with one ARGB colour. */
	Swf rect(int id, int w, int h, int argb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, id, 2);
		Bits bounds = new Bits();
		// Pixels become twips (20 per pixel): 240 px is 4800.
		bounds.rect(0, w * 20, 0, h * 20);
		bounds.writeTo(out);
		out.write(1);
		out.write(0); // solid fill
		// ARGB is written in RGBA order. For 0xFF0000FF that is 00 00 FF FF.
		out.write(argb >> 16);
		out.write(argb >> 8);
		out.write(argb);
		out.write(argb >>> 24);
		out.write(0); // no line styles
		Bits shape = new Bits();
		// One fill-style bit and no line-style bits, so the fill index written after the move
		// takes 1 bit.
		shape.u(1, 4).u(0, 4);
		shape.u(0, 1).u(0, 1).u(0, 1).u(1, 1).u(0, 1).u(1, 1); // style change: fill1 (right of a clockwise edge), move
		shape.u(16, 5).s(0, 16).s(0, 16).u(1, 1);
		// A clockwise loop from (0,0) that ends where it started, closing the rectangle.
		shape.edge(w * 20, 0).edge(0, h * 20).edge(-w * 20, 0).edge(0, -h * 20);
		// Six zero bits: the end-of-shape record.
		shape.u(0, 6);
		shape.writeTo(out);
		return tag(32, out.toByteArray());
	}

	/** PlaceObject2 of a character at a pixel position, with an optional instance name. */
	Swf place(int depth, int id, int x, int y, String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PlaceObject2 flags: character, matrix, and a name only when one is given, so the name
		// string must follow only then.
		out.write(0x02 | 0x04 | (name != null ? 0x20 : 0));
		le(out, depth, 2);
		le(out, id, 2);
		Bits matrix = new Bits();
		// No scale and no rotate; translate fields of 20 bits hold twips.
		matrix.u(0, 1).u(0, 1).u(20, 5).s(x * 20, 20).s(y * 20, 20);
		matrix.writeTo(out);
		if (name != null) {
			string(out, name);
		}
		return tag(26, out.toByteArray());
	}

	/** PlaceObject2 of a named character at (0,0) with clip actions: code runs on the events (CLIPEVENTFLAGS). */
	Swf placeEvents(int depth, int id, String name, int events, Actions code) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x02 | 0x04 | 0x20 | 0x80);
		le(out, depth, 2);
		le(out, id, 2);
		out.write(0); // identity matrix
		string(out, name);
		le(out, 0, 2);
		// Written twice: first as the flags of all events, then as the flags of the single clip
		// action record. These 4-byte flag fields need SWF version 6 or later.
		le(out, events, 4);
		le(out, events, 4);
		byte[] actions = code.end();
		le(out, actions.length, 4);
		out.write(actions, 0, actions.length);
		// Four zero bytes end the clip action records.
		le(out, 0, 4);
		return tag(26, out.toByteArray());
	}

	/** DoInitAction for a sprite. */
	Swf initAction(int sprite, Actions code) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, sprite, 2);
		byte[] actions = code.end();
		out.write(actions, 0, actions.length);
		return tag(59, out.toByteArray());
	}

	/** RemoveObject2. */
	Swf remove(int depth) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, depth, 2);
		return tag(28, out.toByteArray());
	}

	/** DoAction with the given action code (the end marker is added). */
	Swf action(Actions code) {
		return tag(12, code.end());
	}

	Swf label(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		string(out, name);
		return tag(43, out.toByteArray());
	}

	Swf showFrame() {
		return tag(1, new byte[0]);
	}

	/** DefineSprite holding the tags (and frames) of another writer. */
	Swf sprite(int id, Swf timeline) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, id, 2);
		// The frame count comes from the ShowFrame tags written into the inner writer.
		le(out, timeline.frames, 2);
		byte[] inner = timeline.tags.toByteArray();
		out.write(inner, 0, inner.length);
		// Two zero bytes: the End tag of the sprite's own timeline.
		out.write(0);
		out.write(0);
		return tag(39, out.toByteArray());
	}

	/** ExportAssets of one symbol. */
	Swf export(int id, String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, 1, 2);
		le(out, id, 2);
		string(out, name);
		return tag(56, out.toByteArray());
	}

	/**
	 * DefineEditText of a w x h pixel box with the device font: flags are the two flag bytes (0x4000 WordWrap, 0x2000
	 * Multiline, 0x0800 ReadOnly, 0x0010 NoSelect, 0x0008 Border, 0x0002 HTML); HasText is set when text is given.
	 */
	Swf editText(int id, int w, int h, int flags, String variable, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, id, 2);
		Bits bounds = new Bits();
		bounds.rect(0, w * 20, 0, h * 20);
		bounds.writeTo(out);
		// Bits outside 0x781B are dropped. HasText (0x8000) depends on text alone, so passing it
		// without text has no effect.
		flags = (flags & 0x781B) | (text != null ? 0x8000 : 0);
		out.write(flags >> 8);
		out.write(flags);
		string(out, variable != null ? variable : "");
		if (text != null) {
			string(out, text);
		}
		return tag(37, out.toByteArray());
	}

	/**
	 * DefineFont (10): each glyph is one or more closed straight-edged contours, each given as its x,y points in font
	 * units (1024 to the em, y up is negative, the baseline at 0), filled with fill style 0.
	 */
	Swf font(int id, int[][]... glyphs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, id, 2);
		// Offsets count from the table's start, and the first glyph follows a table of 2 bytes per
		// glyph.
		glyphs(out, 2 * glyphs.length, glyphs);
		return tag(10, out.toByteArray());
	}

	/** DefineFont2 (48) of these glyphs for the characters of codes, with 1-byte offsets and codes, ascent 1024. */
	Swf font2(int id, String name, String codes, int advance, int[][]... glyphs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, id, 2);
		// Only the layout flag is set, so offsets stay 2 bytes and character codes 1 byte. codes
		// must have one character per glyph.
		out.write(0x80); // layout
		out.write(0);
		out.write(name.length());
		out.write(name.getBytes(), 0, name.length());
		le(out, glyphs.length, 2);
		glyphs(out, 2 * glyphs.length + 2, glyphs);
		out.write(codes.getBytes(), 0, codes.length());
		le(out, 1024, 2);
		le(out, 0, 4); // descent, leading
		for (int i = 0; i < glyphs.length; i++) {
			le(out, advance, 2);
		}
		for (int i = 0; i < glyphs.length; i++) {
			// A fresh Bits for each rectangle, so each one pads to its own byte: 85 bits, 11
			// bytes.
			new Bits().rect(0, 0, 0, 0).writeTo(out);
		}
		le(out, 0, 2); // no kerning
		return tag(48, out.toByteArray());
	}

	/** The offset table (2-byte offsets from its start, the first after first bytes) and the glyph shapes. */
	private static void glyphs(ByteArrayOutputStream out, int first, int[][]... glyphs) {
		ByteArrayOutputStream shapes = new ByteArrayOutputStream();
		for (int[][] glyph : glyphs) {
			le(out, first + shapes.size(), 2);
			Bits b = new Bits().u(1, 4).u(0, 4);
			for (int c = 0; c < glyph.length; c++) {
				int[] xy = glyph[c];
				// Only the first contour selects the fill, and every contour moves to its first
				// point in absolute coordinates.
				b.u(0, 4).u(c == 0 ? 1 : 0, 1).u(1, 1).u(16, 5).s(xy[0], 16).s(xy[1], 16); // style change: move, fill0
				if (c == 0) b.u(1, 1);
				for (int i = 0; i < xy.length; i += 2) {
					// Deltas to the next point, wrapping to the first, so every contour closes.
					// The square {0,-1024, 1024,-1024, 1024,0, 0,0} gives edges (1024,0) (0,1024)
					// (-1024,0) (0,-1024). xy needs an even length.
					b.edge(xy[(i + 2) % xy.length] - xy[i], xy[(i + 3) % xy.length] - xy[i + 1]);
				}
			}
			b.u(0, 6).writeTo(shapes);
		}
		// Only DefineFont2 passes first = 2n+2. The extra entry points past the shapes, where the
		// caller writes the codes.
		if (first > 2 * glyphs.length) {
			le(out, first + shapes.size(), 2); // the code table's offset
		}
		byte[] b = shapes.toByteArray();
		out.write(b, 0, b.length);
	}

	/** DefineEditText (37) of a w x h pixel box drawn with the glyphs of an embedded font, size pixels high. */
	Swf outlineText(int id, int w, int h, int font, int size, int argb, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, id, 2);
		new Bits().rect(0, w * 20, 0, h * 20).writeTo(out);
		out.write(0x8D); // text, read only, colour, font
		out.write(0x11); // no select, outlines
		le(out, font, 2);
		// The font height is in twips.
		le(out, size * 20, 2);
		out.write(argb >> 16);
		out.write(argb >> 8);
		out.write(argb);
		out.write(argb >>> 24);
		string(out, "");
		string(out, text);
		return tag(37, out.toByteArray());
	}

	/**
	 * DefineText (11) of one record in one RGB colour: glyphs of a font, size pixels high, each advancing by advance
	 * pixels, the baseline size pixels down; the text matrix moves it all by (x, y) pixels.
	 */
	Swf text(int id, int font, int size, int advance, int rgb, int x, int y, int... glyphs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, id, 2);
		new Bits().rect(x * 20, (x + advance * glyphs.length) * 20, y * 20, (y + size) * 20).writeTo(out);
		// The text matrix translates by (x, y) pixels in twips.
		new Bits().u(0, 1).u(0, 1).u(20, 5).s(x * 20, 20).s(y * 20, 20).writeTo(out);
		out.write(8); // glyph index bits
		out.write(16); // advance bits
		out.write(0x8E); // font, colour, y offset
		le(out, font, 2);
		out.write(rgb >> 16);
		out.write(rgb >> 8);
		out.write(rgb);
		le(out, size * 20, 2);
		le(out, size * 20, 2);
		// Glyph count in one byte, so at most 255 glyphs. Each glyph index must fit its 8 bits.
		out.write(glyphs.length);
		Bits g = new Bits();
		for (int glyph : glyphs) {
			// Each entry is 24 bits, so the record stays byte-aligned.
			g.u(glyph, 8).s(advance * 20, 16);
		}
		g.writeTo(out);
		out.write(0);
		return tag(11, out.toByteArray());
	}

	/** DefineButton2: one rectangle character for all four states, with actions on the given condition bits. */
	Swf button(int id, int character, int conditions, Actions code) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		le(out, id, 2);
		out.write(0); // track as push button
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		records.write(0x0F); // up, over, down, hit test
		le(records, character, 2);
		le(records, 1, 2); // depth
		records.write(0); // identity matrix
		records.write(0); // CXFORMWITHALPHA with no terms
		records.write(0); // end of records
		// The action offset counts from the start of this 2-byte field, so its own size is added.
		le(out, records.size() + 2, 2);
		byte[] r = records.toByteArray();
		out.write(r, 0, r.length);
		le(out, 0, 2); // last condition
		le(out, conditions, 2);
		byte[] actions = code.end();
		out.write(actions, 0, actions.length);
		return tag(34, out.toByteArray());
	}

	private boolean precompiled;

	/**
	 * A precompiled (.mbf, "PWS") action block as the frame's action: a DoAction whose body holds the strings,
	 * the marker tag 520, the index tag (DoAction offset -> block), then the string table, the function table and
	 * the code records. A function is {label string index or -1, start and length of its code in code,
	 * string index of each parameter}.
	 */
	Swf precompiled(String[] strings, Actions code, int[]... functions) {
		precompiled = true;
		ByteArrayOutputStream names = new ByteArrayOutputStream();
		int[] offsets = new int[strings.length];
		for (int i = 0; i < strings.length; i++) {
			offsets[i] = names.size();
			string(names, strings[i]);
		}
		Bits frame = new Bits();
		frame.rect(0, width * 20, 0, height * 20);
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		frame.writeTo(r);
		// File offset of the string DoAction's body: 8-byte FWS header, 3 bytes "PWS", an 11-byte
		// frame rectangle, 4 bytes for rate and frame count, the earlier tags, then this tag's
		// header. With no earlier tags and under 63 bytes of strings this is 28. The header size
		// must follow tag()'s 63-byte rule.
		int body = 8 + 3 + r.size() + 4 + tags.size() + (names.size() < 63 ? 2 : 6);
		tag(12, names.toByteArray());
		tag(520, new byte[] { 0 });
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		// Offsets are stored less the 8-byte file header: 20 in the example above.
		le(index, body - 8, 4);
		le(index, 0, 4);
		tag(600, index.toByteArray());
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		for (int i = 0; i < strings.length; i++) {
			le(table, body + offsets[i] - 8, 4);
		}
		tag(601, table.toByteArray());
		int functionsSize = 0;
		for (int[] f : functions) {
			// 16 bytes per function plus 2 per parameter string index, matching the record written
			// below.
			functionsSize += 16 + 2 * (f.length - 3);
		}
		byte[] program = code.end();
		// tags.size() now includes tags 12, 520, 600 and 601, so this is the file offset of tag
		// 603's body.
		int codeStart = 8 + 3 + r.size() + 4 + tags.size() + (functionsSize < 63 ? 2 : 6) + functionsSize
				+ (program.length < 63 ? 2 : 6);
		ByteArrayOutputStream fs = new ByteArrayOutputStream();
		for (int[] f : functions) {
			// -1 as the label index writes 0.
			le(fs, f[0] < 0 ? 0 : body + offsets[f[0]] - 8, 4);
			le(fs, f.length - 3, 2);
			le(fs, 0, 2);
			le(fs, codeStart + f[1] - 8, 4);
			le(fs, f[2], 4);
			for (int i = 3; i < f.length; i++) {
				le(fs, f[i], 2);
			}
		}
		tag(602, fs.toByteArray());
		return tag(603, program);
	}

	/** The whole movie (FWS). */
	byte[] bytes() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (precompiled) {
			body.write('P');
			body.write('W');
			body.write('S');
		}
		Bits size = new Bits();
		size.rect(0, width * 20, 0, height * 20);
		size.writeTo(body);
		body.write(0);
		body.write(rate);
		// A movie with no ShowFrame still declares one frame.
		le(body, Math.max(frames, 1), 2);
		byte[] t = tags.toByteArray();
		body.write(t, 0, t.length);
		body.write(0);
		body.write(0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('F');
		out.write('W');
		out.write('S');
		out.write(version);
		// The length counts the 8-byte header.
		le(out, 8 + body.size(), 4);
		byte[] b = body.toByteArray();
		out.write(b, 0, b.length);
		return out.toByteArray();
	}

	static void le(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			// Little-endian: 0x1234 in 2 bytes gives 34 12. Negative values keep their
			// two's-complement low bytes.
			out.write(value >> (8 * i));
		}
	}

	static void string(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes();
		out.write(b, 0, b.length);
		out.write(0);
	}

	/** Action code: pushes and opcodes. */
	static final class Actions {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Actions push(String s) {
			ByteArrayOutputStream value = new ByteArrayOutputStream();
			value.write(0);
			string(value, s);
			return record(0x96, value.toByteArray());
		}

		Actions push(int i) {
			ByteArrayOutputStream value = new ByteArrayOutputStream();
			value.write(7);
			le(value, i, 4);
			return record(0x96, value.toByteArray());
		}

		Actions push(double d) {
			long bits = Double.doubleToLongBits(d);
			ByteArrayOutputStream value = new ByteArrayOutputStream();
			value.write(6);
			// High 32-bit half first, each half little-endian. 1.0 gives 00 00 F0 3F 00 00 00 00.
			le(value, (int) (bits >>> 32), 4);
			le(value, (int) bits, 4);
			return record(0x96, value.toByteArray());
		}

		/** A one-byte action (no body). */
		Actions op(int code) {
			out.write(code);
			return this;
		}

		/** An action with a body (code >= 0x80). */
		Actions record(int code, byte[] body) {
			out.write(code);
			// The body length is 2 bytes, so a body must stay under 65536 bytes.
			le(out, body.length, 2);
			out.write(body, 0, body.length);
			return this;
		}

		/** name = value, the value given as pushes before. */
		Actions set(String name, Actions value) {
			push(name);
			byte[] b = value.out.toByteArray();
			out.write(b, 0, b.length);
			return op(0x1D);
		}

		/** DefineFunction (0x9B) of a named (or, with "", anonymous: pushed) function with the given body. */
		Actions defineFunction(String name, String[] params, Actions body) {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			string(head, name);
			le(head, params.length, 2);
			for (int i = 0; i < params.length; i++) {
				string(head, params[i]);
			}
			byte[] code = body.out.toByteArray();
			// The code size counts bytes placed after the record, not inside it, so the code
			// follows the record.
			le(head, code.length, 2);
			record(0x9B, head.toByteArray());
			out.write(code, 0, code.length);
			return this;
		}

		Actions gotoFrame(int frame) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			le(b, frame, 2);
			return record(0x81, b.toByteArray());
		}

		/** A push of another type: 2 null, 3 undefined, 4 register, 5 boolean, 8 constant (value: register/0-1/index). */
		Actions pushType(int type, int value) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(type);
			if (type == 4 || type == 5 || type == 8) {
				b.write(value);
			}
			return record(0x96, b.toByteArray());
		}

		/** ConstantPool (0x88). */
		Actions pool(String... names) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			le(b, names.length, 2);
			for (String n : names) {
				string(b, n);
			}
			return record(0x88, b.toByteArray());
		}

		/** DefineFunction (0x9B), or DefineFunction2 (0x8E) with params[i] in registers[i] when registers is given. */
		Actions function(String name, String[] params, int[] registers, int flags, Actions body) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			string(b, name);
			le(b, params.length, 2);
			if (registers != null) {
				// Register count. Every entry of registers must be below it.
				b.write(8);
				le(b, flags, 2);
			}
			for (int i = 0; i < params.length; i++) {
				if (registers != null) {
					b.write(registers[i]);
				}
				string(b, params[i]);
			}
			le(b, body.size(), 2);
			record(registers != null ? 0x8E : 0x9B, b.toByteArray());
			return append(body);
		}

		/** Jump (0x99) or If (0x9D) by offset bytes from the end of this action. */
		Actions jump(int code, int offset) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// The offset is signed, relative to the end of this action: -5 is written FB FF.
			le(b, offset, 2);
			return record(code, b.toByteArray());
		}

		/** With (0x94) over the body. */
		Actions with(Actions body) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			le(b, body.size(), 2);
			record(0x94, b.toByteArray());
			return append(body);
		}

		Actions append(Actions more) {
			byte[] b = more.out.toByteArray();
			out.write(b, 0, b.length);
			return this;
		}

		int size() {
			return out.size();
		}

		byte[] end() {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] b = out.toByteArray();
			all.write(b, 0, b.length);
			// ActionEndFlag. end does not change out, so a block can be ended more than once.
			all.write(0);
			return all.toByteArray();
		}
	}

	/** Bit writer for RECT, MATRIX and shape records (most significant bit first). */
	static final class Bits {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int buffer;
		private int count;

		Bits u(int value, int bits) {
			for (int i = bits - 1; i >= 0; i--) {
				// Most significant bit first. A full byte is written as soon as 8 bits are
				// collected.
				buffer = (buffer << 1) | ((value >> i) & 1);
				if (++count == 8) {
					out.write(buffer);
					buffer = 0;
					count = 0;
				}
			}
			return this;
		}

		Bits s(int value, int bits) {
			// Keeps the two's complement in the given width: s(-1, 16) writes 0xFFFF. Values that
			// do not fit are cut without notice.
			return u(value & ((1 << bits) - 1), bits);
		}

		Bits rect(int x0, int x1, int y0, int y1) {
			return u(20, 5).s(x0, 20).s(x1, 20).s(y0, 20).s(y1, 20);
		}

		/** A straight edge record (16 + 2 bit deltas). */
		Bits edge(int dx, int dy) {
			// Edge record, straight, 14 + 2 = 16-bit deltas.
			u(1, 1).u(1, 1).u(14, 4);
			if (dx != 0 && dy != 0) {
				return u(1, 1).s(dx, 16).s(dy, 16);
			}
			u(0, 1);
			// An axis-aligned edge stores only its one nonzero delta, with a flag for vertical.
			return dx == 0 ? u(1, 1).s(dy, 16) : u(0, 1).s(dx, 16);
		}

		void writeTo(ByteArrayOutputStream target) {
			if (count > 0) {
				// Pads with zero bits to a whole byte.
				u(0, 8 - count);
			}
			byte[] b = out.toByteArray();
			target.write(b, 0, b.length);
		}
	}
}

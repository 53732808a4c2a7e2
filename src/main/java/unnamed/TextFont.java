/*
 * Holds a font read from font records: glyph shapes, a character code table kept as an offset into
 * the record bytes, style bits and, when layout is present, ascent, descent and per-glyph
 * advances. Glyph metrics use units where 1024 equals the requested size. Fonts without layout are
 * measured with a device font of the same name and style, cached for one size at a time. Flag
 * bits: 1 bold, 2 italic, 4 layout present, 8 one-byte character codes.
 */
package unnamed;

public final class TextFont extends NamedReference {
	private int flags;

	private ObjectArray glyphTable;
	private byte[] data;
	private int dataOffset;

	public String text;
	private int fontAscent;
	private int fontDescent;
	private int size;
	private int unitSize;

	private DeviceFont cachedFont;
	private int cachedSize;

	public TextFont() {
		glyphTable = new ObjectArray();
		text = "";
	}

	public final void setTextProperties(String fontName, boolean isBold, boolean isItalic, int sizePixels, int extraSizePixels) {
		text = fontName;
		flags = BitUtil.setBit(flags, 1, isBold);
		flags = BitUtil.setBit(flags, 2, isItalic);
		size = sizePixels;
		cachedFont = null;
	}

	/**
	 * Opcode 10 records carry only glyph shapes; opcode 48 records carry the full table with codes
	 * and optional layout.
	 */
	public final int readDefinition(RecordReader reader, ObjectTable dict) {
		int result = super.readDefinition(reader, dict);
		if (reader.opcode == 10) {
			readGlyphs(reader, dict);
		} else if (reader.opcode == 48) {
			readFontTable(reader, dict);
		}
		return result;
	}

	/**
	 * The pen starts one ascent below startY: ascent 900 at size 240 puts the baseline
	 * 900*240/1024 = 210 lower. Characters without a glyph are skipped and do not move the pen.
	 * reset clears size at the end, so size only holds during this call.
	 */
	public final void drawText(String textValue, DrawContext context, CodeBlockList dl, int pixelSize, int startX, int startY) {
		setSize(pixelSize);
		long pen = PackedPoint.pack(startX, startY + this.fontAscent * this.size / 1024);
		int i = 0;
		int length = textValue.length();
		while (i < length) {
			char ch = textValue.charAt(i);
			i++;
			Glyph glyph = findGlyph(ch);
			if (glyph != null) {
				renderGlyph(context, glyph, pen, dl);
				pen = PackedPoint.offset(pen, this.size * glyph.advance / 1024, 0);
			}
		}
		reset();
	}

	/**
	 * Draws by table index; an out-of-range index, or a slot whose shape lay outside the data,
	 * draws nothing.
	 */
	public final void drawGlyphAt(DrawContext context, int glyphIndex, long offset, CodeBlockList dl) {
		if (glyphIndex < 0 || glyphIndex >= glyphTable.size()) return;
		Glyph glyph = (Glyph)glyphTable.get(glyphIndex);
		if (glyph != null) {
			renderGlyph(context, glyph, offset, dl);
		}
	}

	/**
	 * unitSize is the fixed-point scale size/1024 that renderGlyph applies to glyph coordinates.
	 */
	public final void setSize(int sizePixels) {
		unitSize = FixedPoint.divide(FixedPoint.pack(sizePixels, 0), 1024);
		size = sizePixels;
	}

	public final void reset() {
		size = 0;
	}

	public static int getDefaultFontHeight() {
		return 19;
	}

	public final int getCharacterKind() {
		return 6;
	}

	/**
	 * Reads a name, style bits and the code width; the record bytes and the position after them
	 * are kept as the code table start for findGlyph.
	 */
	public final void readHeader(RecordReader reader) {
		readString(reader);
		reader.readBits(4);
		reader.readBits(1);
		flags = BitUtil.setBit(flags, 2, reader.readBoolean());
		flags = BitUtil.setBit(flags, 1, reader.readBoolean());
		// the code table follows: 2-byte codes when WideCodes is set, else 1-byte codes
		flags = BitUtil.setBit(flags, 8, !reader.readBoolean());
		if (reader.opcode == 62) reader.readUByte();
		data = reader.data;
		dataOffset = reader.pos;
	}

	/**
	 * A field of outPoint preset to Integer.MIN_VALUE is left untouched. With layout, the width is
	 * the sum of advances times pixelSize/1024, so advances totalling 2048 at 240 give 480.
	 * Without layout, a device font measures and the pixel results are converted to twips.
	 */
	public final void measureText(String textValue, int startIndex, int charCount, int pixelSize, Point outPoint) {
		if ((flags & 4) != 0) {
			int advW = 0;
			int i = startIndex;
			int numChars = startIndex + charCount;
			while (i < numChars) {
				char ch = textValue.charAt(i);
				i++;
				Glyph gd = findGlyph(ch);
				if (gd != null) advW += gd.advance;
			}
			if (outPoint.x != Integer.MIN_VALUE) outPoint.x = advW * pixelSize / 1024;
			if (outPoint.y != Integer.MIN_VALUE) outPoint.y = (this.fontDescent + this.fontAscent) * pixelSize / 1024;
		} else {
			DeviceFont tf = getFontFor( MathUtil.twipsToPixels(pixelSize) );
			if (tf != null) {
				Point widthPx = new Point();
				tf.measure(textValue, startIndex, charCount, widthPx);

				if (outPoint.x != Integer.MIN_VALUE) outPoint.x = MathUtil.pixelsToTwips(widthPx.x);
				if (outPoint.y != Integer.MIN_VALUE) outPoint.y = MathUtil.pixelsToTwips(widthPx.y);
			} else {
				if (outPoint.x != Integer.MIN_VALUE) outPoint.x = 0;
				if (outPoint.y != Integer.MIN_VALUE) outPoint.y = 0;
			}
		}
	}

	public final boolean isBold() { boolean bld = false;if ((flags & 1) != 0) bld = true; else bld = false; return bld; }
	public final boolean isItalic() { boolean itl = false;if ((flags & 2) != 0) itl = true; else itl = false;return itl; }

	/**
	 * Layout fonts give ascent*pixelSize/1024; other fonts give the device font's baseline in
	 * twips, or 0 when no device font can be made.
	 */
	public final int measureAscent(int pixelSize) {
		int hW = 0;
		if ((flags & 4) != 0) {
			hW = this.fontAscent * pixelSize / 1024;
		} else {
			DeviceFont tf = getFontFor( MathUtil.twipsToPixels(pixelSize) );
			if (tf != null) {
				hW = MathUtil.pixelsToTwips( tf.getBaseline() );
			}
		}
		return hW;
	}

	/**
	 * Offsets count from the record start, so a first offset of 8 means 4 glyphs. The reader jumps
	 * to each shape and back again; a shape outside the data leaves its slot empty.
	 */
	private void readGlyphs(RecordReader outerReader, final ObjectTable dict) {
		final int tagStart = outerReader.pos;
		int glyphOffset = outerReader.readUShort();
		// the first offset also tells how many 2-byte offsets precede the shapes
		int numGlyphs = glyphOffset / 2;
		this.glyphTable.ensureCapacity(numGlyphs);
		int i = 0;
		while (i < numGlyphs) {
			if (isInside(outerReader.data, tagStart + glyphOffset, 1)) {
				long savedPosition = outerReader.getPackedPosition();
				outerReader.seek(tagStart + glyphOffset);
				Glyph glyphData = new Glyph(dict, outerReader);
				glyphTable.set(i, glyphData);
				outerReader.setPackedPosition(savedPosition);
			}
			glyphOffset = outerReader.readUShort();
			i++;
		}
	}

	private void readFontTable(RecordReader outerReader, final ObjectTable dict) {
		data = outerReader.data;
		flags = BitUtil.setBit(flags, 4, outerReader.readBoolean());
		outerReader.readBits(3);
		// Selects 4-byte offsets instead of 2-byte ones.
		boolean widerOffsets = outerReader.readBoolean();
		// When set, the code table holds 2-byte codes; otherwise it holds 1-byte codes, recorded
		// as flag bit 8.
		boolean sorted = outerReader.readBoolean();
		flags = BitUtil.setBit(flags, 2, outerReader.readBoolean());
		flags = BitUtil.setBit(flags, 1, outerReader.readBoolean());
		outerReader.readUByte();

		readString(outerReader);
		Engine.attachText(text, this, dict);
		int glyphCount;
		int codeTableOffset;
		if ((glyphCount = outerReader.readUShort()) != 0) {
			glyphTable.ensureCapacity(glyphCount);
			int glyphTableBase = outerReader.pos;
			int i = 0;
			while (i < glyphCount) {
				int glyphOffset = widerOffsets ? outerReader.readInt() : outerReader.readUShort();
				int glyphStart = glyphTableBase + glyphOffset;
				if (isInside(outerReader.data, glyphStart, 1)) {
					long savedPos = outerReader.getPackedPosition();
					outerReader.seek(glyphStart);
					Glyph glyphData = new Glyph(dict, outerReader);
					glyphTable.set(i, glyphData);
					outerReader.setPackedPosition(savedPos);
				}
				i++;
			}

			codeTableOffset = widerOffsets ? outerReader.readInt() : outerReader.readUShort();
			int codeDataStart = glyphTableBase + codeTableOffset;
			int codeDataSize = glyphCount;
			if (sorted) {
				codeDataSize = glyphCount * 2;
				dataOffset = codeDataStart;
				flags &= ~8;
			} else {
				dataOffset = codeDataStart;
				flags |= 8;
			}
			// The reader has already consumed glyphCount+1 offsets, so this skips to the end of
			// the code table. With 3 glyphs, 2-byte offsets and 1-byte codes at 100, it skips 100
			// + 3 - 8 = 95 bytes, ending at glyphTableBase + 103.
			int glyphRecordsEnd = codeTableOffset + codeDataSize - (widerOffsets ? 4 : 2) * (glyphCount + 1);
			outerReader.skip(glyphRecordsEnd);
		}
		// Layout block: ascent, descent, one short that is skipped, then one advance per glyph,
		// stored only on glyphs that were read.
		if ((flags & 4) != 0) {
			this.fontAscent = outerReader.readUShort();
			this.fontDescent = outerReader.readUShort();
			outerReader.readUShort();
			int i = 0;
			while (i < glyphCount) {
				Glyph glyph = (Glyph)glyphTable.get(i);
				int advance = outerReader.readUShort();
				if (glyph != null) glyph.advance = advance;
				i++;
			}
		}
	}

	/**
	 * Comparing against bytes.length - length keeps offset + length from overflowing.
	 */
	private static boolean isInside(byte[] bytes, int offset, int length) {
		return bytes != null && offset >= 0 && length >= 0 && offset <= bytes.length - length;
	}

	/**
	 * The pen holds x in its high 32 bits and y in its low 32 bits. The pushed transform is popped
	 * after rendering, so later drawing keeps the caller's transform.
	 */
	private void renderGlyph(DrawContext context, Glyph glyph, long pen, CodeBlockList dl) {
		Transform transform = new Transform();
		transform.setTranslation((int) (pen >> 32), (int) pen);
		transform.setScale(unitSize, unitSize);

		context.pushTransform().assign(transform);

		SegmentList fillList = null;
		glyph.render(context, fillList, dl);

		context.popTransform();
	}

	/**
	 * Reads a length byte, then that many bytes as chars; a single trailing zero byte is dropped.
	 */
	private void readString(ByteStream reader) {
		int length = reader.readUByte();
		StringBuffer strBuf = new StringBuffer();
		int i = 0;
		while (i < length) {
			char ch = (char)reader.readUByte();
			strBuf.append(ch);
			i++;
		}
		if (length > 0 && strBuf.charAt(length - 1) == 0) strBuf.setLength(length - 1);
		text = strBuf.toString();
	}

	/**
	 * With one-byte codes, the binary search narrows the window to at most 7 codes and then scans
	 * them. Two-byte codes are read little-endian and narrowed to a single entry. Both searches
	 * rely on ascending codes, and both return null when the table is empty or lies outside the
	 * data.
	 */
	private Glyph findGlyph(char ch) {
		char targetChar = ch;
		int high = 0;
		int count = glyphTable.size();
		if (count == 0) return null;
		Glyph glyphData = null; 
		if ((flags & 8) != 0) {
			if (!isInside(data, dataOffset, count)) return null;
			while (count - high > 7) {
				int middle = (high + count) / 2;
				int codeShort = data[dataOffset + middle] & 255;
				if (codeShort == targetChar) {
					return (Glyph)glyphTable.get(middle);
				} else if (codeShort < targetChar) {
					high = middle;
				} else {
					count = middle;
				}
			}
			int codeIndex = high;
			while ((codeIndex != count) && ((data[dataOffset + codeIndex] & 255) != targetChar)) {
				codeIndex++;
			}

			if (codeIndex != count) {
				glyphData = (Glyph)glyphTable.get(codeIndex);
			}
		} else {
			if (!isInside(data, dataOffset, count * 2)) return null;
			while (count - high > 1) {
				int middle = (high + count) / 2;
				char charCode = (char)((data[dataOffset + (middle << 1)] & 255) | (data[dataOffset + (middle << 1) + 1] << 8));
				if (charCode == targetChar) {
					return (Glyph)glyphTable.get(middle);
				} else if (charCode < targetChar) {
					high = middle;
				} else {
					count = middle;
				}
			}
			char charCode = (char)((data[dataOffset + (high << 1)] & 255) | (data[dataOffset + (high << 1) + 1] << 8));
			if (charCode == targetChar) {
				glyphData = (Glyph)glyphTable.get(high);
			}
		}
		return glyphData;
	}

	/**
	 * Keeps one device font and replaces it when the size changes; if creation fails, null is
	 * returned and the next call tries again.
	 */
	public final DeviceFont getFontFor(int pixelSize) {
		if ((cachedFont != null) && (pixelSize != cachedSize)) {
			cachedFont = null;
		}

		if (cachedFont == null) {
			cachedFont = Engine.player().createFont(text, (flags & 1) != 0, (flags & 2) != 0, pixelSize);
			if (cachedFont != null) cachedSize = pixelSize;
		}
		return cachedFont;
	}

	// One glyph shape read from the font tag, with its advance width.
	private static final class Glyph {
		private LayoutHolder layout;
		/**
		 * In units of 1024 per size, set only from a layout block.
		 */
		public int advance;

		Glyph(ObjectTable dict, ByteStream reader) {
			layout = new LayoutHolder(dict, reader, false);
		}

		public final void render(DrawContext drawContext, SegmentList segments, CodeBlockList dl) {
			layout.render(drawContext, segments, dl);
		}
	}
}

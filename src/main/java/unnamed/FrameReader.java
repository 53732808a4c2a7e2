/*
 * Parses a text-style definition and draws it later by re-reading the same stream. readDefinition
 * reads bounds, a text matrix and two bit widths, then remembers the stream and its position.
 * readFrames walks the record list once, storing each record's style fields as a FlaggedRegion and
 * skipping its glyph bits. render seeks back to that saved position and walks the same records in
 * the same order, pairing each with its stored entry by index, drawing glyphs and restoring the
 * stream position afterwards. readDefinition must therefore run before render.
 */
package unnamed;

final public class FrameReader extends ClipDefinition {

    public final int readDefinition(RecordReader reader, ObjectTable table) {
        int flags = super.readDefinition(reader, table);

        this.bounds.readRect(reader);
        this.textMatrix.load(reader);

        // Bits per glyph index and bits per signed advance; each glyph entry in the stream takes
        // their sum.
        this.glyphIndexBits = reader.readUByte();
        this.offset = reader.readUByte();

        // Saving the reader and the position right after the header lets render replay the record
        // list without keeping any glyph data in memory.
        this.streamReader = reader;
        this.startPosition = reader.pos;

        readFrames(reader, table);

        this.output = new GeometryHolder(this);

        return flags;
    }

    private void readFrames(RecordReader reader, ObjectTable table) {
        int index = 0;
        boolean endOfList = false;

        while (endOfList == false) {
            reader.resetBits();
            // A leading 1 bit marks another text record; a 0 bit ends the list.
            if (reader.readBits(1) == 1) {
                int start = reader.pos;
                int flags = 0;

                int reserved = reader.readBits(3);

                boolean haveFont = reader.readBoolean();
                boolean haveColour = reader.readBoolean();
                boolean haveXoffset = reader.readBoolean();
                boolean haveYoffset = reader.readBoolean();

                TextFont font = null;

                if (haveFont) {
                    font = (TextFont) table.getEntry(reader.readUShort(),
                            true);
                }

                // Style fields are read in the order font id, colour, y offset, x offset, font
                // size, which is not the order of the presence bits; the flag bits recorded are 1
                // font, 2 colour, 4 x offset, 8 y offset.
                int colour = 0;

                if (haveColour) {
                    flags |= 2;
                    // The colour encoding read depends on whether the reader's current opcode is
                    // 33.
                    colour = ColorUtil.readArgb(reader, reader.opcode == 33);
                }

                int yoffset = 0;
                if (haveYoffset) {
                    flags |= 8;
                    // The cast sign-extends the 16-bit value, so 0xFFF6 becomes -10.
                    yoffset = (short) reader.readUShort();
                }

                int xoffset = 0;
                if (haveXoffset) {
                    flags |= 4;
                    xoffset = (short) reader.readUShort();
                }

                int fontSize = 0;
                if (haveFont) {
                    flags |= 1;
                    fontSize = reader.readUShort();
                }

                // Byte count of the style fields read after the marker bits, kept in the entry.
                int length = reader.pos - start;

                FlaggedRegion entry = new FlaggedRegion(flags, font, fontSize,
                        colour, yoffset, xoffset, length);
                textRecords.setExpanding(index++, entry);

                // skip the glyph entries of this record
                int nGlyphs = reader.readUByte();
                int bitWidth = this.glyphIndexBits + this.offset;
                // For example, 8 index bits, 7 advance bits and 3 glyphs skip 45 bits.
                reader.readBits(nGlyphs * bitWidth);
            } else
                endOfList = true;
        }

    }

    public final void onAttach(PooledState state) {
        Renderer.instance.paintTransition(state, this.output);
    }

    public final void render(DrawContext ctx) {
        CodeBlockList glyphBuffer = new CodeBlockList(textRecords.size());

        // The stream is also used by other reads, so its position is saved here and restored after
        // drawing.
        long restorePosition = this.streamReader.getPackedPosition();

        this.streamReader.seek(this.startPosition);
        ctx.pushTransform().assign(this.textMatrix);

        int nGlyphs = 0;
        int currentColor = 0;
        TextFont currentFont = null;
        long currentPosition = 0;

        boolean endOfList = false;
        while (endOfList == false) {
            this.streamReader.resetBits();
            if (this.streamReader.readBits(1) == 1) {
                // nGlyphs counts records here, not glyphs, and indexes textRecords in the same
                // order readFrames filled it.
                FlaggedRegion currentEntry = (FlaggedRegion) textRecords
                        .get(nGlyphs++);

                // applyStyle runs when the record sets a colour or a font; only the colour branch
                // keeps its result as the current colour.
                if (currentEntry.hasFlag(2))
                    currentColor = currentEntry.applyStyle(currentFont);
                else if (currentEntry.hasFlag(1))
                    currentEntry.applyStyle(currentFont);

                // Font and colour carry over to later records until a record changes them.
                if (currentEntry.hasFlag(1))
                    currentFont = currentEntry.styleFont;

                currentPosition = currentEntry
                        .combine(currentPosition);
                glyphBuffer.appendSolidFill(currentColor);

                // Moves past the style fields already captured in the entry, so the next byte read
                // is the glyph count.
                this.streamReader.skip(currentEntry.index);
                
                final int glyphCount = this.streamReader.readUByte();

                for (int n = 0; n < glyphCount; ++n) {
                    currentFont.drawGlyphAt(ctx, this.streamReader
                            .readBits(this.glyphIndexBits), currentPosition,
                            glyphBuffer);

                    // Each glyph advances only along x, by its signed advance bits.
                    currentPosition = PackedPoint.offset(currentPosition,
                            this.streamReader.readSignedBits(this.offset), 0);
                }
            } else
                endOfList = true;
        }

        this.streamReader.setPackedPosition(restorePosition);

        // currentFont stays null when no record set a font.
        if (currentFont != null)
            currentFont.reset();

        ctx.popTransform();
    }

    public final int getCharacterKind() {
        return 7;
    }

    private SortableArray textRecords = new SortableArray();
    private Transform textMatrix = new Transform();
    private int glyphIndexBits, offset;
    private ByteStream streamReader;
    private int startPosition;
    public StateTransition output;
}

package unnamed;

/**
 * Reads and converts SWF vector data into Gel commands.
 */
public final class PictureDecoder
{
    /**
     * True when the colours carry alpha (DefineShape3); passed on to the style readers.
     */
    private boolean colorsHaveAlpha;
    
    /**
     * Offset of the first image element.
     */
    private int position;
    
    /**
     * The object table passed on to the fill style reader.
     */
    private ObjectTable characterTable;
    
    /**
     * The byte stream containing actual data.
     */
    private ByteStream table;

    /**
     * Construct an empty decoder.
     */
    public PictureDecoder()
    {
    }
    
    /**
     * Construct a new decoder.
     *
     * @param characterTable
     *      dictionary of graphic objects to use
     * @param table
     *      stream holding the shape data at its current position
     * @param colorsHaveAlpha
     *      true when the colours carry alpha; passed on to the style readers
     */
    public PictureDecoder(ObjectTable characterTable, ByteStream table, boolean colorsHaveAlpha)
    {
        this.characterTable = characterTable;
        this.table = table;
        // The start offset is captured here so that decode can seek back to it and be called more
        // than once.
        this.position = table.pos;
        this.colorsHaveAlpha = colorsHaveAlpha;
    }

    /**
     * Decode the image data.
     */
    public final boolean decode(DrawContext ds, SegmentList list, CodeBlockList bl)
    {
        SegmentList fl = null;
        CodeBlockList cbl = null;
        int fillBits;
        int lineBits;
        int lineWidth = 0;
        int fill0 = 0;
        int fill1 = 0;
        boolean endFound = false;
        boolean err = false;
        
        // A failure here sets err, which skips the record loop, but the stream position is still
        // restored below.
        if (!ds.moveTo(0, 0) || !ds.addElement(list, bl)) err = true;

        ByteStream ba = table;
        // The packed position is saved and restored at the end, so the caller's stream position is
        // unchanged, even on error.
        long pos = ba.getPackedPosition();
        ba.seek(position);
        fillBits = ba.readBits(4);
        lineBits = ba.readBits(4); 

        while (!endFound && !err)
        {
            int record = ba.readBits(1);
            if (record == 1)
            {
                // A "true edge" record
                boolean straightAngle = ba.readBoolean();
                // The delta width is stored minus 2 in four bits, so it ranges from 2 to 17 bits.
                int numBits = ba.readBits(4) + 2;

                if (straightAngle)
                {
                    // a straight segment                    
                    boolean singleSegment = ba.readBoolean();
                    if (singleSegment)
                    {
                        // a single segment
                        int x = ba.readSignedBits(numBits);
                        int y = ba.readSignedBits(numBits);
                        if (!ds.lineTo(x, y)) err = true;
                    }
                    else
                    {
                        // a horizontal or vertical line    
                        boolean isVertical = ba.readBoolean(); 
                        if (isVertical)
                        {
                            // its vertical
                            int y = ba.readSignedBits(numBits);
                            if (!ds.verticalTo(y)) err = true;                            
                        }
                        else
                        {
                            // its horizontal
                            int x = ba.readSignedBits(numBits);
                            if (!ds.horizontalTo(x)) err = true;
                        }
                    }
                }
                else
                {
                    // a quadratic bezier curve                    
                    int cx = ba.readSignedBits(numBits);
                    int cy = ba.readSignedBits(numBits);
                    
                    int x = ba.readSignedBits(numBits);
                    int y = ba.readSignedBits(numBits);

                    if (!curveTo(ds, cx, cy, x, y)) err = true;
                }
            }
            else
            {
                // Not a true edge
                boolean stateNewStyles   = ba.readBoolean();
                boolean stateLineStyle   = ba.readBoolean();
                boolean stateFillStyle1  = ba.readBoolean();
                boolean stateFillStyle0  = ba.readBoolean();
                boolean stateMoveTo      = ba.readBoolean();

                // A record with all five flags clear ends the shape.
                if (!stateNewStyles && !stateLineStyle && !stateFillStyle1 && !stateFillStyle0 && !stateMoveTo)
                {
                    // The EndShapeRecord
                    endFound = true;
                    continue;
                }
                
                // Process each of the state change objects
                if (stateMoveTo)
                {
                    // This state change is a single Move operation
                    int numMoveBits = ba.readBits(5);
                    // A move carries its own five-bit width, from 0 to 31 bits.
                    int moveX = ba.readSignedBits(numMoveBits);
                    int moveY = ba.readSignedBits(numMoveBits);
                    if (!ds.moveTo(moveX, moveY)) err = true;
                }
                
                if (stateFillStyle0)
                {
                    // The fields must be read in this order: move, fill0, fill1, line, then new
                    // styles. The bit stream gives no other way to find them.
                    fill0 = ba.readBits(fillBits);
                }
                if (stateFillStyle1)
                {
                    fill1 = ba.readBits(fillBits);
                }
                if (stateLineStyle)
                {
                    lineWidth = ba.readBits(lineBits);
                }
                
                if (stateNewStyles)
                {
                    // This state change includes new fill and line styles

                    // Read new fill styles
                    cbl = new CodeBlockList(0);
                    // New style lists replace the previous ones only for the records that follow.
                    cbl.read(ba, characterTable, colorsHaveAlpha);
                    
                    // Read new line styles
                    fl = new SegmentList(0);
                    fl.read(ba, colorsHaveAlpha);
                    
                    // Extract and store new fillbits and line bits
                    fillBits = ba.readBits(4);
                    // The new bit widths apply to style indexes read in later records.
                    lineBits = ba.readBits(4);
                    if (!ds.addElement(fl, cbl)) err = true;
                }

                if (stateFillStyle0 || stateFillStyle1 || stateLineStyle)
                {
                    // The three index values persist between records. They are sent again whenever
                    // any of them changes, after any new style lists.
                    if (!ds.addRange(lineWidth, fill0, fill1)) err = true;
                }
            }
        }
        
        ba.setPackedPosition(pos);
        if (err)
        {
            return false;
        }
        return true;
    }

    /**
     * A quadratic curve (control and anchor deltas, as SWF stores them) drawn
     * as straight segments.
     */
    private static boolean curveTo(DrawContext ds, int cx, int cy, int ax, int ay)
    {
        int ex = cx + ax;
        int ey = cy + ay;
        int size = Math.abs(cx) + Math.abs(cy) + Math.abs(ax) + Math.abs(ay);
        // The step count grows with the size of the curve: under 160 gives 2, 800 gives 7, and the
        // cap is 8.
        int steps = size / 160 + 2;
        if (steps > 8) steps = 8;
        int lastX = 0;
        int lastY = 0;
        for (int i = 1; i <= steps; i++)
        {
            // This is the quadratic Bezier from the origin with control c and end e = c + a,
            // scaled by steps squared so it stays integer. With c = (100, 0) and a = (0, 100),
            // steps is 3, and i = 1 gives (55, 11). At i = steps the point is exactly e.
            int x = (2 * i * (steps - i) * cx + i * i * ex) / (steps * steps);
            int y = (2 * i * (steps - i) * cy + i * i * ey) / (steps * steps);
            // lineTo takes deltas, so the difference from the previous point is passed. Because
            // each point is computed absolutely, rounding does not accumulate.
            if (!ds.lineTo(x - lastX, y - lastY)) return false;
            lastX = x;
            lastY = y;
        }
        return true;
    }
}

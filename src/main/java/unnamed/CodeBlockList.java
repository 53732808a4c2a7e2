package unnamed;

/**
 * Array of code blocks.
 */
public final class CodeBlockList
{
    /** The array of code fragments */
    private ShapeFillStyle[] blocks;

    /** Number of blocks in the list */
    private int size;

    /**
     * Construct a new code block list.
     *
     * @param capacity number of entries this list will hold
     */
    public CodeBlockList(int capacity)
    {
        allocate(capacity);
    }

    /**
     * Read in an array of codeblocks from the decoder.  A byte is read from
     * the decoder first to provide the size of the code array.  If the size is
     * 0xFF then a short is read instead.
     *
     * @param d the decoder to drain
     */
    public final void read(ByteStream d, ObjectTable r, boolean flag)
    {
        // read in the size of the CodeBlocks array
        size = d.readUByte();
        // 255 is an escape value: the real count follows as an unsigned short, so one byte covers
        // counts 0 to 254.
        if (size == 255)
        {
            size = d.readUShort();
        }

        // A count of zero reads no entries and leaves the array as it was.
        if (size > 0)
        {
            allocate(size);
            for (int i = 0; i < size; i++)
            {
                blocks[i].read(d, r, flag);
            }
        }
    }

    /**
     * Append a code element onto the code block array.
     *
     * @param cl the opcode to append
     * @return the current number of codes in the array
     */
    public final int appendSolidFill(int cl)
    {
        // The append methods write into entries that already exist at index size and never grow
        // the array. More appends than the allocated capacity throw
        // ArrayIndexOutOfBoundsException.
        blocks[size].appendSolidFill(cl);
        size++;
        return size;
    }

    /**
     * Append an opcode onto the blocks array.
     *
     * @param opcode the code to append
     * @return the current number of codes in the array
     */
    public final int appendOpaqueFill(int opcode)
    {
        blocks[size].appendOpaqueFill(opcode);
        size++;
        return size;
    }

    /**
     * Append an opcode onto the blocks array.
     *
     * @param opcode the code to append
     * @return the current number of codes in the array
     */
    public final int appendOpC(int opcode)
    {
        blocks[size].appendOpC(opcode);
        size++;
        return size;
    }

    /**
     * Append a new element as a fragment.
     *
     * @param value the task to add
     * @return the current number of codes in the array
     */
    public final int appendBitmapFill(Task value)
    {
        blocks[size].appendBitmapFill(value);
        size++;
        return size;
    }

    /**
     * Get an element from the code block array.
     *
     * @param idx element to return - 1 entry based
     * @return the code at the given offset
     */
    public final ShapeFillStyle get(int idx)
    {
        // Indexes are 1-based: get(1) returns the first entry, and get(0) throws.
        return blocks[idx - 1];
    }

    /**
     * Allocate some space for this array.
     *
     * @param count of blocks in this array
     */
    private void allocate(int count)
    {
        // A count of zero leaves blocks null.
        blocks = null;
        if (count > 0)
        {
            blocks = new ShapeFillStyle[count];
            for (int i = 0; i < count; i++)
            {
                // Every slot is filled up front so that read and the append methods can call
                // straight into the entries.
                blocks[i] = new ShapeFillStyle();
            }
        }
    }
}

package unnamed;

/**
 * Loads the data for an StringArrayTag.
 */
public final class StringArrayReader extends AbstractTag
{
    /**
     * Read all of the string values in the given record and return them as an
     * array of strings for easy access.
     *
     * @param record
     *      a record containing offsets of the strings
     * @return
     *      an array of string values
     */
    public static String[] readStringArray(RecordReader record)
    {
        int count = record.length / 4;
        String[] strings = new String[count];

        for (int i = 0; i < count; i++)
        {
            // offsets are stored relative to 8
            int idx = 8 + record.readInt();
            strings[i] = record.readStringAt(idx);
        }

        return strings;
    }
}

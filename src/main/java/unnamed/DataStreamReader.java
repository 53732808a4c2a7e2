/*
 * Checks whether bytes 8 to 10 of the data are the characters 'P', 'W' and 'S'. When they are,
 * parse finds the clip through an index record; otherwise UncompressedReader reads it.
 */
package unnamed;

public final class DataStreamReader
{
	private boolean isCompressed;
	
	public DataStreamReader(byte[] data)
	{
		this.isCompressed = (char) data[8] == 'P' && (char) data[9] == 'W' && (char) data[10] == 'S';
	}
	
	public final ClipData parse(RecordReader reader)
	{
		ClipData clip;
		if (this.isCompressed)
		{
			clip = parseFromIndex(reader);
		}
		else
		{
			clip = (new UncompressedReader(reader)).read();
		}
		return clip;
	}
	
	private static ClipData parseFromIndex(RecordReader reader)
	{
		// The index key to match is the position eight bytes before the reader's current position.
		int target = reader.pos - 8;
		reader.seek(reader.tagEnd);
		
		// A record that does not read as 520, or fails EmptyCheck, gives null.
		if (reader.readRecordFromStart() != 520)
		{
			return null;
		}
		if (!EmptyCheck.isEmpty(reader))
		{
			return null;
		}
		
		int savedPosition = reader.pos;
		reader.readRecordFromEnd();
		int length = reader.length;
		
		// The index holds pairs of ints: a key and the offset of its record
		int result = -1;
		int count = length / 8;
		int i = 0;
		while (i < count)
		{
			if (reader.readInt() != target)
			{
				reader.readInt();
				i++;
			}
			else
			{
				// The stored offset counts from the end of the index record, so the record's
				// length and header size are added.
				result = reader.readInt() + length + RecordReader.tagHeaderSize(length);
				break;
			}
		}
		
		// The saved position is restored before skipping, so the skip is measured from there.
		reader.setPackedPosition(savedPosition);
		
		if (result != -1)
		{
			reader.skip(result);
			return ClipParser.parse(reader);
		}
		else
		{
			return null;
		}
	}
}

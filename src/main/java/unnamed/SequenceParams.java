/*
 * Reads a bit-packed header, keeping the four-bit syncFlags and an optional 16-bit offset. Other
 * optional fields are read only to move past them.
 */
package unnamed;

public final class SequenceParams
{
	public int syncFlags;
	public int offset;
	
	public SequenceParams()
	{
		this.syncFlags = 2;
	}
	
	public final void read(ByteStream stream)
	{
		stream.resetBits();
		this.syncFlags = stream.readBits(4);
		boolean flagA = stream.readBoolean();
		boolean flagB = stream.readBoolean();
		boolean flagC = stream.readBoolean();
		boolean flagD;
		// The flags are read A to D but their fields are consumed from D back to A.
		if (flagD = stream.readBoolean())
		{
			stream.readInt();
		}
		if (flagC)
		{
			stream.readInt();
		}
		if (flagB)
		{
			this.offset = stream.readUShort();
		}
		if (flagA)
		{
			int count = stream.readUByte();
			for (int i = 0; i < count; i++)
			{
				stream.readInt();
				stream.readUShort();
				stream.readUShort();
			}
		}
	}
}

/*
 * Typed reader over a ByteStream. Floats and doubles are rebuilt from the raw bits of an int and a
 * long, and counts are read as unsigned shorts.
 */
package unnamed;

public class PrimitiveReader
{
	public ByteStream reader;
	
	public PrimitiveReader(ByteStream reader)
	{
		this.reader = reader;
	}
	
	public final int readCount()
	{
		return readUnsignedShort();
	}
	
	public final float readFloat()
	{
		return Float.intBitsToFloat(reader.readInt());
	}
	
	public final double readDouble()
	{
		return Double.longBitsToDouble(reader.readLong());
	}
	
	public final int readInt()
	{
		return reader.readInt();
	}
	
	public final short readShort()
	{
		// Casting to short keeps the low 16 bits as a signed value, so 65535 becomes -1.
		return (short) reader.readUShort();
	}
	
	public final int readUnsignedShort()
	{
		return reader.readUShort();
	}
	
	public final int readByte()
	{
		return reader.readUByte();
	}
	
	public final String readString()
	{
		return reader.readString();
	}
}

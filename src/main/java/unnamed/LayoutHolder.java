/*
 * Owns a PictureDecoder and forwards each render call to its decode method.
 */
package unnamed;

public final class LayoutHolder
{
	public PictureDecoder delegate = new PictureDecoder();
	
	public LayoutHolder()
	{
	}
	
	public LayoutHolder(ObjectTable objectTable, ByteStream byteSource, boolean hasAlphaBlending)
	{
		// Replaces the default decoder from the field initializer with one bound to the given
		// table, stream and alpha flag.
		delegate = new PictureDecoder(objectTable, byteSource, hasAlphaBlending);
	}
	
	public final void render(DrawContext context, SegmentList segments, CodeBlockList blocks)
	{
		this.delegate.decode(context, segments, blocks);
	}
}

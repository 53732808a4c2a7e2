/*
 * Cached image whose picture is decoded from its byte slice each time createImage is called.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder extends CachedImage
{
	private ByteSlice source;
	
	public ImageHolder(ByteSlice source)
	{
		super(false, source.data);
		this.source = source;
	}
	
	public final Image createImage()
	{
		return ImageDecoder.decodeImage(this.source);
	}
}

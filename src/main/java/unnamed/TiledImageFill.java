/*
 * Paints a solid-colored rectangle by tiling a small RGB image built once from the rectangle's
 * pixel size, with an optional one-pixel border. Bounds are kept in twips, transformed for each
 * paint, converted to pixels and clipped to the paint clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledImageFill extends Paintable
{

	/**
	 * i is the fill color and j the border color; the rectangle is copied into bounds with set.
	 */
	public TiledImageFill(Rect rect, int i, int j, boolean flag)
	{
		bounds = new Rect();
		bounds.set(rect);
		borderColor = j;
		drawBorder = flag;
		createTile(MathUtil.twipsToPixelsRect(bounds), i);
	}

	public final void paint(Graphics graphics, Rect clipBounds, Transform para)
	{
		Rect rect = MathUtil.twipsToPixelsRect(para.transformRect(bounds));
		Rect snappedClip = MathUtil.twipsToPixelsRect(clipBounds);
		// Tiles at the right and bottom edges run past the rectangle, and this clip trims them.
		Rect clip = snappedClip.intersect(rect);
		graphics.setClip(clip.left, clip.top, clip.getWidth(), clip.getHeight());
		int tileWidth = tileImage.getWidth();
		int tileHeight = tileImage.getHeight();
		int right = rect.right;
		int bottom = rect.bottom;
		int x = rect.left;
		int top = rect.top;
		// Fills column by column from the left, and each column from top to bottom in tile-height
		// steps.
		do
		{
			if(x >= right)
				break;
			for(int y = top; y < bottom; y += tileHeight)
				graphics.drawImage(tileImage, x, y, 0);

			x += tileWidth;
		} while(true);
		if(drawBorder)
		{
			graphics.setColor(borderColor);
			// Width and height are reduced by one so that the outline stays inside the rectangle.
			graphics.drawRect(rect.left, rect.top, rect.getWidth() - 1, rect.getHeight() - 1);
		}
	}

	private void createTile(Rect bounds, int fillColor)
	{
		int nWidth = bounds.getWidth();
		int nHeight = bounds.getHeight();
		// A side over 40 pixels becomes the ceiling of a quarter of it, so a width of 100 gives a
		// 25-pixel tile, while a width of 40 stays 40.
		if(nWidth > 40)
			nWidth = (bounds.getWidth() + 4 - 1) / 4;
		if(nHeight > 40)
			nHeight = (bounds.getHeight() + 4 - 1) / 4;
		int aColorData[] = new int[nHeight * nWidth];
		for(int j = 0; j < nWidth; j++)
			aColorData[j] = fillColor;

		// Only the first row is filled; each further row is copied from it.
		for(int k = 1; k < nHeight; k++)
			System.arraycopy(aColorData, 0, aColorData, k * nWidth, nWidth);

		tileImage = Image.createRGBImage(aColorData, nWidth, nHeight, true);
	}

	public final boolean canHandle(Transform para)
	{
		// Flipped transforms are declined; any other transform can be drawn.
		return !para.isFlipped();
	}

	private Rect bounds;
	private Image tileImage;
	private int borderColor;
	private boolean drawBorder;
}

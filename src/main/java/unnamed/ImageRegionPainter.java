package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Class for painting a region of an image onto the screen.
 */
public final class ImageRegionPainter {
    // ------------------------------------------------------------------------
    // Instance variables

	private CachedImage source;
	private int x, y;

    // ------------------------------------------------------------------------
    // Constructors

    public ImageRegionPainter(CachedImage aSource, int aX, int aY) {
		x = aX;
		y = aY;
		source = aSource;
    }

    // ------------------------------------------------------------------------
    // Methods

    /**
     * Paints a part of the image into a clipped region.
     */
    public final void drawClipped(Graphics g, Rect aClip, Transform aRelative) {
        // Draws nothing until the cached image is available.
        Image image;
        if (null == (image = source.getImage())) {
            return;
        }

        // Combines the caller's transform with this painter's x, y offset and FixedPoint.TWENTY
        // scale.
        Transform relative =
            Transform.concat(aRelative, new Transform(x, y, FixedPoint.TWENTY, FixedPoint.TWENTY));

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        // destination bounds = the area occupied by the entire
        // image after transformation
        Rect destBounds =
            relative.transformRect(new Rect(0, 0, imageWidth, imageHeight));

        // Align the clipping region and the destination bounds
        // to the pixel grid
        MathUtil.twipsToPixelsRectInto(aClip = aClip.intersect(destBounds), aClip);
        // Clip and bounds are both in pixels before the source offset is taken from them.
        MathUtil.twipsToPixelsRectInto(destBounds, destBounds);

        // If overlapping clip and bounds rects do not
        // intersect, then there's nothing to render,
        // so we are done
        if (aClip.isEmpty()) {
            return;
        }

        // Need source coordinates which is from clipped
        // rect less transformed rect offset
        int srcX = aClip.left - destBounds.left;
        int srcY = aClip.top - destBounds.top;
        // Width and height are capped so the region never reads past the image edge.
        int srcWidth = MathUtil.min(imageWidth - srcX, aClip.getWidth());
        int srcHeight = MathUtil.min(imageHeight - srcY, aClip.getHeight());

        if (srcWidth > 0 && srcHeight > 0) {
            // setClip replaces any clip already set on g.
            g.setClip(aClip.left, aClip.top, aClip.getWidth(), aClip.getHeight());
            g.drawRegion(image,
                    srcX, srcY, srcWidth, srcHeight,
                    Sprite.TRANS_NONE,
                    aClip.left, aClip.top, 0);
        }
    }
}

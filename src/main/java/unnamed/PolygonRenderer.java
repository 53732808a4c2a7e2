/*
 * Paints a filled polygon, with an optional outline, from points packed with x in the high half
 * and y in the low half, in twips. Each paint transforms every point through the matrix and
 * converts it to pixels in coordinate arrays allocated once in the constructor, then draws through
 * DirectGraphics.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class PolygonRenderer extends Paintable {
	private long[] packedPoints;
	private int[] xs;
	private int[] ys;
	private int fillColor;
	private int strokeColor;
	private boolean outline;

	public PolygonRenderer(long[] packedPoints, int fillColor, int strokeColor, boolean outline) {
		this.packedPoints = packedPoints;
		this.fillColor = fillColor;
		this.strokeColor = strokeColor;
		this.outline = outline;
		this.xs = new int[this.packedPoints.length];
		this.ys = new int[this.packedPoints.length];
	}

	public final void paint(Graphics g, Rect clipRect, Transform matrix) {
		Rect alignedClip = MathUtil.twipsToPixelsRect(clipRect);
		// The clip rectangle arrives in twips and is set in pixels before drawing.
		g.setClip(alignedClip.left, alignedClip.top, alignedClip.getWidth(), alignedClip.getHeight());
		int numPoints = this.packedPoints.length;
		int i = 0;
		while (i < numPoints) {
			int xPixels = PackedPoint.getHigh(this.packedPoints[i]);
			int yPixels = PackedPoint.getLow( this.packedPoints[i]);
			this.xs[i] = MathUtil.twipsToPixels( matrix.transformX(xPixels, yPixels) );
			this.ys[i] = MathUtil.twipsToPixels( matrix.transformY(xPixels, yPixels) );
			i++;
		}

		DirectGraphics gfx = DirectUtils.getDirectGraphics(g);
		gfx.fillPolygon(xs, 0, ys, 0, numPoints, this.fillColor);

		if (this.outline) {
			gfx.drawPolygon(xs, 0, ys, 0, numPoints, this.strokeColor);
		}
	}

	/**
	 * Flipped matrices are reported as unsupported.
	 */
	public final boolean canHandle(Transform matrix) {
		if (!matrix.isFlipped()) return true;
		else return false;
	}

}

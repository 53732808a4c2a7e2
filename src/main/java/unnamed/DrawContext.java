/*
 * Abstract target for drawing commands. Paths are built with moveTo, horizontalTo, verticalTo and
 * lineTo, and style ranges, elements, text parts, clips and transforms are added. The meaning of
 * each boolean result is left to the implementation.
 */
package unnamed;

public abstract class DrawContext {

	public abstract void setClip(Rect viewport);

	public abstract boolean addRange(int kind, int mode, int index);

	public abstract Transform pushTransform();

	public abstract void popTransform();

	public abstract boolean isBusy();

	public abstract boolean moveTo(int x, int y);

	public abstract boolean horizontalTo(int delta);

	public abstract boolean verticalTo(int delta);

	public abstract boolean lineTo(int x, int y);

	public abstract boolean isClosed();

	public abstract boolean addElement(SegmentList segments, CodeBlockList codes);

	public abstract boolean addPart(TextFont font, int length, int letterSpacing, DisplayItem items, Rect size);
}

/*
 * Draws the VideoSink's surface image as a single bitmap-filled element and clips the context to
 * the sink's full frame. getArea reads the frame size again on every call.
 */
package unnamed;

public final class LayerRenderer extends StateTransition {

	public VideoSink owner;

	public LayerRenderer(VideoSink owner) {
		this.owner = owner;
	}

	@Override
	public final Rect getArea() {
		return new Rect(0, 0, owner.getFrame().getWidth(), owner.getFrame().getHeight());
	}

	@Override
	public final void apply(DrawContext context, Rect bounds) {
		SegmentList segments = new SegmentList(0);
		CodeBlockList list = new CodeBlockList(1);
		list.appendBitmapFill(owner.getSurfaceImage());
		context.addElement(segments, list);
		context.addRange(0, 0, 1);
		context.setClip(getArea());
	}
}

/*
 * Captures the segment and code block lists handed to addElement and turns down the other drawing
 * requests. Most of those set state to STATE_ERROR and return false, and pushTransform still hands
 * back a matrix. moveTo accepts without any change.
 */
package unnamed;

public abstract class ParseStep extends DrawContext {


	private static final int STATE_DONE = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_ERROR = 2;


	public int state = STATE_READY;


	public SegmentList seg;


	public CodeBlockList bl;


	/**
	 * Needed before reuse: a single rejected call leaves STATE_ERROR, and reset returns it to
	 * ready while dropping both lists.
	 */
	public void reset() {
		this.state = STATE_READY;
		this.seg = null;
		this.bl = null;
	}


	public abstract Surface getSurface();

	public final boolean isDone() {
		if (state == STATE_DONE) return true;
		else return false;
	}


	/**
	 * Keeps both references as given, replacing any earlier pair, leaves state unchanged and
	 * always returns true.
	 */
	public final boolean addElement(SegmentList pathSegment, CodeBlockList pathCodeBlock) {
		this.seg = pathSegment;
		this.bl = pathCodeBlock;
		return true;
	}


	public boolean addRange(int startX, int startY, int endX) {
		state = STATE_ERROR;
		return false;
	}


	public boolean isBusy() {
		state = STATE_ERROR;
		return false;
	}


	public boolean moveTo(int _x, int _y) {
		return true;
	}


	public final boolean isClosed() {
		state = STATE_ERROR;
		return false;
	}


	public boolean lineTo(int _x, int _y) {
		state = STATE_ERROR;
		return false;
	}


	public boolean horizontalTo(int _x) {
		state = STATE_ERROR;
		return false;
	}


	public boolean verticalTo(int _y) {
		state = STATE_ERROR;
		return false;
	}


	public boolean addPart(TextFont font, int param1, int param2, DisplayItem displayItem, Rect rect) {
		state = STATE_ERROR;
		return false;
	}


	public Transform pushTransform() {
		state = STATE_ERROR;
		// a fresh matrix: TextFont.renderGlyph assigns the glyph matrix into the one returned
		return new Transform();
	}


	public void popTransform() {
		state = STATE_ERROR;
	}


	public void setClip(Rect rectangle) {
		state = STATE_ERROR;
	}


}

/*
 * A state machine fed drawing commands that checks whether a shape is one axis-aligned rectangle
 * with an opaque solid line and a fill of kind 0 (opaque) or kind 204. It accepts setClip right
 * after a range, or a moveTo followed by four edges that alternate between vertical and horizontal
 * and return to the start. outlineStep tracks progress, and state 2 marks rejection, which nothing
 * here clears. getSurface then builds a FillRect from the recorded corners and colours.
 */
package unnamed;

public class TrackerState extends ParseStep {

	public int outlineStep, startX, startY, endX, endY, rectFillColor, lineColor;
	public boolean hasLine;
	public int fillKind;

	@Override
	public final void reset() {
		super.reset();
		outlineStep = 0;
		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
		rectFillColor = 0;
		lineColor = 0;
		hasLine = false;
	}

	public Surface getSurface() {
		Surface surface;
		// Corners are put in order, so an outline drawn in either direction gives the same bounds.
		Rect bounds = new Rect(MathUtil.min(startX, endX), MathUtil.min(startY, endY), MathUtil.max(startX, endX), MathUtil.max(startY, endY));
		surface = new FillRect(bounds, rectFillColor, lineColor, hasLine);
		return surface;
	}

	public boolean addRange(int kind, int mode, int index) {
		boolean cond = mode == 0 && index != 0;
		// The first range records the line and fill. A later one (outlineStep above 3) must repeat
		// them exactly and leaves outlineStep unchanged.
		if (outlineStep <= 3) {
			hasLine = kind != 0;
			if (cond && hasLine) {
				TileRef lt = seg.get(kind);
				cond = lt.code == 1 && ColorUtil.getAlpha(lt.value) == 255;
				lineColor = lt.value;
			}
			if (cond) {
				ShapeFillStyle lt = bl.get(index);
				fillKind = lt.code;
				cond = (fillKind == 0 && ColorUtil.getAlpha(lt.value) == 255) || fillKind == 204;
				if (cond)
					rectFillColor = lt.value;
			}
		} else {
			if (cond && kind != 0) {
				TileRef lt = seg.get(kind);
				cond = hasLine && lt.code == 1 && lt.value == lineColor;
			}
			if (cond) {
				ShapeFillStyle lt = bl.get(index);
				cond = lt.code == fillKind && rectFillColor == lt.value;
			}
		}
		// A range moves step 0 to 2, or step 1 (after a moveTo) to 3.
		switch (outlineStep) {
		case 0:
		case 2:
			outlineStep = 2;
			break;

		case 1:
		case 3:
			outlineStep = 3;
			break;
		}
		if (!cond)
			state = 2;
		return state != 2;
	}

	public final void setClip(Rect rect) {
		// Success requires state 1 beforehand and outlineStep 2; it finishes at step 10 with state
		// 0.
		if (outlineStep != 2 || state != 1) {
			state = 2;
			return;
		}
		startX = rect.left;
		startY = rect.top;
		endX = rect.right;
		endY = rect.bottom;
		outlineStep = 10;
		state = 0;
	}

	public final boolean moveTo(int x, int y) {
		switch (outlineStep) {
		case 0:
		case 1:
			startX = x;
			startY = y;
			outlineStep = 1;
			break;

		case 2:
		case 3:
			startX = x;
			startY = y;
			outlineStep = 3;
			break;

		default:
			state = 2;
			break;
		}
		return state != 2;
	}

	public final boolean verticalTo(int delta) {
		// Steps above 9 all fall to the default case and are rejected.
		switch (outlineStep <= 9 ? outlineStep : 10) {
		case 3:
			endY = startY + delta;
			outlineStep = 4;
			break;

		case 7:
			endY = startY + delta;
			outlineStep = 5;
			break;

		case 8:
			// The closing edges must return to the start. Tracing moveTo(0,0), vertical 50,
			// horizontal 80, vertical -50 (0 == 50-50) and horizontal -80 (0 == 80-80) finishes at
			// step 10, giving bounds 0,0 to 80,50.
			if (startY != endY + delta) {
				state = 2;
				break;
			}
			outlineStep = 6;
			break;

		case 9:
			if (state == 1 && startY == endY + delta) {
				outlineStep = 10;
				state = 0;
			} else
				state = 2;
			break;

		default:
			state = 2;
			break;
		}
		return state != 2;
	}

	public final boolean horizontalTo(int delta) {
		switch (outlineStep <= 9 ? outlineStep : 10) {
		case 3:
			// Starting with a horizontal edge takes the other order: 3, 7, 5, 9, then a vertical
			// close to 10.
			endX = startX + delta;
			outlineStep = 7;
			break;

		case 4:
			endX = startX + delta;
			outlineStep = 8;
			break;

		case 5:
			if (startX != endX + delta) {
				state = 2;
				break;
			}
			outlineStep = 9;
			break;

		case 6:
			if (state == 1 && startX == endX + delta) {
				outlineStep = 10;
				state = 0;
			} else
				state = 2;
			break;

		default:
			state = 2;
			break;
		}
		return state != 2;
	}
}

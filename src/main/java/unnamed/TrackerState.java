package unnamed;

public class TrackerState extends ParseStep {

	public int state2, startX, startY, endX, endY, color, width;
	public boolean visible;
	public int lastKind;

	@Override
	public final void reset() {
		super.reset();
		state2 = 0;
		startX = 0;
		startY = 0;
		endX = 0;
		endY = 0;
		color = 0;
		width = 0;
		visible = false;
	}

	public Surface getSurface() {
		Surface surface;
		Rect bounds = new Rect(MathUtil.min(startX, endX), MathUtil.min(startY, endY), MathUtil.max(startX, endX), MathUtil.max(startY, endY));
		surface = new FillRect(bounds, color, width, visible);
		return surface;
	}

	public boolean addRange(int kind, int mode, int index) {
		boolean cond = mode == 0 && index != 0;
		if (state2 <= 3) {
			visible = kind != 0;
			if (cond && visible) {
				TileRef lt = seg.get(kind);
				cond = lt.code == 1 && ColorUtil.getAlpha(lt.value) == 255;
				width = lt.value;
			}
			if (cond) {
				ShapeFillStyle lt = bl.get(index);
				lastKind = lt.code;
				cond = (lastKind == 0 && ColorUtil.getAlpha(lt.value) == 255) || lastKind == 204;
				if (cond)
					color = lt.value;
			}
		} else {
			if (cond && kind != 0) {
				TileRef lt = seg.get(kind);
				cond = visible && lt.code == 1 && lt.value == width;
			}
			if (cond) {
				ShapeFillStyle lt = bl.get(index);
				cond = lt.code == lastKind && color == lt.value;
			}
		}
		switch (state2) {
		case 0:
		case 2:
			state2 = 2;
			break;

		case 1:
		case 3:
			state2 = 3;
			break;
		}
		if (!cond)
			state = 2;
		return state != 2;
	}

	public final void setClip(Rect rect) {
		if (state2 != 2 || state != 1) {
			state = 2;
			return;
		}
		startX = rect.left;
		startY = rect.top;
		endX = rect.right;
		endY = rect.bottom;
		state2 = 10;
		state = 0;
	}

	public final boolean moveTo(int x, int y) {
		switch (state2) {
		case 0:
		case 1:
			startX = x;
			startY = y;
			state2 = 1;
			break;

		case 2:
		case 3:
			startX = x;
			startY = y;
			state2 = 3;
			break;

		default:
			state = 2;
			break;
		}
		return state != 2;
	}

	public final boolean verticalTo(int delta) {
		switch (state2 <= 9 ? state2 : 10) {
		case 3:
			endY = startY + delta;
			state2 = 4;
			break;

		case 7:
			endY = startY + delta;
			state2 = 5;
			break;

		case 8:
			if (startY != endY + delta) {
				state = 2;
				break;
			}
			state2 = 6;
			break;

		case 9:
			if (state == 1 && startY == endY + delta) {
				state2 = 10;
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
		switch (state2 <= 9 ? state2 : 10) {
		case 3:
			endX = startX + delta;
			state2 = 7;
			break;

		case 4:
			endX = startX + delta;
			state2 = 8;
			break;

		case 5:
			if (startX != endX + delta) {
				state = 2;
				break;
			}
			state2 = 9;
			break;

		case 6:
			if (state == 1 && startX == endX + delta) {
				state2 = 10;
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

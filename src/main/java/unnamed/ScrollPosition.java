/*
 * Tracks the last pointer position and button state passed to update, and turns changes into stage
 * and mouse-object events. On devices without a pointer, update does nothing. getPosition converts
 * the stored pixel position to a packed twips point.
 */
package unnamed;

public final class ScrollPosition {

	private int pointerX, pointerY;
	private boolean pointerDown;
	public boolean active = true;

	public static ScrollPosition get() {
		return Engine.instance().input;
	}

	public final void update(int scrollX0, int scrollY0, boolean expanded0) {

		if (Engine.getDevice().hasPointer()) {

			MouseEventHandler mouse = Engine.getGlobalScope().getMouseObject();

			// A move is detected against the stored coordinates, so repeating the same values
			// fires nothing.
			boolean hasMoved = scrollX0 != pointerX || scrollY0 != pointerY;

			if (hasMoved) {

				pointerX = scrollX0;
				pointerY = scrollY0;

				// The stage is notified before the mouse object.
				Engine.getStage().mouseMoved();
				mouse.dispatchMouseMove();
			}

			// Press and release fire only on change: true, true, false gives one down and one up.
			boolean hasChanged = expanded0 != pointerDown;

			if (hasChanged) {
				pointerDown = expanded0;

				if (expanded0) {
					Engine.getStage().mousePressed();
					mouse.dispatchMouseDown();
				} else {
					Engine.getStage().mouseReleased();
					mouse.dispatchMouseUp();
				}
			}

			// The stage is invalidated once per call, however many events fired.
			if (hasMoved || hasChanged) {
				Engine.getStage().invalidate(false);
			}
		}
	}

	public final void disable() {

		if (active) {
			active = false;
		}
	}

	public final void enable() {
		if (!active) {
			active = true;
		}
	}

	public final long getPosition() {
		return MathUtil.pixelsToTwipsPoint(pointerX, pointerY);
	}
}

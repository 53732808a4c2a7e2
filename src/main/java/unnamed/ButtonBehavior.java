/*
 * Drives a button's display state from focus and key events, then draws it. Gaining focus moves
 * state to 2 with onRollOver and losing it moves state to 1 with onRollOut. Key events whose meta
 * is 13 set state 4 with onPress on key down and state 2 with onRelease on key up. Each change
 * goes through transition, and render passes the current state to owner.draw.
 */
package unnamed;

public final class ButtonBehavior extends FocusableObject {

	public ButtonBehavior(ScriptObject outer, SpriteNode owner, int zOrder) {

		super(outer, owner, zOrder);

		this.owner = owner;
		state = 1;
	}

	public final void dispatchSetFocus(FocusableObject obj) {

		transition(1, "onRollOver", 2);
		super.dispatchSetFocus(obj);
	}

	public final void dispatchKillFocus(FocusableObject obj) {

		transition(2, "onRollOut", 1);
		super.dispatchKillFocus(obj);
	}

	public final void render(PooledState flow) {

		if (isVisibleIn(false)) {
			Rect colorBounds = flow.clipArea.intersect(bounds);
			if (!colorBounds.isEmpty()) {
				// Drawing uses a pooled copy of flow, so the caller's matrix and clip stay
				// unchanged; the copy is recycled once drawn.
				PooledState pvm = Factory.copyOf(flow);
				pvm.concatMatrix(matrix);
				pvm.setClipArea(colorBounds);
				pvm.depth = depth;
				owner.draw(pvm, state);
				setDrawn(true);
				pvm.recycle();
			}
		}
	}

	public final boolean dispatchKey(int meta, int keyFlags, boolean isKeyDown, DisplayObject obj) {

		if (this == obj) {

			if (meta == 13) {

				if (isKeyDown) {

					if (state != 4) {
						transition(4, "onPress", 4);
					}
				} else {

					if (state != 2) {
						transition(8, "onRelease", 2);
					}
				}
			}
			callMethod(isKeyDown ? "onKeyDown" : "onKeyUp", ArgList.EMPTY);
		}
		// Always returns false, even after handling the key.
		return false;
	}

	public final void onInserted() {
		queueInit();
	}

	public final void removeFromParent() {
		queueRemoval();
	}

	private SpriteNode owner;
	private int state;

	/**
	 * State is set and the object marked dirty before the owner's sound, actions and script
	 * handler run, so each of them already sees the new state.
	 */
	private void transition(int observerFlag, String functionName, int newState) {
		state = newState;
		markDirty();

		owner.playTransitionSound(observerFlag);
		owner.runTransitionActions(parent, observerFlag);

		callMethod(functionName, ArgList.EMPTY);
	}

}

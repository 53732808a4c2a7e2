package unnamed;

public final class ButtonBehavior extends FocusableObject {

	// Предки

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

		if (isRenderable(false)) {
			Rect colorBounds = flow.colour.concat(bounds);
			if (!colorBounds.isEmpty()) {
				PooledState pvm = Factory.copyOf(flow);
				pvm.concatMatrix(matrix);
				pvm.setColour(colorBounds);
				pvm.depth = depth;
				owner.draw(pvm, state);
				setExtended(true);
				pvm.recycle();
			}
		}
	}

	public final boolean handleKey(int meta, int keyFlags, boolean isKeyDown, DisplayObject obj) {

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
			invokeHandler(isKeyDown ? "onKeyDown" : "onKeyUp", ArgList.EMPTY);
		}
		return false;
	}

	public final void activate() {
		queuePlay();
	}

	public final void deactivate() {
		queueEnterFrame();
	}

	// Структуры

	private SpriteNode owner;
	private int state;

	// Функции

	private void transition(int observerFlag, Object functionName, int newState) {
		state = newState;
		markDirty();

		owner.setFlag(observerFlag);
		owner.notifyObservers(parent, observerFlag);

		invokeHandler(functionName, ArgList.EMPTY);
	}

}

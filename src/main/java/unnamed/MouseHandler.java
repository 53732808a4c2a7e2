package unnamed;

/**
 * Receives the pointer events that hit a clip (MovieClip.onMouseEvent): the
 * clip's onPress / onRelease / onReleaseOutside / onDragOver handlers.
 */
public final class MouseHandler {

	private final MovieClip clip;
	private boolean pressed;

	public MouseHandler(MovieClip clip) {
		this.clip = clip;
	}

	/**
	 * @param down true when the pointer went down on the clip, false when it was released
	 * @param x pointer x in twips (stage coordinates)
	 * @param y pointer y in twips (stage coordinates)
	 */
	public final void handle(boolean down, int x, int y) {
		if (down) {
			pressed = true;
			clip.callMethod("onPress", ArgList.EMPTY);
		} else if (pressed) {
			pressed = false;
			clip.callMethod(contains(clip.bounds, x, y) ? "onRelease" : "onReleaseOutside", ArgList.EMPTY);
		}
	}

	/** Whether the point (screen twips) lies in the rectangle (screen twips). */
	public static boolean contains(Rect r, int x, int y) {
		return x >= r.left && x < r.right && y >= r.top && y < r.bottom;
	}
}

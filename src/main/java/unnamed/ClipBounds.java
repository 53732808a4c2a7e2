package unnamed;

/**
 * The selection as one text field sees it: matched when the field holds the focus, then offsetX / offsetY are
 * the first and the end character of the selection.
 */
public final class ClipBounds {
	public boolean matched;
	public int offsetX;
	public int offsetY;

	/** No selection. */
	public ClipBounds() {
	}

	public ClipBounds(SharedStore selection, TextFieldObject field) {
		if (selection != null && selection.getFocus() == field) {
			this.matched = true;
			this.offsetX = selection.start;
			this.offsetY = selection.end;
		}
	}
}

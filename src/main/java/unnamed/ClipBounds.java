package unnamed;

/**
 * The selection as one text field sees it: hasSelection when the field holds the focus, then selectionStart / selectionEnd are
 * the first and the end character of the selection.
 */
public final class ClipBounds {
	public boolean hasSelection;
	public int selectionStart;
	public int selectionEnd;

	/** No selection. */
	public ClipBounds() {
	}

	/**
	 * A null selection, or focus on another field, leaves hasSelection false and both ends at
	 * zero.
	 */
	public ClipBounds(SharedStore selection, TextFieldObject field) {
		if (selection != null && selection.getFocus() == field) {
			this.hasSelection = true;
			this.selectionStart = selection.start;
			this.selectionEnd = selection.end;
		}
	}
}

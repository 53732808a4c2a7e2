package unnamed;

import java.io.Reader;

/**
 * A Reader over a String (CLDC has no StringReader). The text is handed out inside a root element, so that
 * HTML text with several top-level elements, or none, is one XML document.
 */
public final class StringCharReader extends Reader {
	private final String text;
	private int position;

	public StringCharReader(String text) {
		this.text = "<root>" + text + "</root>";
	}

	public final int read(char[] buffer, int offset, int length) {
		int left = text.length() - position;
		if (left <= 0) {
			return -1;
		}
		if (length > left) {
			length = left;
		}
		text.getChars(position, position + length, buffer, offset);
		position += length;
		return length;
	}

	public final int read() {
		if (position >= text.length()) {
			return -1;
		}
		return text.charAt(position++);
	}

	public final void close() {
		position = text.length();
	}
}

/*
 * Records the character range of one HTML element and turns its tag into a TextStyleNode. readTag
 * matches the tag name case-insensitively, reads the relevant attributes, and creates the style
 * only when one of them yields a value.
 */
package unnamed;

import org.xml.sax.Attributes;

/**
 * One element of HTML text: the characters it covers and the format its tag gives them (null when none).
 */
public final class TextSpan {
	public int start;
	public int length;
	public TextSpan next;
	public TextStyleNode style;

	/**
	 * Links this span after previous, so spans form a chain in creation order; length starts at 0.
	 */
	public TextSpan(int start, int depth, TextSpan previous, TextSpan parent) {
		this.start = start;
		if (previous != null) {
			previous.next = this;
		}
	}

	/** Builds the format of the tag: b, i, font (face, size, color), p (align), textformat (margins, indent, leading). */
	public final void readTag(String qName, Attributes attributes) {
		if (qName == null) {
			return;
		}
		if (qName.equalsIgnoreCase("b")) {
			format().applyBold(Boolean.TRUE);
		} else if (qName.equalsIgnoreCase("i")) {
			format().applyItalic(Boolean.TRUE);
		} else if (qName.equalsIgnoreCase("font")) {
			String face = attribute(attributes, "face");
			if (face != null) {
				format().applyFont(face);
			}
			Integer size = number(attribute(attributes, "size"), 10);
			if (size != null) {
				format().applySize(size);
			}
			String color = attribute(attributes, "color");
			// Only '#'-prefixed colours are read, in base 16: "#FF0000" gives 0xFF0000 (16711680);
			// a named colour is ignored.
			if (color != null && color.startsWith("#")) {
				Integer rgb = number(color.substring(1), 16);
				if (rgb != null) {
					format().applyColor(rgb);
				}
			}
		} else if (qName.equalsIgnoreCase("p")) {
			String align = attribute(attributes, "align");
			if (align != null) {
				format().applyAlign(align);
			}
		} else if (qName.equalsIgnoreCase("textformat")) {
			Integer value;
			if ((value = number(attribute(attributes, "leftmargin"), 10)) != null) {
				format().applyLeftMargin(value);
			}
			if ((value = number(attribute(attributes, "rightmargin"), 10)) != null) {
				format().applyRightMargin(value);
			}
			if ((value = number(attribute(attributes, "indent"), 10)) != null) {
				format().applyIndent(value);
			}
			if ((value = number(attribute(attributes, "leading"), 10)) != null) {
				format().applyLeading(value);
			}
		}
	}

	/**
	 * Made on first use, so style stays null for an unknown tag or a font tag with no usable
	 * attribute.
	 */
	private TextStyleNode format() {
		if (style == null) {
			style = new TextStyleNode();
		}
		return style;
	}

	private static String attribute(Attributes attributes, String name) {
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				// Names compare case-insensitively; the first match wins.
				if (name.equalsIgnoreCase(attributes.getQName(i))) {
					return attributes.getValue(i);
				}
			}
		}
		return null;
	}

	private static Integer number(String text, int radix) {
		if (text != null) {
			try {
				// Trimmed first, so " 12 " gives 12; unparsable text yields null.
				return new Integer(Integer.parseInt(text.trim(), radix));
			} catch (NumberFormatException e) {
				// not a plain number: the attribute is left out
			}
		}
		return null;
	}
}

package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text font wrapper with metrics helpers.
 */
public class DeviceFont
{
	/** Base font size used for device fonts */
	private static int      defaultSize()
	{
		return 8;
	}

	/** Underlying MIDP font */
	public Font font;

	/**
	 * Creates a font from a logical name and style.
	 */
	public DeviceFont(String name, boolean bold, boolean italic, int resid)
	{
		int face;
		int size;
		int style;

		face = Font.FACE_SYSTEM;
		// resid 18 and above is large, 14 to 17 medium. Anything smaller uses 8, the value of
		// Font.SIZE_SMALL.
		size = resid >= 18 ? Font.SIZE_LARGE : resid >= 14 ? Font.SIZE_MEDIUM : defaultSize();
		style = 0;

		// _sans and _serif keep the system face. _typewriter is monospace, and any other name is
		// proportional.
		if (!name.equals("_sans") && !name.equals("_serif"))
		{
			face = name.equals("_typewriter") ? Font.FACE_MONOSPACE : Font.FACE_PROPORTIONAL;
		}

		if (bold)
		{
			style |= Font.STYLE_BOLD;
		}

		if (italic)
		{
			style |= Font.STYLE_ITALIC;
		}

		font = Font.getFont(face, style, size);
	}

	/** Returns the font baseline position. */
	public final int getBaseline()
	{
		return font.getBaselinePosition();
	}

	/**
	 * Measures a text slice in pixels, trimming trailing control chars.
	 */
	public final void measure(String text, int p, int n, Point buf)
	{
		buf.y = font.getHeight();

		if (text != null)
		{
			int end = p + n - 1;

			// Trailing characters below space, such as line breaks, are not measured. A slice of
			// only such characters measures 0 wide.
			while (end >= p && text.charAt(end--) < ' ')
			{
				n--;
			}
		}

		if (n == 0)
		{
			buf.x = 0;
		}
		else
		{
			buf.x = font.substringWidth(text, p, n);
		}
	}
}

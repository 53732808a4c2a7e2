/*
 * Shows a full-screen canvas with one image loaded from a resource path at construction. The image
 * is painted at the top-left corner over a black fill, and show() makes this canvas current on the
 * given display.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Show a canvas and a static splash screen.
 */
public final class SplashCanvas extends Canvas
{
    private Image image;
    private int width;
    private int height;

    private final Display display;

    public SplashCanvas(Display aDisplay, String aFile)
    {
        this.display = aDisplay;

        setFullScreenMode(true);

        // The size is read after switching to full-screen mode, so it covers the whole screen as
        // it was at construction.
        width = getWidth();
        height = getHeight();

        if (null != aFile)
        {
            try
            {
                // A failed load leaves image null, so paint draws nothing.
                image = Image.createImage(aFile);
            }
            catch (Exception ex)
            {
            }
        }
    }

    public final void show()
    {
        display.setCurrent(this);
    }

    public final void paint(Graphics g)
    {
        if (image != null)
        {
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);

            g.drawImage(image, 0, 0, 0);
        }
    }
}

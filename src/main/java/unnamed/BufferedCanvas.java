package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements exact canvas when double buffering is required.
 */
public final class BufferedCanvas extends VideoDisplay
{
    /**
     * An image for buffering the swf output.
     */
    private Image buffer;

    /**
     * Construct a new BufferedCanvas.
     *
     * @param dc handle to the display context
     * @param listener class to inform of input events
     */
    public BufferedCanvas(Display dc, CommandDispatcher listener)
    {
        super(dc, listener);
    }

    /**
     * Resize the canvas.
     *
     * @param w    new width of the clipping area
     * @param h    new height of the clipping area
     */
    public final VideoSink getRenderItem(int w, int h)
    {
        // The frame is kept in twips, so the pixel size is converted first.
        sink.setFrame(new Rect(0, 0, MathUtil.pixelsToTwips(w), MathUtil.pixelsToTwips(h)));
        return sink;
    }

    /**
     * Paint the canvas graphics onto the canvas.
     */
    public final void paint(Graphics g)
    {
        // MicroEmulator's flushGraphics repaints through paint: the canvas shows its rotated off-screen image
        super.paint(g);
    }

    /**
     * Called by the event dispatcher when the mouse is dragged across the
     * canvas.  The coordinates are rotated to match the buffer.
     *
     * @param x horizontal position of the drag event in pixels
     * @param y vertical position of the drag event in pixels
     */
    public final void pointerDragged(int x, int y)
    {
        // Maps the canvas point back into buffer coordinates, undoing the rotation that show
        // applies: (x, y) becomes (y, height - x). With height 320, a point at (10, 0) reaches the
        // buffer as (0, 310). Press and release use the same mapping and must stay in step with
        // it.
        super.pointerDragged(y, height - x);    
    }

    /**
     * Called by the event dispatcher when the mouse button is depressed on the
     * canvas.  The coordinates are rotated to match the buffer.
     *
     * @param x horizontal position of the press event in pixels
     * @param y vertical position of the press event in pixels
     */
    public final void pointerPressed(int x, int y)
    {
        super.pointerPressed(y, height - x);
    }

    /**
     * Called by the event dispatcher when the mouse button is released on the
     * canvas.  The coordinates are rotated to match the buffer.
     *
     * @param x horizontal position of the release event in pixels
     * @param y vertical position of the release event in pixels
     */
    public final void pointerReleased(int x, int y)
    {
        super.pointerReleased(y, height - x);
    }

    /**
     * Draw the buffer rotated onto the canvas graphics and then show it.
     *
     * @param clear clear the canvas before repainting the contents
     * @see #paint
     */
    public final void show(boolean clear)
    {
        Graphics g = this.getGraphics();
        // The whole buffer is copied rotated by 90 degrees before super.show, so the frame that is
        // shown already contains it.
        g.drawRegion(buffer, 0, 0, buffer.getWidth(), buffer.getHeight(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP|Graphics.LEFT);
        super.show(clear);
    }

    /**
     * Create the back buffer image for the canvas.
     */
    public final void createBuffer()
    {
        // This must run before show or getRenderItem, because both the buffer and the sink they
        // use are only set here.
        buffer = Image.createImage(width, height);
        sink = new GraphicsPainter(buffer.getGraphics());
    }
}

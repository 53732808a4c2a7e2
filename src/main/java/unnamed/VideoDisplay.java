package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The portrait playback canvas: the movie is drawn by a GraphicsPainter over
 * the canvas graphics and shown with flushGraphics. Keys and pointer events go
 * to the CommandDispatcher. A video (MMAPI, direct video) may cover a part of it.
 */
public class VideoDisplay extends GameCanvas
{
    /** The display this canvas is shown on. */
    private Display display;

    /** Receives the key and pointer events. */
    private CommandDispatcher platform;

    /** The screen sink the movie is drawn into. */
    public VideoSink sink;

    /** Size of the drawing surface in pixels (the rotated buffer for a landscape canvas). */
    public int width;
    public int height;

    private boolean started;

    private boolean videoVisible;
    private boolean videoActive;
    private int videoX, videoY, videoWidth, videoHeight;

    public VideoDisplay(Display display, CommandDispatcher platform)
    {
        super(false);
        this.display = display;
        this.platform = platform;
        setFullScreenMode(true);
        // A landscape canvas swaps the sizes, because the movie is drawn into a rotated buffer.
        if (AppConfig.portrait)
        {
            width = getWidth();
            height = getHeight();
        }
        else
        {
            width = getHeight();
            height = getWidth();
        }
        createBuffer();
    }

    /** Makes the screen sink. */
    public void createBuffer()
    {
        sink = new GraphicsPainter(getGraphics());
    }

    /**
     * Hands out the screen sink for a movie of the given size in pixels.
     * The portrait canvas draws on the whole screen; the stage places the movie in it.
     */
    public VideoSink getRenderItem(int w, int h)
    {
        // The frame always covers the whole surface, converted to twips.
        sink.setFrame(new Rect(0, 0, MathUtil.pixelsToTwips(width), MathUtil.pixelsToTwips(height)));
        return sink;
    }

    /** Makes the canvas current and shows the frame drawn so far. */
    public final void start()
    {
        display.setCurrent(this);
        started = true;
        show(true);
    }

    /** True once the canvas is started and on screen: frames may be drawn and shown. */
    public final boolean isReady()
    {
        return started && isShown();
    }

    /**
     * Shows the finished frame.
     *
     * @param clear true to show the whole screen, false to leave the area of a visible video alone
     */
    public void show(boolean clear)
    {
        // Without an active, visible video of positive size, the whole screen is flushed at once.
        if (clear || !videoVisible || !videoActive || videoWidth <= 0 || videoHeight <= 0)
        {
            flushGraphics();
            return;
        }
        // The bands use the canvas size, not width/height, since these may be swapped for
        // landscape.
        int w = getWidth();
        int h = getHeight();
        int right = videoX + videoWidth;
        int bottom = videoY + videoHeight;
        // Four bands go around the video: top and bottom at full width, left and right only over
        // the video's rows. On a 240x320 screen with a video at (20,40) sized 200x100, they are
        // (0,0,240,40), (0,140,240,180), (0,40,20,100) and (220,40,20,100).
        if (videoY > 0)
            flushGraphics(0, 0, w, videoY);
        if (bottom < h)
            flushGraphics(0, bottom, w, h - bottom);
        if (videoX > 0)
            flushGraphics(0, videoY, videoX, videoHeight);
        if (right < w)
            flushGraphics(right, videoY, w - right, videoHeight);
    }

    protected void keyPressed(int keyCode)
    {
        // Key press is queued with flag 0, key release with 0x10000.
        platform.queueKeyEvent(keyCode, 0);
    }

    protected void keyReleased(int keyCode)
    {
        platform.queueKeyEvent(keyCode, 0x10000);
    }

    protected void pointerPressed(int x, int y)
    {
        // Pointer flags: 0x20000 pressed, 0x30000 dragged, 0x10000 released.
        platform.queuePointerEvent(x, y, 0x20000);
    }

    protected void pointerDragged(int x, int y)
    {
        platform.queuePointerEvent(x, y, 0x30000);
    }

    protected void pointerReleased(int x, int y)
    {
        platform.queuePointerEvent(x, y, 0x10000);
    }

    protected void hideNotify()
    {
        platform.onHide();
    }

    protected void showNotify()
    {
        platform.onClose();
    }

    /** A video is (not) shown over the canvas. */
    public final void showVideo(boolean visible)
    {
        videoVisible = visible;
        // Hiding also clears the active flag, so later show calls flush the full screen. It only
        // flushes once started, when the canvas has been made current.
        if (!visible)
        {
            videoActive = false;
            if (started)
                flushGraphics();
        }
    }

    /** The screen area the video covers, in pixels. */
    public final void setVideoBounds(int x, int y, int w, int h)
    {
        // The bounds matter only while the video is both visible and active.
        videoX = x;
        videoY = y;
        videoWidth = w;
        videoHeight = h;
    }

    public final void setVideoActive(boolean active)
    {
        videoActive = active;
    }
}

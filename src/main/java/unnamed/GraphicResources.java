package unnamed;

/**
 * Implements the CLDC version of the graphics renderer.
 */
public final class GraphicResources extends Renderer
{
    /**
     * State used while painting.
     */
    private ScriptState paintState;

    /**
     * The surface being painted into.
     */
    private Widget renderer;

    /**
     * The cache that manages the lifetime of all the image objects.
     */
    public RenderPipeline cache;

    /**
     * Default size values.
     */
    public static int defaultWidth = 10;
    public static int defaultHeight = 10;

    /**
     * Install this renderer.
     */
    public static void install()
    {
        // the renderer must not already be installed
        Assert.check(Renderer.instance == null, "CLDCGraphicResourcesFactory.setFactory()");
        // Install and uninstall must alternate; a second install without an uninstall fails the
        // check above.
        Renderer.instance = new GraphicResources();

        PlatformFactory.init();
    }

    /**
     * Uninstall this renderer.
     */
    public static void uninstall()
    {
        // Clearing the instance is what lets install run again.
        Renderer.instance = null;
        PlatformFactory.reset();
    }

    /**
     * Construct a new GraphicResources.
     */
    private GraphicResources()
    {
        paintState = new ScriptState();
        renderer = new ImageBuffer();
        cache = new RenderPipeline();
    }

    /**
     * Pass a transition to the cache.
     *
     * @param ou the transition to run
     */
    public final void prepareTarget(StateTransition ou)
    {
        cache.run(ou);
    }

    /**
     * Start painting the given state.
     *
     * @param io the state to paint
     */
    public final void beginPaint(PooledState io)
    {
        // The span opened here is closed in endPaint, so beginPaint and endPaint must always be
        // paired.
        PerfTimer.current().beginSpan();

        // flush the current display view
        renderer.layoutItems();

        io.applyClipArea(renderer.getFirstItem());

        // paintState is set up last, after layout and clipping. endPaint resets it.
        paintState.init(io, renderer);
    }

    /**
     * Paint a transition with the given state.
     *
     * @param io the state to paint with
     * @param ou the transition to paint
     */
    public final void paintTransition(PooledState io, StateTransition ou)
    {
        // create the target if it has not been made yet
        if (ou.target == null)
        {
            // The target is built lazily on first paint. If it is still null afterwards, nothing
            // is painted.
            cache.execute(ou);
        }

        Surface source = ou.target;
        if (source != null && source instanceof Paintable)
        {
            Paintable paintable = (Paintable)source;
            Transform now = renderer.offsetBy(io.matrix);

            // Targets that are not Paintable, or that cannot handle the combined transform, are
            // skipped silently.
            if (paintable.canHandle(now))
            {
                PooledRenderer pooled = PooledRenderer.obtain(paintable, now, ou.getArea(), io.depth, PooledState.isEnabled());
                paintState.execute(pooled);
            }
        }
    }

    /**
     * Finish painting.
     *
     * @param active not used
     */
    public final void endPaint(boolean active)
    {
        renderer.resetItems();

        PerfTimer.current().endSpan();

        paintState.reset();
    }

    /**
     * Initialize the graphics cache.
     */
    public final void begin()
    {
        paintState.enter();
    }

    /**
     * Set the cache completed.
     */
    public final void end()
    {
        paintState.exit();
    }

    /**
     * Return true if the cache is ready to be drawn into.
     *
     * @return true if the cache is ready to be used
     */
    public final boolean isReady()
    {
        return paintState.isInside();
    }

    /**
     * Set the drawing area on the graphics cache.
     *
     * @param fu the rectangle to restrict drawing to
     */
    public final void pushDrawArea(Rect fu)
    {
        // Every pushDrawArea must be matched by a flush, which pops the frame.
        paintState.pushFrame(fu);
    }

    /**
     * Remove the last drawing area.
     */
    public final void flush()
    {
        paintState.popFrame();
    }

    /**
     * Get the surface that is being painted into.
     *
     * @return the current surface.
     */
    public final VideoSink getSurface()
    {
        return renderer;
    }

    /**
     * Set the surface to paint into.  Surfaces of other types are ignored.
     *
     * @param kk1 the surface to paint into
     */
    public final void setSurface(VideoSink kk1)
    {
        if (kk1 instanceof Widget)
        {
            // For any other sink type, the current renderer is kept.
            renderer = (Widget)kk1;
        }
    }

}

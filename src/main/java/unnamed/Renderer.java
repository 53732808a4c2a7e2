package unnamed;

/**
 * The renderer base: the one installed renderer (GraphicResources) draws the
 * display list onto the current surface.
 */
public abstract class Renderer {

	/** The installed renderer. */
	public static Renderer instance;

	/** Pool limit for the render states kept for reuse. */
	public static int renderStatePoolLimit = 10;

	/** Hands a shape transition to the recognisers. */
	public abstract void prepareTarget(StateTransition ou);

	/** Starts painting the dirty area of the current surface with the given root state. */
	public abstract void beginPaint(PooledState io);

	/** Paints one transition with the given state. */
	public abstract void paintTransition(PooledState io, StateTransition ou);

	/** Finishes painting the current surface. */
	public abstract void endPaint(boolean active);

	/** Starts a mask layer. */
	public abstract void begin();

	/** Ends a mask layer. */
	public abstract void end();

	/** True while a mask layer is being collected. */
	public abstract boolean isReady();

	/** Restricts drawing to the given area. */
	public abstract void pushDrawArea(Rect area);

	/** Removes the last drawing area. */
	public abstract void flush();

	/**
	 * The surface that beginPaint and endPaint currently draw on.
	 */
	public abstract VideoSink getSurface();

	/**
	 * Replaces the current surface; painting started after this goes to the new one.
	 */
	public abstract void setSurface(VideoSink surface);
}

package unnamed;

/**
 * A movie loaded into the root level (loadMovie / MovieClipLoader on _root):
 * it takes the place of the old root, keeping its name, depth and position.
 */
public final class LoadedClip extends MovieClip {

	public LoadedClip(MovieClip root) {
		super(root, false, new Timeline(), true);
	}

	/**
	 * Reads the loaded movie into this clip's timeline and starts it.
	 *
	 * @param source the loaded movie
	 * @param sink   the surface to draw on, or null for the stage's
	 */
	public final void loadFrom(CachedLoader source, VideoSink sink) {
		// The movie is read before the session starts, so the start finds its frames.
		timeline.readMovie(source);
		Engine.session().start(this, sink);
	}
}

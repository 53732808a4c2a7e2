package unnamed;

/**
 * What the movie header tells about a movie: stage size, version and the
 * header flags. A field holding Integer.MIN_VALUE is not wanted by the caller.
 */
public final class VideoSize {
	/**
	 * A plain holder: whoever reads the header sets these fields directly.
	 */
	public int width;
	public int height;
	public int version;
	public int flags;
}

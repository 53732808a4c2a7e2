/*
 * Hands out pooled PooledState objects, either reset or copied from a source, and declares
 * abstract creation hooks for bitmaps and offscreen buffers.
 */
package unnamed;

public abstract class Factory {

	public static Factory instance;

	public static PooledState create() {

		PooledState snw = PooledState.obtain();
		snw.reset();
		return snw;
	}

	/**
	 * The caller owns the copy and recycles it when done, as ButtonBehavior.render does.
	 */
	public static PooledState copyOf(PooledState src) {

		PooledState snw = PooledState.obtain();

		snw.copyFrom(src);

		return snw;
	}

	public abstract Task createBitmap(ByteSlice script);

	public abstract Task createBitmap(State cfs);

	public abstract VideoSink createOffscreenBuffer();

}

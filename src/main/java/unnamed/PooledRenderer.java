/*
 * Pairs a painter with its own copy of a transform and its transformed bounds, reusing instances
 * through a static free list linked by nextFree. obtain pops the head or allocates; recycle pushes
 * the instance back while the pool holds fewer than GraphicResources.defaultWidth entries, and
 * otherwise drops it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PooledRenderer {
	/**
	 * A single scratch rectangle shared by the draw calls of every instance.
	 */
	private static Rect clippedArea = new Rect();
	private Paintable paintSource;
	public Rect bounds;
	private Transform transform;
	public PooledRenderer nextFree;

	private static PooledRenderer pool;
	private static int poolSize;

	public static PooledRenderer obtain(Paintable source, Transform matrix, Rect frame, int layerIndex, boolean highQuality) {
		PooledRenderer result = pool;

		if (pool == null) {
			result = new PooledRenderer();
		} else {
			pool = pool.nextFree;
			poolSize--;
		}

		// Bounds are the frame after the matrix is applied, so draw clips in transformed space.
		result.init(source, matrix, matrix.transformRect(frame), layerIndex);
		return result;
	}

	private PooledRenderer() {
		this.bounds = new Rect();
		this.transform = new Transform();
	}

	private void init(Paintable paintSource, Transform matrix, Rect frame, int layerIndex) {
		this.paintSource = paintSource;
		this.transform.assign(matrix);
		this.bounds.set(frame);
		this.nextFree = null;
	}

	public final void recycle() {
		if (poolSize < GraphicResources.defaultWidth) {
			this.paintSource = null;
			this.nextFree = pool;
			poolSize++;
			pool = this;
		}
	}

	public final void draw(Graphics g, Rect clipRect) {
		clippedArea.set(clipRect.intersect(this.bounds));
		this.paintSource.paint(g, clippedArea, this.transform);
	}

}

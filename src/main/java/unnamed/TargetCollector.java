/*
 * Collects up to 100 usable bitmap fills from the fill refs that addRange receives, and turns them
 * into a CompositeRenderer. Each collected image becomes an ImageRegionPainter placed at its
 * transform's translation. state 2 marks a range that can't be handled, and a usable fill moves
 * state from 1 to 0.
 */
package unnamed;

public final class TargetCollector extends ParseStep {

	private CachedImage cachedImages[] = new CachedImage[100];
	private Transform imageTransforms[] = new Transform[100];

	public int count;

	public final void reset() {

		super.reset();
		// Only the used slots are cleared, so the arrays drop their references.
		for (int i = 0; i < count; ++i) {
			cachedImages[i] = null;
			imageTransforms[i] = null;
		}
		count = 0;
	}

	public final Surface getSurface() {

		return new CompositeRenderer(buildTargets());
	}

	/**
	 * Refs are checked from, then to, stopping at the first failure; a nonzero start also sets
	 * state 2, and nothing here clears it.
	 */
	public final boolean addRange(int start, int from, int to) {

		if (!addTarget(from) || !addTarget(to) || start != 0) {
			state = 2;
		}

		return state != 2;
	}

	public final boolean horizontalTo(int d) {

		return true;
	}

	public final boolean verticalTo(int d) {

		return true;
	}

	public final void setClip(Rect rect) {

	}

	private boolean addTarget(int ref) {

		boolean result = false;

		// Ref 0 is accepted without a lookup or an added entry.
		if (ref == 0) {
			result = true;
		} else {

			ShapeFillStyle cache = bl.get(ref);

			// A fill that is not a bitmap, or that has no image, gives false.
			if (cache.isBitmapFill() && cache.image != null) {
				Transform emv = cache.transform;
				// Qualifies only if not flipped, not degenerate, with both scales equal to
				// FixedPoint.TWENTY and not repeating; once 100 are held, further fills give
				// false.
				if (!emv.isFlipped() && !emv.isDegenerate() && emv.scaleX == FixedPoint.TWENTY && emv.scaleY == FixedPoint.TWENTY && !cache.isRepeating()) {
					if (count < 100) {
						result = true;
						cachedImages[count] = (CachedImage) cache.image;
						imageTransforms[count] = emv;
						++count;
						if (state == 1)
							state = 0;
					}
				} else {
					result = false;
				}
			}
		}

		return result;
	}

	private ImageRegionPainter[] buildTargets() {
		ImageRegionPainter targets[] = new ImageRegionPainter[count];

		for (int i = 0; i < count; ++i) {
			targets[i] = new ImageRegionPainter(cachedImages[i], imageTransforms[i].translateX, imageTransforms[i].translateY);
		}

		return targets;
	}

}

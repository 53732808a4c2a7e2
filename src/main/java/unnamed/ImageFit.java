/*
 * Holds the image size, the view size, alignment, scale mode and a background colour, and turns
 * them into a Transform. Each setter reports whether the value changed. readBackground takes the
 * colour from the first tag 9 record it finds. Once loaded, paint fills the whole surface with
 * that colour at depth -16384.
 */
package unnamed;

public final class ImageFit {

	public int imageWidth, imageHeight, viewWidth, viewHeight;
	/**
	 * For alignment, 1 puts the whole leftover size into the offset, 2 uses half of it, and any
	 * other value uses none. scaleMode chooses the branch in computeTransform.
	 */
	public int vAlign = 2, hAlign = 2, scaleMode = 2;
	public boolean loaded;
	public int background = 0xff00ff;

	public ImageFit() {
	}

	public ImageFit(int viewWidth, int viewHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}

	public final void copyFrom(ImageFit other) {
		imageWidth = other.imageWidth;
		imageHeight = other.imageHeight;
		viewWidth = other.viewWidth;
		viewHeight = other.viewHeight;
		vAlign = other.vAlign;
		hAlign = other.hAlign;
		scaleMode = other.scaleMode;
		loaded = other.loaded;
		background = other.background;
	}

	public final Transform computeTransform() {
		// Equal sizes, or a scaleMode outside 0 to 3, give the identity transform.
		if (imageWidth != viewWidth || imageHeight != viewHeight) {
			switch (scaleMode) {
			case 0:
				return fitScaled(true);

			case 1:
				return fillScaled();

			case 2:
				return centeredTransform();

			case 3:
				return fitScaled(false);
			}
		}
		return Transform.IDENTITY;
	}

	public final void readBackground(RecordReader recordReader) {
		int tagCode = recordReader.readRecordFromStart();
		// Reading stops at tag 0 or at the first tag 9. Once loaded is true, later calls read one
		// record and stop.
		while (!loaded && tagCode != 0) {
			if (tagCode == 9) {
				background = ColorUtil.readArgb(recordReader, false);
				loaded = true;
			}
			tagCode = recordReader.readRecordFromEnd();
		}
	}

	public final void paint(PooledState blitOp) {
		if (loaded) {
			Renderer r = Renderer.instance;
			VideoSink surface = r.getSurface();
			Rect size = surface.getFrame();
			Rect area = new Rect(0, 0, size.getWidth(), size.getHeight());
			DrawableElement element =
					new DrawableElement(area, background, 204, null);
			// Drawing uses the state returned by Factory.copyOf rather than blitOp itself, resets
			// its matrix to identity, and recycles it afterwards.
			PooledState state = Factory.copyOf(blitOp);
			state.setMatrix(Transform.IDENTITY);
			state.depth = -16384;
			r.paintTransition(state, element);
			state.recycle();
		}
	}

	public final boolean setLoaded(boolean value) {
		if (value != loaded) {
			loaded = value;
			return true;
		}
		return false;
	}

	public final boolean setBackground(int value) {
		if (value != background) {
			background = value;
			return true;
		}
		return false;
	}

	public final boolean setSize(int width, int height) {
		boolean modified = false;
		if (width != imageWidth || height != imageHeight) {
			imageWidth = width;
			imageHeight = height;
			modified = true;
		}
		return modified;
	}

	public final boolean setScaleMode(int value) {
		boolean modified = false;
		if (value != scaleMode) {
			scaleMode = value;
			modified = true;
		}
		return modified;
	}

	public final boolean setAlign(int v, int h) {
		boolean modified = false;
		if (v != vAlign || h != hAlign) {
			vAlign = v;
			hAlign = h;
			modified = true;
		}
		return modified;
	}

	private Transform fitScaled(boolean scaleToShow) {
		float scaleX = (float) imageWidth / viewWidth;
		float scaleY = (float) imageHeight / viewHeight;
		float scale;
		int offsetX = 0, offsetY = 0;
		// Mode 0 uses the smaller image-to-view ratio, and mode 3 the larger. For an image of
		// 200x100 over a view of 100x100 with centring, mode 0 uses scale 1 and offsetX
		// (200-100)/2 = 50. Mode 3 uses scale 2 and offsetY (100-200)/2 = -50.
		boolean horizontalFirst = scaleToShow ? scaleX < scaleY : scaleX > scaleY;
		if (horizontalFirst) {
			scale = scaleX;
			switch (vAlign) {
			case 1:
				offsetY = imageHeight - (int) (viewHeight * scale);
				break;

			case 2:
				offsetY = (imageHeight - (int) (viewHeight * scale)) / 2;
				break;
			}
		} else {
			scale = scaleY;
			switch (hAlign) {
			case 1:
				offsetX = imageWidth - (int) (viewWidth * scale);
				break;

			case 2:
				offsetX = (imageWidth - (int) (viewWidth * scale)) / 2;
				break;
			}
		}
		return new Transform(offsetX, offsetY, FixedPoint.fromFloat(scale), FixedPoint.fromFloat(scale));
	}

	private Transform fillScaled() {
		// Each axis is scaled by its own ratio and no offset is applied. For example, 200x100 over
		// 100x25 gives 2 and 4.
		float scaleX = (float) imageWidth / viewWidth;
		float scaleY = (float) imageHeight / viewHeight;
		return new Transform(0, 0, FixedPoint.fromFloat(scaleX), FixedPoint.fromFloat(scaleY));
	}

	private Transform centeredTransform() {
		// There is no scaling, only an offset from the size difference. An image 200 wide over a
		// view 100 wide, centred, gives 50.
		return new Transform(hAlign == 1 ? imageWidth - viewWidth : hAlign == 2 ? (imageWidth - viewWidth) / 2 : 0,
				vAlign == 1 ? imageHeight - viewHeight : vAlign == 2 ? (imageHeight - viewHeight) / 2 : 0);
	}
}

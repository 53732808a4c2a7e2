package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The MIDP factory: bitmap holders decoded with lcdui Image and off-screen
 * buffers (ImageBuffer) for cached clips.
 */
public final class PlatformFactory extends Factory {

	public static void init() {
		// Factory.instance is set only here; reset leaves callers with no factory.
		Factory.instance = new PlatformFactory();
	}

	public static void reset() {
		Factory.instance = null;
	}

	public final Task createBitmap(ByteSlice script) {
		return new ImageHolder(script);
	}

	public final Task createBitmap(final State cfs) {
		// The encoded bytes go to CachedImage; the image itself is produced by createImage through
		// the lossless decoder.
		return new CachedImage(false, cfs.data) {
			public final Image createImage() {
				return LosslessBitmapDecoder.decode(cfs);
			}
		};
	}

	public final VideoSink createOffscreenBuffer() {
		return new ImageBuffer();
	}
}

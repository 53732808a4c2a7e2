package unnamed;

/**
 * Base of the bitmap definitions (JPEG and lossless/PNG): the image task used
 * by bitmap fills.
 */
public abstract class DrawBase extends ClipDefinition {

    /** The image task (a CachedImage), created on first use. */
    public abstract Task getImageTask();
}

package unnamed;

/**
 * A slot of the InstanceRegistry: holds the current Engine.
 */
public final class InstanceSlot {

	/** The slot used before Engine.initialize(); it holds nothing. */
	public static final InstanceSlot NONE = new InstanceSlot();

	Object value;
	boolean allocated;
}

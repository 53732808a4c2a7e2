package unnamed;

/**
 * One action queued on the EventQueue and run once at the end of a frame.
 */
public abstract class DeferredTask {

	/** Set while the task waits in a queue. */
	DeferredTask next;

	public abstract void run();
}

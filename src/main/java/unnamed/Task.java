package unnamed;

/**
 * run is not abstract; a subclass that does not override it does nothing.
 */
public abstract class Task {


	public void run() {
		// subclasses override this
	}


}

/*
 * A shared Cancelable whose isReady always reports false, reached only through getInstance.
 */
package unnamed;

public final class NeverCondition implements Cancelable {
	private static final NeverCondition INSTANCE = new NeverCondition();

	private NeverCondition() {
	}

	public final boolean isReady() {
		return false;
	}

	public static Cancelable getInstance() {
		return INSTANCE;
	}
}

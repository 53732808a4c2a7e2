/*
 * Holds a fixed string that evaluate returns unchanged, whatever scope is passed in.
 */
package unnamed;

public final class NamedValue extends TypedValue {

	private String value;

	public NamedValue(String value, short cachedHash) {
		super(cachedHash);
		this.value = value;
	}

	public final Object evaluate(ScriptObject scope) {
		return value;
	}
}

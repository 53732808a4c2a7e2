/*
 * Bundles a name, slot and attribute bits, hashing the name once when constructed.
 */
package unnamed;

public final class FunctionSpec {

	public String name;
	public int slot;
	public int nameHash;
	public int attributes;

	public FunctionSpec(String s, int i, int attrs) {

		name = s;
		slot = i;
		nameHash = HashUtil.hash(s);
		attributes = attrs;
	}

}

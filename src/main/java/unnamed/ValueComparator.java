/*
 * Orders values using the runtime's loose equality and greater-than, with null mapped to
 * undefined.
 */
package unnamed;

public class ValueComparator extends Comparer { public ValueComparator(ScriptObject scriptobject) { } public int compare(Object obj, Object obj1) {
		if (obj == null) obj = ScriptRuntime.UNDEFINED;
		if (obj1 == null) obj1 = ScriptRuntime.UNDEFINED;
		if (ScriptRuntime.equalsLoose(obj, obj1)) return 0;
		// Any pair that is neither loosely equal nor greater yields -1.
		if (ScriptRuntime.greaterThan(obj, obj1))
		return 1; else
		return -1;
	}

}

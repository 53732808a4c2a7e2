/*
 * Instantiates each given class in order as a SystemPropertyValue and returns the first non-null
 * getValue. Failures are ignored, and if no class yields a value an Exception is thrown.
 */
package unnamed;

public final class ValueFinder {


	public static String find(Class[] valuesFinders) throws Exception {
		int length = valuesFinders.length;
		String propertyValue = null;
		for (int i = 0; i < length; i++) {
			try {
				if ((propertyValue = ((SystemPropertyValue) valuesFinders[i].newInstance()).getValue()) != null) return propertyValue;
			} catch (Throwable e) {
				// try the next finder
			}
		}
		throw new Exception("ValueFinder.find: value not found");
	}


}

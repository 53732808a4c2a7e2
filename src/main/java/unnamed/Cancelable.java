/*
 * Declares one boolean query, isReady, for implementing classes to answer.
 */
package unnamed;

public interface Cancelable {

	boolean isReady();
}

/*
 * A Cancelable whose isReady always reports false, so it never becomes ready.
 */
package unnamed;

public final class Never implements Cancelable {

    public final boolean isReady() {
        return false;
    }
}

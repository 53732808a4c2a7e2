/*
 * Contract for a named backend that registers constants on a Context and answers invocations by
 * integer id.
 */
package unnamed;

public interface Backend {
    void registerConstants(Context scriptObject);

    String[] getMethodNames();

    Object invoke(int id, ArgList args);

    String getName();
}

/*
 * Builds argument lists whose slots all start as UNDEFINED; the no-argument form has no array and
 * a count of zero.
 */
package unnamed;

public final class FilledArguments extends ArgList {

    public FilledArguments(int count) {
        super(createFilledArray(count), count);
    }

    public FilledArguments() {
        super(null, 0);
    }

    private final static Object[] createFilledArray(int nc) {
        Object[] refs = new Object[nc];
        for (int n = 0; n < nc; ++n)
            refs[n] = ScriptRuntime.UNDEFINED;
        return refs;
    }
}

package unnamed;

/**
 * Global immutable constants used to reuse recurrent Integer values.
 */
public final class IntConstants {

    public static final Integer MIN_INT_MARKER = new Integer(Integer.MIN_VALUE);
    public static final Integer ZERO = new Integer(0);
    public static final Integer ONE = new Integer(1);

    public static boolean isMinInt(Object o) {
        return ScriptRuntime.intEquals((Integer) o, Integer.MIN_VALUE);
    }

    private IntConstants(int id) {
    }
}

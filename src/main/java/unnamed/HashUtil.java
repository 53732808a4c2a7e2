package unnamed;

/**
 * The name hash of the method tables (FunctionSpec.nameHash), the one ScriptObject computes for a looked-up name.
 */
public final class HashUtil {
    public static int hash(String s) {
        int h = 0;
        int n = s.length();
        for (int i = 0; i < n; i++)
            h = 31 * h + s.charAt(i);
        return h;
    }
}

/*
 * Accepts records that start with prefix and have no '/' after it: prefix "a/" accepts "a/x" but
 * not "a/b/x".
 */
package unnamed;

import javax.microedition.rms.RecordFilter;

public final class PrefixFilter implements RecordFilter {
    private String prefix;

    public PrefixFilter(RecordStorage owner, String prefix) {
        this.prefix = prefix;
    }

    public final boolean matches(byte[] data) {
        String value = new String(data);
        return value.lastIndexOf(47) == prefix.length() - 1 && value.startsWith(prefix);
    }
}

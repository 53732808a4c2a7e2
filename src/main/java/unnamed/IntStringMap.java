/*
 * Maps integer keys to strings in a Hashtable created on the first put, and reads a key as a flag
 * that is set when its value is yes in any letter case.
 */
package unnamed;

import java.util.Hashtable;

final public class IntStringMap {

    public final void put(int key, String value) {
        if (this.entries == null)
            this.entries = new Hashtable();

        Integer ikey = new Integer(key);
        this.entries.put(ikey, value);
    }

    /**
     * Returns null both before the first put and for an absent key, so isFlagSet treats either as
     * unset.
     */
    private String get(int key) {
        if (this.entries != null) {
            Integer ikey = new Integer(key);
            return (String) this.entries.get(ikey);
        } else
            return null;
    }

    public final boolean isFlagSet(int key) {
        String val;
        boolean set = false;

        if ((val = get(key)) != null) {
            set = val.equalsIgnoreCase("yes");
        }
        return set;
    }

    private Hashtable entries;
}

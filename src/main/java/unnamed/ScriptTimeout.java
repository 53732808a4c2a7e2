package unnamed;

/**
 * Counts script steps and raises a flag when a script runs too long.
 */
public final class ScriptTimeout {

    private static final short SCRIPT_TOO_SLOW = 1;

    /** Low byte: raised flags. High byte: flags that survive a reset and disable the check. */
    private int flags;
    /** Number of steps counted since the last reset. */
    private int counter;

    public ScriptTimeout() {
        flags = 0;
    }

    /** Clears the internal counter and the raised flags. */
    public final void reset() {
        counter = 0;
        // keeps only the high-byte flags
        flags &= 0xff00;
    }

    /**
     * Counts one step.
     * @return false once a flag has been raised.
     */
    public final boolean loopsEnabled() {
        this.counter++;
        return updateFlags() == 0;
    }

    private int updateFlags() {
        if ((flags & 0xff00) == 0
                && counter > 50000) {
            flags |= SCRIPT_TOO_SLOW;
        }
        return flags;
    }
}

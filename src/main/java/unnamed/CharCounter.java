/*
 * Counts written characters instead of writing them: each string adds its length and each char
 * adds one to count.
 */
package unnamed;

import java.io.IOException;

public final class CharCounter extends TextWriter {
    public int count;

    public final void writeString(String value) throws IOException {
        count += value.length();
    }

    public final void writeChar(char ch) throws IOException {
        count++;
    }
}

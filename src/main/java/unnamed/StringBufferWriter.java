/*
 * TextWriter that appends every string and character to the StringBuffer given at construction, so
 * the caller reads the text from that buffer.
 */
package unnamed;

import java.io.IOException;

public final class StringBufferWriter extends TextWriter {
    private StringBuffer buf;
    
    public StringBufferWriter(final StringBuffer buf) {
        super();
        this.buf = buf;
    }
    
    public final void writeString(final String str) throws IOException {
        this.buf.append(str);
    }
    
    public final void writeChar(final char c) throws IOException {
        this.buf.append(c);
    }
}

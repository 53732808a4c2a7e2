/*
 * Writes a string with the five XML special characters replaced by their predefined entities, and
 * passes every other character through one at a time.
 */
package unnamed;

import java.io.IOException;

final public class XmlEscaper {

    /**
     * For example, a<b & "c" is written as a&lt;b &amp; &quot;c&quot;, one writer call per input
     * character.
     */
    public static void escapeXml(String str, TextWriter writer)
            throws IOException {
        int n, len = str.length();

        for (n = 0; n < len; ++n) {
            char ch = str.charAt(n);
            switch (ch) {
            case '<':
                writer.writeString("&lt;");
                break;
            case '>':
                writer.writeString("&gt;");
                break;
            case '"':
                writer.writeString("&quot;");
                break;
            case '\'':
                writer.writeString("&apos;");
                break;
            case '&':
                writer.writeString("&amp;");
                break;
            default:
                writer.writeChar(ch);
                break;
            }
        }
    }
}

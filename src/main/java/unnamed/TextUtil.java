/*
 * Static helpers for counting a character, classifying line break and whitespace characters, and
 * finding a substring with the string end as fallback.
 */
package unnamed;

public final class TextUtil {

  public static int countChar(String text, char target, int start) {
    int count = 0;
    int len = text.length();
    for (int i = start; i < len; i++) {
      if (text.charAt(i) == target) {
        count++;
      }
    }
    return count;
  }
 
	public static String getSeparator(){return " ";}
	
	public static boolean isNewline(char c){
		// Besides CR, LF and form feed, the Unicode next-line, line separator and paragraph
		// separator count as newlines.
		return c == '\n' || c == '\r' || c == '\f' || c == (char)0x0085 || c == (char)0x2028 || c == (char)0x2029;
	}
	
	public static boolean isSpace(char c){return c == ' ';}
	
	public static boolean isWhitespace(char c){
		return c == '\r' || c == '\n' || c == '\t' || c == ' ';
	}
	
	public static String getDefault(){return Encodings.DEFAULT;}
	
	/**
	 * Returning the length when search is absent lets the result serve directly as a substring
	 * end.
	 */
	public static int indexOfOrEnd(String what, int start, String search){
		int idx = what.indexOf(search, start);
		return idx == -1? what.length() : idx;
	}
}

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
}

/*
 * Throws a RuntimeException with the given message whenever the checked condition is false.
 */
package unnamed;

public final class Assert {
   public static void check(boolean flag, String message) {
      if(!flag) {
         throw new RuntimeException(message);
      }
   }
}

/*
 * Rounds half up by adding 0.5 and truncating: 2.5 gives 3.0.
 */
package unnamed;

public final class RoundingUtil {
   public static final double roundToInt(double value) {
      return (int)(value + 0.5D);
   }
}

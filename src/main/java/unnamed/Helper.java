package unnamed;

/**
 * Per-scene helper state; the first commit gives it nothing to hold, so a scene change has nothing to clear.
 */
public final class Helper {
   public static void clear() {
   }
}

package unnamed;

/**
 * Per-scene helper state; it holds nothing, so a scene change has nothing to clear.
 */
public final class Helper {
   /**
    * Does nothing, so it may be called any number of times.
    */
   public static void clear() {
   }
}

package unnamed;

/**
 * A modal interaction near the player (CheckData: the fire key, key 3). Nothing opens one.
 */
public final class EffectsLayer {
   public static boolean isOpen() {
      return false;
   }

   /**
    * Always false: no interaction takes place, whoever the player is.
    */
   public static boolean interact(Entity player) {
      return false;
   }
}

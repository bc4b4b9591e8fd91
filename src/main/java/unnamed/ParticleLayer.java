package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scene's particle layer and its modal screen (CheckData sub-state 5). Nothing fills the layer or
 * enters the sub-state, so it holds and shows nothing and blocks nothing.
 */
public final class ParticleLayer {
   /**
    * Loading a scene keeps nothing, so every later call finds the layer empty.
    */
   public static void loadScene(int sceneId) {
   }

   public static void update() {
   }

   public static void paint(Graphics g, int viewX, int viewY) {
   }

   public static void clear() {
   }

   public static void paint(Graphics g) {
   }

   public static void handleKey(int key) {
   }

   public static void pointerPressed(int x, int y) {
   }

   /**
    * Always false, so this layer never stops movement.
    */
   public static boolean isBlocked(short[] position) {
      return false;
   }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The HUD strip under the scene name and its modal screen (CheckData sub-state 7). Nothing fills the
 * strip or enters the sub-state.
 */
public final class HealthLayer {
   /**
    * Every method here is empty, so calls to them have no effect at any time.
    */
   public static void update() {
   }

   public static void paint(Graphics g, int x, int y) {
   }

   public static void clear() {
   }

   public static void paint(Graphics g) {
   }

   public static void handleKey(int key) {
   }
}

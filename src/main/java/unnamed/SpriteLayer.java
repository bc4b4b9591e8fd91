package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scene's sprite layer, painted below or above the buildings. Nothing fills it.
 */
public final class SpriteLayer {
   /**
    * Nothing is drawn, and the view and show arguments are ignored.
    */
   public static void paint(Graphics g, int viewX, int viewY, boolean show) {
   }

   public static void clear() {
   }
}

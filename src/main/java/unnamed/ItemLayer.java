package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * CheckData's dialog mode (sub-state 3) and key-3 pickup check. Nothing enters the mode or lays out
 * anything to pick up here (pickups are BulletLayer's), so it holds nothing.
 */
public final class ItemLayer {
   /**
    * Always false, so a key-3 press never picks anything up through this class.
    */
   public static boolean checkPickup(Entity[] pickers) {
      return false;
   }

   public static void paint(Graphics g) {
   }

   public static void handleKey(int key) {
   }

   public static void pointerPressed(int x, int y) {
   }

   public static void pointerReleased() {
   }
}

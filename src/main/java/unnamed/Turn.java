package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The impacts of ended bullets (bullet cell 4, an .av path): those on the ground are painted below
 * the sprites, the others above. Each plays once.
 */
public final class Turn {
   private static Animation[] below;
   private static Animation[] above;

   /** Shows the impact where the bullet is and deals its splash damage. */
   public static void onProjectileEnd(Projectile p, boolean ground) {
      if(p.impactPath != null) {
         // The impact is centred on the bullet's bounds: 10,20,8,4 puts it at 14,22.
         short[] b = p.getCurrentBounds();
         Animation a = ArrayUtil.loadAnimation(null, p.impactPath, 1, true);
         a.setPosition(b[0] + b[2] / 2, b[1] + b[3] / 2);
         if(ground) {
            below = ArrayUtil.append(below, a);
         } else {
            above = ArrayUtil.append(above, a);
         }
      }

      // Splash damage is dealt even when the bullet has no impact animation.
      p.applyDamage();
   }

   public static void paintBelow(Graphics g, int vx, int vy) {
      below = paint(g, vx, vy, below);
   }

   public static void paintAbove(Graphics g, int vx, int vy) {
      above = paint(g, vx, vy, above);
   }

   private static Animation[] paint(Graphics g, int vx, int vy, Animation[] list) {
      // Impacts are positioned in world coordinates, so the view offset is applied here and undone
      // before returning.
      g.translate(-vx, -vy);
      // Walks backwards so removeAt(i) does not skip an impact.
      for(int i = list == null?-1:list.length - 1; i >= 0; --i) {
         list[i].paint(g);
         // The last frame is painted once, then the impact is dropped in the same pass.
         if(list[i].getFrame() < list[i].getCurrentFrameCount() - 1) {
            list[i].advanceFrame(false);
         } else {
            list = ArrayUtil.removeAt(list, i);
         }
      }

      g.translate(vx, vy);
      // The caller must store the returned list, since removal builds a new array.
      return list;
   }

   /** The bullets in flight vanish. */
   public static void reset() {
      Entity[] o = CheckData.renderer != null?CheckData.renderer.objects:null;
      for(int i = 0; o != null && i < o.length; ++i) {
         if(o[i] != null && o[i].type == 8) {
            CheckData.renderer.remove(o[i]);
         }
      }

      Projectile.resetAll();
   }

   public static void clear() {
      below = null;
      above = null;
   }
}

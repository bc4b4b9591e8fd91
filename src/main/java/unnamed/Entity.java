package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every scene object. type: 1 fighter, 5 mech, 8 projectile, 12 item.
 */
public abstract class Entity {
   public short x;
   public short y;
   public boolean visible = true;
   public boolean active = true;
   public byte type;
   public short id;
   public byte layer;
   public Animation animation;

   public void setPosition(int x, int y) {
      this.x = (short)x;
      this.y = (short)y;
   }

   public abstract void paint(Graphics g);

   /** {x,y,w,h} relative to x,y. */
   public abstract short[] getBounds();

   /** The boxes of one type at the current position, packed x,y,w,h; null when there are none. */
   public short[] getBounds(int boxType) {
      // The box type is not looked at here. The one box is moved to the current position in place,
      // so getBounds() must return a new array on each call.
      short[] b = this.getBounds();
      b[0] += this.x;
      b[1] += this.y;
      return b;
   }

   public void paintBounds(Graphics g) {
      // -1 asks for no particular box type; this class's getBounds(int) ignores it anyway.
      short[] b = this.getBounds(-1);
      g.setColor(0xFF0000);
      g.drawRect(b[0], b[1], b[2], b[3]);
   }
}

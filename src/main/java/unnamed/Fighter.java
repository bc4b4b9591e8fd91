package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A fighter in the scene (type 1): the player and the roles. stats[0] is the most HP, stats[1] the
 * HP. state 0 stands, 1 walks, 10 is dead. facing is a game action (1 up, 2 left, 5 right, 6 down);
 * action = state * 4 + direction (0 down, 1 left, 2 up, 3 right) is the animation played. Boxes of
 * the sprite: 1 feet, 2 hurt, 3 muzzle.
 */
public abstract class Fighter extends Entity {
   public static final byte FRIEND = 0;
   public static final byte ENEMY = 1;
   public static final byte NEUTRAL = 2;
   public static final byte playerTeam = FRIEND;
   /**
    * turn() requires facing to be one of these four values; any other value runs its search past
    * the end of the table.
    */
   private static final byte[] FACINGS = {Canvas.DOWN, Canvas.LEFT, Canvas.UP, Canvas.RIGHT};
   public byte team;
   public byte state;
   public Entity target;
   public byte facing = Canvas.DOWN;
   public short speed;
   public byte action;
   public short defense;
   public int[] stats;

   /**
    * setState(0) leaves the frame alone, since state is already 0, but through turn() it sets
    * action 0 (standing, down).
    */
   Fighter(String av) {
      type = 1;
      animation = ArrayUtil.loadAnimation(null, av, 1, true);
      setState((byte)0);
   }

   public final void setDirection(int d) {
      turn(FACINGS[d]);
   }

   final void turn(int f) {
      facing = (byte)f;
      int d = 0;
      while(FACINGS[d] != f) {
         ++d;
      }

      // Example: walking (1) facing right (3) gives action 1 * 4 + 3 = 7.
      action = (byte)(state * 4 + d);
      animation.setAnimation(action);
   }

   public final void setState(byte s) {
      // The frame restarts only when the state changes; a turn keeps the current frame.
      if(s != state) {
         animation.setFrame(0);
      }

      state = s;
      turn(facing);
   }

   public void update() {
      // Advances on every second frame. The flag passed is false only once the fighter is dead.
      if(GameCanvas.instance.frameCount % 2 == 0) {
         animation.advanceFrame(state != 10);
      }
   }

   /** Damage less the defense, at least 1; the knock-back moves the fighter unless a wall stops it. */
   public void takeHit(int damage, int kx, int ky, byte dir, int hx, int hy) {
      // A dead fighter takes no further hits.
      if(state != 10) {
         // Example: damage 5 against defense 8 still costs 1 HP.
         stats[1] -= Math.max(1, damage - defense);
         // Knock-back applies even on the killing hit. HP is then held at 0 and the fighter is no
         // longer active.
         move(kx, ky);
         if(stats[1] <= 0) {
            stats[1] = 0;
            active = false;
            setState((byte)10);
         }
      }
   }

   /** Moves on each axis unless the feet would leave the map or meet a wall (map rectangles 1). */
   final void move(int dx, int dy) {
      // The axes are tested separately, so a fighter blocked on x can still slide along y.
      if(dx != 0 && canMove(dx, 0)) {
         x = (short)(x + dx);
      }

      if(dy != 0 && canMove(0, dy)) {
         y = (short)(y + dy);
      }

   }

   private boolean canMove(int dx, int dy) {
      BattleMapScreen hud = GameCanvas.instance.mainScreen.hud;
      short[] feet = getBounds(1);
      // Every feet box, four values each, is shifted by the move before the wall test.
      for(int i = 0; i + 1 < feet.length; i += 4) {
         feet[i] = (short)(feet[i] + dx);
         feet[i + 1] = (short)(feet[i + 1] + dy);
      }

      // The position itself, not the feet box, must stay within 0..mapWidth-1 and 0..mapHeight-1.
      return x + dx >= 0 && y + dy >= 0 && x + dx < hud.mapWidth && y + dy < hud.mapHeight && !ArrayUtil.intersects(feet, hud.map.getRects(1));
   }

   /** The nearest living fighter of the other side within range, or null; neutral ones fight nobody. */
   final Fighter nearestFoe(int range) {
      Fighter foe = null;
      Entity[] o = CheckData.renderer.objects;
      for(int i = 0; o != null && i < o.length; ++i) {
         if(o[i] != null && o[i].type == 1) {
            Fighter f = (Fighter)o[i];
            int d = ArrayUtil.distance(x, y, f.x, f.y);
            // range shrinks to each hit found, so the one kept is the nearest. Because the test is
            // <=, a later fighter at the same distance replaces an earlier one.
            if(f.state != 10 && f.team != team && f.team != NEUTRAL && team != NEUTRAL && d <= range) {
               range = d;
               foe = f;
            }
         }
      }

      return foe;
   }

   /** Fires from the middle of the muzzle box. */
   final void shoot(int bullet, int bonus, int speedMul, int range, int angle) {
      short[] m = getBounds(3);
      Projectile.spawn(this, bullet, bonus, speedMul, range, m[0] + m[2] / 2, m[1] + m[3] / 2, angle, null);
   }

   public final short getTopY() {
      // Adds the top of the sprite box to y, since the bounds are relative to the position.
      return (short)(y + animation.getBounds()[1]);
   }

   public final void paint(Graphics g) {
      animation.setPosition(x, y);
      animation.paint(g);
   }

   public final short[] getBounds() {
      return animation.getBounds();
   }

   public final short[] getBounds(int boxType) {
      // The animation's position is set first, so the box comes back placed at the fighter.
      animation.setPosition(x, y);
      return animation.getBounds(boxType);
   }

   public final void paintBounds(Graphics g) {
      animation.setPosition(x, y);
      animation.paintBounds(g);
   }

   /** HP bars over the hurt fighters other than the player. */
   public static void paintAll(Graphics g, int vx, int vy) {
      Entity[] o = CheckData.renderer.objects;
      for(int i = 0; o != null && i < o.length; ++i) {
         if(o[i] != null && o[i].type == 1 && o[i] != SaveManager.player) {
            Fighter f = (Fighter)o[i];
            // The bar is 20 pixels wide, centred on x and 4 above the top; HP 30 of 60 fills 10 of
            // them.
            if(f.state != 10 && f.stats[1] < f.stats[0]) {
               g.setColor(0x400000);
               g.fillRect(f.x - vx - 10, f.getTopY() - vy - 4, 20, 2);
               g.setColor(0xFF0000);
               g.fillRect(f.x - vx - 10, f.getTopY() - vy - 4, f.stats[1] * 20 / f.stats[0], 2);
            }
         }
      }

   }
}

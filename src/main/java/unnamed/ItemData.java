package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A closed box in a scene (type 12), from the "box:" rows of /data/scene.txt: box number, scene, x, y
 * (bottom centre), width, height, drop ("1,coins" or "2,item id,count", as BulletLayer reads it). It stops
 * shots; the player opens it by walking into it, which drops its pickup and records the box in
 * SaveManager.openedBoxNums, so it stays open.
 */
public final class ItemData extends Entity {
   /**
    * Parallel arrays with one entry per box row; index points into all four.
    */
   private static short[] nums;
   private static short[] scenes;
   private static short[][] places;
   private static short[][] drops;
   /**
    * Holds the boxes added by loadScene until clear() replaces it.
    */
   private static Vector items = new Vector();
   /**
    * update() needs bindPlayer to have been called first.
    */
   private static PlayerData player;
   private short index;
   private byte state;

   private ItemData(int index) {
      this.type = 12;
      this.index = (short)index;
      this.setPosition(places[index][0], places[index][1]);
   }

   public static void load() {
      String[][] rows = ArrayUtil.parseSection(ArrayUtil.readText("/data/scene.txt"), "box:", "boxEnd", null, "\t");
      for(int i = 0; rows != null && i < rows.length; ++i) {
         nums = ArrayUtil.append(nums, ArrayUtil.parseShort(rows[i][0]));
         scenes = ArrayUtil.append(scenes, ArrayUtil.parseShort(rows[i][1]));
         places = ArrayUtil.append(places, new short[]{ArrayUtil.parseShort(rows[i][2]), ArrayUtil.parseShort(rows[i][3]), ArrayUtil.parseShort(rows[i][4]), ArrayUtil.parseShort(rows[i][5])});
         drops = ArrayUtil.append(drops, ArrayUtil.splitShorts(rows[i][6], ","));
      }
   }

   public static void loadScene(int sceneId) {
      for(int i = 0; nums != null && i < nums.length; ++i) {
         // Boxes already opened in the save are not placed again.
         if(scenes[i] == sceneId && !ArrayUtil.contains(SaveManager.openedBoxNums, nums[i])) {
            ItemData box = new ItemData(i);
            items.addElement(box);
            CheckData.renderer.add(new Entity[]{box});
         }
      }
   }

   public static void bindPlayer(PlayerData p) {
      player = p;
   }

   public static void update() {
      for(int i = 0; i < items.size(); ++i) {
         ItemData box = (ItemData)items.elementAt(i);
         // state is set first, and the box stays in items until clear(), so it can be opened only
         // once. Its drop appears at the box's bottom centre.
         if(box.state == 0 && ArrayUtil.intersects(player.getBounds(1), box.getBounds(-1))) {
            box.state = 1;
            SaveManager.openedBoxNums = ArrayUtil.append(SaveManager.openedBoxNums, nums[box.index]);
            BulletLayer.spawn(drops[box.index], box.x, box.y, true);
            CheckData.renderer.remove(box);
         }
      }
   }

   // The boxes are painted among the scene's objects by the renderer.
   public static void paint(Graphics g, int viewX, int viewY) {
   }

   public static void clear() {
      items = new Vector();
   }

   /**
    * An opened box no longer stops shots.
    */
   public static boolean checkHit(ItemData box, short[] rect) {
      return box.state == 0 && ArrayUtil.intersects(box.getBounds(-1), rect);
   }

   public final boolean isActive(byte s) {
      return this.active && this.state == s;
   }

   public final void paint(Graphics g) {
      short[] b = this.getBounds(-1);
      g.setColor(0x9C6B30);
      g.fillRect(b[0], b[1], b[2], b[3]);
   }

   public final short[] getBounds() {
      // Example: a 20x16 box at (100,80) covers x 90..110 and y 64..80.
      short[] p = places[this.index];
      return new short[]{(short)(-p[2] / 2), (short)-p[3], p[2], p[3]};
   }
}

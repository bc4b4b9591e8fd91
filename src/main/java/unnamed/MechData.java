package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A mechanism in a scene (type 5), from the "mech:" rows of /data/scene.txt: id, scene, x, y (bottom
 * centre), width, height, default state. Its state lives in SaveManager.mechStates: 0 stands in the
 * scene, anything else is gone (a shot sets 1).
 */
public final class MechData extends Entity {
   /**
    * Parallel to scenes and places, with one entry per mech row; index is that row.
    */
   public static short[] ids;
   public static byte[] defaultStates;
   private static short[] scenes;
   private static short[][] places;
   private short index;

   private MechData(int index) {
      this.type = 5;
      this.index = (short)index;
      this.id = ids[index];
      this.setPosition(places[index][0], places[index][1]);
   }

   public static void load() {
      String[][] rows = ArrayUtil.parseSection(ArrayUtil.readText("/data/scene.txt"), "mech:", "mechEnd", null, "\t");
      // Reset to empty, so loadScene can rely on ids.length even when there are no mech rows.
      ids = new short[0];
      defaultStates = new byte[0];
      for(int i = 0; rows != null && i < rows.length; ++i) {
         ids = ArrayUtil.append(ids, ArrayUtil.parseShort(rows[i][0]));
         scenes = ArrayUtil.append(scenes, ArrayUtil.parseShort(rows[i][1]));
         places = ArrayUtil.append(places, new short[]{ArrayUtil.parseShort(rows[i][2]), ArrayUtil.parseShort(rows[i][3]), ArrayUtil.parseShort(rows[i][4]), ArrayUtil.parseShort(rows[i][5])});
         defaultStates = ArrayUtil.append(defaultStates, ArrayUtil.parseByte(rows[i][6]));
      }
      // One state per row, all 0, indexed like ids. Any states already held are replaced.
      SaveManager.mechStates = new byte[ids.length];
   }

   public static void loadScene(int sceneId) {
      for(int i = 0; i < ids.length; ++i) {
         // Only standing mechanisms (state 0) are placed in the scene.
         if(scenes[i] == sceneId && SaveManager.mechStates[i] == 0) {
            CheckData.renderer.add(new Entity[]{new MechData(i)});
         }
      }
   }

   // Mechanisms whose state has left 0 leave the scene.
   public static void update(Entity[] objects) {
      for(int i = 0; objects != null && i < objects.length; ++i) {
         // The state is looked up by row index, not by id.
         if(objects[i] != null && objects[i].type == 5 && SaveManager.mechStates[((MechData)objects[i]).index] != 0) {
            CheckData.renderer.remove(objects[i]);
         }
      }
   }

   public static void clear() {
   }

   // A shot that meets a standing mechanism stops there and knocks it down.
   public static boolean checkHit(MechData mech, Projectile p, short[] box) {
      // A mechanism already down lets the shot pass. p is not looked at.
      if(SaveManager.mechStates[mech.index] == 0 && ArrayUtil.intersects(mech.getBounds(-1), box)) {
         SaveManager.mechStates[mech.index] = 1;
         return true;
      }
      return false;
   }

   public final void paint(Graphics g) {
      short[] b = this.getBounds(-1);
      g.setColor(0x707880);
      g.fillRect(b[0], b[1], b[2], b[3]);
   }

   public final short[] getBounds() {
      // Example: a 30x40 mechanism at (50,100) covers x 35..65 and y 60..100.
      short[] p = places[this.index];
      return new short[]{(short)(-p[2] / 2), (short)-p[3], p[2], p[3]};
   }
}

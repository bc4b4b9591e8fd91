package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A task, from the "task:" rows of /data/scene.txt: id, type (0 main, 1 side: TaskPanel's tabs), name,
 * description. SaveManager.doTasks holds the player's tasks and taskStates their states by stateIndex
 * (4 = finished). The first commit gives tasks nothing to hold or show in a scene.
 */
public final class StageData {
   public static short[] ids;
   private static byte[] types;
   private static String[] names;
   private static String[] descriptions;
   public short id;
   public byte type;
   public String name;
   public String description;
   public short stateIndex;

   public StageData(short id) {
      this.id = id;
      this.stateIndex = GameData.indexOfShort(ids, id);
      this.type = types[this.stateIndex];
      this.name = names[this.stateIndex];
      this.description = descriptions[this.stateIndex];
   }

   public static void load() {
      String[][] rows = ArrayUtil.parseSection(ArrayUtil.readText("/data/scene.txt"), "task:", "taskEnd", null, "\t");
      ids = new short[0];
      for(int i = 0; rows != null && i < rows.length; ++i) {
         ids = ArrayUtil.append(ids, ArrayUtil.parseShort(rows[i][0]));
         types = ArrayUtil.append(types, ArrayUtil.parseByte(rows[i][1]));
         names = ArrayUtil.append(names, rows[i][2]);
         descriptions = ArrayUtil.append(descriptions, rows[i][3]);
      }
   }

   public static StageData[] append(StageData[] list, StageData task) {
      StageData[] r = new StageData[list == null ? 1 : list.length + 1];
      if(list != null) {
         System.arraycopy(list, 0, r, 0, list.length);
      }
      r[r.length - 1] = task;
      return r;
   }

   public static short findIndex(StageData[] list, short id) {
      for(short i = 0; list != null && i < list.length; ++i) {
         if(list[i].id == id) {
            return i;
         }
      }
      return -1;
   }

   public static void loadScene(int sceneId) {
   }

   public static void update() {
   }

   public static void paint(Graphics g, int viewX, int viewY) {
   }

   public static void clear() {
   }
}

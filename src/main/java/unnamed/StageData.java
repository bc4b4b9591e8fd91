package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A task, from the "task:" rows of /data/scene.txt: id, type (0 main, 1 side: TaskPanel's tabs), name,
 * description, the scene of its goal and the goal's rectangle (x,y,w,h). The story's script gives a task
 * (EventData's "task"); SaveManager.doTasks holds the player's tasks and taskStates their states by stateIndex
 * (4 = finished). A scene marks the goals of the held, unfinished tasks that lie in it, and finishes a task
 * when the player's feet meet its goal.
 */
public final class StageData {
   public static short[] ids;
   private static byte[] types;
   private static String[] names;
   private static String[] descriptions;
   private static short[] scenes;
   private static short[][] goals;
   private static Vector open = new Vector();
   public short id;
   public byte type;
   public String name;
   public String description;
   public short stateIndex;

   public StageData(short id) {
      this.id = id;
      // stateIndex is the row of this id in the loaded tables; it also indexes scenes, goals and
      // SaveManager.taskStates.
      this.stateIndex = GameData.indexOfShort(ids, id);
      this.type = types[this.stateIndex];
      this.name = names[this.stateIndex];
      this.description = descriptions[this.stateIndex];
   }

   public static void load() {
      // parseSection gives null when the file has no task section, and then no task rows are read.
      String[][] rows = ArrayUtil.parseSection(ArrayUtil.readText("/data/scene.txt"), "task:", "taskEnd", null, "\t");
      // ids is reset to empty, so a file without tasks still leaves a non-null, empty id list.
      ids = new short[0];
      for(int i = 0; rows != null && i < rows.length; ++i) {
         ids = ArrayUtil.append(ids, ArrayUtil.parseShort(rows[i][0]));
         types = ArrayUtil.append(types, ArrayUtil.parseByte(rows[i][1]));
         names = ArrayUtil.append(names, rows[i][2]);
         descriptions = ArrayUtil.append(descriptions, rows[i][3]);
         scenes = ArrayUtil.append(scenes, ArrayUtil.parseShort(rows[i][4]));
         // The goal cell is "x,y,w,h", split on commas into the rectangle.
         goals = ArrayUtil.append(goals, ArrayUtil.splitShorts(rows[i][5], ","));
      }
   }

   /**
    * Returns a new array one longer, with task last; a null list gives a one-element array.
    */
   public static StageData[] append(StageData[] list, StageData task) {
      StageData[] r = new StageData[list == null ? 1 : list.length + 1];
      if(list != null) {
         System.arraycopy(list, 0, r, 0, list.length);
      }
      r[r.length - 1] = task;
      return r;
   }

   /**
    * Returns -1 when the list is null or holds no task with this id.
    */
   public static short findIndex(StageData[] list, short id) {
      for(short i = 0; list != null && i < list.length; ++i) {
         if(list[i].id == id) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Tasks are appended, never replaced, so clear() must run before the next scene loads or the
    * previous scene's goals stay open.
    */
   public static void loadScene(int sceneId) {
      for(int i = 0; SaveManager.doTasks != null && i < SaveManager.doTasks.length; ++i) {
         StageData task = SaveManager.doTasks[i];
         // State 4 is finished, so finished tasks get no goal and cannot finish again.
         if(scenes[task.stateIndex] == sceneId && SaveManager.taskStates[task.stateIndex] != 4) {
            open.addElement(task);
         }
      }
   }

   public static void update() {
      // Walks backwards so removeElementAt(i) does not skip the task after the removed one.
      for(int i = open.size() - 1; i >= 0; --i) {
         StageData task = (StageData)open.elementAt(i);
         // getBounds(1) is the player's feet box, tested against the goal rectangle.
         if(ArrayUtil.intersects(SaveManager.player.getBounds(1), goals[task.stateIndex])) {
            SaveManager.taskStates[task.stateIndex] = 4;
            GameCanvas.instance.mainScreen.hud.addItemHint("任务完成：" + task.name, 0);
            open.removeElementAt(i);
         }
      }
   }

   public static void paint(Graphics g, int viewX, int viewY) {
      g.setColor(0xE8C040);
      for(int i = 0; i < open.size(); ++i) {
         short[] r = goals[((StageData)open.elementAt(i)).stateIndex];
         // drawRect covers width+1 pixels, so w-1 and h-1 outline exactly the goal: a 16x16 goal
         // draws 16 pixels across.
         g.drawRect(r[0] - viewX, r[1] - viewY, r[2] - 1, r[3] - 1);
      }
   }

   public static void clear() {
      // Only the open goals go; the tasks' states in SaveManager are kept.
      open = new Vector();
   }
}

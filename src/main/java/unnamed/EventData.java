/*
 * Runs the event scripts of one scene. The first start() after a load reads the scene's triggers
 * from the shared event text. After that, update() runs every frame: it either moves a running
 * script on, or checks the player's feet against the triggers, starting walk-in events or offering
 * key-3 events. begin() and run() execute rows through exec() until a command sets wait; that
 * command's later start(wait) clears it, and the next update() carries on. Finished event ids are
 * stored in SaveManager.finishedEvents, which later trigger conditions test.
 */
package unnamed;

import java.util.Vector;

/**
 * The event script engine. /bin/event.txt holds the table "trigger:" (rows scene, event id, type 0 = walk in
 * once or 3 = key 3, x,y,w,h, conditions or 0) and the scripts "event<id>:"; role scripts come from
 * /bin/s<scene>c.txt. A script row is a command and its arguments, TAB separated; a row led by "yes" or "no"
 * runs only after that answer to a question. A step that ends by start(0) or start(2) is waited on; the
 * script goes on at the next update(), after the caller of start has finished.
 */
public final class EventData {
   /**
    * One row of the trigger table kept for the current scene; rect is packed x,y,w,h and is tested
    * against the player's feet box.
    */
   public static final class Trigger {
      public short id;
      public byte type;
      /**
       * Four values parsed from the comma list, so ArrayUtil.intersects can compare it with the
       * feet box.
       */
      public short[] rect;
      /**
       * Null when the table cell is "0", meaning the trigger has no condition.
       */
      public short[] conditions;
   }

   /**
    * Whole text of the event file, read once by load() and shared by every instance.
    */
   static String text;
   public Trigger[] triggers;
   public boolean running;
   public boolean keyEventAvailable;
   public short keyEventId;
   /**
    * Negative while the script may go on; 0 or 2 names the start() call that resumes it.
    */
   private int wait = -1;
   /**
    * 0 for a role script run by runScript, which is never recorded as finished.
    */
   private int eventId;
   private String[][] rows;
   /**
    * Index of the next row to run; it moves past a row before that row executes.
    */
   private int line;
   /**
    * Last reply given to setAnswer; begin() resets it so an old answer cannot pick rows of a new
    * script.
    */
   private String answer;
   private String[] row;
   /**
    * Offset of the command inside row: 0, or 1 after a yes/no prefix, so cell() and number() count
    * arguments from the command.
    */
   private int column;

   public static void load() {
      text = ArrayUtil.readText("/bin/event.txt");
   }

   public static boolean checkCondition(short[] conditions) {
      return ArrayUtil.checkFlags(SaveManager.finishedEvents, conditions);
   }

   // The timer's reward id is recorded like a finished event, so conditions can ask for it.
   public static void onTimeout(short id) {
      CheckData.timerDuration = 0;
      // Adding the id twice is avoided by finish().
      finish(id);
   }

   private static void finish(int id) {
      if(!ArrayUtil.contains(SaveManager.finishedEvents, id)) {
         SaveManager.finishedEvents = ArrayUtil.append(SaveManager.finishedEvents, id);
      }
   }

   // The first call after a load names the scene; later ones resume a waiting step or start an event.
   public void start(int id) {
      // Holds only while nothing has been parsed; once triggers is set, even to an empty array,
      // later calls take the other branches.
      if(triggers == null && !running) {
         String[][] t = ArrayUtil.parseSection(text, "trigger:", "triggerEnd", null, "\t");
         Vector v = new Vector();
         for(int i = 0; t != null && i < t.length; i++) {
            // Column 0 is the scene, so only this scene's rows are kept; the id passed on this
            // first call is a scene id, not an event id.
            if(ArrayUtil.parseInt(t[i][0]) == id) {
               Trigger trigger = new Trigger();
               trigger.id = ArrayUtil.parseShort(t[i][1]);
               trigger.type = ArrayUtil.parseByte(t[i][2]);
               trigger.rect = ArrayUtil.splitShorts(t[i][3], ",");
               trigger.conditions = "0".equals(t[i][4]) ? null : ArrayUtil.splitShorts(t[i][4], ",");
               v.addElement(trigger);
            }
         }
         triggers = new Trigger[v.size()];
         v.copyInto(triggers);
      } else if(running) {
         // A start() with any other id while a script runs does nothing, so a step is resumed only
         // by its own signal.
         if(id == wait) {
            wait = -1;
         }
      } else {
         // If the event has no section, begin() gets null and no script runs.
         begin(id, ArrayUtil.parseSection(text, "event" + id + ":", "event" + id + "End", null, "\t"));
      }
   }

   public void runScript(Row script) {
      // A role script asked for while another script runs is dropped, not queued.
      if(!running) {
         begin(0, script.table);
      }
   }

   public void setAnswer(String reply) {
      answer = reply;
   }

   public void update() {
      // Cleared each frame and set again only while the feet still touch a key-3 trigger, so the
      // offer ends when the player steps off.
      keyEventAvailable = false;
      if(running) {
         if(wait < 0) {
            // The script moves on here, one frame after the start() that cleared wait, not inside
            // that call.
            run();
         }
         return;
      }
      if(!CheckData.isIdleInWorld()) {
         return;
      }
      short[] feet = SaveManager.player.getBounds(1);
      for(int i = 0; triggers != null && i < triggers.length; i++) {
         Trigger t = triggers[i];
         if(checkCondition(t.conditions) && ArrayUtil.intersects(feet, t.rect)) {
            // Key-3 triggers are only offered, never started here, and their finished state is not
            // checked, so they can run again; when several match, the last one's id is kept.
            if(t.type == 3) {
               keyEventAvailable = true;
               keyEventId = t.id;
            } else if(!ArrayUtil.contains(SaveManager.finishedEvents, t.id)) {
               start(t.id);
               // Only the first matching walk-in event starts in a frame.
               return;
            }
         }
      }
   }

   private void begin(int id, String[][] script) {
      if(script != null) {
         eventId = id;
         rows = script;
         line = 0;
         answer = null;
         running = true;
         // Runs rows at once, so a script with no waiting step ends inside this call.
         run();
      }
   }

   private void run() {
      // Stops at the first waiting step; line already points past it, so the resume continues from
      // the next row.
      while(wait < 0 && line < rows.length) {
         exec(rows[line++], 0);
      }
      // The script is over only when it ended without waiting, so a final waiting row keeps it
      // running until its signal comes.
      if(wait < 0) {
         running = false;
         if(eventId > 0) {
            finish(eventId);
         }
      }
   }

   private String cell(int i) {
      return row[column + i];
   }

   private int number(int i) {
      return ArrayUtil.parseInt(row[column + i]);
   }

   private static Fighter fighter(int id) {
      return id == 0 ? SaveManager.player : CheckData.findRoleById(id);
   }

   /**
    * Sets row and column first because cell() and number() read them.
    */
   private void exec(String[] r, int k) {
      row = r;
      column = k;
      String c = r[k];
      if(c.equals("yes") || c.equals("no")) {
         if((c.equals("yes") ? "询问确定" : "询问返回").equals(answer)) {
            // For a row like yes, say, text, the recursive call moves column to 1, so cell(1)
            // reads the text and not the command.
            exec(r, k + 1);
         }
      } else if(c.equals("info")) {
         wait = 0;
         InfoScreen.showText(cell(1));
      } else if(c.equals("infoTimed")) {
         wait = 0;
         InfoScreen.showTimed(cell(2), number(1));
      } else if(c.equals("infoImage")) {
         wait = 0;
         InfoScreen.showImage(cell(1), cell(2));
      } else if(c.equals("infoText")) {
         InfoScreen.setText(cell(1));
      } else if(c.equals("infoClose")) {
         wait = 0;
         InfoScreen.close();
      } else if(c.equals("chapter")) {
         wait = 0;
         CreditsScreen.showChapter(number(1));
      } else if(c.equals("curtain")) {
         wait = 0;
         CurtainTransition.start();
      } else if(c.equals("curtainEnd")) {
         wait = 0;
         CurtainTransition.close();
      } else if(c.equals("countdown")) {
         wait = 0;
         CheckData.startCountdown(number(1));
      } else if(c.equals("timer")) {
         // The duration is stored as a byte, so values outside -128..127 wrap.
         CheckData.timerDuration = (byte)number(1);
         CheckData.timerStart = System.currentTimeMillis();
         CheckData.timerReward = (short)number(2);
      } else if(c.equals("fight")) {
         wait = 0;
         CheckData.inFight = true;
      } else if(c.equals("restore")) {
         CheckData.endFight();
      } else if(c.equals("focus")) {
         wait = 0;
         BattleMapScreen.focusAt(number(1), number(2), number(3), true);
      } else if(c.equals("focusRole")) {
         wait = 0;
         BattleMapScreen.focusOnActor(fighter(number(1)), number(2), true);
      } else if(c.equals("unfocus")) {
         wait = 0;
         BattleMapScreen.clearFocus(true);
      } else if(c.equals("view")) {
         GameCanvas.instance.mainScreen.hud.setViewCenter(number(1), number(2));
      } else if(c.equals("shake")) {
         BattleMapScreen.startShake((byte)number(1), (byte)number(2), ArrayUtil.splitBytes(cell(3), ","));
      } else if(c.equals("shakeEnd")) {
         BattleMapScreen.stopShake();
      } else if(c.equals("effect")) {
         // These steps wait for start(2) instead of start(0).
         wait = 2;
         BattleMapScreen.spawnEffect(cell(1), number(2), number(3), (byte)number(4), (byte)number(5));
      } else if(c.equals("emotion")) {
         wait = 2;
         BattleMapScreen.spawnEmotion(fighter(number(1)), number(2));
      } else if(c.equals("keys")) {
         short[] codes = ArrayUtil.splitShorts(cell(4), ",");
         int[] keys = new int[codes.length];
         for(int i = 0; i < keys.length; i++) {
            // The codes are copied from shorts to the int array that startFocusEffect takes.
            keys[i] = codes[i];
         }
         wait = 0;
         BattleMapScreen.startFocusEffect(cell(1), number(2), number(3), keys);
      } else if(c.equals("partyAdd")) {
         CheckData.addPartyMemberById(number(1));
      } else if(c.equals("partyRemove")) {
         CheckData.removeFromParty(number(1));
      } else if(c.equals("roleDelete")) {
         wait = 0;
         CheckData.deleteRole((short)number(1));
      } else if(c.equals("roleRestore")) {
         wait = 0;
         CheckData.restoreRole(number(1));
      } else if(c.equals("enterDialog")) {
         GameCanvas.instance.mainScreen.enterDialogMode();
      } else if(c.equals("exitDialog")) {
         GameCanvas.instance.mainScreen.exitDialogMode();
      } else if(c.equals("say")) {
         wait = 0;
         DialogBox.showInfoAndClear(cell(1));
      } else if(c.equals("note")) {
         wait = 0;
         DialogBox.showProgressAndClear(cell(1));
      } else if(c.equals("prompt")) {
         DialogBox.showPrompt(cell(2), number(1));
      } else if(c.equals("ask")) {
         // Only option 1 answers through add() and start(0); the others act on their own.
         if(number(1) == 1) {
            wait = 0;
         }
         DialogBox.showQuestion(cell(2), (byte)number(1));
      } else if(c.equals("screen")) {
         BaseScreen.setScreen((byte)number(1));
      } else if(c.equals("shop")) {
         BaseScreen.openScreen((byte)number(1), number(2), (byte)number(3));
      } else if(c.equals("stock")) {
         ShopItemPanel.setStock((byte)number(1), (byte)number(2), (byte)number(3));
      } else if(c.equals("task")) {
         // A task is added only once; running the row again leaves doTasks unchanged.
         if(StageData.findIndex(SaveManager.doTasks, (short)number(1)) < 0) {
            SaveManager.doTasks = StageData.append(SaveManager.doTasks, new StageData((short)number(1)));
         }
      } else if(c.equals("challenge")) {
         ChallengePanel.completeChallenge((byte)number(1));
      } else if(c.equals("openMode")) {
         SaveManager.unlockMode((byte)number(1));
      } else if(c.equals("phase")) {
         SaveManager.phase = number(1);
      } else if(c.equals("sound")) {
         GameCanvas.playSoundByName(cell(1));
      } else if(c.equals("sysUi")) {
         SaveManager.sysUiOpen = number(1) == 1;
      } else if(c.equals("weaponUi")) {
         SaveManager.weaponUiOpen = number(1) == 1;
      } else if(c.equals("mapUi")) {
         SaveManager.mapUiOpen = number(1) == 1;
      } else if(c.equals("shortCutUi")) {
         SaveManager.shortCutUiOpen = number(1) == 1;
      } else if(c.equals("findUi")) {
         SaveManager.findUiOpen = number(1) == 1;
      }
   }
}

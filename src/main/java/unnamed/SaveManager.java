/*
 * Keeps the game's persistent state in static fields and moves it to and from MIDP record stores,
 * with three save slots for each of three modes. A header record holds every slot's title and time
 * plus the mode unlock flags, and each slot has its own record holding the game data. initRecords
 * builds the arrays that the mode, slot and header methods index without null checks, so it has to
 * run before them. A save runs from onKeyPressed through saveGame, buildGameData and
 * writeRecordStore, then rewrites the header; loadGame clears fields with resetState and reads the
 * slot record back in the same field order buildGameData wrote it. setSaveAllowed opens the slot
 * menu that paintSaveMenu draws and onKeyPressed drives.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveManager {
   public static byte soundVolume;
   public static byte musicVolume;
   public static PlayerData player;
   public static Fighter[] roles;
   public static Equipment[] equipments;
   /**
    * Each row is written as two ints, row[0] then row[1]; loadGame rebuilds it through
    * Inventory.addItem.
    */
   public static int[][] items;
   public static int money;
   /**
    * Grown one entry at a time with ArrayUtil.append during loadGame, starting from the null that
    * resetState leaves.
    */
   public static short[] openedBoxNums;
   public static short[] mechAlreadyIds;
   public static short[] deletedRoleIds;
   public static boolean allowShowRadar;
   /**
    * Parallel to cnNames: buildGameData writes cnNames[i] for every index of cnIds, so both arrays
    * must have the same length.
    */
   public static short[] cnIds;
   public static String[] cnNames;
   public static int[] finishedEvents;
   public static int phase;
   public static StageData[] doTasks;
   /**
    * resetState does not touch this flag, unlike the other five UI flags.
    */
   public static boolean roleInfoUiOpen = true;
   public static boolean weaponUiOpen = false;
   public static boolean sysUiOpen = false;
   public static boolean mapUiOpen = false;
   public static boolean shortCutUiOpen = false;
   public static boolean findUiOpen = false;
   public static boolean musicOn;
   public static boolean soundOn;
   /**
    * Set by setSaveAllowed; cleared by the right soft key or by confirming a filled slot in load
    * mode.
    */
   private static boolean menuVisible;
   /**
    * Returned and advanced by nextId, and set back to 1000 by resetState.
    */
   private static short idCounter = 1000;
   public static byte[] bossDefeated;
   /**
    * Indexed in step with MechData.ids; resetState copies defaults into it, so it must already be
    * allocated.
    */
   public static byte[] mechStates;
   /**
    * Indexed in step with StageData.ids; resetState reallocates it at that length, all zero.
    */
   public static byte[] taskStates;
   /**
    * Indexed in step with GameData.challengeIds, both when written and when matched on load.
    */
   public static byte[] challengeStates;

   /**
    * Only sets the six flags; they reach storage when buildGameData next writes them.
    */
   public static void setAllUiOpen(boolean open) {
      SaveManager.roleInfoUiOpen = open;
      SaveManager.weaponUiOpen = open;
      SaveManager.mapUiOpen = open;
      SaveManager.sysUiOpen = open;
      SaveManager.shortCutUiOpen = open;
      SaveManager.findUiOpen = open;
   }

   /**
    * Post-increment: the first call after resetState returns 1000 and leaves 1001 for the next
    * call.
    */
   public static short nextId() {
      return idCounter++;
   }

    /**
     * Record store names indexed [mode][slot]; the mode index matches modeNames and modeOpened.
     */
    private static String[][] recordNames;
   private static String handRecordName;
   private static String[] modeNames;
   private static boolean[] modeOpened;
   /**
    * Slot index shared by the menu, saveGame and loadGame; the menu keys move it between 0 and 2.
    */
   private static byte selectedSlot;
   private static byte currentMode;
   /**
    * An empty string marks an unused slot; hasSaveSlot, paintSaveMenu and onKeyPressed all test
    * for it.
    */
   private static String[][] titles;
   private static String[][] times;
   /**
    * Chooses what confirming a slot does: true saves into it, false loads from it.
    */
   private static boolean saveAllowed;


   public static void initRecords() {
      // Guarded on recordNames so a repeated call does not wipe titles or unlock flags already
      // loaded.
      if (recordNames == null) {
         modeNames = new String[]{"剧情模式", "无限模式", "生存模式"};
         recordNames = new String[3][3];

         for (int record = 0; record < 3; ++record) {
            recordNames[0][record] = "deadcrisis_story_" + (record + 1);
            recordNames[1][record] = "deadcrisis_recom_" + (record + 1);
            recordNames[2][record] = "deadcrisis_exist_" + (record + 1);
         }

         modeOpened = new boolean[3];
         // Only mode 0 starts unlocked; the others open through unlockMode or loadHeader.
         modeOpened[0] = true;
         titles = new String[3][3];
         times = new String[3][3];

         // Filled with empty strings so the equals("") checks work and writeUTF in saveHeader
         // never gets null.
         for (int i = 0; i < titles.length; ++i) {
            for (int j = 0; j < titles[i].length; ++j) {
               titles[i][j] = "";
               times[i][j] = "";
            }
         }

         handRecordName = "deadcrisis_hand";
      }

   }

   public static boolean isValidMode(byte mode) {
      // Compares against the number of modes, 3, so 3 or higher is rejected; needs initRecords
      // first.
      return mode <= recordNames.length - 1;
   }

   public static void setMode(byte mode) {
      if(!isValidMode(mode)){
    	  System.out.println("设置游戏模式失败，不存在的游戏模式:" + mode);
         return;
      }
      currentMode = mode;
      System.out.println("设置模式成功 当前模式：" + currentMode);
   }

   public static boolean isStoryMode() {
      // This tests for mode 0, which is the first entry in modeNames.
      return currentMode == 0?true:false;
   }

   public static boolean isEndlessMode() {
      // Index 2 is the third entry in modeNames and the deadcrisis_exist_ record names.
      return currentMode == 2?true:false;
   }

   public static void unlockMode(byte mode) {
      if(!isValidMode(mode)){
    	  System.out.println("打开游戏模式失败，不存在的游戏模式:" + mode);
         return;
      }

      modeOpened[mode] = true;
      // Saves the header at once, so the unlock persists even if no game is saved afterwards.
      saveHeader();
   }

   public static boolean canEnterMode(byte mode) {
      // Mode 1 needs its unlock flag, and mode 2 needs its flag or Log.allMode; any mode not
      // blocked by these two checks returns true.
      if(isValidMode(mode)) {
         if(mode == 1 && !modeOpened[mode]){
            return false;
         }

         if(mode == 2 && !modeOpened[mode] && !Log.allMode){
            return false;
         }
      }

      return true;
   }

   public static boolean hasSaveSlot(byte mode) {
      if(isValidMode(mode) != true) return false;

      // Returns at the first non-empty title, e.g. titles {"", "A", ""} gives true at index 1; all
      // three empty gives false.
      for(int i = 0; i < titles[mode].length; ++i) {
         if(titles[mode][i].equals("")) {
            continue;
         }

         return true;
      }

      return false;
   }

   public static void setSaveAllowed(boolean allowed) {
      saveAllowed = allowed;
      // Opening the menu here means every caller picks save or load and shows the slot list in one
      // call.
      menuVisible = true;
   }

   public static boolean isMenuVisible() {
      return menuVisible;
   }

   public static void paintSaveMenu(Graphics g) {
      if(isMenuVisible()) {
         // Empty slots get the placeholder label; filled slots show their title and, below it, the
         // save time.
         String[] menuItems = new String[titles[currentMode].length];

         for(int i = 0; i < titles[currentMode].length; ++i) {
            if(titles[currentMode][i].equals("")) {
               menuItems[i] = "没有记录";
            } else {
               menuItems[i] = titles[currentMode][i];
            }
         }

         int boxWidth = GameCanvas.instance.width - 10;
         // Each box is two text lines tall, one for the title and one for the time.
         int boxHeight = ArrayUtil.lineHeight << 1;
         // Centres three boxes plus two 5-pixel gaps vertically; e.g. height 320 and lineHeight 16
         // give boxHeight 32 and start (320 - 96 - 10) / 2 = 107, so boxes at 107, 144 and 181.
         int optionStartY = (GameCanvas.instance.height - boxHeight * 3 - 10) / 2;

         // Draw background
         g.setColor(858407);
         g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);

         // Draw menu title
         g.setColor(16777215);
         // Anchor 36 is BOTTOM|LEFT in MIDP Graphics, so the mode name sits just above the first
         // box.
         g.drawString(modeNames[currentMode], 5, optionStartY, 36);

         // Draw save slots
         for(int i = 0; i < menuItems.length; ++i) {
            // Box i starts boxHeight + 5 below box i - 1; the selected slot is drawn highlighted.
            BaseScreen.drawSelectBox(g, 5, optionStartY + (boxHeight + 5) * i, boxWidth, boxHeight, i == selectedSlot);

            if(i == selectedSlot) {
               g.setColor(16777215);
            } else {
               g.setColor(6456990);
            }

            if(menuItems[i].equals("没有记录")) {
               // A single placeholder line is shifted down half a line to sit nearer the middle of
               // the two-line box; anchor 17 is TOP|HCENTER.
               g.drawString(menuItems[i], GameCanvas.instance.width / 2, optionStartY + (boxHeight + 5) * i + ArrayUtil.lineHeight / 2, 17);
            } else {
               // Filled slots use two lines: title at the top of the box, time one lineHeight
               // below.
               g.drawString(titles[currentMode][i], GameCanvas.instance.width / 2, optionStartY + (boxHeight + 5) * i, 17);
               g.drawString(times[currentMode][i], GameCanvas.instance.width / 2, optionStartY + (boxHeight + 5) * i + ArrayUtil.lineHeight, 17);
            }
         }

         BaseScreen.drawCommandBar(g, (byte)4);
      }
   }

   public static void onKeyPressed(int keyCode) {
      // Keys are ignored while the menu is hidden, so callers can forward every key
      // unconditionally.
      if(isMenuVisible() == false) return;

      // FIRE and KEY_NUM3 act the same as the left soft key, meaning confirm.
      if(keyCode != KeyCode.leftSoftCode && keyCode != Canvas.FIRE && keyCode != Canvas.KEY_NUM3) {
         if(keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
            // Passes bounds 0 and 2, the three slots of the current mode, with the key that
            // decides direction.
            selectedSlot = (byte)ArrayUtil.cycleIndex(selectedSlot, 0, 2, keyCode, false);
            return;
         }

         if(keyCode == KeyCode.rightSoftCode) {
            menuVisible = false;
            return;
         }
      } else {
         // In save mode confirm writes into the selected slot whether or not it holds a save, and
         // the menu stays open.
         if(saveAllowed) {
            saveGame();
            return;
         }

         // In load mode only a filled slot reacts; confirming an empty one does nothing.
         if(!titles[currentMode][selectedSlot].equals("")) {
            GameCanvas.instance.resetToMainScreen();
            menuVisible = false;
            return;
         }
      }
   }

   public static void saveHeader() {
      try {
         System.out.println("------头记录 存档-------");
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(bytes);

         int i;
         // Layout is nine title and time string pairs, mode by mode and slot by slot, followed by
         // the three unlock flags; loadHeader reads them back in this order.
         for(i = 0; i < titles.length; ++i) {
            for(int j = 0; j < titles[i].length; ++j) {
               writeUtf(dos, titles[i][j], "Model_TitleName");
               writeUtf(dos, times[i][j], "Model_Time");
            }
         }

         for(i = 0; i < modeOpened.length; ++i) {
            writeBoolean(dos, modeOpened[i], "Model_Open");
         }

         byte[] data;
         if((data = bytes.toByteArray()) != null) {
            // writeRecordStore replaces the whole store, so the header is always a single record.
            writeRecordStore(handRecordName, data);
            System.out.println("------存档完成,数据长度 : " + data.length + "------");
         } else {
            System.out.println("获取存储数据失败,数据为空！");
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }

   }

   public static void loadHeader() {
      try {
         System.out.println("------头记录 取挡-------");
         byte[] data;
         // No header store yet means a first run: the empty titles and default unlock flags from
         // initRecords are kept.
         if((data = readRecordStore(handRecordName)) != null) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bytes);

            int i;
            // If the record ends early, the exception below stops the loop, and values already
            // read stay while later ones keep their previous contents.
            for(i = 0; i < titles.length; ++i) {
               for(int j = 0; j < titles[i].length; ++j) {
                  titles[i][j] = readUtf(dis, "Model_TitleName");
                  times[i][j] = readUtf(dis, "Model_Time");
               }
            }

            for(i = 0; i < modeOpened.length; ++i) {
               modeOpened[i] = readBoolean(dis, "Model_Open");
            }

            System.out.println("------取挡完成,数据长度 : " + data.length + "------");
         } else {
            System.out.println("读取存档数据失败,数据为空！");
         }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

   }

   public static void saveGame() {
      try {
         System.out.println("------游戏 存档-------");
         // buildGameData returns null when any field fails to serialize, which goes to the else
         // branch without touching the store.
         byte[] data = buildGameData();
         // The record name comes from currentMode and selectedSlot, so both must be set before a
         // save.
         if(data != null && writeRecordStore(recordNames[currentMode][selectedSlot], data)) {
            // The slot's title and time are updated and the header is saved once the game data is
            // written, so a failed save leaves the header as it was.
            titles[currentMode][selectedSlot] = GameCanvas.instance.mainScreen.hud.getSceneName();
            // The slot is titled with the current scene name and stamped with
            // ArrayUtil.formatTime.
            times[currentMode][selectedSlot] = ArrayUtil.formatTime();
            saveHeader();
            PurchaseScreen.resetPurchaseCounts();
            System.out.println("------存档完成,数据长度 : " + data.length + "------");
            DialogBox.showProgress("存档已完成！");
         } else {
            System.out.println("获取存储数据失败,数据为空！");
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public static void loadGame() {
      try {
         System.out.println("------游戏 取挡-------");
         byte[] data;
         // An absent or empty slot store returns before resetState, so the running game state is
         // left untouched.
         if((data = readRecordStore(recordNames[currentMode][selectedSlot])) == null) {
            System.out.println("读取存档数据失败,数据为空！");
            return;
         }

         // Cleared first so every append-built array starts from null and fixed-size state starts
         // from its defaults.
         resetState();
         int c;
         int n;
         byte count;
         int i;
         try {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);
            // These two consume the first bytes of the record, matching the order in which
            // buildGameData calls their save methods.
            BattleMapScreen.load(in);
            PlayerData.load(in);
            n = readByte(in, "teamRole");
            // The count is one signed byte; zero or less leaves roles null, as resetState set it.
            if(n > 0) {
               roles = new Fighter[n];
               c = 0;

               while(true) {
                  if(c >= n) {
                     CheckData.printPartyStatus();
                     break;
                  }

                  // Each member is rebuilt from its saved short id alone.
                  roles[c] = new CombatRole(readShort(in, "teamRole"), 0, 0, 0);
                  ++c;
               }
            }

            count = readByte(in, "teamEquip");
            // Each loaded Equipment is added back to the bag.
            equipments = null;

            for(i = 0; i < count; ++i) {
               Equipment equipment = Equipment.create(readShort(in, "teamEquip"));
               equipment.load(in);
               Equipment.add(equipment);
            }

            count = readByte(in, "teamItems");
            // Cleared before Inventory.addItem rebuilds the item rows from the saved pairs.
            items = null;

            for(i = 0; i < count; ++i) {
               // Java evaluates arguments left to right, so the first int read is row[0] and the
               // second row[1], matching buildGameData.
               Inventory.addItem(readInt(in, "teamItems"), readInt(in, "teamItems"));
            }

            money = readInt(in, "teamMoney");
            // This count is a short, like the writer's, unlike the byte counts used for most
            // lists.
            short shortCount = readShort(in, "openedBoxNumArr");

            for(n = 0; n < shortCount; ++n) {
               openedBoxNums = ArrayUtil.append(openedBoxNums, readShort(in, "openedBoxNumArr"));
            }

            shortCount = readShort(in, "mechState");

            for(n = 0; n < shortCount; ++n) {
               short mechId = readShort(in, "mechState_num");
               byte mechState = readByte(in, "mechState");
               short mechIndex;
               // Saved states are placed by id rather than position, so an id missing from
               // MechData.ids is skipped and unlisted mechs keep the defaults from resetState.
               if((mechIndex = GameData.indexOfShort(MechData.ids, mechId)) >= 0) {
                  mechStates[mechIndex] = mechState;
               }
            }

            count = readByte(in, "mechAlready");

            for(i = 0; i < count; ++i) {
               mechAlreadyIds = ArrayUtil.append(mechAlreadyIds, readShort(in, "mechAlready"));
            }

            count = readByte(in, "deleteRoleIdArr");

            for(i = 0; i < count; ++i) {
               deletedRoleIds = ArrayUtil.append(deletedRoleIds, readShort(in, "deleteRoleIdArr"));
            }

            allowShowRadar = readBoolean(in, "allowShowRadar");
            count = readByte(in, "cnId");

            for(i = 0; i < count; ++i) {
               cnIds = ArrayUtil.append(cnIds, readShort(in, "cnId"));
               // Id and name are read in pairs and appended together, keeping cnIds and cnNames
               // the same length.
               cnNames = ArrayUtil.append(cnNames, readUtf(in, "cnName"));
            }

            finishedEvents = null;
            shortCount = readShort(in, "finishedEvents");

            for(n = 0; n < shortCount; ++n) {
               finishedEvents = ArrayUtil.append(finishedEvents, readInt(in, "finishedEvents"));
            }

            phase = readInt(in, "phase");
            shortCount = readShort(in, "taskState");

            for(n = 0; n < shortCount; ++n) {
               short taskId = readShort(in, "taskState_num");
               byte taskValue = readByte(in, "taskState");
               short taskIndex;
               // Tasks are matched by id against StageData.ids, like mechs; unknown ids are
               // dropped and the rest keep zero.
               if((taskIndex = GameData.indexOfShort(StageData.ids, taskId)) >= 0) {
                  taskStates[taskIndex] = taskValue;
               }
            }

            // Read as a byte because buildGameData writes this count with writeByte.
            shortCount = readByte(in, "doTasks");

            for(n = 0; n < shortCount; ++n) {
               doTasks = StageData.append(doTasks, new StageData(readShort(in, "doTasks")));
            }

            roleInfoUiOpen = readBoolean(in, "openRoleInfoUI");
            weaponUiOpen = readBoolean(in, "openWeaponUI");
            sysUiOpen = readBoolean(in, "openSysUI");
            mapUiOpen = readBoolean(in, "openMapUI");
            shortCutUiOpen = readBoolean(in, "openShortCutUI");
            findUiOpen = readBoolean(in, "openFindUI");
            ShopItemPanel.loadShop(in);
            // The saved music volume goes through GameCanvas.setVolume instead of being stored
            // into musicVolume here.
            GameCanvas.setVolume(readByte(in, "musicVolume"));
            soundVolume = readByte(in, "soundVolume");
            count = readByte(in, "alreadyBoss");
            // Sized from the saved count; a count of zero gives an empty array rather than null.
            bossDefeated = new byte[count];

            for(i = 0; i < count; ++i) {
               bossDefeated[i] = readByte(in, "alreadyBoss");
            }

            count = readByte(in, "challenge");

            for(i = 0; i < count; ++i) {
               byte challengeId = readByte(in, "challenge");
               byte challengeState = readByte(in, "challenge");
               short challengeIndex;
               // Challenges are matched the same way as mechs: the saved byte id is looked up in
               // GameData.challengeIds, and unknown ids are skipped.
               if((challengeIndex = GameData.indexOfByte(GameData.challengeIds, challengeId)) >= 0) {
                  challengeStates[challengeIndex] = challengeState;
               }
            }
         } catch (Exception ex) {
            ex.printStackTrace();
            // A record that breaks off is not taken in part: the game goes on from the state a new
            // game starts from, and the load is not reported complete.
            BattleMapScreen.leaveScene();
            resetState();
            return;
         }

         // Reached only when every field was read without an exception.
         System.out.println("------取挡完成,数据长度 : " + data.length + "------");
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   private static byte[] buildGameData() {
      // Each list is written as a count followed by its entries; a null array writes count 0 and
      // no entries, which loadGame reads back as empty.
      ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteArrayOut);

      try {
         BattleMapScreen.save(out);
         PlayerData.save(out);
         // The role count is stored in one byte and the ids as shorts, matching the reads in
         // loadGame.
         writeByte(out, roles != null?(byte)roles.length:0, "teamRole");

         int i;
         for(i = 0; roles != null && i < roles.length; ++i) {
            writeShort(out, roles[i].id, "teamRole");
         }

         writeByte(out, equipments != null?(byte)equipments.length:0, "teamEquip");

         for(i = 0; equipments != null && i < equipments.length; ++i) {
            writeShort(out, equipments[i].id, "teamEquip");
            // Each piece of equipment writes its own extra data right after its id; loadGame calls
            // load in the same place.
            equipments[i].save(out);
         }

         writeByte(out, items != null?(byte)items.length:0, "teamItems");

         for(i = 0; items != null && i < items.length; ++i) {
            writeInt(out, items[i][0], "teamItems");
            writeInt(out, items[i][1], "teamItems");
         }

         writeInt(out, money, "teamMoney");
         writeShort(out, openedBoxNums != null?(short)openedBoxNums.length:0, "openedBoxNumArr");

         for(i = 0; openedBoxNums != null && i < openedBoxNums.length; ++i) {
            writeShort(out, openedBoxNums[i], "openedBoxNumArr");
         }

         // Every mech state is written with its id from MechData.ids so loadGame can match it by
         // id.
         writeShort(out, (short)mechStates.length, "mechState");

         for(i = 0; i < mechStates.length; ++i) {
            writeShort(out, MechData.ids[i], "mechState_num");
            writeByte(out, mechStates[i], "mechState");
         }

         writeByte(out, mechAlreadyIds != null?(byte)mechAlreadyIds.length:0, "mechAlready");

         for(i = 0; mechAlreadyIds != null && i < mechAlreadyIds.length; ++i) {
            writeShort(out, mechAlreadyIds[i], "mechAlready");
         }

         writeByte(out, deletedRoleIds != null?(byte)deletedRoleIds.length:0, "deleteRoleIdArr");

         for(i = 0; deletedRoleIds != null && i < deletedRoleIds.length; ++i) {
            writeShort(out, deletedRoleIds[i], "deleteRoleIdArr");
         }

         writeBoolean(out, allowShowRadar, "allowShowRadar");
         writeByte(out, cnIds != null?(byte)cnIds.length:0, "cnId");

         for(i = 0; cnIds != null && i < cnIds.length; ++i) {
            writeShort(out, cnIds[i], "cnId");
            // cnNames is indexed by the cnIds count, relying on the two arrays staying parallel.
            writeUtf(out, cnNames[i], "cnName");
         }

         writeShort(out, finishedEvents != null?(short)finishedEvents.length:0, "finishedEvents");

         for(i = 0; finishedEvents != null && i < finishedEvents.length; ++i) {
            writeInt(out, finishedEvents[i], "finishedEvents");
         }

         writeInt(out, phase, "phase");
         writeShort(out, (short)taskStates.length, "taskState");

         for(i = 0; i < taskStates.length; ++i) {
            writeShort(out, StageData.ids[i], "taskState_num");
            writeByte(out, taskStates[i], "taskState");
         }

         writeByte(out, doTasks != null?(byte)doTasks.length:0, "doTasks");

         for(i = 0; doTasks != null && i < doTasks.length; ++i) {
            writeShort(out, doTasks[i].id, "doTasks");
         }

         writeBoolean(out, roleInfoUiOpen, "openRoleInfoUI");
         writeBoolean(out, weaponUiOpen, "openWeaponUI");
         writeBoolean(out, sysUiOpen, "openSysUI");
         writeBoolean(out, mapUiOpen, "openMapUI");
         writeBoolean(out, shortCutUiOpen, "openShortCutUI");
         writeBoolean(out, findUiOpen, "openFindUI");
         ShopItemPanel.saveShop(out);
         writeByte(out, musicVolume, "musicVolume");
         writeByte(out, soundVolume, "soundVolume");
         writeByte(out, bossDefeated != null?(byte)bossDefeated.length:0, "alreadyBoss");

         for(i = 0; bossDefeated != null && i < bossDefeated.length; ++i) {
            // Only the logged label differs from the count above; labels never reach the stream,
            // so the bytes are unchanged.
            writeByte(out, bossDefeated[i], "emVolume");
         }

         // This count has a null check, but the loop below does not, so a null challengeStates
         // still throws at .length. The exception is caught below, and no record is returned.
         writeByte(out, challengeStates != null?(byte)challengeStates.length:0, "challengeState");

         for(i = 0; i < challengeStates.length; ++i) {
            writeByte(out, GameData.challengeIds[i], "challengeState");
            writeByte(out, challengeStates[i], "challengeState");
         }
      } catch (Exception ex) {
         ex.printStackTrace();
         // The bytes written up to an exception are no whole record: saveGame stores nothing.
         return null;
      }

      return byteArrayOut.toByteArray();
   }

   public static void writeInt(DataOutputStream out, int value, String label) throws IOException {
      // Each write helper logs the label and value through Log.log and then writes just the value;
      // labels never become part of the record.
      Log.log(label + " " + value);
      out.writeInt(value);
   }

   public static void writeShort(DataOutputStream out, short value, String label) throws IOException {
      Log.log(label + " " + value);
      out.writeShort(value);
   }

   public static void writeByte(DataOutputStream out, byte value, String label) throws IOException {
      Log.log(label + " " + value);
      out.writeByte(value);
   }

   public static void writeUtf(DataOutputStream out, String value, String label) throws IOException {
      Log.log(label + " " + value);
      out.writeUTF(value);
   }

   public static void writeBoolean(DataOutputStream out, boolean value, String label) throws IOException {
      Log.log(label + " " + value);
      out.writeBoolean(value);
   }


   public static int readInt(DataInputStream in, String label) throws IOException {
      int value;
      // The value is read once inside the log expression and then returned; an IOException, such
      // as reading past the end, goes to the caller.
      Log.log(label + " " + (value = in.readInt()));
      return value;
   }

   /**
    * Same pattern as readInt, reading two bytes as a signed short.
    */
   public static short readShort(DataInputStream in, String label) throws IOException {
      short value;
      Log.log(label + " " + (value = in.readShort()));
      return value;
   }

   /**
    * Reads one signed byte, so the byte counts written by buildGameData come back in the range
    * -128 to 127.
    */
   public static byte readByte(DataInputStream in, String label) throws IOException {
      byte value;
      Log.log(label + " " + (value = in.readByte()));
      return value;
   }

   /**
    * Reads a string in the modified UTF-8 form that writeUTF produced in the header and game
    * records.
    */
   public static String readUtf(DataInputStream in, String label) throws IOException {
      String value;
      Log.log(label + " " + (value = in.readUTF()));
      return value;
   }

   public static boolean readBoolean(DataInputStream in, String label) throws IOException {
      boolean value;
      Log.log(label + " " + (value = in.readBoolean()));
      return value;
   }


   // Write byte array to record store; true once the record is stored
   public static boolean writeRecordStore(String name, byte[] data) {
      // Opening with create, closing and then deleting the store removes any old records, so the
      // reopened store holds only the new one and readRecordStore's first-record read finds it.
      RecordStore store = null;
      boolean written = false;

      try {
         store = RecordStore.openRecordStore(name, true);
         store.closeRecordStore();

         RecordStore.deleteRecordStore(name);
         store = RecordStore.openRecordStore(name, true);
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      try {
         // If the open above failed, store is still null here. The resulting NullPointerException
         // is caught, and false tells the caller that nothing was stored.
         store.addRecord(data, 0, data.length);
         written = true;
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }

      }

      // True only once addRecord returned; saveGame relies on this before updating the slot title.
      return written;
   }

   // Read byte array from record store
   public static byte[] readRecordStore(String name) {
      // Opening without create means a missing store throws RecordStoreNotFoundException, reported
      // as null instead of creating an empty store.
      RecordStore store = null;
      byte[] result = null;

      try {
         store = RecordStore.openRecordStore(name, false);
         if(store != null) {
            // No filter or comparator is given; only the first record is read, which after
            // writeRecordStore is the only one.
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            // An existing store with no records leaves result null.
            if(records.hasNextElement()) {
               result = store.getRecord(records.nextRecordId());
            }
         }
      } catch (RecordStoreNotFoundException ex) {
         System.out.println("未找到指定存档：" + name);
         return null;
      } catch (Exception ex) {
        ex.printStackTrace();
         return null;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }

      }

      if(result != null) {
         return result;
      } else {
         return null;
      }
   }

   public static void resetState() {
      // Gives a fresh PlayerData and nulls every append-built list, so loadGame and a new game
      // start from the same base.
      player = new PlayerData(0, 0, 0);
      roles = null;
      equipments = null;
      items = null;
      money = 0;
      openedBoxNums = null;
      mechAlreadyIds = null;
      deletedRoleIds = null;
      cnIds = null;
      cnNames = null;
      allowShowRadar = false;
      finishedEvents = null;
      phase = 0;
      doTasks = null;
      weaponUiOpen = false;
      sysUiOpen = false;
      mapUiOpen = false;
      shortCutUiOpen = false;
      findUiOpen = false;
      // Shop stock returns to its defaults here and is overwritten again if loadGame reads a saved
      // shop.
      ShopItemPanel.resetStock();
      bossDefeated = null;
      // Copies defaults into the existing array; mechStates must hold at least
      // MechData.defaultStates.length entries.
      System.arraycopy(MechData.defaultStates, 0, mechStates, 0, MechData.defaultStates.length);
      // A new zero-filled array sized to StageData.ids, since buildGameData pairs each entry with
      // that id list.
      taskStates = new byte[StageData.ids.length];
      // roleInfoUiOpen, the volumes and challengeStates are not reset here, so they keep their
      // current values.
      idCounter = 1000;
   }
}

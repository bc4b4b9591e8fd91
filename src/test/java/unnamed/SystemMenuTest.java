/*
 * Drives the system menu and its screens, the yard's shop, remould and challenge points, and the
 * save menu by key presses on a headless canvas, reading screen fields by reflection to see what
 * is selected or shown. The canvas, SaveManager and BaseScreen.current are static and shared, so
 * newGame() gives each test a fresh story game with the opening counted as seen, and leave()
 * closes any dialog a test left open. A key is a press followed by three paints, while hold()
 * keeps a key down for a number of paints, and menu(slot) opens the status screen and walks right
 * to an entry.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Headless.canvas;
import static unnamed.Headless.g;
import static unnamed.Headless.get;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The system menu and its screens, the yard's shop, remould and challenge points, and the save menu, on the shipped data. */
public class SystemMenuTest {
   /**
    * Negative codes are the canvas's direction, OK and soft keys; 51 is the character code of the
    * digit 3.
    */
   private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY3 = 51;
   /**
    * The current main screen; reassigned whenever a scene change or a load gives a new one.
    */
   private CheckData game;

   @BeforeClass
   public static void start() throws Exception {
      Headless.toTitle(false);
   }

   /** A new story game in the street. */
   @Before
   public void newGame() {
      // Reset here because one test turns debug on to reach the save entry.
      GameConfig.debug = false;
      SaveManager.resetState();
      // Both calls run under the canvas lock, so no canvas work runs between showing the main
      // screen and marking the opening seen.
      synchronized(canvas) { // as a key would
         canvas.showMainScreen();
         opened(); // before play starts, so the opening script does not run
      }
      game = awaitPlay();
   }

   /** Closes what a test left open. */
   @After
   public void leave() throws Exception {
      // Each round paints once, waits 20 ms and presses right soft, until no dialog shows.
      while(DialogBox.isShowing()) {
         paint(1);
         Thread.sleep(20);
         key(RIGHT_SOFT);
      }
   }

   private static CheckData awaitPlay() {
      // Paints with no limit until a main screen exists and is in play state 3.
      while(canvas.mainScreen == null || canvas.mainScreen.state != 3) {
         canvas.paint(g);
      }
      return canvas.mainScreen;
   }

   /** Counts the opening script as seen, with what it switches on. */
   private static void opened() {
      SaveManager.finishedEvents = new int[]{1011};
      SaveManager.setAllUiOpen(true);
   }

   private static ScrollPanel list(String name) throws Exception {
      // The screen's scroll list is a private field, reached by name through reflection.
      return (ScrollPanel)get(BaseScreen.current, name);
   }

   private static void key(int code) {
      Headless.key(code);
      paint(3);
   }

   private static void keys(int code, int times) {
      for(int i = 0; i < times; ++i) {
         key(code);
      }
   }

   private static void hold(int code, int frames) {
      // The key stays down for the given number of paints, so controls that act while a key is
      // held see it for that long.
      canvas.keyPressed(code);
      paint(frames);
      canvas.keyReleased(code);
   }

   private static void paint(int frames) {
      for(int i = 0; i < frames; ++i) {
         canvas.paint(g);
      }
   }

   /** Paints until the shown dialog has opened (or closed itself), as a player waits on it. */
   private static void settle() throws Exception {
      // 1100 ms, then 20 paints, give the dialog time to open or close itself.
      Thread.sleep(1100);
      paint(20);
   }

   /** Status, then the slot that many steps right. */
   private static void menu(int slot) {
      key(LEFT_SOFT);
      keys(RIGHT, slot);
      key(OK);
   }

   /** The yard, its foe gone, with the player on the point at x. */
   private void yard(int x) {
      game.hud.setChangeSceneData(new short[]{102, 1});
      game = awaitPlay();
      for(int i = CheckData.renderer.objects.length - 1; i >= 0; --i) {
         // Every enemy CombatRole in the renderer is detached, so the yard's points work without a
         // fight.
         if(CheckData.renderer.objects[i] instanceof CombatRole && ((CombatRole)CheckData.renderer.objects[i]).team == Fighter.ENEMY) {
            CombatRole.detach((CombatRole)CheckData.renderer.objects[i]);
         }
      }
      // The point used depends on x: 120 is the gun shop, 300 the remould and 360 the challenge
      // board, as the tests below use them.
      SaveManager.player.setPosition(x, 60);
      paint(3);
      key(KEY3);
   }

   @Test(timeout = 30000)
   public void theOpeningScriptSwitchesTheSystemMenuOnWhoseStatusLeadsToEachScreenAndBack() throws Exception {
      SaveManager.finishedEvents = null;
      SaveManager.setAllUiOpen(false);
      // With the UI flags off, left soft opens no screen; after the opening it opens StatusPanel.
      key(LEFT_SOFT);
      assertNull(BaseScreen.current);
      Headless.playOpening();
      key(LEFT_SOFT);
      assertTrue(BaseScreen.current instanceof StatusPanel);
      Class[] screens = {EquipmentScreen.class, ItemPanel.class, TaskPanel.class, MainMenuScreen.class, PurchaseScreen.class};
      // Each status entry in turn opens its screen, right soft goes back to status, and right
      // moves on to the next entry.
      for(int i = 0; i < screens.length; ++i) {
         key(OK);
         assertSame(screens[i], BaseScreen.current.getClass());
         key(RIGHT_SOFT);
         assertTrue(BaseScreen.current instanceof StatusPanel);
         key(RIGHT);
      }
      key(RIGHT_SOFT);
      assertEquals(0, game.subState);
   }

   @Test(timeout = 30000)
   public void theItemMenuSetsTheQuickItemAndUsesAnItem() throws Exception {
      // Two of item 4 and stat 1 at 40; using one must bring stat 1 to 100 and leave one item.
      Inventory.addItem(4, 2);
      SaveManager.player.stats[1] = 40;
      menu(1);
      keys(OK, 3); // the list, the first aid kit's menu, 快捷键
      assertEquals(4, SaveManager.player.getShortcutItem());
      settle();
      key(OK);
      key(DOWN);
      key(OK); // 使用
      assertEquals(100, SaveManager.player.stats[1]);
      assertEquals(1, Inventory.countItem(4));
   }

   /** The icon of the task list's first row. */
   private static Object taskIcon() throws Exception {
      return get(((Object[])get(list("taskList"), "items"))[0], "image");
   }

   @Test(timeout = 30000)
   public void theOpeningGivesTheStreetsTaskWhichTheTaskListShowsOnItsTabAndTheYardFinishes() throws Exception {
      SaveManager.finishedEvents = null;
      Headless.playOpening();
      menu(2);
      key(OK);
      // The opening's task is selected with no icon; once the yard finishes it, the row shows the
      // screen's finishIcon.
      assertEquals("离开街道", list("taskList").getSelectedName());
      assertNull(taskIcon());
      key(RIGHT_SOFT);
      key(DOWN); // the side tasks: none
      assertEquals(0, list("taskList").getItemCount());
      key(RIGHT_SOFT);
      key(RIGHT_SOFT);
      game.hud.setChangeSceneData(new short[]{102, 1});
      game = awaitPlay();
      paint(3);
      // Entering the yard finishes the task, and the HUD's first message reports it.
      assertEquals("任务完成：离开街道", ((String[])get(game.hud, "messages"))[0]);
      menu(2);
      assertSame(get(BaseScreen.current, "finishIcon"), taskIcon());
   }

   @Test(timeout = 30000)
   public void theSettingsChangeTheVolumesAndSwitchMusicAndSound() throws Exception {
      menu(3);
      key(DOWN);
      key(OK);
      int music = SaveManager.musicVolume;
      // Five held paints must raise the music volume, and later lower the sound volume; after OK
      // on each row its switch reads on.
      hold(RIGHT, 5);
      assertTrue(SaveManager.musicVolume > music);
      key(OK);
      assertTrue(SaveManager.musicOn);
      key(DOWN);
      int sound = SaveManager.soundVolume;
      hold(LEFT, 5);
      assertTrue(SaveManager.soundVolume < sound);
      key(OK);
      assertTrue(SaveManager.soundOn);
   }

   @Test(timeout = 30000)
   public void theSystemMenuShowsHelpAndCreditsAndGoesBackToTheTitle() throws Exception {
      menu(3);
      keys(DOWN, 2);
      key(OK);
      key(OK);
      // The OK on the help list closes it again.
      assertFalse(BaseScreen.isHelpListShown());
      key(RIGHT_SOFT);
      key(RIGHT_SOFT);
      key(DOWN);
      key(OK);
      assertEquals("制作人员", list("menuList").getSelectedName());
      // Credits is the selected row, with the menu screen's private state at 1.
      assertEquals(1, ((Byte)get(BaseScreen.current, "state")).intValue());
      key(RIGHT_SOFT);
      key(DOWN);
      key(OK);
      settle();
      key(OK); // 确定回主菜单吗？
      // After the confirmation the canvas is on the main-menu screen; the loop waits for title
      // state 1 so later steps start from a loaded title.
      assertEquals(GameCanvas.SCR_main, GameCanvas.screenState);
      while(((Byte)get(get(canvas, "titleScene"), "state")).byteValue() != 1) {
         canvas.paint(g);
      }
   }

   @Test(timeout = 30000)
   public void aSlotSavedFromTheSaveMenuLoadsBack() throws Exception {
      GameConfig.debug = true; // the save entry
      // Saves with money 77, sets it to 5, then loads the same slot; the loaded game must show 77
      // and no menu.
      SaveManager.money = 77;
      menu(3);
      key(UP);
      key(OK);
      key(DOWN);
      key(OK);
      settle();
      key(RIGHT_SOFT);
      SaveManager.money = 5;
      key(DOWN);
      key(OK); // 读取记录, on the slot just saved
      key(OK);
      game = awaitPlay();
      assertEquals(77, SaveManager.money);
      assertFalse(SaveManager.isMenuVisible());
   }

   @Test(timeout = 30000)
   public void theMallsMoneyIsRefusedByTheBillingStandIn() throws Exception {
      menu(4);
      // The loop ends only when that row is selected, so a renamed row runs into the timeout.
      while(!"购买金钱".equals(list("menu").getSelectedName())) {
         key(DOWN); // the mall keeps its last row
      }
      key(OK);
      key(OK);
      // The purchase sets a LoadingCanvas as the display's current screen; OK is pressed on it
      // directly, and the result must be a dialog with money still 0.
      while(!(Main.disp.getCurrent() instanceof LoadingCanvas)) {
         Thread.sleep(20); // the billing screen is shown
      }
      ((LoadingCanvas)Main.disp.getCurrent()).keyPressed(OK);
      assertTrue(DialogBox.isShowing()); // 购买失败
      assertEquals(0, SaveManager.money);
   }

   @Test(timeout = 30000)
   public void survivalRefusesTheMall() throws Exception {
      // Mode 2 is on only while the mall is opened; the refusal leaves status shown with a dialog.
      SaveManager.setMode((byte)2);
      menu(4);
      SaveManager.setMode((byte)0);
      assertTrue(BaseScreen.current instanceof StatusPanel);
      assertTrue(DialogBox.isShowing()); // 生存模式不允许进入商城
   }

   @Test(timeout = 30000)
   public void thePortableShopSellsTheNewGoodsOnceTheStoryRestocksIt() throws Exception {
      // Item 1 in the item shop gets stock 1; the portable shop list must then hold 7 items.
      ShopItemPanel.setStock(ShopItemPanel.SHOP_ITEM, (byte)1, (byte)1); // event 1022
      menu(4);
      key(DOWN);
      key(OK);
      assertEquals(7, list("itemList").getItemCount());
   }

   @Test(timeout = 30000)
   public void theMapTravelsToTheYard() throws Exception {
      // Event 1012 opens the map; right is held until the private cursorX reaches 140, then OK
      // travels to scene 102 with the player at x 64.
      game.events.start(1012); // the map sign
      paint(3);
      canvas.keyPressed(RIGHT);
      while(((Integer)get(BaseScreen.current, "cursorX")).intValue() < 140) {
         paint(1);
      }
      canvas.keyReleased(RIGHT);
      paint(20);
      key(OK);
      awaitPlay();
      assertEquals(102, canvas.mainScreen.hud.getSceneId());
      assertEquals(64, SaveManager.player.x);
   }

   @Test(timeout = 30000)
   public void theYardsGunShopSellsAGunOnce() throws Exception {
      yard(120);
      SaveManager.money = 100;
      key(DOWN); // the pistol, 50
      // Buying the pistol takes 50 of the 100; a second try gives the out-of-stock line.
      key(OK);
      paint(20);
      key(LEFT_SOFT);
      assertEquals(50, SaveManager.money);
      assertTrue(Equipment.isOwned(2));
      settle();
      key(OK);
      key(OK);
      assertEquals("没有库存了！", ((String[])get(get(DialogBox.class, "current"), "lines"))[0]);
   }

   @Test(timeout = 30000)
   public void theYardsRemouldListsTheCarriedGunsAndIsRefusedWithNone() throws Exception {
      yard(300);
      // With no gun carried, the remould point only shows a dialog; after gun 2 is equipped in
      // slot 0, pressing 3 again opens UpgradeScreen with it listed.
      assertEquals(0, game.subState);
      assertTrue(DialogBox.isShowing());
      settle();
      SaveManager.player.equip((byte)0, Equipment.create(2));
      key(KEY3);
      assertTrue(BaseScreen.current instanceof UpgradeScreen);
      assertEquals("手枪", list("list").getSelectedName());
   }

   @Test(timeout = 30000)
   public void theYardsChallengeBoardTakesThePlayerToTheArena() throws Exception {
      yard(360);
      // The board opens at once, and OK leads to arena scene 201 with challenge 1.
      assertTrue(BaseScreen.current instanceof ChallengePanel);
      key(OK);
      awaitPlay();
      assertEquals(201, canvas.mainScreen.hud.getSceneId());
      assertEquals(1, ChallengePanel.currentChallenge);
   }

   @Test(timeout = 30000)
   public void withNoChallengesInTheDataTheBoardIsEmptyAndOnlyGoesBack() throws Exception {
      byte[] ids = GameData.challengeIds;
      GameData.challengeIds = null; // as the data load leaves it for a challenge section with no rows
      try {
         yard(360);
         synchronized(canvas) { // the screen's own calls, which the canvas would catch
            // Drawing the empty board and keys 6 and 8 must open no dialog, and right soft must
            // still go back to play.
            BaseScreen.current.draw(g);
            BaseScreen.current.onKey(6);
            BaseScreen.current.onKey(8);
         }
      } finally {
         // Restored in finally, so later tests keep the challenge data.
         GameData.challengeIds = ids;
      }
      assertFalse(DialogBox.isShowing());
      key(RIGHT_SOFT);
      assertEquals(0, game.subState);
   }
}

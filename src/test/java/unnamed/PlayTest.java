/*
 * Plays real games from the title after Headless.toTitle has stopped the game thread, so every
 * frame comes from a paint call here and keys go in as press-release pairs. Helpers pick title
 * rows by shooting at them, wait in paint loops on private state read by reflection, and stage
 * combat by pinning the player beside a foe. All tests share one running canvas and its save data,
 * and leave() clears the static flags and open dialogs each may leave behind.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Headless.canvas;
import static unnamed.Headless.g;
import static unnamed.Headless.get;
import static unnamed.Headless.key;
import static unnamed.Headless.pay;

import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Games started and loaded from the title as Main runs them, on the shipped data: the world's keys, firing, game over. */
public class PlayTest {
   /**
    * Key codes as this device sends them: negative codes for navigation, OK and the right soft
    * key, and the character code of '5' for FIVE.
    */
   private static final int DOWN = -2, RIGHT = -4, OK = -5, FIVE = 53, RIGHT_SOFT = -7;

   @BeforeClass
   public static void start() throws Exception {
      Headless.toTitle(true);
   }

   @After
   public void leave() {
      // Static flags set by single tests would otherwise carry into the next one.
      ScreenHost.paid = false;
      Log.closeAi = false;
      dismiss();
   }

   /**
    * Painting between right soft presses lets each dialog show and take the key until none is
    * showing.
    */
   private static void dismiss() {
      while(DialogBox.isShowing()) {
         canvas.paint(g);
         key(RIGHT_SOFT);
      }
   }

   /**
    * Joins the text field of every line in the open dialog's text panel, reached through private
    * fields.
    */
   private static String dialogText() throws Exception {
      StringBuffer s = new StringBuffer();
      Vector lines = (Vector)get(get(get(DialogBox.class, "current"), "textPanel"), "lines");
      for(int i = 0; i < lines.size(); ++i) {
         s.append(get(lines.elementAt(i), "text"));
      }
      return s.toString();
   }

   private static int menuState() throws Exception {
      return ((Byte)get(get(canvas, "titleScene"), "state")).intValue();
   }

   /** On the title, the shot at the row that many rows down. */
   private static void shoot(int downs) throws Exception {
      // DOWN moves the cursor row by row, OK fires, and the loop paints until the title clears its
      // shooting flag.
      for(int i = 0; i < downs; ++i) {
         key(DOWN);
      }
      key(OK);
      for(Object menu = get(canvas, "titleScene"); ((Boolean)get(menu, "shooting")).booleanValue(); ) {
         canvas.paint(g);
      }
   }

   /**
    * After the first OK, the mode number is the count of DOWN presses before the shot.
    */
   private static void title(int mode) throws Exception {
      canvas.startGame();
      while(menuState() != 1) {
         canvas.paint(g);
      }
      if(mode == 2) {
         SaveManager.unlockMode((byte)2); // as the story's last script does
      }
      key(OK);
      shoot(mode);
   }

   /** Paints until the game is in play; the enemies stand still, so no loop waits on their moves. */
   private static CheckData awaitPlay() {
      // State 3 is taken as in play; closeAi is set only once it is reached and is cleared again
      // in leave().
      while(canvas.mainScreen == null || canvas.mainScreen.state != 3) {
         canvas.paint(g);
      }
      Log.closeAi = true;
      return canvas.mainScreen;
   }

   /** A new game of the mode from the title; the story's opening script counts as seen. */
   private static CheckData newGame(int mode) throws Exception {
      title(mode);
      shoot(SaveManager.hasSaveSlot((byte)mode) ? 1 : 0); // a save puts the sub menu on its second row
      SaveManager.finishedEvents = new int[]{1011};
      CheckData game = awaitPlay();
      return game;
   }

   /** Holds 5 beside the foe, facing it, until it is hurt or 50 frames pass. */
   private static void fireAt(Fighter foe) {
      // One RIGHT tap turns the player toward the foe, which sits to its right once the player is
      // placed 20 to its left.
      canvas.keyPressed(RIGHT);
      canvas.paint(g);
      canvas.keyReleased(RIGHT);
      canvas.keyPressed(FIVE);
      // hp keeps the foe's health before firing; every frame re-pins the player and refills its
      // health to 100, so neither drift nor damage taken ends the loop before the foe is hurt.
      for(int i = 0, hp = foe.stats[1]; i < 50 && foe.stats[1] == hp; ++i) {
         SaveManager.player.setPosition(foe.x - 20, foe.y);
         SaveManager.player.stats[1] = 100;
         canvas.paint(g);
      }
      canvas.keyReleased(FIVE);
   }

   private static void die(CheckData game) throws Exception {
      // A 1000-point hit is far above the 100 health the tests start from; the loop then paints
      // until the HUD's private deathState reaches 2.
      SaveManager.player.takeHit(1000, 0, 0, (byte)0, 0, 0);
      while(!Byte.valueOf((byte)2).equals(get(game.hud, "deathState"))) {
         canvas.paint(g);
      }
   }

   private static String[] deathMenu(CheckData game) throws Exception {
      // Reads the game-over menu's private items and their labels through ScrollItem.getName.
      ScrollItem[] items = (ScrollItem[])get(get(game.hud, "menu"), "items");
      String[] names = new String[items.length];
      for(int i = 0; i < items.length; ++i) {
         names[i] = ScrollItem.getName(items[i]);
      }
      return names;
   }

   @Test(timeout = 30000)
   public void aNewStoryGameWalksIntoTheBoxBesideTheStartWhoseKnifeItWieldsAndTheFireKeyHurtsASoldier() throws Exception {
      CheckData game = newGame(0);
      assertEquals(101, game.hud.getSceneId());
      assertTrue(SaveManager.isStoryMode());
      assertFalse(Equipment.isUnlimited());
      assertNull(SaveManager.player.slots[0]);
      canvas.keyPressed(RIGHT);
      // The walk ends on a weapon in the slot or bag, or at x 200, so a missed pickup cannot loop
      // forever.
      while(SaveManager.player.slots[0] == null && SaveManager.equipments == null && SaveManager.player.x < 200) {
         canvas.paint(g);
         Thread.sleep(30); // the pickup comes from the work queue's thread
      }
      canvas.keyReleased(RIGHT);
      canvas.paint(g);
      assertNull(SaveManager.equipments);
      assertEquals(1, SaveManager.player.slots[0].id); // weapon 1, the knife, from item 7
      // The view is centred on the player: viewX equals its x less half the screen width.
      assertEquals(SaveManager.player.x - canvas.width / 2, ((Short)get(game.hud, "viewX")).intValue());
      CombatRole soldier = (CombatRole)CheckData.findRoleById(10);
      fireAt(soldier);
      assertEquals(100 - 70, soldier.stats[1]); // the knife's 60 on bullet 0's 10
   }

   @Test(timeout = 30000)
   public void bTheTitlesLoadGameBringsBackTheSavedStoryGame() throws Exception {
      newGame(0);
      Inventory.addItem(7, 1);
      SaveManager.money = 70;
      SaveManager.saveGame();
      while(DialogBox.isShowing()) {
         canvas.paint(g);
      }
      title(0);
      shoot(0); // with a save, the sub menu starts on 读取存档
      assertTrue(SaveManager.isMenuVisible());
      key(OK);
      awaitPlay();
      assertFalse(SaveManager.isMenuVisible());
      assertEquals(1, SaveManager.player.slots[0].id);
      assertEquals(70, SaveManager.money);
   }

   @Test(timeout = 30000)
   public void cModeOneBoughtThroughTheTitlesOfferStartsAGameWhereAGunFiresWithAnEmptyBag() throws Exception {
      SaveManager.unlockMode((byte)2); // as the story's last script does: mode 1 is then offered
      title(1);
      // Mode 1 is not yet bought, so choosing it opens the PurchaseScreen instead of a game.
      assertTrue(BaseScreen.current instanceof PurchaseScreen);
      ScreenHost.paid = true; // this test's own answer
      key(OK);
      pay();
      dismiss();
      assertTrue(SaveManager.canEnterMode((byte)1));
      newGame(1);
      assertTrue(Equipment.isUnlimited()); // mode 1
      SaveManager.player.equip((byte)0, Equipment.create(2)); // the pistol
      Fighter soldier = CheckData.findRoleById(10);
      fireAt(soldier);
      assertTrue(soldier.stats[1] < 100);
      assertNull(SaveManager.items);
   }

   @Test(timeout = 30000)
   public void dTheCommandKeysOnceSwitchedOnShowTheRadarUseTheQuickItemSwitchWeaponsAndInteract() throws Exception {
      CheckData game = newGame(0);
      // Key 49, the '1' key, does nothing to the radar until setAllUiOpen switches the command
      // keys on.
      key(49);
      assertFalse(SaveManager.allowShowRadar); // not switched on yet
      SaveManager.setAllUiOpen(true);
      key(49);
      assertTrue(SaveManager.allowShowRadar);
      Inventory.addItem(4, 1);
      SaveManager.player.setQuickItem(4);
      SaveManager.player.stats[1] = 40;
      // Key 55, '7', uses quick item 4: health goes from 40 to 100 and the one item carried is
      // used up.
      key(55);
      assertEquals(100, SaveManager.player.stats[1]);
      assertEquals(0, Inventory.countItem(4));
      SaveManager.player.equip((byte)0, Equipment.create(1));
      SaveManager.player.equip((byte)1, Equipment.create(2));
      key(57);
      assertEquals(1, SaveManager.player.activeSlot);
      SaveManager.player.setPosition(464, 240); // the exit to the yard, where the veteran stands
      // Paints until the scene has changed to 102 and play has resumed there.
      while(game.hud.getSceneId() != 102 || game.state != 3) {
         canvas.paint(g);
      }
      Fighter veteran = CheckData.findRoleById(2);
      SaveManager.player.setPosition(veteran.x + 20, veteran.y);
      canvas.paint(g);
      // Key 51, '3', beside the veteran starts the talk; one more frame puts its line in the
      // dialog.
      key(51);
      canvas.paint(g);
      assertEquals("想练练吗？撑过20秒就算你过关。", dialogText());
   }

   @Test(timeout = 30000)
   public void eTheStoryGameOverMenuHasTheRevivePurchaseRefusedLoadsAndGoesBackToTheTitle() throws Exception {
      CheckData game = newGame(0);
      die(game);
      assertArrayEquals(new String[]{"原地复活", "读取存档", "回主菜单"}, deathMenu(game));
      // OK picks revive and the second OK buys it; with paid false the billing screen's confirm is
      // refused.
      key(OK);
      key(OK); // buy: the billing stand-in's screen
      pay();
      assertEquals("购买失败", dialogText());
      dismiss();
      assertEquals(10, SaveManager.player.state);
      assertEquals(4, game.subState);
      // DOWN, OK picks 读取存档 and opens the save menu; right soft closes it, and DOWN, OK from that
      // row picks 回主菜单.
      key(DOWN);
      key(OK);
      assertTrue(SaveManager.isMenuVisible());
      key(RIGHT_SOFT);
      key(DOWN);
      key(OK);
      assertEquals(GameCanvas.SCR_main, GameCanvas.screenState);
   }

   @Test(timeout = 30000)
   public void fSurvivalOffersNoLoadItsArenaScriptSwitchesTheCommandsOnAndAKillScoresTheFoesHp() throws Exception {
      title(2);
      assertArrayEquals(new String[]{"开始挑战", "挑战排行"}, (String[])get(get(canvas, "titleScene"), "subItems"));
      shoot(0);
      CheckData game = awaitPlay();
      assertEquals(201, game.hud.getSceneId());
      canvas.paint(g);
      assertTrue(SaveManager.sysUiOpen && SaveManager.weaponUiOpen && SaveManager.mapUiOpen && SaveManager.findUiOpen
            && SaveManager.shortCutUiOpen);
      SaveManager.player.setPosition(275, 250); // the arena's box: the knife
      while(SaveManager.player.slots[0] == null) {
         canvas.paint(g);
      }
      CombatRole gunner = (CombatRole)CheckData.findRoleById(11);
      // Five close-range hits leave the gunner in state 10; the loop then paints until it is gone
      // from the roles.
      for(int i = 0; i < 5; ++i) {
         fireAt(gunner);
      }
      assertEquals(10, gunner.state);
      while(CheckData.findRoleById(11) != null) {
         canvas.paint(g);
      }
      assertEquals(150, game.challengeScore);
   }

   @Test(timeout = 30000)
   public void gTheSurvivalGameOverMenuAsksALoggedOutPlayerToLogInToUploadAndRestartsInTheArena() throws Exception {
      title(2);
      shoot(0);
      CheckData game = awaitPlay();
      // A nonzero score is set before dying; the restart below must reset it to 0.
      game.challengeScore = 150;
      die(game);
      assertArrayEquals(new String[]{"原地复活", "上传积分", "重新开始", "回主菜单"}, deathMenu(game));
      key(DOWN);
      key(OK);
      assertEquals(9, ((Byte)get(get(DialogBox.class, "current"), "option")).intValue()); // log in first?
      dismiss();
      // After the prompt closes the cursor is still on row 1, so DOWN, OK picks 重新开始, which
      // restarts scene 201 with score 0 and full health.
      key(DOWN);
      key(OK);
      game = awaitPlay();
      assertEquals(201, game.hud.getSceneId());
      assertEquals(0, game.challengeScore);
      assertEquals(100, SaveManager.player.stats[1]);
   }
}

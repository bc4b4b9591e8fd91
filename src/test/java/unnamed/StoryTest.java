/*
 * Plays the shipped story scripts on a headless canvas. The helpers press keys, then paint until a
 * dialog, sub-state or scene shows up, and they read private fields by reflection for dialog text,
 * the title menu's state and the countdown. SaveManager and the canvas are static and shared, so
 * each test builds its own start with title() or yard(), which reset the save state and mark the
 * given events as finished. The last test serves a ranking file from a local HTTP server on a free
 * port, points GameConfig.payHost at it and stops it in a finally block.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Headless.canvas;
import static unnamed.Headless.g;
import static unnamed.Headless.get;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped story's scripts (/bin/event.txt, /bin/s102c.txt) played from a new story game as Main runs it, and the
 * board that survival's title sub-menu then offers, from the ranking stand-in.
 */
public class StoryTest {
   /**
    * Key codes as the canvas receives them; 51 is the character code of the digit 3.
    */
   private static final int DOWN = -2, OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY3 = 51;

   @BeforeClass
   public static void start() throws Exception {
      Headless.toTitle(true);
   }

   private static void key(int code) {
      // One paint after each key, so the canvas acts on it before the next step.
      Headless.key(code);
      canvas.paint(g);
   }

   /** Paints until a dialog shows and has rolled out, as a player waits on it, and returns its text. */
   private static String dialog() throws Exception {
      // Waits at most 500 paints for a dialog, then 60 more for its text to roll out.
      for(int i = 0; i < 500 && !DialogBox.isShowing(); ++i) {
         canvas.paint(g);
      }
      Object box = get(DialogBox.class, "current");
      for(int i = 0; i < 60; ++i) {
         canvas.paint(g);
      }
      // A box without a text panel gives its first line; otherwise the panel's line texts are
      // joined with no separator.
      if(get(box, "textPanel") == null) {
         return ((String[])get(box, "lines"))[0];
      }
      StringBuffer s = new StringBuffer();
      Vector lines = (Vector)get(get(box, "textPanel"), "lines");
      for(int i = 0; i < lines.size(); ++i) {
         s.append(get(lines.elementAt(i), "text"));
      }
      return s.toString();
   }

   /** Back to the title, as the game goes there, with its menu loaded. */
   private static void title() throws Exception {
      canvas.startGame();
      // No limit of its own, so the JUnit timeout ends a title that never reaches state 1.
      while(((Byte)get(get(canvas, "titleScene"), "state")).byteValue() != 1) {
         canvas.paint(g);
      }
   }

   /** On the title, the shot at the selected row. */
   private static void shoot() throws Exception {
      key(OK);
      // Paints while the title menu's shooting flag is set, so the next key does not land in the
      // middle of the shot.
      for(Object menu = get(canvas, "titleScene"); ((Boolean)get(menu, "shooting")).booleanValue(); ) {
         canvas.paint(g);
      }
   }

   /**
    * Paints with no limit until the main screen's subState equals the given value.
    */
   private static void until(int subState) {
      while(canvas.mainScreen.subState != subState) {
         canvas.paint(g);
      }
   }

   /** A new story game, then the yard with its gunner gone; the opening counts as seen. */
   private static CheckData yard(int[] seen) {
      SaveManager.setMode((byte)0);
      SaveManager.resetState();
      canvas.showMainScreen();
      // The events are marked finished and all UI opened before play starts, so the scripts see
      // them from the first frame.
      SaveManager.finishedEvents = seen;
      SaveManager.setAllUiOpen(true);
      while(canvas.mainScreen.state != 3) {
         canvas.paint(g);
      }
      CheckData game = canvas.mainScreen;
      // The scene change is asked for only once play runs, and the loop then waits for scene 102
      // and play state 3 together.
      game.hud.setChangeSceneData(new short[]{102, 1});
      while(game.hud.getSceneId() != 102 || game.state != 3) {
         canvas.paint(g);
      }
      CombatRole.detach((CombatRole)CheckData.findRoleById(11));
      return game;
   }

   /** Stands by the veteran and presses 3. */
   private static void talk() {
      // Puts the player 20 units right of role 2 and paints once so the new position counts before
      // 3 is pressed.
      Fighter veteran = CheckData.findRoleById(2);
      SaveManager.player.setPosition(veteran.x + 20, veteran.y);
      canvas.paint(g);
      key(KEY3);
   }

   @Test(timeout = 30000)
   public void theOpeningShowsTheIntroAndTheChapterThenSwitchesTheCommandsOn() throws Exception {
      title();
      key(OK);
      shoot(); // 剧情模式
      shoot(); // 新的游戏
      while(!InfoScreen.isShowing()) {
         canvas.paint(g);
      }
      until(6); // the chapter roll, once the intro's 3 s are up
      until(0);
      assertEquals("街上太危险了。去东边的后院找老兵。", dialog());
      key(OK);
      assertTrue(dialog().startsWith("左软键：系统菜单"));
      key(OK);
      canvas.paint(g);
      // After the two dialogs, all five UI flags are on and event 1011 counts as finished.
      assertTrue(SaveManager.sysUiOpen && SaveManager.findUiOpen && SaveManager.weaponUiOpen && SaveManager.mapUiOpen
            && SaveManager.shortCutUiOpen);
      assertTrue(EventData.checkCondition(new short[]{1011}));
   }

   @Test(timeout = 30000)
   public void theVeteranSendsANoAwayAndAYesFightsTheTimedFightWhoseEndRestocksTheShopAndMovesThePhaseOn() throws Exception {
      CheckData game = yard(new int[]{1011});
      talk();
      assertEquals("想练练吗？撑过20秒就算你过关。", dialog());
      // Right soft answers no: the veteran's second line follows and no fight starts.
      key(RIGHT_SOFT);
      assertEquals("准备好了再来找我。", dialog());
      key(OK);
      talk();
      dialog();
      // Left soft accepts, and one paint starts the fight.
      key(LEFT_SOFT);
      canvas.paint(g);
      assertTrue(CheckData.inFight);
      // Moving the timer start 20 s back makes the next paint treat the 20 s fight as survived.
      CheckData.timerStart -= 20000;
      canvas.paint(g);
      assertEquals("不错，你撑过来了！商城的随身商店进了新货。", dialog());
      key(OK);
      assertEquals("要记录当前进度吗？", dialog());
      // Declining the save prompt ends the script, with the phase now 1.
      key(RIGHT_SOFT);
      canvas.paint(g);
      assertFalse(game.events.running);
      assertEquals(1, SaveManager.phase);
      // lookupStock is private, so it is called by reflection for shop 3 and item 1; it must give
      // stock 1.
      Method stock = ShopItemPanel.class.getDeclaredMethod("lookupStock", new Class[]{byte.class, byte.class});
      stock.setAccessible(true);
      assertEquals(Byte.valueOf((byte)1), stock.invoke(null, new Object[]{Byte.valueOf((byte)3), Byte.valueOf((byte)1)}));
      assertTrue(EventData.checkCondition(new short[]{1021, 1022}));
      talk();
      assertEquals("去商城看看新货，然后往东走，离开这座城市。", dialog());
      key(OK);
   }

   @Test(timeout = 30000)
   public void anInfoScreenOpenedOverAnotherGivesTheWorldBackWhenItCloses() throws Exception {
      CheckData game = yard(new int[]{1011});
      // A two-step script, the second screen timed; it has to end within 500 paints and leave
      // subState 0, so the second screen does not keep the world hidden.
      Row script = new Row();
      script.table = new String[][]{{"info", "甲"}, {"infoTimed", "1", "乙"}};
      game.events.runScript(script);
      for(int i = 0; i < 500 && game.events.running; ++i) {
         canvas.paint(g);
      }
      assertFalse(game.events.running);
      assertEquals(0, game.subState);
   }

   @Test(timeout = 30000)
   public void losingTheTimedFightBringsThePlayerBackToTheYardWithoutTheReward() throws Exception {
      CheckData game = yard(new int[]{1011});
      talk();
      dialog();
      key(LEFT_SOFT);
      // A 1000-point hit knocks the player out; up to 300 paints wait for both the fight and the
      // sub-state to end.
      SaveManager.player.takeHit(1000, 0, 0, (byte)0, 0, 0);
      for(int i = 0; i < 300 && (CheckData.inFight || game.subState != 0); ++i) {
         canvas.paint(g);
      }
      assertFalse(CheckData.inFight);
      assertEquals(0, game.subState);
      // Stat 1 back at 100 and event 1021 not finished show that losing gave no reward.
      assertEquals(100, SaveManager.player.stats[1]);
      assertFalse(EventData.checkCondition(new short[]{1021}));
   }

   @Test(timeout = 30000)
   public void theEndingFocusesCountsDownDropsTheCurtainShowsTheEndAndOpensSurvival() throws Exception {
      CheckData game = yard(new int[]{1011, 1021, 1022});
      ((boolean[])get(SaveManager.class, "modeOpened"))[2] = false;
      // Standing at (440, 200) in the yard starts the ending script.
      SaveManager.player.setPosition(440, 200);
      canvas.paint(g);
      assertEquals("机械兵团的援军来了！", dialog()); // once the camera reached the east
      key(OK);
      while(!((Boolean)get(CheckData.class, "countdownActive")).booleanValue()) {
         canvas.paint(g);
      }
      Field start = CheckData.class.getDeclaredField("countdownStart");
      start.setAccessible(true);
      // Pulls the private countdownStart back by 11 s, so the countdown runs out on the next
      // paints.
      start.setLong(null, start.getLong(null) - 11000);
      while(!InfoScreen.isShowing()) {
         canvas.paint(g); // the curtain closes
      }
      until(0);
      assertEquals("生存模式已开启！", dialog());
      assertTrue(SaveManager.canEnterMode((byte)2));
      while(game.events.running) {
         canvas.paint(g); // the note closes itself
      }
      assertTrue(EventData.checkCondition(new short[]{1023}));
   }

   @Test(timeout = 30000)
   public void survivalsBoardOnTheTitleShowsTheStandInsRanking() throws Exception {
      // A temporary rank file with one tab-separated row; port 0 makes the server take a free
      // port, which is read back for payHost.
      File data = File.createTempFile("rank", ".txt");
      data.deleteOnExit();
      FileWriter w = new FileWriter(data);
      w.write("bob\tpw\tBob\t500\n");
      w.close();
      HttpServer server = RankServer.start(0, data.getPath());
      GameConfig.payHost = "127.0.0.1:" + server.getAddress().getPort();
      try {
         title();
         // Unlocks mode 2 so its row on the title menu can be chosen.
         SaveManager.unlockMode((byte)2);
         key(OK);
         key(DOWN);
         key(DOWN);
         shoot(); // 生存模式
         key(DOWN);
         key(OK); // 挑战排行
         // Waits for ChallengeRank's request to finish and the menu's shot to end, then expects
         // title state 5 with the display name, column 2 of the first row.
         while(ChallengeRank.isPending()) {
            Thread.sleep(10);
         }
         for(Object menu = get(canvas, "titleScene"); ((Boolean)get(menu, "shooting")).booleanValue(); ) {
            canvas.paint(g);
         }
         assertEquals(5, ((Byte)get(get(canvas, "titleScene"), "state")).byteValue());
         assertEquals("Bob", ((String[][])get(ChallengeRank.class, "rankRows"))[0][2]);
         key(RIGHT_SOFT); // leaves the board
      } finally {
         // Stopping in finally frees the port even when an assertion fails.
         server.stop(0);
      }
   }
}

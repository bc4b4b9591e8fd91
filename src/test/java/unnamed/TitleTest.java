/*
 * Drives the running game in the emulator. start launches Main once, waits for a screen state, and
 * makes an off-screen image the size of the canvas; each canvas.paint call into it moves the game
 * forward. The helpers read private fields through Headless.get and send key codes through
 * Headless.key. awaitState and awaitShot keep painting until a field changes and have no bound of
 * their own, so only each test's 20000 ms timeout stops a hang. The tests share one game and run
 * in name order, so later tests rely on earlier ones: mode 2 stays unlocked after d, and the touch
 * settings stay on after t.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Headless.get;
import static unnamed.Headless.key;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The start and the title menu as the emulator runs Main, on the shipped data and key.txt; in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
   /**
    * The negative codes are the arrow, fire and soft keys as key() receives them. The tests also
    * send the character codes 50 ('2'), 53 ('5'), 42 ('*') and 35 ('#').
    */
   private static final int UP = -1, DOWN = -2, OK = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
   private static GameCanvas canvas;
   private static Image img;
   private static Graphics g;

   @BeforeClass
   public static void start() throws Exception {
      Headless.startMain();
      // Screen state 0 means the game has not set a screen yet, so the tests wait until Main's
      // start has reached one.
      while(GameCanvas.screenState == 0) {
         Thread.sleep(10);
      }
      canvas = GameCanvas.instance;
      // The image matches the canvas size, so red() can read near the bottom edge.
      img = Image.createImage(canvas.width, canvas.height);
      g = img.getGraphics();
   }

   private static MainScene scene() throws Exception {
      return (MainScene)get(canvas, "titleScene");
   }

   private static int state() throws Exception {
      return ((Byte)get(scene(), "state")).intValue();
   }

   private static void awaitState(int s) throws Exception {
      // The loop never sleeps, because each paint advances the scene until its state byte equals
      // s.
      while(state() != s) {
         canvas.paint(g);
      }
   }

   /** A new title screen, as the game goes back to it, and its menu with the first item selected. */
   private static void menu() throws Exception {
      canvas.startGame();
      awaitState(1);
      key(OK);
      assertEquals(2, state());
   }

   private static void shoot(int downs) throws Exception {
      // menu() leaves the first item selected, so downs is the index of the item fired. For
      // example, shoot(3) fires the fourth item, help, which gives state 4.
      for(int i = 0; i < downs; ++i) {
         key(DOWN);
      }
      key(OK);
      awaitShot();
   }

   private static void awaitShot() throws Exception {
      while(((Boolean)get(scene(), "shooting")).booleanValue()) {
         canvas.paint(g);
      }
   }

   private static String description() throws Exception {
      canvas.paint(g);
      // The scene is painted once first, so sLabel shows the description for the latest key.
      return (String)get(get(scene(), "sLabel"), "text");
   }

   private static String text(Object panel) throws Exception {
      // The lines are joined with no separator, so wrapped text compares as one string, as in test
      // e.
      StringBuffer s = new StringBuffer();
      Vector lines = (Vector)get(panel, "lines");
      for(int i = 0; i < lines.size(); ++i) {
         s.append(get(lines.elementAt(i), "text"));
      }
      return s.toString();
   }

   // the red pixels where the FPS line of the debug overlay goes
   private static int red() {
      canvas.paint(g);
      // The area is 40 by 12 pixels at x = 2, starting lineHeight + 14 pixels above the bottom.
      // Only pixels whose RGB is exactly 0xFF0000 count, whatever their alpha.
      int[] px = new int[40 * 12];
      img.getRGB(px, 0, 40, 2, canvas.height - ArrayUtil.lineHeight - 14, 40, 12);
      int n = 0;
      for(int i = 0; i < px.length; ++i) {
         n += (px[i] & 0xFFFFFF) == 0xFF0000 ? 1 : 0;
      }
      return n;
   }

   private static void dismissDialogs() {
      // Each pass paints and then presses the right soft key, until DialogBox reports that no
      // dialog is showing.
      while(DialogBox.isShowing()) {
         canvas.paint(g);
         key(RIGHT_SOFT);
      }
   }

   @Test(timeout = 20000)
   public void aMainShowsTheLogoAsksForMusicLoadsTheMenuAndBlinksTheTitle() throws Exception {
      // This test must run first, since it expects the game to still be on the splash screen.
      assertEquals(GameCanvas.SCR_splash, GameCanvas.screenState);
      SplashSequence splash = canvas.splash;
      while(GameCanvas.screenState == GameCanvas.SCR_splash) {
         canvas.paint(g);
      }
      assertNotNull(get(splash, "animation"));
      long shown = ((Long)get(splash, "startTime")).longValue();
      // startTime is read once splash ends, and at least 1500 ms must have passed since then.
      assertTrue(shown > 0 && System.currentTimeMillis() - shown >= 1500); // config.txt's logoTime
      assertEquals(GameCanvas.SCR_prompt, GameCanvas.screenState);
      key(LEFT_SOFT); // 是
      assertTrue(SaveManager.musicOn);
      Object loading = get(scene(), "loadScene");
      awaitState(1);
      // Once state 1 is reached, the loading screen must show progress 100 and its final message.
      assertEquals(Byte.valueOf((byte)100), get(loading, "progress"));
      assertEquals("加载音乐...", get(loading, "message"));
      Object blink = get(scene(), "blkFlag");
      // Paints until blkFlag differs from the value captured before, which is one toggle of the
      // blink.
      while(get(scene(), "blkFlag").equals(blink)) {
         canvas.paint(g);
      }
      key(RIGHT_SOFT);
      assertEquals(2, state());
   }

   @Test(timeout = 20000)
   public void bTheMenuShowsEachItemsDescriptionAndMovesByTheKeyFilesCodes() throws Exception {
      menu();
      assertEquals("跟随剧情一路闯关", description());
      key(DOWN);
      assertEquals("子弹无限的剧情模式", description());
      key(50); // digit 2, which moves up
      assertEquals("跟随剧情一路闯关", description());
      key(UP); // up from the top wraps to the last item
      assertEquals("退出游戏", description());
   }

   @Test(timeout = 20000)
   public void cTheShotOpensTheStoryModesSubMenuAndBackLeavesIt() throws Exception {
      menu();
      shoot(0);
      assertEquals(3, state());
      assertEquals("开始新游戏", description());
      key(RIGHT_SOFT);
      assertEquals(2, state());
   }

   @Test(timeout = 20000)
   public void dALockedModeIsRefusedAndModeOneOffersItsPurchaseOnceModeTwoIsOpen() throws Exception {
      menu();
      shoot(1);
      // The dialog is read from DialogBox's static current, and its first line is the refusal
      // text.
      assertEquals("尚未开启！", ((String[])get(get(DialogBox.class, "current"), "lines"))[0]);
      dismissDialogs();
      // Unlocking mode 2 directly through SaveManager is what makes firing mode 1 lead to its
      // purchase screen instead of a refusal.
      SaveManager.unlockMode((byte)2);
      shoot(0);
      assertTrue(BaseScreen.current instanceof PurchaseScreen);
      key(RIGHT_SOFT);
      dismissDialogs();
      // Declining the offer leaves no BaseScreen open and keeps mode 1 locked.
      assertNull(BaseScreen.current);
      assertFalse(SaveManager.canEnterMode((byte)1));
   }

   @Test(timeout = 20000)
   public void eHelpListsItsTitlesAndShowsTheChosenBody() throws Exception {
      menu();
      shoot(3);
      assertEquals(4, state());
      assertArrayEquals(new String[]{"操作说明", "功能按键", "游戏模式"}, (String[])get(BaseScreen.class, "helpTitles"));
      key(DOWN);
      key(OK);
      // DOWN then OK picks the second help title, whose body lines are compared joined together.
      assertEquals("1键：雷达3键：对话、拾取、进入出口7键：使用快捷道具9键：切换武器", text(get(BaseScreen.class, "helpText")));
      key(RIGHT_SOFT);
      assertEquals(2, state());
   }

   @Test(timeout = 20000)
   public void fCreditsRollToTheirEndBeforeBackLeavesThem() throws Exception {
      menu();
      shoot(4);
      // The credits text must begin with the first two entries of MainMenuScreen.credits, joined
      // together.
      assertTrue(text(get(BaseScreen.class, "creditsText")).startsWith(MainMenuScreen.credits[0] + MainMenuScreen.credits[1]));
      // Back is ignored while the credits roll: the state stays 4 until isCreditsFinished, and
      // only then does back return to 2.
      key(RIGHT_SOFT);
      assertEquals(4, state());
      while(!BaseScreen.isCreditsFinished()) {
         canvas.paint(g);
      }
      key(RIGHT_SOFT);
      assertEquals(2, state());
   }

   @Test(timeout = 20000)
   public void gThePurchaseTextIsTheDescriptorsDescription() throws Exception {
      menu();
      shoot(5);
      assertEquals("无限子弹模式需付费开启，每次2元，通过短信支付。", text(get(scene(), "purPanel")));
      key(RIGHT_SOFT);
      assertEquals(2, state());
   }

   @Test(timeout = 20000)
   public void hPausedByTheHostTheGameShowsThePauseScreenUntilTheFiveKey() throws Exception {
      menu();
      MIDletBridge.getMIDletAccess(Main.self).pauseApp(); // the emulator's window iconified
      MIDletBridge.getMIDletAccess(Main.self).startApp(); // and restored
      assertEquals(GameCanvas.SCR_pause, GameCanvas.screenState);
      // UP leaves the game paused, and only key 53 ('5') returns it to the main screen.
      key(UP);
      assertEquals(GameCanvas.SCR_pause, GameCanvas.screenState);
      key(53);
      assertEquals(GameCanvas.SCR_main, GameCanvas.screenState);
   }

   @Test(timeout = 20000)
   public void tTouchPadsMoveAndShootAndTheBottomCornersAreTheSoftKeys() throws Exception {
      // The touch flag is set and the pads are reloaded before the menu opens. Neither is undone,
      // so they stay in force for x, y and z.
      GameConfig.touchScreen = true;
      GameCanvas.loadTouchPads();
      menu();
      canvas.pointerPressed(40, 310); // the direction pad (80 px, centre 40,280), below its centre
      assertTrue(GameCanvas.isKeyHeld(6));
      canvas.pointerReleased(40, 310);
      assertFalse(GameCanvas.isKeyHeld(6));
      assertEquals("子弹无限的剧情模式", description());
      // Pressing above the pad's centre moves the selection back to the first item, so the fire
      // pad then opens its sub-menu, state 3.
      canvas.pointerPressed(40, 250);
      canvas.pointerReleased(40, 250);
      canvas.pointerPressed(180, 290); // the fire pad (60 px, centre 180,290)
      canvas.pointerReleased(180, 290);
      awaitShot();
      assertEquals(3, state());
      // A press near the bottom-right corner acts as the right soft key and returns the menu to
      // state 2.
      canvas.pointerPressed(235, 315);
      assertEquals(2, state());
   }

   @Test(timeout = 20000)
   public void xStarAndPoundGiveTheDebugOverlayAndTheCheatFormOnlyWithDebugAllowedWhoseKeysPassNoPurchase() throws Exception {
      menu();
      // While debug is not allowed, * draws no red overlay pixels and # leaves the canvas on the
      // display.
      key(42);
      key(35);
      assertEquals(0, red());
      assertSame(canvas, Main.disp.getCurrent());
      GameConfig.load("/cfgtest/config.txt"); // alowDebug=true
      key(42);
      assertTrue(red() > 0);
      String[] cheats = {"free", "allmode"};
      // Each cheat is typed into the Log form's input and confirmed with its okCommand. The
      // display changes outside this thread, so both switches are polled with sleeps.
      for(int i = 0; i < cheats.length; ++i) {
         key(35);
         while(!(Main.disp.getCurrent() instanceof Log)) {
            Thread.sleep(10);
         }
         Log form = (Log)Main.disp.getCurrent();
         ((TextField)get(form, "input")).setString(cheats[i]);
         form.commandAction((Command)get(form, "okCommand"), form);
         while(Main.disp.getCurrent() != canvas) {
            Thread.sleep(10);
         }
      }
      shoot(1); // mode 1, still its offer (d opened mode 2)
      assertTrue(BaseScreen.current instanceof PurchaseScreen);
      key(OK);
      Headless.pay(); // the billing stand-in, unpaid
      // The unpaid purchase ends in the failure dialog. After it closes, the menu is back in state
      // 2 and mode 1 is still locked, so neither cheat unlocks it.
      assertEquals("购买失败", text(get(get(DialogBox.class, "current"), "textPanel")));
      dismissDialogs();
      assertEquals(2, state());
      assertFalse(SaveManager.canEnterMode((byte)1));
   }

   @Test(timeout = 20000)
   public void yExitEndsTheGame() throws Exception {
      menu();
      assertNotNull(MIDletBridge.getMIDletContext(Main.self));
      // Seven downs reach the eighth item, exit. Once it is fired, the emulator holds no MIDlet
      // context for Main.
      shoot(7);
      assertNull(MIDletBridge.getMIDletContext(Main.self));
   }

   @Test(timeout = 20000)
   public void zTheWebLinkAsksTheHostForTheDescriptorsInfoUrl() throws Exception {
      menu();
      // The seventh item asks the host to open a page, and the address Headless recorded must be
      // the descriptor's URL.
      shoot(6);
      assertEquals("http://127.0.0.1:8090/", Headless.requested);
   }
}

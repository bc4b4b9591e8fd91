package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class EventDataTest {
   private static Graphics g;
   private EventData world;

   @BeforeClass
   public static void game() {
      Headless.init();
      new GameCanvas();
      BattleMapScreen.loadImages();
      GameCanvas.instance.mainScreen = new CheckData();
      GameCanvas.instance.mainScreen.state = 3;
      SaveManager.player = new PlayerData(0, 0, 0);
      g = Image.createImage(240, 320).getGraphics();
   }

   @Before
   public void engine() {
      world = GameCanvas.instance.mainScreen.world = new EventData();
      SaveManager.sysUiOpen = false;
      SaveManager.mapUiOpen = false;
      SaveManager.finishedEvents = null;
   }

   private void run(String[][] script) {
      Row row = new Row();
      row.table = script;
      world.runScript(row);
   }

   @Test
   public void presentationStepWaitsForItsResume() {
      run(new String[][]{{"curtain"}, {"sysUi", "1"}});
      world.update();
      assertTrue(world.running);
      assertFalse(SaveManager.sysUiOpen);
      for(int i = 0; i < 200 && world.running; i++) {
         CurtainTransition.draw(g);
         world.update();
      }
      assertTrue(SaveManager.sysUiOpen);
      assertFalse(world.running);
   }

   @Test
   public void enteringATriggerStartsItsEvent() {
      EventData.text = "trigger:\n9\t7\t0\t0,0,20,20\t0\ntriggerEnd\nevent7:\nsysUi\t1\nevent7End\n";
      world.start(9);
      SaveManager.player.setPosition(100, 100);
      world.update();
      assertFalse(SaveManager.sysUiOpen);
      SaveManager.player.setPosition(10, 10);
      world.update();
      assertTrue(SaveManager.sysUiOpen);
      assertTrue(EventData.checkCondition(new short[]{7}));
   }

   @Test
   public void answerPicksItsBranch() {
      run(new String[][]{{"ask", "1", "?"}, {"yes", "sysUi", "1"}, {"no", "mapUi", "1"}});
      for(int i = 0; i < 200; i++) {
         DialogBox.paint(g);
      }
      DialogBox.handleKey(KeyCode.rightSoftCode);
      world.update();
      assertTrue(SaveManager.mapUiOpen);
      assertFalse(SaveManager.sysUiOpen);
   }

   @Test
   public void conditionsNeedEveryFlag() {
      SaveManager.finishedEvents = new int[]{5};
      assertTrue(EventData.checkCondition(null));
      assertTrue(EventData.checkCondition(new short[]{5}));
      assertFalse(EventData.checkCondition(new short[]{5, 6}));
   }

   @Test
   public void countdownEndsInAResume() throws InterruptedException {
      run(new String[][]{{"countdown", "0"}, {"sysUi", "1"}});
      assertTrue(world.running);
      Thread.sleep(5);
      CheckData.renderCountdown(g);
      world.update();
      assertTrue(SaveManager.sysUiOpen);
   }

   @Test
   public void timedFightEndsAtTimeoutWithItsReward() {
      run(new String[][]{{"timer", "1", "21"}, {"fight"}, {"restore"}});
      assertTrue(CheckData.pendingSave);
      CheckData.timerStart -= 2000;
      CheckData.renderTimer(g);
      world.update();
      assertFalse(CheckData.pendingSave);
      assertEquals(0, CheckData.timerDuration);
      assertTrue(EventData.checkCondition(new short[]{21}));
      assertFalse(world.running);
   }
}

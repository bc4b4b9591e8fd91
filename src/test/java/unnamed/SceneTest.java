package unnamed;

import static org.junit.Assert.*;
import static unnamed.Headless.g;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Scenes as a new game plays them, on the data of src/main/resources (scene 101 has exit 1 to 102, box 1, mech 1). */
public class SceneTest {
   /** Headless emulator with RMS in memory, then the start of Main and the data as MainScene loads it. */
   @BeforeClass
   public static void boot() throws Exception {
      Headless.emulator();
      GameConfig.load("/bin/config.txt");
      KeyCode.loadKeyConfig();
      WorkQueue.init();
      GameData.loadUiPositions();
      new GameCanvas();
      Headless.scene();
      // A start scene that another test class left behind (the JVM is shared) would replace the new game's.
      Field f = BattleMapScreen.class.getDeclaredField("changeSceneData");
      f.setAccessible(true);
      f.set(null, null);
   }

   /** Leaves the game as the program does, so no scene carries over to the next test class. */
   @AfterClass
   public static void leave() {
      CheckData.resetGameState();
   }

   /** A new story game from the title menu, loaded and in play. */
   private static CheckData enter() throws Exception {
      SaveManager.setMode((byte)0);
      SaveManager.resetState();
      GameCanvas.instance.showMainScreen();
      CheckData game = GameCanvas.instance.mainScreen;
      awaitScene(game, 101);
      game.state = 3;
      return game;
   }

   private static void awaitScene(CheckData game, int sceneId) throws InterruptedException {
      while(game.hud.getSceneId() != sceneId) {
         Thread.sleep(20);
      }
      Thread.sleep(200);
   }

   private static MechData mech() {
      for(int i = 0; i < CheckData.renderer.objects.length; ++i) {
         if(CheckData.renderer.objects[i].type == 5) {
            return (MechData)CheckData.renderer.objects[i];
         }
      }
      return null;
   }

   @Test(timeout = 20000)
   public void walkingIntoAnExitLoadsTheSceneItLeadsTo() throws Exception {
      CheckData game = enter();
      SaveManager.player.setPosition(464, 240);
      game.hud.paint(g);
      game.hud.update();
      awaitScene(game, 102);
      assertEquals(64, SaveManager.player.x);
      assertEquals(200, SaveManager.player.y);
   }

   @Test(timeout = 20000)
   public void walkingIntoABoxDropsItsCoinsWhichArePickedUpOnce() throws Exception {
      CheckData game = enter();
      int money = SaveManager.money;
      SaveManager.player.setPosition(160, 360);
      while(SaveManager.money == money) {
         game.render(g);
         Thread.sleep(20);
      }
      for(int i = 0; i < 10; ++i) {
         game.render(g);
         Thread.sleep(20);
      }
      assertEquals(money + 50, SaveManager.money);
      assertTrue(ArrayUtil.contains(SaveManager.openedBoxNums, 1));
   }

   @Test(timeout = 30000)
   public void mechAndTaskStatesComeBackFromASaveAndTheKnockedDownMechStaysOutOfTheScene() throws Exception {
      CheckData game = enter();
      MechData mech = mech();
      assertTrue(MechData.checkHit(mech, null, mech.getBounds(-1)));
      game.hud.update();
      assertNull(mech());
      SaveManager.doTasks = StageData.append(null, new StageData((short)1));
      SaveManager.taskStates[SaveManager.doTasks[0].stateIndex] = 4;
      SaveManager.saveGame();
      GameCanvas.instance.resetToMainScreen();
      awaitScene(GameCanvas.instance.mainScreen, 101);
      assertNull(mech());
      assertEquals(1, SaveManager.mechStates[0]);
      assertEquals(1, SaveManager.doTasks.length);
      assertEquals(4, SaveManager.taskStates[SaveManager.doTasks[0].stateIndex]);
   }
}

/*
 * Plays scenes of a headless game from a new story game and checks box coins, a knocked-down mech,
 * task state and save records through SaveManager's static fields. All tests share one booted
 * emulator and the static game state, so each one starts with enter(), which resets the save
 * state, waits for scene 101 and switches enemy AI off. Waits are polling loops with no limit of
 * their own, so only the JUnit timeout ends a scene that never loads.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Headless.g;

import org.junit.BeforeClass;
import org.junit.Test;

/** Scenes as a new game plays them, on the data of src/main/resources (scene 101 has box 1 and mech 1). */
public class SceneTest {
   /** Headless emulator with RMS in memory, then the start of Main and the data as MainScene loads it. */
   @BeforeClass
   public static void boot() throws Exception {
      // Config and key codes are loaded before boot, so the game starts with both.
      Headless.emulator();
      GameConfig.load("/bin/config.txt");
      KeyCode.loadKeyConfig();
      Headless.boot();
   }

   /** A new story game from the title menu, loaded and in play; the enemies stand still, as they are not the subject. */
   private static CheckData enter() throws Exception {
      SaveManager.setMode((byte)0);
      SaveManager.resetState();
      GameCanvas.instance.showMainScreen();
      CheckData game = GameCanvas.instance.mainScreen;
      awaitScene(game, 101);
      // Sets the play state directly instead of waiting for the load to reach it.
      game.state = 3;
      Log.closeAi = true;
      return game;
   }

   /**
    * Polls the HUD's scene id every 20 ms, then waits 200 ms more after it matches.
    */
   private static void awaitScene(CheckData game, int sceneId) throws InterruptedException {
      while(game.hud.getSceneId() != sceneId) {
         Thread.sleep(20);
      }
      Thread.sleep(200);
   }

   /**
    * Returns the first renderer object of type 5, or null when there is none; the tests use null
    * to see that the mech was removed.
    */
   private static MechData mech() {
      for(int i = 0; i < CheckData.renderer.objects.length; ++i) {
         if(CheckData.renderer.objects[i].type == 5) {
            return (MechData)CheckData.renderer.objects[i];
         }
      }
      return null;
   }

   @Test(timeout = 20000)
   public void walkingIntoABoxDropsItsCoinsWhichArePickedUpOnce() throws Exception {
      CheckData game = enter();
      int money = SaveManager.money;
      SaveManager.player.setPosition(160, 360);
      // Renders until the money changes; the ten frames after would show a second pickup, so the
      // total must be exactly 50 more.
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
   public void aKnockedDownMechAndTheTaskTheOpeningGaveAndTheYardFinishedComeBackFromASave() throws Exception {
      CheckData game = enter();
      MechData mech = mech();
      // The mech is hit with its own bounds, box set -1; one HUD update must then drop it from the
      // renderer.
      assertTrue(MechData.checkHit(mech, null, mech.getBounds(-1)));
      game.hud.update();
      assertNull(mech());
      Headless.playOpening();
      game.hud.setChangeSceneData(new short[]{102, 1});
      awaitScene(game, 102);
      // At most 50 frames for task 0 to reach state 4.
      for(int i = 0; i < 50 && SaveManager.taskStates[0] != 4; ++i) {
         game.render(g);
      }
      assertEquals(4, SaveManager.taskStates[0]);
      SaveManager.saveGame();
      // The restarted main screen must resume in scene 102 from the save, with one task still in
      // state 4.
      GameCanvas.instance.resetToMainScreen();
      game = GameCanvas.instance.mainScreen;
      awaitScene(game, 102);
      assertEquals(1, SaveManager.doTasks.length);
      assertEquals(4, SaveManager.taskStates[SaveManager.doTasks[0].stateIndex]);
      // Back in scene 101, the knocked-down mech must not come back.
      game.hud.setChangeSceneData(new short[]{101, 2});
      awaitScene(game, 101);
      assertNull(mech());
   }

   @Test(timeout = 30000)
   public void aSaveRecordThatBreaksOffIsNotTakenInPartButStartsTheGameAfresh() throws Exception {
      CheckData game = enter();
      game.hud.setChangeSceneData(new short[]{102, 1});
      awaitScene(game, 102);
      SaveManager.money = 70;
      SaveManager.saveGame();
      // recordNames and selectedSlot are private, so reflection finds the record name that was
      // just saved.
      String name = ((String[][])Headless.get(SaveManager.class, "recordNames"))[0][((Byte)Headless.get(SaveManager.class, "selectedSlot")).intValue()];
      byte[] record = SaveManager.readRecordStore(name);
      // Drops the last 4 bytes of the record; the restart must then begin in scene 101 with money
      // 0, not the 70 that was saved.
      byte[] cut = new byte[record.length - 4];
      System.arraycopy(record, 0, cut, 0, cut.length);
      SaveManager.writeRecordStore(name, cut);
      GameCanvas.instance.resetToMainScreen();
      awaitScene(GameCanvas.instance.mainScreen, 101);
      assertEquals(0, SaveManager.money);
   }
}

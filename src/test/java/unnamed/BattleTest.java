package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A fight in scene 101 of src/main/resources, where two mech soldiers (role 10) stand. */
public class BattleTest {
   @BeforeClass
   public static void boot() throws Exception {
      Headless.boot();
   }

   /** A new game in play, and one of its mech soldiers. */
   private static CombatRole enter() throws Exception {
      SaveManager.resetState();
      GameCanvas.instance.showMainScreen();
      // The scene loads on another thread, so the test polls until scene 101 is current.
      while(GameCanvas.instance.mainScreen.hud.getSceneId() != 101) {
         Thread.sleep(20);
      }
      Thread.sleep(200);
      GameCanvas.instance.mainScreen.state = 3;
      return (CombatRole)CheckData.findRoleById(10);
   }

   @Test(timeout = 20000)
   public void anEnemyWithinRangeFires() throws Exception {
      CombatRole soldier = enter();
      SaveManager.player.setPosition(soldier.x + 20, soldier.y);
      // Health stats[1] starts at 100; the loop stops at the first hit, capped at 500 updates, so
      // exactly one hit is measured.
      for(int i = 0; i < 500 && SaveManager.player.stats[1] == 100; ++i) {
         GameCanvas.instance.mainScreen.hud.update();
      }
      // the soldier's blade, bullet 1, hurts 8
      assertEquals(92, SaveManager.player.stats[1]);
   }
}

package unnamed;

import static org.junit.Assert.*;
import static unnamed.Headless.g;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Fights in scene 101 of src/main/resources, where two mech soldiers (role 10) stand. */
public class BattleTest {
   @BeforeClass
   public static void boot() throws Exception {
      Headless.emulator();
      GameConfig.screenSize = new short[]{240, 320};
      new GameCanvas();
      WorkQueue.init();
      GameData.loadUiPositions();
      Headless.scene();
   }

   /** A new game in play, and one of its mech soldiers. */
   private static CombatRole enter() throws Exception {
      SaveManager.resetState();
      GameCanvas.instance.showMainScreen();
      while(GameCanvas.instance.mainScreen.hud.getSceneId() != 101) {
         Thread.sleep(20);
      }
      Thread.sleep(200);
      GameCanvas.instance.mainScreen.state = 3;
      return (CombatRole)CheckData.findPartyMemberById(10);
   }

   @Test(timeout = 20000)
   public void aFighterHitByBulletsLosesHpAndDiesAtZero() throws Exception {
      CombatRole soldier = enter();
      SaveManager.player.setPosition(soldier.x - 60, soldier.y);
      for(int hp = soldier.stats[1]; hp > 0; hp = soldier.stats[1]) {
         Projectile.spawn(SaveManager.player, 29, 0, 1, 200, soldier.x - 40, soldier.y - 16, 0, null);
         while(soldier.stats[1] == hp) {
            GameCanvas.instance.mainScreen.hud.update();
         }
         // bullet 29 hurts 10
         assertEquals(Math.max(0, hp - 10), soldier.stats[1]);
      }
      assertEquals(10, soldier.state);
      GameCanvas.instance.mainScreen.hud.update();
      assertFalse(Arrays.asList(CheckData.renderer.objects).contains(soldier));
   }

   @Test(timeout = 20000)
   public void thePlayersDeathOpensTheGameOverMenu() throws Exception {
      CombatRole soldier = enter();
      CheckData game = GameCanvas.instance.mainScreen;
      SaveManager.player.stats[1] = 1;
      SaveManager.player.setPosition(soldier.x + 60, soldier.y);
      Projectile.spawn(soldier, 29, 0, 1, 200, soldier.x + 30, soldier.y - 16, 0, null);
      while(game.subState != 4) {
         game.hud.update();
      }
      assertEquals(10, SaveManager.player.state);
      for(int i = 0; i < 10; ++i) {
         ++GameCanvas.instance.frameCount;
         game.render(g);
      }
      Field shown = BattleMapScreen.class.getDeclaredField("deathState");
      shown.setAccessible(true);
      assertEquals(Byte.valueOf((byte)2), shown.get(game.hud));
   }

   @Test(timeout = 20000)
   public void anEnemyWithinRangeFires() throws Exception {
      CombatRole soldier = enter();
      SaveManager.player.setPosition(soldier.x + 20, soldier.y);
      while(SaveManager.player.stats[1] == 100) {
         GameCanvas.instance.mainScreen.hud.update();
      }
      // the soldier's blade, bullet 1, hurts 8
      assertEquals(92, SaveManager.player.stats[1]);
   }
}

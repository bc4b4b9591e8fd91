package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigFilesTest {
   @BeforeClass
   public static void device() {
      Headless.init();
   }

   @Test
   public void configKeysMatchWholeNamesAndEmptyTogglesKeepDefaults() {
      GameConfig.load("/cfgtest/config.txt");
      assertTrue(GameConfig.allowMusic);
      assertTrue(GameConfig.allowDebug);
      assertFalse(GameConfig.cacheTxt);
      assertEquals(2, GameConfig.cacheTxtGroup);
      assertTrue(GameConfig.outline);
      assertTrue(GameConfig.fillMapBackColor);
      assertFalse(GameConfig.useGlassMirror);
      assertArrayEquals(new short[]{240, 320}, GameConfig.screenSize);
      assertArrayEquals(new String[]{"a", "b"}, GameConfig.crack);
      assertEquals(" ", GameConfig.model);
   }

   @Test
   public void keyFileOverridesOnlyTheCodesItGives() {
      KeyCode.loadKeyConfig();
      assertEquals(1, KeyCode.mapKey(38, false));
      assertEquals(6, KeyCode.mapKey(-2, false));
      assertEquals(5, KeyCode.mapKey(-4, false));
      assertEquals(998, KeyCode.mapKey(-21, false));
      assertEquals(50, KeyCode.mapKey(99, false));
      assertEquals(1, KeyCode.mapKey(99, true));
      assertEquals(49, KeyCode.mapKey(49, false));
   }

   @Test
   public void settingsGiveTheStartScenesAndTheShopNumber() {
      GameData.loadSettings();
      assertArrayEquals(new short[]{101, 1}, GameData.storyDefaults);
      assertArrayEquals(new short[]{201, 1}, GameData.existDefaults);
      assertEquals(1, GameData.smsItemShopNum);
      assertFalse(GameData.firstBuffer);
      assertTrue(GameData.editionMismatch);
      assertNull(SaveManager.finishedEvents);
   }
}

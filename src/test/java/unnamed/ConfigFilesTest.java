/*
 * Loads the test file /cfgtest/config.txt into GameConfig's static fields and checks the toggles,
 * the cache group, the crack list and the model string it yields.
 */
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
      assertFalse(GameConfig.cacheTxt);
      assertEquals(2, GameConfig.cacheTxtGroup);
      assertTrue(GameConfig.outline);
      assertTrue(GameConfig.fillMapBackColor);
      assertFalse(GameConfig.useGlassMirror);
      assertArrayEquals(new String[]{"a", "b"}, GameConfig.crack);
      assertEquals(" ", GameConfig.model);
   }
}

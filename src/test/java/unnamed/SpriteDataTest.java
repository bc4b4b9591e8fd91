/*
 * Loads a small test sprite and checks its animation and frame counts, its bounds, and the boxes
 * placed at a position, flipped or not, plus the empty frame a missing file gives.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteDataTest {
   @BeforeClass
   public static void device() {
      Headless.init();
   }

   @Test
   public void readsAnimationsFramesAndBoxes() {
      SpriteData data = new SpriteData();
      assertTrue(data.load("/avtest/two.av"));
      assertEquals(2, data.getAnimationCount());
      assertEquals(2, data.getFrameCount(1));
      assertArrayEquals(new short[]{-4, -8, 8, 8}, data.getBounds(1, 0));
      // Flipping mirrors each box about x 100: the box at offset +2 with width 4 goes from 102 to
      // 100-2-4 = 94, and the one at -4 with width 8 stays at 96.
      assertArrayEquals(new short[]{96, 42, 8, 8, 102, 48, 4, 4}, data.getBoxes(1, 0, 100, 50, 2, false));
      assertArrayEquals(new short[]{96, 42, 8, 8, 94, 48, 4, 4}, data.getBoxes(1, 0, 100, 50, 2, true));
      assertArrayEquals(new short[]{100, 46, 2, 2}, data.getBoxes(1, 0, 100, 50, 3, false));
      assertNull(data.getBoxes(1, 1, 100, 50, 2, false));
   }

   @Test
   public void missingFileGivesOneEmptyFrame() {
      // A missing file still yields one animation of one frame with zero bounds and no boxes.
      SpriteData data = ResourceLoader.loadSprite("/avtest/none.av", "pics", null, null, null, null, -1, false, false, -1);
      assertEquals(1, data.getAnimationCount());
      assertEquals(1, data.getFrameCount(0));
      assertArrayEquals(new short[4], data.getBounds());
      assertNull(data.getBoxes(0, 0, 0, 0, 1, false));
   }
}

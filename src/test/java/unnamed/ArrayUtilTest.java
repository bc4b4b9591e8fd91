/*
 * Checks ArrayUtil's table parsing, angle and distance helpers, rectangle overlap and index
 * cycling on inputs small enough to trace by hand.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArrayUtilTest {
   @BeforeClass
   public static void device() {
      Headless.init();
   }

   @Test
   public void sectionRowsKeepEmptyCellsAndPadMissingOnesWithNull() {
      // In section x the doubled tab gives an empty cell, the blank CRLF line gives no row and the
      // short row d is padded with nulls to three cells; section n uses LF and =, and the empty 1=
      // gives a null row.
      String t = "x:\r\na\t\tc\r\n\r\nd\r\nxEnd\r\nn:\n0=48\n1=\n2=50,99\nend";
      String[][] rows = ArrayUtil.parseSection(t, "x:", "xEnd", null, "\t");
      assertArrayEquals(new String[]{"a", "", "c"}, rows[0]);
      assertArrayEquals(new String[]{"d", null, null}, rows[1]);
      assertEquals(2, rows.length);
      assertNull(ArrayUtil.parseSection(t, "y:", "yEnd", null, "\t"));
      assertArrayEquals(new short[][]{{48}, null, {50, 99}}, ArrayUtil.parseShortTable(t, "n:", "end", "="));
   }

   @Test
   public void touchPadSectorsAndRadius() {
      // Angles are whole degrees with y growing downward: (20,-20) gives 315 and (-20,10) gives
      // 153 from 153.4; the 3-4 offset is 5 apart.
      assertEquals(90, ArrayUtil.angle(100, 100, 100, 130));
      assertEquals(315, ArrayUtil.angle(0, 0, 20, -20));
      assertEquals(153, ArrayUtil.angle(0, 0, -20, 10));
      assertEquals(5, ArrayUtil.distance(10, 10, 13, 14));
      assertEquals(6, ArrayUtil.angleToDirection(ArrayUtil.angle(0, 0, 1, 3), false));
   }

   @Test
   public void radarDotsInsideTheSquareCount() {
      assertFalse(ArrayUtil.intersects(0, 0, 10, 10, 10, 0, 5, 5));
      assertTrue(ArrayUtil.intersects(new short[]{0, 0, 1, 1, 8, 8, 4, 4}, new short[]{10, 10, 5, 5}));
      assertFalse(ArrayUtil.intersects(null, new short[]{10, 10, 5, 5}));
   }

   @Test
   public void cycleIndexWrapsOrClamps() {
      // With wrap true, 2 under code 5 becomes 0 and 0 under code 1 becomes 2; with wrap false 2
      // and 0 stay at their bounds, and code 8 leaves 1 as it is.
      assertEquals(0, ArrayUtil.cycleIndex(2, 0, 2, 5, true));
      assertEquals(2, ArrayUtil.cycleIndex(0, 0, 2, 1, true));
      assertEquals(2, ArrayUtil.cycleIndex(2, 0, 2, 6, false));
      assertEquals(0, ArrayUtil.cycleIndex(0, 0, 4, 2, false));
      assertEquals(1, ArrayUtil.cycleIndex(1, 0, 2, 8, true));
   }
}

/*
 * checkCondition passes only when every listed flag is in SaveManager.finishedEvents; a null list
 * passes, and one missing flag fails it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class EventDataTest {
   @BeforeClass
   public static void device() {
      Headless.init();
   }

   @Test
   public void conditionsNeedEveryFlag() {
      SaveManager.finishedEvents = new int[]{5};
      assertTrue(EventData.checkCondition(null));
      assertTrue(EventData.checkCondition(new short[]{5}));
      assertFalse(EventData.checkCondition(new short[]{5, 6}));
   }
}

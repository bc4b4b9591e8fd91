/*
 * Checks ResourceLoader's byte cache: reads under one group share one array until that group alone
 * is cleared, and a missing image loads as null.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceLoaderTest {
   @BeforeClass
   public static void device() {
      Headless.init();
   }

   @Test
   public void cachesByGroupUntilThatGroupIsCleared() {
      String path = "/avtest/two.av";
      byte[] data = ResourceLoader.readBytes(path, 1);
      assertNotNull(data);
      assertSame(data, ResourceLoader.readBytes(path, 1));
      // Group -1 is not cached, so two reads give two distinct arrays.
      assertNotSame(ResourceLoader.readBytes(path, -1), ResourceLoader.readBytes(path, -1));
      ResourceLoader.clearCache(2);
      assertSame(data, ResourceLoader.readBytes(path, 1));
      ResourceLoader.clearCache(1);
      assertNotSame(data, ResourceLoader.readBytes(path, 1));
      assertNull(ResourceLoader.loadImage("/avtest/none.png", 1));
   }
}

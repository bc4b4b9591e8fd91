/*
 * Paints overlays onto a screen-sized image from Headless.canvasImage and checks single pixels
 * with alpha masked off; each fader frame goes onto a freshly whitened screen, so the pixel shows
 * only the overlay's current shade.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class OverlayTest {
   private static final Image img = Headless.canvasImage();
   private static final Graphics g = img.getGraphics();

   private static int pixel(int x, int y) {
      int[] px = new int[1];
      img.getRGB(px, 0, 1, x, y, 1, 1);
      return px[0] & 0xFFFFFF;
   }

   private static void paint(Fader f) {
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, img.getWidth(), img.getHeight());
      f.paint(g);
   }

   @Test
   public void faderDarkensToBlackThenClearsAgain() {
      Fader f = new Fader();
      f.fadeIn();
      paint(f);
      assertFalse(f.isDone());
      // Twenty frames bound the wait; isDone must turn true within them.
      for(int i = 0; i < 20 && !f.isDone(); i++) paint(f);
      assertTrue(f.isDone());
      assertEquals(0, pixel(5, 5));
      f.fadeOut();
      paint(f);
      assertFalse(f.isDone());
      for(int i = 0; i < 20 && !f.isDone(); i++) paint(f);
      assertTrue(f.isDone());
      assertEquals(0xFFFFFF, pixel(5, 5));
   }

   @Test
   public void dialogFrameOpensToItsBox() {
      g.setColor(0);
      g.fillRect(0, 0, img.getWidth(), img.getHeight());
      OptionPanel frame = new OptionPanel(1, 15, 40, 120, 60, 3);
      assertFalse(frame.isDone());
      for(int i = 0; i < 10 && !frame.isDone(); i++) frame.paint(g);
      assertTrue(frame.isDone());
      // The box spans 15..134 across and 40..99 down, since 15+120-1 is 134 and 40+60-1 is 99, so
      // both corners take the frame colour.
      assertEquals(3491679, pixel(15, 40));
      assertEquals(3491679, pixel(134, 99));
   }
}

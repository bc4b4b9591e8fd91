/*
 * Tests how TextPanel draws text by painting it into one shared off-screen image and counting
 * coloured pixels in each text row. clear wipes the whole image first, so only pixels the panel
 * drew are counted. count reads one row band and sorts its pixels into red or white. Every test
 * clears the image before judging a paint, because the image and its Graphics are shared by all
 * tests.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextPanelTest {
   private static final Image img = Headless.canvasImage();
   private static final Graphics g = img.getGraphics();

   private static void clear(int rgb) {
      // The clip is reset first so the fill covers the whole image even if an earlier paint left a
      // narrower clip.
      g.setClip(0, 0, img.getWidth(), img.getHeight());
      g.setColor(rgb);
      g.fillRect(0, 0, img.getWidth(), img.getHeight());
   }

   // counts the red (red) or white (!red) text pixels in text row `row`
   private static int count(int row, boolean red) {
      // Text row r is the band from y = r * lineHeight down to (r + 1) * lineHeight - 1, across
      // the full width.
      int[] px = new int[img.getWidth() * ArrayUtil.lineHeight];
      img.getRGB(px, 0, img.getWidth(), 0, row * ArrayUtil.lineHeight, img.getWidth(), ArrayUtil.lineHeight);
      int n = 0;
      for(int i = 0; i < px.length; i++) {
         int r = px[i] >> 16 & 255, gr = px[i] >> 8 & 255, b = px[i] & 255;
         // The red test needs R > 64 with G and B below 32, and the white test needs all three
         // above 64. So 200,20,20 counts as red, 200,200,200 counts as white, and the black
         // background counts as neither.
         if(r > 64 && (red ? gr < 32 && b < 32 : gr > 64 && b > 64)) n++;
      }
      return n;
   }

   @Test
   public void colourRunKeepsItsColourAcrossWrappedLines() {
      TextPanel p = new TextPanel(0, 0, 60, 200, 0, (byte) 1);
      p.setText("ab<0xFF0000mmmmmmmmmmmmmmmm>xy", null, 20, 0xFFFFFF);
      int rows = p.getContentHeight() / ArrayUtil.lineHeight;
      assertTrue(rows >= 3);
      clear(0);
      p.paint(g);
      assertTrue(count(0, true) > 0);
      assertTrue(count(0, false) > 0);
      assertTrue(count(1, true) > 0);
      // Row 1 holds red pixels but no white ones, so the wrapped part of the red run keeps its
      // colour.
      assertEquals(0, count(1, false));
      assertTrue(count(rows - 1, false) > 0);
   }

   @Test
   public void typewriterTypesTheTextOutThenFinishes() {
      TextPanel p = new TextPanel(0, 0, 60, 200, 0, (byte) 3);
      p.setText("typed|out", "|", 20, 0xFFFFFF, 0);
      clear(0);
      p.paint(g);
      assertFalse(p.isFinished());
      // After the first paint, row 1 still has no white pixels, so the text is not yet fully
      // drawn.
      assertEquals(0, count(1, false));
      for(int i = 0; i < 20; i++) p.paint(g);
      assertTrue(p.isFinished());
      assertTrue(count(1, false) > 0);
   }

   @Test
   public void confirmKeyShowsTheWholeTextAtOnce() {
      TextPanel p = new TextPanel(0, 0, GameCanvas.instance.width, 200, 0, (byte) 3);
      p.setText("abcdefghijabcdefghijabcdefghijabcdefghij", null, 20, 0xFFFFFF);
      p.paint(g);
      // Key 8 is sent after one paint, and five more paints are then enough for isFinished, though
      // the text is forty characters long.
      p.scrollKey(8);
      for(int i = 0; i < 5; i++) p.paint(g);
      assertTrue(p.isFinished());
   }
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scene's map, read from a /map/ text file of key=value lines: width, height, image (a tile sheet in
 * /map/<dir>/), tile (cell w,h), bottom and top (grids of 1-based sheet cells "a,b|c,d", 0 = none) and
 * rect<t> (packed x,y,w,h lists by type: 1 wall, 4 black-out, 5 wall that hides, 6 and 7 stop shots).
 */
public final class TileMap {
   private short width;
   private short height;
   private String image;
   private short[] tile;
   private short[][] bottom;
   private short[][] top;
   /**
    * Indexed by rect type 1 to 7; slot 0 is never loaded and stays null.
    */
   private short[][] rects = new short[8][];
   private Image tiles;
   private int viewX;
   private int viewY;
   private int viewW;
   private int viewH;

   public final void load(String path) {
      String t = ArrayUtil.readText(path);
      this.width = (short)ArrayUtil.getIntValue(t, "width");
      this.height = (short)ArrayUtil.getIntValue(t, "height");
      this.image = ArrayUtil.getString(t, "image");
      // tile holds the cell width and height in pixels, used as the draw step.
      this.tile = ArrayUtil.readShorts(t, "tile");
      // Rows are split on "|" and cells on ",".
      this.bottom = ArrayUtil.splitShortGrid(ArrayUtil.getString(t, "bottom"), "|", ",");
      this.top = ArrayUtil.splitShortGrid(ArrayUtil.getString(t, "top"), "|", ",");
      for(int k = 1; k < this.rects.length; ++k) {
         this.rects[k] = ArrayUtil.readShorts(t, "rect" + k);
      }
   }

   // The mode is the cache group of the sheet (0: released with the scene).
   public final void loadTiles(String dir, int mode) {
      if(this.image != null) {
         // Without an image key, tiles stays null and paintCells draws nothing.
         this.tiles = ArrayUtil.loadImage(null, "/map/" + dir + "/" + this.image, mode, true);
      }
   }

   public final short getWidth() {
      return this.width;
   }

   public final short getHeight() {
      return this.height;
   }

   /**
    * The view rectangle is in map pixels and limits which cells paintCells draws.
    */
   public final void setView(int x, int y, int w, int h) {
      this.viewX = x;
      this.viewY = y;
      this.viewW = w;
      this.viewH = h;
   }

   public final void paintBottom(Graphics g, int x, int y) {
      this.paintCells(g, this.bottom, x, y);
   }

   public final void paintTop(Graphics g, int x, int y) {
      this.paintCells(g, this.top, x, y);
   }

   // Only the cells inside the view are drawn, at x,y plus their offset from the view origin.
   private void paintCells(Graphics g, short[][] cells, int x, int y) {
      if(cells == null || this.tiles == null || this.tile == null) {
         return;
      }
      int tw = this.tile[0];
      int th = this.tile[1];
      // Rows run from the one holding the view top until a row starts below the view: th 16, viewY
      // 40, viewH 100 draws rows 2 to 8.
      for(int r = Math.max(0, this.viewY / th); r < cells.length && r * th < this.viewY + this.viewH; ++r) {
         // A null or short row just ends early; cells past its length are not drawn.
         for(int c = Math.max(0, this.viewX / tw); cells[r] != null && c < cells[r].length && c * tw < this.viewX + this.viewW; ++c) {
            // 0 means no tile; a cell value n draws sheet frame n-1.
            if(cells[r][c] > 0) {
               ArrayUtil.drawFrame(g, this.tiles, tw, th, cells[r][c] - 1, x + c * tw - this.viewX, y + r * th - this.viewY, Graphics.LEFT | Graphics.TOP, 0);
            }
         }
      }
   }

   // Outlines every rectangle in world coordinates (the caller translates by the view).
   public final void paintDebug(Graphics g) {
      g.setColor(0xFF8000);
      for(int k = 1; k < this.rects.length; ++k) {
         for(int i = 0; this.rects[k] != null && i + 3 < this.rects[k].length; i += 4) {
            // Here w and h are passed as they are, so each outline is one pixel wider and taller
            // than its rectangle.
            g.drawRect(this.rects[k][i], this.rects[k][i + 1], this.rects[k][i + 2], this.rects[k][i + 3]);
         }
      }
   }

   public final short[] getRects(int type) {
      // type must be 0 to 7, or the array index throws; type 0 is always null.
      return this.rects[type];
   }
}

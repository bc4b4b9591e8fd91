package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The data of an .av file, UTF-8 text:
 * <pre>
 * img=a.png,b.png          images, in the folder imageName beside the .av
 * frame:
 * 0=0,0,0,16,16,-8,-8      img,sx,sy,w,h,dx,dy: drawn at x+dx,y+dy; flipped at x-dx-w, mirrored
 * frameEnd
 * anim:
 * 0=0,1                    the frames of animation 0
 * animEnd
 * box:                     optional: frame=type,x,y,w,h,... relative to x,y
 * 0=1,-8,-4,16,4
 * boxEnd
 * </pre>
 * A missing or broken file leaves one animation of one empty frame.
 */
public final class SpriteData {
   public Image[] effectImage;
   public int effectMode;
   private Image[] images = new Image[0];
   private String folder;
   private String[] imageNames;
   /**
    * By default animation 0 is frame 0, an empty frame, so an unloaded object draws nothing and
    * gives zero bounds.
    */
   private short[][] frames = new short[][]{new short[0]};
   private short[][] anims = new short[][]{new short[1]};
   private short[][] boxes = new short[1][];

   public final boolean load(String path) {
      String text = ArrayUtil.readText(path);
      String[][] f = ArrayUtil.parseSection(text, "frame:", "frameEnd", null, "=");
      String[][] a = ArrayUtil.parseSection(text, "anim:", "animEnd", null, "=");
      // On a fresh object a failure keeps the defaults, and with no image names loadImages loads
      // nothing.
      if(f == null || a == null || f.length == 0 || a.length == 0) {
         return false;
      }

      this.frames = new short[f.length][];
      for(int i = 0; i < f.length; ++i) {
         this.frames[i] = values(f[i]);
      }

      this.anims = new short[a.length][];
      for(int i = 0; i < a.length; ++i) {
         this.anims[i] = values(a[i]);
      }

      // One slot per frame, and frames without a box row stay null.
      this.boxes = new short[f.length][];
      String[][] b = ArrayUtil.parseSection(text, "box:", "boxEnd", null, "=");
      for(int i = 0; b != null && i < b.length; ++i) {
         int k = ArrayUtil.parseShort(b[i][0]);
         short[] v = values(b[i]);
         // Box rows beyond the frame count are ignored, and several rows for one frame are
         // appended together.
         for(int j = 0; k < f.length && j < v.length; ++j) {
            this.boxes[k] = ArrayUtil.append(this.boxes[k], v[j]);
         }
      }

      this.folder = path.substring(0, path.lastIndexOf('/') + 1);
      this.imageNames = ArrayUtil.getStringArray(text, "img");
      return true;
   }

   private static short[] values(String[] row) {
      return row.length > 1 && row[1] != null && row[1].length() > 0?ArrayUtil.splitShorts(row[1], ","):new short[0];
   }

   /**
    * Names in fromNames are replaced by toNames; colours in fromColors by toColors, in uncached
    * copies.
    */
   public final void loadImages(String imageName, String[] fromNames, String[] toNames, int[] fromColors, int[] toColors, int n, boolean flipped, boolean b, int group) {
      this.images = new Image[this.imageNames == null?0:this.imageNames.length];
      for(int i = 0; i < this.images.length; ++i) {
         String name = this.imageNames[i];
         // Swaps chain: with from {a, b} and to {b, c}, name a ends as c.
         for(int k = 0; fromNames != null && k < fromNames.length; ++k) {
            if(name.equals(fromNames[k])) {
               name = toNames[k];
            }
         }

         // With colour swaps the image is read uncached, so the group never keeps the plain image.
         this.images[i] = ResourceLoader.loadImage(this.folder + imageName + "/" + name, fromColors == null?group:-1);
         if(fromColors != null && this.images[i] != null) {
            // Alpha 100 leaves transparency as it is.
            this.images[i] = recolor(this.images[i], fromColors, toColors, 100);
         }
      }

   }

   /** Copies of the images at alpha percent, drawn while effectMode is set. */
   public final void createEffect(int alpha, int mode) {
      this.effectImage = new Image[this.images.length];
      for(int i = 0; i < this.images.length; ++i) {
         if(this.images[i] != null) {
            this.effectImage[i] = recolor(this.images[i], null, null, alpha);
         }
      }

   }

   private static Image recolor(Image image, int[] from, int[] to, int alpha) {
      int w = image.getWidth();
      int h = image.getHeight();
      int[] px = new int[w * h];
      image.getRGB(px, 0, w, 0, 0, w, h);
      for(int i = 0; i < px.length; ++i) {
         for(int k = 0; from != null && k < from.length; ++k) {
            // Compared without alpha, the first match wins and the pixel keeps its alpha.
            if((px[i] & 0xffffff) == from[k]) {
               px[i] = px[i] & 0xff000000 | to[k];
               break;
            }
         }

         // The >>> shift keeps alpha unsigned, so 255 at 50 percent gives 127.
         px[i] = ((px[i] >>> 24) * alpha / 100) << 24 | px[i] & 0xffffff;
      }

      // true keeps the alpha channel.
      return Image.createRGBImage(px, w, h, true);
   }

   public final int getAnimationCount() {
      return this.anims.length;
   }

   public final int getFrameCount(int anim) {
      return anim >= 0 && anim < this.anims.length?this.anims[anim].length:0;
   }

   /** Index into frames, or -1 when anim or frame is out of range. */
   private int frameAt(int anim, int frame) {
      return frame >= 0 && frame < this.getFrameCount(anim) && this.anims[anim][frame] >= 0 && this.anims[anim][frame] < this.frames.length?this.anims[anim][frame]:-1;
   }

   /** {dx,dy,w,h} of a frame; zeros for an empty frame. */
   public final short[] getBounds(int anim, int frame) {
      int i = this.frameAt(anim, frame);
      short[] f = i < 0?null:this.frames[i];
      // Frames with fewer than seven values count as empty.
      return f != null && f.length >= 7?new short[]{f[5], f[6], f[3], f[4]}:new short[4];
   }

   public final short[] getBounds() {
      return this.getBounds(0, 0);
   }

   public final short[] getRect() {
      return this.getBounds(0, 0);
   }

   /** The boxes of one type in a frame, placed at x,y and packed x,y,w,h; null when there are none. */
   public final short[] getBoxes(int anim, int frame, int x, int y, int type, boolean flipped) {
      int i = this.frameAt(anim, frame);
      short[] b = i < 0?null:this.boxes[i];
      short[] result = null;
      // Five values per box, and a trailing partial box is ignored.
      for(int k = 0; b != null && k + 4 < b.length; k += 5) {
         if(b[k] == type) {
            // Mirrors about x, so x 100 with box x 2 and w 10 gives 88 flipped and 102 unflipped.
            result = ArrayUtil.append(result, flipped?x - b[k + 1] - b[k + 3]:x + b[k + 1]);
            result = ArrayUtil.append(result, y + b[k + 2]);
            result = ArrayUtil.append(result, b[k + 3]);
            result = ArrayUtil.append(result, b[k + 4]);
         }
      }

      return result;
   }

   public final void draw(Graphics g, int anim, int frame, int x, int y, boolean flipped) {
      int i = this.frameAt(anim, frame);
      short[] f = i < 0?null:this.frames[i];
      // Effect images are used only once createEffect has run.
      Image[] imgs = this.effectMode != 0 && this.effectImage != null?this.effectImage:this.images;
      if(f != null && f.length >= 7 && f[0] < imgs.length && imgs[f[0]] != null) {
         // transform 2 is Sprite.TRANS_MIRROR; 20 is TOP | LEFT
         g.drawRegion(imgs[f[0]], f[1], f[2], f[3], f[4], flipped?2:0, flipped?x - f[5] - f[3]:x + f[5], y + f[6], 20);
      }

   }
}

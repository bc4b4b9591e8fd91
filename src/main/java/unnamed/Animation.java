/*
 * Wraps a SpriteData with a current animation index, frame and flip flag, and hands these, with
 * the entity position, to SpriteData for drawing and box lookups. Until one of the load methods
 * succeeds, the box and count queries return null or 0 and painting does nothing. Callers pick an
 * animation with setAnimation and then step it with advanceFrame or setFrame, which keep the frame
 * within that animation's frame count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animation extends Entity {
   public SpriteData spriteData;
   private short animIndex;
   private short frame;
   boolean flipped;
   boolean foreground;

   public final int getAnimIndex() {
      return this.animIndex;
   }

   public final int getAnimCount() {
      return this.spriteData != null?this.spriteData.getAnimationCount():0;
   }

   /**
    * Boxes come back as runs of four shorts (x, y, width, height), as paintBounds reads them,
    * placed by SpriteData using the entity position and flip flag.
    */
   public final short[] getBounds(int boxType) {
      if(this.spriteData != null) {
         return this.spriteData.getBoxes(this.animIndex, this.frame, this.x, this.y, boxType, this.flipped);
      } else {
         return null;
      }
   }

   public final short[] getBoxesAt(int anim, int frameIndex, int boxType) {
      if(this.spriteData != null) {
         return this.spriteData.getBoxes(anim, frameIndex, this.x, this.y, boxType, this.flipped);
      } else {
         return null;
      }
   }

   public final short[] getBounds() {
      return this.spriteData != null?this.spriteData.getBounds(this.animIndex, this.frame):null;
   }

   /**
    * Both arguments are ignored, so the result is always the bounds of animation 0, frame 0.
    */
   public final short[] getDefaultBounds(int anim, int frameIndex) {
      return this.spriteData != null?this.spriteData.getBounds(0, 0):null;
   }

   public final int getFrame() {
      return this.frame;
   }

   public final int getCurrentFrameCount() {
      return this.animIndex >= 0 && this.spriteData != null?this.spriteData.getFrameCount(this.animIndex):0;
   }

   public final int getFrameCountOf(int anim) {
      return this.animIndex >= 0 && this.spriteData != null?this.spriteData.getFrameCount(anim):0;
   }

   public final short[] getFlippedRect() {
      if(!this.flipped) {
         return this.spriteData.getRect();
      } else {
         short[] rect = this.spriteData.getRect();
         // Mirrors the rectangle across x = 0, so the new left edge is the negated old right edge.
         // For example, x 2 with width 8 becomes x -10 with width 8, and y and height are
         // unchanged.
         return new short[]{(short)(-(rect[0] + rect[2])), rect[1], rect[2], rect[3]};
      }
   }

   public final void advanceFrame(boolean loop) {
      // Steps forward until the last frame. There it wraps to 0 when loop is set and otherwise
      // holds. For example, with 4 frames, frame 3 goes to 0 or stays at 3.
      if(this.frame < this.getFrameCountOf(this.animIndex) - 1) {
         ++this.frame;
      } else if(loop) {
         this.frame = 0;
      }

   }

   public final void paint(Graphics graphics) {
      if(this.visible && this.spriteData != null) {
         this.spriteData.draw(graphics, this.animIndex, this.frame, this.x, this.y, this.flipped);
      }

   }

   public final void drawAt(Graphics graphics, int drawX, int drawY) {
      if(this.visible && this.spriteData != null) {
         this.spriteData.draw(graphics, this.animIndex, this.frame, (short)drawX, (short)drawY, this.flipped);
      }

   }

   public final void paintBounds(Graphics graphics) {
      // Outlines box types 1, 2 and 3, each in its own colour, reading four shorts per box; a null
      // list is skipped.
      short[] boxes = this.getBoxesAt(this.animIndex, this.frame, 1);
      graphics.setColor(16711680);

      int i;
      for(i = 0; boxes != null && i < boxes.length; i += 4) {
         graphics.drawRect(boxes[i], boxes[i + 1], boxes[i + 2], boxes[i + 3]);
      }

      boxes = this.getBoxesAt(this.animIndex, this.frame, 2);
      graphics.setColor(255);

      for(i = 0; boxes != null && i < boxes.length; i += 4) {
         graphics.drawRect(boxes[i], boxes[i + 1], boxes[i + 2], boxes[i + 3]);
      }

      boxes = this.getBoxesAt(this.animIndex, this.frame, 3);
      graphics.setColor(16711935);

      for(i = 0; boxes != null && i < boxes.length; i += 4) {
         graphics.drawRect(boxes[i], boxes[i + 1], boxes[i + 2], boxes[i + 3]);
      }

   }

   public final boolean loadSprite(String dataName, String imageName, int loadMode) {
      this.spriteData = ResourceLoader.loadSprite(dataName, imageName, null, null, null, null, -1, this.flipped, false, loadMode);
      if(this.spriteData != null) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean loadSpriteNamed(String dataName, String imageName, String[] fromNames, String[] toNames, int loadMode) {
      return this.loadSpriteIndexed(dataName, imageName, fromNames, toNames, null, null, loadMode);
   }

   public final boolean loadSpriteIndexed(String dataName, String imageName, String[] fromNames, String[] toNames, int[] fromColors, int[] toColors, int loadMode) {
      if(fromColors == null && toColors == null) {
         this.spriteData = ResourceLoader.loadSprite(dataName, imageName, fromNames, toNames, null, null, -1, this.flipped, false, loadMode);
         if(this.spriteData != null) {
            return true;
         } else {
            return false;
         }
      } else {
         this.spriteData = new SpriteData();
         // Colour remapping bypasses ResourceLoader: the data file goes into a fresh SpriteData
         // and the images are loaded with the colour maps. Success depends only on the data file
         // loading.
         if(this.spriteData.load(dataName)) {
            this.spriteData.loadImages(imageName, fromNames, toNames, fromColors, toColors, -1, this.flipped, false, loadMode);
            return true;
         } else {
            return false;
         }
      }
   }

   public final void setAnimation(int anim) {
      if(anim < 0) {
         return;
      }

      // An index past the last animation leaves animIndex unchanged, but the frame is still
      // clamped below.
      if(anim <= this.getAnimCount() - 1) {
         this.animIndex = (short)anim;
      }

      // Pulls a frame that runs past the end back to the last frame, so frame 5 on a 3-frame
      // animation becomes 2. Nothing changes when the animation has no frames.
      if(this.frame > this.getFrameCountOf(this.animIndex) - 1 && this.getFrameCountOf(this.animIndex) - 1 >= 0) {
         this.frame = (short)(this.getFrameCountOf(this.animIndex) - 1);
      }

   }

   public final void setFrame(int frameIndex) {
      if(frameIndex <= this.getFrameCountOf(this.animIndex) - 1) {
         this.frame = (short)frameIndex;
      }

   }
}

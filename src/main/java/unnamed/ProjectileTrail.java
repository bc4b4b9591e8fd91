/*
 * Moves a projectile that can home in on a target, drawn as a head sprite followed by tail sprites
 * at its earlier positions. trail holds x, y pairs with the head first and older positions after
 * it. Each update shifts the pairs back one slot, moves the head by the current velocity and,
 * after a short delay, turns the angle toward the target. updateVelocity turns the angle into both
 * the head's direction animation and the velocity, so it runs after every change to the angle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProjectileTrail {
   private Animation headSprite;
   private Animation tailSprite;
   private short[] trail;
   private byte speed;
   /**
    * The largest turn per update, in degrees. Steering moves the angle by exactly this amount or
    * not at all.
    */
   private byte turnRate = 30;
   /**
    * The number of updates to wait, while a target is set, before steering begins.
    */
   private byte delay;
   public long velocityX;
   public long velocityY;
   public short angle;
   private byte heightOffset;
   private Entity target;

   public ProjectileTrail(int startAngle, int startX, int startY, byte speed, byte heightOffset, String headName, String tailName, Entity target) {
      this.headSprite = ArrayUtil.loadAnimation(null, new StringBuffer().append("/battle/").append(headName).toString(), 1, false);
      if(tailName != null) {
         this.tailSprite = ArrayUtil.loadAnimation(null, new StringBuffer().append("/battle/").append(tailName).toString(), 1, false);
      } else {
         this.tailSprite = new Animation();
      }

      this.angle = (short)(startAngle % 360);
      this.speed = speed;
      this.target = target;
      this.heightOffset = heightOffset;
      this.delay = 3;
      if(this.tailSprite != null) {
         // + binds before <<, so this is one pair for the head plus one per tail frame; 4 tail
         // frames give 10 shorts. With no tail name, the empty Animation has 0 frames and only the
         // head pair remains.
         this.trail = new short[1 + this.tailSprite.getCurrentFrameCount() << 1];

         for(int i = 0; i < this.trail.length - 1; i += 2) {
            this.trail[i] = (short)startX;
            this.trail[i + 1] = (short)startY;
         }
      }

      this.updateVelocity();
   }

   public final void update() {
      // Copies from the oldest pair down, so each slot takes the one before it before that one is
      // overwritten.
      for(int i = this.trail.length - 2; i >= 2; i -= 2) {
         this.trail[i] = this.trail[i - 2];
         this.trail[i + 1] = this.trail[i - 1];
      }

      this.trail[0] = (short)(this.trail[0] + Fixed.toInt(this.velocityX));
      this.trail[1] = (short)(this.trail[1] + Fixed.toInt(this.velocityY));
      this.headSprite.advanceFrame(true);
      if(this.target != null) {
         if(this.target.type == 1) {
            // A Fighter target in state 10, or an item target that is no longer active, is
            // released, and the projectile keeps its current heading from then on.
            if(((Fighter)this.target).state == 10) {
               this.target = null;
               this.updateVelocity();
               return;
            }
         } else if(this.target.type == 12 && !((ItemData)this.target).isActive((byte)0)) {
            this.target = null;
            this.updateVelocity();
            return;
         }

         if(this.delay != 0) {
            --this.delay;
         } else {
            // turn towards the target by at most turnRate degrees, taking the shorter way round
            int targetAngle;
            // The difference is target minus current angle. A positive difference up to 180, or
            // one below -180, turns up; the rest turn down. For example, angle 10 with target 300
            // gives 290, so the angle drops by 30 to -20 and wraps to 340. A gap smaller than
            // turnRate leaves the angle unchanged.
            if((targetAngle = ArrayUtil.angle(this.trail[0], this.trail[1], this.target.x, this.target.y)) - this.angle > 0 && targetAngle - this.angle <= 180) {
               if(targetAngle - this.angle >= this.turnRate) {
                  this.angle += this.turnRate;
               }
            } else if(targetAngle - this.angle > 180 && targetAngle - this.angle <= 359) {
               if(360 - (targetAngle - this.angle) >= this.turnRate) {
                  this.angle -= this.turnRate;
               }
            } else if(targetAngle - this.angle < 0 && targetAngle - this.angle >= -180) {
               if(-(targetAngle - this.angle) >= this.turnRate) {
                  this.angle -= this.turnRate;
               }
            } else if(targetAngle - this.angle < -180 && targetAngle - this.angle >= -359 && 360 + (targetAngle - this.angle) >= this.turnRate) {
               this.angle += this.turnRate;
            }

            if(this.angle < 0) {
               this.angle = (short)(this.angle + 360);
            } else if(this.angle > 359) {
               this.angle = (short)(this.angle - 360);
            }
         }
      }

      this.updateVelocity();
   }

   public final void draw(Graphics graphics) {
      // Paints from the oldest position toward the head, so the head ends up on top. The pair at
      // slot i uses tail frame i/2 - 1, so the newest trail point shows frame 0.
      for(int i = this.trail.length - 2; i >= 0; i -= 2) {
         if(i > 1) {
            if(this.tailSprite != null) {
               this.tailSprite.setFrame(i / 2 - 1);
               this.tailSprite.drawAt(graphics, this.trail[i], this.trail[i + 1] - this.heightOffset);
            }
         } else {
            this.headSprite.drawAt(graphics, this.trail[i], this.trail[i + 1] - this.heightOffset);
         }
      }

   }

   private void updateVelocity() {
      int offsetAngle;
      // Angles 352 to 359 wrap round to direction 0.
      if((offsetAngle = this.angle + 8) < 15 || offsetAngle >= 360) {
         this.headSprite.setAnimation(0);
      } else if(offsetAngle >= 15 && offsetAngle < 30) {
         this.headSprite.setAnimation(1);
      } else if(offsetAngle >= 30 && offsetAngle < 45) {
         this.headSprite.setAnimation(2);
      } else if(offsetAngle >= 45 && offsetAngle < 60) {
         this.headSprite.setAnimation(3);
      } else if(offsetAngle >= 60 && offsetAngle < 75) {
         this.headSprite.setAnimation(4);
      } else if(offsetAngle >= 75 && offsetAngle < 90) {
         this.headSprite.setAnimation(5);
      } else if(offsetAngle >= 90 && offsetAngle < 105) {
         this.headSprite.setAnimation(6);
      } else if(offsetAngle >= 105 && offsetAngle < 120) {
         this.headSprite.setAnimation(7);
      } else if(offsetAngle >= 120 && offsetAngle < 135) {
         this.headSprite.setAnimation(8);
      } else if(offsetAngle >= 135 && offsetAngle < 150) {
         this.headSprite.setAnimation(9);
      } else if(offsetAngle >= 150 && offsetAngle < 165) {
         this.headSprite.setAnimation(10);
      } else if(offsetAngle >= 165 && offsetAngle < 180) {
         this.headSprite.setAnimation(11);
      } else if(offsetAngle >= 180 && offsetAngle < 195) {
         this.headSprite.setAnimation(12);
      } else if(offsetAngle >= 195 && offsetAngle < 210) {
         this.headSprite.setAnimation(13);
      } else if(offsetAngle >= 210 && offsetAngle < 225) {
         this.headSprite.setAnimation(14);
      } else if(offsetAngle >= 225 && offsetAngle < 240) {
         this.headSprite.setAnimation(15);
      } else if(offsetAngle >= 240 && offsetAngle < 255) {
         this.headSprite.setAnimation(16);
      } else if(offsetAngle >= 255 && offsetAngle < 270) {
         this.headSprite.setAnimation(17);
      } else if(offsetAngle >= 270 && offsetAngle < 285) {
         this.headSprite.setAnimation(18);
      } else if(offsetAngle >= 285 && offsetAngle < 300) {
         this.headSprite.setAnimation(19);
      } else if(offsetAngle >= 300 && offsetAngle < 315) {
         this.headSprite.setAnimation(20);
      } else if(offsetAngle >= 315 && offsetAngle < 330) {
         this.headSprite.setAnimation(21);
      } else if(offsetAngle >= 330 && offsetAngle < 345) {
         this.headSprite.setAnimation(22);
      } else if(offsetAngle >= 345 && offsetAngle < 360) {
         this.headSprite.setAnimation(23);
      }

      // velocityFor returns the step in the fixed-point form that update converts with
      // Fixed.toInt.
      long[] velocity = ArrayUtil.velocityFor(this.angle, this.speed);
      this.velocityX = velocity[0];
      this.velocityY = velocity[1];
   }

   public final short[] getCollisionRects() {
      // Box type 1 of the head frame, shifted by the head position and lifted by heightOffset as
      // in draw; the boxes are changed in place in the array that getBounds returned.
      short[] boxes = this.headSprite.getBounds(1);

      for(byte i = 0; boxes != null && i < boxes.length - 3; i += 4) {
         boxes[i] += this.trail[0];
         boxes[i + 1] += this.trail[1] - this.heightOffset;
      }

      return boxes;
   }

   public final short[] getTrail() {
      // This is the live array, so callers see later updates, and any change they make moves the
      // projectile.
      return this.trail;
   }
}

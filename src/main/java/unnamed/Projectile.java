/*
 * Projectiles are created through spawn, which first tests the new shot against the shooter's
 * type-3 rect and only keeps it in the static list and the renderer if that test finds nothing.
 * Each frame updateAll moves every kept projectile, refreshes its draw point from the fixed-point
 * position and runs checkHits. On a hit, updateAll plays the end sound and removes the projectile
 * from both the list and the renderer. checkHits tries fighters, items and mechs first, then
 * sprite placements, then map rects, then the range limit. Every ending is reported to
 * Turn.onProjectileEnd.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Bullet entity of type 8. Kind 1 moves in a straight line from a fixed velocity; kind 2 copies
 * its position, velocity and angle from a ProjectileTrail sequence each frame. All live projectiles
 * are kept in the static list.
 */
public final class Projectile extends Entity {
  private byte kind;
  private byte speed;
  private int damage;
  private short splashSize;
  public String impactPath;
  private byte offsetY;
  /**
   * Fixed-point position, advanced by the velocity every frame; drawX and drawY hold its integer
   * part and are used for hit boxes, splash and range.
   */
  private long posXFixed;
  private long posYFixed;
  private short drawX;
  private short drawY;
  /**
   * Spawn point, used for the maxDistance check and for the start-height test in hitsTarget.
   */
  private short startX;
  private short startY;
  private long velocityX;
  private long velocityY;
  private short angle;
  private byte ownerType;
  /**
   * Knockback scale: takeHit receives speedMul * velocity / speed, converted from fixed point.
   */
  private byte speedMul;
  private short maxDistance;
  /**
   * Set only for bullet kind 4; such shots keep flying after a fighter hit and remember each
   * fighter id in hitList so no fighter is hit twice.
   */
  private boolean pierces;
  private short[] hitList;
  /**
   * Last rect tested by checkHits; for kind 2 getCurrentBounds returns it, so it stays null until
   * the first check.
   */
  private short[] bounds;
  private ProjectileTrail sequence;
  private SoundPlayer endSound;
  private static Vector all = new Vector();

  private Projectile(Fighter shooter, short bulletType, short damageBonus, byte speedMul, short maxDistance, short startX, short startY, int angle, SoundPlayer endSound) {
    this.type = 8;
    this.endSound = endSound;
    // Every bullet stat is read from parallel GameData tables at this one index.
    short idx = GameData.indexOfShort(GameData.bulletIds, bulletType);
    this.speed = GameData.bulletSpeeds[idx];
    this.damage = (short)(GameData.bulletDamages[idx] + damageBonus);
    this.splashSize = GameData.bulletSplashSizes[idx];
    this.impactPath = GameData.bulletImpactFiles[idx];
    short bulletKind = GameData.bulletKinds[idx];
    // Offset from the spawn height to the top of the shooter's type-1 rect, so y lands on that
    // top; for example, top 40 and startY 60 give -20 and y = 40. The byte cast holds only for
    // differences in -128..127.
    this.offsetY = (byte)(shooter.getBounds(1)[1] - startY);
    this.x = startX;
    this.y = (short)(startY + this.offsetY);
    this.startX = startX;
    this.startY = startY;
    this.posXFixed = Fixed.toFixed(startX);
    this.posYFixed = Fixed.toFixed(startY);
    this.drawX = startX;
    this.drawY = startY;
    this.angle = (short)angle;
    this.speedMul = speedMul;
    this.maxDistance = maxDistance;
    this.ownerType = shooter.team;
    String headName = GameData.bulletHeadFiles[idx];
    String tailName = GameData.bulletTailFiles[idx];
    Entity target = null;
    // Bullet kind 3 homes: it takes the shooter's target, and the facing direction replaces the
    // passed angle; only this kind hands a target to the trail.
    if(bulletKind == 3) {
      target = shooter.target;
      angle = ArrayUtil.directionToAngle(shooter.facing);
      this.angle = (short)angle;
    } else if(bulletKind == 4) {
      this.pierces = true;
    }

    // kind 2 follows an animated sequence, kind 1 flies in a straight line
    if(headName != null) {
      this.sequence = new ProjectileTrail(angle, this.x, this.y, this.speed, this.offsetY, headName, tailName, target);
      this.kind = 2;
    } else {
      // velocityFor gives the per-frame fixed-point step as {x, y}.
      long[] velocity = ArrayUtil.velocityFor(angle, this.speed);
      this.velocityX = velocity[0];
      this.velocityY = velocity[1];
      this.kind = 1;
    }

  }

  public final void paint(Graphics g) {
    // Kind 1 is drawn as a line from the draw point to one velocity step ahead.
    if(this.kind == 1) {
      g.setColor(16776960);
      g.drawLine(Fixed.toInt(Fixed.toFixed(this.drawX) + this.velocityX), Fixed.toInt(Fixed.toFixed(this.drawY) + this.velocityY), this.drawX, this.drawY);
    } else if(this.kind == 2) {
      this.sequence.draw(g);
    }

  }

  public final void paintBounds(Graphics g) {
    short[] bounds = this.getBounds(-1);

    for(int i = 0; bounds != null && i < bounds.length - 3; i += 4) {
      Log.drawDebugRect(g, bounds[i], bounds[i + 1], bounds[i + 2], bounds[i + 3]);
    }

  }

  /**
   * Only idx -1 yields rects. Kind 1 gets a 5x5 box centred on the draw point (drawX-2..drawX+2).
   * Kind 2 gets the trail's collision rects, or the same box when the trail returns null. Other
   * kinds and indexes give null.
   */
  public final short[] getBounds(int idx) {
    short[] bounds = null;
    if(idx == -1) {
      if(this.kind != 1) {
        if(this.kind != 2) {
          return bounds;
        }

        short[] rects;
        if((rects = this.sequence.getCollisionRects()) != null) {
          return rects;
        }
      }

      bounds = new short[]{(short)(this.drawX - 2), (short)(this.drawY - 2), 5, 5};
    }

    return bounds;
  }

  public final short[] getBounds() {
    return new short[]{-2, -5, 5, 5};
  }

  public final short[] getCurrentBounds() {
    if(this.kind == 1) {
      return this.getBounds(-1);
    } else {
      return this.kind == 2? this.bounds:null;
    }
  }

  /**
   * rects holds packed {x, y, w, h} groups, tried in order until one hits. Returns true when the
   * projectile must be removed.
   */
  private boolean checkHits(short[] rects) {
    boolean hit = false;

    for(byte r = 0; rects != null && r < rects.length - 3; r += 4) {
      // Stored before testing so getCurrentBounds, passed to takeHit, reports the rect being
      // tested.
      this.bounds = new short[]{rects[r], rects[r + 1], rects[r + 2], rects[r + 3]};
      short[] box = this.bounds;
      Entity[] entities = CheckData.renderer.objects;
      boolean hitEntity = false;
      if(entities != null) {
        for(int i = 0; i < entities.length; ++i) {
          if(entities[i] != null && entities[i].active) {
            if(entities[i].type == 1) {
              Fighter fighter = (Fighter)entities[i];
              // A fighter is hit only when it is on another team and its type-2 rect meets the
              // box. A piercing shot must also not have hit that fighter before.
              if((!this.pierces || !ArrayUtil.contains(this.hitList, fighter.id)) && fighter.team != this.ownerType && ArrayUtil.intersects(fighter.getBounds(2), box)) {
                byte direction = ArrayUtil.angleToDirection(this.angle, false);
                // Knockback is velocity scaled by speedMul over speed, converted from fixed point.
                fighter.takeHit(this.damage, Fixed.toInt(this.speedMul * this.velocityX / this.speed), Fixed.toInt(this.speedMul * this.velocityY / this.speed), direction, this.getCurrentBounds()[0], this.getCurrentBounds()[1]);
                Turn.onProjectileEnd(this, false);
                // A non-piercing shot stops at the first fighter. A piercing one records the id
                // and scans on, leaving hitEntity false, so sprite, terrain and range checks still
                // run for it.
                if(!this.pierces) {
                  hitEntity = true;
                  break;
                }

                this.hitList = ArrayUtil.append(this.hitList, fighter.id);
              }
            } else if(entities[i].type == 12) {
              if(ItemData.checkHit((ItemData)entities[i], box)) {
                Turn.onProjectileEnd(this, false);
                hitEntity = true;
                break;
              }
            } else if(entities[i].type == 5 && MechData.checkHit((MechData)entities[i], this, box)) {
              Turn.onProjectileEnd(this, false);
              hitEntity = true;
              break;
            }
          }
        }
      }

      if(hitEntity) {
        hit = true;
      } else {
        short[][] placements = CheckData.renderer.placements;
        boolean hitSprite = false;

        for(int i = 0; placements != null && i < placements.length; ++i) {
          Sprite sprite = CheckData.renderer.sprites[placements[i][0]];
          // Type-6 rects go through the one-sided hitsTarget test and type-7 rects through a plain
          // overlap. The loop never breaks, so one frame can report several endings.
          if(hitsTarget(this, box, sprite.getHitRects(placements[i][1], placements[i][2], 6))) {
            Turn.onProjectileEnd(this, false);
            hitSprite = true;
          }

          if(overlaps(box, sprite.getHitRects(placements[i][1], placements[i][2], 7))) {
            Turn.onProjectileEnd(this, false);
            hitSprite = true;
          }
        }

        if(hitSprite) {
          hit = true;
        } else {
          boolean hitTerrain = false;
          if(GameCanvas.instance.mainScreen.hud.map != null) {
            if(hitsTarget(this, box, GameCanvas.instance.mainScreen.hud.map.getRects(6))) {
              // The end flag is true only for a strictly 180..360 angle, so 270 gives true and 90
              // gives false.
              if(this.angle > 180 && this.angle < 360) {
                Turn.onProjectileEnd(this, true);
              } else {
                Turn.onProjectileEnd(this, false);
              }

              hitTerrain = true;
            }

            if(overlaps(box, GameCanvas.instance.mainScreen.hud.map.getRects(7))) {
              Turn.onProjectileEnd(this, false);
              hitTerrain = true;
            }
          }

          if(hitTerrain) {
            hit = true;
          } else {
            boolean outOfRange = false;
            // Range is measured from the spawn point to the current draw point; with maxDistance
            // 100, a distance of 101 ends the shot with flag true.
            if(ArrayUtil.distance(this.startX, this.startY, this.drawX, this.drawY) > this.maxDistance) {
              Turn.onProjectileEnd(this, true);
              outOfRange = true;
            }

            if(outOfRange) {
              hit = true;
            }
          }
        }
      }

      if(hit) {
        break;
      }
    }

    return hit;
  }

  /**
   * Splash damage: every enemy fighter whose type-2 rect meets a splashSize square centred on the
   * draw point is hit, with the direction taken from the blast point to the fighter.
   */
  public final void applyDamage() {
    if(this.splashSize > 0) {
      Entity[] entities = CheckData.renderer.objects;
      // Square centred on the draw point; splashSize 20 at (100, 50) gives {90, 40, 20, 20}.
      short[] area = new short[]{(short)(this.drawX - this.splashSize / 2), (short)(this.drawY - this.splashSize / 2), this.splashSize, this.splashSize};

      for(int i = 0; entities != null && i < entities.length; ++i) {
        Fighter fighter;
        if(entities[i] != null && entities[i].type == 1 && ArrayUtil.intersects((fighter = (Fighter)entities[i]).getBounds(2), area) && fighter.team != this.ownerType) {
          int hitAngle = ArrayUtil.angle(this.drawX, this.drawY, fighter.x, fighter.y);
          byte direction = ArrayUtil.angleToDirection(hitAngle, false);
          // Knockback still comes from the flight velocity; only the direction uses the
          // blast-to-fighter angle.
          fighter.takeHit(this.damage, Fixed.toInt(this.speedMul * this.velocityX / this.speed), Fixed.toInt(this.speedMul * this.velocityY / this.speed), direction, this.getCurrentBounds()[0], this.getCurrentBounds()[1]);
        }
      }
    }

  }

  /**
   * Only the list is replaced; nothing is removed from the renderer here.
   */
  public static void resetAll() {
    all = new Vector();
  }

  public static boolean hasPlayerProjectile() {
    boolean found = false;

    for(short i = 0; i < all.size(); ++i) {
      if(((Projectile)all.elementAt(i)).ownerType == Fighter.playerTeam) {
        found = true;
        break;
      }
    }

    return found;
  }

  /**
   * i advances only when the projectile stays, because removeElement shifts later elements down
   * into slot i.
   */
  public static void updateAll() {
    if(all.size() > 0) {
      int i = 0;

      while(i < all.size()) {
        Projectile current = (Projectile)all.elementAt(i);
        // For kind 2 this step uses the velocity copied from the trail on the previous frame,
        // since the copy below happens afterwards.
        current.posXFixed += current.velocityX;
        current.posYFixed += current.velocityY;
        if(current.kind == 1) {
          // x and y go through an integer round trip, so they drop the fraction each frame while
          // posXFixed keeps it.
          current.x = (short) Fixed.toInt(Fixed.toFixed(current.x) + current.velocityX);
          current.y = (short) Fixed.toInt(Fixed.toFixed(current.y) + current.velocityY);
        } else if(current.kind == 2) {
          // The trail position is read before update, so x and y trail the sequence by one step.
          current.x = current.sequence.getTrail()[0];
          current.y = current.sequence.getTrail()[1];
          current.velocityX = current.sequence.velocityX;
          current.velocityY = current.sequence.velocityY;
          current.angle = current.sequence.angle;
          current.sequence.update();
        }

        current.drawX = (short)Fixed.toInt(current.posXFixed);
        current.drawY = (short)Fixed.toInt(current.posYFixed);
        if(current.checkHits(current.getBounds(-1))) {
          GameCanvas.playSoundPlayer(current.endSound);
          all.removeElement(current);
          CheckData.renderer.remove(current);
        } else {
          ++i;
        }
      }
    }

  }

  public static void spawn(Fighter shooter, int bulletType, int damageBonus, int speedMul, int maxDistance, int startX, int startY, int angle, SoundPlayer sound) {
    Projectile projectile = new Projectile(shooter, (short)bulletType, (short)damageBonus, (byte)speedMul, (short)maxDistance, (short)startX, (short)startY, angle, sound);
    // A shot that already collides at spawn is never added. checkHits has already reported the
    // ending, but no end sound is played on this path.
    if(!projectile.checkHits(shooter.getBounds(3))) {
      all.addElement(projectile);
      CheckData.renderer.add(new Entity[] { projectile });
    }

  }

  public static boolean hitsTarget(Projectile projectile, short[] box, short[] targets) {
    boolean hit = false;
    if(targets != null) {
      for(int i = 0; i < targets.length - 3; i += 4) {
        // A rect counts only when the shot started at or outside its vertical span, or when the
        // angle is above 180 or below 0. For a rect at y 100 with height 20, a start at 110 with
        // angle 90 passes through, while a start at 130 is tested.
        if((projectile.startY <= targets[i + 1] || projectile.startY >= targets[i + 1] + targets[i + 3] || projectile.angle > 180 || projectile.angle < 0) && ArrayUtil.intersects(box, new short[]{targets[i], targets[i + 1], targets[i + 2], targets[i + 3]})) {
          return true;
        }
      }
    }

    return hit;
  }

  public static boolean overlaps(short[] box, short[] targets) {
    boolean hit = false;
    if(ArrayUtil.intersects(box, targets)) {
      hit = true;
    }

    return hit;
  }
}

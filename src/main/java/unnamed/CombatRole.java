package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy, boss, party member or NPC, a row of data.txt's enemy table: cells 0 id, 3 .av in /role/,
 * 4 team, 5 speed, 6 HP, 7 defense, 8 sight, 9 enemyatk id (0 none), 10 money dropped, 11 item
 * dropped and 12 its count, 13 the places "scene,x,y|..." (or 0) and 14 their directions.
 * enemyatk: 0 id, 1 enatktype id, 2 frames between shots, 3 bullet ids taken in turn, 5 the angle
 * of each bullet of a shot. enatktype: 0 id, 1 range it fires within, 2 distance it keeps.
 * boss: 0 boss id, 1 role id; a beaten boss (SaveManager.bossDefeated) does not come back.
 */
public final class CombatRole extends Fighter {
   /**
    * The talk range and the distance a following party member closes to; it starts following
    * beyond twice this.
    */
   private static final int REACH = 32;
   private static Vector roles = new Vector();
   private static int area = -1;
   public short roleId;
   private short row;
   private short attack;
   private short sight;
   private short range;
   private short keep;
   private short cooldown;
   private short shots;
   private boolean revealed;

   public CombatRole(int roleId, int x, int y, int dir) {
      // super must come first, so the row is looked up inline here and again below. A roleId
      // missing from the table gives -1, and the array lookup throws.
      super("/role/" + GameData.enemyAnimationFiles[GameData.indexOfShort(GameData.enemyIds, roleId)]);
      row = GameData.indexOfShort(GameData.enemyIds, roleId);
      id = this.roleId = (short)roleId;
      team = (byte)GameData.enemyTeams[row];
      speed = GameData.enemySpeeds[row];
      // Both stats start at the table's HP; die scores stats[0].
      stats = new int[]{GameData.enemyHitPoints[row], GameData.enemyHitPoints[row]};
      defense = GameData.enemyDefenses[row];
      sight = GameData.enemySights[row];
      // This is -1 when the enemyatk id is not in the table. range and keep then stay 0, so the
      // role never fires and closes in until the distance is 0.
      attack = GameData.indexOfShort(GameData.attackIds, GameData.enemyAttackIds[row]);
      if(attack >= 0) {
         short t = GameData.indexOfByte(GameData.attackTypeIds, GameData.attackTypes[attack]);
         range = GameData.attackTypeRanges[t];
         keep = GameData.attackTypeKeepDistances[t];
      }

      setPosition(x, y);
      setDirection(dir);
   }

   public final boolean isRevealed() {
      return revealed;
   }

   public final void takeHit(int damage, int kx, int ky, byte dir, int hx, int hy) {
      // With Log.kill, an enemy is hit for its stats[1] plus its defense, whatever damage was
      // passed.
      super.takeHit(Log.kill && team == ENEMY?stats[1] + defense:damage, kx, ky, dir, hx, hy);
   }

   /**
    * Faces the nearest foe in sight, fires when it is in range and closes in to the kept distance;
    * a party member with no foe follows the player.
    */
   private void think() {
      // Counted down once per think, which runs each update while the role is alive and
      // Log.closeAi is off.
      if(cooldown > 0) {
         --cooldown;
      }

      Fighter foe = nearestFoe(sight);
      target = foe;
      // Following sets foe but not target, so foe == target below is false: there is no firing,
      // and the stop distance is REACH, not keep. Within REACH * 2 a party member with no foe
      // stands still.
      if(foe == null && isParty(this) && ArrayUtil.distance(x, y, SaveManager.player.x, SaveManager.player.y) > REACH * 2) {
         foe = SaveManager.player;
      } else if(foe == null) {
         if(state == 1) {
            setState((byte)0);
         }

         return;
      }

      int a = ArrayUtil.angle(x, y, foe.x, foe.y);
      int d = ArrayUtil.distance(x, y, foe.x, foe.y);
      turn(ArrayUtil.angleToDirection(a, false));
      if(foe == target && attack >= 0 && d <= range && cooldown == 0) {
         short[] bullets = GameData.attackBulletIds[attack];
         byte[] angles = GameData.attackAngles[attack];
         for(int k = 0; k < angles.length; ++k) {
            // Each shot takes the next bullet id in turn, with one bullet per angle offset. The
            // offsets are bytes, so + 360 keeps the sum positive: a of 10 with offset -30 gives
            // 340.
            shoot(bullets[shots % bullets.length], 0, 1, range, (a + angles[k] + 360) % 360);
         }

         ++shots;
         cooldown = GameData.attackCooldowns[attack];
      }

      if(d > (foe == target?keep:REACH)) {
         // Each axis steps at most speed: with speed 3, a point 10 right and 1 up moves (3, -1).
         move(Math.max(-speed, Math.min(speed, foe.x - x)), Math.max(-speed, Math.min(speed, foe.y - y)));
         if(state != 1) {
            setState((byte)1);
         }
      } else if(state == 1) {
         setState((byte)0);
      }

   }

   /** Drops the table's money and item, marks a boss as beaten, scores its HP in survival and leaves the scene. */
   private void die() {
      if(GameData.enemyMoneyDrops[row] > 0) {
         BulletLayer.spawn(new short[]{1, GameData.enemyMoneyDrops[row]}, x, y, true);
      }

      if(GameData.enemyItemDrops[row] > 0) {
         BulletLayer.spawn(new short[]{2, GameData.enemyItemDrops[row], GameData.enemyItemDropCounts[row]}, x, y, true);
      }

      short b = GameData.indexOfShort(GameData.bossRoleIds, roleId);
      if(b >= 0) {
         SaveManager.bossDefeated = ArrayUtil.append(SaveManager.bossDefeated, GameData.bossIds[b]);
      }

      if(SaveManager.isEndlessMode() && team == ENEMY) {
         GameCanvas.instance.mainScreen.challengeScore += stats[0];
      }

      // Detached last, so updateAll does not visit the role again and the drops and boss mark
      // happen once.
      detach(this);
   }

   private static boolean isParty(Fighter f) {
      for(int i = 0; SaveManager.roles != null && i < SaveManager.roles.length; ++i) {
         if(SaveManager.roles[i] == f) {
            return true;
         }
      }

      return false;
   }

   /**
    * Runs the roles. CheckData.blocked holds while an enemy lives; the hud's nearbyRole is the
    * role other than an enemy or a party member that the player can reach, or null.
    */
   public static void updateAll() {
      BattleMapScreen hud = GameCanvas.instance.mainScreen.hud;
      PlayerData p = SaveManager.player;
      boolean enemies = false;
      hud.nearbyRole = null;
      // Walked backwards because die removes the role from roles during the loop; the lowest-index
      // reachable role ends as nearbyRole.
      for(int i = roles.size() - 1; i >= 0; --i) {
         CombatRole r = (CombatRole)roles.elementAt(i);
         r.update();
         if(r.state == 10) {
            if(r.animation.getFrame() >= r.animation.getCurrentFrameCount() - 1) {
               r.die();
            }
         } else {
            // A role in state 10 is not counted, so blocked clears as soon as the last enemy
            // reaches it.
            enemies |= r.team == ENEMY;
            if(r.team != ENEMY && !isParty(r) && ArrayUtil.distance(r.x, r.y, p.x, p.y) <= REACH) {
               hud.nearbyRole = r;
               // revealed stays true once set; nothing here clears it.
               r.revealed = true;
            }

            if(!Log.closeAi) {
               r.think();
            }
         }
      }

      CheckData.blocked = enemies;
   }

   /** A mark over the role the player can talk to. */
   public static void paintAll(Graphics g, int vx, int vy) {
      CombatRole r = GameCanvas.instance.mainScreen.hud.nearbyRole;
      if(r != null) {
         int top = r.getTopY() - vy;
         g.setColor(0xFFFF00);
         // The tip sits 3 px above the role's top and the mark is 8 px wide, in view coordinates.
         g.fillTriangle(r.x - vx - 4, top - 8, r.x - vx + 4, top - 8, r.x - vx, top - 3);
      }

   }

   /** Once per area (the scene id): its roles from the enemy table, and the living party by the player. */
   public static void enterArea(int a) {
      // Entering the same area again adds nothing; clear resets area so the next enterArea
      // reloads.
      if(a != area) {
         area = a;
         for(int i = 0; GameData.enemyPlaces != null && i < GameData.enemyPlaces.length; ++i) {
            short id = GameData.enemyIds[i];
            short b = GameData.indexOfShort(GameData.bossRoleIds, id);
            for(int k = 0; GameData.enemyPlaces[i] != null && k < GameData.enemyPlaces[i].length; ++k) {
               short[] at = GameData.enemyPlaces[i][k];
               // Roles listed in deletedRoleIds and beaten bosses are not placed.
               if(at[0] == a && !ArrayUtil.contains(SaveManager.deletedRoleIds, id) && (b < 0 || !ArrayUtil.contains(SaveManager.bossDefeated, GameData.bossIds[b]))) {
                  join(new CombatRole(id, at[1], at[2], GameData.enemyDirections[i][k]));
               }
            }
         }

         for(int i = 0; SaveManager.roles != null && i < SaveManager.roles.length; ++i) {
            // Party members in state 10 are left out.
            if(SaveManager.roles[i].state != 10) {
               SaveManager.roles[i].setPosition(SaveManager.player.x, SaveManager.player.y);
               join((CombatRole)SaveManager.roles[i]);
            }
         }
      }

   }

   private static void join(CombatRole r) {
      roles.addElement(r);
      // join and detach must stay paired so roles and the renderer hold the same roles.
      CheckData.renderer.add(new Entity[]{r});
   }

   public static void clear() {
      roles = new Vector();
      area = -1;
   }

   public static void detach(CombatRole r) {
      roles.removeElement(r);
      CheckData.renderer.remove(r);
   }
}

package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The player (SaveManager.player). stats: most HP, HP, most stamina, stamina. slots 0 and 1 hold
 * weapons (Unit), slot 2 the armour (Weapon), whose power is the player's defense. A weapon's stats
 * as the equipment screen compares them: its attack (added to the bullet's damage), its range, the
 * last of its shotDelays the frames between shots. A gun fires from its clip, which
 * reloads from the bag up to the bullet's clip size; a melee weapon (kind 1) costs stamina instead,
 * and at 0 stamina the player is tired until it is full again.
 */
public final class PlayerData extends Fighter {
   /**
    * Frames, counted down in update only while the weapon's slot is active.
    */
   private static final byte RELOAD_TIME = 35;
   public Equipment[] slots = new Equipment[3];
   public byte activeSlot;
   public short bodyHeight;
   public boolean keepPosition;
   private short quickItem;
   private boolean tired;
   private long staminaFreeUntil;
   private byte cooldown;

   public PlayerData(int x, int y, int dir) {
      super("/role/player.av");
      team = playerTeam;
      speed = 3;
      stats = new int[]{100, 100, 100, 100};
      bodyHeight = getBounds()[3];
      setPosition(x, y);
      setDirection(dir);
   }

   public final void update() {
      super.update();
      if(cooldown > 0) {
         --cooldown;
      }

      // Only the active weapon's reload counts down, so switching away pauses the other's.
      Equipment w = slots[activeSlot];
      if(w != null && w.reloadTime > 0) {
         --w.reloadTime;
      }

      // One stamina every 10 frames, so going from 0 to 100 takes 1000 frames.
      if(stats[3] < stats[2] && GameCanvas.instance.frameCount % 10 == 0) {
         ++stats[3];
      }

      // tired clears only when stamina is full, not as soon as it rises above 0.
      if(stats[3] >= stats[2]) {
         tired = false;
      }

      target = nearestFoe(GameCanvas.instance.width);
   }

   /** Held direction keys walk, a held fire key attacks. */
   public final void updateMovement() {
      // A dead player (state 10) or locked input neither walks nor fires.
      if(state == 10 || !CheckData.isInputAllowed()) {
         return;
      }

      int dx = 0;
      int dy = 0;
      // One axis at a time, up before down before left before right, so there is no diagonal walk.
      if(GameCanvas.isKeyHeld(Canvas.UP)) {
         dy = -speed;
      } else if(GameCanvas.isKeyHeld(Canvas.DOWN)) {
         dy = speed;
      } else if(GameCanvas.isKeyHeld(Canvas.LEFT)) {
         dx = -speed;
      } else if(GameCanvas.isKeyHeld(Canvas.RIGHT)) {
         dx = speed;
      }

      if(dx != 0 || dy != 0) {
         turn(dy < 0?Canvas.UP:dy > 0?Canvas.DOWN:dx < 0?Canvas.LEFT:Canvas.RIGHT);
         move(dx, dy);
         setState((byte)1);
      } else if(state == 1) {
         setState((byte)0);
      }

      if(GameCanvas.isKeyHeld(Canvas.FIRE)) {
         fire();
      }

   }

   private void fire() {
      Unit w = (Unit)slots[activeSlot];
      if(w == null || cooldown > 0) {
         return;
      }

      if(w.kind == 1) {
         if(tired) {
            return;
         }

         // During the stamina-free time the short-circuit skips the decrement. The swing that
         // empties stamina still fires.
         if(System.currentTimeMillis() >= staminaFreeUntil && --stats[3] <= 0) {
            stats[3] = 0;
            tired = true;
         }
      } else if(!Equipment.isUnlimited()) {
         if(w.reloadTime > 0) {
            return;
         }

         // An empty clip starts the reload, and this press fires nothing.
         if(w.clip <= 0) {
            reload(w);
            return;
         }

         --w.clip;
      }

      cooldown = w.shotDelays[w.shotDelays.length - 1];
      // Melee reach is fixed at 24, while guns use their range.
      shoot(w.ammoType, w.attack, 1, w.kind == 1?24:w.range, ArrayUtil.directionToAngle(facing));
   }

   private void reload(Unit w) {
      // Loads the smaller of clip size and bag count, so clip 30 with 12 in the bag loads 12.
      int n = Math.min(GameData.bulletClipSizes[GameData.indexOfShort(GameData.bulletIds, w.ammoType)], Inventory.countItem(w.ammoType));
      // With an empty bag no reload time is set and the clip stays 0, so each later press tries
      // again.
      if(n > 0) {
         Inventory.consumeItem(w.ammoType, n);
         w.clip = (short)n;
         w.reloadTime = RELOAD_TIME;
      }

   }

   /** A pressed direction key turns the player at once. */
   public final void handleMoveKey(int key) {
      if(state != 10) {
         turn(key);
      }

   }

   public final void takeHit(int damage, int kx, int ky, byte dir, int hx, int hy) {
      // God mode or an already dead player takes no damage.
      if(!Log.god && state != 10) {
         super.takeHit(damage, kx, ky, dir, hx, hy);
         BattleMapScreen.spawnBlood();
         // Game over starts only on the hit that kills.
         if(state == 10) {
            BattleMapScreen.startGameOver();
         }
      }

   }

   /** Revives with full HP and stamina. */
   public final void resetState() {
      stats[1] = stats[0];
      stats[3] = stats[2];
      tired = false;
      active = true;
      setState((byte)0);
   }

   public final int getArea() {
      return GameCanvas.instance.mainScreen.hud.getSceneId();
   }

   public final short[] getPosition() {
      return new short[]{x, y};
   }

   public final boolean isTired() {
      return tired;
   }

   public final void heal(int n) {
      stats[1] = Math.min(stats[0], stats[1] + n);
   }

   public final void addStrength(int n) {
      stats[3] = Math.min(stats[2], stats[3] + n);
   }

   public final void suspendStaminaUse(int seconds) {
      // The long multiply keeps large second counts from overflowing int.
      staminaFreeUntil = System.currentTimeMillis() + seconds * 1000L;
   }

   /** Nothing in the data poisons the player, so there is nothing to cure. */
   public final void cureStatus() {
   }

   public final boolean canSwitchWeapon() {
      return slots[0] != null && slots[1] != null;
   }

   public final void switchWeapon() {
      if(canSwitchWeapon()) {
         activeSlot = (byte)(1 - activeSlot);
      }

   }

   /** The weapon slot already holding the chosen weapon becomes the active one. */
   public final void selectSlot(byte slot) {
      // Only slots 0 and 1 can be chosen, so the armour slot 2 never becomes active.
      if(slot < 2) {
         activeSlot = slot;
      }

   }

   /** Puts e from the bag into the slot; what the slot held goes to the bag. */
   public final void equip(byte slot, Equipment e) {
      // The bag is rebuilt without e, matched by identity, so every reference to that object
      // leaves the bag.
      Equipment[] bag = null;
      for(int i = 0; SaveManager.equipments != null && i < SaveManager.equipments.length; ++i) {
         if(SaveManager.equipments[i] != e) {
            bag = Equipment.append(bag, SaveManager.equipments[i]);
         }
      }

      SaveManager.equipments = bag;
      // The old item returns to the bag after e was taken out, so it is not removed with e.
      if(slots[slot] != null) {
         Equipment.add(slots[slot]);
      }

      slots[slot] = e;
      recalcStats();
   }

   public final void recalcStats() {
      defense = slots[2] != null?((Weapon)slots[2]).getPower():0;
   }

   public final short getShortcutItem() {
      return quickItem;
   }

   public final void setQuickItem(int id) {
      quickItem = (short)id;
   }

   /** Nothing is drawn over the player. */
   public static void paint(Graphics g, int vx, int vy) {
   }

   /**
    * The order is four stat ints, then per slot an id (0 for empty) followed by the item's data
    * only when present, then active slot and quick item. load reads the same order.
    */
   public static void save(DataOutputStream out) throws IOException {
      PlayerData p = SaveManager.player;
      for(int i = 0; i < 4; ++i) {
         SaveManager.writeInt(out, p.stats[i], "playerStats");
      }

      for(int i = 0; i < 3; ++i) {
         SaveManager.writeShort(out, p.slots[i] != null?p.slots[i].id:0, "playerSlot");
         if(p.slots[i] != null) {
            p.slots[i].save(out);
         }
      }

      SaveManager.writeByte(out, p.activeSlot, "playerActiveSlot");
      SaveManager.writeShort(out, p.quickItem, "playerQuickItem");
   }

   public static void load(DataInputStream in) throws IOException {
      // Position and facing are not saved, so the new player starts at 0,0 facing 0.
      PlayerData p = SaveManager.player = new PlayerData(0, 0, 0);
      for(int i = 0; i < 4; ++i) {
         p.stats[i] = SaveManager.readInt(in, "playerStats");
      }

      for(int i = 0; i < 3; ++i) {
         short id = SaveManager.readShort(in, "playerSlot");
         // Id 0 marks an empty slot, so no saved equipment can use it.
         if(id != 0) {
            p.slots[i] = Equipment.create(id);
            p.slots[i].load(in);
         }
      }

      p.activeSlot = SaveManager.readByte(in, "playerActiveSlot");
      p.quickItem = SaveManager.readShort(in, "playerQuickItem");
      // Defense is not saved and is derived again from the armour.
      p.recalcStats();
   }
}

package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Equipment, shop, saves and the mode lock, on the data of src/main/resources. */
public class EquipmentTest {
   private static MainScene scene;
   private static Graphics g;

   /** Headless emulator with RMS in memory, a 240x320 canvas, the data as MainScene loads it. */
   @Before
   public void boot() throws Exception {
      if (scene == null) {
         if (MIDletBridge.getMicroEmulator() == null) {
            ((Common) field(Headless.class, "emulator").get(new Headless())).initParams(new ArrayList(Arrays.asList(new String[]{"--rms", "memory"})),
                  new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
         }
         GameConfig.screenSize = new short[]{240, 320};
         new GameCanvas();
         WorkQueue.init();
         GameData.loadUiPositions();
         scene = new MainScene();
         field(MainScene.class, "loadScene").set(scene, new LoadingScreen(scene, (byte) 0));
         scene.onStart();
         g = Image.createImage(240, 320).getGraphics();
      }
      SaveManager.resetState();
   }

   private static Field field(Class c, String name) throws Exception {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f;
   }

   @Test
   public void equippingFromTheBagSwapsWithTheSlot() {
      Equipment pistol = Equipment.create(2), rifle = Equipment.create(3);
      SaveManager.player.slots[0] = pistol;
      Equipment.add(rifle);
      EquipmentScreen screen = new EquipmentScreen();
      screen.onKey(Canvas.FIRE);      // slot 0 -> bag wheel: pistol, rifle
      screen.onKey(Canvas.RIGHT);
      for (int i = 0; i < 20; i++) {
         screen.draw(g);              // the wheel slides to rifle
      }
      screen.onKey(Canvas.FIRE);
      assertSame(rifle, SaveManager.player.slots[0]);
      assertSame(pistol, Equipment.findById(SaveManager.equipments, 2));
      assertNull(Equipment.findById(SaveManager.equipments, 3));
   }

   private static void buyFirstItem(int money) {
      SaveManager.money = money;
      ShopItemPanel shop = new ShopItemPanel(ShopItemPanel.SHOP_ITEM, GameData.smsItemShopNum, (byte) 1);
      shop.onKey(KeyCode.leftSoftCode);   // the quantity box opens if the money is enough
      for (int i = 0; i < 100; i++) {
         shop.draw(g);
      }
      shop.onKey(KeyCode.leftSoftCode);
   }

   @Test
   public void buyingTakesTheMoneyAndAddsTheItem() {
      buyFirstItem(100);                  // item 4 at 50, +10% in the portable shop
      assertEquals(45, SaveManager.money);
      assertEquals(1, Inventory.countItem(4));
   }

   @Test
   public void buyingIsRefusedWhenTheMoneyIsShort() {
      buyFirstItem(54);
      assertEquals(54, SaveManager.money);
      assertEquals(0, Inventory.countItem(4));
   }

   @Test
   public void aSaveKeepsEquipmentBagMoneyAndModeFlags() throws Exception {
      GameCanvas.instance.mainScreen = new CheckData();
      BattleMapScreen.load(new DataInputStream(new ByteArrayInputStream(new byte[4])));
      Equipment rifle = Equipment.create(3);
      rifle.loadAmmo((short) 31);     // its second ammo type
      rifle.clip = 5;
      SaveManager.player.slots[0] = rifle;
      Equipment.unlock(101);
      Inventory.addItem(29, 40);
      SaveManager.money = 1234;
      SaveManager.weaponUiOpen = true;
      SaveManager.unlockMode((byte) 2);
      SaveManager.saveGame();

      field(SaveManager.class, "modeOpened").set(null, new boolean[]{true, false, false});
      SaveManager.resetState();
      SaveManager.loadHeader();
      SaveManager.loadGame();
      Equipment slot = SaveManager.player.slots[0];
      assertEquals(3, slot.id);
      assertEquals(31, slot.ammoType);
      assertEquals(5, slot.getClipAmmo());
      assertEquals(1, SaveManager.equipments.length);
      assertTrue(SaveManager.equipments[0] instanceof Weapon);
      assertEquals(101, SaveManager.equipments[0].id);
      assertEquals(40, Inventory.countItem(29));
      assertEquals(1234, SaveManager.money);
      assertTrue(SaveManager.weaponUiOpen);
      assertTrue(SaveManager.canEnterMode((byte) 2));
   }

   @Test
   public void aLockedModeIsRefusedAndAnOpenedOneEnters() throws Exception {
      Field shooting = field(MainScene.class, "shooting");
      scene.onStop();
      scene.onKey(0);                     // title -> mode list
      scene.onKey(6);                     // row 1: mode 1, locked until bought
      scene.onKey(8);
      assertFalse(shooting.getBoolean(scene));
      SaveManager.unlockMode((byte) 1);
      scene.onKey(8);
      assertTrue(shooting.getBoolean(scene));
   }

   @Test
   public void bulletsAreUnlimitedInMode1OrWithTheNolimitCheat() {
      assertFalse(Equipment.isUnlimited());
      Log.noLimit = true;
      assertTrue(Equipment.isUnlimited());
      Log.noLimit = false;
      SaveManager.setMode((byte) 1);
      assertTrue(Equipment.isUnlimited());
      SaveManager.setMode((byte) 0);
   }
}

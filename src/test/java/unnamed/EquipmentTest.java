/*
 * Each test begins from SaveManager.resetState, then drives EquipmentScreen or ShopItemPanel only
 * through onKey and repeated draws and checks slots, bag, money and item counts.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Headless.g;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Equipment and the shop, on the data of src/main/resources. */
public class EquipmentTest {
   @BeforeClass
   public static void boot() throws Exception {
      Headless.boot();
   }

   @Before
   public void newGame() {
      SaveManager.resetState();
   }

   @Test
   public void equippingFromTheBagSwapsWithTheSlot() {
      Equipment pistol = Equipment.create(2), rifle = Equipment.create(3);
      SaveManager.player.slots[0] = pistol;
      Equipment.add(rifle);
      EquipmentScreen screen = new EquipmentScreen();
      screen.onKey(Canvas.FIRE);      // slot 0 -> bag wheel: pistol, rifle
      screen.onKey(Canvas.RIGHT);
      // The second FIRE equips whatever the wheel shows, so these frames let the slide reach the
      // rifle first.
      for (int i = 0; i < 20; i++) {
         screen.draw(g);              // the wheel slides to rifle
      }
      screen.onKey(Canvas.FIRE);
      assertSame(rifle, SaveManager.player.slots[0]);
      // The pistol went back to the bag and the rifle left it.
      assertSame(pistol, Equipment.findById(SaveManager.equipments, 2));
      assertNull(Equipment.findById(SaveManager.equipments, 3));
   }

   private static void buyFirstItem(int money) {
      SaveManager.money = money;
      ShopItemPanel shop = new ShopItemPanel(ShopItemPanel.SHOP_ITEM, GameData.smsItemShopNum, (byte) 1);
      shop.onKey(KeyCode.leftSoftCode);   // the quantity box opens if the money is enough
      // The hundred draws give the quantity box time to open before the second left soft key
      // confirms.
      for (int i = 0; i < 100; i++) {
         shop.draw(g);
      }
      shop.onKey(KeyCode.leftSoftCode);
   }

   @Test
   public void buyingTakesTheMoneyAndAddsTheItem() {
      buyFirstItem(100);                  // item 4 at 50, +10% in the portable shop
      // The price is 50 plus 10%, so 55, and 100 leaves 45.
      assertEquals(45, SaveManager.money);
      assertEquals(1, Inventory.countItem(4));
   }

   @Test
   public void buyingIsRefusedWhenTheMoneyIsShort() {
      // 54 is one short of 55, so the money and the count stay unchanged.
      buyFirstItem(54);
      assertEquals(54, SaveManager.money);
      assertEquals(0, Inventory.countItem(4));
   }
}

/*
 * Presents one shop's goods as a scrollable list, with a detail panel, a price, an ownership bar
 * and a purchase-quantity dialog. It also keeps a static stock table that decides which configured
 * goods list each shop shows. loadShopData must run first: it parses the weapon, armor and item
 * sections of the shop text file into parallel id, stock and goods arrays, and registers one stock
 * entry per shop type and id. A panel fills its list from the config row whose stock requirement
 * equals lookupStock's current value. onKey opens the confirmation dialog, draw renders it and
 * changes the quantity from held keys, and buy charges money and grants the goods. saveShop and
 * loadShop store the stock table as byte triples.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 购买界面
 */
public final class ShopItemPanel extends BaseScreen {
	
	// 商店类型常量
	public static final byte SHOP_WEAPON = 1;
	public static final byte SHOP_DEFENSE = 2;
	public static final byte SHOP_ITEM = 3;
	
	// 所有商店的库存记录：{商店类型, 商店编号, 库存值}
	private static byte[][] stockTable;
	
	// 武器商店配置数据
	private static byte[] weaponShopIds;
	/**
	 * Parallel to weaponShopIds and weaponShopItems: row i applies to shop weaponShopIds[i] only
	 * while that shop's stock value equals weaponShopStocks[i].
	 */
	private static byte[] weaponShopStocks; // 库存要求
	/**
	 * Goods ids of row i, split from a comma list; loadItems skips a row that is null.
	 */
	private static short[][] weaponShopItems; // 商品编号列表
	
	// 防具商店配置数据
	private static byte[] armorShopIds;
	/**
	 * Same parallel layout as the weapon arrays, for armor shops.
	 */
	private static byte[] armorShopStocks;
	private static short[][] armorShopItems;
	
	// 道具商店配置数据
	private static byte[] itemShopIds;
	/**
	 * Same parallel layout as the weapon arrays, for item shops.
	 */
	private static byte[] itemShopStocks;
	private static short[][] itemShopItems;
	
	/** 已拥有标记图标 */
	private Image sellIcon = ArrayUtil.loadImage(null, "/sys/iconsell.png", 2, true);
	/** 确认框中调整数量的箭头 */
	private Image arrowIcon = ArrayUtil.loadImage(null, "/sys/arrow_w_2.png", 2, true);

	/** 商品列表背景的左边距 */
	private int marginX = 4;
	/** 商品列表背景的上边距 */
	private int marginY = 3 + 8;
	/** 商品列表背景的宽度 */
	private int listAreaWidth = GameCanvas.instance.width - (marginX << 1);
	/** 商品列表背景的高度 */
	private int listAreaHeight = 113;
	
	/** 是否处于购买确认状态 */
	private boolean buying;
	/**
	 * Quantity in the confirmation dialog: set to 1 when the dialog opens, clamped in draw for
	 * item shops, and set back to 0 when the dialog closes.
	 */
	private int buyCount;
	/**
	 * Each entry's value is a goods id; getPrice, refreshDetail and draw all read the selected
	 * value.
	 */
	private ScrollPanel itemList;
	private TextPanel detailPanel; // 商品说明区域
	
	/** 确认购买的对话框 */ 
	private OptionPanel confirmDialog;
	/** 界面状态 */
	private byte state;
	
	/**
	 * One of the SHOP_ constants; any other value leaves the list empty and the price at 0.
	 */
	private byte shopType;
	/**
	 * Matched against the config id arrays and the stock table. The item shop whose id equals
	 * GameData.smsItemShopNum also gets a price markup and extra goods from addRandomItems.
	 */
	private byte shopId;

	/** 商品列表的左偏移 */
	private int listOffsetX = 10;
	/** 商品列表的上偏移 */
	private int listOffsetY = 34;
	/** 商品列表的左边距 */
	private int listX = marginX + listOffsetX;
	/** 商品列表的上边距 */
	private int listY = marginY + listOffsetY;
	/** 商品列表的宽度 */
	private int listWidth = 200;
	private int listHeight = 74;
	
	/** 商品列表与信息面板的间距 */
	private int gap = 8;
	/** 信息面板的左边距 */
	private int pad = 4;
	/** 信息面板的Y坐标 */
	private int panelY = marginY + listAreaHeight + gap;
	/** 信息面板的宽度 */
	private int innerWidth = GameCanvas.instance.width - (pad << 1);
	/** 信息面板的高度 */
	private int panelHeight = 106;
	
	/** 信息面板与底栏的间距 */
	private int spacing = 6;
	/** 底栏的左边距 */
	private int barX = 4;
	/**
	 * Bottom bar sits below the info panel. With marginY 11, listAreaHeight 113 and gap 8, panelY
	 * is 132, so barY is 132 + 106 + 6 = 244.
	 */
	private int barY = panelY + panelHeight + spacing;
	/**
	 * Screen width minus barX on each side.
	 */
	private int barWidth = GameCanvas.instance.width - (barX << 1);
	/** 底栏的高度 */
	private int barHeight = 18;
	
	/** 商品名称的X坐标 */
	private int textX = pad + 8;
	/** 商品名称的Y坐标（价格画在其下1行） */
	private int textY = panelY + 12;
	
	/**
	 * Set in the constructor: the dialog is 15 px in from each side, seven text lines tall and
	 * centred vertically.
	 */
	private int dialogX;
	private int dialogY;
	private int dialogHeight;
	private int dialogWidth;
	
	/**
	 * 构造商店界面
	 * @param shopType
	 * @param shopId
	 * @param state 界面状态
	 */
	public ShopItemPanel(byte shopType, byte shopId, byte state) {
		this.shopType = shopType;
		this.shopId = shopId;
		
		// 创建商品列表
		itemList = new ScrollPanel(
				(byte) 1, listX, listY, listWidth, listHeight, 10, 32
				);
		// loadItems reads itemList, shopType and shopId, so both fields and the list must be set
		// first; it also reads the static config, so loadShopData must already have run.
		loadItems();
		
		// 计算详细介绍的位置
		int detailx = textX;
		// Detail text starts below the name line, then the money line, then a 4 px gap.
		int detaily = textY + ArrayUtil.lineHeight + getMoneyHeight() + 4;
		int detailWidth = innerWidth - 16;
		// Height fills the rest of the info panel, leaving 10 px at its bottom.
		int detailHeight =  panelY + panelHeight - detaily - 10/*详细介绍下边距*/;
		// Weapon and armor shops halve the text width, because draw puts a comparison graphic in
		// the right half of the panel.
		if (shopType == SHOP_WEAPON || shopType == SHOP_DEFENSE) {
			detailWidth = detailWidth / 2;
		}
		detailPanel = new TextPanel(
				detailx, detaily, detailWidth, detailHeight, 0, (byte) 2);
		// refreshDetail does nothing while detailPanel is null, so it must follow the panel's
		// creation.
		refreshDetail();
		
		dialogX = 15;
		dialogHeight = ArrayUtil.lineHeight*7;
		// Centres vertically: for example, screen height 320 with lineHeight 16 gives dialogHeight
		// 112 and dialogY 104.
		dialogY = (GameCanvas.instance.height - dialogHeight)/2;
		dialogWidth = GameCanvas.instance.width - (dialogX << 1);
		
		// Selects the soft-key labels in draw and the right-soft-key action in onKey: 1 closes the
		// panel, 2 switches to screen 4.
		this.state = state;
	}
	
	/**
	 * 显示商店界面
	 */
	public final void draw(Graphics g) {
		/* 显示商品 */
		g.setColor(0x35475f);
		g.fillRect(marginX, marginY, listAreaWidth, listAreaHeight);
		itemList.paint(g);
		
		/* 显示当前项目的名称和价格 */
		drawPanelWithBar(g, pad, panelY, innerWidth, panelHeight, panelY + 10, panelHeight - 15);
		ArrayUtil.drawBorderedString(g, itemList.getSelectedName(), textX, textY, 0xffffff, 0x243642, 0x14);
		// Price comes from getPrice, so it already includes any item-shop markup; it is drawn one
		// line plus 2 px below the name.
		drawMoney(g, getPrice(), (short) textX, (short) (textY + ArrayUtil.lineHeight + 2), 0x14);
		
		/* 显示当前物品的说明 */
		detailPanel.paint(g);
		/* 显示图像*/
		if (shopType == SHOP_WEAPON) {
			// Equipment goods get a comparison graphic built from a new Equipment for the selected
			// id, drawn in the right half of the info panel.
			drawWeaponCompare(g, (Unit) Equipment.create(itemList.getSelectedValue()),
					null, pad + (innerWidth / 2) + 3, panelY + (panelHeight / 4) - 5, 45);
		} else if (shopType == SHOP_DEFENSE) {
			drawDefenseCompare(g, (Weapon) Equipment.create(itemList.getSelectedValue()),
					null, pad + (innerWidth / 2) + 3, panelY + (panelHeight / 4), 45);
		}
		
		/* 显示底栏 */
		g.setColor(0x35475f);
		g.fillRect(barX, barY, barWidth, barHeight);
		
		/* 显示是否拥有，或者拥有多少个 */
		String storage = null;
		// For a shop type outside the three constants, storage stays null and is passed to
		// drawBorderedString that way.
		int storageColor = 0;
		if (shopType == SHOP_ITEM) {
			short storageCount = Inventory.countItem(itemList
					.getSelectedValue());
			if (storageCount > 0) {
				storage = "背包里有" + storageCount + "个";
			} else {
				storage = "背包里没有";
			}
			storageColor = 0xffffff;
		} else if (shopType == SHOP_WEAPON || shopType == SHOP_DEFENSE) {
			// Equipment shows only owned or not owned, in green or red, because each piece is
			// bought once.
			if (Equipment.isOwned(itemList.getSelectedValue())) {
				storage = "已拥有";
				storageColor = 0x00ff00;
			} else {
				storage = "未拥有";
				storageColor = 0xff0000;
			}
		}
		ArrayUtil.drawBorderedString(g, storage, barX + 3, barY + (barHeight - ArrayUtil.lineHeight) / 2, storageColor, 0x000000, 0x14);
		
		/* 显示货币 */
		drawMoney(g, SaveManager.money, barX + barWidth - 10, barY + (barHeight / 2), 0xA);
		
		this.drawTitle(g);
		
		/* 按界面状态显示软键 */
		if (state == 2) {
			drawSoftKeys(g, (byte) 4);
		} else if (state == 1) {
			drawSoftKeys(g, (byte) 5);
		}
		
		/* 显示确认购买数量的提示界面 */
		if (buying == true) {
			// The dialog frame is painted every frame. Its title, rows and arrows appear only once
			// isDone() reports true.
			confirmDialog.paint(g);
			if (confirmDialog.isDone() == true) {
				g.setColor(0xffffff);
				g.drawString("购买", dialogX + dialogWidth / 2, dialogY, 17);
				g.drawLine(dialogX + 5, dialogY + ArrayUtil.lineHeight, dialogX + dialogWidth - 5, 
						dialogY + ArrayUtil.lineHeight);
				int contentY = dialogY + ArrayUtil.lineHeight + 3;
				int indent = dialogX + 10;
				g.drawString("购买", indent, contentY, 0x14);
				g.drawString("单价", indent, contentY + ArrayUtil.lineHeight, 0x14);
				g.drawString("数量", indent, contentY + (ArrayUtil.lineHeight << 1), 0x14);
				g.drawString("总价", indent, contentY + ArrayUtil.lineHeight * 3, 0x14);
				// Values column starts four character widths to the right of the labels.
				int valueX = indent + (ArrayUtil.charWidth << 2);
				g.setColor(0x24fe00);
				g.drawString(itemList.getSelectedName(), valueX, contentY, 0x14);
				g.setColor(0xffff00);
				g.drawString("" + getPrice(), valueX, contentY + ArrayUtil.lineHeight, 0x14);
				g.drawString("" + buyCount, valueX, contentY + (ArrayUtil.lineHeight << 1), 0x14);
				// Total is quantity times unit price, for example 3 at 50 shows 150.
				g.drawString("" + (buyCount * getPrice()), valueX, 
						contentY + ArrayUtil.lineHeight * 3, 0x14);
				drawLabelsAt(g, (byte) 4, "确认", "返回",
						dialogX + 5, dialogY + dialogHeight - 1, 
						dialogX + dialogWidth - 5, dialogY + dialogHeight - 1);
				// Only item shops show the arrows and allow a quantity change; equipment purchases
				// keep buyCount at 1.
				if (shopType == SHOP_ITEM) {
					// Arrows shift by blinkPhase, so they move outward and back beside the
					// quantity text.
					ArrayUtil.drawFrame(g, arrowIcon, arrowIcon.getWidth() / 2, arrowIcon.getHeight(), 0,
							valueX - 2 - GameCanvas.instance.blinkPhase, 
							contentY + (ArrayUtil.lineHeight << 1) + ArrayUtil.lineHeight / 2, 10, 0);
					ArrayUtil.drawFrame(g, arrowIcon, arrowIcon.getWidth() / 2, arrowIcon.getHeight(), 1,
							valueX + ArrayUtil.font.stringWidth("" + buyCount) + 2 + GameCanvas.instance.blinkPhase, 
							contentY + (ArrayUtil.lineHeight << 1) + ArrayUtil.lineHeight / 2, 6, 0);
					// 按键调整购买数量：加减1个或10个
					if (GameCanvas.isKeyHeld(Canvas.LEFT)) {
						// Quantity changes here in draw, on each frame while a key is held, not in
						// onKey.
						buyCount--;
					} else if (GameCanvas.isKeyHeld(Canvas.RIGHT)) {
						buyCount++;
					} else if (GameCanvas.isKeyHeld(Canvas.UP)) {
						buyCount += 10;
					} else if (GameCanvas.isKeyHeld(Canvas.DOWN)) {
						buyCount -= 10;
					}
					// Clamp to 1 at the bottom and to money / price at the top. For example, money
					// 95 and price 20 allow at most 4.
					if (buyCount <= 0) {
						buyCount = 1;
					} else if (buyCount > (SaveManager.money / getPrice())) {
						buyCount = (SaveManager.money / getPrice());
					}
				}
			}
		}
	}
	
	/**
	 * 处理按键：确认购买、返回或移动选中项
	 */
	public final void onKey(int keyCode) {
		// While the dialog is open, every key is consumed. Only a soft key pressed after the
		// dialog is done closes it, and the left one buys first.
		if (buying) {
			if (confirmDialog.isDone() && (keyCode == KeyCode.leftSoftCode
					|| keyCode == KeyCode.rightSoftCode)) {
				if (keyCode == KeyCode.leftSoftCode) {
					buy();
				}
				// Reset comes after buy(), so buy uses the quantity chosen in the dialog.
				buyCount = 0;
				confirmDialog.reset();
				buying = false;
			}
			return;
		}
		
		// FIRE acts the same as the left soft key.
		if (keyCode == KeyCode.leftSoftCode ||
				keyCode == Canvas.FIRE) {
			// Owned equipment cannot be bought again; only a message is shown.
			if ((shopType == SHOP_WEAPON || shopType == SHOP_DEFENSE) && Equipment.isOwned(itemList.getSelectedValue())) {
				DialogBox.showProgress("没有库存了！");
				return;
			} else {
				// The dialog opens only if at least one unit is affordable at the current price.
				if (SaveManager.money >= this.getPrice()) {
					buyCount = 1;
					confirmDialog = new OptionPanel(
							1,
							dialogX, dialogY, dialogWidth, dialogHeight,
							3);
					buying = true;
					return;
				}
				DialogBox.showProgress("金钱不足");
				return;
			}
		} else if (keyCode == KeyCode.rightSoftCode) {
			// In any other state, the right soft key does nothing.
			if (state == 1) {
				close();
				return;
			} else if (state == 2) {
				setScreen((byte) 4);
				return;
			}
		} else if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT 
				|| keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
			// LEFT, RIGHT, UP and DOWN move the list and also adjust the amount while the dialog is
			// open.
			itemList.moveSelection(keyCode, false);
			// 选中项可能变化，刷新详细介绍
			refreshDetail();
			return;
		}
	}
	
	/**
	 * 确认购买当前选中的商品
	 */
	public final void buy() {
		// 扣除金钱
		SaveManager.money -= getPrice() * buyCount;
		if (shopType == SHOP_WEAPON) {
			// For weapon id 21, counts the unowned weapons in GameData.weaponIds other than 21
			// itself, for the message below.
			if (itemList.getSelectedValue() == 21) {
				byte count = 0;
				for (byte i = 0; i < GameData.weaponIds.length; i++) {
					if (GameData.weaponIds[i] != 21 
					                   && !Equipment.isOwned(GameData.weaponIds[i])) {
						count++;
					}
				}
				if (count * 0 > 0) {
					DialogBox.showInfo("非卖品，当获得所有武器后即可免费获得。（还需收集" + count + "把武器）");
					return;
				}
			}
			// loadItems rebuilds the list, so the owned icon shows on the new item while the
			// selected index stays the same.
			Equipment.unlock(itemList.getSelectedValue());
			loadItems();
		} else if (shopType == SHOP_DEFENSE) {
			Equipment.unlock(itemList.getSelectedValue());
			loadItems();
		} else if (shopType == SHOP_ITEM) {
			// Item purchases add buyCount units and leave the list as it is.
			Inventory.addItem(itemList.getSelectedValue(), buyCount);
		}
		// The message names the goods, plus the quantity for items.
		StringBuffer propertyInfo = new StringBuffer();
		propertyInfo.append("获得 " + itemList.getSelectedName());
		if (shopType == SHOP_ITEM) {
			propertyInfo.append("x" + buyCount);
		}
		DialogBox.showInfo(propertyInfo.toString());
	}
	
	/**
	 * 查询当前条目的价格
	 */
	private int getPrice() {
		// Stays 0 when the id is not in the matching table or the shop type is unknown.
		int price = 0;
		short value = itemList.getSelectedValue();
		if (shopType == SHOP_WEAPON) {
			short index;
			if ((index = GameData.indexOfShort(GameData.weaponIds, value)) >= 0) {
				price = GameData.weaponPrices[index];
			} else {
				System.out.println("不存在的武器编号：" + value);
			}
		} else if (shopType == SHOP_DEFENSE) {
			short index;
			if ((index = GameData.indexOfShort(GameData.armorIds, value)) >= 0) {
				price = GameData.armorPrices[index];
			} else {
				System.out.println("不存在的防具编号：" + value);
			}
		} else if (shopType == SHOP_ITEM) {
			short index;
			if ((index = GameData.indexOfShort(GameData.itemIds, value)) >= 0) {
				price = GameData.itemPrices[index];
				
				// Markup uses integer division. Price 25 adds 25*10/100 = 2, giving 27; price 5
				// adds 0, which is raised to 1, giving 6.
				if (shopId == GameData.smsItemShopNum) {
					// 价格为原来的110%，加价不足1按照1计
					int addPrice = price * 10 / 100;
					if (addPrice <= 0) {
						addPrice = 1; 
					}
					price += addPrice;
				}
			} else {
				System.out.println("不存在的道具编号：" + value);
			}
		}
		return price;
	}
	
	/**
	 * 加载当前商店的商品列表
	 */
	private void loadItems() {
		// Does nothing until the constructor has created itemList.
		if (itemList != null) {
			// Remembers the cursor so that reloading after a purchase keeps it in place; an empty
			// list falls back to index 0.
			short selectIndex = 0;
			// 记住选中条目
			if (itemList.getItemCount() > 0) {
				selectIndex = itemList.getSelectedIndex();
			}
			itemList.clear();
			
			if (shopType == SHOP_WEAPON) {
				for (byte i = 0; i < weaponShopIds.length; i++) {
					// 只加载与当前库存值相符的配置
					if (weaponShopIds[i] == shopId && weaponShopStocks[i] == this.lookupStock(shopType, shopId)) {
						for (byte j = 0; weaponShopItems[i] != null && j < weaponShopItems[i].length; j++) {
							// The name index comes from GameData.weaponIds, and the icon comes
							// from Equipment.getIconData instead of a GameData table.
							short key = GameData.indexOfShort(GameData.weaponIds, weaponShopItems[i][j]);
							// Owned equipment is listed with the sell icon.
							itemList.addItem(0, weaponShopItems[i][j], 1, GameData.weaponNames[key],
									Equipment.getIconData(weaponShopItems[i][j]),
									Equipment.isOwned(weaponShopItems[i][j])? sellIcon: null);
						}
						break;
					}
				}
			} else if (shopType == SHOP_DEFENSE) {
				for (byte i = 0; i < armorShopIds.length; i++) {
					if (armorShopIds[i] == shopId && armorShopStocks[i] == this.lookupStock(shopType, shopId)) {
						for (byte j = 0; armorShopItems[i] != null && j < armorShopItems[i].length; j++) {
							short key = GameData.indexOfShort(GameData.armorIds, armorShopItems[i][j]);
							itemList.addItem(0, armorShopItems[i][j], 1, GameData.armorNames[key],
									GameData.armorIcons[key],
									Equipment.isOwned(armorShopItems[i][j])? sellIcon: null);
						}
						break;
					}
				}
			} else if (shopType == SHOP_ITEM) {
				for (byte i = 0; i < itemShopIds.length; i++) {
					if (itemShopIds[i] == shopId && itemShopStocks[i] == this.lookupStock(shopType, shopId)) {
						for (byte j = 0; itemShopItems[i] != null && j < itemShopItems[i].length; j++) {
							short key;
							if ((key = GameData.indexOfShort(GameData.itemIds, itemShopItems[i][j])) >= 0) {
								itemList.addItem(0, itemShopItems[i][j], 1, GameData.itemNames[key],
										GameData.itemIcons[key], null);
							} else {
								System.out.println("不存在的道具编号:" + itemShopItems[i][j]);
							}
						}
						// Extra goods are appended after the configured ones, but only once a
						// matching row was found.
						addRandomItems();
						break;
					}
				}
			}
			
			// Restores the remembered index after the list has been rebuilt.
			itemList.setSelectedIndex(selectIndex);
		}
	}
	
	/**
	 * 把角色装备关联的道具加入随身商店
	 */
	private void addRandomItems() {
		// Runs only for the item shop whose id equals GameData.smsItemShopNum.
		if (shopType == SHOP_ITEM && shopId == GameData.smsItemShopNum) {
			short []allSubItem = null;
			// 角色身上的装备
			for (byte i = 0; i < SaveManager.player.slots.length; i++) {
				short []subItem = Equipment.getSubItems(SaveManager.player.slots[i]);
				for (byte j = 0; subItem != null && j < subItem.length; j++) {
					// 去重加入
					if (subItem[j] > 0 && !ArrayUtil.contains(allSubItem, subItem[j])) {
						allSubItem = ArrayUtil.append(allSubItem, subItem[j]);
					}
				}
			}
			// 背包中的装备
			for (byte i = 0; SaveManager.equipments != null && i < SaveManager.equipments.length; i++) {
				short []subItem = Equipment.getSubItems(SaveManager.equipments[i]);
				for (byte j = 0; subItem != null && j < subItem.length; j++) {
					// 去重加入
					if (subItem[j] > 0 && !ArrayUtil.contains(allSubItem, subItem[j])) {
						allSubItem = ArrayUtil.append(allSubItem, subItem[j]);
					}
				}
			}
			// Ids missing from GameData.itemIds are logged and left out of the list.
			for (byte i = 0; allSubItem != null && i < allSubItem.length; i++) {
				short key;
				if ((key = GameData.indexOfShort(GameData.itemIds, allSubItem[i])) >= 0) {
					itemList.addItem(0, allSubItem[i], 1, GameData.itemNames[key],
							GameData.itemIcons[key], null);
					System.out.println("加入到随身商店的物品：" + GameData.itemNames[key]);
				} else {
					System.out.println("加入到随身商店的物品 编号错误：" + allSubItem[i]);
				}
			}
		}
	}
	
	/**
	 * 刷新详细介绍
	 */
	private void refreshDetail() {
		// Does nothing before the constructor creates detailPanel.
		if (detailPanel != null) {
			detailPanel.clear();
			// 当前选中信息
			short value = itemList.getSelectedValue();
			String detailInfo = null;
			if (shopType == SHOP_WEAPON) {
				short index;
				if ((index = GameData.indexOfShort(GameData.weaponIds, value)) >= 0) {
					detailInfo = GameData.weaponDescriptions[index];
				} else {
					System.out.println("不存在的武器编号：" + value);
				}
			} else if (shopType == SHOP_DEFENSE) {
				short index;
				if ((index = GameData.indexOfShort(GameData.armorIds, value)) >= 0) {
					detailInfo = GameData.armorDescriptions[index];
				} else {
					System.out.println("不存在的防具编号：" + value);
				}
			} else if (shopType == SHOP_ITEM) {
				short index;
				if ((index = GameData.indexOfShort(GameData.itemIds, value)) >= 0) {
					detailInfo = GameData.itemDescriptions[index];
				} else {
					System.out.println("不存在的道具编号：" + value);
				}
			}
			// Text is split at '|'. For an unknown id or shop type, detailInfo is passed as null.
			detailPanel.setText(detailInfo, "|", 0x14, 0xaad0e5, 0x243642);
		}
	}
	
	/**
	 * 加载所有商店物品的信息
	 */
	public static void loadShopData() {
		String shopDat = ArrayUtil.readText("/data/shop.txt");
		// Each row is tab-separated: shop id, stock requirement, and comma-separated goods ids.
		String data[][] = ArrayUtil.parseSection(shopDat, "weapon:", "weaponEnd", null, "\t");
		for (byte i = 0; data != null && i < data.length; i++) {
			// The three arrays grow together, so index i stays aligned across them.
			weaponShopIds = ArrayUtil.append(weaponShopIds, ArrayUtil.parseByte(data[i][0]));
			weaponShopStocks = ArrayUtil.append(weaponShopStocks, ArrayUtil.parseByte(data[i][1]));
			weaponShopItems = ArrayUtil.append(weaponShopItems, ArrayUtil.splitShorts(data[i][2], ","));
			// 在stock表中添加信息
			addStockEntry(new byte[]{SHOP_WEAPON, weaponShopIds[i], weaponShopStocks[i]});
		}
		data = ArrayUtil.parseSection(shopDat, "armor:", "armorEnd", null, "\t");
		for (byte i = 0; data != null && i < data.length; i++) {
			armorShopIds = ArrayUtil.append(armorShopIds, ArrayUtil.parseByte(data[i][0]));
			armorShopStocks = ArrayUtil.append(armorShopStocks, ArrayUtil.parseByte(data[i][1]));
			armorShopItems = ArrayUtil.append(armorShopItems, ArrayUtil.splitShorts(data[i][2], ","));
			// 在stock表中添加信息
			addStockEntry(new byte[]{SHOP_DEFENSE, armorShopIds[i], armorShopStocks[i]});
		}
		data = ArrayUtil.parseSection(shopDat, "item:", "itemEnd", null, "\t");
		for (byte i = 0; data != null && i < data.length; i++) {
			itemShopIds = ArrayUtil.append(itemShopIds, ArrayUtil.parseByte(data[i][0]));
			itemShopStocks = ArrayUtil.append(itemShopStocks, ArrayUtil.parseByte(data[i][1]));
			itemShopItems = ArrayUtil.append(itemShopItems, ArrayUtil.splitShorts(data[i][2], ","));
			// 在stock表中添加信息
			addStockEntry(new byte[]{SHOP_ITEM, itemShopIds[i], itemShopStocks[i]});
		}
	}
	
	/**
	 * 向库存表添加一条记录
	 * @param stock 商店的信息
	 */
	private static void addStockEntry(byte[] stock) {
		// 查找库存表中是否已经存在
		boolean toadd = true;
		// A type and id pair is registered once, even when several config rows give it different
		// stock requirements.
		findtype: for (byte i = 0; stockTable != null && i < stockTable.length; i++) {
			if (stock[0] == stockTable[i][0] && stock[1] == stockTable[i][1]) {
				// 已经存在，不再添加
				toadd = false;
				break findtype;
			}
		}
		// New entries start at stock 0. Until setStock changes that, a shop shows its row whose
		// requirement is 0.
		if (toadd) {
			// 不存在，加上
			stock[2] = 0;// 库存默认为0
			stockTable = ArrayUtil.append(stockTable, stock);
		}
	}
	
	/**
	 * 设置指定商店的库存值
	 * @param stock
	 */
	public static void setStock(byte shopType, byte shopId, byte stock) {
		// 查找对应类型的商店，修改库存
		search: for (byte i = 0; i < stockTable.length; i++) {
			// Needs stockTable to be filled first by loadShopData or loadShop. Unknown pairs are
			// ignored.
			if (shopType == stockTable[i][0] && shopId == stockTable[i][1]) {
				stockTable[i][2] = stock;
				break search;
			}
		}
	}
	
	/**
	 * 写入库存表
	 * @param dos
	 * @throws IOException
	 */
	public static void saveShop(DataOutputStream dos) throws IOException {
		// 总是写入条数，读取时不用判断数组是否为null
		SaveManager.writeByte(dos, (byte) (stockTable != null? stockTable.length: 0), "shop");
		// Each entry is three bytes in table order: type, id, stock.
		for (byte i = 0; stockTable != null && i < stockTable.length; i++) {
			SaveManager.writeByte(dos, stockTable[i][0], "shop");
			SaveManager.writeByte(dos, stockTable[i][1], "shop");
			SaveManager.writeByte(dos, stockTable[i][2], "shop");
		}
	}
	
	/**
	 * 加载库存表数据
	 * @param dis
	 * @throws IOException
	 */
	public static void loadShop(DataInputStream dis) throws IOException {
		// Replaces the whole table, including the entries loadShopData registered. Shops missing
		// from the save then read as stock 0 in lookupStock, and setStock ignores them.
		stockTable = new byte[SaveManager.readByte(dis, "shop")][3];
		for (byte i = 0; i < stockTable.length; i++) {
			byte shopType = SaveManager.readByte(dis, "shop");
			byte shopId = SaveManager.readByte(dis, "shop");
			byte stock = SaveManager.readByte(dis, "shop");
			stockTable[i] = new byte[]{shopType, shopId, stock};
		}
	}
	
	/**
	 * 返回商铺的库存
	 */
	private static byte lookupStock(byte shopType, byte shopId) {
		for (byte i = 0; i < stockTable.length; i++) {
			if (shopType == stockTable[i][0] && shopId == stockTable[i][1]) {
				return stockTable[i][2];
			}
		}
		// Unknown pairs read as 0, the same value a new entry starts with.
		return 0;
	}
	/**
	 * 清空所有商店的库存值
	 */
	public static void resetStock() {
		for (byte i = 0; stockTable != null && i < stockTable.length; i++) {
			// Keeps every entry and sets each stock value back to 0.
			stockTable[i][2] = 0;
		}
	}
}

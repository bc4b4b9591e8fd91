/*
 * Shows and edits the player's equipment. A column of slots from SaveManager.player.slots is
 * paired with a bag grid of items whose category matches the selected slot, plus a sub grid of
 * ammo types for the equipped weapon. mode decides where keys go: 0 moves between slots, 1 works
 * the bag grid, and 2 works the ammo grid. onKey changes selection or equipment and then calls
 * refreshItems or refreshSubItems to rebuild the grids. draw reads the slots and grids fresh each
 * frame and calls updateLabel, which updates the description text only when the shown id changes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 装备界面, 道具界面.
 */
public final class EquipmentScreen extends BaseScreen {

	/*======================================== fields ========================================*/
	private ScrollPanel bagGrid;
	/** 弹药子项列表 */
	private ScrollPanel subGrid;
	/** 所有道具 */
	private Equipment[] items;

	/**
	 * Index of the highlighted slot. onKey keeps it in 0..2, and slot 2 takes category 1 items
	 * while the others take category 0.
	 */
	private byte selectedSlot;
	/**
	 * 0 = slot column, 1 = bag grid focused, 2 = ammo grid focused. Only onKey changes it.
	 */
	private byte mode;
	/** 上帧名称 id. 用于避免重复设置相同文本 */
	private short lastLabelId;

	/* images */
	private Image bagBorderImage = ArrayUtil.loadImage(null, "/sys/eqbagbgborder.png", 2, true);
	private Image showFontImage = ArrayUtil.loadImage(null, "/sys/cureqshowfont.png", 2, true);
	private Image hiddenFontImage = ArrayUtil.loadImage(null, "/sys/cureqhiddenfont.png", 2, true);
	private Image emptyIcon = ArrayUtil.loadImage(null, "/sys/emptyicon.png", 2, true);
	private Image eqIcon = ArrayUtil.loadImage(null, "/sys/iconeq.png", 2, true);
	private Image cIcon = ArrayUtil.loadImage(null, "/sys/iconC.png", 2, true);

	private int gridGap = 7;
	private int gridX = 5;
	private int gridY = 12;
	private int gridWidth = 57;
	private int slotHeight = 53;
	private int panelGap = 6;
	private int panelX;
	private int panelY;
	private int panelWidth = 168;
	private int panelHeight = 175;
	private int spacing;
	private int bottomY;
	private int bottomHeight;
	private int topHeight;
	private int cellSize;
	private int bagX;
	private int bagY;
	private int bagWidth;
	private int bagHeight;
	private int bagMargin;
	private int subX;
	private int subY;
	private int subWidth;
	private int subHeight;
	private int subMargin;
	private int infoX;
	private int infoY;

	/*======================================== constructors ========================================*/
	public EquipmentScreen() {
		// With the defaults, panelX = 5 + 57 + 6 = 68, panelY = 11 and bottomY = 11 + 175 + 8 =
		// 194.
		panelX = gridX + gridWidth + panelGap;
		panelY = gridY - 1;
		topHeight = 8 * 16;
		spacing = 8;
		bottomY = panelY + panelHeight + spacing;
		// The strip left below the panel, minus the bottom bar and a 5 pixel margin.
		bottomHeight = GameCanvas.instance.height - bottomY - getBottomBarHeight() - 5;
		cellSize = 4 * 8;
		bagMargin = 40;
		bagX = 27;
		// Centres the one-cell-high bag row vertically inside the bottom strip.
		bagY = bottomY + (bottomHeight - cellSize) / 2;
		// Three 32 pixel cells plus a 40 pixel margin on each side, giving 176.
		bagWidth = cellSize * 3 + bagMargin * 2;
		bagHeight = cellSize;
		subX = panelX + 15;
		subY = panelY + 140;
		subWidth = panelWidth - 30;
		subHeight = 20;
		subMargin = 19;
		infoX = panelX + 10;
		infoY = panelY + 40;

		bagGrid = new ScrollPanel((byte) 3, bagX, bagY, bagWidth, bagHeight, bagMargin, cellSize);
		bagGrid.setFocused(false);
		// This must run after bagGrid exists, since it fills that grid. refreshSubItems likewise
		// needs subGrid.
		refreshItems();
		subGrid = new ScrollPanel((byte) 1, subX, subY, subWidth, subHeight, subMargin, 20);
		subGrid.setFocused(false);
		refreshSubItems();
		updateLabel();
		mode = 0;
	}


	/*======================================== methods ========================================*/
	public final void draw(Graphics g) {
		//面板
		drawPanelWithBar(g, panelX, panelY, panelWidth, panelHeight, panelY + 5, topHeight);
		//道具名称
		if (SaveManager.player.slots[selectedSlot] != null) {
			String name = SaveManager.player.slots[selectedSlot].name;
			g.setColor(0x62869e);
			// The highlight box is the name's width plus 10, leaving 5 pixels of padding on each
			// side of the text.
			g.fillRect(panelX + 5, panelY + 5, ArrayUtil.font.stringWidth(name) + 10, ArrayUtil.lineHeight);
			ArrayUtil.drawBorderedString(g, name, panelX + 5 + 5, panelY + 5, 0xffffff, 0x000000, Graphics.LEFT | Graphics.TOP);
		}
		//装备信息(武器面板)
		Equipment item = SaveManager.player.slots[selectedSlot];
		Equipment nextItem = null;
		// Only while browsing the bag is there a candidate item to compare against the equipped
		// one.
		if (mode == 1) {
			nextItem = Equipment.getById(bagGrid.getSelectedId());
		}
		// Slot 2 gets the defence comparison and the other slots get the weapon comparison, with
		// both items cast to match.
		if (selectedSlot == 2) {
			drawDefenseCompare(g, (Weapon) item, (Weapon) nextItem, infoX, infoY, 75);
		} else {
			drawWeaponCompare(g, (Unit) item, (Unit) nextItem, infoX, infoY, 75);
		}
		//子项列表
		subGrid.paint(g);
		//装备格
		updateLabel();
		int slotDrawY;
		for (byte i = 0; i < SaveManager.player.slots.length; i++) {
			drawBox(g, gridX, gridY + (gridGap + slotHeight) * i, gridWidth, slotHeight, i == selectedSlot);
			// Vertical centre of row i. Example: i = 1 gives 12 + 26 + 60 = 98.
			slotDrawY = gridY + slotHeight / 2 + (gridGap + slotHeight) * i;
			// The label image is a strip cut into one equal frame per slot. Frame i is that slot's
			// label, taken from the shown or hidden image depending on selection.
			ArrayUtil.drawFrame(g, pick(showFontImage, hiddenFontImage, i == selectedSlot), showFontImage.getWidth() / SaveManager.player.slots.length, showFontImage.getHeight(), i,
					gridX + 3, slotDrawY, Graphics.LEFT | Graphics.VCENTER, 0);
			if (SaveManager.player.slots[i] == null) {
				// An empty slot draws frame 1 of the two-frame empty icon when selected and frame
				// 0 when not.
				ArrayUtil.drawFrame(g, emptyIcon, emptyIcon.getWidth() / 2, emptyIcon.getHeight(),
						i == selectedSlot ? 1 : 0, gridX + 3 + showFontImage.getWidth() / SaveManager.player.slots.length + 2, slotDrawY, Graphics.LEFT | Graphics.VCENTER, 0);
			} else {
				drawIcon(g, Equipment.getIconData(SaveManager.player.slots[i].iconId), gridX + 3 + showFontImage.getWidth() / SaveManager.player.slots.length + 2, slotDrawY, Graphics.LEFT | Graphics.VCENTER, i == selectedSlot);

				//当前使用的装备
				if (i == SaveManager.player.activeSlot) {
					// The marker sits 16 pixels right of the slot icon's left edge, only on the
					// slot matching activeSlot.
					g.drawImage(cIcon, gridX + 3 + showFontImage.getWidth() / SaveManager.player.slots.length + 2 + 16, slotDrawY, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
		//蓝色背景 包括道具列表和 按钮label
		g.setColor(0x35475f);
		g.fillRect(0, bottomY, GameCanvas.instance.width, bottomHeight);
		//道具栏
		bagGrid.paintWheel(g);

		//背包栏底框
		if (GameConfig.alphaFill && bagBorderImage != null) {
			// The clip keeps both border copies inside the bottom strip.
			ArrayUtil.clip(g, 0, bottomY, GameCanvas.instance.width, bottomHeight);
			g.drawImage(bagBorderImage, 0, bottomY, Graphics.LEFT | Graphics.TOP);
			// A second copy is anchored at the right screen edge and drawn with transform argument
			// 2.
			ArrayUtil.drawFrame(g, bagBorderImage, bagBorderImage.getWidth(), bagBorderImage.getHeight(), 0,
					GameCanvas.instance.width, bottomY, Graphics.RIGHT | Graphics.TOP, 2);
			ArrayUtil.resetClip(g);
		}
		drawTitle(g);

		drawSoftKeys(g, (byte) 4);
	}

	public final void onKey(int keyCode) {
		if (mode == 0) {
			if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
				// Changing slot changes both which bag items qualify and which ammo list applies,
				// so both grids are rebuilt.
				selectedSlot = (byte) ArrayUtil.cycleIndex(selectedSlot, 0, 2, keyCode, true);
				refreshItems();
				refreshSubItems();
				return;
			}
			if (keyCode == Canvas.RIGHT) {
				// The ammo grid is only focusable when it has rows, which refreshSubItems adds
				// only for a suitable equipped weapon.
				if (subGrid.getItemCount() > 0) {
					subGrid.setFocused(true);
					mode = 2;
				}
			} else if (keyCode == Canvas.FIRE || keyCode == KeyCode.leftSoftCode) {
				if (bagGrid.getItemCount() > 0) {
					bagGrid.setFocused(true);
					mode = 1;
				} else {
					DialogBox.showProgress("背包中无该类型装备！");
				}
			} else if (keyCode == KeyCode.rightSoftCode) {
				setScreen((byte) 5);
			}
		} else if (mode == 2) {
			if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT) {
				// LEFT on the first ammo row hands focus back to the slot column; any other
				// horizontal key moves within the row.
				if (keyCode == Canvas.LEFT && subGrid.getSelectedIndex() == 0) {
					subGrid.setFocused(false);
					mode = 0;
				} else {
					subGrid.moveSelection(keyCode, false);
				}
			} else if (keyCode == Canvas.FIRE || keyCode == KeyCode.leftSoftCode) {
				// subGrid only has entries for category 0 items of kind other than 1, so the slot
				// holds an item here.
				Equipment original = SaveManager.player.slots[selectedSlot];
				if (original.ammoType == subGrid.getSelectedValue()) {
					DialogBox.showProgress("正使用此类型子弹！");
				} else {
					// The extra value is the inventory count set in refreshSubItems, so ammo with
					// a count of zero cannot be loaded.
					if (subGrid.getSelectedExtra() > 0) {
						original.loadAmmo(subGrid.getSelectedValue());
						refreshSubItems();
					} else {
						DialogBox.showProgress("背包中没有此类型子弹！");
					}
				}
			} else if (keyCode == KeyCode.rightSoftCode) {
				subGrid.setFocused(false);
				mode = 0;
			}
		} else if (mode == 1) {
			// Keys are dropped while the bag wheel is still animating a scroll.
			if (!bagGrid.isIdle()) {
				return;
			}
			if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT) {
				bagGrid.startScroll(keyCode);
			} else if (keyCode == Canvas.FIRE || keyCode == KeyCode.leftSoftCode) {
				Equipment original;
				// A null result means the selected id is not among the unequipped bag items, so it
				// belongs to an equipped slot.
				original = Equipment.findById(SaveManager.equipments, bagGrid.getSelectedId());
				if (original == null) {
					byte slotIndex = 0;
					// Finds the slot already holding the chosen item; if several match, the last
					// one wins, and 0 is used if none do. That slot is then selected instead of
					// equipping anything.
					for (byte i = 0; i < SaveManager.player.slots.length; i++) {
						if (SaveManager.player.slots[i] != null && bagGrid.getSelectedId() == SaveManager.player.slots[i].id) {
							slotIndex = i;
						}
					}
					SaveManager.player.selectSlot(slotIndex);
				} else {
					SaveManager.player.equip(selectedSlot, original);
					if (selectedSlot != 2 && selectedSlot != SaveManager.player.activeSlot) {
						SaveManager.player.recalcStats();
					}
				}
				// Equip changes are reflected by rebuilding both grids, which moves the equipped
				// marks and ammo rows.
				refreshSubItems();
				refreshItems();
			} else if (keyCode == KeyCode.rightSoftCode) {
				bagGrid.setFocused(false);
				mode = 0;
			}
		}
	}

	/** 刷新所有道具 */
	private void refreshItems() {
		// The combined list of slot and bag items is built only once. Later calls only recompute
		// the equipped ids and filter the list again.
		if (items == null) {
			for (int i = 0; SaveManager.player.slots != null && i < SaveManager.player.slots.length; i++) {
				items = Equipment.append(items, SaveManager.player.slots[i]);
			}
			for (int i = 0; SaveManager.equipments != null && i < SaveManager.equipments.length; i++) {
				items = Equipment.append(items, SaveManager.equipments[i]);
			}
			items = ArrayUtil.trim(items, 0);
		}
		//获取已使用的id标记
		int[] ids = null;
		for (byte i = 0; i < SaveManager.player.slots.length; i++) {
			if (SaveManager.player.slots[i] != null) {
				ids = ArrayUtil.append(ids, SaveManager.player.slots[i].id);
			}
		}
		short oldIndex = bagGrid.getSelectedIndex();
		bagGrid.clear();
		for (int i = 0; items != null && i < items.length; i++) {
			int categoryFlag = 0;
			//根据部位匹配道具种类
			switch (selectedSlot) {
			case 0:
				categoryFlag = 0;
				break;
			case 1:
				categoryFlag = 0;
				break;
			case 2:
				categoryFlag = 1;
				break;
			}
			if (items[i].category == categoryFlag) {
				Image mark = ArrayUtil.contains(ids, items[i].id) ? eqIcon : null;
				bagGrid.addItem(items[i].id, items[i].iconId,
						0, items[i].name, Equipment.getIconData(items[i].iconId), mark);
			}
		}
		// The previous cursor index is put back so the view does not jump after the grid is
		// rebuilt.
		bagGrid.setSelectedIndex(oldIndex);
	}

	/** 刷新子弹等子项列表 */
	private void refreshSubItems() {
		short oldIndex = subGrid.getSelectedIndex();
		subGrid.clear();
		Equipment selectedItem = SaveManager.player.slots[selectedSlot];

		Equipment equip;
		// Ammo rows exist only for a category 0 item whose kind is not 1; otherwise the grid stays
		// empty.
		if (selectedItem != null && selectedItem.category == 0 &&
				((Unit) selectedItem).kind != 1) {
			equip = selectedItem;
			for (byte i = 0; i < equip.subItemIds.length; i++) {
				short itemId = equip.subItemIds[i];
				// Each row carries the held count of that ammo, and onKey's mode 2 later reads it
				// back as the selected extra.
				short count = Inventory.countItem(itemId);
				short globalIndex = GameData.indexOfShort(GameData.itemIds, itemId);
				String name = GameData.itemNames[globalIndex];
				byte[] iconData = GameData.itemIcons[globalIndex];
				// The equipped mark goes on the ammo type the weapon currently has loaded.
				Image mark = equip.ammoType == itemId ? eqIcon : null;
				subGrid.addItem(0, itemId, count, name, iconData, mark);
			}
		}
		subGrid.setSelectedIndex(oldIndex);
	}

	/** 更新底部label显示 */
	private void updateLabel() {
		short labelId = 0;
		if (mode == 0) {
			if (SaveManager.player.slots[selectedSlot] != null) {
				labelId = SaveManager.player.slots[selectedSlot].iconId;
			}
		} else if (mode == 1) {
			labelId = bagGrid.getSelectedValue();
		}
		// A zero id occurs for an empty slot or in mode 2, so the previous description stays. An
		// unchanged id skips the table lookup.
		if (labelId <= 0 || labelId == lastLabelId) {
			return;
		}
		String text;
		// Ids up to 100 are looked up in the weapon tables and higher ids in the armour tables.
		// Example: 57 uses weaponIds and 130 uses armorIds.
		if (labelId <= 100) {
			short index = GameData.indexOfShort(GameData.weaponIds, labelId);
			text = GameData.weaponDescriptions[index];
		} else {
			short index = GameData.indexOfShort(GameData.armorIds, labelId);
			text = GameData.armorDescriptions[index];
		}
		infoText.setText(text);
		lastLabelId = labelId;
	}
}

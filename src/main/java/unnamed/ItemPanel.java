/*
 * Shows the player's inventory in three category tabs with a description box, and lets the player
 * assign, use or drop the selected item through a pop-up menu. A state machine in state drives
 * onKey: 0 moves between tabs, 1 browses the focused item list, and 2 runs the pop-up action menu.
 * menuItems being non-null is what makes draw paint the menu. loadItems rebuilds itemList from
 * SaveManager.items for the current tab, and refreshDescription fills the name line and text panel
 * from GameData for the selected row. The fixed pixel layout set in the constructor feeds every
 * draw call.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//道具面板
public final class ItemPanel extends BaseScreen {
    /**
     * 0 means choosing a tab, 1 means browsing the item list, and 2 means the action menu is open.
     */
    private byte state; //面板状态
    /**
     * Tab 0 covers item types 1, 2 and 4, tab 1 covers type 3, and tab 2 covers type 5.
     */
    private byte tabIndex; //物品类型分页索引

    /**
     * Non-null only while the action menu is open; draw uses it as the signal to paint the menu.
     */
    private String[] menuItems; //操作名称列表
    /**
     * Stays empty unless a row is selected in state 1 or 2.
     */
    private String selectedName; //当前选中物品名称

    private ScrollPanel itemList; //物品列表滚动面板
    private ScrollPanel menuList; //操作菜单滚动面板 弹框
    private TextPanel descriptionPanel; //文本面板

    private Image tabOnImg; //选中状态的物品类型图标
    private Image tabOffImg; //未选中状态的物品类型图标

    private int tabX; //物品类型标签栏 x
    private int tabY; //物品类型标签栏 y
    private int tabWidth; //物品类型标签栏 宽度
    private int tabHeight; //物品类型标签栏 高度
    private int tabSpacing; //物品类型标签栏间距
    private int tabGap; //间隔值
    private int mainX; //主面板 x
    private int mainY; //主面板 y
    private int mainWidth; //主面板 宽度
    private int mainHeight; //主面板 高度
    private int panelGap; //间隔值
    private int infoX; //底部说明面板 x
    private int infoY; //底部说明面板 y
    private int infoWidth; //底部说明面板 宽度
    private int infoHeight; //底部说明面板 高度
    private int textX; //文本面板 x
    private int textY; //文本面板 y
    private int textWidth; //文本面板 宽度
    private int textHeight; //文本面板 高度
    private int barHeight; //顶部区域高度
    private int listX; //物品列表 x
    private int listY; //物品列表 y
    private int listWidth; //物品列表 宽度
    private int listHeight; //物品列表 高度
    private int listSpacing; //物品列表间距
    private int menuX; //操作菜单 x
    private int menuY; //操作菜单 y
    private int menuWidth; //操作菜单 宽度
    private int menuHeight; //操作菜单 高度

    //================================================================
    //ItemPanel
    //================================================================
    public ItemPanel() {
        this.tabOnImg = ArrayUtil.loadImage(null, "/sys/itemtypeshow.png", 2, true);
        this.tabOffImg = ArrayUtil.loadImage(null, "/sys/itemtypehidden.png", 2, true);
        this.selectedName = "";
        this.tabX = 5;
        this.tabY = 12;
        this.tabWidth = 19;
        this.tabHeight = 53;
        this.tabSpacing = 7;
        this.tabGap = 6;
        // Layout chains from the tab strip: mainX = 5 + 19 + 6 = 30, mainY = 12 - 1 = 11, and
        // infoY below uses mainY: 11 + 175 + 7 = 193.
        this.mainX = this.tabX + this.tabWidth + this.tabGap;
        this.mainY = this.tabY - 1;
        this.mainWidth = 206;
        this.mainHeight = 175;
        this.panelGap = 7;
        this.infoX = 4;
        this.infoY = this.mainY + this.mainHeight + this.panelGap;
        this.infoWidth = 232;
        this.infoHeight = 70;
        this.textX = this.infoX;
        // The text panel sits one text line plus 5 px below the top of the bottom box, leaving
        // room for the selected name drawn at infoY + 5.
        this.textY = this.infoY + ArrayUtil.lineHeight + 5;
        this.textWidth = this.infoWidth;
        // The text panel's height is what remains of the 70 px box after the name line and its 5
        // px margin.
        this.textHeight = this.infoHeight - ArrayUtil.lineHeight - 5;
        this.barHeight = 147;
        // The item list sits 26 px right of and 36 px below the main panel's corner, at (56, 47).
        this.listX = this.mainX + 26;
        this.listY = this.mainY + 36;
        this.listWidth = 152;
        this.listHeight = 74;
        this.listSpacing = 8;
        this.itemList = new ScrollPanel((byte) 2, this.listX, this.listY, this.listWidth, this.listHeight, this.listSpacing, 32);
        // The list starts unfocused because the panel opens in tab-selection state.
        this.itemList.setFocused(false);
        // loadItems needs itemList to exist, so it must run after itemList is created.
        this.loadItems();
        this.descriptionPanel = new TextPanel(this.textX, this.textY, this.textWidth, this.textHeight, 5, (byte) 2);
    }

    //================================================================
    //render - 绘制物品面板
    //================================================================
    public final void draw(final Graphics g) {
        // The money line is centred in the strip under the barHeight area: 11 + 175 - (175 - 147)
        // / 2 = 172.
        this.drawPanelWithBar(g, this.mainX, this.mainY, this.mainWidth, this.mainHeight, this.mainY + 5, this.barHeight);

        //绘制金钱图标和金额
        this.drawMoney(g, SaveManager.money, this.mainX + this.mainWidth - 10, this.mainY + this.mainHeight - (this.mainHeight - this.barHeight) / 2, 10);

        //绘制底部说明区域
        g.setColor(3491679);
        g.fillRect(this.infoX, this.infoY, this.infoWidth, this.infoHeight);
        ArrayUtil.drawBorderedString(g, this.selectedName, this.infoX + 5, this.infoY + 5, 16448250, 2373186, 20);
        this.descriptionPanel.paint(g);

        //绘制物品列表
        this.itemList.paint(g);

        this.drawTitle(g);
        this.drawSoftKeys(g, (byte) 4);

        //绘制操作菜单弹框
        if (this.menuItems != null) {
            // The menu is drawn after the list, title and soft keys so it covers them; only the
            // tabs are drawn later.
            BaseScreen.drawPanel(g, this.menuX, this.menuY, this.menuWidth, this.menuHeight);
            this.menuList.paint(g);
        }

        //绘制类型标签
        for (byte b = 0; b < 3; ++b) {
            // Tabs are stacked at a pitch of tabHeight + tabSpacing = 60, so their tops are at 12, 72
            // and 132.
            this.drawBox(g, this.tabX, this.tabY + (this.tabSpacing + this.tabHeight) * b, this.tabWidth, this.tabHeight, b == this.tabIndex);
            // Tab icons come from one image cut into frames a third of tabOnImg's width. Frame b
            // is drawn at the centre of tab b, taken from the on or off image depending on whether
            // b is the current tab.
            ArrayUtil.drawFrame(g, this.pick(this.tabOnImg, this.tabOffImg, b == this.tabIndex), this.tabOnImg.getWidth() / 3, this.tabOffImg.getHeight(), b, this.tabX + this.tabWidth / 2, this.tabY + this.tabHeight / 2 + (this.tabSpacing + this.tabHeight) * b, 3, 0);
        }
    }

    //================================================================
    //onKey - 处理按键事件
    //================================================================
    public final void onKey(final int code) {
        if (this.state == 0) {
            if (code == Canvas.UP || code == Canvas.DOWN) {
                // Tabs wrap within 0 to 2, and every change rebuilds the list for the new
                // category.
                this.tabIndex = (byte)ArrayUtil.cycleIndex(this.tabIndex, 0, 2, code, false);
                this.loadItems();
            } else if (code == KeyCode.leftSoftCode || code == Canvas.FIRE) {
                // Entering the list needs at least one item in this tab; an empty tab only shows a
                // message.
                if (this.itemList.getItemCount() > 0) {
                    this.itemList.setFocused(true);
                    this.state = 1;
                    this.refreshDescription();
                } else {
                    DialogBox.showProgress("无此类型的物品！");
                }
            } else if (code == KeyCode.rightSoftCode) {
                // The right soft key switches to screen 5 rather than closing the panel.
                this.setScreen((byte)5);
            }
        } else if (this.state == 1) {
            if (code == KeyCode.leftSoftCode || code == Canvas.FIRE) {
                // The menu depends on item type: type 1 gets three actions, type 2 gets two, and
                // types 3 and 5 get one. Type 4 gets none, so menuItems stays null and the panel
                // stays in state 1.
                final short index = GameData.indexOfShort(GameData.itemIds, this.itemList.getSelectedValue());
                if (GameData.itemTypes[index] == 1) {
                    // The state-2 branch picks an action by comparing the selected label text, so
                    // these labels must match those compared strings exactly.
                    this.menuItems = new String[] { "\u5feb\u6377\u952e", "\u4f7f\u7528", "\u4e22\u5f03" };
                } else if (GameData.itemTypes[index] == 2) {
                    this.menuItems = new String[] { "\u4f7f\u7528", "\u4e22\u5f03" };
                } else if (GameData.itemTypes[index] == 3 || GameData.itemTypes[index] == 5) {
                    this.menuItems = new String[] { "\u4e22\u5f03" };
                }
                if (this.menuItems != null) {
                    // The menu is four characters wide plus 40 px padding, and one line per action
                    // plus 20 px tall, centred on screen. The list inside is inset 5 px at the
                    // sides and 10 px top and bottom to match those margins; three actions with 16
                    // px lines give a 68 px box.
                    this.menuWidth = (ArrayUtil.charWidth << 2) + 40;
                    this.menuHeight = ArrayUtil.lineHeight * this.menuItems.length + 20;
                    this.menuX = (GameCanvas.instance.width - this.menuWidth) / 2;
                    this.menuY = (GameCanvas.instance.height - this.menuHeight) / 2;
                    (this.menuList = new ScrollPanel((byte)0, this.menuX + 5, this.menuY + 10, this.menuWidth - 10, this.menuHeight - 20, 0)).addItems(this.menuItems);
                    this.state = 2;
                }
            } else {
                // Back leaves the list; refreshDescription then sees state 0 and clears the name
                // and text.
                if (code == KeyCode.rightSoftCode) {
                    this.itemList.setFocused(false);
                    this.state = 0;
                    this.refreshDescription();
                    return;
                }
                // Every other key is passed to the list, and the description follows the new
                // selection.
                this.itemList.moveSelection(code, true);
                this.refreshDescription();

            }
        } else if (this.state == 2) {
            if (code == KeyCode.leftSoftCode || code == Canvas.FIRE) {
                if (this.menuList.getSelectedName().equals("快捷键")) {
                    SaveManager.player.setQuickItem(this.itemList.getSelectedValue());
                    DialogBox.showProgress("快捷物品：" + this.itemList.getSelectedName());
                } else if (this.menuList.getSelectedName().equals("使用")) {
                    Inventory.useItem(this.itemList.getSelectedValue(), true);
                } else if (this.menuList.getSelectedName().equals("丢弃")) {
                    Inventory.deleteItem(this.itemList.getSelectedValue());
                }
                // The row is updated from the live inventory count after the action: a remaining
                // count becomes the row's extra value, and a zero count removes the row.
                if (Inventory.countItem(this.itemList.getSelectedValue()) > 0) {
                    this.itemList.setSelectedExtra(Inventory.countItem(this.itemList.getSelectedValue()));
                } else {
                    this.itemList.removeItem(this.itemList.getSelectedIndex());
                }
                // This refresh runs while state is still 2, which refreshDescription accepts, so
                // the newly selected item's text appears.
                this.refreshDescription();
                this.closeMenu();
                // Once the last item in this tab is gone, control falls back to tab selection.
                if (this.itemList.getItemCount() <= 0) {
                    this.state = 0;
                    return;
                }
            } else if (code == KeyCode.rightSoftCode) {
                this.closeMenu();
            } else if (code == Canvas.UP || code == Canvas.DOWN) {
                this.menuList.moveSelection(code, false);
            }
        }
    }

    //================================================================
    //closeMenu - 关闭操作菜单弹框
    //================================================================
    private void closeMenu() {
        // Dropping both menu fields hides the menu on the next draw and returns to list browsing.
        this.menuList = null;
        this.menuItems = null;
        this.state = 1;
    }

    //================================================================
    //loadItems - 加载当前分类下的物品列表
    //================================================================
    private void loadItems() {
        // Clearing first makes every call yield only the current tab's items.
        this.itemList.clear();
        // Each SaveManager.items row is read as [item id, count]; ids missing from
        // GameData.itemIds are skipped.
        for (int i = 0; SaveManager.items != null && i < SaveManager.items.length; ++i) {
            short index;
            if ((index = GameData.indexOfShort(GameData.itemIds, SaveManager.items[i][0])) >= 0) {
                boolean tab0 = this.tabIndex == 0 && (GameData.itemTypes[index] == 1 || GameData.itemTypes[index] == 2 || GameData.itemTypes[index] == 4);
                boolean tab1 = this.tabIndex == 1 && GameData.itemTypes[index] == 3;
                boolean tab2 = this.tabIndex == 2 && GameData.itemTypes[index] == 5;
                if (tab0 || tab1 || tab2) {
                    this.itemList.addItem(0, SaveManager.items[i][0], SaveManager.items[i][1], GameData.itemNames[index], GameData.itemIcons[index], null);
                }
            }
        }
    }

    //================================================================
    //refreshDescription - 刷新选中物品的描述信息
    //================================================================
    private void refreshDescription() {
        this.descriptionPanel.clear();
        this.selectedName = "";
        // The name and text are shown only while a row is focused; in state 0 or with an empty
        // list both stay cleared.
        if (this.itemList.getItemCount() > 0 && (this.state == 1 || this.state == 2)) {
            final short index = GameData.indexOfShort(GameData.itemIds, this.itemList.getSelectedValue());
            this.selectedName = GameData.itemNames[index];
            this.descriptionPanel.setText(GameData.itemDescriptions[index], "|", 20, 11194597, 2373186);
        }
    }
}

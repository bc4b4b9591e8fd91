package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//道具面板
public final class ItemPanel extends BaseScreen {
    private byte state; //面板状态
    private byte tabIndex; //物品类型分页索引

    private String[] menuItems; //操作名称列表
    private String selectedName; //当前选中物品名称

    private ScrollPanel panel1; //物品列表滚动面板
    private ScrollPanel panel2; //操作菜单滚动面板 弹框
    private TextPanel panel3; //文本面板

    private Image img1; //选中状态的物品类型图标
    private Image img2; //未选中状态的物品类型图标

    private int x1; //物品类型标签栏 x
    private int y1; //物品类型标签栏 y
    private int w1; //物品类型标签栏 宽度
    private int h1; //物品类型标签栏 高度
    private int h2; //物品类型标签栏间距
    private int tabGap; //间隔值
    private int x2; //主面板 x
    private int y2; //主面板 y
    private int w2; //主面板 宽度
    private int h3; //主面板 高度
    private int panelGap; //间隔值
    private int x3; //底部说明面板 x
    private int y3; //底部说明面板 y
    private int w3; //底部说明面板 宽度
    private int h4; //底部说明面板 高度
    private int x4; //文本面板 x
    private int y4; //文本面板 y
    private int w4; //文本面板 宽度
    private int h5; //文本面板 高度
    private int h6; //顶部区域高度
    private int x5; //物品列表 x
    private int y5; //物品列表 y
    private int w5; //物品列表 宽度
    private int h7; //物品列表 高度
    private int listRows; //物品列表行数
    private int x6; //操作菜单 x
    private int y6; //操作菜单 y
    private int w6; //操作菜单 宽度
    private int h8; //操作菜单 高度

    //================================================================
    //ItemPanel
    //================================================================
    public ItemPanel() {
        // Both strips hold three icons side by side, one per tab; render cuts them into thirds by
        // width.
        this.img1 = ArrayUtil.loadImage((Image) null, "/sys/itemtypeshow.png", (byte) 2, true);
        this.img2 = ArrayUtil.loadImage((Image) null, "/sys/itemtypehidden.png", (byte) 2, true);
        this.selectedName = "";
        this.x1 = 5;
        this.y1 = 12;
        this.w1 = 19;
        this.h1 = 53;
        this.h2 = 7;
        this.tabGap = 6;
        // Layout chains from the tab strip: x2 = 5 + 19 + 6 = 30, y2 = 12 - 1 = 11, and y3 below
        // uses y2: 11 + 175 + 7 = 193.
        this.x2 = this.x1 + this.w1 + this.tabGap;
        this.y2 = this.y1 - 1;
        this.w2 = 206;
        this.h3 = 175;
        this.panelGap = 7;
        this.x3 = 4;
        this.y3 = this.y2 + this.h3 + this.panelGap;
        this.w3 = 232;
        this.h4 = 70;
        this.x4 = this.x3;
        // The text panel sits one text line plus 5 px below the top of the bottom box, leaving
        // room for the selected name drawn at y3 + 5.
        this.y4 = this.y3 + ArrayUtil.lineHeight + 5;
        this.w4 = this.w3;
        this.h5 = this.h4 - ArrayUtil.lineHeight - 5;
        this.h6 = 147;
        this.x5 = this.x2 + 26;
        this.y5 = this.y2 + 36;
        this.w5 = 152;
        this.h7 = 74;
        this.listRows = 8;
        this.panel1 = new ScrollPanel((byte) 2, this.x5, this.y5, this.w5, this.h7, this.listRows, 32);
        // The list starts unfocused because the panel opens in state 0, where the tabs take the
        // keys.
        this.panel1.setFocused(false);
        // loadItems needs panel1 to exist, so it must run after panel1 is created.
        this.loadItems();
        this.panel3 = new TextPanel(this.x4, this.y4, this.w4, this.h5, 5, (byte) 2);
    }

    //================================================================
    //render - 绘制物品面板
    //================================================================
    public final void draw(final Graphics g) {
        // The money line is centred in the strip under the h6 area: 11 + 175 - (175 - 147) / 2 =
        // 172.
        this.drawPanelWithBar(g, this.x2, this.y2, this.w2, this.h3, this.y2 + 5, this.h6);

        //绘制金钱图标和金额
        this.drawMoney(g, SaveManager.money, this.x2 + this.w2 - 10, this.y2 + this.h3 - (this.h3 - this.h6) / 2, 10);

        //绘制底部说明区域
        g.setColor(3491679);
        g.fillRect(this.x3, this.y3, this.w3, this.h4);
        ArrayUtil.drawBorderedString(g, this.selectedName, this.x3 + 5, this.y3 + 5, 16448250, 2373186, 20);
        this.panel3.paint(g);

        //绘制物品列表
        this.panel1.paint(g);

        this.drawTitle(g);
        this.drawSoftKeys(g, (byte) 4);

        //绘制操作菜单弹框
        if (this.menuItems != null) {
            BaseScreen.drawPanel(g, this.x6, this.y6, this.w6, this.h8);
            this.panel2.paint(g);
        }

        //绘制类型标签
        for (byte b = 0; b < 3; ++b) {
            // Tabs are stacked at a pitch of h1 + h2 = 60, so their tops are at 12, 72 and 132.
            this.drawBox(g, this.x1, this.y1 + (this.h2 + this.h1) * b, this.w1, this.h1, b == this.tabIndex);
            ArrayUtil.drawFrame(g, this.pick(this.img1, this.img2, b == this.tabIndex), this.img1.getWidth() / 3, this.img2.getHeight(), b, this.x1 + this.w1 / 2, this.y1 + this.h1 / 2 + (this.h2 + this.h1) * b, 3, 0);
        }
    }

    //================================================================
    //keyPress - 处理按键事件
    //================================================================
    public final void onKey(final int n) {
        // State 0 moves between tabs, state 1 moves in the item list and state 2 works the
        // operation menu.
        if (this.state == 0) {
            if (n == 1 || n == 6) {
                // Tabs wrap around within 0..2, and the list is rebuilt for the new type.
                this.tabIndex = (byte)ArrayUtil.cycleIndex((int)this.tabIndex, 0, 2, n, false);
                this.loadItems();
            } else if (n == KeyCode.leftSoftCode || n == 8) {
                if (this.panel1.getItemCount() > 0) {
                    this.panel1.setFocused(true);
                    this.state = 1;
                    // Called after the state changes, because refreshDescription shows text only
                    // in states 1 and 2.
                    this.refreshDescription();
                } else {
                    DialogBox.showProgress("无此类型的物品！");
                }
            } else if (n == KeyCode.rightSoftCode) {
                this.setScreen((byte)5);
            }
        } else if (this.state == 1) {
            if (n == KeyCode.leftSoftCode || n == 8) {
                final short index = GameData.indexOfShort(GameData.shortTable20, this.panel1.getSelectedValue());
                // Type 4 items appear in the first tab but get no menu, so for them menuItems
                // stays null and the state stays 1.
                if (GameData.byteTable19[index] == 1) {
                    this.menuItems = new String[] { "\u5feb\u6377\u952e", "\u4f7f\u7528", "\u4e22\u5f03" };
                } else if (GameData.byteTable19[index] == 2) {
                    this.menuItems = new String[] { "\u4f7f\u7528", "\u4e22\u5f03" };
                } else if (GameData.byteTable19[index] == 3 || GameData.byteTable19[index] == 5) {
                    this.menuItems = new String[] { "\u4e22\u5f03" };
                }
                if (this.menuItems != null) {
                    // The width fits four characters plus 40 px of padding, and the height fits
                    // one row per entry plus 20 px, centred on screen.
                    this.w6 = (ArrayUtil.charWidth << 2) + 40;
                    this.h8 = ArrayUtil.lineHeight * this.menuItems.length + 20;
                    this.x6 = (GameCanvas.instance.width - this.w6) / 2;
                    this.y6 = (GameCanvas.instance.height - this.h8) / 2;
                    (this.panel2 = new ScrollPanel((byte)0, this.x6 + 5, this.y6 + 10, this.w6 - 10, this.h8 - 20, 0)).addItems(this.menuItems);
                    this.state = 2;
                }
            } else {
                if (n == KeyCode.rightSoftCode) {
                    this.panel1.setFocused(false);
                    this.state = 0;
                    this.refreshDescription();
                    return;
                }
                this.panel1.moveSelection(n, true);
                this.refreshDescription();

            }
        } else if (this.state == 2) {
            if (n == KeyCode.leftSoftCode || n == 8) {
                // Actions are picked by matching the shown label, so these strings must stay the
                // same as the menu labels built above.
                if (this.panel2.getSelectedName().equals("快捷键")) {
                    SaveManager.player.setQuickItem(this.panel1.getSelectedValue());
                    DialogBox.showProgress("快捷物品：" + this.panel1.getSelectedName());
                } else if (this.panel2.getSelectedName().equals("使用")) {
                    Inventory.useItem(this.panel1.getSelectedValue(), true);
                } else if (this.panel2.getSelectedName().equals("丢弃")) {
                    Inventory.deleteItem(this.panel1.getSelectedValue());
                }
                // After the action the row either takes the remaining count or is removed when
                // none are left.
                if (Inventory.countItem(this.panel1.getSelectedValue()) > 0) {
                    this.panel1.setSelectedExtra(Inventory.countItem(this.panel1.getSelectedValue()));
                } else {
                    this.panel1.removeItem(this.panel1.getSelectedIndex());
                }
                this.refreshDescription();
                this.closeMenu();
                // closeMenu has already set state 1; with the list empty, the panel falls back to
                // the tabs instead.
                if (this.panel1.getItemCount() <= 0) {
                    this.state = 0;
                    return;
                }
            } else if (n == KeyCode.rightSoftCode) {
                this.closeMenu();
            } else if (n == 1 || n == 6) {
                this.panel2.moveSelection(n, false);
            }
        }
    }

    //================================================================
    //closeMenu - 关闭操作菜单弹框
    //================================================================
    private void closeMenu() {
        this.panel2 = null;
        this.menuItems = null;
        // Closing the menu always goes back to the item list, not to the tabs.
        this.state = 1;
    }

    //================================================================
    //loadItems - 加载当前分类下的物品列表
    //================================================================
    private void loadItems() {
        this.panel1.clear();
        // Saved entries are {id, count}; ids missing from GameData.shortTable20 are skipped.
        for (int i = 0; SaveManager.items != null && i < SaveManager.items.length; ++i) {
            short index;
            if ((index = GameData.indexOfShort(GameData.shortTable20, SaveManager.items[i][0])) >= 0) {
                // Tab 0 shows types 1, 2 and 4, tab 1 shows type 3 and tab 2 shows type 5.
                boolean tab0 = this.tabIndex == 0 && (GameData.byteTable19[index] == 1 || GameData.byteTable19[index] == 2 || GameData.byteTable19[index] == 4);
                boolean tab1 = this.tabIndex == 1 && GameData.byteTable19[index] == 3;
                boolean tab2 = this.tabIndex == 2 && GameData.byteTable19[index] == 5;
                if (tab0 || tab1 || tab2) {
                    this.panel1.addItem(0, SaveManager.items[i][0], SaveManager.items[i][1], GameData.stringTable12[index], GameData.byteGrid5[index], null);
                }
            }
        }
    }

    //================================================================
    //refreshDescription - 刷新选中物品的描述信息
    //================================================================
    private void refreshDescription() {
        this.panel3.clear();
        // The name and text are cleared first, so in state 0 or with an empty list the bottom box
        // stays blank.
        this.selectedName = "";
        if (this.panel1.getItemCount() > 0 && (this.state == 1 || this.state == 2)) {
            final short index = GameData.indexOfShort(GameData.shortTable20, this.panel1.getSelectedValue());
            this.selectedName = GameData.stringTable12[index];
            this.panel3.setText(GameData.stringTable13[index], "|", 20, 11194597, 2373186);
        }
    }
}

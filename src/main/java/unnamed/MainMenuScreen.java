/*
 * Shows a menu list whose entries each open a sub-page for loading or saving, settings, help or
 * the credits. state 0 shows the list and state 1 shows the page of the selected entry. Both draw
 * and onKey pick that page by comparing the selected entry's label text on every call, so renaming
 * a label means changing every comparison. The right soft key on the list switches to screen 5,
 * and on the sub-pages it leads back to the list.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends BaseScreen {
   private byte state;
   private String[] menuItems;
   private ScrollPanel menuList;
   private TextPanel creditsPanel;
   private int margin = 4;
   private int menuTop = 11;
   private int menuWidth;
   private int menuHeight = 251;
   private int listInset = 37;
   private int listX;
   private int listY;
   private int listWidth;
   private int listHeight;
   private int rowSpacing = 18;
   static final String[] credits = new String[]{"监制 / 总策划", "张三", "执行策划", "李四", "美术", "王五", "程序", "赵六", "测试", "钱七"};

   public MainMenuScreen() {
      // Layout is in pixels. The panel is inset by margin on both sides, and the list sits
      // listInset inside its top and bottom. For example, on a 240-wide screen menuWidth is 232,
      // and the list starts at (16, 48) and is 208 by 177.
      this.menuWidth = GameCanvas.instance.width - (this.margin << 1);
      this.listX = this.margin + 12;
      this.listY = this.menuTop + this.listInset;
      this.listWidth = this.menuWidth - 24;
      this.listHeight = this.menuHeight - (this.listInset << 1);
      // Endless mode replaces the load entry with a score upload entry, and debug builds append a
      // save entry at the end.
      if(SaveManager.isEndlessMode()) {
         this.menuItems = new String[]{"上传积分", "游戏设置", "游戏帮助", "制作人员", "回主菜单"};
      } else {
         this.menuItems = new String[]{"读取记录", "游戏设置", "游戏帮助", "制作人员", "回主菜单"};
      }

      if(GameConfig.debug) {
         this.menuItems = ArrayUtil.append(this.menuItems, "存储记录");
      }

      this.menuList = new ScrollPanel((byte)4, this.listX, this.listY, this.listWidth, this.listHeight, this.rowSpacing);
      this.menuList.addItems(this.menuItems);
      this.creditsPanel = new TextPanel(this.margin, 60, this.menuWidth, GameCanvas.instance.height - getBottomBarHeight() - 60, 0, (byte)1);

      // even entries are role titles, odd entries the names below them
      for(byte i = 0; i < credits.length; ++i) {
         if(i % 2 == 0) {
            this.creditsPanel.setText(credits[i], null, 17, 2002063);
         } else {
            this.creditsPanel.setText(credits[i], null, 17, 12900575);
            // A blank line separates each title and name pair from the next, with none after the
            // final name.
            if(i < credits.length - 1) {
               this.creditsPanel.setText(" ", null, 17, 16777215);
            }
         }
      }

   }

   public final void draw(Graphics graphics) {
      String title = "";
      if(this.state == 0) {
         drawPanel(graphics, this.margin, this.menuTop, this.menuWidth, this.menuHeight);
         this.menuList.paint(graphics);
      } else if(this.state == 1) {
         // Loading and saving share SaveManager's page, and the title is the selected label
         // itself.
         if(!this.menuList.getSelectedName().equals("读取记录") && !this.menuList.getSelectedName().equals("存储记录")) {
            if(this.menuList.getSelectedName().equals("游戏帮助")) {
               drawHelp(graphics);
               if(isHelpListShown()) {
                  title = "游戏帮助";
               }
            } else if(this.menuList.getSelectedName().equals("游戏设置")) {
               drawSettings(graphics);
               title = "游戏设置";
            } else if(this.menuList.getSelectedName().equals("制作人员")) {
               this.creditsPanel.paint(graphics);
               // update runs inside draw, so the credits panel advances once per painted frame.
               this.creditsPanel.update();
               title = "制作人员";
            }
         } else {
            SaveManager.paintSaveMenu(graphics);
            title = this.menuList.getSelectedName();
         }

         drawTitle(graphics, title);
      }

      drawTitle(graphics);
      drawSoftKeys(graphics, (byte)4);
   }

   public final void onKey(int key) {
      if(this.state == 0) {
         // FIRE confirms just like the left soft key.
         if(key == KeyCode.leftSoftCode || key == Canvas.FIRE) {
            if(this.menuList.getSelectedName().equals("存储记录")) {
               // The save and load entries open the same page and differ only in the flag passed
               // to SaveManager.setSaveAllowed.
               SaveManager.setSaveAllowed(true);
               this.state = 1;
               return;
            }

            if(this.menuList.getSelectedName().equals("上传积分")) {
               // Stays on the list; the result of the rank request goes to the ServerResultHandler
               // passed here.
               ChallengeRank.requestMyRank(new ServerResultHandler());
               return;
            }

            if(this.menuList.getSelectedName().equals("读取记录")) {
               SaveManager.setSaveAllowed(false);
               this.state = 1;
               return;
            }

            if(this.menuList.getSelectedName().equals("游戏设置")) {
               loadSettings();
               this.state = 1;
               return;
            }

            if(this.menuList.getSelectedName().equals("游戏帮助")) {
               openHelp(60, GameCanvas.instance.height - getBottomBarHeight() - 60);
               this.state = 1;
               return;
            }

            if(this.menuList.getSelectedName().equals("制作人员")) {
               this.state = 1;
               return;
            }

            if(this.menuList.getSelectedName().equals("回主菜单")) {
               // Asks for confirmation with dialog code 4 rather than leaving at once.
               DialogBox.showQuestion("确定回主菜单吗？", (byte)4);
               return;
            }
         } else if(key == Canvas.UP || key == Canvas.DOWN) {
            this.menuList.moveSelection(key, true);
            return;
         } else if(key == KeyCode.rightSoftCode) {
            setScreen((byte)5);
         }
      } else if(this.state == 1) {
         if(this.menuList.getSelectedName().equals("游戏帮助")) {
            if(key == KeyCode.rightSoftCode) {
               // The right soft key leaves help only from its top-level list; anywhere else in
               // help it is passed to handleHelpKey.
               if(isHelpListShown()) {
                  this.state = 0;
                  closeHelp();
                  return;
               }

               handleHelpKey(key);
               return;
            }

            handleHelpKey(key);
         } else if(this.menuList.getSelectedName().equals("制作人员")) {
            if(key == KeyCode.rightSoftCode) {
               this.state = 0;
               return;
            }
         } else if(this.menuList.getSelectedName().equals("游戏设置")) {
            if(key == KeyCode.rightSoftCode) {
               this.state = 0;
               closeSettings();
               return;
            }

            handleSettingsKey(key);
         } else if(this.menuList.getSelectedName().equals("存储记录") || this.menuList.getSelectedName().equals("读取记录")) {
            // SaveManager receives every key first, the right soft key included, before the menu
            // returns to the list.
            SaveManager.onKeyPressed(key);
            if(key == KeyCode.rightSoftCode) {
               this.state = 0;
               return;
            }
         }
      }

   }
}

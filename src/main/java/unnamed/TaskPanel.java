/*
 * Shows the player's task log as two tabs on the left, a scrolling list of the tasks in the
 * selected tab, and a text box with the chosen task's description. Key input runs in two modes. In
 * mode 0 the keys move between tabs, which rebuilds the list by filtering SaveManager.doTasks on
 * type. In mode 1 they move within the list and refresh the description. The right soft key leaves
 * list mode, or leaves the screen when in tab mode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TaskPanel extends BaseScreen {

    private Image showIcon;
    private Image hiddenIcon;
    private Image finishIcon;
    private int left;
    private int top;
    private int itemWidth;
    private int itemHeight;
    private int itemGap;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int padding;
    private int titleHeight;
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    private int rowHeight;
    private int margin;
    private int infoX;
    private int infoY;
    private int infoWidth;
    private int infoHeight;
    /**
     * Selected tab, 0 or 1; it doubles as the task type that reloadTasks keeps.
     */
    private byte selectedIndex;
    /**
     * 0 while choosing a tab, 1 while moving through the task list.
     */
    private byte mode;
    private ScrollPanel taskList;
    private TextPanel taskInfo;

    public TaskPanel() {
    	this.showIcon = ArrayUtil.loadImage(null, "/sys/tasktypeshow.png", 2, true);
        this.hiddenIcon = ArrayUtil.loadImage(null, "/sys/tasktypehidden.png", 2, true);
        this.finishIcon = ArrayUtil.loadImage(null, "/sys/iconfinish.png", 2, true);
        
        this.left = 5;
        this.top = 12;
        this.itemWidth = 19;
        this.itemHeight = 53;
        this.itemGap = 7;
        this.padding = 6;
        // The panel sits right of the tab column at 5 + 19 + 6 = 30. The list is inset 12 on each
        // side, giving x 42 and width 182.
        this.panelX = this.left + this.itemWidth + this.padding;
        this.panelY = this.top - 1;
        this.panelWidth = 206;
        this.panelHeight = 174;
        this.titleHeight = 15;
        this.listX = this.panelX + 12;
        this.listY = this.panelY + this.titleHeight;
        this.listWidth = this.panelWidth - 24;
        // The title height is taken off both top and bottom: 174 - 30 = 144, which holds 8 rows of
        // 18.
        this.listHeight = this.panelHeight - (this.titleHeight << 1);
        this.rowHeight = 18;
        this.margin = 6;
        this.infoX = this.left;
        // The description box starts below the panel at 11 + 174 + 6 = 191 and spans the screen
        // width less 5 on each side.
        this.infoY = this.panelY + this.panelHeight + this.margin;
        this.infoWidth = GameCanvas.instance.width - (this.infoX << 1);
        this.infoHeight = 72;
        this.taskList = new ScrollPanel((byte)4, this.listX, this.listY, this.listWidth, this.listHeight, this.rowHeight);
        this.taskList.setFocused(false);
        // reloadTasks touches only taskList, so it can run before taskInfo is built; refreshInfo
        // must not run before this point.
        this.reloadTasks();
        this.taskInfo = new TextPanel(this.infoX, this.infoY, this.infoWidth, this.infoHeight, 5, (byte)2);
    }

    public final void draw(Graphics g) {
        this.drawPanelWithBar(g, this.panelX, this.panelY, this.panelWidth, this.panelHeight, this.panelY + 5, this.panelHeight - 15);
        this.taskList.paint(g);
        g.setColor(3491679);
        g.fillRect(this.infoX, this.infoY, this.infoWidth, this.infoHeight);
        this.taskInfo.paint(g);
        this.drawTitle(g);
        this.drawSoftKeys(g, (byte)4);

        // There are two tabs, each 53 tall with a 7 gap, so their tops are 12 and 72. Each tab
        // draws frame i of an icon strip whose frames are half of showIcon's width, and the sheet
        // is chosen by whether the tab is selected.
        for(byte i = 0; i < 2; ++i) {
            this.drawBox(g, this.left, this.top + (this.itemHeight + this.itemGap) * i, this.itemWidth, this.itemHeight, i == this.selectedIndex);
            ArrayUtil.drawFrame(g, this.pick(this.showIcon, this.hiddenIcon, i == this.selectedIndex), this.showIcon.getWidth() / 2, this.showIcon.getHeight(), i, this.left + this.itemWidth / 2, this.top + this.itemHeight / 2 + (this.itemHeight + this.itemGap) * i, 3, 0);
        }

    }

    public final void onKey(int key) {
        if (this.mode == 0) {
            if (key == Canvas.UP || key == Canvas.DOWN) {
                // With only tabs 0 and 1, UP or DOWN toggles between them, and the list is rebuilt
                // for the new type.
                this.selectedIndex = (byte)ArrayUtil.cycleIndex(this.selectedIndex, 0, 1, key, false);
                this.reloadTasks();
                return;
            }

            // FIRE or the left soft key enter the list, but only when it has at least one item;
            // otherwise a notice is shown.
            if (key != Canvas.FIRE && key != KeyCode.leftSoftCode) {
               if (key == KeyCode.rightSoftCode) {
                   this.setScreen((byte)5);
                   return;
               }
            }
            else {
                // Entering list mode focuses the list and shows the selected task's description at
                // once.
                if (this.taskList.getItemCount() > 0) {
                    this.taskList.setFocused(true);
                    this.mode = 1;
                    this.refreshInfo();
                    return;
                }

                DialogBox.showProgress("\u5f53\u524d\u65e0\u4efb\u52a1\uff01");
            }
        }
        else if (this.mode == 1) {
            if (key == Canvas.UP || key == Canvas.DOWN) {
                this.taskList.moveSelection(key, false);
                this.refreshInfo();
                return;
            }

            if (key == KeyCode.rightSoftCode) {
                // Leaving list mode clears the description, since refreshInfo fills it only in
                // mode 1.
                this.taskList.setFocused(false);
                this.mode = 0;
                this.refreshInfo();
                return;
            }
        }

    }

    private void reloadTasks() {
        this.taskList.clear();
        if (SaveManager.doTasks != null) {
            // Walks doTasks from last to first, and the byte counter covers arrays of up to 128
            // tasks. A task gets the finish icon when its entry in taskStates equals 4.
            for(byte i = (byte)(SaveManager.doTasks.length - 1); i >= 0; --i) {
                if (SaveManager.doTasks[i].type == this.selectedIndex) {
                    this.taskList.addItem(0, SaveManager.doTasks[i].id, 0, SaveManager.doTasks[i].name, null, SaveManager.taskStates[SaveManager.doTasks[i].stateIndex] == 4 ? this.finishIcon : null);
                }
            }
        }

    }

    private void refreshInfo() {
        this.taskInfo.clear();
        if (this.mode == 1 && this.taskList.getItemCount() > 0) {
            // findIndex maps the list's selected value back to a position in doTasks so that
            // entry's description can be read.
            short index = StageData.findIndex(SaveManager.doTasks, this.taskList.getSelectedValue());
            this.taskInfo.setText(SaveManager.doTasks[index].description, "|", 20, 11194597, 2373186);
        }

    }
}

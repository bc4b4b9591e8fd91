/*
 * Lists the game's challenges as selectable rows, each showing a name (or a placeholder until its
 * unlock condition holds) and five stars filled up to the saved progress. The constructor derives
 * row size and page size from screen height, then copies the challenge ids. draw pages through
 * them using scrollOffset. onKey moves the selection or, for an unlocked row, closes the panel,
 * records the chosen id in the static currentChallenge and hands its scene to the HUD. The static
 * clearChallenge and completeChallenge work on that shared state and on
 * SaveManager.challengeStates, and completeChallenge caps each challenge at five.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//挑战面板
public final class ChallengePanel extends BaseScreen {
    private Image starImage; //星级已完成图标
    private Image starHiddenImage; //星级未完成图标

    private byte[] challengeIds; //挑战编号列表
    private byte selectedIndex; //当前选中条目索引
    private byte scrollOffset; //列表滚动偏移量
    private byte maxVisible; //每页最多显示条目数

    private int textX; //文本绘制 x
    private int textY; //文本绘制 y
    private int iconHeight; //图标高度
    private int rowHeight; //每个条目总高度
    private int listX; //列表背景 x
    private int listY; //列表行背景起始 y
    private int listWidth; //列表背景宽度
    private int rowInnerHeight; //行内高度

    private static boolean noChallengeSelected = true; //是否取消了挑战选择
    public static byte currentChallenge; //当前进行中的挑战编号

    //================================================================
    //ChallengePanel
    //================================================================
    public ChallengePanel() {
        this.starImage = ArrayUtil.loadImage(null, "/sys/starshow.png", 1, true);
        this.starHiddenImage = ArrayUtil.loadImage(null, "/sys/starhidden.png", 1, true);
        this.textX = 20;
        // Rows are sized for the taller of a star icon and a text line, so neither is cut off.
        this.iconHeight = (this.starHiddenImage.getHeight() > ArrayUtil.lineHeight) ? this.starHiddenImage.getHeight() : ArrayUtil.lineHeight;
        this.rowInnerHeight = this.iconHeight + 10;
        this.rowHeight = this.rowInnerHeight + 5;
        // Page size and the first-row offset come from one expression: screen height minus the
        // bottom bar plus 5, less one row. E.g. height 320, bar 30 and rowHeight 31 give 264, so 8
        // rows fit, and the 16 px remainder plus half a row (15) puts textY at 31.
        this.maxVisible = (byte)((GameCanvas.instance.height - this.getBottomBarHeight() + 5 - this.rowHeight) / this.rowHeight);
        this.textY = (GameCanvas.instance.height - this.getBottomBarHeight() + 5 - this.rowHeight) % this.rowHeight + this.rowHeight / 2;
        this.listX = this.textX - 10;
        // Row backgrounds start 10 px left of and 5 px above the text, and listWidth mirrors listX
        // on the right, so the list is centred horizontally.
        this.listY = this.textY - 5;
        this.listWidth = GameCanvas.instance.width - (this.listX << 1);
        //复制挑战编号列表
        for (byte b = 0; GameData.challengeIds != null && b < GameData.challengeIds.length; ++b) {
            // Ids are appended in GameData order, so row i holds the i-th id; with no challenge
            // data the array stays null, which draw and onKey both check.
            this.challengeIds = ArrayUtil.append(this.challengeIds, GameData.challengeIds[b]);
        }
    }

    //================================================================
    //render - 绘制挑战列表
    //================================================================
    public final void draw(final Graphics g) {
        // The whole list is shifted up by the scroll amount and rows keep their full-list
        // positions, but only rows that isRowVisible accepts are drawn; the translate is undone
        // before the scroll bar and soft keys.
        final short yOffset = scrollOffset(this.scrollOffset, this.rowHeight);
        g.translate(0, -yOffset);
        for (byte i = 0; this.challengeIds != null && i < this.challengeIds.length; ++i) {
            if (isRowVisible(this.scrollOffset, this.maxVisible, i)) {
                this.drawSelectBox(g, this.listX, this.listY + this.rowHeight * i, this.listWidth, this.rowInnerHeight, i == this.selectedIndex);
                // The GameData index is looked up from the id so saved state and name come from
                // the matching entry; with duplicate ids the first match wins.
                final short index = GameData.indexOfByte(GameData.challengeIds, this.challengeIds[i]);
                int color = 16711680;
                // A saved state of 5 means all stars are earned, and the row text switches to the
                // second colour.
                if (SaveManager.challengeStates[index] >= 5) {
                    color = 65301;
                }
                // Locked rows show a placeholder name unless the debug flag is set.
                String text = "?????";
                if (EventData.checkCondition(GameData.challengeConditions[i]) || GameConfig.debug) {
                    text = GameData.challengeNames[index];
                }
                ArrayUtil.drawBorderedString(g, text, this.textX, this.textY + this.rowHeight * i, color, 0, 20);
                for (byte b = 0; b < 5; ++b) {
                    // Star b is filled when the saved state exceeds b, so a state of 3 fills stars
                    // 0 to 2. Anchor 10 is RIGHT|VCENTER: star 4 ends 10 px inside the row's right
                    // edge, and each earlier star sits one star height further left.
                    g.drawImage(this.pick(this.starImage, this.starHiddenImage, SaveManager.challengeStates[index] > b), this.listX + this.listWidth - 10 - this.starHiddenImage.getHeight() * (4 - b), this.textY + ArrayUtil.lineHeight / 2 + this.rowHeight * i, 10);
                }
            }
        }
        g.translate(0, yOffset);
        this.drawScrollBar(g, this.listY, this.maxVisible * this.rowHeight, this.scrollOffset, this.challengeIds == null ? 0 : this.challengeIds.length, this.maxVisible);
        this.drawSoftKeys(g, (byte)5);
    }

    //================================================================
    //onKey - 处理按键事件
    //================================================================
    public final void onKey(final int code) {
        // With no challenges in the game data the list stays null, and only the back key acts.
        if ((code == Canvas.UP || code == Canvas.DOWN) && this.challengeIds != null) {
            // UP and DOWN move the selection within 0..length-1, and the scroll offset is
            // recomputed from the new selection through scrollTop.
            this.selectedIndex = (byte)ArrayUtil.cycleIndex(this.selectedIndex, 0, this.challengeIds.length - 1, code, true);
            this.scrollOffset = scrollTop(this.scrollOffset, this.maxVisible, this.selectedIndex);
        } else if ((code == Canvas.FIRE || code == KeyCode.leftSoftCode) && this.challengeIds != null) {
            // This is the same lock test as in draw; a locked row only shows a progress message
            // and the panel stays open.
            if (EventData.checkCondition(GameData.challengeConditions[this.selectedIndex]) || GameConfig.debug) {
                final short index = GameData.indexOfByte(GameData.challengeIds, this.challengeIds[this.selectedIndex]);
                this.close();
                ChallengePanel.currentChallenge = GameData.challengeIds[index];
                // Clearing this flag makes the next clearChallenge call keep the chosen id instead
                // of resetting it.
                ChallengePanel.noChallengeSelected = false;
                System.out.println("设置当前挑战编号：" + ChallengePanel.currentChallenge);
                GameCanvas.instance.mainScreen.hud.setChangeSceneData(GameData.challengeScenes[index]);
            } else {
                DialogBox.showProgress("尚未开启");
            }
        } else if (code == KeyCode.rightSoftCode) {
            this.close();
        }
    }

    //================================================================
    //clearChallenge - 清除当前挑战编号
    //================================================================
    public static void clearChallenge() {
        // The flag gives a freshly chosen challenge one reprieve. After a selection, the first
        // call only re-arms the flag, and a later call resets currentChallenge to 0. With no
        // selection pending, every call clears it.
        if (ChallengePanel.noChallengeSelected) {
            ChallengePanel.currentChallenge = 0;
            System.out.println("清除当前挑战编号！");
        } else {
            ChallengePanel.noChallengeSelected = true;
        }
    }

    //================================================================
    //completeChallenge - 完成指定挑战，星级加一
    //================================================================
    public static void completeChallenge(final byte id) {
        short index;
        // A negative index means the id is unknown; only a message is printed.
        if ((index = GameData.indexOfByte(GameData.challengeIds, id)) >= 0) {
            // Challenges already at 5 are left alone and nothing is saved.
            if (SaveManager.challengeStates[index] < 5) {
                ++SaveManager.challengeStates[index];
                boolean allComplete = true;
                // The medal is granted only on the increment that brings the last challenge to 5,
                // since a finished challenge never increments again.
                for (byte j = 0; j < SaveManager.challengeStates.length; ++j) {
                    if (SaveManager.challengeStates[j] < 5) {
                        allComplete = false;
                        break;
                    }
                }
                if (allComplete) {
                    Inventory.addItem(49, 1);
                    DialogBox.showInfo("挑战全部完成，获得“英雄勋章”一枚。");
                }
                // Progress is written after every successful increment.
                SaveManager.saveHeader();
                return;
            }
        } else {
            System.out.println("不存在的挑战编号！");
        }
    }
}

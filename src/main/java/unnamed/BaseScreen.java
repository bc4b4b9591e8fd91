/*
 * A static dispatcher plus a shared drawing kit for full-screen menu panels. setScreen, openScreen
 * and setScreenMode record a screen id, build the matching subclass into current and usually
 * switch the main screen's subState. drawCurrent and keyCurrent then forward frames and key
 * presses to current until close or resetScreen clears it. Instance helpers lay out a bottom bar
 * sized from or.png and draw title strips, stat-comparison bars and money. The settings, help and
 * credits pages are separate static state machines. Each has an open or load step that must run
 * before its draw and key methods, and a close step that drops its images and state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen {
    private Image titleBg;                     // 标题背景
    private Image titleDecor;                  // 标题装饰图
    private Image titleSys;                    // 系统标题
    private int titleX;                        // 标题图绘制X
    private int titleY;                        // 标题图绘制Y
    private int margin;                        // 边距
    private int barHeight;                     // 区域高度
    private int barY;                          // 区域Y位置
    private int btnWidth;                      // 按钮宽度
    private int innerWidth;                    // 区域内宽度
    private int leftX;                         // 左侧起始X
    private int textX;                         // 主体区起始X
    private int btnX;                          // 右侧按钮起始X
    public ScrollLabel infoText;               // 底栏信息文本
    private Image weaponIcon;                  // 武器属性图标
    /**
     * Divisors for drawCompareBar, one per stat row of drawWeaponCompare in this order: a value
     * equal to its base fills the bar's whole inner width, and larger values overrun it.
     */
    private static short attackBase = 150;     // 第1项属性比较上限
    private static short durabilityBase = 1080;// 第2项属性比较上限
    private static short rangeBase = 18;       // 第3项属性比较上限
    private static short weightBase = 35;      // 第4项属性比较上限
    private static short priceBase = 330;      // 第5项属性比较上限
    private Image defWordIcon;                 // 防御文字图标
    /**
     * Divisor for the single row of drawDefenseCompare; a power of 12 fills the whole bar.
     */
    private static short defenseBase = 12;     // 防御比较上限
    private Image moneyIcon;                   // 金币图标
    /**
     * Set by setScreen, openScreen and setScreenMode; while it is null, drawCurrent and keyCurrent
     * do nothing.
     */
    public static BaseScreen current;                     // 当前主屏幕
    public static byte selected;             // 子状态
    private static byte screenId;             // 屏幕ID
    public static boolean skipNext;               // 关闭时跳过隐藏主界面
    private static Image[] iconCache;              // 图标缓存
    private static Animation chooseRect;                  // 选择框动画
    private static Image frameIcon;                   // 框架图标
    private static Image musicOnIcon;                 // 音量条填充图
    private static Image musicOffIcon;                // 音量条底图
    private static Image musicPosIcon;                // 音量滑块图标
    private static int settingMargin;               // 设置边距
    private static int settingTop;                  // 设置顶部Y
    private static int settingWidth;                // 设置宽度
    private static int settingRowH;                 // 每行高度
    private static int settingTextX;                // 文本X位置
    private static int settingBarX;                 // 滑条X位置
    private static int settingBarY;                 // 滑条Y位置
    private static int settingRowStep;              // 行间距
    private static byte settingSel;                 // 当前选中项：0音乐, 1音效
    private static byte helpState;                  // 帮助页状态
    private static ScrollPanel helpList;                  // 帮助列表
    private static TextPanel helpText;                  // 帮助文本显示
    private static TextPanel creditsText;               // 制作人员表
    private static String[] helpTitles;               // 帮助标题
    private static String[] helpBodies;               // 帮助内容
    private static Image arrowIcon;                   // 滚动箭头图标


    /**
     * Lays out the bottom bar as a left button box, a central text area and a right button box at
     * the right edge. barHeight is the ornament frame height plus 10, but never less than one text
     * line. barY sits margin px above the screen bottom. For example, a 240-wide screen with
     * or.png 60 px wide gives btnWidth 30, leftX 4, btnX 206, textX 38 and innerWidth 240 - 76 =
     * 164. textX is subtracted twice so the text area ends 4 px before the right button.
     */
    public BaseScreen() {
        this.margin = 4;
        this.barHeight = getFrameHeight() + 10;
        if (this.barHeight < ArrayUtil.lineHeight) {
            this.barHeight = ArrayUtil.lineHeight;
        }
        this.barY = GameCanvas.instance.height - this.barHeight - this.margin;
        frameIcon = ArrayUtil.loadImage(frameIcon, "/sys/or.png", 1, true);
        this.btnWidth = (frameIcon.getWidth() / 3) + 10;
        this.leftX = this.margin;
        this.btnX = GameCanvas.instance.width - this.btnWidth - this.margin;
        this.textX = this.leftX + this.btnWidth + this.margin;
        this.innerWidth = GameCanvas.instance.width - (this.textX << 1);
        // The info label is inset 5 px on each side of the text area and centred vertically in the
        // bar.
        this.infoText = new ScrollLabel("", this.textX + 5, this.barY + ((this.barHeight - ArrayUtil.lineHeight) / 2), this.innerWidth - 10, ArrayUtil.lineHeight, 16777215, 0);
    }

    /**
     * On the first call this picks the title art from the static screenId and fixes the draw point
     * 6 px in from the right edge; later calls reuse both. Screens 0–4 draw frame screenId of the
     * five-frame strip titlesys.png, and screens 5, 6, 7 and 10 draw one whole image,
     * right-aligned and vertically centred (anchor 10).
     */
    public final void drawTitle(Graphics graphics) {
        if (this.titleBg == null) {
            this.titleBg = ArrayUtil.loadImage(null, "/sys/titlebg.png", 2, true);
            if (screenId == 5) {
                this.titleDecor = ArrayUtil.loadImage(null, "/sys/titlestate.png", 2, true);
            } else if (screenId == 7) {
                this.titleDecor = ArrayUtil.loadImage(null, "/sys/titleshop.png", 2, true);
            } else if (screenId == 6) {
                this.titleDecor = ArrayUtil.loadImage(null, "/sys/titleremould.png", 2, true);
            } else if (screenId == 10) {
                this.titleDecor = ArrayUtil.loadImage(null, "/sys/titlemap.png", 2, true);
            } else if (screenId < 5) {
                // Screens 0-4 share titlesys.png; any other id (the challenge panel, 11) loads no
                // title image and draws none.
                this.titleSys = ArrayUtil.loadImage(null, "/sys/titlesys.png", 2, true);
            }
            this.titleX = GameCanvas.instance.width - 6;
            this.titleY = (this.titleBg.getHeight() / 2) - 2;
        }
        // Nothing is drawn, not even the background, when no title image was loaded; the
        // background is anchored top-right (24).
        if (this.titleSys != null || this.titleDecor != null) {
            graphics.drawImage(this.titleBg, GameCanvas.instance.width, 0, 24);
            if (screenId < 5) {
                ArrayUtil.drawFrame(graphics, this.titleSys, this.titleSys.getWidth() / 5, this.titleSys.getHeight(), screenId, this.titleX, this.titleY, 10, 0);
            } else {
                graphics.drawImage(this.titleDecor, this.titleX, this.titleY, 10);
            }
        }
    }

    /**
     * Draws the three bar panels, then the ornaments centred (anchor 3) in the left and right
     * button boxes; kind picks which ornament frames appear, as decoded in drawOrnament.
     */
    public final void drawSoftKeys(Graphics graphics, byte kind) {
        drawPanel(graphics, this.textX, this.barY, this.innerWidth, this.barHeight);
        drawPanel(graphics, this.margin, this.barY, this.btnWidth, this.barHeight);
        drawPanel(graphics, this.btnX, this.barY, this.btnWidth, this.barHeight);
        drawOrnament(graphics, kind, this.margin + (this.btnWidth / 2), this.barY + (this.barHeight / 2), 3, this.btnX + (this.btnWidth / 2), this.barY + (this.barHeight / 2), 3);
        this.infoText.paint(graphics);
    }

    /**
     * Equals barHeight plus margin, the space content must leave free at the bottom.
     */
    public final int getBottomBarHeight() {
        return GameCanvas.instance.height - this.barY;
    }

    /**
     * Three nested layers: a 1-px border and a fill inset 3 px in the first colour, with a
     * second-colour fill inset 1 px between them, which leaves a 2-px rim.
     */
    public static void drawPanel(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(3491679);
        ArrayUtil.drawBorder(graphics, x, y, w, h);
        graphics.setColor(10274526);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(3491679);
        graphics.fillRect(x + 3, y + 3, w - 6, h - 6);
    }

    /**
     * Same rim as drawPanel but with a third-colour inner fill; the strip is then drawn at the
     * absolute barY, not relative to y, inset 5 px on each side.
     */
    public static void drawPanelWithBar(Graphics graphics, int x, int y, int w, int h, int barY, int barHeight) {
        graphics.setColor(3491679);
        ArrayUtil.drawBorder(graphics, x, y, w, h);
        graphics.setColor(10274526);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(6456990);
        graphics.fillRect(x + 3, y + 3, w - 6, h - 6);
        graphics.setColor(3491679);
        graphics.fillRect(x + 5, barY, w - 10, barHeight);
    }

    /**
     * A highlighted box is 7 px wider than w, its border 1 px outside the fill, with a strip of
     * the third colour near its right edge. A plain box is a single fill of exactly w by h.
     */
    public static void drawBox(Graphics graphics, int x, int y, int w, int h, boolean highlight) {
        if (highlight) {
            graphics.setColor(3491679);
            ArrayUtil.drawBorder(graphics, x - 1, y - 1, w + 7 + 2, h + 2);
            graphics.setColor(10274526);
            graphics.fillRect(x, y, w + 7, h);
            graphics.setColor(6456990);
            graphics.fillRect(x + w + 2, y + 2, 7, h - 4);
        } else {
            graphics.setColor(3491679);
            graphics.fillRect(x, y, w, h);
        }
    }

    /**
     * Draws five rows, each a frame of weapro.png (a vertical strip of five frames) beside a bar
     * comparing left's value with right's, scaled by the base of the same index. Either unit may
     * be null: its values stay 0, and a zero right value draws only left's bar and number.
     */
    public final void drawWeaponCompare(Graphics graphics, Unit left, Unit right, int x, int y, int width) {
        if (left != null || right != null) {
            this.weaponIcon = ArrayUtil.loadImage(this.weaponIcon, "/sys/weapro.png", 2, true);
            short[] leftValues = new short[5];
            short[] rightValues = new short[5];
            short[] baseValues = new short[]{attackBase, durabilityBase, rangeBase, weightBase, priceBase};
            if (left != null) {
                leftValues[0] = left.attack;
                leftValues[1] = left.range;
                // Inverted stats: a smaller raw value gives a longer bar. shotDelays must be
                // non-empty.
                leftValues[2] = (short) (rangeBase - left.shotDelays[left.shotDelays.length - 1]);
                // For example, price 1500 gives 35 - 1500 / 100 = 20; integer division drops the
                // remainder.
                leftValues[3] = (short) (weightBase - left.price / 100);
                leftValues[4] = left.speed;
            }
            if (right != null) {
                rightValues[0] = right.attack;
                rightValues[1] = right.range;
                rightValues[2] = (short) (rangeBase - right.shotDelays[right.shotDelays.length - 1]);
                rightValues[3] = (short) (weightBase - right.price / 100);
                rightValues[4] = right.speed;
            }
            for (byte index = 0; index < leftValues.length; index = (byte) (index + 1)) {
                // Rows are one frame height plus 2 px apart; each bar starts 5 px right of the
                // icon and 5 px below the row top.
                short offset = (short) (index * ((this.weaponIcon.getHeight() / 5) + 2));
                ArrayUtil.drawFrame(graphics, this.weaponIcon, this.weaponIcon.getWidth(), this.weaponIcon.getHeight() / 5, index, x, y + offset, 20, 0);
                drawCompareBar(graphics, leftValues[index], rightValues[index], baseValues[index], x + this.weaponIcon.getWidth() + 5, y + 5 + offset, width);
            }
        }
    }

    /**
     * Loads the strip if needed and returns its full five-frame height plus 8 px.
     */
    public final int getWeaponHeaderHeight() {
        this.weaponIcon = ArrayUtil.loadImage(this.weaponIcon, "/sys/weapro.png", 2, true);
        return this.weaponIcon.getHeight() + 8;
    }

    /**
     * A one-row variant of drawWeaponCompare: each weapon's getPower is measured against
     * defenseBase, and a null side counts as 0.
     */
    public final void drawDefenseCompare(Graphics graphics, Weapon left, Weapon right, int x, int y, int width) {
        if (left != null || right != null) {
            this.defWordIcon = ArrayUtil.loadImage(this.defWordIcon, "/sys/defword.png", 2, true);
            short leftValue = 0;
            short rightValue = 0;
            if (left != null) {
                leftValue = left.getPower();
            }
            if (right != null) {
                rightValue = right.getPower();
            }
            graphics.drawImage(this.defWordIcon, x, y, 20);
            drawCompareBar(graphics, leftValue, rightValue, defenseBase, x + this.defWordIcon.getWidth() + 5, y + 5, width);
        }
    }

    /**
     * With LEFT, the icon sits at x and the digits start 3 px after it. With RIGHT, the digits end
     * at x and the icon ends 3 px before a digit run of digitWidth × digitCount(value). For
     * example, x 200, digitWidth 6 and value 1234 give iconX 200 - 24 - 3 = 173. TOP centres the
     * digits on the icon's height, BOTTOM mirrors that upward, and VCENTER puts both at y. An
     * anchor with neither LEFT nor RIGHT leaves both x at 0.
     */
    public final void drawMoney(Graphics graphics, int value, int x, int y, int anchor) {
        this.moneyIcon = ArrayUtil.loadImage(this.moneyIcon, "/sys/money.png", 2, true);
        short iconX = 0;
        short iconY = 0;
        short textX = 0;
        short textY = 0;
        if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
            iconX = (short) x;
            textX = (short) (x + this.moneyIcon.getWidth() + 3);
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            iconX = (short) ((x - ArrayUtil.digitWidth * ArrayUtil.digitCount(value)) - 3);
            textX = (short) x;
        }
        if ((anchor & Graphics.TOP) == Graphics.TOP) {
            iconY = (short) y;
            textY = (short) (y + ((this.moneyIcon.getHeight() - ArrayUtil.digitHeight) / 2));
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            textY = iconY = (short) y;
        } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            iconY = (short) y;
            textY = (short) (y - ((this.moneyIcon.getHeight() - ArrayUtil.digitHeight) / 2));
        }
        graphics.drawImage(this.moneyIcon, iconX, iconY, anchor);
        ArrayUtil.drawNumber(graphics, (byte) 1, value, textX, textY, anchor);
    }

    public final int getMoneyHeight() {
        this.moneyIcon = ArrayUtil.loadImage(this.moneyIcon, "/sys/money.png", 2, true);
        return this.moneyIcon.getHeight();
    }

    /**
     * Called by drawCurrent after the whole screen has been cleared.
     */
    public abstract void draw(Graphics graphics);

    /**
     * Receives every code passed to keyCurrent.
     */
    public abstract void onKey(int code);

    /**
     * screenId is set first so drawTitle picks the matching title.
     */
    public static void setScreen(byte id) {
        screenId = id;
        // Ids 0–6, 10 and 11 each build one panel; any other id leaves current unchanged but still
        // sets subState.
        if (id == 0) {
            current = new EquipmentScreen();
        } else if (id == 1) {
            current = new ItemPanel();
        } else if (id == 2) {
            current = new TaskPanel();
        } else if (id == 3) {
            current = new MainMenuScreen();
        } else if (id == 4) {
            current = new PurchaseScreen();
        } else if (id == 5) {
            current = new StatusPanel();
        } else if (id == 6) {
            // The upgrade screen opens only if a category-0 item whose Unit kind is not 1 exists,
            // looked for first in SaveManager.equipments (which may be null) and then in the
            // player's non-null slots. Otherwise a message is shown and the method returns with
            // screenId already 6 and current and subState unchanged.
            boolean hasWeapon = false;
            byte index = 0;
            while (SaveManager.equipments != null && index < SaveManager.equipments.length) {
                if ((SaveManager.equipments[index].category == 0) && (((Unit) SaveManager.equipments[index]).kind != 1)) {
                    hasWeapon = true;
                    break;
                }
                index = (byte) (index + 1);
            }
            if (!hasWeapon) {
                index = 0;
                while (index < SaveManager.player.slots.length) {
                    if ((SaveManager.player.slots[index] != null) && (SaveManager.player.slots[index].category == 0) && (((Unit) SaveManager.player.slots[index]).kind != 1)) {
                        hasWeapon = true;
                        break;
                    }
                    index = (byte) (index + 1);
                }
            }
            if (!hasWeapon) {
                DialogBox.showProgress("背包中没有可以改造的武器！");
                return;
            }
            current = new UpgradeScreen();
        } else if (id == 10) {
            current = new MapPanel();
        } else if (id == 11) {
            current = new ChallengePanel();
        }
        // Reached for every id except a failed id-6 check.
        GameCanvas.instance.mainScreen.subState = 1;
    }

    /**
     * itemId is narrowed to a byte, so only values from -128 to 127 pass through unchanged.
     */
    public static void openScreen(byte category, int itemId, byte cursor) {
        screenId = 7;
        current = new ShopItemPanel(category, (byte) itemId, cursor);
        GameCanvas.instance.mainScreen.subState = 1;
    }

    /**
     * Uses screenId 4, so drawTitle shows frame 4 of titlesys.png, but unlike setScreen(4) it
     * never sets subState.
     */
    public static void setScreenMode(byte mode) {
        screenId = 4;
        current = new PurchaseScreen(mode);
        // Leaves main-screen visibility alone, and makes the next close keep it as well.
        skipNext = true;
    }

    /**
     * The first close after setScreenMode leaves subState alone; any other close returns the main
     * screen to CheckData.SUB_WORLD. Both paths then drop the panel through resetScreen.
     */
    public static void close() {
        if (skipNext) {
            skipNext = false;
        } else {
            GameCanvas.instance.mainScreen.subState = CheckData.SUB_WORLD;
        }
        resetScreen();
    }

    /**
     * The background is filled before each draw, so a panel paints onto a cleared frame.
     */
    public static void drawCurrent(Graphics graphics) {
        if (current != null) {
            graphics.setColor(858407);
            graphics.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
            current.draw(graphics);
        }
    }

    public static void keyCurrent(int code) {
        if (current != null) {
            current.onKey(code);
        }
    }

    /**
     * iconInfo[0] is an id looked up in GameData.iconIds, and iconInfo[1] is a 1-based frame
     * number. The cache keeps two slots per icon, 2i for large and 2i+1 for small; for example,
     * index 3 small uses slot 7. The cache is created on first use, sized twice the id count, and
     * dropped by resetScreen. Frames are square, iconSizes[index] px on a side.
     */
    public static void drawIcon(Graphics graphics, byte[] iconInfo, int x, int y, int anchor, boolean large) {
        short index = GameData.indexOfByte(GameData.iconIds, iconInfo[0]);
        byte cacheIndex = (byte) ((index << 1) + (large ? 0 : 1));
        if (iconCache == null) {
            iconCache = new Image[GameData.iconIds.length << 1];
        }
        if (iconCache[cacheIndex] == null) {
            String iconPath = "/icon/" + (large ? GameData.iconLargeFiles[index] : GameData.iconSmallFiles[index]);
            iconCache[cacheIndex] = ArrayUtil.loadImage(null, iconPath, -1, true);
        }
        ArrayUtil.drawFrame(graphics, iconCache[cacheIndex], GameData.iconSizes[index], GameData.iconSizes[index], iconInfo[1] - 1, x, y, anchor, 0);
    }

    /**
     * Loads the cursor animation once; drawCursor depends on it.
     */
    public static void initIcons() {
        if (chooseRect == null) {
            chooseRect = ArrayUtil.loadAnimation(null, "/sys/chooserect.av", 2, true);
        }
    }

    /**
     * Requires initIcons first. The animation advances every third frame.
     */
    public static void drawCursor(Graphics graphics, int x, int y) {
        chooseRect.setPosition(x, y);
        chooseRect.paint(graphics);
        if ((GameCanvas.instance.frameCount % 3) == 0) {
            chooseRect.advanceFrame(true);
        }
    }

    /**
     * Bottom-anchored: value ends at x (anchor 40), glyph 10 starts at x, and total starts one
     * digit width later (anchor 36).
     */
    public static void drawFraction(Graphics graphics, int value, int total, int x, int y, int anchor) {
        ArrayUtil.drawGlyph(graphics, (byte) 1, 10, x, y, 36);
        ArrayUtil.drawNumber(graphics, (byte) 1, value, x, y, 40);
        ArrayUtil.drawNumber(graphics, (byte) 1, total, x + ArrayUtil.digitWidth, y, 36);
    }

    /**
     * A fixed 100 × 8 frame with a 96 × 3 track 2 px inside it; the fill is value × 96 / max wide.
     * For example, value 30 and max 120 give 24 px. max must not be 0, and values above max
     * overrun the track.
     */
    public static void drawBar(Graphics graphics, int value, int barColor, int max, int trackColor, int x, int y, int anchor) {
        graphics.setColor(0);
        graphics.fillRect(x, y, 100, 8);
        graphics.setColor(12708607);
        ArrayUtil.drawBorder(graphics, x, y, 100, 8);
        graphics.setColor(trackColor);
        graphics.fillRect(x + 2, y + 2, 96, 3);
        graphics.setColor(barColor);
        graphics.fillRect(x + 2, y + 2, ((value * 96) / max), 3);
    }

    /**
     * Each side's width is its value × (width - 4) / maxValue, and diff is other's width minus
     * value's. If other is larger, an extra segment in the second colour follows the bar, and
     * other - value is drawn in digit set 5 after value's number. If other is smaller, the last
     * |diff| px of the bar are overdrawn in the third colour and the difference is drawn in set 6.
     * A difference too small to change the width shows no delta. For example, width 104, maxValue
     * 150, value 75 and other 90 give 50 and 60 px, diff 10, and value's number at x + 64.
     */
    private static void drawCompareBar(Graphics graphics, int value, int other, int maxValue, int x, int y, int width) {
        short barWidth = (short) (value * (width - 4) / maxValue);
        graphics.setColor(170986);
        graphics.fillRect(x + 2, y, barWidth, 5);
        if (other > 0) {
            short diff = (short) ((other * (width - 4) / maxValue) - barWidth);
            if (diff >= 0) {
                ArrayUtil.drawNumber(graphics, (byte) 1, value, x + 2 + barWidth + diff + 2, y + 3, 2);
                if (diff > 0) {
                    graphics.setColor(8502575);
                    graphics.fillRect(x + 2 + barWidth, y, diff, 5);
                    ArrayUtil.drawNumber(graphics, (byte) 5, other - value, ((((x + 2) + barWidth) + diff) + 2) + (ArrayUtil.digitCount(value) * ArrayUtil.digitWidth) + 1, y + 3, 2);
                }
            } else if (diff < 0) {
                ArrayUtil.drawNumber(graphics, (byte) 1, value, ((x + 2) + barWidth) + 2, y + 3, 2);
                short absDiff = (short) Math.abs(diff);
                graphics.setColor(14166056);
                graphics.fillRect(((x + 2) + barWidth) - absDiff, y, absDiff, 5);
                ArrayUtil.drawNumber(graphics, (byte) 6, other - value, ((((x + 2) + barWidth) + 2) + (ArrayUtil.digitCount(value) * ArrayUtil.digitWidth)) + 1, y + 3, 2);
            }
        } else {
            ArrayUtil.drawNumber(graphics, (byte) 1, value, ((x + 2) + barWidth) + 2, y + 3, 2);
        }
    }

    /**
     * Ornaments at the screen's bottom corners, 3 px in, anchored bottom-left (36) and
     * bottom-right (40).
     */
    public static void drawCommandBar(Graphics graphics, byte mode) {
        drawOrnament(graphics, mode, 3, GameCanvas.instance.height - 3, 36, GameCanvas.instance.width - 3, GameCanvas.instance.height - 3, 40);
    }

    /**
     * or.png is a row of three frames. Modes 1, 4 and 5 draw frame 0 on the left; modes 2 and 4
     * draw frame 2 on the right; modes 3 and 5 draw frame 1 on the right. Any other mode draws
     * nothing.
     */
    private static void drawOrnament(Graphics graphics, byte mode, int lx, int ly, int lanchor, int rx, int ry, int ranchor) {
        frameIcon = ArrayUtil.loadImage(frameIcon, "/sys/or.png", 1, true);
        if (((mode == 1) || (mode == 4)) || (mode == 5)) {
            ArrayUtil.drawFrame(graphics, frameIcon, frameIcon.getWidth() / 3, frameIcon.getHeight(), 0, lx, ly, lanchor, 0);
        }
        if ((mode == 2) || (mode == 4)) {
            ArrayUtil.drawFrame(graphics, frameIcon, frameIcon.getWidth() / 3, frameIcon.getHeight(), 2, rx, ry, ranchor, 0);
        }
        if ((mode == 3) || (mode == 5)) {
            ArrayUtil.drawFrame(graphics, frameIcon, frameIcon.getWidth() / 3, frameIcon.getHeight(), 1, rx, ry, ranchor, 0);
        }
    }

    /**
     * Used by the constructor to size the bottom bar; loads or.png if needed.
     */
    public static int getFrameHeight() {
        frameIcon = ArrayUtil.loadImage(frameIcon, "/sys/or.png", 1, true);
        return frameIcon.getHeight();
    }

    /**
     * Always passes mode 4 to drawLabelsAt, so both strings are drawn at the bottom corners.
     */
    public static void drawLabels(Graphics graphics, byte mode, String leftText, String rightText) {
        drawLabelsAt(graphics, (byte) 4, leftText, rightText, 3, GameCanvas.instance.height - 3, GameCanvas.instance.width - 3, GameCanvas.instance.height - 3);
    }

    /**
     * Mode 1 draws only the left string, mode 2 only the right, and mode 4 both. Left is anchored
     * bottom-left and right bottom-right. Modes 3 and 5 draw nothing here, unlike in drawOrnament.
     */
    public static void drawLabelsAt(Graphics graphics, byte mode, String leftText, String rightText, int lx, int ly, int rx, int ry) {
        graphics.setColor(13224393);
        if ((mode == 1) || (mode == 4)) {
            graphics.drawString(leftText, lx, ly, 36);
        }
        if ((mode == 2) || (mode == 4)) {
            graphics.drawString(rightText, rx, ry, 40);
        }
    }

    /**
     * Selection changes only the border colour; the fill is the same either way.
     */
    public static void drawSelectBox(Graphics graphics, int x, int y, int w, int h, boolean selected) {
        int borderColor = 6123136;
        if (selected) {
            borderColor = 12779331;
        }
        graphics.setColor(1055008);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(borderColor);
        ArrayUtil.drawBorder(graphics, x, y, w, h);
    }

    public static Image pick(Image onImg, Image offImg, boolean active) {
        if (active) {
            return onImg;
        }
        return offImg;
    }

    /**
     * Centred horizontally (anchor 17) in a 60-px band at the top; for example, lineHeight 16
     * gives y 22.
     */
    public static void drawTitle(Graphics graphics, String title) {
        ArrayUtil.drawBorderedString(graphics, title, GameCanvas.instance.width / 2, (60 - ArrayUtil.lineHeight) / 2, 12779331, 3491679, 17);
    }

    /**
     * Does not touch the settings, help or credits fields, which have their own close methods.
     */
    public static void resetScreen() {
        current = null;
        iconCache = null;
        selected = 0;
        screenId = 0;
        skipNext = false;
        ResourceLoader.clearCache(2);
    }

    /**
     * Must run before drawSettings; builds a two-row layout that starts 60 px down, with 10-px
     * side margins and bars starting at mid-screen.
     */
    public static void loadSettings() {
        musicOnIcon = ArrayUtil.loadImage(null, "/sys/setmusicshow.png", 2, true);
        musicOffIcon = ArrayUtil.loadImage(null, "/sys/setmusichidden.png", 2, true);
        musicPosIcon = ArrayUtil.loadImage(null, "/sys/setmusicpos.png", 2, true);
        settingMargin = 10;
        settingWidth = GameCanvas.instance.width - (settingMargin << 1);
        settingTop = 60;
        // The row fits the text or the bar image, whichever is taller, plus 10. Rows are 5 px
        // apart. For example, font 16 and image 12 give settingRowH 26, step 31 and barY 73.
        settingRowH = Math.max(ArrayUtil.lineHeight, musicOnIcon.getHeight()) + 10;
        settingTextX = settingMargin + 10;
        settingBarX = GameCanvas.instance.width / 2;
        settingBarY = settingTop + (settingRowH / 2);
        settingRowStep = settingRowH + 5;
    }

    /**
     * Row 0 is music, row 1 is sound. Volumes run 0–100. The on/off text follows SaveManager.musicOn
     * for music and SaveManager.soundOn for sound.
     */
    public static void drawSettings(Graphics graphics) {
        byte selectedValue = 0;
        byte index = 0;
        while (index < 2) {
            String label = "";
            String stateText = "";
            int stateColor = 0;
            byte value = 0;
            int rowOffset = settingRowStep * index;
            if (index == 0) {
                label = "音乐";
                value = SaveManager.musicVolume;
                stateText = SaveManager.musicOn ? "开" : "关";
                stateColor = SaveManager.musicOn ? 65280 : 16711680;
            } else if (index == 1) {
                label = "音效";
                value = SaveManager.soundVolume;
                stateText = SaveManager.soundOn ? "开" : "关";
                stateColor = SaveManager.soundOn ? 65280 : 16711680;
            }
            // Keeps the highlighted row's volume so the held-key step below changes only that row.
            if (index == settingSel) {
                selectedValue = value;
            }
            drawSelectBox(graphics, settingMargin, settingTop + rowOffset, settingWidth, settingRowH, index == settingSel);
            if (index == settingSel) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(6456990);
            }
            graphics.drawString(label, settingTextX, (settingBarY - (ArrayUtil.lineHeight / 2)) + rowOffset, 20);
            graphics.drawImage(musicOffIcon, settingBarX, settingBarY + rowOffset, 6);
            // The clip shows the fill image in proportion to the volume; for example, an 80-px
            // image at volume 50 shows 40 px over the base image.
            ArrayUtil.clip(graphics, settingBarX, ((settingBarY + rowOffset) - (musicOnIcon.getHeight() / 2)), (musicOnIcon.getWidth() * value) / 100, musicOnIcon.getHeight());
            graphics.drawImage(musicOnIcon, settingBarX, settingBarY + rowOffset, 6);
            ArrayUtil.resetClip(graphics);
            // The knob moves value / 2 px, 0 to 50 px, whatever the image width.
            graphics.drawImage(musicPosIcon, settingBarX + (value / 2), settingBarY + rowOffset, 6);
            graphics.setColor(stateColor);
            graphics.drawString(stateText, settingBarX + musicOnIcon.getWidth() + 5, (settingBarY - (ArrayUtil.lineHeight / 2)) + rowOffset, 20);
            index = (byte) (index + 1);
        }
        // While a key is held, the volume steps by 2 on each call; because the change is applied
        // after drawing, it shows on the next frame.
        if (GameCanvas.isKeyHeld(Canvas.LEFT)) {
            if (selectedValue > 0) {
                selectedValue = (byte) (selectedValue - 2);
            }
        } else if (GameCanvas.isKeyHeld(Canvas.RIGHT)) {
            if (selectedValue < 100) {
                selectedValue = (byte) (selectedValue + 2);
            }
        }
        // Music changes go through GameCanvas.setVolume, and only when the value differs; sound
        // volume is written straight to SaveManager.
        if (settingSel == 0) {
            if (SaveManager.musicVolume != selectedValue) {
                GameCanvas.setVolume(selectedValue);
            }
        } else if (settingSel == 1) {
            SaveManager.soundVolume = selectedValue;
        }
    }

    public static void handleSettingsKey(int code) {
        // Left soft key or FIRE toggles the selected row on or off; UP and DOWN move between
        // the two rows.
        if ((code != KeyCode.leftSoftCode) && (code != Canvas.FIRE)) {
            if ((code == Canvas.UP) || (code == Canvas.DOWN)) {
                settingSel = (byte) ArrayUtil.cycleIndex(settingSel, 0, 1, code, true);
            }
        } else {
            if (settingSel == 0) {
                SaveManager.musicOn = !SaveManager.musicOn;
                GameCanvas.resumeMusic();
            } else if (settingSel == 1) {
                SaveManager.soundOn = !SaveManager.soundOn;
            }
            return;
        }
    }

    /**
     * Drops the images, zeroes the layout and selects the music row again, so loadSettings must
     * run before the next drawSettings.
     */
    public static void closeSettings() {
        musicOnIcon = null;
        musicOffIcon = null;
        musicPosIcon = null;
        settingMargin = 0;
        settingTop = 0;
        settingWidth = 0;
        settingRowH = 0;
        settingTextX = 0;
        settingBarX = 0;
        settingBarY = 0;
        settingRowStep = 0;
        settingSel = 0;
    }

    /**
     * Sections between "help:" and "helpEnd" are split by tab into title and body. The arrays are
     * appended to, so each call must follow a closeHelp or entries repeat.
     */
    public static void openHelp(int reserved, int height) {
        String content = ArrayUtil.readText("/data/help.txt");
        String[][] sections = ArrayUtil.parseSection(content, "help:", "helpEnd", null, "\t");
        byte index = 0;
        while (index < sections.length) {
            helpTitles = ArrayUtil.append(helpTitles, sections[index][0]);
            helpBodies = ArrayUtil.append(helpBodies, sections[index][1]);
            index = (byte) (index + 1);
        }
        // Rounds the list height down to whole rows of lineHeight + 20; for example, height 200
        // and lineHeight 16 give 200 - 20 = 180, five rows.
        short panelHeight = (short) (height - (height % (ArrayUtil.lineHeight + 20)));
        helpList = new ScrollPanel((byte) 4, 15, 60, GameCanvas.instance.width - 30, panelHeight, 20);
        helpList.addItems(helpTitles);
        helpText = new TextPanel(15, 60, GameCanvas.instance.width - 30, height, 5, (byte) 1);
    }

    /**
     * State 0 shows the title list; state 1 shows the selected entry's title and body, advancing
     * the text each frame after painting.
     */
    public static void drawHelp(Graphics graphics) {
        if (helpState == 0) {
            helpList.paint(graphics);
        } else if (helpState == 1) {
            drawTitle(graphics, helpTitles[helpList.getSelectedIndex()]);
            helpText.paint(graphics);
            helpText.update();
        }
    }

    /**
     * In the list, confirm fills the text panel with the selected entry's body and switches to
     * state 1, and other keys move the selection. In state 1, only the right soft key returns to
     * the list and clears the text.
     */
    public static void handleHelpKey(int code) {
        if (helpState == 0) {
            if ((code == KeyCode.leftSoftCode) || (code == Canvas.FIRE)) {
                helpText.setText(helpBodies[helpList.getSelectedIndex()], "|", 20, 16777215);
                helpState = 1;
            } else {
                helpList.moveSelection(code, true);
            }
        } else if ((helpState == 1) && (code == KeyCode.rightSoftCode)) {
            helpState = 0;
            helpText.clear();
        }
    }

    /**
     * Clearing the arrays lets the next openHelp start with no leftover entries.
     */
    public static void closeHelp() {
        helpState = 0;
        helpList = null;
        helpText = null;
        helpTitles = null;
        helpBodies = null;
    }

    public static boolean isHelpListShown() {
        if (helpState == 0) {
            return true;
        }
        return false;
    }

    /**
     * The credit lines of MainMenuScreen, typed out (mode 3): titles and names in two colours, a
     * blank line after every name but the last.
     */
    public static void openCredits(int y, int height) {
        creditsText = new TextPanel(15, y, GameCanvas.instance.width - 30, height, 5, (byte) 3);
        for (byte i = 0; i < MainMenuScreen.credits.length; i++) {
            creditsText.setText(MainMenuScreen.credits[i], null, 17, i % 2 == 0 ? 2002063 : 12900575);
            if (i % 2 == 1 && i < MainMenuScreen.credits.length - 1) {
                creditsText.setText(" ", null, 17, 16777215);
            }
        }
    }

    /**
     * Requires openCredits first; paints and then advances the text on each call.
     */
    public static void drawCredits(Graphics graphics) {
        creditsText.paint(graphics);
        creditsText.update();
    }

    public static boolean isCreditsFinished() {
        return creditsText.isFinished();
    }

    public static void onCreditsKey(int code) {
        creditsText.scrollKey(code);
    }

    public static void closeCredits() {
        creditsText = null;
    }

    /**
     * The up arrow appears above y once scrolled past the top, and the down arrow below y + height
     * while rows remain beyond the window. Both move with blinkPhase in opposite directions. For
     * example, with 10 rows and 4 visible, the down arrow shows while scrollIndex < 6. arrow_h.png
     * stacks the two frames.
     */
    public static void drawScrollBar(Graphics graphics, int y, int height, int scrollIndex, int totalRows, int visibleRows) {
        int centerX = GameCanvas.instance.width / 2;
        arrowIcon = ArrayUtil.loadImage(arrowIcon, "/sys/arrow_h.png", 1, true);
        if (scrollIndex > 0) {
            ArrayUtil.drawFrame(graphics, arrowIcon, arrowIcon.getWidth(), arrowIcon.getHeight() / 2, 0, centerX, (y - 2) - GameCanvas.instance.blinkPhase, 33, 0);
        }
        if (scrollIndex < (totalRows - visibleRows)) {
            ArrayUtil.drawFrame(graphics, arrowIcon, arrowIcon.getWidth(), arrowIcon.getHeight() / 2, 1, centerX, y + height + 2 + GameCanvas.instance.blinkPhase, 17, 0);
        }
    }

    /**
     * Returns the full two-frame arrow image height.
     */
    public static int getReservedHeight() {
        arrowIcon = ArrayUtil.loadImage(arrowIcon, "/sys/arrow_h.png", 2, true);
        return arrowIcon.getHeight();
    }

    /**
     * Returns the top index that keeps value inside the window current .. current+length-1. For
     * example, current 2 and length 4 (rows 2–5) give 4 for value 7, 1 for value 1 and 2 for value
     * 3.
     */
    public static byte scrollTop(int current, int length, int value) {
        byte index = (byte) current;
        if (value > current + length - 1) {
            index = (byte) (value - (length - 1));
        } else if (value < current) {
            index = (byte) value;
        }
        return index;
    }

    /**
     * True when point lies in start .. start+length-1.
     */
    public static boolean isRowVisible(int start, int length, int point) {
        if ((point >= start) && (point <= start + length - 1)) {
            return true;
        }
        return false;
    }

    /**
     * The product is narrowed to a short.
     */
    public static short scrollOffset(int value, int factor) {
        return (short) (value * factor);
    }
}

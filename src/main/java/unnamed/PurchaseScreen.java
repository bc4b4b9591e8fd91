/*
 * Drives paid purchase points for the game. In state 1 it shows a scroll menu that leads to the
 * money purchase or the portable shop; in state 2 it shows the description of one purchase type
 * and, on confirm, builds the billing prompt and starts a ScreenHost request with this screen as
 * its Callback. recordPurchase raises static per-type counters, grants rewards and saves, while
 * showPurchaseResult shows the outcome. saveArchive and loadArchive write and read the counters
 * and purchaseHistory in one fixed byte order under the record store "deadcrisis_sms".
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class PurchaseScreen extends BaseScreen implements Callback {

    /** 界面状态 1: 选择购买 2: 计费 */
    private byte state;
    private String[] options;
    private ScrollPanel menu;
    /**
     * Static, so the menu reopens on the last highlighted row; it is reset to 0 when leaving with
     * the right soft key.
     */
    private static short lastSelection = 0;
    // 显示位置，尺寸
    private int margin;
    private int top;
    private int width;
    private int height;
    private int rowHeight;
    private int innerX;
    private int innerY;
    private int innerWidth;
    private int innerHeight;
    private int menuItemHeight;

    /** 当前购买的特权码 */
    private byte purchaseType;

    /** 购买描述 */
    private String description;

    /** 描述框 */
    private TextPanel descriptionBox;

    // 计费点
    /** 激活正版码 */
    private static byte TYPE_ACTIVATE = 0x01;
    /** 购买金钱 */
    private static byte TYPE_MONEY = 6;
    /** 复活 */
    public static byte TYPE_REVIVE = 2;
    /** 子弹无限 */
    public static byte TYPE_BULLET = 17;

    /**
     * Only activation purchases are appended here; saveArchive stores its length in one byte, so
     * it must stay below 128 entries to load back.
     */
    public static byte[] purchaseHistory;

    /** 激活正版码计费点购买数量 */
    private static byte activateCount;

    /** 购买金钱计费点购买数量 */
    private static byte moneyBuyCount;

    /** 购买增加命数计费点购买数量 */
    private static byte reviveBuyCount;

    /**
     * 初始化商店功能主菜单
     */
    public PurchaseScreen() {
        options = new String[] { "购买金钱", "随身商店" };

        // 去掉购买金钱菜单项
        if (!GameData.editionMismatch) {
            // When editionMismatch is false the money entry is dropped and only the portable shop
            // remains.
            options = ArrayUtil.removeAt(options, 0);
        }
        margin = 4;
        top = 11;
        // The panel spans the screen less a margin on each side; a 240-pixel-wide screen gives
        // 232.
        width = GameCanvas.instance.width - (margin << 1);
        height = 251;

        rowHeight = 37;

        innerX = margin + 12;
        // The menu area sits one row below the panel top, inset 12 pixels on each side, and is two
        // rows shorter than the panel: 251 - 74 = 177 pixels tall.
        innerY = top + rowHeight;
        innerWidth = width - 24;
        innerHeight = height - (rowHeight << 1);
        menuItemHeight = 18;
        menu = new ScrollPanel((byte) 4, innerX, innerY, innerWidth, innerHeight, menuItemHeight);
        menu.addItems(options);
        menu.setSelectedIndex(lastSelection);

        state = 1;
    }

    /**
     * Opens straight on the description of one purchase type; the menu and layout fields are left
     * unset.
     */
    public PurchaseScreen(byte type) {
        showPurchaseInfo(type);
        state = 2;
    }

    public final void draw(Graphics graphics) {
        if (state == 1) {
            drawPanel(graphics, margin, top, width, height);
            drawMoney(graphics, SaveManager.money, margin + width - 10, top + height - 6, 40);
            menu.paint(graphics);

            drawTitle(graphics);
            drawSoftKeys(graphics, (byte) 4);
        } else if (state == 2) {
            graphics.setColor(0x0d1927);
            graphics.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
            drawTitle(graphics, "购买信息");
            descriptionBox.paint(graphics);
            // update runs on every paint, so the box advances once per drawn frame.
            descriptionBox.update();

            drawCommandBar(graphics, (byte) 4);
        }
    }

    /**
     * 当按键事件
     * 
     * @param key 虚拟按键码
     */
    public final void onKey(int key) {
        if (state == 1) {
            if (key == 8 || key == KeyCode.leftSoftCode) {
                // Rows are matched by their label text, so these strings must equal the ones put
                // into options.
                if (menu.getSelectedName().equals("购买金钱")) {
                    showPurchaseInfo(TYPE_MONEY);
                    state = 2;
                } else if (menu.getSelectedName().equals("随身商店")) {
                    openScreen((byte) 3, GameData.smsItemShopNum, (byte) 2);
                }
                return;
            }
            if (key == KeyCode.rightSoftCode) {
                // Leaving for screen 5 clears the remembered row so the next menu starts at the
                // top.
                setScreen((byte) 5);
                lastSelection = 0;
                return;
            }
            if (key == 1 || key == 6) {
                menu.moveSelection(key, true);
                lastSelection = menu.getSelectedIndex();
                return;
            }
            return;
        } else if (state == 2) {
            if (key == 8 || key == KeyCode.leftSoftCode) {
                // A type of 0 or below, as when no type was ever set, starts no billing and is
                // only logged.
                if (purchaseType > 0) {
                    String purchaseCode;
                    // Codes are sent as at least two digits: TYPE_REVIVE 2 becomes "02", while
                    // TYPE_BULLET 17 stays "17".
                    if (ArrayUtil.digitCount(purchaseType) == 1) {
                        purchaseCode = "0" + purchaseType; // 如果计费代码是个位数字需要前补0
                    } else {
                        purchaseCode = "" + purchaseType;
                    }
                    String purchaseDescription = description;
                    // The price shown is fixed at 2 for every purchase type.
                    int price = 2;
                    StringBuffer ss = new StringBuffer();
                    // Joins description and price into one sentence: endings ！, ？ or ， are kept, a
                    // final 。 is swapped for ，, and any other ending gets ， added, so
                    // "购买后可立即获得10000金钱" becomes "购买后可立即获得10000金钱，价格2元".
                    if (purchaseDescription.charAt(purchaseDescription.length() - 1) == '！' || purchaseDescription.charAt(purchaseDescription.length() - 1) == '？'
                            || purchaseDescription.charAt(purchaseDescription.length() - 1) == '，') {
                        ss.append(purchaseDescription);
                    } else if (purchaseDescription.charAt(purchaseDescription.length() - 1) == '。') {
                        ss.append(purchaseDescription.substring(0, purchaseDescription.length() - 1));
                        ss.append("，");
                    } else {
                        ss.append(purchaseDescription);
                        ss.append("，");
                    }
                    ss.append("价格" + price + "元");
                    String showText = ss.toString();
                    if (Log.debug) {
                        // 调试模式直接弹出成功界面
                        recordPurchase(null);
                        showPurchaseResult(0, null);
                    } else {
                        ScreenHost ml = new ScreenHost(Main.self, GameCanvas.instance.width,
                                GameCanvas.instance.height, false, true, this);

                        // The display change is begun before the loading view is shown with the
                        // code and prompt.
                        GameCanvas.instance.beginDisplayChange();
                        ml.showLoading(200, purchaseCode, showText);
                    }
                } else {
                    System.out.println("计费代码无效：" + purchaseType);
                }
                return;
            }
            if (key == KeyCode.rightSoftCode) {
                // Cancelling is reported as status 1, which shows the failure text.
                showPurchaseResult(1, null);
            }
        }
    }

    /**
     * 显示购买点描述信息
     */
    private void showPurchaseInfo(byte purchaseType) {
        StringBuffer ss = new StringBuffer();
        this.purchaseType = purchaseType;
        // An unknown type leaves the previous description in place.
        if (purchaseType == TYPE_ACTIVATE) {
            description = "开启正版激活即可继续享受惊险刺激的生存之旅，并赠送您3000金钱";
        } else if (purchaseType == TYPE_MONEY) {
            description = "购买后可立即获得10000金钱";
        } else if (purchaseType == TYPE_REVIVE) {
            description = "立即原地复活，并赠送您1瓶紧急喷雾、手枪弹100发、1000金钱";
        } else if (purchaseType == TYPE_BULLET) {
            description = "立即开启超爽“子弹无限模式”";
        }

        ss.append(description);
        ss.append("，点击确认进入购买界面。");

        // Created once and reused; its height runs from y 60 down to 5 pixels above the frame bar
        // plus 3, so a 320-high screen with a 30-pixel frame gives 320 - 60 - 33 - 5 = 222.
        if (descriptionBox == null) {
            int width = GameCanvas.instance.width - 20;
            int height = GameCanvas.instance.height - 60 - (BaseScreen.getFrameHeight() + 3) - 5;
            descriptionBox = new TextPanel(10, 60, width, height, 5, (byte) 1);
        }

        // Cleared first so the new text replaces, rather than follows, any earlier description.
        descriptionBox.clear();
        descriptionBox.setText(ss.toString(), null, 20, 0xffffff);

    }

    /**
     * 购买成功，入账计费点购买数量
     */
    public final void recordPurchase(String purchaseResult) {
        // Each call records exactly one purchase.
        int purchaseCount = 1;
        if (this.purchaseType == TYPE_ACTIVATE) {
            byte type = this.purchaseType;
            purchaseHistory = ArrayUtil.append(purchaseHistory, type);
            // The counters are bytes, so they wrap to negative after 127 purchases of one type.
            activateCount = (byte) (activateCount + purchaseCount);
        } else if (this.purchaseType == TYPE_MONEY) {
            moneyBuyCount = (byte) (moneyBuyCount + purchaseCount);
        } else if (this.purchaseType == TYPE_REVIVE) {
            // Revive also resets the battle state before the reward is granted.
            BattleMapScreen.resetBattleState();
            reviveBuyCount = (byte) (reviveBuyCount + purchaseCount);
        } else if (purchaseType == TYPE_BULLET) {
            // Unlimited bullets unlocks mode 1 and keeps no counter; grantPurchase grants nothing
            // for it.
            SaveManager.unlockMode((byte) 1);
        }
        System.out.println("增加计费点购买次数记录。");
        // Rewards are granted at once, and the archive is saved after the counters change so they
        // persist.
        grantPurchase(this.purchaseType, purchaseCount);
        saveArchive(); // 购买计费点数据存档
    }

    /**
     * 提示购买结果
     * @param status 结果状态
     * @param message 结果提示消息
     */
    public final void showPurchaseResult(int status, String message) {
        boolean clearOld = false;
        String text = null;
        String faildMessage = "购买失败";

        if (purchaseType == TYPE_ACTIVATE) {
            // Activation, revive and bullet close the screen before the dialog; money returns to
            // the menu state instead.
            BaseScreen.close();
            text = "激活正版成功，获得3000金钱，您可继续享受完整剧情。";
            clearOld = true;
        } else if (purchaseType == TYPE_MONEY) {
            state = 1;
            text = "购买成功，获得10000金钱。";
        } else if (purchaseType == TYPE_REVIVE) {
            BaseScreen.close();
            text = "复活成功，获得1瓶紧急喷雾、手枪弹100发、1000金钱。";
        } else if (purchaseType == TYPE_BULLET) {
            BaseScreen.close();
            text = "无限模式开启成功，您可立即享受任意射击、爽快度满点的无限子弹模式。";
        }

        // Any non-zero status shows the generic failure text; an unknown type with status 0 leaves
        // the message null.
        String mesage = (status == 0) ? text : faildMessage;
        if (clearOld) {
            DialogBox.showInfoAndClear(mesage);
        } else {
            DialogBox.showInfo(mesage);
        }
    }

    /**
     * 计费完成后对计费点相关功能在游戏中的体现模块
     * @param payPoint 计费点
     * @param count 增加的数量
     */
    private static void grantPurchase(int payPoint, int count) {
        // Zero or negative counts grant nothing. Each unit of activation gives 3000 money and
        // money gives 10000. Revive gives one of item 4, 100 of item 6 and 1000 money, so a revive
        // count of 2 yields 2, 200 and 2000. TYPE_BULLET has no branch.
        if (count > 0) {
            if (payPoint == TYPE_ACTIVATE) {
                SaveManager.money += 3000 * count;
            } else if (payPoint == TYPE_MONEY) {
                SaveManager.money += 10000 * count;
            } else if (payPoint == TYPE_REVIVE) {
                Inventory.addItem(4, count * 1);
                Inventory.addItem(6, count * 100);
                SaveManager.money += 1000 * count;
            }
        }
    }

    /**
     * Grants the rewards for every stored counter at once; the counters stay as they are until
     * resetPurchaseCounts zeros them.
     */
    public static void applyPendingPurchases() {
        grantPurchase(TYPE_ACTIVATE, activateCount);
        grantPurchase(TYPE_MONEY, moneyBuyCount);
        grantPurchase(TYPE_REVIVE, reviveBuyCount);
        System.out.println("添加购买计费点获得的相关物品 ：" + "," + activateCount + "," + moneyBuyCount + "," + reviveBuyCount);
    }

    /**
     * 清除已经加账的计费购买数量
     */
    public static void resetPurchaseCounts() {
        activateCount = 0;
        moneyBuyCount = 0;
        reviveBuyCount = 0;
        // The zeroed counters are saved at once; purchaseHistory is kept.
        saveArchive();
        System.out.println("清除购买计费点次数的记录。");
    }

    private static void saveArchive() {
        try {
            System.out.println("------Sms 存档-------");
            DataOutputStream dos;
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            dos = new DataOutputStream(bas);
            // Layout: one length byte, that many history bytes, then the activate, money and
            // revive counters; loadArchive reads them in this same order.
            int length = (purchaseHistory != null) ? purchaseHistory.length : 0;
            SaveManager.writeByte(dos, (byte) length, "Sms");
            for (byte i = 0; purchaseHistory != null && i < purchaseHistory.length; i++) {
                SaveManager.writeByte(dos, purchaseHistory[i], "Sms");
            }
            SaveManager.writeByte(dos, activateCount, "buyCopyRightTimes");
            SaveManager.writeByte(dos, moneyBuyCount, "buyMoneyTimes");
            SaveManager.writeByte(dos, reviveBuyCount, "buyReliveTimes");

            byte[] bytes = bas.toByteArray();

            if (bytes != null) {
                SaveManager.writeRecordStore("deadcrisis_sms", bytes);
                System.out.println("------存档完成,数据长度 : " + bytes.length + "------");
            } else {
                System.out.println("获取存储数据失败,数据为空！");
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed; the caller is not told.
            e.printStackTrace();
        }
    }

    public static void loadArchive() {
        try {
            System.out.println("------Sms 取挡-------");
            DataInputStream dis;
            // With no stored record the static counters and history keep their current values.
            byte bytes[] = SaveManager.readRecordStore("deadcrisis_sms");
            if (bytes != null) {
                ByteArrayInputStream bas = new ByteArrayInputStream(bytes);

                dis = new DataInputStream(bas);
                byte count;
                count = SaveManager.readByte(dis, "Sms");
                // The history is rebuilt from the stored length before the counters are read.
                purchaseHistory = new byte[count];
                for (byte i = 0; i < count; i++) {
                    purchaseHistory[i] = SaveManager.readByte(dis, "Sms");
                }
                activateCount = SaveManager.readByte(dis, "buyCopyRightTimes");
                moneyBuyCount = SaveManager.readByte(dis, "buyMoneyTimes");
                reviveBuyCount = SaveManager.readByte(dis, "buyReliveTimes");
                System.out.println("------取挡完成,数据长度 : " + bytes.length + "------");
            } else {
                System.out.println("读取存档数据失败,数据为空！");
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so fields read before it keep their new
            // values.
            e.printStackTrace();
        }
    }
}

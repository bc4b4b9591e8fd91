/*
 * Shows one modal dialog at a time (info, question, timed prompt or timed progress) and queues
 * further requests in five parallel arrays that dismiss() drains head first. Static show() builds
 * the single live DialogBox, and its constructor sizes and centres the box from the canvas size
 * and the wrapped text. paint() draws the frame panel, draws the contents only once that panel
 * reports done, and closes prompt and progress dialogs when their time runs out. handleKey()
 * swallows every key while a dialog is live and, on confirm, runs the action picked by a
 * question's option.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DialogBox {

    /**
     * Type codes stored in type and in the queue, and compared in show(), paint() and handleKey().
     */
    public static final byte TYPE_INFO = 0;
    public static final byte TYPE_QUESTION = 1;
    public static final byte TYPE_PROMPT = 2;
    public static final byte TYPE_PROGRESS = 3;

    /**
     * The one live dialog; null means none is showing, and show() then builds a new one instead of
     * queuing.
     */
    private static DialogBox current;
    // Dialogs requested while another one is showing, shown in order on dismiss
    private static byte[] queuedTypes;
    /**
     * Entry i of each queue array describes the same pending dialog, so all five are appended and
     * removed together.
     */
    private static String[] queuedTexts;
    private static byte[] queuedOptions;
    private static int[] queuedTimeouts;
    private static boolean[] queuedFlags;

    private byte type;
    private short left;
    private short top;
    private short width;
    private short height;
    private String title;
    /**
     * Chooses what a confirmed question does in handleKey(): 1 answers the main screen's events, 2
     * saves, 3 and 4 change the game state, 5 buys, 6 and 7 request a rank, 9 opens a menu; other
     * values only close.
     */
    private byte option;
    private String[] lines;
    /**
     * Milliseconds from startTime after which paint() closes a prompt or progress dialog.
     */
    private int timeout;
    /**
     * Set at construction, so the timeout counts from creation, but it is only checked once the
     * frame panel is done.
     */
    private long startTime;
    private TextPanel textPanel;
    private OptionPanel panel;
    private boolean notifyOnClose;

    private DialogBox(byte dialogType, String text) {
        type = dialogType;
        // Drops any held-key state on the canvas as each dialog is built.
        GameCanvas.instance.heldKeys = null;
        if (dialogType == TYPE_PROGRESS) {
            // The box keeps a 15 px margin on each side; on a 240 px wide canvas, width is 240 -
            // 30 = 210.
            left = 15;
            width = (short) (GameCanvas.instance.width - 2 * left);
            lines = ArrayUtil.wrapText(text, width);
            // One line height per wrapped line plus 10 px padding; with lineHeight 16 and 3 lines,
            // height is 58 and top is (canvasHeight - 58) / 2.
            height = (short) (ArrayUtil.lineHeight * lines.length + 10);
            top = (short) ((GameCanvas.instance.height - height) / 2);
            startTime = System.currentTimeMillis();
        } else {
            String[] parts;
            left = 15;
            width = (short) (GameCanvas.instance.width - 2 * left);
            // Text is split on "|" and wrapped to 10 px less than the box, leaving 5 px padding on
            // each side inside the text panel.
            if ((parts = ArrayUtil.wrapText(text, "|", width - 10)) != null) {
                // At most 6 lines are sized for; longer text still goes into the text panel, which
                // gets only that much room.
                byte visibleLines = (byte) Math.min(parts.length, 6);
                // One extra line height holds the title; with lineHeight 16 and 3 lines, height is
                // 16*3 + 10 + 16 = 74.
                height = (short) (ArrayUtil.lineHeight * visibleLines + 10 + ArrayUtil.lineHeight);
                top = (short) ((GameCanvas.instance.height - height) / 2);
                int panelHeight = height - ArrayUtil.lineHeight;
                // The text panel starts one line below the top, under the title and its rule drawn
                // in paint().
                int panelTop = top + ArrayUtil.lineHeight;
                if (dialogType == TYPE_INFO) {
                    title = "\u4fe1\u606f";
                } else if (dialogType == TYPE_QUESTION) {
                    title = "\u8be2\u95ee";
                    // A question needs a row for the soft-key labels: under 6 lines the box grows
                    // by a line (74 becomes 90), otherwise the text panel shrinks by a line. Top
                    // is already fixed, so the growth extends downward.
                    if (visibleLines < 6) {
                        height += ArrayUtil.lineHeight;
                    } else {
                        panelHeight -= ArrayUtil.lineHeight;
                    }
                } else if (dialogType == TYPE_PROMPT) {
                    title = "\u63d0\u793a";
                    startTime = System.currentTimeMillis();
                }
                textPanel = new TextPanel(left, panelTop, width, panelHeight, 5, (byte) 1);
                // Anchor 17 is HCENTER|TOP for single-line text; 20 is LEFT|TOP for several lines.
                if (parts.length == 1) {
                    textPanel.setText(text, "|", 17, 16448250, 1251875);
                } else {
                    textPanel.setText(text, "|", 20, 16448250, 1251875);
                }
            }
        }
        // The frame panel uses the final height, so it includes a question's extra label row.
        panel = new OptionPanel(1, left, top, width, height, 3);
    }

    private void dismiss() {
        if (notifyOnClose) {
            GameCanvas.instance.mainScreen.events.start(0);
        }
        panel.reset();
        // current is cleared before the queue head is shown, so show() builds that entry as the
        // new live dialog instead of queuing it again.
        current = null;
        if (queuedTypes != null) {
            show(queuedTypes[0], queuedTexts[0], queuedOptions[0], queuedTimeouts[0], queuedFlags[0]);
            queuedTypes = ArrayUtil.removeAt(queuedTypes, 0);
            queuedTexts = ArrayUtil.removeAt(queuedTexts, 0);
            queuedOptions = ArrayUtil.removeAt(queuedOptions, 0);
            queuedTimeouts = ArrayUtil.removeAt(queuedTimeouts, 0);
            queuedFlags = ArrayUtil.removeAt(queuedFlags, 0);
        }
    }

    public static void showInfo(String text) {
        if (text != null) {
            show(TYPE_INFO, text, 0, 0, false);
        }
    }

    public static void showQuestion(String text, byte option) {
        if (text != null) {
            show(TYPE_QUESTION, text, option, 0, false);
        }
    }

    public static void showPrompt(String text, int duration) {
        if (text != null) {
            // Prompts always close 500 ms after creation.
            show(TYPE_PROMPT, text, 0, 500, false);
        }
    }

    public static void showProgress(String text) {
        if (text != null) {
            show(TYPE_PROGRESS, text, 0, 0, false);
        }
    }

    public static void showInfoAndClear(String text) {
        if (text != null) {
            show(TYPE_INFO, text, 0, 0, true);
        }
    }

    public static void showProgressAndClear(String text) {
        if (text != null) {
            show(TYPE_PROGRESS, text, 0, 0, true);
        }
    }

    private static void show(byte dialogType, String text, int dialogOption, int dialogTimeout, boolean notify) {
        if (current == null) {
            if (dialogType == TYPE_INFO) {
                current = new DialogBox(TYPE_INFO, text);
            } else if (dialogType == TYPE_QUESTION) {
                current = new DialogBox(TYPE_QUESTION, text);
                current.option = (byte) dialogOption;
            } else if (dialogType == TYPE_PROMPT) {
                current = new DialogBox(TYPE_PROMPT, text);
                current.timeout = dialogTimeout;
            } else if (dialogType == TYPE_PROGRESS) {
                current = new DialogBox(dialogType, text);
                // Progress dialogs always get 1000 ms, whatever timeout was queued with them.
                current.timeout = 1000;
            }
            // Only one dialog is live at a time; the flag makes dismiss() resume the waiting script
            // step on the main screen.
            current.notifyOnClose = notify;
        } else {
            // While a dialog is live the request is queued unchanged; its type-specific values are
            // applied when dismiss() later passes it back to show().
            queuedTypes = ArrayUtil.append(queuedTypes, dialogType);
            queuedTexts = ArrayUtil.append(queuedTexts, text);
            queuedOptions = ArrayUtil.append(queuedOptions, (byte) dialogOption);
            queuedTimeouts = ArrayUtil.append(queuedTimeouts, dialogTimeout);
            queuedFlags = ArrayUtil.append(queuedFlags, notify);
        }
    }

    public static void paint(Graphics g) {
        if (current != null) {
            DialogBox box = current;
            box.panel.paint(g);
            // Nothing inside the box is drawn, and no timeout is checked, until the frame panel
            // reports done.
            if (box.panel.isDone()) {
                if (box.type == TYPE_PROGRESS) {
                    for (byte i = 0; i < box.lines.length; i++) {
                        // Each wrapped line is centred on the canvas (anchor 17 is HCENTER|TOP),
                        // one line height apart, starting 5 px below the top.
                        ArrayUtil.drawBorderedString(g, box.lines[i], GameCanvas.instance.width / 2,
                                box.top + 5 + ArrayUtil.lineHeight * i, 16777215, 1251875, 17);
                    }
                    if (System.currentTimeMillis() - box.startTime > box.timeout) {
                        box.dismiss();
                        return;
                    }
                } else {
                    g.setColor(16777215);
                    g.drawString(box.title, box.left + box.width / 2, box.top, 17);
                    g.drawLine(box.left + 5, box.top + ArrayUtil.lineHeight, box.left + box.width - 5,
                            box.top + ArrayUtil.lineHeight);
                    box.textPanel.paint(g);
                    // Drawing and then updating the text panel each frame advances it; handleKey()
                    // only accepts confirm once isFinished() reports true.
                    box.textPanel.update();
                    if (box.type == TYPE_PROMPT) {
                        if (System.currentTimeMillis() - box.startTime > box.timeout) {
                            box.dismiss();
                            return;
                        }
                    } else if (box.type == TYPE_QUESTION) {
                        // The two soft-key labels sit in the bottom corners, 3 px in from the box
                        // edges, in the row reserved for questions.
                        BaseScreen.drawLabelsAt(g, (byte) 4, "\u786e\u8ba4", "\u8fd4\u56de", box.left + 3, box.top + box.height - 3,
                                box.left + box.width - 3, box.top + box.height - 3);
                    }
                }
            }
        }
    }

    /**
     * Returns true whenever any dialog is live, so every key is consumed then, including during
     * prompt and progress dialogs, which react to none.
     */
    public static boolean handleKey(int key) {
        boolean handled = false;
        if (current != null) {
            DialogBox box = current;
            if (box.panel.isDone() && (box.type == TYPE_INFO || box.type == TYPE_QUESTION)) {
                // Confirm is the left soft key, FIRE or 3, and does nothing until the text panel
                // has finished.
                if (key == KeyCode.leftSoftCode || key == Canvas.FIRE || key == Canvas.KEY_NUM3) {
                    if (box.textPanel.isFinished()) {
                        if (box.type != TYPE_INFO) {
                            if (box.type == TYPE_QUESTION) {
                                if (box.option == 1) {
                                    GameCanvas.instance.mainScreen.events.setAnswer("\u8be2\u95ee\u786e\u5b9a");
                                    GameCanvas.instance.mainScreen.events.start(0);
                                } else if (box.option == 2) {
                                    SaveManager.saveGame();
                                } else if (box.option == 3) {
                                    GameCanvas.instance.resetToMainScreen();
                                } else if (box.option == 4) {
                                    GameCanvas.instance.startGame();
                                } else if (box.option == 5) {
                                    ((ShopItemPanel) BaseScreen.current).buy();
                                } else if (box.option == 6) {
                                    ChallengeRank.requestRank(new ServerResultHandler());
                                } else if (box.option == 7) {
                                    ChallengeRank.requestRank(new ServerResultHandler());
                                }else if(box.option == 9) {
                                	 GameCanvas.instance.setDisplay(new MenuScreen((byte) 1));
                                }
                                // The chosen action runs before dismiss(), so a queued dialog
                                // opens after it.
                                box.dismiss();
                            }
                        } else {
                            box.dismiss();
                        }
                    }
                } else if (key == KeyCode.rightSoftCode) {
                    if (box.type == TYPE_QUESTION && box.option == 1) {
                        GameCanvas.instance.mainScreen.events.setAnswer("\u8be2\u95ee\u8fd4\u56de");
                        GameCanvas.instance.mainScreen.events.start(0);
                    }
                    box.dismiss();
                }
            }
            handled = true;
        }
        return handled;
    }

    /**
     * True while a dialog is live, including one still opening or counting down.
     */
    public static boolean isShowing() {
        return (current != null) ? true : false;
    }
}

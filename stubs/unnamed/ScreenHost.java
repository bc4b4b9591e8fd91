package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK's billing screen (shown through LoadingCanvas). It shows the offer and answers
 * unpaid: no purchase succeeds through it. Only a test sets paid.
 */
public final class ScreenHost {
    static boolean paid;
    private Display display;
    private int width;
    private int height;
    private Callback callback;
    private LoadingCanvas canvas;
    private String text;

    // The two flags are SDK options that the stand-in does not use.
    public ScreenHost(MIDlet midlet, int width, int height, boolean optionA, boolean optionB, Callback callback) {
        display = Display.getDisplay(midlet);
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    public final void showLoading(int amount, String code, String text) {
        this.text = text;
        canvas = new LoadingCanvas(this);
        display.setCurrent(canvas);
        canvas.start();
    }

    public final void paint(Graphics g) {
        Font font = g.getFont();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        g.drawString("短信计费", width / 2, 4, Graphics.TOP | Graphics.HCENTER);
        int y = 8 + font.getHeight();
        for (int i = 0, start = 0; i < text.length(); i++) {
            if (i == text.length() - 1 || font.substringWidth(text, start, i - start + 2) > width - 20) {
                g.drawSubstring(text, start, i - start + 1, 10, y, Graphics.TOP | Graphics.LEFT);
                y += font.getHeight();
                start = i + 1;
            }
        }
        g.drawString("确认", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("返回", width - 2, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void keyPressed(int action) {
        if (action == 8 || action == KeyCode.leftSoftCode) {
            finish(paid ? 0 : 1);
        } else if (action == KeyCode.rightSoftCode) {
            finish(1);
        }
    }

    public final void pointerPressed(int x, int y) {
        if (y > height - Font.getDefaultFont().getHeight() - 4) {
            keyPressed(x < width / 2 ? KeyCode.leftSoftCode : KeyCode.rightSoftCode);
        }
    }

    private void finish(int status) {
        canvas.stop();
        display.setCurrent(GameCanvas.instance);
        if (status == 0) {
            callback.recordPurchase(null);
        }
        callback.showPurchaseResult(status, null);
    }
}

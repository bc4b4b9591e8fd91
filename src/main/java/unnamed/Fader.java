package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen black veil, stepped once per paint over 10 paints: fadeIn darkens the screen to
 * black, fadeOut clears it from black. isDone once the veil has reached its end.
 */
public final class Fader {
    private int alpha;
    private int step;

    /**
     * alpha goes from 0 to 100 in steps of 10, which takes ten paints.
     */
    public final void fadeIn() {
        alpha = 0;
        step = 10;
    }

    public final void fadeOut() {
        alpha = 100;
        step = -10;
    }

    public final void paint(Graphics g) {
        // The step is taken before drawing, so the first paint already shows 10. alpha stops
        // exactly at 0 or 100, and at 0 nothing is drawn.
        if (!isDone()) {
            alpha += step;
        }
        if (alpha > 0) {
            ArrayUtil.fillAlphaRect(g, 0, 0, GameCanvas.instance.width, GameCanvas.instance.height, 0, alpha);
        }
    }

    public final boolean isDone() {
        return step > 0 ? alpha >= 100 : alpha <= 0;
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Frame of a dialog box (DialogBox, ShopItemPanel's quantity box). It opens from its centre to
 * the full box over `steps` paints; isDone once open; reset closes it. Callers pass style 1 only.
 */
public final class OptionPanel {
    private int x;
    private int y;
    private int width;
    private int height;
    private int steps;
    private int shown;

    public OptionPanel(int style, int x, int y, int width, int height, int steps) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.steps = steps;
    }

    public final void paint(Graphics g) {
        // Counting in paint ties the opening to the paint rate; the first paint already shows one
        // step of the box.
        if (shown < steps) {
            shown++;
        }
        // steps must be above 0. Width 100, steps 4, shown 1 gives w 25, drawn from x + 37.
        int w = width * shown / steps;
        int h = height * shown / steps;
        BaseScreen.drawPanel(g, x + (width - w) / 2, y + (height - h) / 2, w, h);
    }

    public final boolean isDone() {
        return shown >= steps;
    }

    public final void reset() {
        shown = 0;
    }
}

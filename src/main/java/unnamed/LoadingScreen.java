/*
 * Shows a loading view with a percentage bar while the owner screen's onStart runs on a background
 * thread. Type 0 shows a text message. Type 1 shows the looping player animation over an ellipse,
 * plus one random tip. Callers raise the target with setTarget or setMessage, and each paint moves
 * the displayed progress one step toward it. Once loading is done and progress has reached 100,
 * paint calls the owner's onStop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Runnable {
    /**
     * Displayed percentage; it climbs by one per paint toward targetProgress.
     */
    private byte progress;
    private Screen owner;
    private String message;
    private String[] tipLines;
    private Animation player;
    private byte type;
    private byte targetProgress;
    /**
     * Set by finish; when true, paint draws the owner screen as the background instead of black.
     */
    private boolean finishRequested;
    private boolean loadDone;

    public LoadingScreen(Screen owner, byte type) {
        this.owner = owner;
        this.type = type;
        if (this.type == 0) {
            this.message = "";
        }
        else if (this.type == 1) {
            this.player = ArrayUtil.loadAnimation(null, "/role/player.av", 1, true);
            this.player.setAnimation(7);
            this.player.setPosition(GameCanvas.instance.width / 2, GameCanvas.instance.height / 2);
            String[] tipData;
            if ((tipData = ArrayUtil.splitSection(ArrayUtil.readText("/data/tip.txt"), "tip:", "tipEnd", "\r\n")) != null) {
                // Picks one tip at random and wraps it to the screen width minus 10, which leaves
                // a margin on both sides.
                String selectedTip = tipData[ArrayUtil.random(0, tipData.length - 1)];
                this.tipLines = ArrayUtil.wrapText(selectedTip, GameCanvas.instance.width - 10);
            } else {
                System.out.println("tip is null!");
            }
        }

    }

    public final void startLoading() {
        (new Thread(this)).start();
    }

    public final void paint(Graphics g) {
        // Progress rises by one per frame, so a target jump from 20 to 60 takes 40 paints to show.
        if (this.progress < this.targetProgress) {
            ++this.progress;
        }

        if (this.finishRequested) {
            this.owner.draw(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
        }
        if (this.type == 0) {
            g.setColor(16765232);
            g.drawString(this.message, GameCanvas.instance.width / 2, GameCanvas.instance.height / 2, 33);
        }
        else if (this.type == 1) {
            if (this.tipLines != null) {
                int anchor = 17;
                int drawX = GameCanvas.instance.width / 2;
                // A single wrapped line is centered at the top (anchor 17, HCENTER|TOP). Two or
                // more lines are left-aligned at x 5 (anchor 20, LEFT|TOP) so that they line up.
                if (this.tipLines.length >= 2) {
                    anchor = 20;
                    drawX = 5;
                }

                g.setColor(16415801);

                for(byte i = 0; i < this.tipLines.length; ++i) {
                    g.drawString(this.tipLines[i], drawX, 5 + ArrayUtil.lineHeight * i, anchor);
                }
            }

            g.setColor(16777215);
            g.fillArc(this.player.x - 50, this.player.y - 20, 100, 40, 0, 360);
            this.player.paint(g);
            this.player.advanceFrame(true);
        }

        g.setColor(3552822);
        // The bar is one text line tall and starts two line heights above the bottom. Its filled
        // width is width*progress/100, so a 240-pixel screen at 45% gives 108 pixels.
        g.fillRect(0, GameCanvas.instance.height - (ArrayUtil.lineHeight << 1), GameCanvas.instance.width, ArrayUtil.lineHeight);
        g.setColor(255);
        g.drawString(this.progress + "%", GameCanvas.instance.width / 2, GameCanvas.instance.height - (ArrayUtil.lineHeight << 1), 17);
        g.setColor(62580);
        g.fillRect(0, GameCanvas.instance.height - (ArrayUtil.lineHeight << 1), GameCanvas.instance.width * this.progress / 100, ArrayUtil.lineHeight);
        g.setColor(11206656);
        ArrayUtil.drawBorder(g, 0, GameCanvas.instance.height - (ArrayUtil.lineHeight << 1), GameCanvas.instance.width * this.progress / 100, ArrayUtil.lineHeight);
        // The percentage is drawn a second time after the fill so it stays visible on top of the
        // filled part.
        g.drawString(this.progress + "%", GameCanvas.instance.width / 2, GameCanvas.instance.height - (ArrayUtil.lineHeight << 1), 17);
        ArrayUtil.drawOverlay(g);
        // loadDone is written by the loader thread and read here. onStop is reached only after the
        // target has been driven to at least 100.
        if (this.loadDone && this.progress >= 100) {
            this.owner.onStop();
        }

    }

    /**
     * Resources load on a separate thread so painting goes on meanwhile; loadDone is set only
     * after the owner's onStart returns.
     */
    public final void run() {
        this.owner.onStart();
        this.loadDone = true;
    }

    public final void setTarget(int value) {
        // The shown progress first snaps to the old target; for example, at progress 12 with
        // target 30, setTarget(60) shows 30 at once and then climbs to 60. The byte cast wraps
        // values above 127 to negative numbers.
        this.progress = this.targetProgress;
        this.targetProgress = (byte)value;
    }

    public final void setMessage(int value, String text) {
        this.setTarget(value);
        this.message = text;
    }

    public final void finish() {
        this.finishRequested = true;
    }
}

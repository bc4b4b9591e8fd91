/*
 * Plays the logo splash screens one at a time from the tables that GameConfig loaded into
 * GameStrings. On its first visit to an item, paint loads that item lazily; it then shows it over
 * its background color and moves on once its duration has passed. After the last item, control
 * goes to the canvas sound prompt.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashSequence {
    private Image image;
    private Animation animation;
    private String[] paths;
    private short[] durations;
    private int[] colors;
    private byte[] types;
    private boolean[] loaded;
    /**
     * Current item; paths, durations, colors, types and loaded are all indexed by it.
     */
    private byte index;
    private long startTime;
    private boolean timerStarted;

    public SplashSequence() {
        // The tables are only used when logoFiles is set; paths, durations, colors and types then
        // share one index.
        if (GameStrings.logoFiles != null) {
            this.paths = GameStrings.logoFiles;
            this.durations = GameStrings.logoTimes;
            this.colors = GameStrings.logoColors;
            this.types = new byte[this.paths.length];
        }

        if (this.paths != null) {
            this.loaded = new boolean[this.paths.length];
        }

    }

    public final void paint(Graphics g) {
        g.setColor(0);
        if (this.colors != null) {
            g.setColor(this.colors[this.index]);
        }

        g.fillRect(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
        String path;
        if (!this.loaded[this.index]) {
            // .gf and .png paths load as images (type 1) and .av paths load as animations (type
            // 2). Any other extension leaves type 0, so the item is marked loaded and skipped via
            // nextItem on the same paint.
            if (!(path = this.paths[this.index]).toLowerCase().endsWith(".gf") && !path.toLowerCase().endsWith(".png")) {
                if (path.toLowerCase().endsWith(".av")) {
                    this.animation = new Animation();
                    this.animation.loadSprite(path, "pics", -1);
                    this.animation.setPosition(GameCanvas.instance.width / 2, GameCanvas.instance.height / 2);
                    this.types[this.index] = 2;
                }
            } else {
                this.image = ResourceLoader.loadImage(path, -1);
                this.startTime = System.currentTimeMillis();
                this.types[this.index] = 1;
            }

            this.loaded[this.index] = true;
        }

        if (this.types[this.index] == 1) {
            // A failed image load skips straight to the next item instead of waiting.
            if (this.image == null) {
                this.nextItem();
                return;
            }

            g.drawImage(this.image, GameCanvas.instance.width / 2, GameCanvas.instance.height / 2, 3);
            // The timer starts on the first paint that actually draws the image, so load time does
            // not count against the duration.
            if (!this.timerStarted) {
                this.startTime = System.currentTimeMillis();
                this.timerStarted = true;
                return;
            }

            // durations is a short table in milliseconds, so an item can stay at most 32767 ms.
            if (System.currentTimeMillis() - this.startTime < this.durations[this.index]) {
                return;
            }
        } else if (this.types[this.index] == 2) {
            if (this.animation == null) {
                this.nextItem();
                return;
            }

            this.animation.paint(g);
            // Playback continues until the last frame of animation 0 and advances only on every
            // third canvas frame; for example, 10 frames take about 27 canvas frames.
            if (this.animation.getFrame() < this.animation.getFrameCountOf(0) - 1) {
                if (GameCanvas.instance.frameCount % 3 == 0) {
                    this.animation.advanceFrame(false);
                }

                // startTime is reset on reaching the last frame, so the duration counts from the
                // end of playback rather than its start.
                if (this.animation.getFrame() >= this.animation.getCurrentFrameCount() - 1) {
                    this.startTime = System.currentTimeMillis();
                    return;
                }

                return;
            }

            if (System.currentTimeMillis() - this.startTime < this.durations[this.index]) {
                return;
            }
        }

        this.nextItem();
    }

    private void nextItem() {
        // Advancing clears timerStarted so the next image restarts its timer; at the last index
        // the sequence ends with the sound prompt.
        if (this.index < this.paths.length - 1) {
            ++this.index;
            this.timerStarted = false;
        } else {
            GameCanvas.instance.showSoundPrompt();
        }

    }
}

/*
 * A full-screen MIDP canvas that hands painting, keys and taps to a ScreenHost and, once started,
 * repaints itself about every 30 ms on its own thread. keyPressed maps raw key codes through
 * KeyCode.toAction before the host sees them, while pointer coordinates pass unchanged. stop only
 * clears the flag, so the loop ends after its current sleep.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends Canvas implements Runnable {
    private Thread repaintThread;          // 重绘线程
    private ScreenHost screen;  // 当前活动屏幕
    private boolean running;          // 重绘循环运行标志

    public LoadingCanvas(ScreenHost screen) {
        setFullScreenMode(true);
        this.screen = screen;
    }

    public final void paint(Graphics graphics) {
        this.screen.paint(graphics);
    }

    public final void keyPressed(int code) {
        int action = KeyCode.toAction(code);
        this.screen.keyPressed(action);
    }

    public final void pointerPressed(int x, int y) {
        this.screen.pointerPressed(x, y);
    }

    public final void start() {
        // repaintThread is never cleared, so the loop can start only once per instance.
        if ((this.repaintThread == null) && !this.running) {
            this.running = true;
            this.repaintThread = new Thread(this);
            this.repaintThread.start();
            System.out.println("启动计费界面线程");
        }
    }

    public final void stop() {
        this.running = false;
    }

    public final void run() {
        while (this.running) {
            this.repaint();
            // Blocks until the queued paint has run, so frames never pile up during the sleep.
            this.serviceRepaints();
            try {
                Thread.sleep(30L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

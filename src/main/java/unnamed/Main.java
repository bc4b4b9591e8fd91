package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet the phone starts. The first startApp loads the configuration, keys, work queue and UI
 * positions, then shows the logo splash (or, with no logo configured, the sound prompt).
 */
public final class Main extends MIDlet {
    public static Main self;
    public static Display disp;
    public static boolean pauseAppHideNotify;

    protected void startApp() {
        // startApp runs again after each pause. self is set on the first call only, so the loading
        // below happens once.
        if (self != null) {
            GameCanvas.instance.handleShow(); // resumed: not every host shows the canvas again
            return;
        }
        self = this;
        disp = Display.getDisplay(this);
        GameConfig.load("/bin/config.txt");
        KeyCode.loadKeyConfig();
        WorkQueue.init();
        GameData.loadUiPositions();
        // getAppProperty reads the descriptor or manifest attribute and returns null when it is
        // absent.
        GameStrings.infoUrl = getAppProperty("MIDlet-Info-URL");
        GameStrings.description = getAppProperty("MIDlet-Description");
        GameCanvas canvas = new GameCanvas();
        GameCanvas.loadTouchPads();
        if (GameStrings.logoFiles != null) {
            canvas.splash = new SplashSequence();
            GameCanvas.screenState = GameCanvas.SCR_splash;
        } else {
            canvas.showSoundPrompt();
        }
        disp.setCurrent(canvas);
        canvas.startThread();
    }

    protected void pauseApp() {
        // The pause can come before any canvas exists, so instance may still be null here.
        if (GameCanvas.instance != null) {
            GameCanvas.instance.handleHide();
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // The thread and the music are stopped before notifyDestroyed tells the platform that the
        // MIDlet has ended.
        GameCanvas.instance.stopThread();
        GameCanvas.pauseMusic();
        notifyDestroyed();
    }
}

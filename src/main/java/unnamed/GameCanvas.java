/*
 * Runs a MIDP game on a full-screen canvas: a thread repaints it at a fixed frame rate, and both
 * painting and key handling branch on the static screenState, which moves through splash, sound
 * prompt, title scene, main screen and pause. Key and touch input become logical key codes, are
 * recorded in heldKeys, and go to the first layer that accepts them: a pending ChallengeRank wait,
 * DialogBox, the current BaseScreen, then the active screen. On touch devices, three on-screen
 * pads are drawn and hit-tested by their distance from each pad's centre. Show and hide
 * notifications stop the loop and the music and bring the game back through a pause screen, while
 * static helpers play background music and pooled sound effects.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sets the static instance on construction, so static helpers such as isKeyHeld, loadTouchPads and
 * the paint code reach the most recently built canvas through it.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public short width;
    public short height;
    /**
     * Chooses what paint draws and where handleKey sends keys; it holds one of the SCR_ values, or
     * 0 during resetToMainScreen, when no screen branch matches.
     */
    public static byte screenState;
    public static final byte SCR_splash = 1;
    public static final byte SCR_prompt = 2;
    public static final byte SCR_main = 4;
    public static final byte SCR_checkin = 5;
    public static final byte SCR_pause = 6;
    /**
     * Keeps the run loop going; startThread sets it and stopThread clears it, so the loop ends
     * after its current frame.
     */
    private boolean running;
    /**
     * Set by handleHide and cleared by handleShow; while it is set, run skips painting and checks
     * again every two seconds.
     */
    private boolean paused;
    private long frameStartTime;
    private long frameEndTime;
    private long currentTime;
    private long fps;
    /**
     * Milliseconds one frame should take, derived from the frame rate in setFrameRate.
     */
    private short frameDelay;
    /**
     * Screen to return to when FIRE is pressed on the pause screen.
     */
    private static byte savedScreenState;
    /**
     * Logical key codes currently down, with no duplicates; it is null until the first key and
     * again after each handleShow.
     */
    public int[] heldKeys;
    private static String errorMessage;
    public static GameCanvas instance;
    public static Random random;
    private Thread gameThread;
    public SplashSequence splash;
    private MainScene titleScene;
    public CheckData mainScreen;
    private Image musicIcon;
    public static boolean rawKeyMode;
    /**
     * Set before a deliberate display switch so the next hide and show are not taken as the
     * application being paused.
     */
    private boolean displayChanging;
    private static SoundPlayer bgmPlayer;
    private static SoundPlayer sfxPlayer;
    /**
     * Sound-effect file names that have preloaded players; entry i owns the slots i*3 to i*3+2 in
     * musicPlayers.
     */
    private static String[] musicNames;
    private static SoundPlayer[] musicPlayers;
    /**
     * Next slot (0 to 2) to hand out for each entry of musicNames.
     */
    private static byte[] musicPlayIndexes;
    private static Image dirPad1A;
    private static Image dirPad1B;
    private static Image dirPad2A;
    private static Image dirPad2B;
    private static Image actionPadA;
    private static Image actionPadB;
    private static Image findPadA;
    private static Image findPadB;
    private static short dirPadX;
    private static short dirPadY;
    private static short actionPadX;
    private static short actionPadY;
    private static short findPadX;
    private static short findPadY;
    private static short dirPadRadius;
    private static short actionPadRadius;
    private static short findPadRadius;
    private static boolean touchReady;
    /**
     * Logical key currently held through a touch pad, or 0 when no pad is pressed; tryTouchAction
     * only acts while it is 0.
     */
    private int touchDirection;
    private int touchAngle;
    private int pointerX;
    private int pointerY;
    /**
     * Flips between 0 and 1 once every four painted frames and serves as a shared blink timer.
     */
    public byte blinkPhase;
    public short frameCount;

    /**
     * Frame rate 35 gives a frameDelay of 1000/35 = 28 ms. A positive size in
     * GameConfig.screenSize overrides the canvas size once and is then cleared, so later canvases
     * use the real size.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        setFrameRate(35);
        running = false;
        paused = false;
        if (random == null) {
            random = new Random();
            random.setSeed(System.currentTimeMillis());
        }
        if (GameConfig.screenSize == null || GameConfig.screenSize[0] <= 0 || GameConfig.screenSize[1] <= 0) {
            width = (short) super.getWidth();
            height = (short) super.getHeight();
        } else {
            width = GameConfig.screenSize[0];
            height = GameConfig.screenSize[1];
            GameConfig.screenSize = null;
        }
    }

    /**
     * Shows the sound prompt only when music is allowed; otherwise it goes straight to the title
     * scene. In both cases the splash sequence is dropped.
     */
    public final void showSoundPrompt() {
        if (GameConfig.allowMusic) {
            musicIcon = ArrayUtil.loadImage(null, "/sys/musicicon.png", -1, true);
            screenState = SCR_prompt;
        } else {
            startGame();
        }
        splash = null;
    }

    /**
     * Starts the title scene and drops the prompt icon, since the prompt screen is never shown
     * again after this.
     */
    public final void startGame() {
        titleScene = new MainScene();
        titleScene.start();
        screenState = SCR_main;
        musicIcon = null;
    }

    /**
     * Builds the main screen only the first time; once mainScreen exists, later calls only reset
     * the game state.
     */
    public final void showMainScreen() {
        CheckData.resetGameState();
        if (mainScreen == null) {
            screenState = SCR_checkin;
            mainScreen = new CheckData();
            mainScreen.startLoading();
            titleScene = null;
            ArrayUtil.initUi();
            PurchaseScreen.applyPendingPurchases();
        }
    }

    /**
     * Unlike showMainScreen, this always replaces mainScreen and reloads the saved game.
     * screenState is 0 while the new screen is built, so paint draws none of the screens in
     * between.
     */
    public final void resetToMainScreen() {
        screenState = 0;
        CheckData.resetGameState();
        mainScreen = new CheckData();
        SaveManager.loadGame();
        screenState = SCR_checkin;
        mainScreen.startLoading();
        titleScene = null;
        ArrayUtil.initUi();
        PurchaseScreen.applyPendingPurchases();
    }

    /**
     * Starts at most one game thread; a second call finds gameThread set and does nothing.
     */
    public final void startThread() {
        if (gameThread == null && !running) {
            running = true;
            gameThread = new Thread(this);
            gameThread.start();
            Log.log("启动游戏主线程");
        }
    }

    public final void stopThread() {
        running = false;
    }

    // ends CheckData's one black needsRedraw frame
    public final void refreshScreen() {
        mainScreen.needsRedraw = false;
    }

    /**
     * Each frame starts with a black fill, draws the active screen, then overlays the dialog,
     * debug text, error text, waiting overlay, current BaseScreen and touch pads in that order, so
     * later layers cover earlier ones. Holding the canvas lock keeps key and touch handling from
     * changing state while a frame is drawn.
     */
    protected final void paint(Graphics graphics) {
        synchronized (this) {
            try {
                graphics.setFont(ArrayUtil.font);
                graphics.setColor(0);
                graphics.fillRect(0, 0, width, height);
                if (screenState == SCR_splash) {
                    if (splash != null) {
                        splash.paint(graphics);
                    }
                } else if (screenState == SCR_prompt) {
                    graphics.setColor(10122077);
                    // Anchor 33 is HCENTER|BOTTOM, so the question sits just above the centre
                    // line; the question mark is drawn with LEFT|BOTTOM (36) at the right end of
                    // the centred text.
                    graphics.drawString("是否开启音乐", instance.width / 2, instance.height / 2, 33);
                    graphics.drawString("？", (instance.width / 2 + ArrayUtil.font.stringWidth("是否开启音乐") / 2), 
                            instance.height / 2, 36);
                    graphics.setColor(62580);
                    // The hint line is split in two when it does not fit within the screen width
                    // minus a 20-pixel margin.
                    if (ArrayUtil.font.stringWidth("关闭音乐可以使游戏更流畅") <= width - 20) {
                        graphics.drawString("关闭音乐可以使游戏更流畅", 
                                instance.width / 2, 
                                instance.height / 2 + ArrayUtil.lineHeight, 
                                33);
                    } else {
                        graphics.drawString("关闭音乐", instance.width / 2, instance.height / 2 + ArrayUtil.lineHeight, 
                                33);
                        graphics.drawString("可以使游戏更流畅", instance.width / 2, instance.height / 2 + (ArrayUtil.lineHeight << 1), 
                                33);
                    }
                    graphics.drawImage(musicIcon, 
                            instance.width / 2, 
                            instance.height / 2 - ArrayUtil.lineHeight - 5, 
                            33);
                    // Draws the soft-key labels for this prompt: "是" on the left and "否" on the
                    // right, matching the keys handled in handleKey.
                    BaseScreen.drawLabels(graphics, (byte) 4, "是", "否");
                } else if (screenState == SCR_main) {
                    if (titleScene != null) {
                        titleScene.paint(graphics);
                    }
                } else if (screenState == SCR_checkin) {
                    if (mainScreen != null) {
                        mainScreen.render(graphics);
                    }
                } else if (screenState == SCR_pause) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, instance.width, instance.height);
                    graphics.setColor(16777215);
                    graphics.drawString("按5键/确定键继续", 
                            instance.width >> 1, instance.height >> 1, 
                            33);
                }
                DialogBox.paint(graphics);
                graphics.setColor(16711680);
                if (GameConfig.debug) {
                    graphics.drawString("内存:" + 
                            (Runtime.getRuntime().freeMemory() >> 10) + 
                            "/" + 
                            (Runtime.getRuntime().totalMemory() >> 10), 
                            2, instance.height - 2, 36);
                }
                if (GameConfig.debug || Log.fps) {
                    graphics.drawString("FPS:" + fps, 
                            2, instance.height - ArrayUtil.lineHeight - 2, 
                            36);
                }
                if (errorMessage != null) {
                    graphics.setColor(16777215);
                    graphics.drawString(errorMessage, 0, 0, 20);
                }
                // frameCount runs 0 to 126 and wraps; on the wrapping frame it is reset to 0, so
                // that frame also counts as a multiple of 4 for the blink.
                frameCount++;
                if (frameCount >= 127) {
                    frameCount = 0;
                }
                if (instance.frameCount % 4 == 0) {
                    if (blinkPhase == 0) {
                        blinkPhase = 1;
                    } else {
                        blinkPhase = 0;
                    }
                }
                ChallengeRank.drawWaiting(graphics);
                if (BaseScreen.skipNext) {
                    BaseScreen.drawCurrent(graphics);
                }
                if (GameConfig.touchScreen && touchReady) {
                    // The stick is active only while a direction is held, not FIRE or KEY_NUM3.
                    boolean dirActive = touchDirection == Canvas.DOWN || touchDirection == Canvas.UP || touchDirection == Canvas.LEFT || touchDirection == Canvas.RIGHT;
                    byte offX = 0;
                    byte offY = 0;
                    if (dirActive) {
                        // The knob offset is the pointer's distance from the pad centre along
                        // touchAngle, and each axis is clamped to the vector of length
                        // dirPadRadius at the same angle, so the knob stays inside the pad when
                        // the finger drags beyond its edge.
                        long[] dirVec = ArrayUtil.velocityFor(touchAngle, ArrayUtil.distance(dirPadX, dirPadY, pointerX, pointerY));
                        long[] limitVec = ArrayUtil.velocityFor(touchAngle, dirPadRadius);
                        offX = (byte) Fixed.toInt(dirVec[0]);
                        offY = (byte) Fixed.toInt(dirVec[1]);
                        if (Math.abs(offX) > Math.abs(Fixed.toInt(limitVec[0]))) {
                            offX = (byte) Fixed.toInt(limitVec[0]);
                        }
                        if (Math.abs(offY) > Math.abs(Fixed.toInt(limitVec[1]))) {
                            offY = (byte) Fixed.toInt(limitVec[1]);
                        }
                    }
                    // Anchor 3 is HCENTER|VCENTER, so each pad position is its centre; pick shows
                    // the second image while that pad is active.
                    graphics.drawImage(BaseScreen.pick(dirPad1A, dirPad1B, dirActive), dirPadX, dirPadY, 3);
                    graphics.drawImage(BaseScreen.pick(dirPad2A, dirPad2B, dirActive), dirPadX + offX, dirPadY + offY, 3);
                    graphics.drawImage(BaseScreen.pick(actionPadA, actionPadB, touchDirection == Canvas.FIRE), actionPadX, actionPadY, 3);
                    graphics.drawImage(BaseScreen.pick(findPadA, findPadB, touchDirection == Canvas.KEY_NUM3), findPadX, findPadY, 3);
                }
            } catch (Exception e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        handleKey(mapKey(keyCode));
    }

    /**
     * Records the key as held before the pass-through checks, so isKeyHeld sees it even when a
     * dialog or overlay takes the event. The debug keys toggle the debug display or open the log
     * and still fall through to the screen.
     */
    private void handleKey(int key) {
        synchronized (this) {
            try {
                if (!ArrayUtil.contains(heldKeys, key)) {
                    heldKeys = ArrayUtil.append(heldKeys, key);
                }
                if (ChallengeRank.isPending()) {
                    return;
                }
                if (DialogBox.handleKey(key)) {
                    return;
                }
                if (BaseScreen.skipNext) {
                    BaseScreen.keyCurrent(key);
                    return;
                }
                if (GameConfig.allowDebug) {
                    if (key == Canvas.KEY_STAR) {
                        GameConfig.debug = !GameConfig.debug;
                    } else if (key == Canvas.KEY_POUND) {
                        setDisplay(new Log());
                    }
                }
                if (screenState == SCR_splash) {
                    // The splash can be skipped by a key press only when debugging is allowed.
                    if (splash != null && GameConfig.allowDebug) {
                        instance.showSoundPrompt();
                    }
                } else if (screenState == SCR_prompt) {
                    // Left soft key or FIRE switches music and sound on before starting; the right
                    // soft key starts with the saved settings left as they are.
                    if (key == KeyCode.leftSoftCode || key == Canvas.FIRE) {
                        SaveManager.musicOn = true;
                        SaveManager.soundOn = true;
                        startGame();
                    } else if (key == KeyCode.rightSoftCode) {
                        startGame();
                    }
                } else if (screenState == SCR_main) {
                    if (titleScene != null) {
                        titleScene.onKey(key);
                    }
                } else if (screenState == SCR_checkin) {
                    if (mainScreen != null) {
                        mainScreen.handleKey(key);
                    }
                } else if (screenState == SCR_pause && key == Canvas.FIRE) {
                    screenState = savedScreenState;
                }
            } catch (Exception e) {
                errorMessage = e.getMessage();
                e.printStackTrace();
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        releaseKey(mapKey(keyCode));
    }

    /**
     * Only removes the key from heldKeys; no screen is told about the release.
     */
    private void releaseKey(int key) {
        synchronized (this) {
            if (ArrayUtil.contains(heldKeys, key)) {
                heldKeys = ArrayUtil.remove(heldKeys, key);
            }
        }
    }

    public static boolean isKeyHeld(int key) {
        return ArrayUtil.contains(instance.heldKeys, key);
    }

    /**
     * In raw mode the platform key code goes through KeyCode.mapKey; otherwise it is turned into a
     * game action code.
     */
    private static int mapKey(int key) {
        return rawKeyMode ? KeyCode.mapKey(key, false) : KeyCode.toAction(key);
    }

    /**
     * A tap is first tried on the touch pads, then used as FIRE for an open dialog, then as FIRE
     * on the pause screen, then checked against the 50-by-50 corner areas for the soft keys. Only
     * taps that none of these take reach the main screen.
     */
    public final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        if (tryTouchAction(x, y)) {
            return;
        }
        if (DialogBox.handleKey(Canvas.FIRE)) {
            return;
        }
        if (screenState == SCR_pause) {
            handleKey(Canvas.FIRE);
            return;
        }
        // Bottom-left, bottom-right and top-right corner hit areas
        short[] leftSoftArea = {0, (short) (height - 50), 50, 50};
        short[] rightSoftArea = {(short) (width - 50), (short) (height - 50), 50, 50};
        short[] topRightArea = {(short) (width - 50), 0, 50, 50};
        if (ArrayUtil.contains(x, y, leftSoftArea)) {
            handleKey(KeyCode.leftSoftCode);
            return;
        }
        if (ArrayUtil.contains(x, y, rightSoftArea)) {
            handleKey(KeyCode.rightSoftCode);
            return;
        }
        ArrayUtil.contains(x, y, topRightArea);
        if (screenState == SCR_checkin && mainScreen != null) {
            mainScreen.handlePointer(x, y);
        }
    }

    /**
     * Keeps the touch key in line with the finger: leaving every pad releases the held key. Moving
     * to another pad, or to another direction on the stick, releases the old key and presses the
     * new one. touchDirection must be 0 before tryTouchAction, or tryTouchAction would ignore the
     * new pad.
     */
    public final void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        int dir;
        boolean released = false;
        if (GameConfig.touchScreen && touchReady) {
            dir = 0;
            if (ArrayUtil.distance(dirPadX, dirPadY, x, y) <= dirPadRadius) {
                touchAngle = ArrayUtil.angle(dirPadX, dirPadY, x, y);
                // The stick is cut into quarters: 45 to 134 degrees is DOWN, 135 to 224 LEFT, 225
                // to 314 UP, and the rest, wrapping through 0, is RIGHT.
                if (touchAngle < 315 && touchAngle >= 45) {
                    if (touchAngle >= 45 && touchAngle < 135) {
                        dir = Canvas.DOWN;
                    } else if (touchAngle >= 135 && touchAngle < 225) {
                        dir = Canvas.LEFT;
                    } else if (touchAngle >= 225 && touchAngle < 315) {
                        dir = Canvas.UP;
                    }
                } else {
                    dir = Canvas.RIGHT;
                }
            } else if (ArrayUtil.distance(actionPadX, actionPadY, x, y) <= actionPadRadius) {
                dir = Canvas.FIRE;
            } else if (ArrayUtil.distance(findPadX, findPadY, x, y) <= findPadRadius) {
                dir = Canvas.KEY_NUM3;
            }
            if (dir == 0) {
                releaseKey(touchDirection);
                touchDirection = 0;
                released = true;
            } else if (dir != touchDirection) {
                releaseKey(touchDirection);
                touchDirection = 0;
                tryTouchAction(x, y);
                released = true;
            }
        }
        if (released) {
            return;
        }
    }

    /**
     * Releases the key of whichever pad lies under the lift point and clears touchDirection. A
     * lift over a pad is not passed to the main screen; any other lift is passed to it when the
     * main screen is shown.
     */
    public final void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        int dir;
        boolean released = false;
        if (GameConfig.touchScreen && touchReady) {
            dir = 0;
            if (ArrayUtil.distance(dirPadX, dirPadY, x, y) <= dirPadRadius) {
                touchAngle = ArrayUtil.angle(dirPadX, dirPadY, x, y);
                if (touchAngle < 315 && touchAngle >= 45) {
                    if (touchAngle >= 45 && touchAngle < 135) {
                        dir = Canvas.DOWN;
                    } else if (touchAngle >= 135 && touchAngle < 225) {
                        dir = Canvas.LEFT;
                    } else if (touchAngle >= 225 && touchAngle < 315) {
                        dir = Canvas.UP;
                    }
                } else {
                    dir = Canvas.RIGHT;
                }
            } else if (ArrayUtil.distance(actionPadX, actionPadY, x, y) <= actionPadRadius) {
                dir = Canvas.FIRE;
            } else if (ArrayUtil.distance(findPadX, findPadY, x, y) <= findPadRadius) {
                dir = Canvas.KEY_NUM3;
            }
            if (dir != 0) {
                releaseKey(dir);
                touchDirection = 0;
                released = true;
            }
        }
        if (released) {
            return;
        }
        if (screenState == SCR_checkin && mainScreen != null) {
            mainScreen.handlePointerReleased(x, y);
        }
    }

    /**
     * Each frame is painted synchronously through serviceRepaints, then the thread sleeps for the
     * rest of frameDelay. For example, a 10 ms frame with a 28 ms delay sleeps 18 ms. fps is
     * measured over the whole frame, sleep included, so 28 ms gives 1000/28 = 35.
     */
    public final void run() {
        while (running) {
            if (!paused) {
                frameStartTime = System.currentTimeMillis();
                repaint();
                serviceRepaints();
                frameEndTime = System.currentTimeMillis();
                if (frameEndTime - frameStartTime < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - (frameEndTime - frameStartTime));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                currentTime = System.currentTimeMillis();
                if (currentTime > frameStartTime) {
                    fps = 1000L / (currentTime - frameStartTime);
                }
            } else {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected final void showNotify() {
        handleShow();
    }

    protected final void hideNotify() {
        handleHide();
    }

    /**
     * Marks the switch as deliberate before changing the display, so the hideNotify it causes does
     * not pause the game.
     */
    public final void setDisplay(Displayable displayable) {
        displayChanging = true;
        Main.disp.setCurrent(displayable);
    }

    public final void beginDisplayChange() {
        displayChanging = true;
    }

    /**
     * After a system hide, the return lands on the pause screen and music resumes if enabled;
     * after a deliberate switch, only the flag is cleared. Held keys are dropped in both cases,
     * since their releases may have gone to another displayable.
     */
    public final void handleShow() {
        if (displayChanging) {
            System.out.println("主动离开 SceneCanvas 结束");
            displayChanging = false;
        } else {
            if (Main.pauseAppHideNotify) {
                Main.pauseAppHideNotify = false;
                screenState = SCR_pause;
                resumeMusic();
            }
        }
        heldKeys = null;
        paused = false;
    }

    /**
     * Only the first system hide saves the screen and stops the music; Main.pauseAppHideNotify
     * keeps repeated hides from overwriting savedScreenState, and the pause screen itself is never
     * saved as the return target.
     */
    public final void handleHide() {
        if (displayChanging) {
            System.out.println("主动离开 SceneCanvas");
        } else {
            if (!Main.pauseAppHideNotify) {
                Main.pauseAppHideNotify = true;
                if (screenState != SCR_pause) {
                    savedScreenState = screenState;
                }
                pauseMusic();
            }
        }
        paused = true;
    }

    /**
     * rate must be positive; for example 35 gives 28 ms, and any rate above 1000 gives 0, so the
     * loop never sleeps.
     */
    public final void setFrameRate(int rate) {
        frameDelay = (short) (1000 / rate);
    }

    /**
     * Reuses one background player: the old track is stopped and closed before the new one is
     * loaded to loop without end. resumeMusic then starts it only if music is on and the volume is
     * above 0.
     */
    public static void playMusic(String name) {
        if (GameConfig.allowMusic) {
            if (name != null && !name.equals("")) {
                if (bgmPlayer == null) {
                    bgmPlayer = new SoundPlayer();
                } else {
                    bgmPlayer.stop();
                    bgmPlayer.close();
                }
                bgmPlayer.play(name);
                bgmPlayer.setLoopCount(-1);
                bgmPlayer.setVolume(SaveManager.musicVolume);
                resumeMusic();
            } else {
                System.out.println("背景音乐路径错误！");
            }
        }
    }

    public static void resumeMusic() {
        if (GameConfig.allowMusic && bgmPlayer != null) {
            if (SaveManager.musicOn && SaveManager.musicVolume > 0) {
                bgmPlayer.start();
            } else {
                bgmPlayer.stop();
            }
        }
    }

    public static void pauseMusic() {
        if (GameConfig.allowMusic && bgmPlayer != null) {
            bgmPlayer.stop();
        }
    }

    /**
     * Saves the new volume and reapplies it; a volume of 0 makes resumeMusic stop the track.
     */
    public static void setVolume(byte volume) {
        if (GameConfig.allowMusic) {
            SaveManager.musicVolume = volume;
            if (bgmPlayer != null) {
                bgmPlayer.setVolume(SaveManager.musicVolume);
                resumeMusic();
            }
        }
    }

    /**
     * Plays a one-off effect on a single shared player, so each call cuts off the one before. It
     * is gated by the music setting and volume, not the sound ones.
     */
    public static void playSound(String name, int loops) {
        if (GameConfig.allowMusic && SaveManager.musicOn && SaveManager.musicVolume > 0) {
            if (name != null && !name.equals("")) {
                if (sfxPlayer == null) {
                    sfxPlayer = new SoundPlayer();
                } else {
                    sfxPlayer.stop();
                    sfxPlayer.close();
                }
                sfxPlayer.play(name);
                sfxPlayer.setLoopCount(loops);
                sfxPlayer.setVolume(SaveManager.musicVolume);
                sfxPlayer.start();
            } else {
                System.out.println("脚本音效路径错误！");
            }
        }
    }

    public static void playSoundByName(String name) {
        if (GameConfig.allowMusic && SaveManager.soundOn && SaveManager.soundVolume > 0) {
            playSoundPlayer(acquireMusicPlayer(name));
        }
    }

    /**
     * A null player, such as one whose name had no preloaded copies, is skipped.
     */
    public static void playSoundPlayer(SoundPlayer player) {
        if (GameConfig.allowMusic && player != null && SaveManager.soundOn && SaveManager.soundVolume > 0) {
            player.setVolume(SaveManager.soundVolume);
            player.start();
        }
    }

    /**
     * Ids of 0 or below give null; otherwise the id is matched in GameData.musicIds and the file
     * at that index is looked up among the preloaded players.
     */
    public static SoundPlayer getSoundPlayer(short id) {
        SoundPlayer player = null;
        if (GameConfig.allowMusic && SaveManager.soundOn && SaveManager.soundVolume > 0 && id > 0) {
            String name = GameData.musicFiles[GameData.indexOfShort(GameData.musicIds, id)];
            player = acquireMusicPlayer(name);
        }
        return player;
    }

    // Rotates through three preloaded players per sound so repeated plays can overlap
    private static SoundPlayer acquireMusicPlayer(String name) {
        SoundPlayer player = null;
        if (GameConfig.allowMusic && SaveManager.soundOn && SaveManager.soundVolume > 0 && name != null && !name.equals("")) {
            short idx = -1;
            for (short i = 0; musicNames != null && i < musicNames.length; i++) {
                if (musicNames[i].equals(name)) {
                    idx = i;
                    break;
                }
            }
            if (idx >= 0) {
                player = musicPlayers[idx * 3 + musicPlayIndexes[idx]];
                musicPlayIndexes[idx]++;
                if (musicPlayIndexes[idx] > 2) {
                    musicPlayIndexes[idx] = 0;
                }
            }
        }
        return player;
    }

    /**
     * Keeps the files whose type is 1 or 2, then preloads three players for each of them from
     * "/music/", each set to play once, and starts every rotation index at 0.
     */
    public static void loadMusicPlayers() {
        if (GameConfig.allowMusic) {
            for (byte idx = 0; GameData.musicIds != null && idx < GameData.musicIds.length; idx++) {
                if (GameData.musicTypes[idx] == 1 || GameData.musicTypes[idx] == 2) {
                    musicNames = ArrayUtil.append(musicNames, GameData.musicFiles[idx]);
                }
            }
            if (musicNames != null) {
                musicPlayers = new SoundPlayer[musicNames.length * 3];
                for (byte idx = 0; musicNames != null && idx < musicNames.length; idx++) {
                    for (byte copy = 0; copy < 3; copy++) {
                        musicPlayers[idx * 3 + copy] = new SoundPlayer();
                        musicPlayers[idx * 3 + copy].play("/music/" + musicNames[idx]);
                        musicPlayers[idx * 3 + copy].setLoopCount(1);
                    }
                }
                musicPlayIndexes = new byte[musicNames.length];
            }
        }
    }

    /**
     * Places the stick at the bottom-left corner, the action pad at the bottom right, and the find
     * pad one action-pad height above it. Hit radii are half the widths of the pressed images.
     * Needs instance, so it must run after a canvas is built.
     */
    public static void loadTouchPads() {
        if (GameConfig.touchScreen) {
            dirPad1A = ArrayUtil.loadImage(null, "/sys/point_dir_1_a.png", 1, true);
            dirPad1B = ArrayUtil.loadImage(null, "/sys/point_dir_1_b.png", 1, true);
            dirPad2A = ArrayUtil.loadImage(null, "/sys/point_dir_2_a.png", 1, true);
            dirPad2B = ArrayUtil.loadImage(null, "/sys/point_dir_2_b.png", 1, true);
            actionPadA = ArrayUtil.loadImage(null, "/sys/point_5_a.png", 1, true);
            actionPadB = ArrayUtil.loadImage(null, "/sys/point_5_b.png", 1, true);
            findPadA = ArrayUtil.loadImage(null, "/sys/point_3_a.png", 1, true);
            findPadB = ArrayUtil.loadImage(null, "/sys/point_3_b.png", 1, true);
            dirPadX = (short) (dirPad1A.getWidth() / 2);
            dirPadY = (short) (instance.height - dirPad1A.getHeight() / 2);
            actionPadX = (short) (instance.width - actionPadA.getWidth());
            actionPadY = (short) (instance.height - actionPadA.getHeight() / 2);
            // The find pad's x uses half the action pad's width and its y sits 1.5 action-pad
            // heights up, so it lines up with the action pad.
            findPadX = (short) (instance.width - actionPadA.getWidth() / 2);
            findPadY = (short) (instance.height - actionPadA.getHeight() * 3 / 2);
            dirPadRadius = (short) (dirPad1B.getWidth() / 2);
            actionPadRadius = (short) (actionPadB.getWidth() / 2);
            findPadRadius = (short) (findPadB.getWidth() / 2);
            touchReady = true;
        }
    }

    /**
     * Pad codes match the MIDP Canvas constants: 6 DOWN, 2 LEFT, 1 UP, 5 RIGHT, 8 FIRE, 51
     * KEY_NUM3. The key is pressed through handleKey and stays held until pointerDragged or
     * pointerReleased releases it. Returns false when no pad was hit or a pad is already held.
     */
    private boolean tryTouchAction(int x, int y) {
        boolean handled = false;
        if (GameConfig.touchScreen && touchReady && touchDirection == 0) {
            int act = 0;
            if (ArrayUtil.distance(dirPadX, dirPadY, x, y) <= dirPadRadius) {
                touchAngle = ArrayUtil.angle(dirPadX, dirPadY, x, y);
                if (touchAngle < 315 && touchAngle >= 45) {
                    if (touchAngle >= 45 && touchAngle < 135) {
                        act = 6;
                    } else if (touchAngle >= 135 && touchAngle < 225) {
                        act = 2;
                    } else if (touchAngle >= 225 && touchAngle < 315) {
                        act = 1;
                    }
                } else {
                    act = 5;
                }
            } else if (ArrayUtil.distance(actionPadX, actionPadY, x, y) <= actionPadRadius) {
                act = 8;
            } else if (ArrayUtil.distance(findPadX, findPadY, x, y) <= findPadRadius) {
                act = 51;
            }
            if (act != 0) {
                handleKey(act);
                touchDirection = act;
                handled = true;
            }
        }
        return handled;
    }
}

package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test fixture: a MicroEmulator device without a window, so Font and Image work in tests. */
final class Headless implements EmulatorContext {
   /**
    * These back the EmulatorContext getters at the end of the class.
    */
   private final DeviceDisplay display = new J2SEDeviceDisplay(this);
   private final FontManager fonts = new J2SEFontManager();
   private final DisplayComponent component = new NoUiDisplayComponent();
   private final InputMethod input = new J2SEInputMethod();
   static String requested; // the last platformRequest URL
   static GameCanvas canvas; // toTitle's
   static Graphics g; // toTitle's and scene()'s screen

   static void init() {
      // The device is made once per JVM; later calls reuse it.
      if(DeviceFactory.getDevice() == null) {
         J2SEDevice device = new J2SEDevice();
         device.init(new Headless());
         DeviceFactory.setDevice(device);
      }
   }

   /** Starts Main as the emulator does: class unnamed.Main with unnamed.jad's properties, RMS in memory. */
   static void startMain() throws Exception {
      Common emulator = new Common(new Headless());
      // RMS is kept in memory, so no record store outlives the run; the device is sized 240x320.
      emulator.initParams(new ArrayList(Arrays.asList(new String[]{"--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "240", "320", "unnamed.Main", "--propertiesjad", "unnamed.jad"})),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
      emulator.initMIDlet(true);
   }

   /** startMain, then paints past the music prompt (no music) until the title's menu has loaded; ownPaint: no game thread. */
   static void toTitle(boolean ownPaint) throws Exception {
      startMain();
      canvas = GameCanvas.instance;
      if(ownPaint) {
         // With the game thread stopped, the paint calls below are the only frames drawn.
         canvas.stopThread(); // the test paints each frame itself
      }
      g = Image.createImage(canvas.width, canvas.height).getGraphics();
      while(GameCanvas.screenState != GameCanvas.SCR_prompt) {
         canvas.paint(g);
      }
      // Key -7 is the right soft key.
      key(-7); // right soft: no music, the title loads the data
      // titleScene is private, so its state byte is read by reflection; 1 means the menu has
      // loaded.
      while(((Byte)get(get(canvas, "titleScene"), "state")).byteValue() != 1) {
         canvas.paint(g);
      }
   }

   /** The microemu headless emulator with RMS in memory, without a MIDlet, unless one runs already. */
   static void emulator() throws Exception {
      // The microemu Headless keeps its Common in a private field, so it is reached by reflection;
      // this runs only while no emulator exists.
      if(MIDletBridge.getMicroEmulator() == null) {
         Field f = org.microemu.app.Headless.class.getDeclaredField("emulator");
         f.setAccessible(true);
         ((Common)f.get(new org.microemu.app.Headless())).initParams(new ArrayList(Arrays.asList(new String[]{"--rms", "memory"})),
               new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
      }
   }

   /** A MainScene with its loading screen, started as the title starts it. */
   static void scene() throws Exception {
      MainScene scene = new MainScene();
      Field f = MainScene.class.getDeclaredField("loadScene");
      f.setAccessible(true);
      // loadScene is private and must be set before onStart, as the title sets it.
      f.set(scene, new LoadingScreen(scene, (byte)0));
      scene.onStart();
      g = Image.createImage(240, 320).getGraphics();
   }

   /** The emulator, a 240x320 canvas, the work queue, the UI positions and the data as MainScene loads it. */
   static void boot() throws Exception {
      emulator();
      // The screen size must be set before the GameCanvas is made.
      GameConfig.screenSize = new short[]{240, 320};
      new GameCanvas();
      WorkQueue.init();
      GameData.loadUiPositions();
      scene();
   }

   /** Answers the billing stand-in's screen with its confirm key. */
   static void pay() throws Exception {
      // Waits for the LoadingCanvas to become current, then presses -5 on it.
      while(!(Main.disp.getCurrent() instanceof LoadingCanvas)) {
         Thread.sleep(10);
      }
      ((LoadingCanvas)Main.disp.getCurrent()).keyPressed(-5);
   }

   /** Answers the opening script's dialogs until it has run to its end. */
   static void playOpening() throws Exception {
      // Keeps painting and pressing -5 until event 1011 is finished and no dialog is left showing.
      while(!EventData.checkCondition(new short[]{1011}) || DialogBox.isShowing()) {
         GameCanvas.instance.paint(g);
         key(-5);
      }
   }

   /** A field's value, also a private or static one (o a Class). */
   static Object get(Object o, String name) throws Exception {
      // For a static field, Field.get ignores its argument, so passing the Class works.
      Field f = (o instanceof Class ? (Class)o : o.getClass()).getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   static void key(int code) {
      GameCanvas.instance.keyPressed(code);
      // Each key is pressed and released, so no key stays held between calls.
      GameCanvas.instance.keyReleased(code);
   }

   /** A new GameCanvas on this device and a screen-sized image. */
   static Image canvasImage() {
      init();
      new GameCanvas();
      return Image.createImage(GameCanvas.instance.width, GameCanvas.instance.height);
   }

   public DisplayComponent getDisplayComponent() { return component; }
   public InputMethod getDeviceInputMethod() { return input; }
   public DeviceDisplay getDeviceDisplay() { return display; }
   public FontManager getDeviceFontManager() { return fonts; }
   /**
    * Resources come from the test classpath, the game's files included.
    */
   public InputStream getResourceAsStream(String name) { return Headless.class.getResourceAsStream(name); }
   /**
    * Records the URL and returns false, so no platform request is carried out.
    */
   public boolean platformRequest(String url) { requested = url; return false; }
}

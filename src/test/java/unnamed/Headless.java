package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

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
   private final DeviceDisplay display = new J2SEDeviceDisplay(this);
   private final FontManager fonts = new J2SEFontManager();
   private final DisplayComponent component = new NoUiDisplayComponent();
   private final InputMethod input = new J2SEInputMethod();
   static String requested; // the last platformRequest URL

   static void init() {
      if(DeviceFactory.getDevice() == null) {
         J2SEDevice device = new J2SEDevice();
         device.init(new Headless());
         DeviceFactory.setDevice(device);
      }
   }

   /** Starts Main as the emulator does: class unnamed.Main with unnamed.jad's properties, RMS in memory. */
   static void startMain() throws Exception {
      Common emulator = new Common(new Headless());
      emulator.initParams(new ArrayList(Arrays.asList(new String[]{"--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "240", "320", "unnamed.Main", "--propertiesjad", "unnamed.jad"})),
            new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
      emulator.initMIDlet(true);
   }

   public DisplayComponent getDisplayComponent() { return component; }
   public InputMethod getDeviceInputMethod() { return input; }
   public DeviceDisplay getDeviceDisplay() { return display; }
   public FontManager getDeviceFontManager() { return fonts; }
   public InputStream getResourceAsStream(String name) { return Headless.class.getResourceAsStream(name); }
   public boolean platformRequest(String url) { requested = url; return false; }
}

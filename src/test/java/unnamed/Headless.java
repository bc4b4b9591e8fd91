package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

/** Test fixture: a MicroEmulator device without a window, so Font and Image work in tests. */
final class Headless implements EmulatorContext {
   private final DeviceDisplay display = new J2SEDeviceDisplay(this);
   private final FontManager fonts = new J2SEFontManager();

   static void init() {
      if(DeviceFactory.getDevice() == null) {
         J2SEDevice device = new J2SEDevice();
         device.init(new Headless());
         DeviceFactory.setDevice(device);
      }
   }

   public DisplayComponent getDisplayComponent() { return null; }
   public InputMethod getDeviceInputMethod() { return null; }
   public DeviceDisplay getDeviceDisplay() { return display; }
   public FontManager getDeviceFontManager() { return fonts; }
   public InputStream getResourceAsStream(String name) { return Headless.class.getResourceAsStream(name); }
   public boolean platformRequest(String url) { return false; }
}

package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Bytes, images and sprite data, read through the pack or the jar and cached by group: -1 not
 * cached, 0 scene, 1 whole game, 2 menus.
 */
public final class ResourceLoader {
   private static Hashtable[] groups = new Hashtable[]{new Hashtable(), new Hashtable(), new Hashtable()};

   private static Object get(String key, int group) {
      // Group -1 is never looked up or stored.
      return group < 0?null:groups[group].get(key);
   }

   private static Object put(String key, Object value, int group) {
      // Null results are not cached, so a missing file is read again on every call.
      if(group >= 0 && value != null) {
         groups[group].put(key, value);
      }

      return value;
   }

   public static byte[] readBytes(String path, int group) {
      // The b, i and s prefixes keep the bytes, image and sprite data of one path apart.
      byte[] data = (byte[])get("b" + path, group);
      return data != null?data:(byte[])put("b" + path, ArrayUtil.readBytes(path, true), group);
   }

   /** Null when the file is missing or not an image. */
   public static Image loadImage(String path, int group) {
      Image image = (Image)get("i" + path, group);
      byte[] data;
      // The bytes are read uncached, so only the decoded image is kept.
      if(image == null && (data = readBytes(path, -1)) != null) {
         try {
            image = (Image)put("i" + path, Image.createImage(data, 0, data.length), group);
         } catch(IllegalArgumentException e) {
         }
      }

      return image;
   }

   /** Never null: a missing .av gives SpriteData's one empty frame. */
   public static SpriteData loadSprite(String dataName, String imageName, String[] fromNames, String[] toNames, int[] fromColors, int[] toColors, int n, boolean flipped, boolean b, int group) {
      String key = "s" + dataName + "|" + imageName;
      SpriteData data = (SpriteData)get(key, group);
      if(data == null) {
         data = new SpriteData();
         data.load(dataName);
         data.loadImages(imageName, fromNames, toNames, fromColors, toColors, n, flipped, b, group);
         put(key, data, group);
      }

      return data;
   }

   public static void clearCache(int group) {
      // A new table replaces the old one. Groups run 0 to 2, so -1 cannot be cleared.
      groups[group] = new Hashtable();
   }
}

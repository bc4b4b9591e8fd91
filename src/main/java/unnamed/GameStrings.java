package unnamed;

/**
 * Shared static slots holding text and values; nothing here sets them.
 */
public final class GameStrings {
  public static String message;
  public static String[] messages;
  public static short[] shortValues;
  public static int[] intValues;
  public static String caption;
}

package unnamed;

/**
 * Shared static slots holding text and values; nothing here sets them.
 */
public final class GameStrings {
  public static String message;
  public static String[] textTable;
  public static short[] shortTable;
  public static int[] intTable;
  public static String caption;
}

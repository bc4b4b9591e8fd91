package unnamed;

/**
 * Shared static slots holding text and values; nothing here sets them.
 */
public final class GameStrings {
  public static String pendingText;
  public static String[] textTable;
  public static short[] shortTable;
  public static int[] intTable;
  public static String currentText;
}

/*
 * Static settings for the game description, logo splash files with display times and colours, and
 * an info URL.
 */
package unnamed;

public final class GameStrings {
  public static String description;
  public static String[] logoFiles;
  public static short[] logoTimes;
  public static int[] logoColors;
  public static String infoUrl;
}

/*
 * Holds the game's data tables in public static arrays, grouped by prefix (enemies, weapons,
 * bullets, items and more), with linear search helpers that return the position of a value in a
 * byte or short array. loadSettings reads the settings text once and pushes its values into fields
 * here and into SaveManager, including the starting team. loadUiPositions keeps the whole UI
 * layout text in memory, and getUiText cuts one keyed section out of it, so loadUiPositions has to
 * run before getUiText.
 */
package unnamed;

public final class GameData {
    public static short[] enemyIds;
    public static String[] enemyNames;
    public static byte[][] enemyColumn2;
    public static String[] enemyAnimationFiles;
    public static int[] enemyTeams;
    public static byte[] enemySpeeds;
    public static short[] enemyHitPoints;
    public static short[] enemyDefenses;
    public static short[] enemySights;
    public static short[] enemyAttackIds;
    public static short[] enemyMoneyDrops;
    public static short[] enemyItemDrops;
    public static byte[] enemyItemDropCounts;
    public static short[][][] enemyPlaces;
    public static short[][] enemyDirections;
    public static byte[] enemyColumn15;
    public static byte[] attackTypeIds;
    public static short[] attackTypeRanges;
    public static short[] attackTypeKeepDistances;
    public static byte[] bossIds;
    public static short[] bossRoleIds;
    public static byte[] bossColumn2;
    public static byte[] bossColumn3;
    public static String[] bossColumn4;
    public static short[][] bossColumn5;
    public static short[][][] bossColumn6;
    public static short[][][] bossColumn7;
    public static short[] weaponIds;
    public static String[] weaponNames;
    public static byte[][] weaponIcons;
    public static byte[] weaponKinds;
    public static byte[] weaponIconFrames;
    public static short[] weaponAttacks;
    public static byte[] weaponColumn6;
    public static byte[][] weaponCooldowns;
    public static short[] weaponRanges;
    public static short[][] weaponAmmoIds;
    public static short[] weaponSpeeds;
    public static byte[] weaponColumn11;
    public static int[] weaponColumn12;
    public static byte[] weaponColumn13;
    public static String[] weaponDescriptions;
    public static int[] weaponPrices;
    public static byte[] weaponColumn16;
    public static short[] armorIds;
    public static String[] armorNames;
    public static byte[][] armorIcons;
    public static short[] armorDefenses;
    public static String[] armorDescriptions;
    public static int[] armorPrices;
    public static short[] bulletIds;
    public static byte[] bulletSpeeds;
    public static short[] bulletDamages;
    public static short[] bulletSplashSizes;
    public static String[] bulletImpactFiles;
    public static byte[] bulletKinds;
    public static byte[] bulletColumn6;
    public static String[] bulletHeadFiles;
    public static String[] bulletTailFiles;
    public static String[] bulletImageFiles;
    public static byte[] bulletClipSizes;
    public static short[] itemIds;
    public static String[] itemNames;
    public static byte[][] itemIcons;
    public static byte[] itemAviconIds;
    public static byte[] itemTypes;
    public static short[][] itemEffects;
    public static byte[] itemColumn6;
    public static short[] itemPrices;
    public static String[] itemDescriptions;
    public static short[] musicIds;
    public static String[] musicFiles;
    public static byte[] musicTypes;
    public static short[] transformIds;
    public static String[] transformNames;
    public static byte[][] transformColumn2;
    public static short[][][] transformColumn3;
    public static String[] transformColumn4;
    public static byte[] iconIds;
    public static String[] iconLargeFiles;
    public static String[] iconSmallFiles;
    public static byte[] iconSizes;
    public static byte[] aviconIds;
    public static String[] aviconFiles;
    public static byte[] changeIds;
    public static String[][] changeColumn1;
    public static String[][] changeColumn2;
    public static byte[] emotionIds;
    public static String[] emotionFiles;
    public static short[] attackIds;
    public static byte[] attackTypes;
    public static byte[] attackCooldowns;
    public static short[][] attackBulletIds;
    public static short[][] attackColumn4;
    public static byte[][] attackAngles;
    public static byte[] attackColumn6;
    public static short[][] attackColumn7;
    public static byte[][] attackColumn8;
    public static byte[] challengeIds;
    public static String[] challengeNames;
    public static short[][] challengeConditions;
    public static short[][] challengeScenes;
    /**
     * Filled by loadSettings from the storyDefault and existDefault keys.
     */
    public static short[] storyDefaults;
    public static short[] existDefaults;
    public static byte smsItemShopNum;
    public static boolean firstBuffer;
    /**
     * True when the edition value in the settings file differs from the one this code compares
     * against.
     */
    public static boolean editionMismatch;
    /**
     * The entire UI position text, kept so getUiText can slice sections from it on demand; it is
     * null until loadUiPositions runs.
     */
    private static String uiPosText;

    /**
     * Linear search returning the first position that holds target, or -1 when it is absent or
     * values is null. For example, {5, 7, 7} with target 7 gives 1. Each byte is widened to int
     * before the comparison, so a target outside -128 to 127 never matches.
     */
    public static short indexOfByte(byte[] values, int target) {
        short index = 0;

        while (values != null && index < values.length) {
            if (values[index] == target) {
                return index;
            }

            ++index;
        }

        return -1;
    }

    /**
     * The same search over shorts: the first matching position, or -1, with a null array treated
     * as empty.
     */
    public static short indexOfShort(short[] values, int target) {
        short index = 0;

        while (values != null && index < values.length) {
            if (values[index] == target) {
                return index;
            }

            ++index;
        }

        return -1;
    }

    /**
     * Reads gameSet.txt and copies each keyed value into its field. It overwrites SaveManager's
     * roles, volumes and finished events, so calling it again resets those.
     */
    public static void loadSettings() {
        String text = ArrayUtil.readText("/data/gameSet.txt");
        storyDefaults = ArrayUtil.readShorts(text, "storyDefault");
        existDefaults = ArrayUtil.readShorts(text, "existDefault");
        smsItemShopNum = ArrayUtil.getByte(text, "smsItemShopNum");
        // Only a stored value of exactly 1 turns firstBuffer on; any other value leaves it false.
        firstBuffer = ArrayUtil.getByte(text, "firstBuffer") == 1;
        // Music volume is fixed at 50 instead of being read from the file, while sound volume
        // comes from the soundVolume key.
        SaveManager.musicVolume = 50;
        SaveManager.soundVolume = ArrayUtil.getByte(text, "soundVolume");
        editionMismatch = !ArrayUtil.getString(text, "edition").equals("1001001");
        short[] team = ArrayUtil.readShorts(text, "team");

        // Without a team key, SaveManager.roles is left as it was. Otherwise it is replaced by one
        // CombatRole per listed id, in file order, each built from the id and three zeros.
        if (team != null) {
            SaveManager.roles = new Fighter[team.length];

            for (byte i = 0; i < team.length; ++i) {
                SaveManager.roles[i] = new CombatRole(team[i], 0, 0, 0);
            }
        }

        SaveManager.finishedEvents = ArrayUtil.getValues(text, "finishedEvent");
    }

    public static void loadUiPositions() {
        uiPosText = ArrayUtil.readText("/data/uiPos.txt");
    }

    public static String getUiText(String key) {
        // Returns the text between "key:" and "keyEnd"; for example, key menu reads from menu: up
        // to menuEnd.
        return ArrayUtil.section(uiPosText, new StringBuffer().append(key).append(":").toString(),
                new StringBuffer().append(key).append("End").toString());
    }
}

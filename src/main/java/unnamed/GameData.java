package unnamed;

public final class GameData {
    public static short[] shortTable1;
    public static String[] stringTable1;
    public static byte[][] byteGrid1;
    public static String[] stringTable2;
    public static int[] intTable1;
    public static byte[] byteTable1;
    public static short[] shortTable2;
    public static short[] shortTable3;
    public static short[] shortTable4;
    public static short[] shortTable5;
    public static short[] shortTable6;
    public static short[] shortTable7;
    public static byte[] byteTable2;
    public static short[][][] shortCube1;
    public static short[][] shortGrid1;
    public static byte[] byteTable3;
    public static byte[] byteTable4;
    public static short[] shortTable8;
    public static short[] shortTable9;
    public static byte[] byteTable5;
    public static short[] shortTable10;
    public static byte[] byteTable6;
    public static byte[] byteTable7;
    public static String[] stringTable3;
    public static short[][] shortGrid2;
    public static short[][][] shortCube2;
    public static short[][][] shortCube3;
    public static short[] shortTable11;
    public static String[] stringTable4;
    public static byte[][] byteGrid2;
    public static byte[] byteTable8;
    public static byte[] byteTable9;
    public static short[] shortTable12;
    public static byte[] byteTable10;
    public static byte[][] byteGrid3;
    public static short[] shortTable13;
    public static short[][] shortGrid3;
    public static short[] shortTable14;
    public static byte[] byteTable11;
    public static int[] intTable2;
    public static byte[] byteTable12;
    public static String[] stringTable5;
    public static int[] intTable3;
    public static byte[] byteTable13;
    public static short[] shortTable15;
    public static String[] stringTable6;
    public static byte[][] byteGrid4;
    public static short[] shortTable16;
    public static String[] stringTable7;
    public static int[] intTable4;
    public static short[] shortTable17;
    public static byte[] byteTable14;
    public static short[] shortTable18;
    public static short[] shortTable19;
    public static String[] stringTable8;
    public static byte[] byteTable15;
    public static byte[] byteTable16;
    public static String[] stringTable9;
    public static String[] stringTable10;
    public static String[] stringTable11;
    public static byte[] byteTable17;
    public static short[] shortTable20;
    public static String[] stringTable12;
    public static byte[][] byteGrid5;
    public static byte[] byteTable18;
    public static byte[] byteTable19;
    public static short[][] shortGrid4;
    public static byte[] byteTable20;
    public static short[] shortTable21;
    public static String[] stringTable13;
    public static short[] shortTable22;
    public static String[] stringTable14;
    public static byte[] byteTable21;
    public static short[] shortTable23;
    public static String[] stringTable15;
    public static byte[][] byteGrid6;
    public static short[][][] shortCube4;
    public static String[] stringTable16;
    public static byte[] byteTable22;
    public static String[] stringTable17;
    public static String[] stringTable18;
    public static byte[] byteTable23;
    public static byte[] byteTable24;
    public static String[] stringTable19;
    public static byte[] byteTable25;
    public static String[][] stringGrid1;
    public static String[][] stringGrid2;
    public static byte[] byteTable26;
    public static String[] stringTable20;
    public static short[] shortTable24;
    public static byte[] byteTable27;
    public static byte[] byteTable28;
    public static short[][] shortGrid5;
    public static short[][] shortGrid6;
    public static byte[][] byteGrid7;
    public static byte[] byteTable29;
    public static short[][] shortGrid7;
    public static byte[][] byteGrid8;
    public static byte[] byteTable30;
    public static String[] stringTable21;
    public static short[][] shortGrid8;
    public static short[][] shortGrid9;
    public static short[] storyDefaults;
    public static short[] existDefaults;
    public static byte smsItemShopNum;
    public static boolean firstBuffer;
    public static boolean editionMismatch;
    private static String uiPosText;

    /**
     * Linear search. It returns -1 for a null array or when there is no match. The short index
     * limits this to arrays of up to 32767 entries.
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
     * Reads defaults from the settings text. Music volume is always set to 50 here, whatever the
     * file holds.
     */
    public static void loadSettings() {
        String text = ArrayUtil.readText("/data/gameSet.txt");
        storyDefaults = ArrayUtil.readShorts(text, "storyDefault");
        existDefaults = ArrayUtil.readShorts(text, "existDefault");
        smsItemShopNum = ArrayUtil.getByte(text, "smsItemShopNum");
        firstBuffer = ArrayUtil.getByte(text, "firstBuffer") == 1;
        SaveManager.musicVolume = 50;
        SaveManager.soundVolume = ArrayUtil.getByte(text, "soundVolume");
        // Flags any edition string other than the one expected by this build.
        editionMismatch = !ArrayUtil.getString(text, "edition").equals("1001001");
        short[] team = ArrayUtil.readShorts(text, "team");

        // The team is rebuilt only when the key exists. Otherwise the existing roles are left
        // untouched.
        if (team != null) {
            // Each listed id becomes a new CombatRole with zeroed extra arguments. The previous
            // roster is replaced entirely.
            SaveManager.roles = new Fighter[team.length];

            for (byte i = 0; i < team.length; ++i) {
                SaveManager.roles[i] = new CombatRole(team[i], 0, 0, 0);
            }
        }

        SaveManager.finishedEvents = ArrayUtil.getValues(text, "finishedEvent");
    }

    /**
     * Must run before getUiText, which reads from the text cached here.
     */
    public static void loadUiPositions() {
        uiPosText = ArrayUtil.readText("/data/uiPos.txt");
    }

    /**
     * Returns the text between "key:" and "keyEnd". For example, key "menu" reads between "menu:"
     * and "menuEnd".
     */
    public static String getUiText(String key) {
        return ArrayUtil.section(uiPosText, new StringBuffer().append(key).append(":").toString(),
                new StringBuffer().append(key).append("End").toString());
    }
}

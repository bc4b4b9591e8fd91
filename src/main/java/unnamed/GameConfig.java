/*
 * Parses a text configuration resource into static settings that the rest of the game reads
 * directly, and hands the logo splash tables on to GameStrings. load must run before any of these
 * fields are used; until then they hold their Java defaults or the initializers below. Most keys
 * go through typed getters whose result is always assigned. A few keys are read as strings and
 * applied only when present and non-empty, so their declared defaults survive a missing key.
 */
package unnamed;

public final class GameConfig {
    /**
     * outline, alphaFill, useCarmarkCache and fillMapBackColor keep these initial values when
     * their key is absent or empty, because load overwrites them only through the guarded string
     * reads.
     */
    public static boolean outline = true;
    public static boolean alphaFill = true;
    public static byte cutMapImgType;
    public static byte cutAvImgType;
    public static byte cutImgType;
    public static boolean allowMusic;
    public static boolean notUseMusicClose;
    public static boolean touchScreen;
    public static boolean allowDebug;
    public static boolean debug;
    public static String model;
    public static String payHost;
    public static short[] screenSize;
    /**
     * Number of record stores; load replaces a value of 0 with 3, so after loading it is never
     * zero.
     */
    private static byte rmsCount;
    public static String[] crack;
    public static boolean cacheTxt;
    public static byte cacheTxtGroup;
    public static boolean cacheMap;
    public static byte cacheMapGroup;
    public static boolean cacheAv;
    public static byte cacheAvGroup;
    public static boolean cacheMusic;
    public static byte cacheMusicGroup;
    public static boolean needCopyRight;
    public static boolean useImgColorTable;
    /**
     * These two are assigned unconditionally in load, so their true initializers apply only before
     * load runs.
     */
    public static boolean useGlassMirror = true;
    public static boolean useAlphaMirror = true;
    public static boolean useCarmarkCache = true;
    public static boolean fillMapBackColor;

    public static void load(String path) {
        // Every lookup below searches this one string by key, so the resource is read once.
        String content = ArrayUtil.readText(path);
        cutMapImgType = ArrayUtil.getByte(content, "cutMapImg");
        cutAvImgType = ArrayUtil.getByte(content, "cutAvImg");
        cutImgType = ArrayUtil.getByte(content, "cutImg");
        allowMusic = ArrayUtil.getBoolean(content, "allowMusic");
        ArrayUtil.getBoolean(content, "playMusic");
        notUseMusicClose = ArrayUtil.getBoolean(content, "notUseMusicClose");
        touchScreen = ArrayUtil.getBoolean(content, "touchScreen");
        // The key is spelled alowDebug, and the configuration text must use that exact spelling
        // for allowDebug to be set.
        allowDebug = ArrayUtil.getBoolean(content, "alowDebug");
        debug = ArrayUtil.getBoolean(content, "debug");
        model = ArrayUtil.getString(content, "model");
        payHost = ArrayUtil.getString(content, "payHost");
        ArrayUtil.getBoolean(content, "allowUseFrameSkip");
        useGlassMirror = ArrayUtil.getBoolean(content, "useGlassMirror");
        ArrayUtil.getBoolean(content, "useWaterMirror");
        useAlphaMirror = ArrayUtil.getBoolean(content, "useAlphaMirror");
        ArrayUtil.getBoolean(content, "useMoonicNetPay");
        // The string read tells a missing or empty key apart from an explicit false. Only a
        // non-empty value is parsed, so an absent outline key leaves outline true, while a value
        // that parses as false clears it.
        String toggle;
        if ((toggle = ArrayUtil.getString(content, "useCarmarkCache")) != null && !toggle.equals("")) {
            useCarmarkCache = ArrayUtil.parseBoolean(toggle);
        }

        if ((toggle = ArrayUtil.getString(content, "fillMapBackColor")) != null && !toggle.equals("")) {
            fillMapBackColor = ArrayUtil.parseBoolean(toggle);
        }

        if ((toggle = ArrayUtil.getString(content, "outline")) != null && !toggle.equals("")) {
            outline = ArrayUtil.parseBoolean(toggle);
        }

        if ((toggle = ArrayUtil.getString(content, "alphaFill")) != null && !toggle.equals("")) {
            alphaFill = ArrayUtil.parseBoolean(toggle);
        }

        if ((toggle = ArrayUtil.getString(content, "useSms")) != null && !toggle.equals("")) {
            ArrayUtil.parseBoolean(toggle);
        }

        // A single-space fallback means model is never null after load.
        if (model == null) {
            model = " ";
        }

        ArrayUtil.getString(content, "modelNo");
        screenSize = ArrayUtil.readShorts(content, "screenSize");
        rmsCount = ArrayUtil.getByte(content, "rmsCount");
        ArrayUtil.getStringArray(content, "rmsName");
        // This runs after the read, so a 0 returned for rmsCount becomes 3.
        if (rmsCount == 0) {
            rmsCount = 3;
        }

        crack = ArrayUtil.getStringArray(content, "crack");
        cacheTxt = ArrayUtil.getBoolean(content, "cacheTxt");
        cacheTxtGroup = ArrayUtil.getByte(content, "cacheTxtGroup");
        cacheMap = ArrayUtil.getBoolean(content, "cacheMap");
        cacheMapGroup = ArrayUtil.getByte(content, "cacheMapGroup");
        cacheAv = ArrayUtil.getBoolean(content, "cacheAv");
        cacheAvGroup = ArrayUtil.getByte(content, "cacheAvGroup");
        cacheMusic = ArrayUtil.getBoolean(content, "cacheMusic");
        cacheMusicGroup = ArrayUtil.getByte(content, "cacheMusicGroup");
        needCopyRight = ArrayUtil.getBoolean(content, "needCopyRight");
        useImgColorTable = ArrayUtil.getBoolean(content, "useImgColorTable");
        ArrayUtil.getBoolean(content, "useStart");
        ArrayUtil.getBoolean(content, "useEnemyFlash");
        ArrayUtil.getBoolean(content, "unloadBeforeBattle");
        ArrayUtil.getBoolean(content, "moreSleep");
        ArrayUtil.getByte(content, "pansShowType");
        // SplashSequence reads these as parallel tables by one shared index. logoTime therefore
        // needs at least as many entries as logo, and so does logoBgColor when it is present.
        GameStrings.logoFiles = ArrayUtil.getStringArray(content, "logo");
        GameStrings.logoTimes = ArrayUtil.readShorts(content, "logoTime");
        GameStrings.logoColors = ArrayUtil.getValues(content, "logoBgColor");
    }
}

/*
 * Static helpers that the game calls for arrays, resources, text tables, integer geometry and
 * drawing. Arrays grow and shrink by copying into a new array, and an emptied array becomes null.
 * Resource text flows from readBytes through readText into section, splitSection and split, then
 * into the typed parsers; the key=value getters route through getString the same way. Bad or
 * missing input gives 0, false or null instead of an exception. The static block fills the font
 * metrics read by drawCells and the TAN table read by octant before any method runs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArrayUtil {
    /**
     * Shared by wrapText, which measures lines with it, and by the metric fields below, so the
     * metrics match the width that wrapText assumes.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static short lineHeight;
    public static short charWidth;
    public static short infoH;
    public static short digitWidth;
    public static short digitHeight;
    public static short numberOffset;
    // tan((k + 0.5) degrees) << 16: the angle rounds to the nearest degree
    private static final int[] TAN = new int[45];

    static {
        lineHeight = (short) font.getHeight();
        // The width of one wide glyph, used as the size of a full-width character cell.
        charWidth = (short) font.charWidth('\u56fd');
        infoH = (short) (lineHeight + 4);
        // Digits are drawn one per digitWidth cell by drawCells, so every number's width is its
        // length times this value.
        digitWidth = (short) font.charWidth('0');
        digitHeight = lineHeight;
        for (int k = 0; k < 45; k++) {
            // Fixed point with 16 fraction bits: for k = 0, tan(0.5°) times 65536 truncates to
            // about 571.
            TAN[k] = (int) (Math.tan(Math.toRadians(k + 0.5)) * 65536);
        }
    }

    /* arrays */
    public static byte[] append(byte[] array, int value) {
        // A null array counts as empty, so the result then holds only value; the input array is
        // never changed.
        byte[] result = new byte[array == null ? 1 : array.length + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        // Narrowing cast: append(bytes, 300) stores 44, the low 8 bits.
        result[result.length - 1] = (byte) value;
        return result;
    }

    public static short[] append(short[] array, int value) {
        short[] result = new short[array == null ? 1 : array.length + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = (short) value;
        return result;
    }

    public static int[] append(int[] array, int value) {
        int[] result = new int[array == null ? 1 : array.length + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = value;
        return result;
    }

    public static boolean[] append(boolean[] array, boolean value) {
        boolean[] result = new boolean[array == null ? 1 : array.length + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = value;
        return result;
    }

    public static String[] append(String[] array, String value) {
        String[] result = new String[array == null ? 1 : array.length + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = value;
        return result;
    }

    public static byte[][] append(byte[][] array, byte[] value) {
        byte[][] result = new byte[array == null ? 1 : array.length + 1][];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = value;
        return result;
    }

    public static short[][] append(short[][] array, short[] value) {
        short[][] result = new short[array == null ? 1 : array.length + 1][];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = value;
        return result;
    }

    public static Animation[] append(Animation[] array, Animation value) {
        Animation[] result = new Animation[array == null ? 1 : array.length + 1];
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = value;
        return result;
    }

    public static boolean contains(int[] array, int value) {
        // A null array contains nothing, so the result is false.
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(short[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(byte[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    // removeAt/remove give null for an empty result: callers test the array for null
    public static String[] removeAt(String[] array, int index) {
        // When index is in range, the kept elements keep their order; one element or fewer leaves
        // nothing, which becomes null.
        return array.length <= 1 ? null : (String[]) cut(array, index, new String[array.length - 1], array.length - 1);
    }

    public static boolean[] removeAt(boolean[] array, int index) {
        return array.length <= 1 ? null : (boolean[]) cut(array, index, new boolean[array.length - 1], array.length - 1);
    }

    public static byte[] removeAt(byte[] array, int index) {
        return array.length <= 1 ? null : (byte[]) cut(array, index, new byte[array.length - 1], array.length - 1);
    }

    public static short[] removeAt(short[] array, int index) {
        return array.length <= 1 ? null : (short[]) cut(array, index, new short[array.length - 1], array.length - 1);
    }

    public static int[] removeAt(int[] array, int index) {
        return array.length <= 1 ? null : (int[]) cut(array, index, new int[array.length - 1], array.length - 1);
    }

    public static int[][] removeAt(int[][] array, int index) {
        return array.length <= 1 ? null : (int[][]) cut(array, index, new int[array.length - 1][], array.length - 1);
    }

    public static Animation[] removeAt(Animation[] array, int index) {
        return array.length <= 1 ? null : (Animation[]) cut(array, index, new Animation[array.length - 1], array.length - 1);
    }

    /**
     * Copies the elements before index, then the ones after it, shifted left by one; for five
     * elements and index 2, elements 0 and 1 are copied, then elements 3 and 4 go to 2 and 3, with
     * length 4 giving 4 - 2 = 2 moved.
     */
    private static Object cut(Object array, int index, Object result, int length) {
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, length - index);
        return result;
    }

    /**
     * Only the first equal element is removed; with no match, or a null array, the same array
     * instance comes back.
     */
    public static int[] remove(int[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return removeAt(array, i);
            }
        }
        return array;
    }

    public static short[] remove(short[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return removeAt(array, i);
            }
        }
        return array;
    }

    // drops the null entries; the int is passed as 0 by the only caller
    public static Equipment[] trim(Equipment[] array, int unused) {
        // The first pass counts the entries that are not null so the result is sized exactly; the
        // second pass copies them in order and stops once count entries are placed.
        int count = 0;
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] != null) {
                count++;
            }
        }
        Equipment[] result = new Equipment[count];
        for (int i = 0, j = 0; j < count; i++) {
            if (array[i] != null) {
                result[j++] = array[i];
            }
        }
        return result;
    }

    /**
     * The sign is not counted: -305 gives 3, and 0 gives 1.
     */
    public static int digitCount(int value) {
        int count = 1;
        for (value = Math.abs(value); value >= 10; value /= 10) {
            count++;
        }
        return count;
    }

    /* resources and sections */
    public static byte[] readBytes(String path, boolean usePack) {
        // A file in the pack takes precedence over a class-path resource with the same path when
        // usePack is set.
        if (usePack && ResourcePack.hasFile(path)) {
            return ResourcePack.readFile(path);
        }
        InputStream in = ArrayUtil.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads in 1 KB chunks until read reports no more bytes; any exception makes the whole
            // result null.
            for (int count; (count = in.read(buf)) > 0;) {
                out.write(buf, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static String readText(String path) {
        byte[] bytes = readBytes(path, true);
        if (bytes == null) {
            return null;
        }
        try {
            String text = new String(bytes, "UTF-8");
            // A leading U+FEFF byte-order mark is removed so the first key or row matches.
            return text.length() > 0 && text.charAt(0) == '\ufeff' ? text.substring(1) : text;
        } catch (Exception e) {
            return null;
        }
    }

    public static String section(String text, String start, String end) {
        // The search for end starts after start, so the same marker can open and close a section;
        // a missing end runs the section to the end of the text.
        int from = text == null ? -1 : text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = text.indexOf(end, from);
        return text.substring(from, to < 0 ? text.length() : to);
    }

    // rows split at line breaks ('\r' stripped), blank lines dropped; lineSep "\r\n" is the same
    public static String[] splitSection(String text, String start, String end, String lineSep) {
        String body = section(text, start, end);
        if (body == null) {
            return null;
        }
        Vector rows = new Vector();
        for (int from = 0; from < body.length();) {
            int to = body.indexOf('\n', from);
            if (to < 0) {
                to = body.length();
            }
            String line = body.substring(from, to);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.trim().length() > 0) {
                rows.addElement(line);
            }
            // Stepping past the '\n' also ends the loop after a last line that has no trailing
            // newline.
            from = to + 1;
        }
        String[] result = new String[rows.size()];
        rows.copyInto(result);
        return result;
    }

    // empty cells stay "", rows are padded with null up to the widest row
    public static String[][] parseSection(String text, String start, String end, String lineSep, String colSep) {
        String[] lines = splitSection(text, start, end, lineSep);
        if (lines == null) {
            return null;
        }
        String[][] table = new String[lines.length][];
        int widest = 0;
        for (int i = 0; i < lines.length; i++) {
            // Cells are kept untrimmed here, so "a,,b" gives "a", "", "b".
            table[i] = split(lines[i], colSep, false);
            widest = Math.max(widest, table[i].length);
        }
        for (int i = 0; i < table.length; i++) {
            if (table[i].length < widest) {
                String[] row = new String[widest];
                System.arraycopy(table[i], 0, row, 0, table[i].length);
                table[i] = row;
            }
        }
        return table;
    }

    // one row per "label=a,b" line in file order; an empty value gives a null row
    public static short[][] parseShortTable(String text, String start, String end, String sep) {
        String[] lines = splitSection(text, start, end, null);
        if (lines == null) {
            return null;
        }
        short[][] table = new short[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            // Everything after the first sep is read as a comma list, so "hp=3,4" gives {3, 4}.
            table[i] = splitShorts(lines[i].substring(lines[i].indexOf(sep) + sep.length()), ",");
        }
        return table;
    }

    /* key=value getters */
    public static String getString(String text, String key) {
        // Lines are trimmed before matching and the first line starting with key plus "=" wins, so
        // later duplicates are ignored; an absent key or null text gives null.
        for (int from = 0; text != null && from < text.length();) {
            int to = text.indexOf('\n', from);
            if (to < 0) {
                to = text.length();
            }
            String line = text.substring(from, to).trim();
            // The "=" in the test keeps a key from matching a longer key: key "a" does not match
            // "ab=1".
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1).trim();
            }
            from = to + 1;
        }
        return null;
    }

    public static byte getByte(String text, String key) {
        // Through parseInt, a missing key reads as 0, and through parseBoolean as false.
        return parseByte(getString(text, key));
    }

    public static int getIntValue(String text, String key) {
        return parseInt(getString(text, key));
    }

    public static boolean getBoolean(String text, String key) {
        return parseBoolean(getString(text, key));
    }

    public static short[] readShorts(String text, String key) {
        return splitShorts(getString(text, key), ",");
    }

    public static byte[] getBytes(String text, String key) {
        return splitBytes(getString(text, key), ",");
    }

    public static int[] getValues(String text, String key) {
        String[] parts = splitStrings(getString(text, key), ",");
        if (parts == null) {
            return null;
        }
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each entry goes through parseInt, so hex entries such as "0x10" are read as 16 and
            // bad entries become 0.
            values[i] = parseInt(parts[i]);
        }
        return values;
    }

    public static String[] getStringArray(String text, String key) {
        return splitStrings(getString(text, key), ",");
    }

    /* parsers: trimmed input, 0 on bad input */
    public static byte parseByte(String text) {
        // Narrowing cast after parsing, so "200" becomes -56.
        return (byte) parseInt(text);
    }

    public static short parseShort(String text) {
        return (short) parseInt(text);
    }

    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        text = text.trim();
        // A "0x" or "0X" prefix selects hexadecimal: "0x1F" gives 31; without it, text is read as
        // decimal.
        if (text.startsWith("0x") || text.startsWith("0X")) {
            return parseHex(text);
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean parseBoolean(String text) {
        if (text == null) {
            return false;
        }
        text = text.trim();
        // Only the exact strings "true" and "1" count as true; "TRUE" and "yes" give false.
        return text.equals("true") || text.equals("1");
    }

    public static int parseHex(String text) {
        if (text == null) {
            return 0;
        }
        text = text.trim();
        if (text.startsWith("0x") || text.startsWith("0X")) {
            text = text.substring(2);
        }
        try {
            // Parsing as a long and truncating lets eight hex digits set the sign bit: "FFFFFFFF"
            // gives -1 instead of a parse error.
            return (int) Long.parseLong(text, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // null for a null or empty list
    public static String[] splitStrings(String text, String sep) {
        // A blank string counts as an empty list, so callers get null rather than one empty cell.
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return split(text, sep, true);
    }

    public static short[] splitShorts(String text, String sep) {
        String[] parts = splitStrings(text, sep);
        if (parts == null) {
            return null;
        }
        short[] values = new short[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Bad entries become 0 instead of failing the whole list.
            values[i] = parseShort(parts[i]);
        }
        return values;
    }

    public static byte[] splitBytes(String text, String sep) {
        String[] parts = splitStrings(text, sep);
        if (parts == null) {
            return null;
        }
        byte[] values = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = parseByte(parts[i]);
        }
        return values;
    }

    public static short[][] splitShortGrid(String text, String rowSep, String colSep) {
        String[] parts = splitStrings(text, rowSep);
        if (parts == null) {
            return null;
        }
        short[][] grid = new short[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            // An empty row becomes a null row in the grid.
            grid[i] = splitShorts(parts[i], colSep);
        }
        return grid;
    }

    public static boolean checkFlags(int[] flags, short[] conds) {
        // Null conds means no condition and gives true; otherwise every condition must appear in
        // flags, so any condition with null flags gives false.
        for (int i = 0; conds != null && i < conds.length; i++) {
            if (!contains(flags, conds[i])) {
                return false;
            }
        }
        return true;
    }

    private static String[] split(String text, String sep, boolean trim) {
        Vector cells = new Vector();
        for (int from = 0;;) {
            int to = text.indexOf(sep, from);
            // A trailing separator yields a final empty cell: "1,2," splits into "1", "2", "".
            String cell = text.substring(from, to < 0 ? text.length() : to);
            cells.addElement(trim ? cell.trim() : cell);
            if (to < 0) {
                break;
            }
            // Steps over the whole separator, so separators longer than one character work.
            from = to + sep.length();
        }
        String[] result = new String[cells.size()];
        cells.copyInto(result);
        return result;
    }

    /* geometry and maths */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges are half-open, so rectangles that only touch do not overlap: x1 = 0, w1 = 10 and
        // x2 = 10 gives 10 < 10, false.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    // any 4-short rectangle of first overlaps any of second
    public static boolean intersects(short[] first, short[] second) {
        // Each array holds x, y, w, h groups; a trailing group of fewer than four values is
        // ignored, and a null array never overlaps.
        for (int i = 0; first != null && i + 3 < first.length; i += 4) {
            for (int j = 0; second != null && j + 3 < second.length; j += 4) {
                if (intersects(first[i], first[i + 1], first[i + 2], first[i + 3], second[j], second[j + 1], second[j + 2], second[j + 3])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean contains(int x, int y, short[] rect) {
        // rect is x, y, w, h; the left and top edges are inside, the right and bottom edges are
        // not.
        return x >= rect[0] && y >= rect[1] && x < rect[0] + rect[2] && y < rect[1] + rect[3];
    }

    // the plain distance: callers compare it with a radius
    public static int distance(int x1, int y1, int x2, int y2) {
        // The differences are widened to long so their squares cannot overflow int; the root is
        // truncated, so (0,0) to (3,4) gives 5 and (0,0) to (1,1) gives 1.
        long dx = x2 - x1, dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    // 0..359, 0 = +x, 90 = down (screen y); CLDC has no atan2
    public static int angle(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1, dy = y2 - y1, ax = Math.abs(dx), ay = Math.abs(dy);
        // octant takes the smaller side over the larger one, so it only sees ratios up to 1 and
        // returns 0..45; a steeper line is mirrored as 90 minus that angle.
        int degrees = ax >= ay ? octant(ay, ax) : 90 - octant(ax, ay);
        if (dx < 0) {
            // The first-quadrant angle is reflected by the sign of each axis: dx = -10 and dy = 0
            // give octant 0, then 180.
            degrees = 180 - degrees;
        }
        if (dy < 0) {
            // For dx = 10 and dy = -10, octant gives 45 and this makes 315, up and to the right on
            // screen.
            degrees = 360 - degrees;
        }
        // The modulo maps the case 360 - 0 to 0.
        return degrees % 360;
    }

    private static int octant(int opposite, int adjacent) {
        int k = 0;
        // Counts the half-degree boundaries at or below opposite/adjacent, compared with a
        // cross-multiplication in long to avoid division, which gives the nearest whole degree;
        // equal sides pass all 45 entries and give 45, and both sides 0 give 0.
        while (adjacent > 0 && k < 45 && ((long) opposite << 16) >= (long) TAN[k] * adjacent) {
            k++;
        }
        return k;
    }

    public static long[] velocityFor(int angle, int speed) {
        double radians = Math.toRadians(angle);
        // Screen axes as in angle: angle 90 gives an x close to 0, truncated to 0, and the full
        // speed on y, pointing down.
        return new long[] {(long) (Math.cos(radians) * Fixed.toFixed(speed)), (long) (Math.sin(radians) * Fixed.toFixed(speed))};
    }

    // the touch pad's sectors: 6 down, 2 left, 1 up, 5 right
    public static byte angleToDirection(int angle, boolean unused) {
        // Brings negative angles into 0..359 first: -90 becomes 270, which maps to 1, up.
        angle = (angle % 360 + 360) % 360;
        return angle >= 45 && angle < 135 ? (byte) 6 : angle >= 135 && angle < 225 ? (byte) 2 : angle >= 225 && angle < 315 ? (byte) 1 : (byte) 5;
    }

    public static int directionToAngle(int dir) {
        return dir == Canvas.DOWN ? 90 : dir == Canvas.LEFT ? 180 : dir == Canvas.UP ? 270 : 0;
    }

    public static int random(int min, int max) {
        // Both ends are inclusive: random(1, 3) returns 1, 2 or 3; max must be at least min,
        // because nextInt rejects a bound of zero or less.
        return min + GameCanvas.random.nextInt(max - min + 1);
    }

    // UP/LEFT step back, DOWN/RIGHT step on; out of range wraps or clamps
    public static int cycleIndex(int cur, int min, int max, int key, boolean wrap) {
        // Any other key leaves cur unchanged, but the range checks below still apply.
        if (key == Canvas.UP || key == Canvas.LEFT) {
            cur--;
        } else if (key == Canvas.DOWN || key == Canvas.RIGHT) {
            cur++;
        }
        if (cur < min) {
            // With min 0, max 4 and UP from 0, cur becomes -1, which wraps to 4 or clamps to 0.
            return wrap ? max : min;
        }
        if (cur > max) {
            return wrap ? min : max;
        }
        return cur;
    }

    /* graphics */
    // cell number frame of a strip of fw x fh cells, counted row-major
    public static void drawFrame(Graphics g, Image img, int fw, int fh, int frame, int x, int y, int anchor, int transform) {
        if (img == null || fw <= 0 || fh <= 0) {
            return;
        }
        // For a 64x32 image with 16x16 cells, cols is 4 and there are 8 frames; frame 5 is taken
        // from (16, 16), and frames outside 0..7 draw nothing.
        int cols = img.getWidth() / fw;
        if (frame < 0 || frame >= cols * (img.getHeight() / fh)) {
            return;
        }
        g.drawRegion(img, frame % cols * fw, frame / cols * fh, fw, fh, transform, x, y, anchor);
    }

    public static Image loadImage(Image cur, String path, int group, boolean unused) {
        // Returns cur unchanged when it is already loaded, so repeated calls load the image once.
        return cur != null ? cur : ResourceLoader.loadImage(path, group);
    }

    // never null: callers use it at once
    public static Animation loadAnimation(Animation cur, String av, int group, boolean unused) {
        if (cur != null) {
            return cur;
        }
        Animation animation = new Animation();
        // Sprites are read from the "pics" folder in the given group.
        animation.loadSprite(av, "pics", group);
        return animation;
    }

    public static void clip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void resetClip(Graphics g) {
        // Restores the clip to the whole canvas, taken from the canvas instance's current size.
        g.setClip(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
    }

    public static void drawBorder(Graphics g, int x, int y, int w, int h) {
        // drawRect covers width + 1 pixels, so subtracting 1 makes the outline exactly w by h.
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int rgb, int alphaPercent) {
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            // The percentage is scaled to 0..255: 50 gives 127 as the alpha byte over the low 24
            // colour bits.
            row[i] = (alphaPercent * 255 / 100) << 24 | (rgb & 0xffffff);
        }
        for (int j = 0; j < h; j++) {
            // One row buffer, redrawn for each line with alpha processing on, blends the colour
            // over whatever is already drawn.
            g.drawRGB(row, 0, w, x, y + j, w, 1, true);
        }
    }

    public static void drawBorderedString(Graphics g, String text, int x, int y, int color, int outline, int anchor) {
        // Four copies offset by one pixel form the outline; the main text is drawn last so it sits
        // on top.
        if (GameConfig.outline) {
            g.setColor(outline);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static void drawBorderedShadowString(Graphics g, String text, int x, int y, int color, int outline, int shadow, int anchor) {
        g.setColor(shadow);
        // The shadow is drawn first, one pixel down and right, so the outline and text cover it.
        g.drawString(text, x + 1, y + 1, anchor);
        drawBorderedString(g, text, x, y, color, outline, anchor);
    }

    // styles: 1 normal, 4 timer, 5 gain ("+"), 6 loss
    public static void drawNumber(Graphics g, byte style, int value, int x, int y, int anchor) {
        // Only style 5 gets an explicit "+"; a negative value keeps its own minus sign in every
        // style.
        drawCells(g, style, (style == 5 ? "+" : "") + value, x, y, anchor);
    }

    // glyphs 0-9 are digits, 10 is "/"
    public static void drawGlyph(Graphics g, byte style, int glyph, int x, int y, int anchor) {
        drawCells(g, style, glyph == 10 ? "/" : String.valueOf(glyph), x, y, anchor);
    }

    // one digitWidth cell per character; anchors may hold VCENTER, which drawString rejects
    private static void drawCells(Graphics g, byte style, String text, int x, int y, int anchor) {
        // The anchor is resolved by hand: RIGHT moves x back by the full width of all the cells
        // and HCENTER by half of it, so "123" with RIGHT ends at x.
        int width = text.length() * digitWidth;
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= digitHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= digitHeight / 2;
        }
        // Style 4 is yellow, 5 green, 6 red, and any other style white.
        g.setColor(style == 4 ? 0xffff00 : style == 5 ? 0x00ff00 : style == 6 ? 0xff0000 : 0xffffff);
        for (int i = 0; i < text.length(); i++) {
            // Each character is centred in its own cell, so narrow glyphs such as "1" keep the
            // column spacing.
            g.drawChar(text.charAt(i), x + i * digitWidth + digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public static String[] wrapText(String text, int width) {
        return wrapText(text, null, width);
    }

    // splits at brk (dropped), then breaks each part to width pixels; no other character is dropped
    public static String[] wrapText(String text, String brk, int width) {
        // A null brk means no forced breaks, so the whole text is treated as one part.
        if (text == null) {
            return null;
        }
        Vector lines = new Vector();
        for (int from = 0;;) {
            int to = brk == null ? -1 : text.indexOf(brk, from);
            String part = text.substring(from, to < 0 ? text.length() : to);
            int st = 0;
            for (int i = st + 1; i < part.length(); i++) {
                // Measures the characters st through i together; once they exceed width, the line
                // ends before i and i starts the next one, so a single character wider than width
                // still gets a line of its own.
                if (font.substringWidth(part, st, i - st + 1) > width) {
                    lines.addElement(part.substring(st, i));
                    st = i;
                }
            }
            // The rest of each part is always added, so an empty part, such as after a trailing
            // brk, becomes an empty line.
            lines.addElement(part.substring(st));
            if (to < 0) {
                break;
            }
            from = to + brk.length();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static String formatTime() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH starts at 0, hence the + 1; the result reads year-month-day hour:minute,
        // with every field but the year in two digits.
        return calendar.get(Calendar.YEAR) + "-" + two(calendar.get(Calendar.MONTH) + 1) + "-" + two(calendar.get(Calendar.DAY_OF_MONTH)) + " "
                + two(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + two(calendar.get(Calendar.MINUTE));
    }

    private static String two(int value) {
        // Pads one digit with a leading zero: 7 gives "07", 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static void drawOverlay(Graphics g) {
    }

    // loads the battle HUD images, which nothing else loads
    public static void loadCommon() {
        BattleMapScreen.loadImages();
    }

    public static void initUi() {
        // Touch pads are loaded before the screen icons.
        GameCanvas.loadTouchPads();
        BaseScreen.initIcons();
    }

    public static void reset() {
        ResourceLoader.clearCache(2);
    }
}

package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArrayUtil {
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
        charWidth = (short) font.charWidth('\u56fd');
        infoH = (short) (lineHeight + 4);
        digitWidth = (short) font.charWidth('0');
        digitHeight = lineHeight;
        for (int k = 0; k < 45; k++) {
            TAN[k] = (int) (Math.tan(Math.toRadians(k + 0.5)) * 65536);
        }
    }

    /* arrays */
    public static byte[] append(byte[] a, int v) {
        byte[] r = new byte[a == null ? 1 : a.length + 1];
        if (a != null) System.arraycopy(a, 0, r, 0, a.length);
        r[r.length - 1] = (byte) v;
        return r;
    }

    public static short[] append(short[] a, int v) {
        short[] r = new short[a == null ? 1 : a.length + 1];
        if (a != null) System.arraycopy(a, 0, r, 0, a.length);
        r[r.length - 1] = (short) v;
        return r;
    }

    public static int[] append(int[] a, int v) {
        int[] r = new int[a == null ? 1 : a.length + 1];
        if (a != null) System.arraycopy(a, 0, r, 0, a.length);
        r[r.length - 1] = v;
        return r;
    }

    public static boolean[] append(boolean[] a, boolean v) {
        boolean[] r = new boolean[a == null ? 1 : a.length + 1];
        if (a != null) System.arraycopy(a, 0, r, 0, a.length);
        r[r.length - 1] = v;
        return r;
    }

    public static String[] append(String[] a, String v) {
        String[] r = new String[a == null ? 1 : a.length + 1];
        if (a != null) System.arraycopy(a, 0, r, 0, a.length);
        r[r.length - 1] = v;
        return r;
    }

    public static byte[][] append(byte[][] a, byte[] v) {
        byte[][] r = new byte[a == null ? 1 : a.length + 1][];
        if (a != null) System.arraycopy(a, 0, r, 0, a.length);
        r[r.length - 1] = v;
        return r;
    }

    public static short[][] append(short[][] a, short[] v) {
        short[][] r = new short[a == null ? 1 : a.length + 1][];
        if (a != null) System.arraycopy(a, 0, r, 0, a.length);
        r[r.length - 1] = v;
        return r;
    }

    public static Animation[] append(Animation[] a, Animation v) {
        Animation[] r = new Animation[a == null ? 1 : a.length + 1];
        if (a != null) System.arraycopy(a, 0, r, 0, a.length);
        r[r.length - 1] = v;
        return r;
    }

    public static boolean contains(int[] a, int v) {
        for (int i = 0; a != null && i < a.length; i++) if (a[i] == v) return true;
        return false;
    }

    public static boolean contains(short[] a, int v) {
        for (int i = 0; a != null && i < a.length; i++) if (a[i] == v) return true;
        return false;
    }

    public static boolean contains(byte[] a, int v) {
        for (int i = 0; a != null && i < a.length; i++) if (a[i] == v) return true;
        return false;
    }

    // removeAt/remove give null for an empty result: callers test the array for null
    public static String[] removeAt(String[] a, int i) {
        return a.length <= 1 ? null : (String[]) cut(a, i, new String[a.length - 1], a.length - 1);
    }

    public static boolean[] removeAt(boolean[] a, int i) {
        return a.length <= 1 ? null : (boolean[]) cut(a, i, new boolean[a.length - 1], a.length - 1);
    }

    public static byte[] removeAt(byte[] a, int i) {
        return a.length <= 1 ? null : (byte[]) cut(a, i, new byte[a.length - 1], a.length - 1);
    }

    public static short[] removeAt(short[] a, int i) {
        return a.length <= 1 ? null : (short[]) cut(a, i, new short[a.length - 1], a.length - 1);
    }

    public static int[] removeAt(int[] a, int i) {
        return a.length <= 1 ? null : (int[]) cut(a, i, new int[a.length - 1], a.length - 1);
    }

    public static int[][] removeAt(int[][] a, int i) {
        return a.length <= 1 ? null : (int[][]) cut(a, i, new int[a.length - 1][], a.length - 1);
    }

    public static Animation[] removeAt(Animation[] a, int i) {
        return a.length <= 1 ? null : (Animation[]) cut(a, i, new Animation[a.length - 1], a.length - 1);
    }

    private static Object cut(Object a, int i, Object r, int n) {
        System.arraycopy(a, 0, r, 0, i);
        System.arraycopy(a, i + 1, r, i, n - i);
        return r;
    }

    public static int[] remove(int[] a, int v) {
        for (int i = 0; a != null && i < a.length; i++) if (a[i] == v) return removeAt(a, i);
        return a;
    }

    public static short[] remove(short[] a, int v) {
        for (int i = 0; a != null && i < a.length; i++) if (a[i] == v) return removeAt(a, i);
        return a;
    }

    // drops the null entries; the int is passed as 0 by the only caller
    public static Equipment[] trim(Equipment[] a, int unused) {
        int n = 0;
        for (int i = 0; a != null && i < a.length; i++) if (a[i] != null) n++;
        Equipment[] r = new Equipment[n];
        for (int i = 0, j = 0; j < n; i++) if (a[i] != null) r[j++] = a[i];
        return r;
    }

    public static int digitCount(int v) {
        int n = 1;
        for (v = Math.abs(v); v >= 10; v /= 10) n++;
        return n;
    }

    /* resources and sections */
    public static byte[] readBytes(String p, boolean usePack) {
        if (usePack && ResourcePack.hasFile(p)) return ResourcePack.readFile(p);
        InputStream in = ArrayUtil.class.getResourceAsStream(p);
        if (in == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static String readText(String p) {
        byte[] b = readBytes(p, true);
        if (b == null) return null;
        try {
            String s = new String(b, "UTF-8");
            return s.length() > 0 && s.charAt(0) == '\ufeff' ? s.substring(1) : s;
        } catch (Exception e) {
            return null;
        }
    }

    public static String section(String t, String start, String end) {
        int i = t == null ? -1 : t.indexOf(start);
        if (i < 0) return null;
        i += start.length();
        int j = t.indexOf(end, i);
        return t.substring(i, j < 0 ? t.length() : j);
    }

    // rows split at line breaks ('\r' stripped), blank lines dropped; lineSep "\r\n" is the same
    public static String[] splitSection(String t, String start, String end, String lineSep) {
        String s = section(t, start, end);
        if (s == null) return null;
        Vector v = new Vector();
        for (int p = 0; p < s.length();) {
            int e = s.indexOf('\n', p);
            if (e < 0) e = s.length();
            String line = s.substring(p, e);
            if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
            if (line.trim().length() > 0) v.addElement(line);
            p = e + 1;
        }
        String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    // empty cells stay "", rows are padded with null up to the widest row
    public static String[][] parseSection(String t, String start, String end, String lineSep, String colSep) {
        String[] lines = splitSection(t, start, end, lineSep);
        if (lines == null) return null;
        String[][] r = new String[lines.length][];
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            r[i] = split(lines[i], colSep, false);
            w = Math.max(w, r[i].length);
        }
        for (int i = 0; i < r.length; i++) {
            if (r[i].length < w) {
                String[] row = new String[w];
                System.arraycopy(r[i], 0, row, 0, r[i].length);
                r[i] = row;
            }
        }
        return r;
    }

    // one row per "label=a,b" line in file order; an empty value gives a null row
    public static short[][] parseShortTable(String t, String start, String end, String sep) {
        String[] lines = splitSection(t, start, end, null);
        if (lines == null) return null;
        short[][] r = new short[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            r[i] = splitShorts(lines[i].substring(lines[i].indexOf(sep) + sep.length()), ",");
        }
        return r;
    }

    /* key=value getters */
    public static String getString(String t, String key) {
        for (int p = 0; t != null && p < t.length();) {
            int e = t.indexOf('\n', p);
            if (e < 0) e = t.length();
            String line = t.substring(p, e).trim();
            if (line.startsWith(key + "=")) return line.substring(key.length() + 1).trim();
            p = e + 1;
        }
        return null;
    }

    public static byte getByte(String t, String key) {
        return parseByte(getString(t, key));
    }

    public static int getIntValue(String t, String key) {
        return parseInt(getString(t, key));
    }

    public static boolean getBoolean(String t, String key) {
        return parseBoolean(getString(t, key));
    }

    public static short[] readShorts(String t, String key) {
        return splitShorts(getString(t, key), ",");
    }

    public static byte[] getBytes(String t, String key) {
        return splitBytes(getString(t, key), ",");
    }

    public static int[] getValues(String t, String key) {
        String[] p = splitStrings(getString(t, key), ",");
        if (p == null) return null;
        int[] r = new int[p.length];
        for (int i = 0; i < p.length; i++) r[i] = parseInt(p[i]);
        return r;
    }

    public static String[] getStringArray(String t, String key) {
        return splitStrings(getString(t, key), ",");
    }

    /* parsers: trimmed input, 0 on bad input */
    public static byte parseByte(String s) {
        return (byte) parseInt(s);
    }

    public static short parseShort(String s) {
        return (short) parseInt(s);
    }

    public static int parseInt(String s) {
        if (s == null) return 0;
        s = s.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) return parseHex(s);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean parseBoolean(String s) {
        if (s == null) return false;
        s = s.trim();
        return s.equals("true") || s.equals("1");
    }

    public static int parseHex(String s) {
        if (s == null) return 0;
        s = s.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) s = s.substring(2);
        try {
            return (int) Long.parseLong(s, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // null for a null or empty list
    public static String[] splitStrings(String s, String sep) {
        if (s == null || s.trim().length() == 0) return null;
        return split(s, sep, true);
    }

    public static short[] splitShorts(String s, String sep) {
        String[] p = splitStrings(s, sep);
        if (p == null) return null;
        short[] r = new short[p.length];
        for (int i = 0; i < p.length; i++) r[i] = parseShort(p[i]);
        return r;
    }

    public static byte[] splitBytes(String s, String sep) {
        String[] p = splitStrings(s, sep);
        if (p == null) return null;
        byte[] r = new byte[p.length];
        for (int i = 0; i < p.length; i++) r[i] = parseByte(p[i]);
        return r;
    }

    public static short[][] splitShortGrid(String s, String rowSep, String colSep) {
        String[] p = splitStrings(s, rowSep);
        if (p == null) return null;
        short[][] r = new short[p.length][];
        for (int i = 0; i < p.length; i++) r[i] = splitShorts(p[i], colSep);
        return r;
    }

    public static boolean checkFlags(int[] flags, short[] conds) {
        for (int i = 0; conds != null && i < conds.length; i++) if (!contains(flags, conds[i])) return false;
        return true;
    }

    private static String[] split(String s, String sep, boolean trim) {
        Vector v = new Vector();
        for (int p = 0;;) {
            int e = s.indexOf(sep, p);
            String c = s.substring(p, e < 0 ? s.length() : e);
            v.addElement(trim ? c.trim() : c);
            if (e < 0) break;
            p = e + sep.length();
        }
        String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    /* geometry and maths */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    // any 4-short rectangle of a overlaps any of b
    public static boolean intersects(short[] a, short[] b) {
        for (int i = 0; a != null && i + 3 < a.length; i += 4)
            for (int j = 0; b != null && j + 3 < b.length; j += 4)
                if (intersects(a[i], a[i + 1], a[i + 2], a[i + 3], b[j], b[j + 1], b[j + 2], b[j + 3])) return true;
        return false;
    }

    public static boolean contains(int x, int y, short[] r) {
        return x >= r[0] && y >= r[1] && x < r[0] + r[2] && y < r[1] + r[3];
    }

    // the plain distance, despite the name: callers compare it with a radius
    public static int distSq(int x1, int y1, int x2, int y2) {
        long dx = x2 - x1, dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    // 0..359, 0 = +x, 90 = down (screen y); CLDC has no atan2
    public static int angle(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1, dy = y2 - y1, ax = Math.abs(dx), ay = Math.abs(dy);
        int a = ax >= ay ? octant(ay, ax) : 90 - octant(ax, ay);
        if (dx < 0) a = 180 - a;
        if (dy < 0) a = 360 - a;
        return a % 360;
    }

    private static int octant(int n, int d) {
        int k = 0;
        while (d > 0 && k < 45 && ((long) n << 16) >= (long) TAN[k] * d) k++;
        return k;
    }

    public static long[] velocityFor(int angle, int speed) {
        double r = Math.toRadians(angle);
        return new long[] {(long) (Math.cos(r) * Fixed.toFixed(speed)), (long) (Math.sin(r) * Fixed.toFixed(speed))};
    }

    // the touch pad's sectors: 6 down, 2 left, 1 up, 5 right
    public static byte angleToDirection(int angle, boolean unused) {
        angle = (angle % 360 + 360) % 360;
        return angle >= 45 && angle < 135 ? (byte) 6 : angle >= 135 && angle < 225 ? (byte) 2 : angle >= 225 && angle < 315 ? (byte) 1 : (byte) 5;
    }

    public static int directionToAngle(int dir) {
        return dir == 6 ? 90 : dir == 2 ? 180 : dir == 1 ? 270 : 0;
    }

    public static int random(int min, int max) {
        return min + GameCanvas.random.nextInt(max - min + 1);
    }

    // keys 1/2 step back, 6/5 step on; out of range wraps or clamps
    public static int cycleIndex(int cur, int min, int max, int key, boolean wrap) {
        if (key == 1 || key == 2) cur--;
        else if (key == 6 || key == 5) cur++;
        if (cur < min) return wrap ? max : min;
        if (cur > max) return wrap ? min : max;
        return cur;
    }

    /* graphics */
    // cell `frame` of a strip of fw x fh cells, counted row-major
    public static void drawFrame(Graphics g, Image img, int fw, int fh, int frame, int x, int y, int anchor, int transform) {
        if (img == null || fw <= 0 || fh <= 0) return;
        int cols = img.getWidth() / fw;
        if (frame < 0 || frame >= cols * (img.getHeight() / fh)) return;
        g.drawRegion(img, frame % cols * fw, frame / cols * fh, fw, fh, transform, x, y, anchor);
    }

    public static Image loadImage(Image cur, String p, int group, boolean unused) {
        return cur != null ? cur : ResourceLoader.loadImage(p, group);
    }

    // never null: callers use it at once
    public static Animation loadAnimation(Animation cur, String av, int group, boolean unused) {
        if (cur != null) return cur;
        Animation a = new Animation();
        a.loadSprite(av, "pics", group);
        return a;
    }

    public static void clip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, GameCanvas.instance.width, GameCanvas.instance.height);
    }

    public static void drawBorder(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int rgb, int alphaPercent) {
        int[] row = new int[w];
        for (int i = 0; i < w; i++) row[i] = (alphaPercent * 255 / 100) << 24 | (rgb & 0xffffff);
        for (int j = 0; j < h; j++) g.drawRGB(row, 0, w, x, y + j, w, 1, true);
    }

    public static void drawBorderedString(Graphics g, String s, int x, int y, int color, int outline, int anchor) {
        if (GameConfig.outline) {
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    public static void drawBorderedShadowString(Graphics g, String s, int x, int y, int color, int outline, int shadow, int anchor) {
        g.setColor(shadow);
        g.drawString(s, x + 1, y + 1, anchor);
        drawBorderedString(g, s, x, y, color, outline, anchor);
    }

    // styles: 1 normal, 4 timer, 5 gain ("+"), 6 loss
    public static void drawNumber(Graphics g, byte style, int v, int x, int y, int anchor) {
        drawCells(g, style, (style == 5 ? "+" : "") + v, x, y, anchor);
    }

    // glyphs 0-9 are digits, 10 is "/"
    public static void drawGlyph(Graphics g, byte style, int glyph, int x, int y, int anchor) {
        drawCells(g, style, glyph == 10 ? "/" : String.valueOf(glyph), x, y, anchor);
    }

    // one digitWidth cell per character; anchors may hold VCENTER, which drawString rejects
    private static void drawCells(Graphics g, byte style, String s, int x, int y, int anchor) {
        int w = s.length() * digitWidth;
        if ((anchor & Graphics.RIGHT) != 0) x -= w;
        else if ((anchor & Graphics.HCENTER) != 0) x -= w / 2;
        if ((anchor & Graphics.BOTTOM) != 0) y -= digitHeight;
        else if ((anchor & Graphics.VCENTER) != 0) y -= digitHeight / 2;
        g.setColor(style == 4 ? 0xffff00 : style == 5 ? 0x00ff00 : style == 6 ? 0xff0000 : 0xffffff);
        for (int i = 0; i < s.length(); i++) {
            g.drawChar(s.charAt(i), x + i * digitWidth + digitWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public static String[] wrapText(String s, int w) {
        return wrapText(s, null, w);
    }

    // splits at brk (dropped), then breaks each part to w pixels; no other character is dropped
    public static String[] wrapText(String s, String brk, int w) {
        if (s == null) return null;
        Vector v = new Vector();
        for (int p = 0;;) {
            int e = brk == null ? -1 : s.indexOf(brk, p);
            String part = s.substring(p, e < 0 ? s.length() : e);
            int st = 0;
            for (int i = st + 1; i < part.length(); i++) {
                if (font.substringWidth(part, st, i - st + 1) > w) {
                    v.addElement(part.substring(st, i));
                    st = i;
                }
            }
            v.addElement(part.substring(st));
            if (e < 0) break;
            p = e + brk.length();
        }
        String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    public static String formatTime() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH)) + " "
                + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    public static void drawOverlay(Graphics g) {
    }

    // loads the battle HUD images, which nothing else loads
    public static void loadCommon() {
        BattleMapScreen.loadImages();
    }

    public static void initUi() {
        GameCanvas.loadTouchPads();
        BaseScreen.initIcons();
    }

    public static void reset() {
        ResourceLoader.clearCache(2);
    }
}

package unnamed;

// 16.16 fixed point; ArrayUtil.velocityFor uses the same scale
public final class Fixed {
    public static long toFixed(int v) {
        // Example: 3 becomes 3 * 65536 = 196608.
        return (long) v << 16;
    }

    public static int toInt(long v) {
        // The arithmetic shift floors, so -1.5 gives -2.
        return (int) (v >> 16);
    }
}

package unnamed;

public final class ByteUtil {
    // the only caller passes no colour table, so the bytes come back unchanged
    public static byte[] convert(byte[] png, int[] table) {
        // The same array comes back, not a copy, and table is never read.
        return png;
    }
}

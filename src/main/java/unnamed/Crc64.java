package unnamed;

/** CRC-64 (ECMA-182 polynomial, reflected, initial value and final xor all ones: the CRC-64/XZ variant). */
public final class Crc64 {
    private static final long POLY = 0xC96C5795D7870F42L;
    private static long[] table;

    private static synchronized long[] table() {
        if (table == null) {
            long[] t = new long[256];
            for (int n = 0; n < 256; n++) {
                long crc = n;
                for (int k = 0; k < 8; k++) {
                    crc = (crc & 1) != 0 ? (crc >>> 1) ^ POLY : crc >>> 1;
                }
                t[n] = crc;
            }
            table = t;
        }
        return table;
    }

    /** The checksum of the characters of s (each taken as one byte, ISO-8859-1). */
    public final long checksum(String s) {
        long[] t = table();
        long crc = -1L;
        int len = s.length();
        for (int i = 0; i < len; i++) {
            crc = t[(int) ((crc ^ s.charAt(i)) & 0xFF)] ^ (crc >>> 8);
        }
        return ~crc;
    }
}

/*
 * Computes an Adler-32 checksum over a byte range, continuing from an earlier checksum so data can
 * be fed in pieces. The low 16 bits of base seed sum1 and the next 16 bits seed sum2, and both are
 * reduced modulo 65521 after each chunk.
 */
package unnamed;

public final class Adler32
{
	public static long updateAdler(long base, byte[] buf, int offset, int len)
	{
		long sum1;
		long sum2;

		// A null buffer yields 1, the Adler-32 start value, whatever base was.
		if (buf == null)
			return 0x00000001L;

		sum1 = base & 0xffff;
		sum2 = (base >> 16) & 0xffff;

		while (len > 0)
		{
			// Each chunk holds at most 0x15B0 bytes, which bounds how far the sums grow between
			// reductions.
			int chunk = len < 0x15B0 ? len : 0x15B0;

			len -= chunk;

			while (chunk >= 16)
			{
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				sum1 += (long)(buf[offset++] & 0x00ff); sum2 += sum1;
				chunk -= 16;
			}

			if (chunk != 0)
			{
				while (chunk-- != 0)
				{
					sum1 += (long)(buf[offset++] & 0x00ff);
					sum2 += sum1;
				}
			}

			sum1 %= 65521L;
			sum2 %= 65521L;
		}

		// Example: base 1 and the single byte 97 give sum1 98 and sum2 98, so the result is
		// 0x00620062.
		return (sum2 << 16) | sum1;
	}
}

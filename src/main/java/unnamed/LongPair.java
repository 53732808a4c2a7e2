/*
 * Mutable holder for two long values; only code in this package can create one.
 */
package unnamed;

public final class LongPair
{
	public long first;
	public long second;
	
	LongPair()
	{
	}
}

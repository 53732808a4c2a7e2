package unnamed;

/**
 * Provides the SIM subscriber number property as a checksum.
 */
public class SubscriberNumberProvider extends SystemPropertyValue
{
  public SubscriberNumberProvider()
  {
    super("com.sonyericsson.sim.subscribernumber"); //$NON-NLS-1$
  }

  public final String getValue() throws Exception
  {
    final long checksum = new Crc64().checksum(super.getValue());
    return Long.toString(checksum);
  }
}

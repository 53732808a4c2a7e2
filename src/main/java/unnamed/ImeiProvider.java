/*
 * Reads the IMEI system property and strips a leading "IMEI " prefix, so "IMEI 123" becomes "123".
 */
package unnamed;

public class ImeiProvider extends SystemPropertyValue
{
	public ImeiProvider()
	{
		super("com.sonyericsson.imei");
	}
	
	public final String getValue() throws Exception
	{
		String value;
		if ((value = super.getValue()).startsWith("IMEI "))
		{
			value = value.substring("IMEI ".length());
		}
		return value;
	}
}

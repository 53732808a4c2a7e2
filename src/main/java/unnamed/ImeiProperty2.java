/*
 * Subclass of SystemPropertyValue that passes the fixed key "IMEI" to its constructor.
 */
package unnamed;

public class ImeiProperty2 extends SystemPropertyValue
{

	public ImeiProperty2()
	{
		super("IMEI");
	}
}

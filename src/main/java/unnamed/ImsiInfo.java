package unnamed;

/**
 * International Mobile Subscriber Identifier.
 */
public class ImsiInfo extends SystemPropertyValue { 
	public ImsiInfo() {
		super("IMSI");
	}
}

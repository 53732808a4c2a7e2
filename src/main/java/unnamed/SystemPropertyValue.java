/*
 * Reads a JVM system property by its stored name each time getValue is called, and turns an unset
 * property into a checked Exception instead of returning null.
 */
package unnamed;

public class SystemPropertyValue
{
	//###########################################
	//## Public Attributes
	//###########################################
	public final String name;
	
	
	//###########################################
	//## Constructor
	//###########################################
	public
	SystemPropertyValue 
	( 
		final String name 
	)
	{
		//------------------------------
		// Assign instance data
		//------------------------------
		this.name = name;
	}
	
	//###########################################
	//## Public Methods
	//###########################################
	public String 
	getValue ( ) throws Exception
	{
		final String value 
			=  System.getProperty ( this.name );
		
		// System.getProperty returns null when the property is not set, so the message names the
		// missing key.
		if ( value == null )
		{
			throw 
				new Exception
				( 
					"ValueSystemProperty.getValue: " 
						+ 
					"Cannot retrieve property: " 
						+ 
					this.name  
				);
		}
		
		return 
			value;
	}
	

}

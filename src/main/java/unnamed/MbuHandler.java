package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses MBU (xml) files
 */
public final class MbuHandler 
	extends 
	DefaultHandler
{
	//###########################################
	//## Flags
	//###########################################
	private static final int MBU_TAG_LOCK 
		= 0x00000001;
	
	private static final int MBU_SUBTAG_IMPORTANCE_LOCK 
		= 0x00000002;

	//###########################################
	//## Public Attributes
	//###########################################
	public XmlLoader result;
	
	//###########################################
	//## Private Attributes
	//###########################################
	private int depth;
	
	private int state;
	
	private MbdXmlHandler manifestParser 
		= new MbdXmlHandler();
	
	
	//###########################################
	//## Public Method Overrides
	//###########################################
	public final void 
	startElement 
	( 
		final String		namespaceUri,
		final String		localName,
		final String		qName,
		final Attributes	attributes
	) throws SAXException 
	{
		//------------------------------
		// Check if outside of mbu tag
		//------------------------------
		if 
		( 
			depth
				== 
			0 
				&& 
			qName.equals ( "mbu" ) 
		)
		{
			//------------------------------
			// Read MBU file version, and set tag lock
			//------------------------------
			this.state 
				|= MBU_TAG_LOCK;
			
			//------------------------------
			// Initialize MBU handler
			//------------------------------
			this.result 
				= new XmlLoader ( );
			
			//------------------------------
			// Collect version
			//------------------------------
			this.result.name 
				= attributes.getValue 
				( 
					"version" 
				);
		}
		else
		{
			//------------------------------
			// Read importance
			//------------------------------
			if 
			( 
				( this.state 
					& 
				MBU_TAG_LOCK ) 
					== 
				0
			)
			{
				throw 
					new SAXException ( "Invalid MBU tag." );
			}
			else
			{
				//------------------------------
				// Check if the importance tag was encountered
				//------------------------------
				if 
				( 
					qName.equals 
					( 
						"importance" 
					) 
				)
				{
					//------------------------------
					// Tag encountered; if this is a direct descendent of
					// the mbu-tag, activate importance tag lock
					//------------------------------
					if ( depth == 1 )
					{
						this.state 
							|= MBU_SUBTAG_IMPORTANCE_LOCK;
					}
				}
				else
				{
					//------------------------------
					// Pass content through to content parser
					//------------------------------
					this.manifestParser.startElement 
					( 
						namespaceUri, 
						localName, 
						qName, 
						attributes
					);
				}
			}
		}
		
		//------------------------------
		// Increase the element-depth
		//------------------------------
		this.depth++;
	}


	public final void 
	characters 
	( 
		final char [ ]	ch, 
		final int 		start, 
		final int 		length
	) throws SAXException
	{
		if 
		( 
			( this.state 
				& 
			MBU_TAG_LOCK ) 
				!= 
			0 
		)
		{
			if 
			( 
				( this.state 
					& 
				MBU_SUBTAG_IMPORTANCE_LOCK ) 
					!= 
				0
			)
			{
				//------------------------------
				// If we are within the importance-tag, set the important value
				//------------------------------
				final String value 
					= new String ( ch , start, length ).trim ( );
				  
				if 
				( 
					value.equals 
					( 
						"OPTIONAL" 
					) 
				)
				{
					this.result.version 
						= 1;
				}
				else 
				if 
				( 
					value.equals 
					( 
						"MANDATORY" 
					) 
				)
				{
					this.result.version 
						= 2;
				} 
				else 
				{
					throw 
						new SAXException 
						( 
							getClass ( ).getName ( ) 
								+ 
							".processElementContent: " 
								+ 
							"invalid importance: " 
								+ 
							value 
						);
					
				}
			}
			else
			{
				//------------------------------
				// MBU file-data encountered; pass to content parser
				// for processing
				//------------------------------
				this.manifestParser.characters 
				( 
					ch, 
					start, 
					length 
				);
			}
		}
	}


	public final void 
	endElement 
	( 
		final String namespaceUri, 
		final String localName,
		final String qName
	)
	{
		//------------------------------
		// Decrease element-depth
		//------------------------------
		this.depth--;
		
		//------------------------------
		// Check if scope has been exited
		//------------------------------
		if ( this.depth == 0 )
		{
			//------------------------------
			// Exit scope and reset lock flags
			//------------------------------
			this.state 
				&= ~MBU_TAG_LOCK;
		}
		else
		if ( ( this.state & MBU_SUBTAG_IMPORTANCE_LOCK ) != 0 )
		{
			//------------------------------
			// Exit importance tag scope
			//------------------------------
			this.state 
				&= ~MBU_SUBTAG_IMPORTANCE_LOCK;
		}
		else 
		if ( ( this.state & MBU_TAG_LOCK ) != 0 )
		{
			//------------------------------
			// Closing tag encountered; delegate to manifest handler
			//------------------------------
			this.manifestParser.endElement 
			( 
				namespaceUri, 
				localName, 
				qName
			);
			
			//------------------------------
			// Check if the end of the tag context has been reached,
			// and retrieve the parsed manifest
			//------------------------------
			if ( this.depth == 1 )
			{
				this.result.document 
					= this.manifestParser.manifest;
			}
		}
	}
}

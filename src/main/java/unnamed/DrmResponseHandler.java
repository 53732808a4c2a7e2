/*
 * Fills a DrmResponse from a SAX parse of a DRM reply document. A stack holds one entry per open
 * element, pairing its tag name with the object that content under it should go to: a DrmMessage,
 * a message's text holder, or a URL holder. startElement checks each tag against its parent entry,
 * records status results and presence bits in the response, then pushes the entry; characters
 * reads the top entry to decide where text goes; endElement trims collected text and pops. The
 * root must be the response tag, and misplaced tags or text raise SAXException.
 */
package unnamed;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class DrmResponseHandler extends DefaultHandler
{
	/**
	 * Each entry is an Object[2] of {qName, target}; the stack size is the current nesting depth.
	 */
	private final Vector stack	= new Vector();
	private final DrmResponse response;
	
	
	public
	DrmResponseHandler (
		final DrmResponse response
	)
	{
		this.response = response;
	}



	public final void
	startElement (
		final String		namespaceUri,
		final String		localName,
		final String		qName,
		final Attributes	attributes
	) throws SAXException
	{
		// The target starts null; only message, text and URL elements fill it, and their children
		// find it again at the top of the stack.
		final Object [ ] entries 
			= new Object [ ]
		{
			qName,
			null
		};
		
		// An empty stack means this is the document element.
		if 
		( 
			stack.size ( ) 
				== 
			0 
		)
		{
			if
			(
				!
				qName.equals 
				( 
					DrmResponse.DRM_RESPONSE 
				) 
			)
			{
				throw 
					new SAXException 
					(
						"Invalid element: " 
							+ 
						qName
					);
			}
			
		}
		else
		{
			if 
			( 
				qName.equals 
				( 
					DrmResponse.GET_CERTIFICATE_TAG 
				)
			)
			{
				final String value 
					= attributes.getValue 
					( 
						DrmResponse.ATTR_STATUS 
					);
				
				//------------------------------
				// Set status element present flag
				//------------------------------
				response.presentFlags |= 1;
		
				// The presence bit is already set, so a certificate element without a status
				// attribute is marked as seen before the parse fails.
				if ( value == null )
				{
					throw new SAXException ( "Element " + qName + " is missing an attribute" );
				}
				
				// compareTo gives 0 when the status equals the OK value and a nonzero number for
				// any other status.
				response.certificateStatus 
					= value.compareTo 
					( 
						DrmResponse.ATTR_STATUS_OK 
					);
				
			}
			else 
			if 
			( 
				qName.equals 
				( 
					DrmResponse.VAL_PLAYER_TAG 
				) 
			)
			{
				final String status 
					= attributes.getValue 
					( 
						DrmResponse.ATTR_STATUS 
					);
				
				final String nextCheck 
					= attributes.getValue 
					( 
						DrmResponse.ATTR_NEXT_CHECK_DATE
					);
				
				final String interval 
					= attributes.getValue 
					( 
						DrmResponse.ATTR_DELTA_TIME_SEC 
					);
				
				//------------------------------
				// Set status element present flag
				//------------------------------
				response.presentFlags |= 2;

				// As for the certificate element, presence bit 2 is set before this check, so a
				// missing status still marks the element as seen.
				if ( status == null )
				{
					throw new SAXException ( "Element " + qName + " is missing an attribute" );
				}
				
				response.valPlayerStatus = status.compareTo ( DrmResponse.ATTR_STATUS_OK );
				
				//------------------------------
				// The trimmed values are not kept
				//------------------------------
				if (nextCheck != null)
				{
					nextCheck.trim();
				}
				
				if (interval != null)
				{
					interval.trim();
				}
			}
			else
			if
			(
				qName.equals
				(
					DrmResponse.URL_PLAYER_TAG
				)
			)
			{
				final String status
					= attributes.getValue
					(
						DrmResponse.ATTR_STATUS
					);

				//------------------------------
				// Set status element present flag
				//------------------------------
				response.presentFlags |= 4;
				
				// Presence bit 4 is likewise set before the status check.
				if ( status == null )
				{
					throw new SAXException ( "Element " + qName + " is missing an attribute" );
				}
				
				response.urlPlayerStatus = status.compareTo ( DrmResponse.ATTR_STATUS_OK );
			}
			else
			if 
			( 
				qName.equals 
				( 
					DrmResponse.MESSAGE_TAG 
				) 
			)
			{
				// The parent element picks which of the three DrmMessage fields gets a new
				// message; a message under any other parent fails the parse, and a second message
				// under the same parent replaces the first.
				final int idx 
					= stack.size ( ) 
						- 
					1;
				
				final String tag 
					= ( String ) ( (Object [ ]) stack.elementAt ( idx ) ) [0];
				
				if 
				( 
					tag.equals 
					( 
						DrmResponse.GET_CERTIFICATE_TAG 
					) 
				)
				{
					response.certificateMessage = new DrmMessage ( );
					
					entries [1] = response.certificateMessage;
				}
				else
				if 
				( 
					tag.equals 
					( 
						DrmResponse.URL_PLAYER_TAG 
					) 
				)
				{
					response.urlPlayerMessage = new DrmMessage ( );
					
					entries [1] = response.urlPlayerMessage;
				}
				else
				if 
				( 
					tag.equals 
					( 
						DrmResponse.VAL_PLAYER_TAG 
					) 
				)
				{
					response.valPlayerMessage = new DrmMessage ( );
					
					entries [1] = response.valPlayerMessage;
				}
				else
				{
					throw 
						new SAXException 
						( 
							"Invalid element:" 
								+ 
							qName 
						);
				}
			}
			else
			if 
			( 
				qName.equals 
				( 
					DrmResponse.TEXT_TAG 
				) 
			)
			{
				// Expects the enclosing entry's target to be a DrmMessage and takes its text
				// holder, which characters then fills as a String array.
				entries [1]
					= 
					( 
						(DrmMessage)
						( (Object [ ]) stack.lastElement ( ) ) [1]
					).text;
			}
			else
			if
			(
				qName.equals
				(
					DrmResponse.URL_TAG
				)
			)
			{
				// The parent decides where URLs go: inside a message to that message's urls
				// holder, inside the url-player or val-player element to the response's matching
				// holder; under any other parent the parse fails.
				final int idx
					=
					stack.size ( )
						-
					1;

				final String tag
					= ( String ) ( (Object [ ]) stack.elementAt ( idx ) ) [0];

				if
				(
					tag.equals
					(
						DrmResponse.MESSAGE_TAG
					)
				)
				{
					entries [1]
					 = ( (DrmMessage)
						( (Object [ ]) stack.lastElement ( ) ) [1]
					).urls;
				}
				else
				if
				(
					tag.equals
					(
						DrmResponse.URL_PLAYER_TAG
					)
				)
				{
					entries [1]
						= response.urlPlayerUrls;
				}
				else
				if
				(
					tag.equals
					(
						DrmResponse.VAL_PLAYER_TAG
					)
				)
				{
					entries [1]
						= response.valPlayerUrls;
				}
				else
				{
					throw
						new SAXException
						(
							"Invalid element:"
								+
							qName
						);
				}
			}
		}
		
		// Root and status elements are pushed as well, so each endElement pops the entry of its
		// own element.
		stack.addElement ( entries );
	}



	public final void
	characters 
	( 
		final char [ ]	ch, 
		final int 		start, 
		final int 		length 
	) throws SAXException
	{
		// The trimmed copy only decides whether the chunk has content; whitespace-only chunks are
		// dropped.
		final String s 
			= new String ( ch, start, length ).trim ( );
		
		if ( s.length ( ) > 0 )
		{
			final String lastTag 
				= ( String ) 
					( (Object [ ]) stack.lastElement ( ) ) [0];
			
			// Certificate chunks are stored trimmed and joined with nothing between them, unlike
			// text and URL chunks.
			if 
			( 
				lastTag.equals 
				( 
					DrmResponse.CERTIFICATE_TAG 
				) 
			)
			{
				//------------------------------
				// Store the certificate text
				//------------------------------
				response.certificate = response.certificate == null ? s : response.certificate + s;
			}
			else 
			if 
			( 
				lastTag.equals 
				( 
					DrmResponse.TEXT_TAG 
				) 
				|| 
				lastTag.equals 
				( 
					DrmResponse.URL_TAG 
				) 
			)
			{
				//------------------------------
				// The parser may hand the text
				// on in pieces (around an entity
				// reference): keep them all; the
				// whole is trimmed at its end
				//------------------------------
				final String [ ] slot = (String [ ]) ( (Object [ ]) stack.lastElement ( ) ) [1];
				
				// Example: chunks "a " and "b" join to "a b", where trimming each chunk first
				// would give "ab".
				slot [0] = ( slot [0] == null ? "" : slot [0] ) + new String ( ch, start, length );
			}
			else
			{
				throw new SAXException ( "Invalid element:" + lastTag );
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
		// Only String[] targets are trimmed; DrmMessage and null targets are popped unchanged.
		final Object entry = ( (Object [ ]) stack.lastElement ( ) ) [1];
		
		if ( entry instanceof String [ ] && ( (String [ ]) entry ) [0] != null )
		{
			( (String [ ]) entry ) [0] = ( (String [ ]) entry ) [0].trim ( );
		}
		
		// Removes the top entry, which belongs to this element because each startElement that
		// returns normally pushes exactly one.
		stack.removeElementAt ( stack.size ( ) - 1 );
	}
}

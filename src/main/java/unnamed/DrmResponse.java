/*
 * Holds the fields of a parsed DRM server reply, along with the tag and attribute names used to
 * read it. The certificate, val-player and url-player sections each carry a status int and a
 * message object, plus either a certificate string or a single-slot URL array. Calling reset
 * clears the flags, statuses, certificate and URL slots, and resets any message objects in place,
 * so one instance can be reused for the next reply.
 */
package unnamed;

/**
 * Stores the parsed server response to a DRM query.
 */
public final class DrmResponse 
{
	public static final String DRM_RESPONSE = "drm-response"; 
	 
	public static final String ATTR_STATUS = "status"; 
	 
	public static final String ATTR_STATUS_OK = "ok"; 
	
	public static final String GET_CERTIFICATE_TAG = "get-certificate"; 
	 
	public static final String VAL_PLAYER_TAG = "val-player";
	
	public static final String URL_PLAYER_TAG = "url-player";
	
	public static final String ATTR_NEXT_CHECK_DATE = "nextcheck";
	
	public static final String ATTR_DELTA_TIME_SEC = "interval";
	
	public static final String MESSAGE_TAG = "message";
	
	public static final String CERTIFICATE_TAG = "certificate";
	
	public static final String TEXT_TAG = "text";
	
	public static final String URL_TAG = "url";
	
	//------------------------------
	// Flags indicate whether or not a given tag
	// was encountered
	//------------------------------
	public int presentFlags;
	
	public int certificateStatus;
	
	public String certificate;
	
	public DrmMessage certificateMessage;
	
	public int valPlayerStatus;
	
	/**
	 * Holds one URL, and reset nulls only slot 0, so the array object itself survives across
	 * reuses.
	 */
	public String [ ] valPlayerUrls = new String [ 1 ];
	
	public DrmMessage valPlayerMessage;
	
	public int urlPlayerStatus;
	
	public String [ ] urlPlayerUrls = new String [ 1 ];
	
	public DrmMessage urlPlayerMessage;
	
	public final void
	reset ( )
	{
		//------------------------------
		// Clear server status data
		//------------------------------
		this.presentFlags = 0;
		
		this.certificateStatus = 0;
		
		this.certificate = null;
		
		// This class never assigns the message objects, so they may still be null here; existing
		// ones are reset in place rather than replaced.
		if ( this.certificateMessage != null )
		{
			this.certificateMessage.reset (  );
		}
		
		this.valPlayerStatus = 0;
		
		this.valPlayerUrls[0] = null;
		
		if ( this.valPlayerMessage != null )
		{
			this.valPlayerMessage.reset ( );
		}
		
		this.urlPlayerStatus = 0;
		
		this.urlPlayerUrls[0] = null;
		
		if ( this.urlPlayerMessage != null )
		{
			this.urlPlayerMessage.reset ( );
		}
	}
}

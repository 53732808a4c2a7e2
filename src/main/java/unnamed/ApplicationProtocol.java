/*
 * Lazily built singleton handler that claims strings starting with the application scheme, in any
 * letter case, and wraps them as MbaUrl objects.
 */
package unnamed;

public class ApplicationProtocol implements UrlHandler {
	private static ApplicationProtocol instance;
    
	private ApplicationProtocol(){}
	
	public final Url create(String urlString) throws IllegalArgumentException{
		return new MbaUrl(urlString);
	}
	
	public final static ApplicationProtocol getInstance(){
		// Locking keeps concurrent first calls from making two instances.
		synchronized (ApplicationProtocol.class) {
			if(instance == null){
				instance = new ApplicationProtocol(); 
			}
		}
		
		return instance;
	}
	
	
    public final boolean accepts(String url){
    	int length = MBA_SCHEME.length();
    	// The length check keeps substring from throwing on shorter strings.
    	return url.length() >= length && url.substring(0, length).toLowerCase().equals(MBA_SCHEME);
    }
    
    
    private final static String MBA_SCHEME = "mba:///application/";
}

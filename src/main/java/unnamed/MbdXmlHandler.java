/*
 * Builds a PackageManifest from a SAX parse of an XML document whose root element is mbd and whose
 * children hold plain text. startElement checks the nesting and sets a bit for the open child
 * element. characters writes the trimmed text into the manifest field that bit selects, and
 * endElement clears the bit again. The depth counter and the flags mask are the state shared
 * between the callbacks. Any element outside this shape aborts the parse with a SAXException.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class MbdXmlHandler extends DefaultHandler{
	public PackageManifest manifest;
	/**
	 * Number of open elements: 0 before the root, 1 inside mbd, 2 inside one of its children.
	 */
	private int depth;
	private int flags;
	
	/**
	 * Bit masks for flags: ENTERED_MBD marks the open root, and each NEED_ bit marks which child
	 * element's text is awaited.
	 */
	private final static int ENTERED_MBD = 1;
	private final static int NEED_VENDOR_ID = 1 << 1;
	private final static int NEED_APP_ID = 1 << 2;
	private final static int NEED_VERSION = 1 << 3;
	private final static int NEED_INSTALL_SIZE = 1 << 4;
	private final static int NEED_UPDATE_URL = 1 << 5;
	private final static int NEED_DOWNLOAD_URL = 1 << 6;
	private final static int NEED_EXTRA = 1 << 7;
	private final static int NEED_CHECKSUM = 1 << 8;
	private final static int NEED_INSTALL_CMD = 1 << 9;
	private final static int NEED_UNINSTALL_CMD = 1 << 10;
	private final static int NEED_LAUNCH_CMD = 1 << 11;
	
	public final void startElement(
			String ns, 
		    String n, 
		    String rawTag, 
		    Attributes atts) throws SAXException{
		
		// The root creates a fresh manifest and copies its version attribute into manifest.name. A
		// root not named mbd, a child with an unknown name, or any element nested below a child
		// falls to a SAXException, so depth never exceeds 2.
		if(depth == 0 && rawTag.equals("mbd"))
		{
		    flags |= ENTERED_MBD;
		    
		    manifest = new PackageManifest();    
		    manifest.name = atts.getValue("version");
		}
		else if(depth == 1 && (flags & ENTERED_MBD) != 0)
		{
			String tag = rawTag;
			
		    if(tag.equals("vendorId")){
		    	flags |= NEED_VENDOR_ID;
		    }
		    else if(tag.equals("appId")){
		    	flags |= NEED_APP_ID;
		    }
		    else if(tag.equals("version")){
		    	flags |= NEED_VERSION;
		    }
			else if(tag.equals("installSize")) {
				flags |= NEED_INSTALL_SIZE;
			}
			else if(tag.equals("updateURL")) {
				flags |= NEED_UPDATE_URL;
			}
			else if(tag.equals("downloadURL")) {
				flags |= NEED_DOWNLOAD_URL;
			}
			else if(tag.equals("downloadChecksum")) {
				flags |= NEED_CHECKSUM;
			}
			else if(tag.equals("installCmd")) {
				flags |= NEED_INSTALL_CMD;
			}
			else if(tag.equals("uninstallCmd")) {
				flags |= NEED_UNINSTALL_CMD;
			}
			else if(tag.equals("launchCmd")) {
				flags |= NEED_LAUNCH_CMD;
			}
			else if(tag.equals("extra")){
				flags |= NEED_EXTRA;
			}
		    else{
		    	throw new SAXException("Invalid MBD tag.");
		    }
		        
		}
		else{
		    throw new SAXException("Invalid MBD tag.");
		}
		    
		// Incremented only after the checks pass; endElement decrements first, so both callbacks
		// compare against the depth of the element's parent.
		depth++;
	}
	
	public final void characters(char[] chars, int offset, int len) throws SAXException{
		// Text is trimmed, so whitespace-only chunks between elements are ignored, and it is only
		// taken at depth 2, inside a child. Children cannot nest, so at most one NEED_ bit is set
		// here. Example: <installSize> 120 </installSize> stores 120, while 12a throws a
		// SAXException.
		String text = new String(chars, offset, len).trim();
		    
		if(text.length() > 0 && depth == 2){
			if((flags & NEED_VENDOR_ID) != 0) {
				manifest.vendorId = text;
			}
			else if((flags & NEED_APP_ID) != 0){
				manifest.appId = text;
			}
			else if((flags & NEED_VERSION) != 0){
				manifest.parseVersion(text);
			}
			else if ((flags & NEED_INSTALL_SIZE) != 0) {
				try {
					manifest.installSize = Integer.parseInt(text);
				} catch (NumberFormatException ex) {
					throw new SAXException(this.getClass().getName() + ".chars: installSize is not a number: " + text + " - " + ex.toString());
				}
			}
			else if ((flags & NEED_UPDATE_URL) != 0) {
				manifest.updateUrl = manifest.updateUrl == null ? text : manifest.updateUrl + text; // the parser may split it around an entity (&amp;)
			}
			else if ((flags & NEED_DOWNLOAD_URL) != 0) {
				manifest.downloadUrl = manifest.downloadUrl == null ? text : manifest.downloadUrl + text; // the parser may split it around an entity (&amp;)
			}
			else if ((flags & NEED_CHECKSUM) != 0) {
				manifest.downloadChecksum = text;
			}
			else if ((flags & NEED_INSTALL_CMD) != 0) {
				manifest.installCmd = text;
			}
			else if ((flags & NEED_UNINSTALL_CMD) != 0) {
				manifest.uninstallCmd = text;
			}
			else if ((flags & NEED_LAUNCH_CMD) != 0) {
				manifest.launchCmd = text;
			}
			else if ((flags & NEED_EXTRA) != 0) {
				manifest.extra = text;
			}
		}
	}

	public final void endElement(String ns, String localName, String rawTag) {
		depth--;
		    
		if(depth == 0 && rawTag.equals("mbd")){
			flags &= ~ENTERED_MBD;
		}
		else if(depth == 1 && (flags & ENTERED_MBD) != 0){
		    String tag = rawTag;
			
			if(tag.equals("vendorId")){
				flags &= ~NEED_VENDOR_ID;
			}
			else if(tag.equals("appId")){
				flags &= ~NEED_APP_ID;
			}
			else if(tag.equals("version")){
				flags &= ~NEED_VERSION;
			}
			else if(tag.equals("installSize")) {
				flags &= ~NEED_INSTALL_SIZE;
			}
			else if(tag.equals("updateURL")) {
				flags &= ~NEED_UPDATE_URL;
			}
			else if(tag.equals("downloadURL")) {
				flags &= ~NEED_DOWNLOAD_URL;
			}
			else if(tag.equals("downloadChecksum")) {
				flags &= ~NEED_CHECKSUM;
			}
			else if(tag.equals("installCmd")) {
				flags &= ~NEED_INSTALL_CMD;
			}
			else if(tag.equals("uninstallCmd")) {
				flags &= ~NEED_UNINSTALL_CMD;
			}
			else if(tag.equals("launchCmd")) {
				flags &= ~NEED_LAUNCH_CMD;
			}
			else if(tag.equals("extra")){
				flags &= ~NEED_EXTRA;
			}
		}
	}
}

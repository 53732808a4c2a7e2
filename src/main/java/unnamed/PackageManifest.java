/*
 * Holds a package manifest and moves it to and from an XML "mbd" document, parsing with SAX
 * through MbdXmlHandler and writing through writeXml. It also builds storage URLs from vendorId
 * and appId for integer location codes through UrlBuilder. findLocation probes locations 0 and 1
 * on the filesystem, then a class resource for 2, and falls back to 3. Most path builders treat 3
 * as 0, so identifiers must be set before any path, size or launch call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class PackageManifest
{
	public String vendorId;
	public String appId;
	/**
	 * Both version parts start at -1, meaning unset; parseVersion resets both to -1 on bad input,
	 * and getVersionString and isComplete treat -1 as missing.
	 */
	private int majorVersion = -1;
	private int minorVersion = -1;
	public String name;
	public int installSize;
	public String downloadUrl;
	public String downloadChecksum;
	public String updateUrl;
	public String installCmd;
	public String uninstallCmd;
	public String launchCmd;
	public String extra;
	/**
	 * Static and shared by every instance; getManifestPath appends it to the vendor and app
	 * directory.
	 */
	public static String manifestFileName = "manifest.mbd";

    public PackageManifest()
	{
	}
    
	public PackageManifest(String vendor, String app)
    {
		vendorId = vendor;
    	appId = app;
    }

	/**
	 * vendorId and appId are joined with no separator: vendor "v" and app "app" give
	 * "Downloads/vapp.mba".
	 */
	public final String getInstallPath(int location) throws Exception
    {
    	StringBuffer url;
    	
    	url = new StringBuffer(96);
    	url.append("Downloads");
    	url.append('/');
    	url.append(vendorId);
    	url.append(appId);
    	url.append(".mba");
    	
    	if (location == 3)
    		location = 0;
    	
    	return UrlBuilder.build(location, 0, url.toString());
    }
	
	/**
	 * The directory is "vendorId/appId/", so vendor "v" and app "a" give "v/a/".
	 */
	public final String getDownloadDir(int location) throws Exception
    {
    	StringBuffer dir;
    	
    	dir = new StringBuffer(96);
    	appendBasePath(dir);
    		
    	if (location == 3)
    		location = 0;
    			
    	return UrlBuilder.build(location, 0, dir.toString());
    }
	
	public final String getManifestPath(int location) throws Exception
    {
    	StringBuffer path;
    	
    	path = new StringBuffer(96);
    	appendBasePath(path);
		path.append(manifestFileName);
		
    	if (location == 3)
    		location = 0;
		
		return UrlBuilder.build(location, 0, path.toString());
    }
    
    /**
     * Throws IllegalArgumentException when launchCmd is null or empty, before any URL is built.
     */
    public final String getLaunchCommand(int location) throws Exception
    {
    	return Url.valueOf(resolveCmd(location, launchCmd)).getUrl();
    }
	
	/**
	 * Unlike the other path builders, this one maps location 2 as well as 3 to 0.
	 */
	public final String getManifestBackupPath(int location) throws Exception
    {
    	StringBuffer path;
    	
    	path = new StringBuffer(96);
    	appendBasePath(path);
		path.append("Manifest.mbu");
		
		if (location == 3 || location == 2)
			location = 0;
		
		return UrlBuilder.build(location, 0, path.toString());
    }
    
	/**
	 * An empty suffix makes findLocation test for the package directory itself.
	 */
	public final int getInstallLocation()
    {
		return findLocation((String)null);
    }
	
	/**
	 * For location 2 it parses the manifest there and returns its declared installSize; otherwise
	 * it sums the download directory read-only, subdirectories included. The connection is closed
	 * on every path and close errors are ignored.
	 */
	public final long getSize(int location) throws Exception
	{
	    FileConnection fc;
	    PackageManifest handle;
	    
	    if (location == 2)
	    {
	    	handle = load(getManifestPath(2));
	    	return handle.installSize;
	    }
	    
	    fc = null;
		
		try
		{
			fc = (FileConnection) Connector.open(getDownloadDir(location), Connector.READ);
			return fc.directorySize(true);
		}
		finally
		{
			if (fc != null)
			{
				try
				{
					fc.close();
				} catch (IOException ex) {}
			}
		}
	}
  
    /**
     * The script object's toString result is turned into bytes with the platform default encoding
     * before parsing.
     */
    public static PackageManifest fromScript(ScriptObject obj) throws SAXException
    {
    	String val;

    	val = (String)obj.callMethod("toString", ArgList.EMPTY);
    	
        return parseManifest(new ByteArrayInputStream(val.getBytes()));
    }
    
    /**
     * A path containing ':' is opened as a Connector URL; any other path is read as a class
     * resource, and a missing resource raises an IOException. IO and security errors are both
     * rethrown as SAXException carrying only their text, and the stream is closed in every case.
     */
    public static PackageManifest load(String path) throws SAXException
    {
	    InputStream is;
	    is = null;
		
	    try
	    {
	    	if (path.indexOf(':') != -1)
	    	{
	    		is = Connector.openInputStream(path);
	    	}
	    	else
	    	{
	    		is = PackageManifest.class.getResourceAsStream(path);
	    		
	    		if (is == null)
	    			throw new IOException(PackageManifest.class.getName() + ".valueOf: resource not found: " + path);
	        }
	    		    	
	        return parseManifest(is);
		}
	    catch (IOException ex)
	    {
	        throw new SAXException(ex.toString());
	    }
	    catch (SecurityException ex)
	    {
	        throw new SAXException(ex.toString());
	    }
	    finally
	    {
	        if (is != null)
	        {
	            try
	            {
	                is.close();
	            } catch (IOException ex) {}
	        }
	    }		
    }
    
    /**
     * Both version parts and the vendorId, appId, name and downloadUrl strings are required; size,
     * checksum, update URL and the commands may be absent.
     */
    public final boolean isComplete()
    {
    	if (majorVersion < 0
    		|| minorVersion < 0
    		|| vendorId == null || vendorId.equals("")
    		|| appId == null || appId.equals("")
    		|| name == null || name.equals("")
    		|| downloadUrl == null || downloadUrl.equals(""))
    	{
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Turning off external entities is attempted, and a parser that rejects those features is
     * still used. The result is whatever manifest the handler built. The stream is not closed
     * here, so callers such as load close it.
     */
    public static PackageManifest parseManifest(InputStream stream) throws SAXException
    {
    	MbdXmlHandler handler;
    	
    	handler = new MbdXmlHandler();
    	
    	try
    	{
	        SAXParserFactory spf;
	        SAXParser parser;
	        
	        spf = SAXParserFactory.newInstance();

	        // Refuse external entities where the parser supports it
	        try
	        {
	        	spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        }
	        catch (Exception ex)
	        {
	        }

	        parser = spf.newSAXParser();
	        parser.parse(stream, handler);
    	}
    	catch (IOException e)
    	{
    		throw new SAXException(e.toString());
    	}
    	catch (ParserConfigurationException e)
    	{
    		throw new SAXException(e.toString());
    	}
    	
    	return handler.manifest;
    }

    /**
     * The output stream is closed before the file connection, and close errors are ignored so the
     * first failure is the one thrown.
     */
    public final void save(String path) throws IOException
    {
    	FileConnection fc;
    	OutputStream os;

    	fc = null;
    	os = null;
		
		try
		{
	        fc = FileUtil.openNewFile(path);
	        os = fc.openOutputStream();
	        write(os);
		}
		finally
		{
			if (os != null)
			{
				try
	            {
					os.close();
	            }
				catch (IOException ex)
	            {
	            }
			}
			
			if (fc != null)
			{
				try
				{
					fc.close();
				}
				catch (IOException ex)
		        {
		        }
			}
		}
    }
    
    /**
     * The whole document is built in memory and then encoded as ISO-8859-1, the same encoding the
     * header declares.
     */
    public final void write(OutputStream stream) throws IOException
    {
    	StringBuffer xml;
    	
        xml = new StringBuffer(1024);
        writeHeader(xml);
        writeXml(xml);
        stream.write(xml.toString().getBytes("ISO-8859-1"));
    }
    
	/**
	 * Tries locations 0 and 1 as files, then location 2 as a class resource, and returns the first
	 * one where base directory plus suffix exists. Returns 3 when none match, and also when any
	 * step throws.
	 */
	public final int findLocation(String suffix)
    {
	    String path;
	    
	    if (suffix == null)
	        suffix = "";
		
	    try
	    {
	    	int[] locations;
	    	locations = new int[] { 0, 1 };
	    	int len;
	    	len = locations.length;
	    	
	    	int i;
	    	i = 0;
	    	
	    	while (i < len)
	    	{
	    		path = getDownloadDir(locations[i]) + suffix;
	            
	            if (FileUtil.fileExists(path))
	            	return locations[i];
	            
	            i++;
	    	}
	    	
	        path = getDownloadDir(2) + suffix;
	        
            InputStream is;
        	is = getClass().getResourceAsStream(path);
            
            if (is != null)
            {
            	try
            	{
            		is.close();
            	}
            	catch (IOException ex){}
            	
            	return 2;
            }	        
	        return 3;
	        
	    }
	    catch (Exception ex)
	    {
	        return 3;
	    }
    }
    
    public static void writeHeader(StringBuffer xml)
    {
        xml.append("<?xml version=\"1.0\" encoding=\"");
        xml.append("ISO-8859-1");
        xml.append("\"?>\r\n");
    }
    
    public final void writeXml(StringBuffer xml)
    {
        xml.append("<mbd version=\"1.0\">\r\n");
        writeElement(xml, "vendorId", vendorId, 1);
        writeElement(xml, "appId", appId, 1);
        // Unset versions are written as "-1.-1".
        writeElement(xml, "version", (new StringBuffer()).append(majorVersion).append(".").append(minorVersion).toString(), 1);
        writeElement(xml, "installSize", Integer.toString(installSize), 1);
        writeCdataElement(xml, "downloadURL", downloadUrl, 1);
        writeCdataElement(xml, "downloadChecksum", downloadChecksum, 1);
        writeCdataElement(xml, "updateURL", updateUrl, 1);
        writeCdataElement(xml, "installCmd", installCmd, 1);
        writeCdataElement(xml, "uninstallCmd", uninstallCmd, 1);
        writeCdataElement(xml, "launchCmd", launchCmd, 1);
        writeCdataElement(xml, "extra", extra, 1);
        xml.append("</mbd>\r\n");
    }

    /**
     * Indents three spaces per depth level and ends each line with CRLF. A null value gives an
     * empty element, and other values are appended as is.
     */
    private static void writeElement(StringBuffer xml, String name, String value, int depth)
    {
    	int i;
    	i = depth;
    	
    	while (i-- > 0)
    	{
            xml.append("   ");
    	}
    	
        xml.append('<');
        xml.append(name);
        xml.append('>');
        if (value != null)
            xml.append(value);
        xml.append("</");
        xml.append(name);
        xml.append(">\r\n");
    }
    
    /**
     * Non-null values are wrapped in a CDATA section; null falls back to an empty element.
     */
    private static void writeCdataElement(StringBuffer xml, String name, String value, int depth)
    {
    	StringBuffer cdata;
    	
        if (value == null)
        {
            writeElement(xml, name, value, depth);
            return;
        }
        
        cdata = new StringBuffer("<![CDATA[");
        cdata.append(value);
        cdata.append("]]>");
        writeElement(xml, name, cdata.toString(), depth);
    }
    
    private void appendBasePath(StringBuffer b)
    {
    	b.append(vendorId);
    	b.append('/');
    	b.append(appId);
    	b.append('/');
    }
    
    /**
     * Only the first "%INSTALL_DIR%" is replaced, with the download directory for the given
     * location. For example, "run %INSTALL_DIR%main" becomes "run " + the built URL of "v/a/" +
     * "main".
     */
    private String resolveCmd(int index, String cmd) throws Exception
    {
    	if (cmd == null || cmd.length() == 0)
    		throw new IllegalArgumentException(PackageManifest.class.getName() + ".resolveCmd: invalid command: " + cmd);
        
        int idx;
        
        if ((idx = cmd.indexOf("%INSTALL_DIR%")) < 0)
            return cmd;
        
        StringBuffer s;
        s = new StringBuffer(96);
        
        if (idx > 0)
            s.append(cmd.substring(0, idx));
        
        s.append(getDownloadDir(index));
        
        cmd = cmd.substring(idx + "%INSTALL_DIR%".length());
                
        if (cmd.length() > 0)
            s.append(cmd);
        
        return s.toString();
    }
    
	/**
	 * "1.2" sets 1 and 2. A string with no '.', or with '.' first, leaves both fields unchanged. A
	 * non-numeric part, a negative part or null input sets both to -1.
	 */
	public final void parseVersion(String ver)
    {                
        try
        {
        	int split;
        	split = ver.indexOf('.');
        	
            if (split > 0)
            {
                majorVersion = Integer.parseInt(ver.substring(0, split));
                minorVersion = Integer.parseInt(ver.substring(split + 1, ver.length()));

                if (majorVersion < 0 || minorVersion < 0)
                {
                    majorVersion = -1;
                    minorVersion = -1;
                }
            }
        }
        catch (Throwable ex)
        {
            majorVersion = -1;
            minorVersion = -1;
        }
    }
    
	/**
	 * Compares major version first, then minor: 1.9 is older than 2.0. An unset -1 version counts
	 * as older than any parsed one.
	 */
	public final boolean isOlderThan(PackageManifest other)
    {
        return majorVersion < other.majorVersion
               || majorVersion == other.majorVersion && minorVersion < other.minorVersion;
    }
    
	public final String getVersionString()
    {
    	if (majorVersion == -1
    		|| minorVersion == -1)
        {
            return null;
        }
    	else
    	{
    		return (new StringBuffer()).append(majorVersion).append(".").append(minorVersion).toString();
    	}
    }
}

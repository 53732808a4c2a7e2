package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Loads a package description from an XML file.
 */
public final class XmlLoader
{
    /** Name of the master package object */
    public String name;

    /** Version number */
    public int version;

    /** The main document described by the XML file */
    public PackageManifest document;

    /**
     * Parse an XML document and return a new XmlLoader.
     *
     * @param filename absolute URL of the file to read
     * @return reference to the new XmlLoader object
     * @exception SAXException if the document couldn't be parsed
     */
    public static XmlLoader load(String filename) throws SAXException
    {
        FileConnection fc = null;
        InputStream in = null;

        try
        {
            fc = (FileConnection)Connector.open(filename, Connector.READ);
            in = fc.openInputStream();

            return parse(in);
        }
        catch (IOException e)
        {
            throw new SAXException(e.toString());
        }
        catch (SecurityException e)
        {
            throw new SAXException(e.toString());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
            if (fc != null)
            {
                try
                {
                    fc.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Parse the XML document from a stream.
     *
     * @param is stream containing an XML document
     * @exception SAXException if the document couldn't be parsed
     */
    private static XmlLoader parse(InputStream is) throws SAXException
    {
        MbuHandler mh = new MbuHandler();

        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();

            // external entities are not resolved
            try
            {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e)
            {
                // the parser does not support these features
            }

            SAXParser parser = factory.newSAXParser();

            // parse the document and build the result object
            parser.parse(is, mh);
        }
        catch (IOException e)
        {
            throw new SAXException(e.toString());
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException(e.toString());
        }

        return mh.result;
    }

    /**
     * Ensure that the class has all the necessary components to be used.
     *
     * @return true if the object has all the required data and may be used
     */
    public final boolean isValid()
    {
        if (name == null || name.equals("") || document == null || !document.isComplete())
        {
            return false;
        }

        // the class looks fine
        return true;
    }
}

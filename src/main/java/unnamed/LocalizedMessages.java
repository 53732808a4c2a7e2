/*
 * Holds the user-facing messages, indexed by position, with English defaults built in. The
 * constructor then tries to replace them from a language resource chosen by the device locale.
 * Parsing is handed to a LanguageHandler given this instance, and setMessage lets entries be
 * overwritten by index. getString and setMessage throw for an index outside the built-in array,
 * whose length is fixed at construction.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class LocalizedMessages extends DefaultHandler {
    private final String[] messages;
    
    public LocalizedMessages() {
        super();
        // Callers address messages by their position in this array, so inserting or reordering
        // entries changes which text every index returns.
        this.messages = new String[] { "Ok", "Cancel", "Retry", "Connecting to ", "Couldn't connect to Network. Do you want to try again?", "Loading data... Please wait.", "Please wait.", "Couldn't find a network provider.", "Choose a network provider.", "No SIM card detected.", "Cannot connect to the network, the phone is in offline mode.", "An error occurred while communicating with the server. Try again later or contact technical support if the problem persists.", "A new version of the MachBlue player must be installed. Download it now?", "An update is available for the MachBlue player. Download the update?", "The MachBlue player might require an update. Check for updates?", "A valid certificate is needed to use this application. Request a certificate?", "An error occurred while communicating with the server. Try again?", "This is a non-certified application. Contact your service provider.", "The application appears to be corrupted and needs to be reinstalled.", "This application requires a more recent version of the MachBlue player.", "The certificate received is invalid. Try again later or contact technical support if the problem persists.", "An error occurred while communicating with the server. Try again later or contact technical support if the problem persists.", "There is no Internet Access Point defined on your device. The MachBlue player cannot execute." };
        this.loadLanguageFile();
    }
    
    public final String getString(final int index) {
        return this.messages[index];
    }
    
    /**
     * Reads the microedition.locale system property; with none set, nothing is loaded.
     */
    private void loadLanguageFile() {
        String str;
        if ((str = System.getProperty("microedition.locale")) != null) {
            str = str.substring(0, 2);
            if (str != null) {
                // Only the language part is used, upper-cased: a locale of "fr-FR" selects
                // "/res/languages/language_FR.xml".
                str = "/res/languages/language_" + str.toUpperCase() + ".xml";
                InputStream in = null;
                // on any failure the built-in messages stay in use
                try {
                    in = this.getClass().getResourceAsStream(str);
                    // A missing resource is turned into an IOException, so it takes the same
                    // silent path as a parse failure.
                    if (in == null) {
                        throw new IOException("parseLanguageFile: null input stream");
                    }
                    final SAXParserFactory saxFactory = SAXParserFactory.newInstance();
                    final SAXParser saxParser = saxFactory.newSAXParser();
                    saxParser.parse(in, new LanguageHandler(this));
                }
                catch (IOException e) {
                }
                catch (SAXException e) {
                }
                catch (ParserConfigurationException e) {
                }
                catch (SecurityException e) {
                }
                finally {
                    // The stream is closed whether parsing succeeded or not, and an error while
                    // closing is ignored.
                    if (in != null) {
                        try {
                            in.close();
                        }
                        catch (IOException e) {}
                    }
                }
            }
        }
    }
    
    /**
     * Overwrites one message in place; the array is never resized, so only existing indexes can be
     * set.
     */
    public final void setMessage(final int index, final String message) throws IndexOutOfBoundsException {
        this.messages[index] = message;
    }
}

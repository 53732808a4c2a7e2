package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Loads a document from the file system (JSR-75 FileConnection). Read into memory, a bare JPEG or PNG file is
 * wrapped into a movie (StreamCopier.readWithFilter); with an output stream the file is copied as it is.
 */
public final class FileLoader extends CachedLoader {

    public FileLoader(String url) {
        super(url);
    }

    /** A loader given a buffer holds it as its document already (length = cap). */
    public FileLoader(String url, byte[] buf, int cap) {
        super(url, buf, cap);
    }

    /** "file://..." as it is; "//host/path" and "\\host\path" become file URLs. */
    private static String toFileUrl(String url) {
        if (url.startsWith("//")) {
            return "file:" + url;
        }
        if (url.startsWith("\\\\")) {
            return "file:" + url.replace('\\', '/');
        }
        return url;
    }

    public void doLoad() {
        if (data != null) {
            writePreloaded();
            markLoaded();
            return;
        }
        FileConnection connection = null;
        InputStream in = null;
        try {
            connection = (FileConnection) Connector.open(toFileUrl(url), Connector.READ);
            if (connection.exists() && !connection.isDirectory()) {
                int size = (int) connection.fileSize();
                in = connection.openInputStream();
                if (output != null) {
                    length = StreamCopier.copyStream(in, output, size, this);
                } else {
                    data = StreamCopier.readWithFilter(in, size, this);
                    length = data != null ? data.length : 0;
                }
            }
        } catch (Exception e) {
            data = null;
            length = 0;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ignored) {
            }
            markLoaded();
        }
    }
}

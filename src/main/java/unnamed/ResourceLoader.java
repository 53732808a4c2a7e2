package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Loads a document from the resources of the MIDlet jar. Read into memory, a bare JPEG or PNG resource is
 * wrapped into a movie (StreamCopier.readWithFilter).
 */
public final class ResourceLoader extends CachedLoader {

    public ResourceLoader(String url) {
        super(url);
    }

    /** A loader given a buffer holds it as its document already (length = cap). */
    public ResourceLoader(String url, byte[] buf, int cap) {
        super(url, buf, cap);
    }

    public void doLoad() {
        if (data != null) {
            writePreloaded();
            markLoaded();
            return;
        }
        InputStream in = null;
        try {
            String path = url.startsWith("/") ? url : "/" + url;
            in = getClass().getResourceAsStream(path);
            if (in != null) {
                if (output != null) {
                    length = StreamCopier.copyStream(in, output, -1, this);
                } else {
                    byte[] raw = StreamCopier.readAll(in, this);
                    data = StreamCopier.readWithFilter(new ByteArrayInputStream(raw), raw.length, null);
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
            } catch (Exception ignored) {
            }
            markLoaded();
        }
    }
}

package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Body of a multipart/form-data upload: writeFilePart writes the header of one file part, the file bytes are
 * written through this stream, close() ends the part and the body and closes the underlying stream.
 */
public final class MultipartWriter extends OutputStream {
    private static final String BOUNDARY = "----------MachBlueUploadBoundary7d93b2";
    private static final String CRLF = "\r\n";

    private final OutputStream out;
    private boolean inPart;

    public MultipartWriter(OutputStream out) {
        this.out = out;
    }

    /** The Content-Type request header value of the body. */
    public static String getContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    /** Starts the part of field holding a file; its file name is the last segment of path. */
    public final void writeFilePart(String field, String mimeType, String path) throws IOException {
        endPart();
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        writeAscii("--" + BOUNDARY + CRLF
                + "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type: " + mimeType + CRLF + CRLF);
        inPart = true;
    }

    private void endPart() throws IOException {
        if (inPart) {
            writeAscii(CRLF);
            inPart = false;
        }
    }

    private void writeAscii(String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    public final void write(int b) throws IOException {
        out.write(b);
    }

    public final void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public final void flush() throws IOException {
        out.flush();
    }

    /** Ends the last part and the body, then closes the underlying stream. */
    public final void close() throws IOException {
        endPart();
        writeAscii("--" + BOUNDARY + "--" + CRLF);
        out.flush();
        out.close();
    }
}

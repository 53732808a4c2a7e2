package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier
{
    // ------------------------------------------------------------------------
    // Public

    /**
     * Copy content of input stream into an output stream
     *
     * @param in   InputStream - source
     * @param aContentLength   length of source, if known in advance, else -1
     * @return  bytes read
     * @throws IOException if an I/O error occurs
     */
    public static int copyStream(InputStream in, OutputStream out, int aContentLength, ProgressListener aListener)
        throws IOException
    {
        int bytesRead = 0;
        // bytes remaining to be uploaded
        int remainingBytes = (-1 == aContentLength) ? Integer.MAX_VALUE : aContentLength;
        int totalBytes = remainingBytes;

        byte buffer[] = new byte[4096];

        while (remainingBytes > 0 && (bytesRead = in.read(buffer, 0, Math.min(remainingBytes, buffer.length))) > 0)
        {
            out.write(buffer, 0, bytesRead);
            remainingBytes -= bytesRead;

            if (aListener != null)
            {
                aListener.onProgress(totalBytes - remainingBytes, aContentLength);
            }
        }

        if (totalBytes == remainingBytes)
        {
            // nothing was copied: return the result of the last read
            bytesRead += 0;
        }
        else
        {
            bytesRead = totalBytes - remainingBytes;
        }

        return bytesRead;
    }

    /**
     * Reads all data from InputStream to a buffer.
     *
     * @param in   InputStream source
     * @return byte read buffer
     * @throws IOException if an I/O error occurs
     */
    public static byte[] readAll(InputStream in, ProgressListener aListener)
        throws IOException
    {
        int bytesRead = 0;

        byte buffer[] = new byte[4096];

        // read until end of stream
        int totalBytes = 0;
        int eof = -2;
        while (eof != -1)
        {
            eof = in.read(buffer, bytesRead, (buffer.length - bytesRead));
            bytesRead += eof;
            totalBytes = bytesRead;

            if (aListener != null && eof > 0)
            {
                aListener.onProgress(totalBytes, -1);
            }

            if (bytesRead == buffer.length)
            {
                // expand buffer

                byte newBuf[] = new byte[buffer.length * 2];

                System.arraycopy(buffer, 0, newBuf, 0, buffer.length);

                buffer = newBuf;
            }

        }

        // the final read added -1 to the count: undo it
        // and trim the buffer to the bytes actually read
        bytesRead++;
        byte result[] = new byte[bytesRead];
        System.arraycopy(buffer, 0, result, 0, bytesRead);
        return result;
    }

    public static int copyFromOffset(InputStream in, byte[] output, int headerSize, int length, ProgressListener listener)
        throws IOException
    {
        FixedBufferOutputStream bufferOut = new FixedBufferOutputStream(output);
        bufferOut.skip(headerSize);
        int copied = copyStream(in, bufferOut, length, listener);
        return copied;
    }

    public static byte[] readWithFilter(InputStream in, final int contentLength, ProgressListener listener) throws IOException
    {
        int bytesRead = 0;
        int totalRead = 0;
        int headerSize = 0;
        int trailerSize = 0;
        StreamFilter filter = null;
        byte[] output = null;

        if (contentLength > 0)
        {
            byte[] buffer = new byte[4096];

            while (bytesRead != -1 && totalRead < contentLength)
            {
                bytesRead = in.read(buffer, 0, Math.min(buffer.length, (contentLength - totalRead)));
                if (bytesRead > 0)
                {
                    if (null == filter)
                    {
                        filter = StreamFilter.create(buffer, bytesRead);
                        headerSize = filter.getHeaderSize(contentLength);
                        output = new byte[contentLength + headerSize + filter.getTrailerSize()];
                    }

                    System.arraycopy(buffer, 0, output, headerSize + totalRead, bytesRead);

                    totalRead += bytesRead;

                    if (listener != null)
                    {
                        listener.onProgress(totalRead, contentLength);
                    }
                }
            }
        }

        if (null != filter)
        {
            filter.filter(output, 0, contentLength);
        }

        return output;
    }
}

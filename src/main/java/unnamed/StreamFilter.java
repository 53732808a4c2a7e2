/*
 * Chooses a stream filter by examining the first contentLength bytes of the data, testing for JPEG
 * before PNG. Null data or any other format gets this base filter, which reports no header or
 * trailer and leaves bytes unchanged.
 */
package unnamed;

public class StreamFilter {

    public static StreamFilter create(byte[] data, int contentLength) {
        if (null != data) {
            if (JpegEncoder.isJpeg(data, contentLength)) {
                return new JpegEncoder();
            } else if (PngDecoder.isPng(data, contentLength)) {
                return new PngDecoder();
            }
        }
        return new StreamFilter();
    }

   public int getHeaderSize(int contentLength) {
       return 0;
   }

   public int getTrailerSize() {
       return 0;
   }

   public void filter(byte[] data, int offset, int length) {
   }
}

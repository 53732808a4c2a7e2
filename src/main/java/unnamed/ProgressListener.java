/*
 * Callback contract for a transfer that reports bytes read against a total, completion and
 * failure.
 */
package unnamed;

import java.io.IOException;

public interface ProgressListener {

  void onProgress(long bytesRead, long totalBytes) throws IOException;

  void onComplete();

  void onError(Throwable error);
}

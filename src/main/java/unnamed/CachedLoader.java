/*
 * Loads a document for a URL, using the shared Cache2 entry when one exists and otherwise calling
 * the subclass's doLoad. Cached bytes are copied to the optional output stream, or adopted into
 * data and length when there is no output. Completion and errors go to the listener as runnables
 * posted on PlaybackSession.config. Except for DirectLoader, a freshly loaded non-empty buffer is
 * then moved into the cache and read back from the new entry.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class CachedLoader implements ProgressListener {

	public byte[] data;
	/**
	 * Bit 0x02 is set by markLoaded and read by isSaved; bit 0x01 is switched by setEnabled.
	 */
	public volatile int flags;
	public int length;
	public String url;
	public ProgressListener listener;
	public OutputStream output;
	public Cancelable staleCheck;
	public CacheEntry cached;

	public CachedLoader(String url) {
		this.url = url;
	}

	public CachedLoader(String url, byte[] data, int length) {
		this.url = url;
		this.data = data;
		this.length = length;
	}

	public void onProgress(long downloaded, long total) throws IOException {
		if (listener != null)
			listener.onProgress(downloaded, total);
	}

	public final void onComplete() {
		if (listener != null)
			listener.onComplete();
	}

	public final void onError(Throwable th) {
		if (listener != null)
			listener.onError(th);
	}

	public void onStart() {}

	public void cancelLoad() {}

	public void execute() {
		onStart();
	}

	public final void load() {
		loadInto(null, null);
	}

	public final void loadInto(OutputStream output, ProgressListener progressListener) {
		// Output and listener are stored before anything else, because doLoad and writePreloaded
		// read them from the fields.
		this.output = output;
		listener = progressListener;
		cached = Cache2.getInstance().get(url);
		if (null != cached) {
			// With an output, length becomes the byte count returned by StreamCopier.copyStream; a
			// copy failure is reported through onError instead of onComplete.
			if (null != this.output) {
				final ByteArrayInputStream input = new ByteArrayInputStream((byte[]) cached.data);
				try {
					length = StreamCopier.copyStream(input, this.output, cached.length, progressListener);
					if (progressListener != null)
						PlaybackSession.config.post(new Runnable() {
							private ProgressListener target;

							{
								target = progressListener;
							}

							public final void run() {
								target.onComplete();
							}
						});
				} catch (final IOException e) {
					if (progressListener != null)
						PlaybackSession.config.post(new Runnable() {
							private Throwable error;
							private ProgressListener target;

							{
								target = progressListener;
								error = e;
							}

							public final void run() {
								target.onError(error);
							}
						});
				} finally {
					try {
						input.close();
					} catch (final IOException ignored) {}
				}
			} else {
				restoreFromCache();
				if (progressListener != null)
					PlaybackSession.config.post(new Runnable() {
						private ProgressListener target;

						{
							target = progressListener;
						}

						public final void run() {
							target.onComplete();
						}
					});
			}
			// A cache hit is marked loaded and returns even when copying to the output failed.
			markLoaded();
			return;
		}
		doLoad();
		// For a DirectLoader nothing further happens here; other loaders cache a non-empty result
		// and then post completion.
		if (!(this instanceof DirectLoader)) {
			storeIfPending();
			if (progressListener != null) {
				PlaybackSession.config.post(new Runnable() {
					private ProgressListener target;

					{
						target = progressListener;
					}

					public final void run() {
						target.onComplete();
					}
				});
			}
		}
	}

	public abstract void doLoad();

	/** A loader that holds its document already (preloaded, or loaded before) gives it to its output. */
	protected final void writePreloaded() {
		if (output != null) {
			try {
				output.write(data, 0, length);
			} catch (IOException e) {
				// A failed write sets length to 0, so a later storeIfPending skips caching.
				length = 0;
			}
		}
	}

	public void notifyComplete(ProgressListener progressListener) {
		if (progressListener != null)
			progressListener.onComplete();
	}

	public void notifySuccess(ProgressListener progressListener) {
		if (progressListener != null)
			progressListener.onComplete();
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		return length;
	}

	public final String getUrl() {
		return url;
	}

	public final boolean isSaved() {
		return (flags & 0x02) != 0;
	}

	public final void setEnabled(boolean value) {
		flags = BitUtil.setBit(flags, 0x01, value);
	}

	public boolean isCacheable() {
		return true;
	}

	public final void markLoaded() {
		flags |= 0x02;
	}

	public void restoreFromCache() {
		if (null != cached) {
			data = (byte[]) cached.data;
			length = cached.length;
		}
	}

	public final void storeIfPending() {
		// Both a non-null buffer and a positive getLength are required; getLength can be
		// overridden.
		if ((data != null) && (getLength() > 0))
			storeToCache();
	}

	public final void storeToCache() {
		if (null != data) {
			cached = Cache2.getInstance().put(url, data, length, staleCheck, null);
			// When Cache2.put returns null, the loader keeps its own buffer.
			if (null == cached)
				return;
			// Otherwise the loader's buffer is dropped, and data and length are taken back from
			// the cache entry by restoreFromCache.
			data = null;
			length = 0;
			restoreFromCache();
		}
	}
}

/*
 * Exposes a scriptable file object that can download a network resource into its local path,
 * upload the local file to a URL as a multipart POST, delete it, or cancel a transfer. invoke maps
 * method ids 0 to 5 to handlers, in the order that getMethodNames lists them. A start call opens a
 * CachedLoader, sets the busy flags under the object lock and posts this Runnable to a new
 * MessageLoop. run then performs the transfer, fires onOpen, onProgress and one closing event, and
 * clears the busy bit. After a transfer or a delete, updateFileInfo refreshes the name, size and
 * modificationDate properties on the host context.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public final class FileRequest extends EventSource implements Runnable, ProgressListener {

	/**
	 * These are bit flags in state: stBusy blocks new starts, stDownload selects download over
	 * upload in run, and stCancelRequested turns an unfinished run into onCancel.
	 */
	private static final int stCancelRequested = 4;
	private static final int stBusy = 1;
	private static final int stDownload = 2;

	private Context host;
	private String path;

	private volatile int state;
	private CachedLoader transport;
	private MessageLoop watcher;
	private String uploadUrl;

	public FileRequest(Context context, String s) {
		super(context);
		path = s;
	}

	public final String getName() {
		return null;
	}

	public final String[] getMethodNames() {
		return new String[] { "addListener", "cancel", "download", "remove", "removeListener", "upload" };
	}

	public final void registerConstants(Context context) {
		super.registerConstants(context);
		host = context;
		// File properties are filled in only when a path was given.
		if (path != null)
			updateFileInfo();

	}

	public final Object invoke(int methodId, ArgList argv) {
		switch (methodId) {
		default:
			return ScriptRuntime.UNDEFINED;

		case 2: // '\002'
			return startDownload(argv);

		case 5: // '\005'
			return startUpload(argv);

		case 3: // '\003'
			return deleteFile();

		case 1: // '\001'
			requestCancel();
			return ScriptRuntime.UNDEFINED;

		case 0: // '\0'
			addHandler(argv);
			return ScriptRuntime.UNDEFINED;

		case 4: // '\004'
			return removeHandler(argv);
		}
	}

	public final void onProgress(long loaded, long total) throws IOException {
		fireEvent("onProgress", new Object[] { host.target, new Integer((int) loaded), new Integer((int) total) });
	}

	public final void onComplete() {
	}

	public final void onError(Throwable throwable) {
	}


	/**
	 * Returns TRUE only if nothing is busy, the URL has protocol 2 and the local path opens as a
	 * source; any exception is swallowed and gives FALSE.
	 */
	private Object startUpload(ArgList argv) {

		CachedLoader transport0 = null;

		if ((state & stBusy) == 0) {

			uploadUrl = ScriptRuntime.toStr(argv.get(0));

			try {

				// Is the address a network one?

				if (Url.getProtocolEnum(uploadUrl) == 2) {

					// Open the connection to the file

					if ((transport0 = Engine.openSource(path, null, null, 0)) != null) {
						synchronized (this) {

							// Check the state

							transport = transport0;
							// Assigning state here leaves stDownload clear for upload and also
							// drops a cancel bit left by an earlier transfer.
							state = stBusy;
							watcher = new MessageLoop();
							watcher.post(this);
						}
					}
				}
			} catch (Exception exception) {
			}
		}

		if (transport0 == null) {

			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}

	/**
	 * For a download the source is the remote URL and path is the destination; the return rules
	 * match startUpload.
	 */
	private Object startDownload(ArgList argv) {

		CachedLoader transport0 = null;

		if ((state & stBusy) == 0) {

			String s = ScriptRuntime.toStr(argv.get(0));

			try {

				// Is the address a network one?

				if (Url.getProtocolEnum(s) == 2) {

					// Open the connection to the server

					if ((transport0 = Engine.openSource(s, null, null, 0)) != null) {
						synchronized (this) {

							// Check the state

							transport = transport0;
							state = stBusy | stDownload;
							watcher = new MessageLoop();
							watcher.post(this);
						}
					}
				}
			} catch (Exception exception) {
			}
		}

		if (transport0 == null) {

			return Boolean.FALSE;
		}

		return Boolean.TRUE;
	}

	/**
	 * Returns TRUE only if deleteFile threw none of the three caught exceptions; the properties
	 * are refreshed either way.
	 */
	private Object deleteFile() {

		Boolean result = Boolean.FALSE;

		try {
			FileUtil.deleteFile(path);

			result = Boolean.TRUE;
		} catch (IOException ex) {
		} catch (SecurityException ex) {
		} catch (IllegalArgumentException ex) {
		} finally {
			updateFileInfo();
		}
		return result;
	}

	/**
	 * The cancel bit is set before stopping, so a transfer that then fails reports onCancel
	 * instead of onIOError.
	 */
	private void requestCancel() {
		synchronized (this) {
			state |= stCancelRequested;
		}
		stopTransfer();
	}

	/**
	 * transport is read under the lock but cancelled outside it; run also calls this on exit.
	 */
	private void stopTransfer() {

		CachedLoader ml;
		synchronized (this) {
			ml = transport;
		}

		if (ml != null)
			ml.cancelLoad();

		releaseWatcher();
	}

	/**
	 * watcher is swapped to null under the lock, so a given loop is shut down by one caller only.
	 */
	private void releaseWatcher() {

		MessageLoop ml;
		synchronized (this) {

			ml = watcher;
			watcher = null;
		}

		if (ml != null)
			ml.shutdown();
	}

	public final void run() {
		String eventName = null;
		Object[] argv = { host.target };
		// -1 means no response code was read; only positive codes other than 200 become
		// onHTTPError.
		int httpStatus = -1;

		// Check the target folder

		if ((state & stDownload) != 0) {
			String dirName = path;
			if (!dirName.endsWith("/")) {
				int j = dirName.lastIndexOf('/');
				if (j > 0) {
					dirName = dirName.substring(0, j + 1);
				}
			}
			try {
				FileUtil.createFile(dirName);
			} catch (Exception ex) {
			}
		}

		try {
			try {
				fireEvent("onOpen", argv);
				if ((state & stDownload) != 0) {
					// Copies the loader's data into path, with progress reported through
					// onProgress.
					FileUtil.copyDocument(transport, path, this);
				} else {
					HttpConnection cn = null;
					MultipartWriter out = null;
					try {
						// Writes the Filedata part header for path, then streams the data from
						// transport into the multipart body.
						cn = HttpClient.openPost(uploadUrl);
						cn.setRequestProperty("Content-Type", MultipartWriter.getContentType());
						cn.setRequestProperty("Cache-Control", "no-cache");
						cn.setRequestProperty("Connection", "Keep-Alive");
						OutputStream os = cn.openOutputStream();
						if (os == null) {
							throw new IOException(getClass().getName() + ".run: can't open output stream for: " + uploadUrl);
						}
						out = new MultipartWriter(os);
						out.writeFilePart("Filedata", "application/octet-stream", path);
						transport.loadInto(out, this);
					} finally {
						// The body is closed before the response code is read and the connection
						// closed; each IOException is ignored, which leaves httpStatus at -1 if no
						// code was read.
						if (out != null) {
							try {
								out.close();
							} catch (IOException ex) {
							}
						}
						if (cn != null) {
							try {
								httpStatus = cn.getResponseCode();
							} catch (IOException ex) {
							}
							try {
								cn.close();
							} catch (IOException ex) {
							}
						}
					}
				}
				// A download counts as complete once copying returns; an upload counts only with
				// status 200.
				if ((state & stDownload) != 0 || httpStatus == HttpConnection.HTTP_OK)
					eventName = "onComplete";
			} catch (SecurityException se) {
				// A SecurityException adds its text as a second argument; other exceptions leave
				// eventName null for the finally block to resolve.
				eventName = "onSecurityError";
				argv = new Object[2];
				argv[0] = host.target;
				argv[1] = se.toString();
			} catch (Exception exception) {
			}
		} finally {
			// Failing to read the file's info turns even a successful transfer into onIOError.
			if (!updateFileInfo())
				eventName = "onIOError";
			// With no name chosen, onCancel wins if cancel was requested. Otherwise a positive
			// non-200 status such as 404 gives onHTTPError with the code, else onIOError. For
			// downloads the code comes from a DirectLoader.
			if (eventName == null) {
				if ((state & stCancelRequested) != 0) {
					eventName = "onCancel";
				} else {
					eventName = "onIOError";
					if ((state & stDownload) != 0 && transport instanceof DirectLoader) {
						httpStatus = ((DirectLoader) transport).responseCode;
					}
					if (httpStatus > 0 && httpStatus != HttpConnection.HTTP_OK) {
						eventName = "onHTTPError";
						argv = new Object[2];
						argv[0] = host.target;
						argv[1] = new Integer(httpStatus);
					}
				}
			}
			// One closing event is fired, then the loader and loop are stopped and busy is cleared
			// so a new transfer may start.
			fireEvent(eventName, argv);
			stopTransfer();
			synchronized (this) {
				transport = null;
				state &= ~stBusy;
			}
		}
	}

	/**
	 * Returns false only if an IOException, SecurityException or IllegalArgumentException escaped.
	 * Protocol 1 reads existence, size and date through a FileConnection. Protocol 0 only checks
	 * that the resource opens and records size 1. Other protocols leave the file marked absent.
	 */
	private boolean updateFileInfo() {
		boolean ok = false;
		boolean exists = false;
		long _fileSize = 0L;
		long _fileDate = 0L;
		InputStream is;
		try {
			int i;
			// 1 - local file, 0 - application resource
			if ((i = Url.getProtocolEnum(path)) == 1) {
				FileConnection fc = null;
				try {
					fc = (FileConnection) Connector.open(path, Connector.READ);
					exists = fc.exists();
					if (exists) {
						_fileSize = fc.fileSize();
						_fileDate = fc.lastModified();
					}
				} finally {
					if (fc != null) {
						try {
							fc.close();
						} catch (IOException ex) {
						}
					}
				}
			} else if (i == 0) {
				is = null;
				try {
					is = getClass().getResourceAsStream(path);
					exists = is != null;
					if (exists) {
						_fileSize = 1L;
					}
				} finally {
					try {
						if (is != null)
							is.close();
					} catch (IOException ex) {
					}
				}
			}
			ok = true;
		} catch (IOException ex) {
		} catch (SecurityException ex) {
		} catch (IllegalArgumentException ex) {
		}
		// Size is capped at Integer.MAX_VALUE, so a 3 GB file reports 2147483647; an absent file
		// loses size and modificationDate but keeps name.
		synchronized (PlaybackSession.class) {
			host.put("name", path);
			if (exists) {
				host.put("size", new Integer(_fileSize > 0x7fffffff ? 0x7fffffff : (int) _fileSize));
				Context context = host.newObject("Date", new Long(_fileDate));
				host.put("modificationDate", context);
			} else {
				host.deleteProperty("size");
				host.deleteProperty("modificationDate");
			}
		}
		return ok;
	}
}

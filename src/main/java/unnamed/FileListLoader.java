/*
 * Lists files under a root folder for a script, one batch per call. getFirst or getNext claims the
 * busy bit, then start records how many items to gather and posts run to a new MessageLoop. run
 * walks folders breadth first, queueing subfolders and turning files whose suffix fits the
 * location's type into items, until the count is met or nothing is left. The enumeration, folder
 * queue and current location persist between calls, so getNext resumes where the last batch
 * stopped. The result is posted back, and that runnable clears the busy bit and calls the script's
 * onItems with the items or null.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;

public class FileListLoader extends ExternalFunction
	implements Runnable {

	private Context context;
	/**
	 * Bit 1 marks a batch in progress; bit 2 marks single-item mode, where onItems gets one item
	 * instead of the array.
	 */
	private int flags;
	private final UrlBuilder rootLocation;
	private UrlBuilder currentLocation;
	private MessageLoop pendingTask;

	private int remaining;
	private Enumeration entries;
	private ObjectQueue pendingDirs;

	private static final String[][] filterCache = new String[4][];

	public FileListLoader(Context context, UrlBuilder initialLocation) {
		super(context);
		this.rootLocation = initialLocation;
	}

	public final String getName() {
		return null;
	}

	public final String[] getMethodNames() {
		String[] eventNames = new String[2];
		eventNames[0] = "getFirst";
		eventNames[1] = "getNext";
		return eventNames;
	}

	public final Object invoke(int slot, ArgList args) {
		switch (slot) {
			case 0: return getFirst(args);
			case 1: return getNext(args);
		}
		return ScriptRuntime.UNDEFINED;
	}

	public final void registerConstants(Context context) {
		this.context = context;
	}

	public void run() {
	    Object[] resultValues = null;
		try {
			// A null enumeration means no traversal is under way, as after getFirst's reset, so
			// the walk starts over at the root.
			if (this.entries == null) {
				this.currentLocation = this.rootLocation;
				openDirectory();
			}

			ItemList pimItems = new ItemList(Engine.getGlobalScope().arrayPrototype, null);
			// The filter comes from the location at batch start and is applied in every folder
			// visited during this batch.
			String[] fileFilter = getFilterList(this.currentLocation.pimType);

			while (this.remaining > 0) {
				if (this.entries.hasMoreElements()) {
					String entry = (String)this.entries.nextElement();

					// Entries ending in a slash are subfolders; their full paths are queued and
					// visited once the current folder is used up.
					if (entry.endsWith("/")) {
						this.pendingDirs.add(this.currentLocation.directory + entry);
					} else if (fileFilter == null || endsWithAny(entry, fileFilter)) {
						try {
							pimItems.setItem(pimItems.length, PimItemType.createItem(super.context, this.currentLocation.pimType, this.currentLocation.directory + entry));
							this.remaining--;
						} catch (NoSuchElementException nsee) {
							// entries that cannot be turned into items are skipped
						}
					}
				} else if (this.pendingDirs.size > 0) {
					// If the next folder fails to open, entries keeps the used-up enumeration, so
					// the loop simply moves on to the following queued folder.
					this.currentLocation = new UrlBuilder((String)this.pendingDirs.remove());
					try {
						openDirectory();
					} catch (IOException ioe) {
						// a folder that cannot be opened is skipped, as entries that make no item are
					} catch (SecurityException se) {
					}
				} else {
					break;
				}
			}

			// An empty batch leaves resultValues null, which resets the traversal below, so a
			// later getNext returns false.
			if (pimItems.length > 0) {
				synchronized (this) {
					if ((this.flags & 2) != 0) {
						resultValues = new Object[1];
						resultValues[0] = pimItems.getItem(0);
					} else {
						resultValues = new Object[1];
						resultValues[0] = pimItems;
					}
				}
			}
		} catch (Exception ex) {
			resultValues = null;
		} finally {
			releaseTask();
			if (resultValues == null) reset();

			final Object[] items = resultValues;
			// The busy bit is cleared only inside the posted runnable, so new getFirst or getNext
			// calls are refused until that runnable has run.
			PlaybackSession.config.post(new Runnable() {
				public final void run() {
					synchronized (FileListLoader.this) {
						FileListLoader.setFlags(FileListLoader.this, FileListLoader.getFlags(FileListLoader.this) & ~1);
					}
					FileListLoader.getContext(FileListLoader.this).callFunction("onItems", items);
				}
			});
		}
	}

	/**
	 * Adds a dot plus the part after the prefix: with prefix "image/", "image/png" adds ".png". A
	 * type ending in "/" plus an extension already listed adds nothing, and neither does the bare
	 * prefix.
	 */
	private static void collectTypes(String type, String prefix, Vector list) {
		if (type.startsWith(prefix)) {
			int j = 0;
			while (j < list.size() && !type.endsWith("/" + ((String)list.elementAt(j)).substring(".".length()))) {
				j++;
			}
			if (j == list.size() && type.length() > prefix.length()) {
				list.addElement("." + type.substring(prefix.length()));
			}
		}
	}

	/**
	 * A first argument of undefined selects single-item mode with a count of 1; otherwise that
	 * argument converted to an int is the count.
	 */
	private synchronized void start(ArgList args) {
		this.flags = BitUtil.setBit(this.flags, 2, args.get(0) == ScriptRuntime.UNDEFINED);
		this.remaining = (this.flags & 2) != 0 ? 1 : ScriptRuntime.toInt32(args.get(0));
		this.pendingTask = new MessageLoop();
		this.pendingTask.post(this);
	}

	private void reset() {
		this.entries = null;
		this.pendingDirs = null;
		this.currentLocation = null;
	}

	private static boolean endsWithAny(String inputStr, String[] suffixes) {
		for (String suffix : suffixes) {
			String end = suffix;
			int endLen = end.length();
			int len = inputStr.length();
			if (len >= endLen && inputStr.substring(len - endLen).equalsIgnoreCase(end)) {
				return true;
			}
		}
		return false;
	}

	private static String getContentTypePrefix(int pimType) throws IllegalArgumentException {
		switch (pimType) {
			case 1: return "image/";
			case 2: return "audio/";
			case 3: return "video/";
			case 0:
			default:
				throw new IllegalArgumentException(FileListLoader.class.getName() + ".getContentTypePrefixForPIMType: no MIME prefix for PIM type: " + pimType);
		}
	}

	/**
	 * Type 0 looks only for the manifest file name; other types get suffixes from the MIME types
	 * the media Manager supports for "file". For images, png and jpg go in first, so they are
	 * present even if the device omits them. Each list is built once and cached per type.
	 */
	private static String[] getFilterList(int pimType) {
		if (!UrlBuilder.isValidType(pimType)) {
			throw new IllegalArgumentException(FileListLoader.class.getName() + ".getFilterList: invalid PIM type: " + pimType);
		}
		if (filterCache[pimType] == null) {
			String[] filterList = null;
			if (pimType == 0) {
				filterList = new String[1];
				filterList[0] = PackageManifest.manifestFileName;
			} else {
				String[] mimeTypes = Manager.getSupportedContentTypes("file");
				String prefix = getContentTypePrefix(pimType);
				Vector mimeTypeList = new Vector(mimeTypes.length);
				if (pimType == 1) {
					collectTypes(prefix + "png", prefix, mimeTypeList);
					collectTypes(prefix + "jpg", prefix, mimeTypeList);
				}
				for (String mimeType : mimeTypes) {
					collectTypes(mimeType, prefix, mimeTypeList);
				}
				filterList = new String[mimeTypeList.size()];
				for (int i = 0; i < filterList.length; i++) {
					filterList[i] = (String)mimeTypeList.elementAt(i);
				}
			}
			filterCache[pimType] = filterList;
		}
		return filterCache[pimType];
	}

	/**
	 * Returns false and does nothing while a batch runs; otherwise drops any old traversal and
	 * starts from the root.
	 */
	private Object getFirst(ArgList args) {
		synchronized (this) {
			if ((this.flags & 1) != 0) {
				return Boolean.FALSE;
			}
			this.flags |= 1;
		}
		reset();

		this.pendingDirs = new ObjectQueue(10, 10);
		start(args);
		return Boolean.TRUE;
	}

	/**
	 * Also refused when no traversal is open, as after a batch that found nothing.
	 */
	private Object getNext(ArgList args) {
		synchronized (this) {
			if ((this.flags & 1) != 0 || (this.entries == null)) {
				return Boolean.FALSE;
			}
			this.flags |= 1;
		}
		start(args);
		return Boolean.TRUE;
	}

	private void releaseTask() {
		MessageLoop task = null;
		synchronized (this) {
			task = this.pendingTask;
			this.pendingTask = null;
		}

		if (task != null) {
			task.shutdown();
		}
	}

	/**
	 * Lists every entry, hidden ones included, and keeps only the enumeration; the connection is
	 * closed at once and close failures are ignored.
	 */
	private void openDirectory() throws Exception {
		FileConnection fc = null;
		try {
			fc = (FileConnection)Connector.open(this.currentLocation.getUrl(), Connector.READ);
			this.entries = fc.list("*", true);
		} finally {
			if (fc != null) {
				try {
					fc.close();
				} catch (IOException ioe) {
				}
			}
		}
	}

	public static int setFlags(FileListLoader fileListLoader, int i) {
		fileListLoader.flags = i;
		return i;
	}

	public static int getFlags(FileListLoader fileListLoader) {
		return fileListLoader.flags;
	}

	public static Context getContext(FileListLoader loader) {
		return loader.context;
	}
}

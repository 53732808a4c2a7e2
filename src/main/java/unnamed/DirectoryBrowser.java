/*
 * Lists remote directories and local file systems, and copies remote files and folder trees to a
 * local destination. loadListing fetches a listing page on a loader, parses its links into a List,
 * and then either shows it or hands it to pasteDirectory. pasteDirectory walks the entries,
 * calling pasteFile for files and browse for subfolders, so copying recurses with an increasing
 * depth. The loader and cancelled fields are shared, under the object's lock, with cancel(), which
 * can stop a running download from another thread. A small most-recent URL list is also kept on
 * disk, written with writeUTF and read back with readUTF.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class DirectoryBrowser
{
    private SwfLauncher midlet;

    /**
     * Receives FileBrowser screens from onEvent.
     */
    public MessageLoop navigator = new MessageLoop();


    /**
     * Used by browse when it is given a null url.
     */
    public String currentUrl;

    /**
     * The download in progress, if any; set and cleared under the object lock so that cancel() can
     * reach it.
     */
    private CachedLoader loader;

    /** Directory target for downloading an http listing
     * Where to paste files during directory copy operation
     */
    private String targetFolder;

    /**
     * Set by cancel() and polled by loadListing and the copy loop in pasteDirectory; loadListing
     * and pasteFile reset it before each download.
     */
    private boolean cancelled;

    public String baseUrl = "http://dev.sample.example/demo/test/midlets/";

    public DirectoryBrowser(SwfLauncher midlet)
    {
        this.midlet = midlet;
    }

    /**
     * Stops the active loader, if there is one, and raises the flag that the listing and copy
     * loops check to stop.
     */
    public final synchronized void cancel()
	{
        // If in progress, wake up the download process thread                    
        if (null != loader)
        {
            loader.cancelLoad();
        }
        cancelled = true;
    }

    /**
     * Clears all state; navigator is null afterwards, so onEvent must not be called once this has
     * run.
     */
    public final synchronized void dispose()
	{
        navigator.shutdown();
		navigator = null;
        currentUrl = null;
		loader = null;
        targetFolder = null;
		baseUrl = null;
    }

    /** Check for existence of recent URL file
     */
    public static boolean hasRecentUrls()
	{
        // Just need to find one
        return 0 < readRecentUrls(1).size();
    }

    public static String getSchemeHost(String url)
    {
        final String scheme = "http://";
        String schemeAuthority = url.substring(scheme.length());
        int pathPos = schemeAuthority.indexOf('/');
        if (pathPos != -1)
        {
            schemeAuthority = url.substring(0, pathPos + scheme.length());
        }
        else
        {
            schemeAuthority = "";
        }

        return schemeAuthority;
    }

	/**
	 * Records the URL in the recent list, then loads it on a new thread so the caller is not
	 * blocked.
	 */
	public final void openUrl(final String url)
    {
        // Save it on disk in case of later use
        AppController.initialize();
        addRecentUrl(url);

        new Thread(
            new Runnable()
            {
                public void run()
				{
                    getMidlet(DirectoryBrowser.this).loadUrl(url);
                }
            }
            ).start();
    }

	/**
	 * Downloads scheme plus rootPath, fills aList with the links found in the page, and returns
	 * whether that succeeded; on success processListing runs from the finally block.
	 */
	public final boolean loadListing(String scheme, String rootPath, List aList, final int depth)
	{
		AppController.getUi().showReadingDirectory(rootPath);

		boolean success = true;
		String url = new StringBuffer(scheme).append(rootPath).toString();
        // Try loading it from the network
		DirectLoader newLoader = new DirectLoader(url, null, null, 0);

        // Publishing the loader under the lock lets a concurrent cancel() reach this download.
        synchronized (this)
        {
            cancelled = false;
            loader = newLoader;
        }
        newLoader.load();

        InputStream conIn = null;
        final ProgressForm progressForm =
            (ProgressForm) AppController.getUi().getScreen(9);
        try
        {
            // Polls every 500 ms, feeding progress screen 9, until the loader reports that it is
            // saved.
            while (!newLoader.isSaved())
            {
                progressForm.setProgress(newLoader.getLength(), (int) newLoader.expectedLength);

                // Wait for the loader to finish, updating the progress
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException intEx)
                {
                }
            }

            synchronized (this)
            {
                // An empty result or a cancellation during the wait counts as failure.
                success = (0 < newLoader.getLength()) && !cancelled;
            }

            if (success)
            {
                byte[] dir = newLoader.getData();
                conIn = new ByteArrayInputStream(dir);

// skip anything before the start of the HTML document
int start = new String(dir).indexOf("<html>");
	// Falls back to "<head>" when no "<html>" tag is found; if neither is found, the parser starts
	// from the first byte.
	if (start < 0)
	{
		start = new String(dir).indexOf("<head>");
	}
if (0 <= start)
{
	conIn.skip(start);
}

                synchronized (aList)
                {
                    aList.deleteAll();
                    aList.setTitle(rootPath);
                }

				SAXParserFactory factory = SAXParserFactory.newInstance();
				try
				{
					// Turns off external entity resolution; a parser that does not support these
					// features throws, and that is ignored.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (Exception featureEx)
				{
					// The parser does not support these features
				}
				SAXParser parser = factory.newSAXParser();

				// LinkListHandler adds the parsed links to aList.
				parser.parse(conIn, new LinkListHandler(aList));
            }
            else if (!cancelled)
			{
				// A failure that was not caused by cancel() becomes an error alert in the catch
				// block below.
				throw new Exception("Check connectivity.");
            }
            else
            {
                AppController.getUi().showAlert(
                    "Reading Directory",
                    "Cancelled.", null,
                    AlertType.CONFIRMATION);
            }
        }
		catch (Exception ioEx)
		{
			success = false;
			// Also stops the loader and sets the cancelled flag.
			cancel();
			AppController.getUi().showAlert(
                    "Can't show directory", ioEx.getMessage(),
                    null,
                    AlertType.ERROR);
        }
		finally
		{
			if (conIn != null)
			{
				try
				{
					conIn.close();
				}
				catch (IOException ex)
				{
				}
			}

            synchronized (this)
            {
                // Clears the loader so that a later cancel() does not act on a finished download.
                loader = null;
            }
            if (success)
			{
				processListing(scheme, rootPath, aList, depth);
            }
        }

		return success;
    }

	/**
	 * Fills aList with the file system roots when rootPath is "/", otherwise with ".." followed by
	 * the entries of that folder; errors are shown as an alert.
	 */
	public static void listFileSystem(String rootPath, FileBrowser aList)
    {
		FileConnection fc = null;

        synchronized (aList)
        {
            aList.deleteAll();
            aList.setTitle(rootPath);
        }

		try
		{
			Enumeration entries;

			if ("/".equals(rootPath))
			{
				entries = FileSystemRegistry.listRoots();
				synchronized (aList)
				{
					while (entries.hasMoreElements())
					{
						// Root names get a leading '/' so that they read as paths.
						aList.append('/' + (String) entries.nextElement(), null);
					}
				}
			}
			else
			{
				fc = (FileConnection) Connector.open("file://" + rootPath, Connector.READ);
				entries = fc.list();

				synchronized (aList)
				{
					aList.append("..", null);

					while (entries.hasMoreElements())
					{
						String next = (String) entries.nextElement();
						aList.append(next, null);
					}
                }
			}

            aList.addCommands();
        }
		catch (Exception ioEx)
		{
			AppController.getUi().showAlert(
                    "Can't show directory", ioEx.getMessage(),
                    null,
                    AlertType.ERROR);
        }
		finally
		{
			if (fc != null)
			{
				try
				{
					fc.close();
				}
				catch (IOException ex)
				{
				}
			}
        }
    }

    /**
     * Only events 5 and 6 are acted on; they pass the displayable, which must be a FileBrowser, to
     * the navigator.
     */
    public final void onEvent(int event, Displayable displayable)
    {
        switch (event)
        {
            case 5:
            case 6:
                navigator.post((FileBrowser) displayable);
                break;
            default:
                break;
        }
    }

    /**
     * A URL ending in '/' that does not start with '/' is listed into a fresh List and then copied
     * into destination; any other URL is copied as a single file.
     */
    public final void browse(String url, String destination, int depth)
    {
        if (url == null)
        {
            url = currentUrl;
        }
        // A relative folder url: list it and paste its content
        if (url.endsWith("/") && url.charAt(0) != '/')
        {
            String scheme = getSchemeHost(url);
            String rootPath = url.substring(scheme.length());
            // A plain List rather than a FileBrowserList makes processListing copy the entries
            // instead of showing them.
            List aList = new List("", List.IMPLICIT);
            targetFolder = destination;
            loadListing(scheme, rootPath, aList, depth);
            return;
        }
        pasteFile(url, destination, depth);
    }

	private void processListing(String scheme, String rootPath, List aList, final int depth)
    {
		// A FileBrowserList means the listing was for display, so the file list screen is shown.
		if (aList instanceof FileBrowserList)
		{
			AppController.getUi().showFileList();
        }
		else
		{
			pasteDirectory(scheme, rootPath, aList, depth);
        }
    }

	/**
	 * Copies every file of a listed folder into targetFolder plus the folder's leaf name, and
	 * recurses into relative subfolders; entries with ".." segments and absolute entries are
	 * skipped.
	 */
	private void pasteDirectory(String scheme, String rootPath, List aList, final int depth)
    {
		final int length = aList.size();

        // Get the leaf name
		String leaf = rootPath.substring(rootPath.lastIndexOf('/', rootPath.length() - 2) + 1);

		String dest = new StringBuffer(targetFolder).append(leaf).toString();

        int i = 0;
        try
        {
            // Create the destination folder if needed

			if (!FileUtil.fileExists(dest))
			{
				FileUtil.createFile(dest);
            }

            // The cancelled flag is checked before each entry, so cancel() stops the copy between
            // files.
            for (i = 0; i < length && !cancelled; ++i)
            {
                String badItem = aList.getString(i);

                // skip links that climb out of the listed folder
                if (hasParentSegment(badItem))
                {
                    continue;
                }

				StringBuffer source = new StringBuffer(scheme);
				source.append(rootPath);
				source.append(badItem);

				if (!badItem.endsWith("/") && '/' != badItem.charAt(0))
                {
					// A relative file name is copied into dest.
					pasteFile(source.toString(), dest, depth + 1);
                }
				else if ('/' != badItem.charAt(0))
                // skip absolute links
                {
                    // Else it's a folder so recurse
                    targetFolder = dest;
					// browse lists the subfolder and copies it into dest plus its own leaf name.
					browse(source.toString(), targetFolder, depth + 1);
                }
            }
			// Only the outermost call, at depth 0, returns to the home screen.
			if (0 == depth && !cancelled)
			{
				AppController.getUi().goHome();
			}
        }
		catch (Exception ioEx)
		{
			AppController.getUi().showAlert(
                    "Can't paste directory to: " + dest, ioEx.getMessage(),
                    null,
                    AlertType.ERROR);
        }
    }

	/**
	 * Downloads one file into destination while updating progress screen 8; at depth 0, a
	 * successful copy returns to the home screen.
	 */
	private void pasteFile(String fullURL, String destination, final int depth)
	{
		// The leaf is the text after the last '/', and is used only for the screen title and the
		// cancel alert.
		String leaf = fullURL.substring(fullURL.lastIndexOf('/') + 1);

        synchronized (this)
        {
            cancelled = false;
        }
        boolean success = true;
		AppController.getUi().showDownloading(leaf);

        final ProgressForm progressForm =
            (ProgressForm) AppController.getUi().getScreen(8);

        try
        {
			CachedLoader source = PlayerController.createSource(fullURL, null, null, 0);

            synchronized (this)
            {
                loader = source;
            }

			FileUtil.copyDocument(
                source, destination,
				new ProgressListener()
				{
					public void onProgress(long bytesRead, long expectedLength) throws IOException
					{
						progressForm.setProgress((int) bytesRead, (int) expectedLength);
                    }

                    public void onComplete()
                    {
                    }

                    public void onError(Throwable ex)
                    {
                    }
                });

			// A zero-length source counts as missing unless the copy was cancelled, in which case
			// only a confirmation alert is shown.
			success = (0 < source.getLength()) && !cancelled;

			if (!success && !cancelled)
            {
				throw new Exception(new StringBuffer("Source not found or empty file: ").append(fullURL).toString());
            }

			if (!success)
            {
                AppController.getUi().showAlert(
                        leaf,
                        "Cancelled.", null,
                        AlertType.CONFIRMATION);
            }
        }
        catch (Exception ex)
        {
            success = false;

            cancel();

			AppController.getUi().showAlert(
                    "Paste Failed",
                    ex.getMessage(),
                    null, // no image
                    AlertType.ERROR
                    );
        }
        finally
        {
            synchronized (this)
            {
                loader = null;
            }
            if (success)
			{
				if (0 == depth)
				{
					AppController.getUi().goHome();
				}
			}
        }
    }

    /**
     * Examples: "..", "../x", "x/.." and "a/../b" all return true, while "a..b/" returns false.
     */
    private static boolean hasParentSegment(String path)
    {
        return "..".equals(path)
            || path.startsWith("../")
            || path.endsWith("/..")
            || path.indexOf("/../") != -1;
    }

    private static String recentFilePath()
    {
        return new StringBuffer(AppConfig.rootPath).append("recent.txt").toString();
    }

    /**
     * Reads at most maxCount URLs from the recent file, in their stored order; a missing or empty
     * file, the end of the file, or any I/O error returns whatever has been read so far.
     */
    public static Vector readRecentUrls(final int maxCount)
	{
        DataInputStream reader = null;
        FileConnection fc = null;

        Vector result = new Vector(4);
        try
        {
            // Read the MRU list from disk
            fc = (FileConnection) Connector.open(
                recentFilePath(),
                Connector.READ_WRITE);

            if (fc.exists() && 0 < fc.fileSize())
            {
                reader = fc.openDataInputStream();
            }

            if (null != reader)
            {
                while (result.size() < maxCount)
                {
                    String path = reader.readUTF();
                    // guard against a corrupted file
                    if (path.length() > 512)
                    {
                        throw new IOException(
                            DirectoryBrowser.class.getName() +
                            ".readRecentURLList: File " + recentFilePath() +
                            " appears to be corrupted.");
                    }

                    result.addElement(path);
                }
            }
        }
        catch (EOFException ex)
        {
        }
        catch (IOException ex)
		{
		}
		finally
		{
			if (reader != null)
            {
				try
				{
                    reader.close();
                }
				catch (IOException ex)
				{
                }
            }
            if (fc != null)
            {
                try
                {
                    fc.close();
                }
                catch (IOException ex)
                {
                }
            }
        }

        return result;
    }

    /**
     * Puts url first and keeps up to three older entries that differ from it ignoring case, so [a,
     * b, c, d] with "B" becomes [B, a, c, d].
     */
    private static void addRecentUrl(String url)
    {
        Vector recent = readRecentUrls(4);
        Vector fresher = new Vector(4);
        fresher.addElement(url);

        // Copy list minus the duplicate
        int count = recent.size();
        for (int i = 0; i < count && fresher.size() < 4; ++i)
        {
            String old = (String) recent.elementAt(i);
			if (!url.equalsIgnoreCase(old))
            {
                fresher.addElement(old);
            }
        }

        writeRecentUrls(fresher);
    }

    /**
     * Rewrites the recent file with one writeUTF entry per URL, which matches the readUTF loop in
     * readRecentUrls; I/O errors are ignored.
     */
    private static void writeRecentUrls(Vector urls)
	{
        DataOutputStream writer = null;
        FileConnection fc = null;

        try
        {
            // Save the MRU list to disk
            fc = FileUtil.openNewFile(recentFilePath());
            writer = fc.openDataOutputStream();

            if (null != writer)
            {
                int count = urls.size();
                for (int i = 0; i < count; ++i)
                {
                    String recent = (String) urls.elementAt(i);
                    writer.writeUTF(recent);
                }
            }
        }
        catch(IOException ex)
        {
        }
        finally
		{
			if (null != writer)
			{
				try
				{
					writer.close();
				}
				catch (IOException closeEx)
				{
				}
			}
			if (null != fc)
			{
				try
				{
					fc.close();
				}
				catch (IOException closeEx)
				{
				}
			}
        }
    }

	/**
	 * Static accessor used by the Runnable in openUrl to reach the private midlet field.
	 */
	public static SwfLauncher getMidlet(DirectoryBrowser browser)
	{
		return browser.midlet;
	}

}

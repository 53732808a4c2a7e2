/*
 * Static file helpers built on the FileConnection API. copyDocument streams a loaded document into
 * a ".tmp" file and renames it over the target only after the copy checks pass; on failure it
 * deletes the temporary file. The other helpers create a file or a directory chain, recreate a
 * file empty, delete a file or a whole tree, and test for existence. Each one opens its own
 * connection and closes it in a finally block, ignoring errors from close.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtil
{
	static
	{
		System.getProperty("file.separator").charAt(0);
	}

	// Copies the loaded document to a file through a temporary file; returns the copied length
	public static long copyDocument(CachedLoader loader, String path, ProgressListener listener)
			throws Exception
	{
		if(loader == null)
			throw new IOException(FileUtil.class.getName() + ".copy: Can't open source document");
		boolean copied = false;
		String url = loader.getUrl();
		// A path ending in '/' names a directory, so the last segment of the loader's URL is
		// appended. For example, "dir/" with URL ".../a/b.swf" becomes "dir/b.swf".
		if(path.charAt(path.length() - 1) == '/')
		{
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			path = path + fileName;
		}
		String tmpPath = path + ".tmp";
		FileConnection connection = null;
		OutputStream stream = null;
		try
		{
			try
			{
				// A stale temporary file from an earlier run is removed first. The failure when
				// none exists is ignored.
				deleteFile(tmpPath);
			}
			catch(Exception exception)
			{
				//ignore
			}
			connection = (FileConnection)Connector.open(tmpPath, Connector.WRITE);
			connection.create();
			if((stream = connection.openOutputStream()) == null)
				throw new IOException(FileUtil.class.getName() + ".copy: can't open output stream for: " + tmpPath);
			loader.loadInto(stream, listener);
			// Cacheable loaders count as copied when they report a positive length.
			if(loader.isCacheable())
				copied = loader.getLength() > 0;
			else
			if(loader instanceof DirectLoader)
			{
				DirectLoader httpreq = (DirectLoader)loader;
				// Polls every 500 ms with no time limit until the loader reports it has saved.
				do
				{
					if(loader.isSaved())
						break;
					try
					{
						Thread.sleep(500L);
					}
					catch(InterruptedException interruptedexception1) { }
				} while(true);
				int len = (int)httpreq.expectedLength;
				int wantedLen = httpreq.getLength();
				// Copied only when some data arrived, and that length matches the expected one or
				// none was expected, and the loader is valid. For example, expected 0 and got 1200
				// passes; expected 1500 and got 1200 fails.
				copied = wantedLen > 0 && ( wantedLen== len || len == 0)
						&& httpreq.isValid();
			}
			// Loaders that are neither cacheable nor DirectLoader leave copied false and end here.
			if(!copied)
				throw new IOException("Unsuccessful http copy");
			// Closed before the rename so all written data is flushed into the temporary file.
			stream.close();
			stream = null;
			if(fileExists(path))
				deleteFile(path);
			// rename takes a bare name, so only the last path segment of the target is passed.
			connection.rename(path.substring(path.lastIndexOf('/') + 1));
		}
		catch(Exception exception)
		{
			// Any failure cancels the loader's transfer before the exception propagates.
			loader.cancelLoad();
			throw exception;
		}
		finally
		{
			if(stream != null)
				try
				{
					stream.close();
				}
				catch(IOException ioexception) { }
			if(connection != null)
				try
				{
					connection.close();
				}
				catch(IOException ioexception) { }
			// The partial temporary file is removed whenever the copy did not pass.
			if(!copied)
				try
				{
					deleteFile(tmpPath);
				}
				catch(Exception exception1) { }
		}
		if(copied)
			return loader.getLength();
		else
			return 0L;
	}

	public static void createFile(String s) throws IOException, SecurityException
	{
		if(s == null || s.length() == 0)
		{
			throw new IOException(FileUtil.class.getName() + ".create: invalid url: " + s);
		} else
		{
			// A trailing '/' means the whole directory chain is created instead of a file.
			if(s.charAt(s.length() - 1) == '/')
			{
				createDirectories(s);
				return;
			}
			FileConnection connection = null;
			try
			{
				connection = (FileConnection)Connector.open(s, Connector.WRITE);
				connection.create();
			}
			finally
			{
				if(connection != null)
					try
					{
						connection.close();
					}
					catch(IOException ioexception) { }
			}
			return;
		}
	}

	public static FileConnection openNewFile(String s)
	throws IllegalArgumentException, ConnectionNotFoundException, IOException, SecurityException
	{
		// Opened for read and write so an existing file can be tested, deleted and created again
		// through the same connection.
		FileConnection connection = (FileConnection)Connector.open(s, Connector.READ_WRITE);
		try
		{
			if(connection.exists())
			{
				// Made writable first so a read-only file can still be deleted.
				connection.setWritable(true);
				connection.delete();
			}
			// On success the connection stays open for the caller, who must close it. On failure
			// it is closed before the exception is rethrown.
			connection.create();
		}
		catch(IOException ioexception)
		{
			try
			{
				connection.close();
			}
			catch(IOException ioexception1) { }
			throw ioexception;
		}
		catch(SecurityException securityexception)
		{
			try
			{
				connection.close();
			}
			catch(IOException ioexception2) { }
			throw securityexception;
		}
		return connection;
	}

	// Creates each missing directory along the path, e.g. file:///dir1/dir2/
	private static void createDirectories(String s)
	throws IOException
	{
		int j = 0;
		int i;
		boolean created = false;
		if((i = s.indexOf("://")) >= 0)
			i += "://".length() + 1;
		do
		{
			// Stops when no further '/' follows position i.
			if((j = s.indexOf('/', i)) <= 0)
				break;
			FileConnection connection = null;
			created = false;
			try
			{
				// Every prefix up to and including the next '/' is opened and created if missing.
				// Errors for one level are swallowed, so the scan still tries deeper levels.
				connection = (FileConnection)Connector.open(s.substring(0, j + 1));
				if(!connection.exists())
					connection.mkdir();
				created = true; // the directory exists now (made or already there)
			}
			catch(IllegalArgumentException illegalargumentexception) { }
			catch(IOException ioexception) { }
			catch(SecurityException securityexception) { }
			finally
			{
				if(connection != null)
					try
					{
						connection.close();
					}
					catch(IOException ioexception1) { }
			}
			i = j + 1;
		} while(true);
		// Only the deepest level's outcome decides whether this throws.
		if(!created)
			throw new IOException("Can't create directory: " + s);
		else
			return;
	}

	public static void deleteFile(String s)
	throws IOException
	{
		FileConnection connection = null;
		try
		{
			connection = (FileConnection)Connector.open(s, Connector.WRITE);
			connection.setWritable(true);
			connection.delete();
		}
		finally
		{
			if(connection != null)
				try
				{
					connection.close();
				}
				catch(IOException ioexception) { }
		}
	}

	public static void deleteTree(String s)
	throws IOException
	{
		FileConnection connection = null;
		Enumeration enu;
		try
		{
			// The listing is taken and the connection closed before any recursion, so only one
			// connection is open at each level.
			connection = (FileConnection)Connector.open(s, Connector.READ);
			// The true flag includes hidden entries, so the directory can be emptied fully before
			// it is deleted.
			enu = connection.list("*", true);
		}
		finally
		{
			if(connection != null)
				try
				{
					connection.close();
				}
				catch(IOException ioexception) { }
		}
		do
		{
			if(!enu.hasMoreElements())
			{
				break;
			}

			String entry = (String)enu.nextElement();
			// Entry names are appended directly to s, so s is expected to end in '/'. Names ending
			// in '/' are subdirectories and are deleted recursively.
			if(entry.endsWith("/"))
				deleteTree(s + entry);
			else
				deleteFile(s + entry);
		} while(true);
		// The directory itself goes last, once its contents are gone.
		deleteFile(s);
	}

	public static boolean fileExists(String s)
	throws IOException
	{
		FileConnection connection = null;
		try
		{
			connection = (FileConnection)Connector.open(s, Connector.READ);
			return connection.exists();
		}
		finally
		{
			if(connection != null)
				try
				{
					connection.close();
				}
				catch(IOException ioexception) { }
		}
	}

}

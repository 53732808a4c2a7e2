package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * A simple file browser for absolute filesystem paths.
 */
public final class FileBrowser extends List implements Runnable
{
	/** Browser mode */
	public final int mode;
	private String currentPath;
	private String selectedName;

	public Command openCommand;
	public Command pasteCommand;
	public Command backCommand;

	/**
	 * Creates a browser rooted at the given file URL.
	 */
	public FileBrowser(String startUrl, int mode)
	{
		super(startUrl.substring("file://".length()), List.IMPLICIT);

		currentPath = startUrl.substring("file://".length());
		this.mode = mode;
	}

	/**
	 * Starts navigation to the current directory.
	 */
	public final void openCurrent()
	{
		String location;

		synchronized (this)
		{
			location = "file://" + currentPath;
		}

		final DirectoryBrowser directoryBrowser = AppController.get();
		directoryBrowser.navigator.post(new Runnable()
		{
			private final DirectoryBrowser browser;
			private final String      path;

			/**
			 * Immutable snapshot of the target path.
			 */
			{
				browser = directoryBrowser;
				path = location;
			}

			/**
			 * Executes the browse action.
			 */
			public final void run()
			{
				browser.browse(null, path, 0);
			}
		});
	}

	/**
	 * Builds UI commands based on browser mode.
	 */
	public final void addCommands()
	{
		if (mode == 5)
		{
			openCommand = new Command("Launch", Command.OK, 1);
			backCommand = new Command("Back", Command.CANCEL, 1);
		}
		else
		{
			openCommand = new Command("Open", Command.OK, 1);
			pasteCommand = new Command("Paste", Command.ITEM, 2);
			backCommand = new Command("Back", Command.CANCEL, 3);
			addCommand(pasteCommand);
		}

		setSelectCommand(openCommand);
		addCommand(openCommand);
		addCommand(backCommand);
	}

	/**
	 * Handles selection and either navigates or opens a file.
	 */
	public final FileBrowser openSelected()
	{
		FileBrowser next;
		int     idx;
		StringBuffer val;

		next = this;
		idx = -1;

		synchronized (this)
		{
			idx = getSelectedIndex();

			if (idx >= 0)
			{
				selectedName = getString(idx);
			}
		}

		if (idx >= 0)
		{
			if (selectedName.endsWith("/") || selectedName.equals(".."))
			{
				next = new FileBrowser("file://" + currentPath, mode);
				next.navigate(selectedName);
			}
			else
			{
				val = new StringBuffer("file://");

				synchronized (this)
				{
					val.append(currentPath);
				}

				val.append(selectedName);
				AppController.getUi().onUrlEntered(val.toString());
			}
		}

		return next;
	}

	/**
	 * Reloads the list contents for the current path.
	 */
	public final void run()
	{
		String path;

		synchronized (this)
		{
			path = currentPath;
		}

		AppController.get();
		DirectoryBrowser.listFileSystem(path, this);
	}

	/**
	 * Updates the current path based on a selected entry.
	 */
	private void navigate(String name)
	{
		synchronized (this)
		{
			if (name.equals(".."))
			{
				int idx;

				if ((idx = currentPath.lastIndexOf('/', currentPath.length() - 2)) != -1)
				{
					currentPath = currentPath.substring(0, idx + 1);
				}
				else
				{
					currentPath = "/";
				}
			}
			else if (currentPath.equals("/"))
			{
				currentPath = name;
			}
			else
			{
				currentPath = currentPath + name;
			}
		}

		AppController.get().navigator.post(this);
	}
}

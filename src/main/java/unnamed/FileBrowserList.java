/*
 * An LCDUI list for one directory of a remote URL, which is split into a scheme-and-host base and
 * a path. Selecting a file entry hands the full URL to the UI; selecting a directory creates a new
 * list for it. Listings load through runnables posted to the DirectoryBrowser navigator.
 * currentPath and selectedItem are read and written while synchronized on the list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public final class FileBrowserList extends List {

	public final Command selectCommand = new Command("Select", Command.OK, 1);
	public final Command copyCommand = new Command("Copy", Command.ITEM, 2);
	public final Command backCommand = new Command("Back", Command.CANCEL, 3);
	private final String baseUrl;
	private String currentPath;
	private String selectedItem;

	public FileBrowserList(String url) {
		super(url.substring(url.indexOf("/", "http://".length())), List.IMPLICIT);
		baseUrl = DirectoryBrowser.getSchemeHost(url);
		// The path is everything after the base, so base plus currentPath rebuilds the URL.
		currentPath = url.substring(baseUrl.length());
		setSelectCommand(selectCommand);
		addCommand(selectCommand);
		addCommand(copyCommand);
		addCommand(backCommand);
	}

	public final FileBrowserList open(boolean forced) {
		int selectedIndex;
		FileBrowserList browserList = this;
		synchronized (this) {
			selectedIndex = getSelectedIndex();
			if (selectedIndex >= 0)
				selectedItem = getString(selectedIndex);
		}
		// With no selection, nothing happens and this list is returned.
		if (selectedIndex >= 0) {
			StringBuffer sb = new StringBuffer(baseUrl);
			synchronized (this) {
				sb.append(currentPath);
			}
			// An entry is treated as a file unless it ends or starts with "/"; forced opens even a
			// directory as a URL.
			if (forced || !selectedItem.endsWith("/") && selectedItem.charAt(0) != '/') {
				sb.append(selectedItem);
				AppController.getUi().onUrlEntered(sb.toString());
			} else {
				// The new list starts at the current URL and then navigates to the entry. The
				// caller gets the new list, not this one.
				browserList = new FileBrowserList(sb.toString());
				browserList.navigate(selectedItem);
			}
		}
		return browserList;
	}

	public final void reload() {
		String path;
		synchronized (this) {
			path = currentPath;
		}
		DirectoryBrowser directoryBrowser = AppController.get();
		Runnable r = new Runnable() {
			private final DirectoryBrowser browser;
			private final String pathValue;
			private final FileBrowserList list;
			private final FileBrowserList owner;

			{
				owner = FileBrowserList.this;
				browser = directoryBrowser;
				pathValue = path;
				list = FileBrowserList.this;
			}

			@Override
			public void run() {
				// Reloads the path captured when reload was called, into this same list.
				browser.loadListing(FileBrowserList.getBaseUrl(owner), pathValue, list, 0);
			}
		};
		directoryBrowser.navigator.post(r);
	}

	private void navigate(String target) {
		String fullPath;
		synchronized (this) {
			// An absolute entry replaces the path, while a relative one is appended. For example,
			// "/docs/" plus "img/" gives "/docs/img/".
			if (target.charAt(0) == '/')
				fullPath = target;
			else
				fullPath = currentPath + target;
		}
		DirectoryBrowser directoryBrowser = AppController.get();
		Runnable r = new Runnable() {
			private final DirectoryBrowser browser;
			private final String pathValue;
			private final FileBrowserList list;
			private final FileBrowserList owner;

			{
				owner = FileBrowserList.this;
				browser = directoryBrowser;
				pathValue = fullPath;
				list = FileBrowserList.this;
			}

			@Override
			public void run() {
				// The path is saved only if loadListing returns true, so a failed load keeps the
				// previous directory.
				if (browser.loadListing(FileBrowserList.getBaseUrl(owner), pathValue, list, 0))
					synchronized (owner) {
						FileBrowserList.setCurrentPath(owner, pathValue);
					}
			}
		};
		directoryBrowser.navigator.post(r);
	}

	public static String getBaseUrl(FileBrowserList list) {
		return list.baseUrl;
	}

	public static String setCurrentPath(FileBrowserList list, String value) {
		list.currentPath = value;
		return value;
	}
}

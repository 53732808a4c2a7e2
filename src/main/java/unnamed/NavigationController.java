/*
 * Drives the launcher's screen flow for a MIDlet. It builds each screen lazily into the screens
 * array, keyed by the SCREEN_ ids, and receives every command as their CommandListener, routing it
 * to one handler by screen identity. Handlers move on through showScreen, which creates the
 * screen, records it in the three-entry screenHistory, then makes it current and reports it to
 * AppController. Progress forms, the local path picker and the host screen are transient: they
 * replace the top of the history instead of pushing onto it, so back and alert navigation skip
 * over them. Handlers fetch their screen while synchronized on this and act on it after releasing
 * the lock.
 */
package unnamed;

import com.quadarix.hosts.cldc.SwfMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class NavigationController implements CommandListener{
	/**
	 * Recent screen ids, newest first: [0] is the current screen, and -1 marks an empty entry.
	 */
	private int[] screenHistory = {-1, -1, -1};
	private static final int SCREEN_LAUNCHER = 0;
	private static final int SCREEN_LAUNCH_MENU = 1;
	private static final int SCREEN_URL_FORM = 2;
	private static final int SCREEN_DOWNLOAD_MENU = 3;
	private static final int SCREEN_HTTP_URL = 4;
	private static final int SCREEN_ROOT_PATH = 5;
	private static final int SCREEN_LOCAL_PATH = 6;
	private static final int SCREEN_BROWSER_FILE_LIST = 7;
	private static final int SCREEN_DOWNLOAD_PROGRESS = 8;
	private static final int SCREEN_READ_PROGRESS = 9;
	private static final int SCREEN_SWF_HOST = 10; 
	/**
	 * One slot per SCREEN_ id from 0 to 12; a null slot is rebuilt by createScreen on the next
	 * showScreen.
	 */
	private Displayable[] screens = new Displayable[13]; 
	private static final int SCREEN_HARDWARE = 11;
	private static final int SCREEN_RECENTS = 12;
	
	private SwfMidlet midlet;
	
	public NavigationController(SwfMidlet midlet){
		this.midlet = midlet;
	}
	
	public final void commandAction(Command command, Displayable screen){
		// Screens are matched by reference, so a command from a screen no longer stored in its
		// slot matches no branch and is dropped.
		try{
			if(screen == screens[SCREEN_ROOT_PATH]){
				handlePathEdit(command);
			}
			else if(screen == screens[SCREEN_LAUNCHER]){
				handleMainMenu(command);
			}
			else if(screen == screens[SCREEN_LAUNCH_MENU]){
				handleLaunchMenu(command);
			}
			else if(screen == screens[SCREEN_RECENTS]){
				handleRecentList(command);
			}
			else if(screen == screens[SCREEN_DOWNLOAD_MENU]){
				handleSourceMenu(command);
			}
			else if(screen == screens[SCREEN_URL_FORM]){
				handleLaunchUrl(command);
			}
			else if(screen == screens[SCREEN_HTTP_URL]){
				handleUrlForm(command);
			}
			else if(screen == screens[SCREEN_LOCAL_PATH]){
				handleLocalPathForm(command);
			}
			else if(screen == screens[SCREEN_DOWNLOAD_PROGRESS]){
				handleProgressCancel(command, SCREEN_DOWNLOAD_PROGRESS);
		    }
			else if(screen == screens[SCREEN_BROWSER_FILE_LIST]){
				handleFileList(command);
			}
			else if(screen == screens[SCREEN_READ_PROGRESS]){
				handleProgressCancel(command, SCREEN_READ_PROGRESS);
			}
		}
		catch(Exception ex){
			// Any failure in a handler brings the user back to the launcher menu.
			ex.printStackTrace();
			showScreen(SCREEN_LAUNCHER);
		}
	}
	
	//Abstraction to show alert screen...when the alert disappears, it returns to the correct screen
	public final void showAlert(String title, String message, Image image, AlertType type){
		Alert alert = new Alert(title, message, image, type);
		alert.setTimeout(Alert.FOREVER);
		// The return target is fixed from the history as it is when the alert is raised, not when
		// it is dismissed.
		final int screen = computeReturnScreen(type);
		
		// The alert is followed by an empty Canvas. Its showNotify runs as soon as it becomes
		// visible after the alert closes and switches straight to the chosen screen through
		// showScreen.
		Display.getDisplay(midlet).setCurrent(alert, new Canvas(){
			public final void paint(Graphics g){}
			public final void showNotify(){
				showScreen(screen);
			}
		});
	}
	
	public final synchronized void showCustomScreen(final MessageScreen display){
		// The host screen takes the transient SCREEN_SWF_HOST slot, so the history keeps the
		// screen below it.
		screens[SCREEN_SWF_HOST] = display;
		showScreen(SCREEN_SWF_HOST);
	}
	
	public final synchronized void release(){
		// After release, reloadFileList and swapScreen see the null screens array and do nothing
		// further.
		screenHistory = null;
		screens = null;
	}

    public final synchronized Displayable getScreen(int id){return screens[id];}  
    
	public final synchronized void showDownloading(String progress){	
		// A new form is built on each call, so the listener is attached here every time rather
		// than through createScreen's first-creation check.
		screens[SCREEN_DOWNLOAD_PROGRESS] = new ProgressForm(progress, "Downloading...", "Cancel");
		screens[SCREEN_DOWNLOAD_PROGRESS].setCommandListener(this);
		showScreen(SCREEN_DOWNLOAD_PROGRESS);
	}
	
	public final synchronized void showReadingDirectory(String progress){
		screens[SCREEN_READ_PROGRESS] = new ProgressForm(progress, "Reading Directory", "Cancel");
		screens[SCREEN_READ_PROGRESS].setCommandListener(this);
		showScreen(SCREEN_READ_PROGRESS);
	}
	
	public final void onUrlEntered(String urlString){
		// The outcome depends on the screen the URL came from. From the HTTP URL form or the
		// remote file list, it becomes the current URL and the user then picks a local path. From
		// the root browser or the recent list, it is opened directly. Any other screen ignores it.
		switch(currentScreenId()){
		case SCREEN_HTTP_URL: case SCREEN_BROWSER_FILE_LIST:
			AppController.get().currentUrl = urlString;
			showScreen(SCREEN_LOCAL_PATH);
			break;
		case SCREEN_ROOT_PATH: case SCREEN_RECENTS:
			AppController.get().openUrl(urlString);
			break;
		}
	}
	
	public final void showFileList(){showScreen(SCREEN_BROWSER_FILE_LIST);}
	public final void goHome(){showScreen(SCREEN_LAUNCHER);}
	public final void goHomeAgain(){showScreen(SCREEN_LAUNCHER);}
	
	
	/*************************  Private Methods  ******************************/
	
	private void createScreen(int id){
		// The listener is attached only to a newly built screen; SCREEN_HARDWARE is excluded
		// because it never stores a screen.
		boolean registerCmdLstnr = (screens[id] == null && id != SCREEN_HARDWARE);

		switch(id){
		case SCREEN_LAUNCHER:
			if(screens[SCREEN_LAUNCHER] == null){
				screens[SCREEN_LAUNCHER] = new LauncherMenu();
		    }
		    break;
		
		case SCREEN_LAUNCH_MENU:
			if(screens[SCREEN_LAUNCH_MENU] == null){
				Vector launchOptions = new Vector();
				
				// Options are added conditionally, so their positions vary: with no recent URLs
				// and downloadUi off, the menu holds only System Root. handleLaunchMenu compares
				// the selection with SourceMenu's index fields, not with fixed positions.
				if(DirectoryBrowser.hasRecentUrls()){
					launchOptions.addElement("Recent");
				}
				
				launchOptions.addElement("System Root");
				
				if(AppConfig.downloadUi){
					launchOptions.addElement("Manual URL");
				}
				
				screens[SCREEN_LAUNCH_MENU] = new SourceMenu("Launch Source", vectorToArray(launchOptions));
			}
			break;
			
		case SCREEN_URL_FORM:
			if(screens[SCREEN_URL_FORM] == null){
				screens[SCREEN_URL_FORM] = new UrlForm("Launch URL");
			}
			break;
			
		case SCREEN_DOWNLOAD_MENU:
			if(screens[SCREEN_DOWNLOAD_MENU] == null){
				String[] downloadOptions = {"HTTP", "Manual URL"};
				screens[SCREEN_DOWNLOAD_MENU] = new SourceMenu("Download Source", downloadOptions); 
			}
		    break;
			
	    case SCREEN_HTTP_URL:
			if(screens[SCREEN_HTTP_URL] == null){
			    screens[SCREEN_HTTP_URL] = new UrlForm("Source URL");
			}
			break;
		
		case SCREEN_ROOT_PATH:
			Displayable tmpScreen = screens[SCREEN_ROOT_PATH];	
			screens[SCREEN_ROOT_PATH] = new FileBrowser(tmpScreen == null? AppConfig.rootPath : "file://" + tmpScreen.getTitle(), SCREEN_ROOT_PATH);
			registerCmdLstnr = true;
			break;
			
		case SCREEN_LOCAL_PATH:
			Displayable tmpScreen2 = screens[SCREEN_LOCAL_PATH];
			screens[SCREEN_LOCAL_PATH] = new FileBrowser(tmpScreen2 == null? AppConfig.rootPath : "file://" + tmpScreen2.getTitle(), SCREEN_LOCAL_PATH);
			registerCmdLstnr = true;
			break;
			
		case SCREEN_BROWSER_FILE_LIST:
			if(screens[SCREEN_BROWSER_FILE_LIST] == null){
				screens[SCREEN_BROWSER_FILE_LIST] = new FileBrowserList(AppController.get().baseUrl);
			}
			break;
			
		case SCREEN_RECENTS:
			if(screens[SCREEN_RECENTS] == null){
				screens[SCREEN_RECENTS] = new ListMenu("Launch Recent", DirectoryBrowser.readRecentUrls(4));
			}
			break;
					
		case SCREEN_HARDWARE:
			// Choosing exit ends the MIDlet; no screen is stored in this slot.
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
			break;
			
		}
		
		if(registerCmdLstnr){
			screens[id].setCommandListener(this);
		}
	}
	
	private int currentScreenId(){return screenHistory[0];}
	
	private synchronized int computeReturnScreen(AlertType type){
		int returnScreenId;
		
		int currentScreenId = currentScreenId();
		
		// If the current screen is transient, the screen it covers is the one to fall back on.
		int backScreenId = isTransientScreen(currentScreenId)? screenHistory[1] : currentScreenId;
		
		// Example: with history [9, 7, 3], a directory read over the file list over the download
		// menu, an error returns to 3 through previousScreen, and slot 7 is cleared so the file
		// list is rebuilt. Unlisted screens, such as recents or the host screen, return to the
		// launcher.
		if(type == AlertType.ERROR){
			switch(currentScreenId){
			case SCREEN_LAUNCHER: case SCREEN_LAUNCH_MENU: case SCREEN_URL_FORM: case SCREEN_DOWNLOAD_MENU: case SCREEN_HTTP_URL: case SCREEN_LOCAL_PATH:
				returnScreenId = backScreenId;
				break;
			case SCREEN_ROOT_PATH: case SCREEN_BROWSER_FILE_LIST: case SCREEN_DOWNLOAD_PROGRESS: case SCREEN_READ_PROGRESS:
				returnScreenId = previousScreen();
				break;
			default:
				returnScreenId = SCREEN_LAUNCHER;
				break;
			}
			// Clearing the slot makes the next showScreen build that screen afresh. For the root
			// browser this restarts it at AppConfig.rootPath, because root is not transient and
			// backScreenId is the root itself.
			if(currentScreenId == SCREEN_READ_PROGRESS || currentScreenId == SCREEN_LOCAL_PATH || currentScreenId == SCREEN_ROOT_PATH){
				screens[backScreenId] = null;
			}
		}
		else{
			// Non-error alerts never return to the local path picker or to an empty file list;
			// both step back one more screen.
			if(backScreenId == SCREEN_LOCAL_PATH){
				returnScreenId = previousScreen();
			}
			else if(backScreenId == SCREEN_BROWSER_FILE_LIST && ((List)screens[SCREEN_BROWSER_FILE_LIST]).size() == 0){
				returnScreenId = previousScreen();
			}
			else{
				returnScreenId = backScreenId;
			}
		}
		
		return returnScreenId;
	}
	
	private int previousScreen(){
		// Skips one more entry when the top two entries include a transient screen or repeat the
		// same id. Example: [5, 1, 0] gives 1, while [6, 7, 3] gives 3.
		int index = isTransientScreen(screenHistory[0]) || isTransientScreen(screenHistory[1]) || screenHistory[1] == screenHistory[0]? 2 : 1;
		return screenHistory[index];
	}
	
	private void reloadFileList(FileBrowserList list, boolean forceSelect){
		// open returns either this same list or a new one for another directory. Only a new list
		// is stored, wired and shown, and it goes to the Display directly, so the history is left
		// unchanged.
		FileBrowserList fileList = list.open(forceSelect);
			
		boolean registerCmdLstnr;
		synchronized(this){
			registerCmdLstnr = screens != null && fileList != screens[SCREEN_BROWSER_FILE_LIST];
			if(registerCmdLstnr){
				screens[SCREEN_BROWSER_FILE_LIST] = fileList;
			}
		}
			
		if(registerCmdLstnr){
			fileList.setCommandListener(this);
	        Display.getDisplay(midlet).setCurrent(fileList);
		}
	}
	
	private static boolean isTransientScreen(int id){
		return id == SCREEN_READ_PROGRESS || id == SCREEN_DOWNLOAD_PROGRESS || id == SCREEN_LOCAL_PATH || id == SCREEN_SWF_HOST;
	}
	
	private void handleProgressCancel(Command command, int id){
		ProgressForm form;
		synchronized(this){
			form = (ProgressForm)screens[id];
		}

		if(command == form.actionCommand){
			AppController.get().cancel();
		}
	}
	
	private void handleSourceMenu(Command command){
		SourceMenu sourceMenu;
		synchronized(this){
			sourceMenu = (SourceMenu)screens[SCREEN_DOWNLOAD_MENU];
		}
		
		if(command == sourceMenu.backCommand){
			showScreen(SCREEN_LAUNCHER);
		}
		else if(command == sourceMenu.selectCommand){
			int index = sourceMenu.getSelectedIndex();
			if(index >= 0){
				if(index == sourceMenu.httpIndex){
					// The list is shown first and reloaded afterwards, which relies on showScreen
					// having created it if its slot was empty.
					showScreen(SCREEN_BROWSER_FILE_LIST);
					((FileBrowserList)screens[SCREEN_BROWSER_FILE_LIST]).reload();
				}
				else if(index == sourceMenu.manualIndex){
					showScreen(SCREEN_HTTP_URL);
				}
			}
		}
	}
		
	private void handleUrlForm(Command command){
		UrlForm urlForm;
		synchronized(this){
			urlForm = (UrlForm)screens[SCREEN_HTTP_URL];
		}
		
		try{
			// Errors raised while handling the URL show an error alert here instead of reaching
			// commandAction, which would jump to the launcher.
			if(command == urlForm.okCommand){
				onUrlEntered(urlForm.getString());
			}
			else if(command == urlForm.cancelCommand){
				showScreen(SCREEN_DOWNLOAD_MENU);
			}
		}
		catch(Exception ex){
			showAlert("Error Opening File", ex.getMessage(), null, AlertType.ERROR);
		}		
	}
	
	private void handleLocalPathForm(Command command){
		FileBrowser fileSystem;
		synchronized(this){
			fileSystem = (FileBrowser)screens[SCREEN_LOCAL_PATH];
		}
		if(command == fileSystem.openCommand){
			swapScreen(fileSystem, SCREEN_LOCAL_PATH);
		}
		else if(command == fileSystem.pasteCommand){
			fileSystem.openCurrent();
		}
		else if(command == fileSystem.backCommand){
			// The picker is transient, so history[1] is the screen it was opened over.
			int screen = screenHistory[1];
			showScreen(screen);
		}
	}
	
	private void handleFileList(Command command){
		FileBrowserList fileList;
		synchronized(this){
			fileList = (FileBrowserList)screens[SCREEN_BROWSER_FILE_LIST];
		}
		if(command == fileList.selectCommand){
			reloadFileList(fileList, false);
		}
		else if(command == fileList.copyCommand){
			reloadFileList(fileList, true);
		}
		else if(command == fileList.backCommand){
			showScreen(SCREEN_DOWNLOAD_MENU);
			synchronized(this){
				// Saving this list's base URL plus its title, then dropping the list, makes the
				// next file list start from that location.
				AppController.get().baseUrl = FileBrowserList.getBaseUrl(fileList) + fileList.getTitle();
				screens[SCREEN_BROWSER_FILE_LIST] = null;
			}
		}
	}
	
	private void handleMainMenu(Command command){
		LauncherMenu mainMenu;
		synchronized(this){
			mainMenu = (LauncherMenu)screens[SCREEN_LAUNCHER];
		}
		
		if(command == mainMenu.exitCommand){
			showScreen(SCREEN_HARDWARE);
		}
		else if(command == mainMenu.selectCommand){
			int index = mainMenu.getSelectedIndex();
			if(index >= 0){
				// Launcher entries are matched by fixed position: 0 opens the launch sources and 1
				// the download sources.
				if(index == 0){
					showScreen(SCREEN_LAUNCH_MENU);
				}
				else if(index == 1){
					showScreen(SCREEN_DOWNLOAD_MENU);
				}
			}
		}
	}
	
	private void handlePathEdit(Command command){
		FileBrowser fileSystem;
		synchronized(this){
			fileSystem = (FileBrowser)screens[SCREEN_ROOT_PATH];
		}
		if(command == fileSystem.openCommand){
			swapScreen(fileSystem, SCREEN_ROOT_PATH);
		}
		else if(command == fileSystem.backCommand){
			showScreen(previousScreen());
		}
	}
	
	private void handleRecentList(Command command){
		ListMenu recents;
		synchronized(this){
			recents = (ListMenu)screens[SCREEN_RECENTS];
		}
		if(command == recents.launchCommand){
			int index = recents.getSelectedIndex();
			if(index >= 0){
				onUrlEntered(recents.getEntry(index));
			}
		}
		else if(command == recents.backCommand){
			showScreen(previousScreen());
		}
		else if(command == recents.infoCommand){
			int index = recents.getSelectedIndex();
			if(index >= 0){
				showAlert("URL Info", recents.getEntry(index), null, AlertType.INFO);
			}
		}
	}
	
	private void handleLaunchMenu(Command command){
		SourceMenu launchMenu;
		synchronized(this){
			launchMenu = (SourceMenu)screens[SCREEN_LAUNCH_MENU];
		}
		
		if(command == launchMenu.backCommand){
			showScreen(SCREEN_LAUNCHER);
		}
		else if(command == launchMenu.selectCommand){
			int index = launchMenu.getSelectedIndex();
			if(index >= 0){
				if(index == launchMenu.recentIndex){
					showScreen(SCREEN_RECENTS);
				}
				else if(index == launchMenu.rootIndex){
					showScreen(SCREEN_ROOT_PATH);
				}
				else if(index == launchMenu.manualIndex){
					showScreen(SCREEN_URL_FORM);
				}
			}
		}
	}
			
	private void handleLaunchUrl(Command command){
		UrlForm urlForm;
	    synchronized(this){
	    	urlForm = (UrlForm)screens[SCREEN_URL_FORM];
	    }
		
		if(command == urlForm.okCommand){
			// The URL is first opened as a probe. Only if a stream is obtained is it handed to
			// AppController.openUrl, after the finally block has closed the probe's stream and
			// connection. An empty string or any other protocol leaves input null and reports
			// Source not found.
			String urlString = urlForm.getString();
			InputStream input = null;
			FileConnection file = null;
			boolean found = false;
			
			try{
				if(urlString.length() > 0){
					int protocolEnum = Url.getProtocolEnum(urlString);
					
					// 0: bundled resource, 1: local file
					if(protocolEnum == 0){
						input = getClass().getResourceAsStream(urlString);
					}
					else if(protocolEnum == 1){
						file = (FileConnection)Connector.open(urlString, Connector.READ);
						input = file.openInputStream();
					}
				}
				
				if(input != null){
					found = true;
				}
				else{
					throw new Exception("Source not found: " + urlString);
				}				
			}
			catch(Exception ex){
				showAlert("Error Opening File", ex.getMessage(), null, AlertType.ERROR);
			}
			finally{
				if(input != null){
					try{input.close();}catch(IOException ex){}
				}
				if(file != null){
					try{file.close();}catch(IOException ex){}
				}
			}
			
			if(found){
				AppController.get().openUrl(urlString);
			}
		}
		else if(command == urlForm.cancelCommand){
			showScreen(SCREEN_LAUNCH_MENU);
		}
	}
	
	/**
	 * Same replace-and-show pattern as reloadFileList, applied to the file browser in slot id; the
	 * history is not touched.
	 */
	private void swapScreen(FileBrowser fileSystem, int id){
		FileBrowser openTo = fileSystem.openSelected();
		
		boolean registerCmdLstnr;
		synchronized(this){
			registerCmdLstnr = screens != null && openTo != screens[id];
			if(registerCmdLstnr){
				screens[id] = openTo;
			}
		}
		
		if(registerCmdLstnr){
			openTo.setCommandListener(this);
	        Display.getDisplay(midlet).setCurrent(openTo);
		}
	}
	
	private final void showScreen(int id){
		Displayable display;
		
		// Creation and the history update happen under the lock; setting the Display and notifying
		// AppController happen outside it.
		synchronized(this){
			createScreen(id);
			updateHistory(id);
			display = screens[id];
		}
		
		Display.getDisplay(midlet).setCurrent(display);
		AppController.get().onEvent(id, display);
	}
	
	private void updateHistory(int id){
		// Examples: from [8, 3, 0], showing 3 pops to [3, 0, -1], while showing 7 replaces the top
		// to give [7, 3, 0]. From [3, 0, -1], showing 7 pushes to [7, 3, 0] and the oldest entry
		// falls off; showing 3 again changes nothing.
		if(isTransientScreen(screenHistory[0])){
			if(screenHistory[1] == id){
				int size = screenHistory.length - 1;
				
				for(int i = 0; i < size; i++){
					screenHistory[i] = screenHistory[i + 1];
				}
				
				screenHistory[size] = -1;
			}
			else{
				screenHistory[0] = id;
			}		
		}
		else{
			if(screenHistory[0] != id){
				for(int i = screenHistory.length - 2; i >= 0; i--){
					screenHistory[i + 1] = screenHistory[i];
				}
				screenHistory[0] = id;
			}
		}
	}
	
	private static String[] vectorToArray(Vector vector){
		int size = vector.size();
		String[] arr = new String[size];
		
		for(int i = 0; i < size; i++){
			// Every element must be a String, or the cast throws.
			arr[i] = (String)vector.elementAt(i);
		}
		
		return arr;
	}
	
	/**
	 * Static entry point to the private showScreen for code that holds a controller.
	 */
	public static void showScreenFor(NavigationController controller, int id){controller.showScreen(id);}
}

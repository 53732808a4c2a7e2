/*
 * Drives one player session: it loads a movie URL behind a splash screen, checks its license,
 * builds the canvas and starts the player core, and then routes packed platform events into the
 * core. Movie URLs opened from script are kept in restartUrl or pendingUrl, and the next type 0
 * event acts on them. Shared player state is guarded by the PlaybackSession class lock, and abort
 * resets the platform and quits the midlet.
 */
package unnamed;

import com.quadarix.hosts.cldc.SwfMidlet;

import javax.microedition.lcdui.Display;

public final class SwfLauncher
{

	private SwfMidlet midlet;
	private Display display;
	private boolean started = false;
	private String pendingUrl;
	private String restartUrl;
	private PollingThread pollingThread;
	private VideoDisplay playerCanvas;
	private CachedLoader document;
	public int version;
	private PlayerController playerCore;
	public CommandDispatcher platform;
	private volatile AppletVmModule appletModule;
	private boolean paused;
	
	/**
	 * The phone-state dispatcher is chosen only when a particular phone API class can be loaded;
	 * otherwise the plain dispatcher is used.
	 */
	public SwfLauncher(SwfMidlet swfmidlet, Display midletDisplay)
	{
		midlet = swfmidlet;
		display = midletDisplay;
		playerCore = new PlayerController(this);
		if(classExists("net.rim.blackberry.api.phone.Phone")){
			platform = new PhoneStateMonitor(this);
		}
		else{
			platform = new CommandDispatcher(this);
		}
	}

	public final void loadUrl(String url)
	{
		try
		{
			AppConfig.startTime = System.currentTimeMillis();
			SplashCanvas splashcanvas = new SplashCanvas(display, AppConfig.splashFile);
			splashcanvas.show();
			document = PlayerController.openAndPrepare(url);
			// A document that is not saved or has no bytes ends the app at once.
			if(!document.isSaved() || document.getLength() <= 0)
			{
				abort();
				return;
			}
			LicenseManager licensemanager;
			(licensemanager = new LicenseManager(url)).load(document.getData());
			// A license error hands control to TextResources. If the license is neither an error
			// nor loaded, nothing further happens and the splash stays up.
			if(licensemanager.isError())
			{
				new TextResources(midlet, this, licensemanager).start();
				return;
			}
			if(licensemanager.isLoaded())
			{
				version = licensemanager.getValue();
				initRenderer();
			}
		}
		catch(Throwable throwable)
		{
			// Any failure during loading, including errors, quits the app.
			throwable.printStackTrace();
			abort();
		}
	}

	private void initRenderer()
	{
		if(AppConfig.portrait)
		{
			playerCanvas = new VideoDisplay(display, platform);
		}
		else
		{
			playerCanvas = new BufferedCanvas(display, platform);
		}
		
		// The canvas starts only when the core accepted the document.
		synchronized (PlaybackSession.class)
		{
			started = (playerCore.start(document));
		}

		if(started)
		{
			playerCanvas.start();
		}
	}

	private void abort()
	{
		platform.reset(null);
		midlet.quit();
	}

	public final void startTimer(int millisecond)
	{
		// Only the first call creates the thread; later calls are ignored until stopTimer clears
		// the field.
		if(pollingThread == null)
		{
			pollingThread = new PollingThread(platform);
			platform.reset(pollingThread);
			pollingThread.listener = this;
			pollingThread.timeoutMillis = millisecond;
			pollingThread.start();
		}
	}

	public final VideoSink getRenderItem(int width, int height)
	{
		return playerCanvas.getRenderItem(width, height);
	}

	public final void stopTimer()
	{
		synchronized (PlaybackSession.class)
		{
			if(pollingThread != null)
			{
				pollingThread.stopPolling();
				pollingThread = null;
			}
		}
	}
	public final void resumeIfStarted()
	{
		if(started)
			handleEvent(0L);
	}

	
	public final void handleEvent(long event)
	{
		boolean flag = false;
		// The low 16 bits select the event kind, and the high 32 bits carry a key code for key
		// events.
		switch ((int)(event & 65535L))
		{
		case 0: // '\0'
			if(restartUrl != null)
			{
				String url = restartUrl;
				// The field is cleared before restart, so a nested loadUrl cannot trigger the same
				// restart again.
				restartUrl = null;
				restart(url);
				return;
			}
			synchronized (PlaybackSession.class)
			{
				playerCore.resume();
				// When the session is not paused, break falls through to the readiness check
				// below. A paused session loads the pending movie and returns, skipping that
				// check.
				if(!paused)
					break;
				loadPending();
			}
			return;

		case 4: // '\004'
			synchronized (PlaybackSession.class)
			{
				if(appletModule != null)
					appletModule.fireEvent("onAppletSuspend", null);
			}
			// The flag keeps a suspend or resume event from hiding the canvas after the switch.
			flag = true;
			break;

		case 8: // '\b'
			synchronized (PlaybackSession.class)
			{
				if(appletModule != null)
					appletModule.fireEvent("onAppletResume", null);
			}
			flag = true;
			break;

		case 1: // '\001'
			if(!paused)
				synchronized (PlaybackSession.class)
				{
					// The third argument is true only when bits 16 to 31 are zero, and in case 2
					// when they are not exactly 0x10000. For example, event (5L<<32)|0x10002 is a
					// type 2 event for key 5 with false.
					playerCore.handleKey(0, (int)(event >> 32), (0xffff0000 & (int)event) == 0);
				}
			break;

		case 2: // '\002'
			if(!paused)
				synchronized (PlaybackSession.class)
				{
					playerCore.handleKey(1, (int)(event >> 32), (0xffff0000 & (int)event) != 0x10000);
				}
			break;
		}
		if(playerCanvas.isReady())
		{
			playerCore.stop();
			if(!flag)
				playerCanvas.show(false);
		}
	}

	private void restart(String s)
	{
		if(playerCore != null)
			synchronized(PlaybackSession.class)
			{
				playerCore.pause();
			}
		loadUrl(s);
	}


	public final void close()
	{
		abort();
	}

	private void loadPending()
	{
		appletModule = null;
		paused = false;
		synchronized (PlaybackSession.class)
		{
			playerCore.pause();
		}
		if(pendingUrl == null)
		{
			// With nothing pending, the paused core is destroyed instead of updated.
			playerCore.destroy();
			return;
		}
		String fileName = pendingUrl.substring(pendingUrl.lastIndexOf('/') + 1);
		String targetPath = AppConfig.rootPath + fileName;
		UpdateDialog dialog = new UpdateDialog(midlet, pendingUrl, targetPath, playerCore);
		dialog.startUpdate();
		pendingUrl = null;
	}

	public final void registerNatives(Context scriptContext)
	{
		// Each library is bound in the script context under its own name, wrapped in a
		// ScriptBridge over the global root.
		registerLibrary(scriptContext, new VibrationApi(scriptContext, midlet));
		registerLibrary(scriptContext, new DeviceModule(scriptContext));
		// Kept in a volatile field so that suspend and resume events can reach it, and loadPending
		// clears it.
		appletModule = new AppletVmModule(scriptContext, this);
		registerLibrary(scriptContext, appletModule);
		registerLibrary(scriptContext, new VideoStreamProvider(scriptContext, playerCore.boundContext, playerCanvas));
		registerLibrary(scriptContext, new PhoneInfo(scriptContext));
		registerLibrary(scriptContext, new SaveResultsCommand(scriptContext, this));
		registerLibrary(scriptContext, new PimModule(scriptContext));
		registerLibrary(scriptContext, new NetworkService(scriptContext));
		// LaunchFunction is bound on the script "System" object instead of at top level.
		Context systemContext = new Context((ScriptObject)scriptContext.getValue("System"));
		registerLibrary(systemContext, new LaunchFunction(scriptContext, this));
		registerLibrary(scriptContext, new PowerModule(scriptContext));
		registerLibrary(scriptContext, new FileReferenceApi(scriptContext));
		registerLibrary(scriptContext, new VideoWindowObject(scriptContext));
		registerLibrary(scriptContext, new ApplicationObject(scriptContext));
	}

	private static void registerLibrary(Context context, ExternalFunction library)
	{
		context.put(library.getName(), new ScriptBridge(library, Engine.getGlobalScope().root));
	}

	public final void configure(boolean configOk, int version)
	{
		// AppController is initialized whether or not configuration succeeded.
		AppController.initialize();
		if(configOk)
		{
			this.version = version;
			initRenderer();
		} else
		{
			abort();
		}
	}

	public final int openUrl(String url) throws Exception
	{
		int ret = 0;
		int type = 0;
		int flag = Url.getProtocolEnum(url);
		// URLs of protocol kind 7 or 100 are normalized through Url before the extension check.
		if(flag == 7 || flag == 100)
		{
			url = Url.valueOf(url).getUrl();
		}
		int len;
		if((len = url.length()) > 4)
		{
			// Only the last four characters are checked, lowercased, so "x.SWF" gives ".swf" and
			// is a movie. A URL of exactly four characters skips this check and goes straight to
			// the platform.
			String type_str = url.substring(len - 4).toLowerCase();
			if(type_str.equals(".mbs") || type_str.equals(".mbf") || type_str.equals(".swf"))
				type = 1;
			if(!type_str.equals(".jad") && !type_str.equals(".wml"))
			{
				// Returns 3 when a movie on protocol kind 0 or 1 is set to restart, and 1 when a
				// movie is queued for update or the platform accepted the request; otherwise it
				// returns 0.
				if((flag == 1 || flag == 0) && type != 0)
				{
					synchronized(PlaybackSession.class)
					{
						restartUrl = url;
					}
					ret = 3;
				} else
				if(type != 0)
				{
					synchronized(PlaybackSession.class)
					{
						pendingUrl = url;
					}
					ret = 1;
				} else
				if(midlet.platformRequest(url))
					ret = 1;
			} else
			if(midlet.platformRequest(url))
				ret = 1;
		} else
		if(len > 0)
		{
			if(midlet.platformRequest(url))
				ret = 1;
		} else
		{
			throw new IllegalArgumentException(getClass().getName() + ".systemLaunch: invalid empty url");
		}
		return ret;
	}

	public final void pause()
	{
		synchronized (PlaybackSession.class)
		{
			// The flag routes the next type 0 event to loadPending and makes key events ignored
			// until then.
			paused = true;
		}
	}

	
	private static boolean classExists(String pathedClassName)
	{
		boolean result = false;
		try
		{
			Class theClass;
			// Class.forName throws when the class is missing, which gives false; any other
			// Throwable is printed and also gives false.
			if((theClass = Class.forName(pathedClassName)) != null)
				result = true;
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			result = false;
		}
		catch(Throwable throwable)
		{
			throwable.printStackTrace();
		}
		return result;
	}

}

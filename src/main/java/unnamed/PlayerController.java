package unnamed;

/**
 * The {@code PlayerController} class serves as a bridge between the
 * {@code PlaybackSession} instance and the {@code SwfLauncher}.
 */
public final class PlayerController
{
	/** The SwfLauncher that handles the interface to the MIDP host */
	private SwfLauncher          host;

	/** The PlaybackSession main object */
	private PlaybackSession      session;

	/** The bound scripting context */
	public Context  boundContext;

	/** The current view width */
	private int                viewWidth;

	/** The current view height */
	private int                viewHeight;

	private static int           nextId = 1;

	/**
	 * Constructs a controller bound to a specific host.
	 */
	public PlayerController(SwfLauncher h)
	{
		host = h;
	}

	/** Binds a scripting context and registers native helpers. */
	public final void bindContext(Context ctx)
	{
		boundContext = ctx;

		host.registerNatives(ctx);

		registerKeyCodes(ctx);
	}

	/** Defines Key constants in the scripting environment. */
	private static void registerKeyCodes(Context ctx)
	{
		ScriptObject key;
		Object value;

		// Without a Key object in the context no constants are defined.
		if ((value = ctx.getValue("Key")) == ScriptRuntime.UNDEFINED)
			return;

		key = (ScriptObject)value;

		// These values match what handleKey substitutes for the configured device keys.
		key.setValue("SOFT1",        new Integer(256),  1);
		key.setValue("SOFT2",        new Integer(512),  1);
		key.setValue("SENDCALL",     new Integer(768),  1);
		key.setValue("ENDCALL",      new Integer(1024), 1);
		key.setValue("BACK",         new Integer(1280), 1);
		key.setValue("HOMESCREEN",   new Integer(1536), 1);
		key.setValue("VOLUP",        new Integer(1792), 1);
		key.setValue("VOLDN",        new Integer(2048), 1);
	}

	/** The launcher this controller plays for. */
	public final SwfLauncher getLauncher()
	{
		return host;
	}

	/** Stops the active session if present. */
	public final void stop()
	{
		if (session != null)
		{
			// Only flushes when a session has been started; the flush call itself is static.
			PlaybackSession.flush();
		}
	}

	/** Creates a new recorder placeholder. */
	public final Placeholder createRecorder()
	{
		return new Placeholder();
	}

	/**
	 * Opens a source with optional post body.
	 */
	public final CachedLoader openSource(String url, String post, byte[] buf, int cap)
	{
		return createSource(url, post, buf, cap);
	}

	/** Creates the appropriate loader for a URL. */
	public static CachedLoader createSource(String url, String post, byte[] buf, int cap)
	{
		CachedLoader l;

		// The URL prefix picks the loader. "./" paths are resolved against AppConfig.rootPath.
		// Anything unmatched, including other schemes, is loaded as a resource.
		if (url.startsWith("http://"))
		{
			l = new DirectLoader(url, post, buf, cap);
		}
		else if (url.startsWith("file://") || 
				url.startsWith("\\\\") ||
				url.startsWith("//"))
		{
			l = new FileLoader(url, buf, cap);
		}
		else if (url.startsWith("./"))
		{
			l = new FileLoader( AppConfig.rootPath + url.substring(2), buf, cap);
		}
		else
		{
			l = new ResourceLoader(url, buf, cap);
		}

		return l;
	}
	
	public static CachedLoader openAndPrepare(final String uri) {
		final CachedLoader handle;
		
	    if      (uri.startsWith("http://")) handle = new DirectLoader(uri);
	    else if (uri.startsWith("file://") || uri.startsWith("\\\\") || uri.startsWith("//")) handle = new FileLoader(uri);
	    else if (uri.startsWith("./"))      handle = new FileLoader(AppConfig.rootPath + uri.substring(2));
	    else                                handle = new ResourceLoader(uri);
		
		// Blocks the calling thread, polling every 50 ms, until the loader reports saved;
		// interrupts are ignored and polling continues.
		handle.load();
		while (!handle.isSaved()) {
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		return handle;
	}

	/** Creates a font instance. */
	public final DeviceFont createFont(String name, boolean bold, boolean italic, int weight)
	{
		return new DeviceFont(name, bold, italic, weight);
	}

	/** Creates a RecordStorage instance. */
	public final RecordStorage createConfig()
	{
		return new RecordStorage();
	}

	/** Starts the host timer. */
	public final void startHostTimer(int value)
	{
		host.startTimer(value);
	}

	/** Creates a Point with current view size. */
	public final Point createSize()
	{
		return new Point(viewWidth, viewHeight);
	}

	/** Logs a trace message. */
	public final void logMessage(String msg)
	{
		StringBuffer s;

		s = new StringBuffer();
		s.append("JSWF: ");
		s.append(msg);

		TraceLog.trace(s.toString());
	}

	/** Loads the movie data and starts playback. */
	public final boolean start(CachedLoader loader)
	{
		VideoSink  item;
		VideoSize info;
		boolean    open;

		open = false;

		Engine.initialize();

		// An empty or unknown-length source returns false before any header is read.
		if (loader.getLength() <= 0)
		{
			return open;
		}

		info        = new VideoSize();
		info.height = 0;
		info.width  = 0;

		if (PlaybackSession.readInfo(loader, info))
		{
			viewWidth  = info.width;
			viewHeight = info.height;

			item = host.getRenderItem(viewWidth, viewHeight);

			// Without a render item no session is created and false is returned.
			if (item != null)
			{
				item.setState(0);

				session = new PlaybackSession();

				// The view size is passed to the session in twips, not pixels.
				session.startSession(this, loader, MathUtil.pixelsToTwips(viewWidth), MathUtil.pixelsToTwips(viewHeight), item, null);

				open = true;
				PlaybackSession.flush();
			}
		}

		return open;
	}

	/** Stops the host timer and releases the session. */
	public final void pause()
	{
		// The host timer is stopped before the session is released.
		releaseHost();

		if (session != null)
		{
			session.releaseSession();
		}

		Engine.shutdown();
	}

	/** Stops the host timer. */
	private void releaseHost()
	{
		host.stopTimer();
	}

	/** Releases all host resources. */
	public final void destroy()
	{
		releaseHost();
		DirectLoader.flushPending();
		host.close();
	}

	/**
	 * Maps configured device key codes to script key codes and forwards the event.
	 */
	public final void handleKey(int action, int code, boolean state)
	{
		int key;

		key = code;

		// Only action 0 is remapped; other actions pass the raw device code. The first matching
		// index wins if two configured codes are equal.
		if (action == 0)
		{
			if (code == AppConfig.keyCodes[0])
			{
				key = 256;
			}
			else if (code == AppConfig.keyCodes[1])
			{
				key = 512;
			}
			else if (code == AppConfig.keyCodes[2])
			{
				key = 37;
			}
			else if (code == AppConfig.keyCodes[3])
			{
				key = 39;
			}
			else if (code == AppConfig.keyCodes[6])
			{
				key = 13;
			}
			else if (code == AppConfig.keyCodes[4])
			{
				key = 38;
			}
			else if (code == AppConfig.keyCodes[5])
			{
				key = 40;
			}
			else if (code == AppConfig.keyCodes[7])
			{
				key = 1280;
			}
			else if (code == AppConfig.keyCodes[8])
			{
				key = 1024;
			}
			else if (code == AppConfig.keyCodes[9])
			{
				key = 1536;
			}
			else if (code == AppConfig.keyCodes[10])
			{
				key = 768;
			}
			else if (code == AppConfig.keyCodes[11])
			{
				key = 2048;
			}
			else if (code == AppConfig.keyCodes[12])
			{
				key = 1792;
			}
		}

		// Key events are dropped while no session exists.
		if (session != null)
		{
			PlaybackSession.applyOption(action, key, state);
		}
	}

	/** Forwards a resume to the playback session. */
	public final void resume()
	{
		PlaybackSession.reset();
	}
}

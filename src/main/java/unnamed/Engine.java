/*
 * Holds the state of one running player: the controller, session, global scope, clip loader and
 * the queues scripts use. Static accessors reach one Engine through an InstanceRegistry slot. The
 * expected order is initialize to allocate the slot, restore to store an engine in it, open to
 * build the scope, session and queues, then repeated tick and input calls. close tears the
 * instance down and shutdown frees the slot. Every static helper goes through instance(), so it
 * works only after restore has filled the slot.
 */
package unnamed;

import java.util.Stack;

public final class Engine {
	private ScriptTimeout timeout = new ScriptTimeout();
	private PlayerController controller;
	private PlayerSession session;
	private GlobalScope scope;
	private ClipLoader clipLoader = new ClipLoader();
	private FontWeight movieSettings = new FontWeight();
	public ScrollPosition input;
	public Stack stack;
	public EventQueue eventQueue;
	public IntrusiveQueue initQueue;
	public IntrusiveQueue removalQueue;
	public IntrusiveQueue loadQueue;
	public IntrusiveQueue unloadQueue;
	public IntrusiveQueue enterFrameQueue;
	public IntrusiveQueue frameActionsQueue;
	public IntrusiveQueue nextFrameQueue;
	private PerfTimer timer = new PerfTimer();
	private int counter;
	/**
	 * Pool of CachedLoader entries. close takes and releases each one until the pool is empty.
	 */
	public IntrusiveQueue pool = new IntrusiveQueue();
	/**
	 * Stays InstanceSlot.NONE until initialize allocates a real slot.
	 */
	private static InstanceSlot holder = InstanceSlot.NONE;
	
	public static void initialize() {
		holder = InstanceRegistry.allocate();
	}
	
	public static void shutdown() {
		InstanceRegistry.free(holder);
	}
	
	/**
	 * Must run before tick or input handling, since those reach the session and scope created
	 * here.
	 */
	public final void open(PlayerController controller, int width, int height, String name) {
		this.controller = controller;
		scope = new GlobalScope(width, height, name);
		session = new PlayerSession(scope, width, height);
		this.createStructures();
	}
	
	
	public final void close() {
		// A null controller means the engine was never opened or is already closed, so a repeated
		// close does nothing.
		if (this.controller != null) {
			// Queued entries are released before the session is disposed. The queues themselves
			// are only emptied later by clearStructures.
			this.clearPool(this.initQueue);
			this.clearPool(this.removalQueue);
			this.clearPool(this.loadQueue);
			this.clearPool(this.unloadQueue);
			this.clearPool(this.enterFrameQueue);
			this.clearPool(this.frameActionsQueue);
			this.clearPool(this.nextFrameQueue);
			session.dispose();
			while (!this.pool.isEmpty()) {
				CachedLoader entry = (CachedLoader)this.pool.take();
				this.pool.release(entry);
			}
			scope.getKeyObject().reset();
			scope.getMouseObject().clearListeners();
			scope.keyTracker.reset();
			scope.pendingQueue.clear();
			scope.flushPending();
			this.eventQueue.flush();
			session = null;
			this.clearStructures();
			clipLoader.clear();
			controller = null;
		}
	}
	
	/**
	 * Resets the scope's key, mouse and pending state before detaching the old session. The new
	 * session therefore starts with no listeners or queued work left over from the old one.
	 */
	public final void switchSession(PlayerSession n) {
		scope.flushPending();
		scope.getKeyObject().reset();
		scope.keyTracker.reset();
		scope.pendingQueue.clear();
		scope.getMouseObject().clearListeners();
		session.detach();
		session = n;
	}

	/**
	 * Stores the engine in the shared slot so the static accessors return it; null is ignored.
	 */
	public static void restore(Engine engine) {
		if (engine != null) {
			InstanceRegistry.put(holder, engine);
		}
	}
	
	/**
	 * Order per frame: drain the loader queue, fire timers due at the wall-clock millisecond time,
	 * then update the session. Any exception is printed and swallowed, so the caller's loop keeps
	 * ticking.
	 */
	public static void tick() {
		try {
			getLoader().drainQueue();
			getScheduler().tick(System.currentTimeMillis());
			session().update();
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	public static void handleInput(int key, int value, boolean pressed) {
		KeyObject keyObject = getGlobalScope().getKeyObject();
		keyObject.update(key, value, pressed);
		boolean handled;
		// When active, the session sees the snapshot taken before this key is recorded, and only
		// keys it leaves unhandled get recorded. Otherwise the key is recorded first, so the
		// session's snapshot already includes it.
		if (movieSettings().isActive()) {
			KeySnapshot snapshot = getGlobalScope().keyTracker.latest();
			handled = session().handleKey(key, value, pressed, snapshot);
			keyObject.commit();
			if (!handled) {
				getGlobalScope().keyTracker.record(key, pressed);
			}
		} else {
			keyObject.commit();
			getGlobalScope().keyTracker.record(key, pressed);
			KeySnapshot snapshot = getGlobalScope().keyTracker.latest();
			session().handleKey(key, value, pressed, snapshot);
		}
		// Runs on both paths, so each handled input event leaves the session's input flag cleared.
		session().setInputDirty(false);
	}
	
	public static void handleEvent(int key, int value, boolean pressed) {
		ScrollPosition.get().update(key, value, pressed);
	}

	public static CachedLoader openSource(String name, String externalSource, byte[] character, int parent) {
		return player().openSource(name, externalSource, character, parent);
	}
	
	public static void attachText(String name, TextFont textField, ObjectTable textFormat) {
		session().attachText(name, textField, textFormat);
	}
	
	public static TextFont getFont(String name, boolean embedded, boolean outlined) {
		return session().getFont(name, embedded, outlined);
	}
	

	private void createStructures() {
		this.input = new ScrollPosition();
		this.stack = new Stack();
		this.eventQueue = new EventQueue();
		this.initQueue = new IntrusiveQueue();
		this.removalQueue = new IntrusiveQueue();
		this.loadQueue = new IntrusiveQueue();
		this.unloadQueue = new IntrusiveQueue();
		this.enterFrameQueue = new IntrusiveQueue();
		this.frameActionsQueue = new IntrusiveQueue();
		this.nextFrameQueue = new IntrusiveQueue();
	}

	/**
	 * The queues are emptied but kept, while stack and input are dropped. The next open builds
	 * fresh instances of all of them.
	 */
	private void clearStructures() {
		this.initQueue.clear();
		this.removalQueue.clear();
		this.loadQueue.clear();
		this.unloadQueue.clear();
		this.enterFrameQueue.clear();
		this.frameActionsQueue.clear();
		this.nextFrameQueue.clear();
		this.eventQueue.clear();
		this.stack = null;
		this.input = null;
	}
	
	private static void clearPool(IntrusiveQueue pool) {
		pool.releaseAll();
	}

	
	//----------------------------------------------------------------------
	// Accessors
	//----------------------------------------------------------------------
	
	public static Engine instance() {
		return (Engine)InstanceRegistry.get((Object)holder);
	}
	
	public static PlayerController player() {
		return instance().controller;
	}
	
	public static PlayerSession session() {
		return instance().session;
	}
	
	public static GlobalScope getGlobalScope() {
		return instance().scope;
	}
	
	public static ScriptTimeout timeout() {
		return instance().timeout;
	}
	
	public static ClipLoader getLoader() {
		return instance().clipLoader;
	}
	
	public static FontWeight movieSettings() {
		return instance().movieSettings;
	}
	
	public static PerfTimer timer() {
		return instance().timer;
	}

	/** The timer service of the movie (interval timers, sockets). */
	public static Scheduler getScheduler() {
		// The scheduler is the same pendingQueue that close and switchSession clear, so timers do
		// not survive those calls.
		return getGlobalScope().pendingQueue;
	}

	/** The root clip of the running movie. */
	public static MovieClip getRoot() {
		return session().getRoot();
	}

	/** Input state of the movie: text fields may be edited while it is enabled. */
	public static PlayerSession getInputState() {
		return session();
	}

	/** Rendering options of the movie. */
	public static PlayerSession getOptions() {
		return session();
	}

	/** The pointing device as the movie sees it. */
	public static PlayerSession getDevice() {
		return session();
	}

	/** The stage: pointer moves, presses and releases go to the session. */
	public static PlayerSession getStage() {
		return session();
	}
	
	/**
	 * Post-increment: the first call returns 0, the next 1, and so on, wrapping past
	 * Integer.MAX_VALUE.
	 */
	public final int nextId() {
		return this.counter++;
	}
}

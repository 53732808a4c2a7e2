package unnamed;

import java.util.Stack;

public final class Engine {
	private ScriptTimeout timeout = new ScriptTimeout();
	private PlayerController controller;
	private PlayerSession session;
	private GlobalScope scope;
	private ClipLoader clipLoader = new ClipLoader();
	private FontWeight fontWeight = new FontWeight();
	public InputDispatcher input;
	public Stack stack;
	public EventQueue eventQueue;
	public ObjectPool pool1;
	public ObjectPool pool2;
	public ObjectPool pool3;
	public ObjectPool pool4;
	public ObjectPool pool5;
	public ObjectPool pool6;
	public ObjectPool pool7;
	private PerfTimer timer = new PerfTimer();
	private int counter;
	public ObjectPool pool = new ObjectPool();
	private static InstanceSlot holder = InstanceSlot.NONE;
	
	public static void initialize() {
		holder = InstanceRegistry.allocate();
	}
	
	public static void shutdown() {
		InstanceRegistry.free(holder);
	}
	
	public final void open(PlayerController controller, int width, int height, String name) {
		this.controller = controller;
		scope = new GlobalScope(width, height, name);
		session = new PlayerSession(scope.eventHandler, width, height);
		this.createStructures();
	}
	
	
	public final void close() {
		if (this.controller != null) {
			this.clearPool(this.pool1);
			this.clearPool(this.pool2);
			this.clearPool(this.pool3);
			this.clearPool(this.pool4);
			this.clearPool(this.pool5);
			this.clearPool(this.pool6);
			this.clearPool(this.pool7);
			session.dispose();
			while (!this.pool.isEmpty()) {
				PooledObject entry = (PooledObject)this.pool.take();
				this.pool.release(entry);
			}
			scope.getKeyObject().reset();
			scope.getMouseObject().reset();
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
	
	public final void switchSession(PlayerSession n) {
		scope.flushPending();
		scope.getKeyObject().reset();
		scope.keyTracker.reset();
		scope.pendingQueue.clear();
		scope.getMouseObject().reset();
		session.detach();
		session = n;
	}

	public static void restore(Engine engine) {
		if (engine != null) {
			InstanceRegistry.put(holder, engine);
		}
	}
	
	public static void tick() {
		try {
			clipLoader().process();
			session().update();
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	public static void handleInput(int key, int value, boolean pressed) {
		KeyObject keyObject = scope().getKeyObject();
		keyObject.update(key, value, pressed);
		boolean handled;
		if (fontWeight().isActive()) {
			KeySnapshot snapshot = scope().keyTracker.latest();
			handled = session().handleKey(key, value, pressed, snapshot);
			keyObject.commit();
			if (!handled) {
				scope().keyTracker.record(key, pressed);
			}
		} else {
			keyObject.commit();
			scope().keyTracker.record(key, pressed);
			KeySnapshot snapshot = scope().keyTracker.latest();
			session().handleKey(key, value, pressed, snapshot);
		}
		session().setInputDirty(false);
	}
	
	public static void handleEvent(int key, int value, boolean pressed) {
		InputDispatcher.current().dispatch(key, value, pressed);
	}

	public static LoadedSource openSource(String name, String externalSource, byte[] character, int parent) {
		return player().openSource(name, externalSource, character, parent);
	}
	
	public static void attachText(String name, TextFont textField, ObjectTable textFormat) {
		session().attachText(textField, textFormat);
	}
	
	public static TextFont getFont(String name, boolean embedded, boolean outlined) {
		return session().getFont(name, embedded, outlined);
	}
	

	private void createStructures() {
		this.input = new InputDispatcher();
		this.stack = new Stack();
		this.eventQueue = new EventQueue();
		this.pool1 = new ObjectPool();
		this.pool2 = new ObjectPool();
		this.pool3 = new ObjectPool();
		this.pool4 = new ObjectPool();
		this.pool5 = new ObjectPool();
		this.pool6 = new ObjectPool();
		this.pool7 = new ObjectPool();
	}

	private void clearStructures() {
		this.pool1.clear();
		this.pool2.clear();
		this.pool3.clear();
		this.pool4.clear();
		this.pool5.clear();
		this.pool6.clear();
		this.pool7.clear();
		this.eventQueue.clear();
		this.stack = null;
		this.input = null;
	}
	
	private static void clearPool(ObjectPool pool) {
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
	
	public static GlobalScope scope() {
		return instance().scope;
	}
	
	public static ScriptTimeout timeout() {
		return instance().timeout;
	}
	
	public static ClipLoader clipLoader() {
		return instance().clipLoader;
	}
	
	public static FontWeight fontWeight() {
		return instance().fontWeight;
	}
	
	public static PerfTimer timer() {
		return instance().timer;
	}
	
	public final int nextId() {
		return this.counter++;
	}
}

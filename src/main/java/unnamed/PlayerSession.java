package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs one movie: owns its root clip (and, through the root timeline, its
 * dictionary), advances the frames at the movie's frame rate, runs the queued
 * events and actions, redraws the dirty area onto the screen sink, keeps the
 * focus (tab and arrow navigation) and routes keys and the pointer to the
 * clips and buttons.
 */
public final class PlayerSession {

	/** The focus manager FocusableObject registers with (add / remove). */
	public final PlayerSession focusManager = this;

	/** Input events scheduled by script (MovieClip.scheduleEvents): {type, value, down}. */
	public Vector pendingEvents = new Vector();

	private GlobalScope scope;
	private int width;
	private int height;

	private MovieClip root;
	private VideoSink sink;
	private ImageFit fit;
	private Transform stageMatrix = Transform.IDENTITY;

	/**
	 * This interval is used until load reads a positive frame rate.
	 */
	private int frameInterval = 83;
	private long nextFrameTime;

	private boolean fullRedraw;
	private boolean inputDirty;
	private boolean detached;

	private Vector focusables = new Vector();
	private FocusableObject focus;
	private DisplayObject pressed;
	private DisplayObject hover;

	private Hashtable fonts = new Hashtable();
	private int snapshotCount;

	/**
	 * @param scope  the globals of the movie
	 * @param width  stage width in twips
	 * @param height stage height in twips
	 */
	public PlayerSession(GlobalScope scope, int width, int height) {
		this.scope = scope;
		this.width = width;
		this.height = height;
	}

	//----------------------------------------------------------------------
	// Loading
	//----------------------------------------------------------------------

	/**
	 * Parses the movie, places its first frame and starts the host frame
	 * timer at the movie's frame rate.
	 */
	public final void load(CachedLoader loader, VideoSink sink) {
		// frameRate 3072 gives 256000 / 3072 = 83 ms; very high rates are held at 1 ms.
		Engine.movieSettings().parse(loader);
		RecordReader header = new RecordReader(loader.getData(), false, true);
		if (header.frameRate > 0) {
			frameInterval = Math.max(1, 256000 / header.frameRate);
		}
		fit = new ImageFit(width, height);
		fit.readBackground(header);
		if (!fit.loaded) {
			fit.setBackground(0xFFFFFFFF);
			fit.setLoaded(true);
		}

		// The first frame runs inside start, so the next one is due one interval after it.
		MovieClip clip = new MovieClip(scope.movieClipPrototype, new Timeline(), -16384, false);
		clip.timeline.readMovie(loader);
		start(clip, sink);

		nextFrameTime = System.currentTimeMillis() + frameInterval;
		Engine.player().startHostTimer(frameInterval);
	}

	/** Makes the clip the root and runs its first frame. */
	public final void start(MovieClip clip, VideoSink target) {
		// A null target keeps the sink already set.
		if (target != null) {
			sink = target;
		}
		root = clip;
		clip.maskDepth = 0;
		clip.renderSink = sink;
		// The stage transform is recomputed from the sink's frame size only once load has created
		// fit.
		if (fit != null && sink != null) {
			Rect frame = sink.getFrame();
			fit.setSize(frame.getWidth(), frame.getHeight());
			stageMatrix = fit.computeTransform();
		}
		clip.gotoPendingFrame();
		clip.onInserted();
		MovieClip.flushDisplayQueues(true);
		EventQueue.getInstance().flush();
		fullRedraw = true;
	}

	/** A movie loaded into the root level takes the place of the running one. */
	public final void add(LoadedClip level) {
		// The old movie is stopped and removed, and focus, pressed and hover are dropped, so no
		// reference into it survives.
		if (root != null) {
			root.timeline.setState(false, false);
			root.removeSubtree(true);
		}
		setFocus(null);
		focusables.removeAllElements();
		pressed = null;
		hover = null;
		root = level;
		fullRedraw = true;
	}

	//----------------------------------------------------------------------
	// Frame loop
	//----------------------------------------------------------------------

	/**
	 * Runs a frame when its time has come (advance the playing clips, run the
	 * display-list queues and the queued events and actions), then redraws
	 * the dirty area of the stage.
	 */
	public final void update() {
		// After detach or dispose nothing runs or draws.
		if (root == null || detached) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now >= nextFrameTime) {
			// When more than one interval late, the next frame is scheduled from now, so missed
			// frames are skipped instead of run back to back. With an interval of 83 and a frame
			// due at 1000, now = 1050 gives 1083 and now = 1200 gives 1283.
			nextFrameTime = now - nextFrameTime >= frameInterval ? now + frameInterval : nextFrameTime + frameInterval;
			replayPendingEvents();
			DisplayObject.flushNextFrameQueue();
			MovieClip.flushDisplayQueues(true);
			EventQueue.getInstance().flush();
		}
		// Rendering happens on every update, even when no frame was due.
		render();
	}

	private void replayPendingEvents() {
		if (pendingEvents.isEmpty()) {
			return;
		}
		// The list is copied and cleared before replay, so events scheduled during the replay wait
		// for the next frame.
		Object[] events = new Object[pendingEvents.size()];
		pendingEvents.copyInto(events);
		pendingEvents.removeAllElements();
		for (int i = 0; i < events.length; i++) {
			int[] e = (int[]) events[i];
			if (e[0] == 0) {
				Engine.handleInput(e[1], e[1] & 0xFFFF, e[2] != 0);
			} else {
				Engine.handleEvent(e[1] >> 16, e[1] & 0xFFFF, e[2] != 0);
			}
		}
	}

	/** Redraws what changed since the last frame through the renderer. */
	private void render() {
		if (sink == null) {
			return;
		}
		Renderer renderer = Renderer.instance;
		PooledState state = Factory.create();
		state.setMatrix(stageMatrix);
		state.setClipArea(sink.getFrame());
		boolean full = fullRedraw || inputDirty;
		// Only fullRedraw is reset here; inputDirty keeps forcing full redraws until
		// setInputDirty(false).
		fullRedraw = false;
		root.applyState(state, sink, full);
		if (full) {
			sink.addDirtyRect(sink.getFrame(), false, true);
		}
		if (sink.hasDirtyRects()) {
			// The renderer's surface is put back afterwards, so another drawing target is left as
			// it was.
			VideoSink previous = renderer.getSurface();
			renderer.setSurface(sink);
			renderer.beginPaint(state);
			fit.paint(state);
			root.render(state);
			renderer.endPaint(false);
			renderer.setSurface(previous);
		}
		// The state is recycled on every call, including when nothing was painted.
		state.recycle();
	}

	/** Asks for a redraw at the next update: of the whole stage, or of the root's changes. */
	public final void invalidate(boolean full) {
		if (full) {
			fullRedraw = true;
		} else if (root != null) {
			root.markDirty();
		}
	}

	/** Input made the whole stage dirty (true) or only what the objects report (false). */
	public final void setInputDirty(boolean dirty) {
		inputDirty = dirty;
	}

	//----------------------------------------------------------------------
	// Focus
	//----------------------------------------------------------------------

	public final void add(FocusableObject object) {
		// A second registration of the same object is ignored.
		if (!focusables.contains(object)) {
			focusables.addElement(object);
		}
	}

	/**
	 * The references are dropped without onKillFocus or rollOut being sent.
	 */
	public final void remove(FocusableObject object) {
		focusables.removeElement(object);
		if (focus == object) {
			focus = null;
		}
		if (pressed == object) {
			pressed = null;
		}
		if (hover == object) {
			hover = null;
		}
	}

	public final FocusableObject getFocus() {
		return focus;
	}

	/** Moves the focus, telling the old and the new holder (onKillFocus / onSetFocus, rollOut / rollOver). */
	public final void setFocus(FocusableObject next) {
		// Setting the current holder again sends nothing. focus is changed before the callbacks so
		// that handlers already see the new holder.
		FocusableObject old = focus;
		if (old == next) {
			return;
		}
		focus = next;
		if (old != null) {
			old.dispatchKillFocus(next);
		}
		if (next != null) {
			next.dispatchSetFocus(old);
		}
	}

	/** The next (or previous) focusable object in tab order: tabIndex first, then top to bottom, left to right. */
	private FocusableObject nextFocus(boolean forward) {
		// Insertion sort: an object moves only ahead of objects it strictly precedes, so ties keep
		// their registration order.
		Vector order = new Vector();
		for (int i = 0; i < focusables.size(); i++) {
			FocusableObject o = (FocusableObject) focusables.elementAt(i);
			if (o.isFocusable()) {
				int at = order.size();
				while (at > 0 && before(o, (FocusableObject) order.elementAt(at - 1))) {
					at--;
				}
				order.insertElementAt(o, at);
			}
		}
		int count = order.size();
		if (count == 0) {
			return null;
		}
		// With no current focus, or a focus outside the order, forward starts at the first object
		// and backward at the last.
		int index = order.indexOf(focus);
		if (index < 0) {
			return (FocusableObject) order.elementAt(forward ? 0 : count - 1);
		}
		// Adding count - 1 steps back with wrap-around: with count 4, index 0 goes to 3 and index
		// 3 forward goes to 0.
		index = (index + (forward ? 1 : count - 1)) % count;
		return (FocusableObject) order.elementAt(index);
	}

	private static boolean before(FocusableObject a, FocusableObject b) {
		// Objects with a tab order come before those without. The rest are ordered by top, then
		// left; full ties are never "before".
		if (a.hasTabOrder() || b.hasTabOrder()) {
			if (!b.hasTabOrder()) {
				return true;
			}
			if (!a.hasTabOrder()) {
				return false;
			}
			return a.tabOrder < b.tabOrder;
		}
		if (a.bounds.top != b.bounds.top) {
			return a.bounds.top < b.bounds.top;
		}
		return a.bounds.left < b.bounds.left;
	}

	//----------------------------------------------------------------------
	// Keys
	//----------------------------------------------------------------------

	/**
	 * Routes a key: Tab and the arrow keys move the focus, the key event then
	 * goes down the display list (onKeyDown / onKeyUp, clip key events, Enter
	 * presses and releases the focused button).
	 *
	 * @return true when the key was used by the movie
	 */
	public final boolean handleKey(int key, int value, boolean down, KeySnapshot keys) {
		if (root == null || detached) {
			return false;
		}
		boolean handled = false;
		// Focus moves only on key down. Shift (16) turns Tab backward; 39 and 40 go forward, 37
		// and 38 backward.
		if (down && (key == 9 || (key >= 37 && key <= 40))) {
			boolean forward = key == 9 ? keys == null || !keys.isDown(16) : key == 39 || key == 40;
			FocusableObject next = nextFocus(forward);
			if (next != null && next != focus) {
				scope.selectionObject.setFocus(next);
				handled = true;
			}
		}
		if (root.dispatchKey(key, value, down, focus)) {
			handled = true;
		}
		// Enter with something focused always counts as handled, even when no handler took it.
		if (focus != null && key == 13) {
			handled = true;
		}
		EventQueue.getInstance().flush();
		return handled;
	}

	//----------------------------------------------------------------------
	// Pointer (Engine.getStage())
	//----------------------------------------------------------------------

	public final boolean hasPointer() {
		return Engine.instance().input.active;
	}

	public final void mouseMoved() {
		if (root == null || detached) {
			return;
		}
		DisplayObject target = hitTarget();
		// Focus follows the pointer only when the hovered object changes.
		if (target != hover) {
			hover = target;
			if (target instanceof FocusableObject && ((FocusableObject) target).isFocusable()) {
				scope.selectionObject.setFocus((FocusableObject) target);
			}
		}
		root.notifyMouseMove(); // onClipEvent(mouseMove)
		EventQueue.getInstance().flush();
	}

	public final void mousePressed() {
		if (root == null || detached) {
			return;
		}
		DisplayObject target = hitTarget();
		pressed = target;
		if (target instanceof FocusableObject && ((FocusableObject) target).isFocusable()) {
			scope.selectionObject.setFocus((FocusableObject) target);
		}
		pointerButton(target, true);
		root.notifyMouseDown(); // onClipEvent(mouseDown)
		EventQueue.getInstance().flush();
	}

	public final void mouseReleased() {
		if (root == null || detached) {
			return;
		}
		// The release goes to the object that was pressed, not to whatever is under the pointer
		// now.
		DisplayObject target = pressed;
		pressed = null;
		pointerButton(target, false);
		root.notifyMouseUp(); // onClipEvent(mouseUp)
		EventQueue.getInstance().flush();
	}

	/** A button is pressed or released as by Enter; a clip gets onPress / onRelease through its MouseHandler. */
	private void pointerButton(DisplayObject target, boolean down) {
		if (target == null) {
			return;
		}
		if (target instanceof ButtonBehavior) {
			target.dispatchKey(13, 13, down, target);
		} else if (target instanceof MovieClip) {
			MovieClip clip = (MovieClip) target;
			// The MouseHandler is created on the first press of a clip.
			if (clip.mouseHandler == null) {
				clip.mouseHandler = new MouseHandler(clip);
			}
			long point = Engine.instance().input.getPosition();
			clip.onMouseEvent(down, PackedPoint.getHigh(point), PackedPoint.getLow(point));
		}
	}

	/** The smallest attached button or clip with pointer handlers under the pointer. */
	private DisplayObject hitTarget() {
		long point = Engine.instance().input.getPosition();
		int x = PackedPoint.getHigh(point);
		int y = PackedPoint.getLow(point);
		DisplayObject best = null;
		// The smallest area wins, and equal areas keep the earlier registration. The area is a
		// long, so width times height cannot overflow.
		long bestArea = Long.MAX_VALUE;
		for (int i = 0; i < focusables.size(); i++) {
			FocusableObject o = (FocusableObject) focusables.elementAt(i);
			if (!o.isVisibleIn(true) || !MouseHandler.contains(o.bounds, x, y)) {
				continue;
			}
			boolean target = o instanceof ButtonBehavior || o.isFocusable()
					|| (o instanceof MovieClip && (o.findProperty("onPress", true) != null
							|| o.findProperty("onRelease", true) != null));
			long area = (long) o.bounds.getWidth() * o.bounds.getHeight();
			if (target && area < bestArea) {
				best = o;
				bestArea = area;
			}
		}
		return best;
	}

	//----------------------------------------------------------------------
	// What callers reach through Engine
	//----------------------------------------------------------------------

	public final MovieClip getRoot() {
		return root;
	}

	/** The address of the running movie. */
	public final String getUrl() {
		return root != null ? root.timeline.getMovieUrl() : null;
	}

	/** Stage.scaleMode / Stage.align changed: fits the stage to the screen again (ImageFit modes and sides). */
	public final void setStageMode(String scaleMode, String align) {
		if (fit == null) {
			return;
		}
		// An unknown scaleMode gives 2. For align, T beats B and L beats R, and a missing side
		// gives 2, so "TR" gives (0, 1).
		int mode = "showAll".equals(scaleMode) ? 0 : "exactFit".equals(scaleMode) ? 1 : "noBorder".equals(scaleMode) ? 3 : 2;
		boolean changed = fit.setScaleMode(mode);
		changed |= fit.setAlign(align.indexOf('T') >= 0 ? 0 : align.indexOf('B') >= 0 ? 1 : 2,
				align.indexOf('L') >= 0 ? 0 : align.indexOf('R') >= 0 ? 1 : 2);
		// The transform is recomputed and the stage redrawn only when the mode or the alignment
		// actually changed.
		if (changed) {
			stageMatrix = fit.computeTransform();
			fullRedraw = true;
		}
	}

	/** The stage transform (movie to screen). */
	public final Transform getRootMatrix() {
		return stageMatrix;
	}

	/**
	 * Ids start at 1 and only grow.
	 */
	public final int nextSnapshotId() {
		return ++snapshotCount;
	}

	/** Text fields may take input while the movie runs. */
	public final boolean isEnabled() {
		return !detached;
	}

	/** Text lines below the visible area are left undrawn when drawing to the screen. */
	public final boolean isClipping() {
		return Renderer.instance != null && Renderer.instance.getSurface() == sink;
	}

	/** Registers a font (DefineFont2/3) of a movie under its name and style. */
	public final void attachText(String name, TextFont font, ObjectTable table) {
		if (name != null && font != null) {
			// "Sans" bold gives "Sans|b" and plain gives "Sans|". The bare name keeps the first
			// font registered under it.
			fonts.put(fontKey(name, font.isBold(), font.isItalic()), font);
			if (!fonts.containsKey(name)) {
				fonts.put(name, font);
			}
		}
	}

	/** The embedded font of that name and style, else any style of that name, else null. */
	public final TextFont getFont(String name, boolean bold, boolean italic) {
		// The exact style is tried first; failing that, the font kept under the bare name.
		TextFont font = (TextFont) fonts.get(fontKey(name, bold, italic));
		if (font == null) {
			font = (TextFont) fonts.get(name);
		}
		return font;
	}

	private static String fontKey(String name, boolean bold, boolean italic) {
		return name + (bold ? "|b" : "|") + (italic ? "i" : "");
	}

	/** Stops routing and drawing (the engine switches to another session). */
	public final void detach() {
		detached = true;
		// The references are dropped without focus callbacks; update and input return early from
		// now on.
		focus = null;
		pressed = null;
		hover = null;
	}

	/** Releases the movie. */
	public final void dispose() {
		if (root != null) {
			// The root timeline is stopped before the references are dropped.
			root.timeline.setState(false, false);
		}
		detach();
		focusables.removeAllElements();
		pendingEvents.removeAllElements();
		fonts.clear();
		root = null;
		sink = null;
	}
}

/*
 * Implements a scriptable timeline clip that owns an ordered list of child display objects,
 * advances its frames and runs the event life cycle of init, load, enter frame, unload and
 * removal. Script calls arrive through the static method table, whose numeric ids are routed by
 * getProperty, getSlot and setProperty to the methods below. The process* methods do the queued
 * event work, and flushDisplayQueues drains those queues in a fixed order. Rendering either draws
 * the children straight into the caller's sink or, when surface and renderSink are both held,
 * redraws them into an offscreen buffer that render later paints as one bitmap. Most state lives
 * in stateFlags bits that several methods test together.
 */
package unnamed;

public class MovieClip extends FocusableObject {
	
	// ACTIONSCRIPT FIELDS
	
	public static MethodTable methodTable;
	/**
	 * Each entry pairs a script name with the id that the switch statements dispatch on, plus an
	 * attribute value. The two entries that OR in WRITABLE are also handled by setProperty.
	 */
	private static FunctionSpec[] specs;
	static {	
		specs = new FunctionSpec[] {
			new FunctionSpec("attachMovie", 1, 36),
			new FunctionSpec("getChecksum", 191, 4),
			new FunctionSpec("getPixelColor", 192, 36),
			new FunctionSpec("getExecutionStatistics", 193, 4),
			new FunctionSpec("scheduleEvents", 194, 36),
			
			new FunctionSpec("createEmptyMovieClip", 2, 36),
			new FunctionSpec("createTextField", 3, 36),
			new FunctionSpec("duplicateMovieClip", 5, 36),
			new FunctionSpec("getBounds", 6, 36),
			new FunctionSpec("getBytesLoaded", 7, 4),
			new FunctionSpec("getBytesTotal", 8, 4),
			new FunctionSpec("getURL", 9, 36),
			new FunctionSpec("globalToLocal", 10, 36),
			new FunctionSpec("gotoAndPlay", 11, 36),
			new FunctionSpec("gotoAndStop", 12, 36),
			new FunctionSpec("hitTest", 13, 36),
			new FunctionSpec("loadMovie", 14, 36),
			new FunctionSpec("loadVariables", 15, 36),
			new FunctionSpec("localToGlobal", 16, 36),
			new FunctionSpec("nextFrame", 17, 4),
			new FunctionSpec("play", 18, 4),
			new FunctionSpec("prevFrame", 19, 4),
			new FunctionSpec("removeMovieClip", 20, 4),
			new FunctionSpec("stop", 21, 4),
			new FunctionSpec("swapDepths", 22, 36),
			new FunctionSpec("unloadMovie", 23, 36),
			new FunctionSpec("toString", 32, 4),
			new FunctionSpec("getNextHighestDepth", 368, 4),
			
			new FunctionSpec("this", 33, 270),
			new FunctionSpec("_currentframe", 34, 270),
			new FunctionSpec("_totalframes", 35, 270),
			new FunctionSpec("_framesloaded", 36, 270),
			new FunctionSpec("_url", 37, 270),
			new FunctionSpec("cacheAsBitmap", 195, 270 | ScriptObject.WRITABLE),
			
			new FunctionSpec("focusEnabled", 38, 332),
			new FunctionSpec("tabChildren", 39, 332),
			new FunctionSpec("opaqueBackground", 196, 270 | ScriptObject.WRITABLE)
		};
		// Built in the static initializer, so the table exists before any instance is created. It
		// chains to the focusable-object property table, so ids not listed here fall back to the
		// superclass.
		methodTable = new MethodTable(specs, FocusableObject.propertyTable);
	}
	
	public final MethodTable getDescriptor() {
		return methodTable;
	}
	
	// OTHER FIELDS
	public Timeline timeline;
	public MouseHandler mouseHandler;
	/**
	 * Shared by reference, not copied, when constructor 2 takes over another clip. Every notify
	 * call below first checks it for null.
	 */
	private ListenerList listener;
	/**
	 * Paired with renderSink. acquireRenderState creates both together and releaseRenderState
	 * drops both together, so one is null exactly when the other is.
	 */
	public PooledState surface;
	public VideoSink renderSink;
	
	/**
	 * An empty string means no URL was requested, so getMovieUrl and getMovieByteLength fall back
	 * to the parent.
	 */
	public String requestedUrl = "";
	
	private NodeList childList = new NodeList();
	/**
	 * Starts at -1 so that the first goToFrame(0) increments it once and executes frame 0.
	 */
	private short currentFrame = -1;
	private short pendingFrame;
	
	/**
	 * Reused and cleared by every computeBounds call, so a Rect returned from there is overwritten
	 * by the next call.
	 */
	private Rect boundsAccumulator = new Rect();
	/**
	 * Reused by gotoPendingFrame through resetIterator instead of allocating a new iterator on
	 * each frame jump.
	 */
	private NodeQueue childIterator = childList.reverseIterator();
	
	// CONSTRUCTOR 1
	public MovieClip(ScriptObject parent, Timeline timeline, int depth, boolean asset) {
		super(parent, timeline, depth);
		this.timeline = timeline;
		// Bit 131072 (0x20000) records the asset argument. 1048576 is 0x100000, the bit that
		// getTabChildren reads, so new clips start with tabChildren true.
		stateFlags = BitUtil.setBit(stateFlags, 131072, asset);
		stateFlags |= 1048576;
	}
	
	// CONSTRUCTOR 2
	public MovieClip(MovieClip movie, boolean copyState, Timeline timeline, boolean asset) {
		// Builds a replacement for movie at the same depth, taking its name, mask depth, matrix
		// and listener list.
		super(Engine.getGlobalScope().movieClipPrototype, timeline, movie.depth);
		setName(movie.name);
		maskDepth = movie.maskDepth;
		matrix.assign(movie.matrix);
		this.timeline = timeline;
		stateFlags = BitUtil.setBit(stateFlags, 131072, asset);
		listener = movie.listener;
		stateFlags |= 1048576;

		if(copyState) {
			// With copyState, the old clip is destroyed through its parent, and its visibility,
			// enabled flag and tab flag carry over to the new clip.
			copyVisibilityFrom(movie);
			movie.parent.destroyChild(movie);
			copyEnabledFlag(movie);
			copyTabFlag(movie);
			// 0x140000 is 0x100000 | 0x40000, the tabChildren and focusEnabled bits. Both are
			// replaced by the old clip's values, and all other bits are left unchanged.
			stateFlags = (stateFlags & ~0x140000) | (movie.stateFlags & 0x140000);
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// OBJECT OVERRIDE METHODS
	
	public final void setListener(ListenerList listener) {
		this.listener = listener;
	}
	
	public final int getKind() {
		// getBounds tests for this value to recognise a movie clip argument.
		return 17;
	}
	
	public final void setParent(MovieClip parent) {
		super.setParent(parent);
	}
	
	public final void destroy() {
		if (parent != null) {
			// The cache is released while the parent is still set, so releaseRenderState can
			// reattach the buffer to the parent's sink first.
			releaseRenderState();
		}
		super.destroy();
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// EVENT HANDLING METHODS
	
	public final boolean processInit() {
		// Bit 0x400000 is set by initializeClip, so this path runs at most once per clip. A clip
		// already queued for removal is torn down without queueing an unload.
		if (((stateFlags & 0x400000) == 0) && !isRemoved()) {
			if (isQueuedRemoval()) {
				removeSubtree(false);
			} else {
				initializeClip();
			}
		}
		return false;
	}
	
	public final boolean processRemoval() {
		removeSubtree(true);
		return false;
	}
	
	public final boolean processLoad() {
		boolean queued = false;
		// queued is true only while bit 0x1000000 (set by setLoaded) is clear. In that case
		// listeners get event 0x0001 and a refresh is posted. The return is true only when that
		// bit is set and no unload is queued.
		if ((queued = (stateFlags & 0x1000000) == 0)) {
			if(listener != null) {
				listener.notifyListeners(this, 0x0001);
			}
			EventQueue.getInstance().post(new RefreshAdapter(this));
		}
		return (!queued && !isQueuedUnload());
	}
	
	public final boolean processUnload() {
		boolean queued = false;
		
		// Skipped entirely while a load is still queued. Otherwise the clip leaves the loader if
		// setLoaded marked it, listeners get 0x0004 and the unload action is posted.
		if(!isQueuedLoad()) {
			if((stateFlags & 0x1000000) != 0) {
				Engine.getLoader().unregister(this);
			}
			queued = true;
			if(listener != null) {
				listener.notifyListeners(this, 0x0004);
			}
			EventQueue.getInstance().post(new UnloadAction(this));
		}
		return !queued;
	}
	
	public final boolean processEnterFrame() {
		boolean queued = false;
		
		// Clips that are removed or queued for removal or unload get no onEnterFrame call. The
		// return is true only when the handler and listeners ran.
		if(!isQueuedRemoval() && !isQueuedUnload() && !isRemoved()) {
			callMethod("onEnterFrame", ArgList.EMPTY);
			if(listener != null) {
				listener.notifyListeners(this, 0x0002);
			}
			queued = true;
		}
		return queued;
	}
	
	public final boolean processFrameActions() {
		timeline.runFrame(this, currentFrame);
		return false;
	}
	
	public final boolean processNextFrame() {
		boolean queued = false;
		// Advances only while the playing bit 0x4000000 is set. The jump happens only when both
		// 0x800000 (set in onLoadFrame) and 0x400000 (set in initializeClip) are set and the frame
		// actually changes.
		if ((queued = !isRemoved() && !isQueuedUnload() && ((stateFlags & 0x4000000) != 0))) {
			updateNextFrame();
			if (((stateFlags & 0xC00000) == 0xC00000) && (pendingFrame != currentFrame)) {
				gotoPendingFrame();
			}
		}
		return queued;
	}
	
	public final void applyState(PooledState target, VideoSink context, boolean dirty) {
		// Forced invalidation is turned on for a dirty clip and restored at the end, so the
		// setting never leaks into sibling rendering.
		boolean oldAudio = context.enableForcedInvalidation((isDirty() != false));
		
		PooledState tempState = Factory.copyOf(target);
		tempState.concatMatrix(matrix);
		
		tempState.setFlag(isVisibleIn(false));
		// With no cache, or when the cache is itself the sink being drawn into, the children are
		// drawn straight into the context. Otherwise they are redrawn into the offscreen buffer.
		if (renderSink == null || renderSink == context) {
			renderChildren(tempState, context, dirty);
		} else {
			Transform frame0 = surface.matrix;
			Transform tempMatrix = tempState.matrix;
			// Translation is rounded to whole pixels, so the cache offset below is a whole-pixel
			// shift.
			tempMatrix.setTranslation(MathUtil.roundToWholePixel(tempMatrix.translateX), MathUtil.roundToWholePixel(tempMatrix.translateY));
			
			int translateX = tempMatrix.translateX - frame0.translateX;
			int translateY = tempMatrix.translateY - frame0.translateY;
			// When the new matrix differs from the cached one only by translation, the buffer can
			// be shifted by that offset instead of being redrawn.
			boolean isFullScale = frame0.matchesScale(tempMatrix);
			
			surface.setUnboundedClip();
			surface.setMatrix(tempMatrix);
			renderSink.setParentSink(context);
			
			if (isFullScale == true) {
				renderSink.setOffset(PackedPoint.pack(translateX, translateY));
				renderSink.stop();
			}
			
			// Main draw routine
			renderChildren(surface, renderSink, dirty);
			
			renderSink.setParentSink(null);
			if (isFullScale == true) {
				renderSink.setOffset(PackedPoint.ORIGIN);
			}
			// Example: the cached frame is 100 by 50 at left 0, and the clip moved 20 in x. If
			// frame1 is also 100 by 50 at left 20, the bounds are updated in place. Any change in
			// size or offset pauses the buffer.
			Rect frame1 = MathUtil.snapRectOut(bounds);
			if (isFullScale) {
				Rect cachedFrame = renderSink.getFrame();
				int offsetX = frame1.left - cachedFrame.left;
				int offsetY = frame1.top - cachedFrame.top;
				// reuse the cached frame when it only moved by the translation
				if (frame1.getWidth() == cachedFrame.getWidth()
					&& frame1.getHeight() == cachedFrame.getHeight()
					&& offsetX == translateX
					&& offsetY == translateY) {
					renderSink.updateBounds(frame1);
				} else {
					renderSink.pause();
				}
			} else {
				renderSink.pause();
			}
			
			// A paused or new buffer takes frame1 as its frame. The assertion checks that the
			// surface matrix still matches the clip's own matrix.
			if (renderSink.isReady() != true) {
				renderSink.setFrame(frame1);
				Assert.check(surface.matrix.equals(tempState.matrix),
						MovieClip.class.getName());
			}
			// Only a ready buffer with dirty rectangles is repainted, through renderCached.
			if (renderSink.isReady() && renderSink.hasDirtyRects()) {
				renderCached(tempState, false, false);
			}
		}
		
		context.setForcedInvalidation(oldAudio);
		tempState.recycle();
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// INPUT METHODS
	
	public final void dispatchSetFocus(FocusableObject other) {
		// Gaining focus is reported as onRollOver plus listener event 0x2000, and losing it as
		// onRollOut plus 0x4000, before the superclass handling.
		callMethod("onRollOver", ArgList.EMPTY);
		if(listener != null) {
			listener.notifyListeners(this, 0x2000);
		}
		super.dispatchSetFocus(other);
	}
	
	public final void dispatchKillFocus(FocusableObject other) {
		callMethod("onRollOut", ArgList.EMPTY);
		if(listener != null) {
			listener.notifyListeners(this, 0x4000);
		}
		super.dispatchKillFocus(other);
	}
	
	public final void render(PooledState target) {		
		// Works on a pooled copy so the caller's state is untouched, and the copy is recycled on
		// every path.
		PooledState copy = Factory.copyOf(target);
		copy.depth = depth;
		
		// When drawCachedBitmap paints the buffer, the children are not drawn again.
		if (isVisibleIn(false) && !drawCachedBitmap(copy)) {
			copy.concatMatrix(matrix);
			renderChildrenCached(copy);
		}
		copy.recycle();
	}
	
	/**
	 * The clip calls its own onKeyDown or onKeyUp only when it is the focus, but listeners are
	 * told on every key event (64 for down, 128 for up). The key is passed to all children, and
	 * the result is true if any child returned true.
	 */
	public boolean dispatchKey(int keyCode, int charCode, boolean down, DisplayObject focus) {
		boolean queued = false;
		if (this == focus) {
			callMethod((down != false) ? "onKeyDown" : "onKeyUp", ArgList.EMPTY);
		}
		if (listener != null) {
			listener.notifyListeners(this, (down != false) ? 64 : 128);
		}
		NodeQueue activeNodes = childList.reverseIterator();
		while (!activeNodes.isEmpty()) {
			if (activeNodes.pop().dispatchKey(keyCode, charCode, down, focus)) {
				queued = true;
			}
		}
		return queued;
	}
	
	/**
	 * A clip added to a parent is queued for init, and processInit runs later when the queue is
	 * flushed.
	 */
	public final void onInserted() {
		queueInit();
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// LIFETIME EVENTS
	
	public final void removeFromParent() {
		Object handler;
		// With no onUnload handler and no listener for 0x0004 (the unload event that processUnload
		// sends), the clip is torn down at once. Otherwise removal is queued so that the handler
		// can run first.
		if((handler = findProperty("onUnload", true)) == null && (listener == null || !listener.hasListener(0x0004))) {
			removeSubtree(false);
			MovieClip clip;
			if((clip = parent) != null) {
				clip.destroyChild(this);
			}
		} else {
			queueRemoval();
		}
	}
	
	/**
	 * Listeners hear 0x0008 before the event passes down to every child. The mouse down and mouse
	 * up methods below do the same with 0x0010 and 0x0020.
	 */
	public final void notifyMouseMove() {
		if(listener != null) {
			listener.notifyListeners(this, 0x0008);
		}
		NodeQueue nc = childList.reverseIterator();
		while(!nc.isEmpty()) {
			nc.pop().notifyMouseMove();
		}
	}
	
	public final void notifyMouseDown() {
		if(listener != null) {
			listener.notifyListeners(this, 0x0010);
		}
		NodeQueue nc = childList.reverseIterator();
		while(!nc.isEmpty()) {
			nc.pop().notifyMouseDown();
		}
	}
	
	public final void notifyMouseUp() {
		if(listener != null) {
			listener.notifyListeners(this, 0x0020);
		}
		NodeQueue nc = childList.reverseIterator();
		while(!nc.isEmpty()) {
			nc.pop().notifyMouseUp();
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// MISC METHODS
	
	public final void updateNextFrame() {
		// 0x4C00000 requires playing, load-frame and initialized bits together. An empty timeline
		// is skipped. Example: currentFrame 9 with 10 frames gives 10, which wraps to frame 0.
		if(((stateFlags & 0x4C00000) == 0x4C00000) && timeline.totalFrames != 0) {
			pendingFrame = (short)(currentFrame + 1);
			if(pendingFrame == timeline.totalFrames) {
				pendingFrame = 0;
			}
		}
	}
	
	/**
	 * Each child's bounds are taken under mat combined with that child's own matrix. With no
	 * children, the result is the cleared rectangle.
	 */
	public final Rect computeBounds(Transform mat) {
		boundsAccumulator.clear();
		NodeQueue nc = childList.reverseIterator();
		while(!nc.isEmpty()) {
			DisplayObject node = nc.pop();
			Transform combined = Transform.concat(mat, node.matrix);
			boundsAccumulator.union(node.computeBounds(combined));
		}
		return boundsAccumulator;
	}
	
	public final Object resolveSpecial(Object name, boolean flag) {
		if(!flag) {
			int id;
			// Names that do not convert to a number are looked up first through the superclass,
			// then as a child name. Numeric ids of 2000000000 or more select an unnamed child by
			// depth.
			if((id = ScriptRuntime.toNumberInt(name)) == Integer.MIN_VALUE) {
				Object obj;
				if((obj = super.resolveSpecial(name, flag)) != null) {
					return obj;
				}
				return childList.findByName(ScriptRuntime.toStr(name));
			} else if(id >= 2000000000) {
				// unnamed children are addressed by 2000000000 + depth + 16384
				return childList.find(id - 2000016384, 1);
			}
		}
		return null;
	}
	
	public final void pushEnumerableNames(boolean flag) {
		OperandStack rq = Engine.getGlobalScope().operandStack;
		NodeQueue nc = childList.reverseIterator();
		while(!nc.isEmpty()) {
			DisplayObject node;
			if((node = nc.pop()).isFocusableObject()) {
				if(!((FocusableObject)node).hasName()) {
					// Subtracting -16384 adds it, so depth 5 is pushed as 2000016389, the same
					// value resolveSpecial maps back to depth 5.
					rq.push(new Integer(node.depth + 2000000000 - -16384));
				} else {
					rq.push(((FocusableObject)node).name);
				}
			}
		}
		super.pushEnumerableNames(flag);
	}
	
	public final void addChild(DisplayObject child) {
		child.setScriptCreated(true);
		// The child is attached only if the list accepted it at the current frame. A child of
		// character kind 3 is treated as a MovieClip and is brought to its pending frame and
		// initialized at once, instead of waiting for the init queue.
		if(childList.reposition(child, currentFrame)) {
			child.setParent(this);
			if(child.getCharacterKind() == 3) {
				MovieClip clip;
				(clip = (MovieClip)child).gotoPendingFrame();
				clip.initializeClip();
			}
		}
	}
	
	public final void insertChild(DisplayObject child, int id, boolean recycled) {
		DisplayObject oldChild;
		boolean cannotRecycled = false;
		if((oldChild = childList.find(id, 1)) != null) {
			cannotRecycled = oldChild.isTransformedByScript();
		}
		
		// An old child at this id whose transform was changed by script stays in place, and the
		// new child is dropped. Otherwise a recycled child takes over the old child's matrix
		// before tryPlace.
		if(!cannotRecycled) {
			if(oldChild != null && recycled) {
				child.setMatrix(oldChild.matrix);
			}
			if(childList.tryPlace(oldChild, child, currentFrame)) {
				child.setParent(this);
			}
		}
	}
	
	public final DisplayObject getChildAt(int id) {
		return childList.find(id, 1);
	}
	
	public final void removeChildAt(int id) {
		childList.removeMatching(id, currentFrame);
	}
	
	public final void loadMovieData(CachedLoader event) {
		timeline.readMovie(event);
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// TIMELINE EVENTS
	
	public final void gotoPendingFrame() {
		// The jump reaches every nested clip that is not queued for removal or unload. A clip that
		// is still waiting for init and not removed is included too, so it starts in step with its
		// parent.
		goToFrame(pendingFrame);
		
		childList.resetIterator(childIterator);
		while(!childIterator.isEmpty()) {
			DisplayObject child;
			MovieClip movieChild;
			if(((child = childIterator.pop()).getCharacterKind() == 3)
			&& (!(movieChild = (MovieClip)child).isQueuedRemoval() && !movieChild.isQueuedUnload()
			|| (!movieChild.isRemoved() && movieChild.isQueuedInit()))) {
				movieChild.gotoPendingFrame();
			}
		}
	}
	
	public final void setEnabledState(boolean flag, boolean recursive) {
		if(flag) {
			// Enabling pauses any cache on a clip other than the root, so the next applyState
			// rebuilds it. The state change then runs down through every nested clip.
			if(renderSink != null && this != Engine.getRoot()) {
				renderSink.pause();
			}
		}
		timeline.setState(flag, recursive);
		NodeQueue nc = childList.reverseIterator();
		while(!nc.isEmpty()) {
			DisplayObject node;
			if((node = nc.pop()).getCharacterKind() == 3) {
				MovieClip child;
				(child = (MovieClip)node).setEnabledState(flag, recursive);
			}
		}
	}
	
	public final void requestFrame(int frame) {
		// frame is zero-based. Values outside 0 to totalFrames - 1 are ignored, so nextFrame on
		// the last frame and prevFrame on frame 0 do nothing.
		if((frame < timeline.totalFrames) && (frame >= 0)) {
			pendingFrame = (short)frame;
			gotoPendingFrame();
		}
	}
	
	public final void onMouseEvent(boolean state, int x, int y) {
		if(mouseHandler != null) {
			mouseHandler.handle(state, x, y);
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// RENDERER SETTINGS
	
	public final void acquireRenderState() {
		// Does nothing if either part already exists, so calling it twice does not create a second
		// buffer.
		if(surface == null && renderSink == null) {
			surface = Factory.create();
			renderSink = Factory.instance.createOffscreenBuffer();
		}
	}
	
	public final void releaseRenderState() {
		if(surface != null && renderSink != null) {
			if(parent != null) {
				// Before the reference is dropped, the buffer's parent sink is pointed at the
				// parent's sink.
				renderSink.setParentSink(parent.findRenderSink());
			}
			surface.recycle();
			this.surface = null;
			this.renderSink = null;
		}
	}
	
	public final void renderCached(PooledState state, boolean flag, boolean stopHalf) {
		// Paints through the shared Renderer by swapping its surface to the cache buffer and back,
		// so the renderer's original surface is restored afterwards.
		PooledState copy = Factory.copyOf(state);
		if(renderSink != null && renderSink.isReady()) {
			Renderer renderer = Renderer.instance;
			VideoSink surface = renderer.getSurface();
			renderer.setSurface(renderSink);
			renderer.beginPaint(copy);
			renderChildrenCached(copy);
			renderer.endPaint(stopHalf);
			renderer.setSurface(surface);
			// the surface's image task makes its image again from the new drawing
			renderSink.getSurfaceImage().run();
		}
		copy.recycle();
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// MISC METHODS 2
	
	public final boolean isSubtreeDirty() {
		// True when the clip itself is dirty or when 0x80000 was set by markSubtreeDirty on it or
		// a descendant.
		if((isDirty()) || (stateFlags & 0x80000) != 0) {
			return true;
		}
		return false;
	}
	
	public final void markSubtreeDirty() {
		MovieClip clip = this;
		// Walks up the parent chain and stops at the first clip that already has 0x80000, so
		// repeated calls only touch the part of the chain not yet marked.
		while((clip != null) && (clip.stateFlags & 0x80000) == 0) {
			clip.stateFlags |= 0x80000;
			clip = clip.parent;
		}
	}
	
	public final void destroyChild(DisplayObject child) {
		// markRemoved is set before destroy, so a second call for the same child does nothing.
		if(!child.isRemoved()) {
			child.markRemoved();
			child.destroy();
			childList.remove(child);
		}
	}
	
	/**
	 * Nested clips handle their own subtrees recursively, and other children are destroyed
	 * directly. With reset the clip then queues its own unload; without it, the parent destroys
	 * the clip at once.
	 */
	public final void removeSubtree(boolean reset) {
		NodeQueue nc = childList.reverseIterator();
		while(!nc.isEmpty()) {
			DisplayObject node;
			if((node = nc.pop()).getCharacterKind() == 3) {
				MovieClip child;
				(child = (MovieClip)node).removeSubtree(reset);
			} else {
				destroyChild(node);
			}
		}
		if(!isRemoved()) {
			if(reset) {
				queueUnload();
			} else {
				if(parent != null) {
					parent.destroyChild(this);
				}
			}
		}
	}
	
	public final void onLoadFrame() {
		// Bit 0x2000000, set by setLoaded(true), suppresses onLoad. Enter-frame events are queued
		// only when a handler or a 0x0002 listener exists.
		if((stateFlags & 0x2000000) == 0) {
			callMethod("onLoad", ArgList.EMPTY);
		}
		stateFlags |= 0x800000;
		if(findProperty("onEnterFrame", true) != null || (listener != null && listener.hasListener(0x0002))) {
			queueEnterFrame();
		}
	}
	
	public final void onUnloadEvent() {
		callMethod("onUnload", ArgList.EMPTY);
		MovieClip clip;
		if ((clip = parent) != null) {
			clip.destroyChild(this);
		}
	}
	
	/**
	 * The order is fixed: init, enter frame (only when the flag is true), removal, unload, frame
	 * actions, then load.
	 */
	public static void flushDisplayQueues(boolean neverDisabled) {
		flushInitQueue();
		if (neverDisabled) {
			flushEnterFrameQueue();
		}
		flushRemovalQueue();
		flushUnloadQueue();
		flushFrameActionsQueue();
		flushLoadQueue();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// OVERRIDDEN METHODS
	
	public final boolean isSameAs(DisplayObject dinst) {
		boolean same;
		// Listener lists are compared only when the superclass says the objects match, the other
		// object is character kind 3, and this clip has a listener list.
		if ((same = super.isSameAs(dinst)) != false && (dinst.getCharacterKind() == 3) && listener != null) {
			same = listener.equals(((MovieClip)dinst).listener);
		}
		return same;
	}
	
	public final boolean isFocusable() {
		if (((stateFlags & 0x40000) != 0) && super.isFocusable()) {
			return true;
		}
		return false;
	}
	
	public final String getMovieUrl() {
		String result;
		// Uses the timeline's own URL when it has one. Otherwise it uses requestedUrl, and failing
		// that the parent's URL. A root with no URL returns null.
		if ((result = timeline.getMovieUrl()) == null && parent != null) {
			if (!requestedUrl.equals("")) {
				result = requestedUrl;
			} else {
				result = parent.getMovieUrl();
			}
		}
		return result;
	}
	
	public final int getMovieByteLength() {
		int result = timeline.getByteLength();
		// -1 means the length is unknown. The parent's length is used only when no URL was
		// requested for this clip.
		if ((result == -1) && (parent != null) && requestedUrl.equals("")) {
			result = parent.getMovieByteLength();
		}
		return result;
	}
	
	public final boolean allowsTabChildren() {
		boolean result = (stateFlags & 0x100000) != 0;
		
		// True only if this clip and every ancestor have the tabChildren bit. The first clip
		// without it ends the walk with false.
		if (((stateFlags & 0x100000) != 0) && (parent != null)) {
			result = parent.allowsTabChildren();
		}
		return result;
	}
	
	public final String getTypeName() {
		return "movieclip";
	}
	
	public final void setLoaded(boolean flag) {
		// Bit 0x1000000 follows flag, but 0x2000000 is only ever set here, so once a clip is
		// loaded onLoad stays suppressed.
		stateFlags = BitUtil.setBit(stateFlags, 0x1000000, flag);
		if (flag) {
			stateFlags |= 0x2000000;
		}
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// METHOD ACCESS
	
	public final Object getProperty(int id, ArgList args) {
		Object property = null;
		// Ids match those in specs. Any id not listed here goes to the superclass.
		switch (id) {
			case 1:
				property = attachMovie(args);
				break;
				
			case 191:
				property = computeChecksum();
				break;
				
			case 192:
				property = getPixelColor(args);
				break;
					
			case 193:
				property = getExecutionStatistics();
				break;
					
			case 194:
				property = scheduleEvents(args);
				break;
				
			case 2:
				property = createEmptyMovieClip(args);
				break;
					
			case 3:
				property = createTextField(args);
				break;
					
			case 5:
				property = duplicateMovieClip(args);
				break;
					
			case 6:
				property = getBounds(args);
				break;
					
			case 7:
				property = getBytesLoaded();
				break;
					
			case 8:
				property = getBytesTotal();
				break;
					
			case 9:
				property = getURL();
				break;
					
			case 10:
				property = globalToLocal(args);
				break;
					
			case 11:
				property = gotoAndPlay(args);
				break;
					
			case 12:
				property = gotoAndStop(args);
				break;
					
			case 13:
				property = hitTest(args);
				break;
					
			case 14:
				property = loadMovie(args);
				break;
					
			case 15:
				property = loadVariables();
				break;
					
			case 16:
				property = localToGlobal(args);
				break;
					
			case 17:
				property = nextFrame();
				break;
					
			case 18:
				property = play();
				break;
					
			case 19:
				property = prevFrame();
				break;
					
			case 20:
				property = removeMovieClip();
				break;
					
			case 21:
				property = stop();
				break;
					
			case 22:
				property = swapDepths(args);
				break;
					
			case 23:
				property = unloadMovie();
				break;
					
			case 32:
				property = describe();
				break;
					
			case 368:
				property = getNextHighestDepth();
				break;
					
			default:
				property = super.getProperty(id, args);
		}
		return property;
	}
	
	public final Object attachMovie(ArgList args) {
		// The arguments are a library name, an instance name, a depth and an init object. A null
		// or undefined name becomes an empty string. UNDEFINED is returned when the library has no
		// such entry.
		int depth = ScriptRuntime.toInt32(args.get(2));
		String name = "";
		Object obj;
		if(!((obj = args.get(1)) == ScriptRuntime.NULL || obj == ScriptRuntime.UNDEFINED)) {
			name = ScriptRuntime.toStr(obj);
		}
		DisplayObject child;
		if((child = timeline.createFromLibrary(ScriptRuntime.toStr(args.get(0)), name, depth)) != null) {
			child.setInitObject(ScriptRuntime.toObject(args.get(3)));
			addChild(child);
			return child;
		}
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object createEmptyMovieClip(ArgList args) {
		int depth = ScriptRuntime.toInt32(args.get(1));
		String name = "";
		Object obj;
		if(!((obj = args.get(0)) == ScriptRuntime.NULL || obj == ScriptRuntime.UNDEFINED)) {
			name = ScriptRuntime.toStr(obj);
		}
		// The new clip gets a fresh timeline and maskDepth 0, so it never starts a mask layer.
		DisplayObject clip = new MovieClip(Engine.getGlobalScope().movieClipPrototype, timeline.createTimeline(), depth, false);
		clip.setName(name);
		clip.maskDepth = 0;
		addChild(clip);
		return clip;
	}
	
	public final Object createTextField(ArgList args) {
		int depth = ScriptRuntime.toInt32(args.get(1));
		String name = "";
		Object obj;
		if(!((obj = args.get(0)) == ScriptRuntime.NULL || obj == ScriptRuntime.UNDEFINED)) {
			name = ScriptRuntime.toStr(obj);
		}
		// Pixel arguments are converted to twips. Position goes into a translation matrix, and
		// width and height go to createTextClip.
		int x = MathUtil.pixelsToTwips(ScriptRuntime.toInt32(args.get(2)));
		int y = MathUtil.pixelsToTwips(ScriptRuntime.toInt32(args.get(3)));
		int w = MathUtil.pixelsToTwips(ScriptRuntime.toInt32(args.get(4)));
		int h = MathUtil.pixelsToTwips(ScriptRuntime.toInt32(args.get(5)));
		
		Transform t = new Transform(x, y);
		Engine.getGlobalScope();
		DisplayObject clip = timeline.createTextClip(name, depth, w, h, "", null);
		clip.matrix.assign(t);
		addChild(clip);
		
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object duplicateMovieClip(ArgList args) {
		int depth = ScriptRuntime.toInt32(args.get(1));
		String name = "";
		if(!(args.get(0) == ScriptRuntime.NULL || args.get(0) == ScriptRuntime.UNDEFINED)) {
			name = ScriptRuntime.toStr(args.get(0));
		}
		
		// The copy takes this clip's matrix and is added to the parent, so it becomes a sibling.
		// Without a parent it is returned but not attached.
		DisplayObject clip = timeline.createClipAt(depth);
		if(clip != null) {
			clip.setName(name);
			clip.maskDepth = 0;
			clip.matrix.assign(matrix);
			clip.setInitObject(ScriptRuntime.toObject(args.get(2)));
			if(parent != null) {
				parent.addChild(clip);
			}
			return clip;
		}
		
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object computeChecksum() {
		int num = 0;
		num = saveSnapshot();
		// Returns the snapshot result shifted right by one.
		return new Integer(num >> 1);
	}
	
	public final Object getPixelColor(ArgList args) {
		int x = 0;
		int y = 0;
		if(args.count >= 1) {
			x = ScriptRuntime.toInt32(args.get(0));
		}
		if(args.count >= 2) {
			y = ScriptRuntime.toInt32(args.get(1));
		}
		
		int color = 0;
		color = readPixelColor(x, y);
		// Only the low 24 bits are kept. Coordinates default to 0 when the arguments are missing.
		color &= 0xFFFFFF;
		
		return new Integer(color);
	}
	
	public static Object getExecutionStatistics() {
		ScriptObject obj = Engine.getGlobalScope().createObject(ArgList.EMPTY);
		// computeCombined runs before any value is read, so the combined totals below are current.
		PerfTimer.current().computeCombined();
		
		obj.setValue("totalRenders", new Integer(PerfTimer.current().spanCount), 1);
		obj.setValue("totalRenderMicSeconds", new Integer(PerfTimer.current().getSpanTotalMs()), 1);
		obj.setValue("totalRenderClockTicks", new Integer(PerfTimer.current().getSpanTotal()), 1);
		obj.setValue("totalExecutions", new Integer(PerfTimer.current().callCount), 1);
		obj.setValue("totalExecutionMicSeconds", new Integer(PerfTimer.current().getCallTotalMs()), 1);
		obj.setValue("totalExecutionClockTicks", new Integer(PerfTimer.current().getCallTotal()), 1);
		obj.setValue("totalMovieMicSeconds", new Integer(PerfTimer.current().getCombinedTotalMs()), 1);
		obj.setValue("totalMovieClockTicks", new Integer(PerfTimer.current().getCombinedTotal()), 1);
		obj.setValue("MaximumMemoryAllocatedDuringThisRun", new Integer(PerfTimer.current().tag), 1);
		
		return obj;
	}
	
	public static Object scheduleEvents(ArgList args) {
		if (args.count >= 1) {
			Object obj;
			if ((obj = args.get(0)) instanceof ScriptObject) {
				ScriptObject eventsObj = ScriptRuntime.toObject(obj);
				// The argument is read as an array-like object: length, then indexes 0 to length -
				// 1. Each entry is stored as an int triple of eventType, eventParam and down (1 or
				// 0) in the session's pendingEvents. Arguments that are not objects are ignored.
				int eventCount = ScriptRuntime.toInt32(eventsObj.getValue("length"));
				for (int i = 0; i < eventCount; i++) {
					ScriptObject entry = ScriptRuntime.toObject(eventsObj.getValue(new Integer(i)));
					
					int[] event = new int[] {
						ScriptRuntime.toInt32(entry.getValue("eventType")),
						ScriptRuntime.toInt32(entry.getValue("eventParam")),
						ScriptRuntime.toBoolean(entry.getValue("down")) ? 1 : 0 };
					Engine.session().pendingEvents.addElement(event);
				}
			}
		}
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object getBounds(ArgList args) {
		ScriptObject handle;
		handle = ScriptRuntime.toObject(args.get(0));
		Rect bounds;
		
		if(handle != null && handle.getKind() == 17) {
			MovieClip clip = (MovieClip)handle;
			// When the argument is a clip, the bounds go into that clip's space through this
			// clip's full matrix times the inverse of its full matrix. Otherwise only this clip's
			// own matrix is used.
			Transform m = Transform.concat(getFullMatrix(), clip.getFullMatrix().invert());
			bounds = MathUtil.twipsToPixelsRect(computeBounds(m));
		} else {
			bounds = MathUtil.twipsToPixelsRect(computeBounds(matrix));
		}
		
		ScriptObject result = Engine.getGlobalScope().createObject(ArgList.EMPTY);
		result.setValue("xMin", new Integer(bounds.left), 1);
		result.setValue("yMin", new Integer(bounds.top), 1);
		result.setValue("xMax", new Integer(bounds.right), 1);
		result.setValue("yMax", new Integer(bounds.bottom), 1);
		
		return result;
	}
	
	public final Object getBytesLoaded() {
		int result;
		// An unknown length (-1) is reported as 0, while getBytesTotal returns the -1 unchanged.
		if((result = getMovieByteLength()) == -1) {
			return IntConstants.ZERO;
		}
		return new Integer(result);
	}
	
	public final Object getBytesTotal() {
		return new Integer(getMovieByteLength());
	}
	
	public static Object getURL() {
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object globalToLocal(ArgList args) {
		ScriptObject obj = ScriptRuntime.toObject(args.get(0));
		Transform tr;
		if(obj == null) {
			return ScriptRuntime.UNDEFINED;
		}
		
		// The point object is changed in place: pixels to twips, through the inverse of the full
		// matrix, then back to pixels. The packed high half holds x and the low half holds y.
		long point = PackedPoint.pack(
				MathUtil.pixelsToTwips(ScriptRuntime.toInt32(obj.getValue("x"))),
				MathUtil.pixelsToTwips(ScriptRuntime.toInt32(obj.getValue("y"))));
		tr = getFullMatrix();
		point = MathUtil.twipsToPixelsPoint(tr.invert().transformPoint(point));
		obj.setValue("x", new Integer(PackedPoint.getHigh(point)), 1);
		obj.setValue("y", new Integer(PackedPoint.getLow(point)), 1);
		
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object gotoAndPlay(ArgList args) {
		gotoAndStop(args);
		startPlaying();
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object gotoAndStop(ArgList args) {
		if (args.count >= 1) {
			Object s;
			boolean flag = false;
			// Only a string argument is tried as a label. A string that is not a label, or any
			// other value, is read as a one-based frame number. Example: "3" goes to frame index
			// 2.
			if((s = args.get(0)).getClass() == String.class) {
				int frame;
				if((frame = timeline.findLabel((String)s)) != -1) {
					requestFrame(frame);
					flag = true;
				}
			}
			if(!flag) {
				requestFrame(ScriptRuntime.toInt32(s) - 1);
			}
			stopPlaying();
		}
		return ScriptRuntime.UNDEFINED;
	}
	
	public static Object hitTest(ArgList args) {
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object loadMovie(ArgList args) {
		Engine.getLoader().load(
				this,
				ScriptRuntime.toStr(args.get(0)),
				ScriptRuntime.toBoolean(args.get(2)),
				null
			);
		return ScriptRuntime.UNDEFINED;
	}
	
	public static Object loadVariables() {
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object localToGlobal(ArgList args) {
		ScriptObject obj = ScriptRuntime.toObject(args.get(0));
		Transform tr;
		if(obj == null) {
			return ScriptRuntime.UNDEFINED;
		}
		
		// The same in-place conversion as globalToLocal, except it uses the forward full matrix.
		long point = PackedPoint.pack(
				MathUtil.pixelsToTwips(ScriptRuntime.toInt32(obj.getValue("x"))),
				MathUtil.pixelsToTwips(ScriptRuntime.toInt32(obj.getValue("y"))));
		tr = getFullMatrix();
		point = MathUtil.twipsToPixelsPoint(tr.transformPoint(point));
		obj.setValue("x", new Integer(PackedPoint.getHigh(point)), 1);
		obj.setValue("y", new Integer(PackedPoint.getLow(point)), 1);
		
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object nextFrame() {
		requestFrame(currentFrame + 1);
		stopPlaying();
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object play() {
		startPlaying();
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object prevFrame() {
		requestFrame(currentFrame - 1);
		stopPlaying();
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object removeMovieClip() {
		Engine.getLoader().unregister(this);
		MovieClip clip;
		if((clip = parent) != null) {
			clip.removeChildAt(depth);
		}
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object stop() {
		stopPlaying();
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object swapDepths(ArgList args) {
		Object arg;
		int id;
		// Accepts a clip, which uses its depth, or a number. The swap happens in the parent's
		// child list.
		if((arg = args.get(0)) instanceof MovieClip) {
			id = ((MovieClip)arg).depth;
		} else {
			id = ScriptRuntime.toInt32(arg);
		}
		
		MovieClip clip;
		if((clip = parent) != null) {
			clip.childList.swapIndices(depth, id);
		}
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object unloadMovie() {
		Engine.getLoader().unregister(this);
		MovieClip clip;
		if((clip = parent) != null) {
			clip.removeChildAt(depth);
		}
		return ScriptRuntime.UNDEFINED;
	}
	
	public final Object describe() {
		if(name != null) {
			return name;
		}
		return "unnamed";
	}
	
	public final Object getNextHighestDepth() {
		// Returns the depth that the child list reports as next free.
		return new Integer(childList.nextIndex());
	}
	
	public final Object getSlot(int id) {
		Object v = null;
		switch(id) {
			case 33:
				v = getThis();
				break;
			case 34:
				v = getCurrentFrame();
				break;
			case 35:
				v = getTotalFrames();
				break;
			case 36:
				v = getFramesLoaded();
				break;
			case 37:
				v = getUrl();
				break;
			case 195:
				v = getCacheAsBitmap();
				break;
			case 38:
				v = getFocusEnabled();
				break;
			case 39:
				v = getTabChildren();
				break;
			case 196:
				v = getOpaqueBackground();
				break;
			default:
				v = super.getSlot(id);
				break;
		}
		return v;
	}
	public final Object getThis() {
		return this;
	}
	public final Object getCurrentFrame() {
		if(getMovieByteLength() == -1) {
			return IntConstants.ZERO;
		}
		// Script frames are one-based, so internal frame 0 is reported as 1. An unknown movie
		// length reports 0.
		return new Integer((int)currentFrame + 1);
	}
	public final Object getTotalFrames() {
		if(getMovieByteLength() == -1) {
			return IntConstants.ZERO;
		}
		return new Integer(timeline.totalFrames);
	}
	public final Object getFramesLoaded() {
		// Unlike the frame getters above, this returns -1, not 0, when the length is unknown.
		int obj = (getMovieByteLength() == -1)? -1 : timeline.totalFrames;
		return new Integer(obj);
	}
	public final Object getCacheAsBitmap() {
		// The root always reports false, matching setCacheAsBitmap, which ignores the root.
		if(renderSink == null || this == Engine.getRoot()) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}
	public final Object getFocusEnabled() {
		if((stateFlags & 0x40000) == 0) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}
	public final Object getTabChildren() {
		if((stateFlags & 0x100000) == 0) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}
	public static Object getOpaqueBackground() {
		return ScriptRuntime.UNDEFINED;
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// METHOD MODIFICATION
	
	public final void setProperty(int id, Object value) {
		switch(id) {
			case 38:
				setFocusEnabled(value);
				break;
			case 39:
				setTabChildren(value);
				break;
			case 195:
				this.setCacheAsBitmap(value);
				break;
			case 196:
				setOpaqueBackground(value);
				break;
			default:
				super.setProperty(id, value);
		}
	}
	public final void setFocusEnabled(Object obj) {
		boolean flag = ScriptRuntime.toBoolean(obj);
		// The bit and the visibility callback change only when the value actually changes.
		if(flag != ((stateFlags & 0x40000) != 0)) {
			stateFlags = BitUtil.setBit(stateFlags, 0x40000, flag);
			onVisibilityChanged(flag);
		}
	}
	public final void setTabChildren(Object obj) {
		boolean flag = ScriptRuntime.toBoolean(obj);
		if(flag != ((stateFlags & 0x100000) != 0)) {
			stateFlags = BitUtil.setBit(stateFlags, 0x100000, flag);
		}
	}
	public final void setCacheAsBitmap(Object obj) {
		// Turning caching on acquires a buffer only when none exists, and turning it off releases
		// one only when it exists. Both mark the clip dirty.
		if(this != Engine.getRoot()) {
			if(ScriptRuntime.toBoolean(obj)) {
				if(renderSink == null) {
					acquireRenderState();
					markDirty();
				}
			} else if(renderSink != null) {
				releaseRenderState();
				markDirty();
			}
		}
	}
	public final void setOpaqueBackground(Object obj) {
		Object current;
		if((current = findProperty("opaqueBackground", false)) == null) {
			current = ScriptRuntime.UNDEFINED;
		}
		Object newObj;
		// Numbers are stored as integers, and anything else clears the background to UNDEFINED.
		// Loosely equal values make no change.
		if(ScriptRuntime.isNumber(obj)) {
			newObj = ScriptRuntime.toInteger(obj);
		} else {
			newObj = ScriptRuntime.UNDEFINED;
		}
		if(ScriptRuntime.equalsLoose(current, newObj)) {
			return;
		}
		stateFlags = BitUtil.setBit(stateFlags, 0x200000, newObj != ScriptRuntime.UNDEFINED);
		putAttribute("opaqueBackground", ValueFactory.create(newObj, (short)1));
		// Bit 0x200000 records whether a background is set. The clip's old bounds are invalidated
		// in the enclosing sink so that the change is redrawn.
		findRenderSink().addDirtyRect(bounds, false, true);
		markDirty();
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// RENDERING METHODS
	
	public void renderBackground(PooledState target) {
		boolean flag = false;
		int color = 0xFF00FF;
		Renderer renderer = Renderer.instance;
		if ((stateFlags & 0x200000) != 0) {
			Object obj;
			if ((obj = findProperty("opaqueBackground", false)) == null) {
				obj = ScriptRuntime.UNDEFINED;
			}
			// The stored value has its top byte forced on. Example: 0x336699 becomes 0xFF336699.
			color = ScriptRuntime.toInt32(obj) | 0xFF000000;
			flag = true;
		} else if (renderSink == renderer.getSurface() && this != Engine.getRoot()) {
			flag = true;
		}
		if (flag != false) {
			PooledState copy = Factory.copyOf(target);
			copy.setMatrix(Transform.IDENTITY);
			renderer.paintTransition(copy, new DrawableElement(MathUtil.snapRectOut(bounds), color, 204, null));
			copy.recycle();
		}
	}
	
	private void startPlaying() {
		// Playing starts only on a change from stopped. A timeline of one frame or none sets the
		// bit but queues no frame advance.
		if((stateFlags & 0x4000000) == 0) {
			stateFlags |= 0x4000000;
			if(timeline.totalFrames > 1) {
				queueNextFrame();
			}
		}
	}
	
	private void stopPlaying() {
		// The mask clears only 0x4000000, the playing bit.
		stateFlags &= 0xFBFFFFFF;
	}

	public final void queueEvent(Object obj) {
		EventQueue.getInstance().post(new DeferredAction(this, ScriptRuntime.toStr(obj)));
	}

	private int saveSnapshot() {
		int result = 0;
		// Returns 0 without a cache sink. A non-empty snapshot_path string in _startupParams also
		// advances the session's snapshot counter.
		if (renderSink != null) {
			Object obj;
			ScriptObject snapshotObj;
			Object snapshotValue;
			String filename;
			GlobalScope scope = Engine.getGlobalScope();
			if ((obj = scope.getValue("_startupParams")) instanceof ScriptObject &&
				(snapshotValue = (snapshotObj = (ScriptObject)obj).getValue("snapshot_path")).getClass() == String.class &&
				(filename = (String)snapshotValue) != null && filename.length() > 0) {
				int snapshotId = Engine.session().nextSnapshotId();
				new StringBuffer().append(filename).append("_").append(snapshotId).append(".bmp").toString();
			}
			result = renderSink.getWidth();
		}
		return result;
	}
	
	private int readPixelColor(int x, int y) {
		int result = 0;
		// Returns 0 when no cache sink exists.
		if(renderSink != null) {
			result = renderSink.getHeight();
		}
		return result;
	}

	private void initializeClip() {
		// Listeners are attached and then run for 0x0200 while the timeline has this clip
		// registered. The initialized bit is set before the load is queued.
		startPlaying();
		if(listener != null) {
			listener.attachListenersTo(this);
		}
		timeline.register(this);
		if(listener != null) {
			listener.runListeners(this, 0x0200);
		}
		timeline.unregister(this);
		stateFlags |= 0x400000;
		queueLoad();
	}

	public final void goToFrame(int frame) {
		// Moving back removes children above the target and replays from frame 0. Example: going
		// from 5 to 2 removes children above 2, then executes frames 0, 1 and 2. Frame actions are
		// queued only for the final frame.
		if(currentFrame != frame) {
			if(frame < currentFrame) {
				childList.removeAbove(frame);
				currentFrame = -1;
			}
			while(currentFrame < frame) {
				currentFrame = (short)(currentFrame + 1);
				timeline.executeFrame(this, currentFrame);
			}
			if(timeline.hasAction(currentFrame)) {
				queueFrameActions();
			}
		}
	}
	
	private void renderChildren(PooledState target, VideoSink context, boolean dirty) {
		if(((isSubtreeDirty() != false)) || dirty) {
			Rect childBounds = new Rect();
			// forceAll is true when the clip is dirty or the caller forces it.
			boolean forceAll = ((!isDirty() && !dirty) == false);
			int depthOffset = childList.size;
			NodeQueue nodes = childList.reverseIterator();
			boolean layerDirty = false;
			
			while(nodes.head != null) {
				DisplayObject node = null;
				// depth plus 16384 is compared with the mask depth. Once a child lies above the
				// current mask's range, it no longer inherits that mask's dirty state.
				if((node = nodes.pop()).depth - -16384 > depthOffset) {
					layerDirty = false;
				}
				boolean childDirty = node.isDirty();
				
				boolean oldAudio = context.enableForcedInvalidation(layerDirty);
				node.applyState(target, context, forceAll || layerDirty);
				context.setForcedInvalidation(oldAudio);
				
				// children covered by a masking layer inherit its dirty state
				if(node.maskDepth != 0) {
					layerDirty = ((childDirty != false) || layerDirty);
					depthOffset = node.maskDepth;
				} else {
					// Only unmasking children add to the bounds. A mask updates the layer state
					// instead.
					childBounds.union(node.bounds);
				}
			}
			setBounds(childBounds);
			// Clears the subtree-dirty bit 0x80000 together with bit 0x1 once the children are
			// drawn.
			stateFlags &= ~0x80001;
		}
	}
	
	private void renderChildrenCached(PooledState target) {
		renderBackground(target);
		
		Renderer ren = Renderer.instance;
		// Drawing is limited to where the clip's bounds overlap the clip area, and an empty
		// overlap skips the children.
		Rect rect = target.clipArea.intersect(bounds);
		
		if(isVisibleIn(false) && !rect.isEmpty()) {
			int layer = 0;
			target.setClipArea(rect);
			NodeQueue nodes = childList.reverseIterator();
			
			while(!nodes.isEmpty()) {
				DisplayObject node = nodes.pop();
				// An open mask layer is flushed when the first child above its maskDepth range
				// arrives, and again after the loop if still open.
				if(layer > 0 && node.depth - -16384 > layer) {
					ren.flush();
					layer = 0;
				}
				if(node.maskDepth == 0) {
					node.render(target);
				} else {
					layer = node.maskDepth;
					ren.begin();
					node.render(target);
					ren.end();
					ren.pushDrawArea(target.clipArea.intersect(node.bounds));
				}
			}
			if(layer > 0) {
				ren.flush();
			}
		}
	}

	private boolean drawCachedBitmap(PooledState target) {
		boolean result = false;
		Renderer ren = Renderer.instance;
		int start = 0;
		
		// Paints the cached buffer as a single layer at the position of its frame. It applies only
		// when the renderer is not ready, a buffer exists that is not the current surface, and the
		// buffer has a surface image.
		if(!ren.isReady() && (renderSink != null) && (renderSink != ren.getSurface()) && (renderSink.getSurfaceImage() != null)) {
			target.setMatrix(new Transform(renderSink.getFrame().left, renderSink.getFrame().top));
			renderSink.setOpaque((stateFlags & 0x200000) != 0);
			ren.paintTransition(target, new LayerRenderer(renderSink));
			result = true;
		}
		
		return result;
	}
	
	// ----------------------------------------------------------------------------------------------------------------------------------------
	
	// MISC METHODS
}

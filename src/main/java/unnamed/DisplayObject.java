/*
 * Base display-list node holding a transform, cached bounds and a bit set of state flags, and
 * exposing the clip script properties through numbered slots. Setters edit the matrix and call
 * markDirty, which flags the object and its parent chain. applyState later recomputes bounds and
 * reports old and new areas to the render sink, and render draws the character when the visible
 * bit is set. Each of seven engine queues has a queueX method that enqueues once, guarded by its
 * own bit, and a flushX that drops entries whose processX returns false.
 */
package unnamed;

public class DisplayObject extends ScriptObject {
    /**
     * The second number in each entry is the slot index that getSlot and setProperty switch on, so
     * a new property needs a matching case there.
     */
    private static FunctionSpec[] properties = new FunctionSpec[]{new FunctionSpec("getDepth", 45, 4), new FunctionSpec("_x", 47, 332), new FunctionSpec("_y", 48, 332), new FunctionSpec("_xscale", 49, 332), new FunctionSpec("_yscale", 50, 332), new FunctionSpec("_alpha", 51, 270), new FunctionSpec("_width", 52, 332), new FunctionSpec("_height", 53, 332), new FunctionSpec("_rotation", 54, 332), new FunctionSpec("_url", 37, 268), new FunctionSpec("_visible", 55, 332), new FunctionSpec("_xmouse", 57, 268), new FunctionSpec("_ymouse", 58, 268)};
    public static MethodTable propertyList;
    /**
     * Defaults to the kind-0 placeholder so getCharacterKind and computeBounds work before a real
     * definition is set.
     */
    public ClipDefinition characterDefinition = ZeroDepthKind.INSTANCE;
    public MovieClip parent;
    public DisplayObject prevSibling;
    public DisplayObject nextSibling;
    public int depth;
    public int maskDepth = Integer.MIN_VALUE;
    public Transform matrix = new Transform();
    public Rect bounds = new Rect();
    /**
     * State bits: 0x1 dirty, 0x2 drawn into the render sink, 0x4 visible, 0x8 script-created, 0x10
     * removed, 0x80 transformed by script, and 256 through 16384 mark membership in the init,
     * removal, load, unload, enter-frame, frame-actions and next-frame queues.
     */
    public int stateFlags;
    /**
     * Compared together with the definition by isSameAs.
     */
    public int ratio = 65535;

    public MethodTable getDescriptor() {
        return propertyList;
    }

    public DisplayObject() {
        // The visible bit is left clear here, so render draws nothing until setVisible or
        // copyVisibilityFrom sets it.
        this.depth = -16384;
        this.matrix = new Transform();
    }

    public DisplayObject(ScriptObject prototype, ClipDefinition characterDefinition, int depth) {
        super(prototype);
        this.characterDefinition = characterDefinition;
        this.depth = depth;
        // Instances built from a definition start with the visible bit set.
        this.stateFlags |= 4;
    }

    public void setName(String name) {
    }

    public void setListener(ListenerList listener) {
    }

    /** Copies the properties of a script object onto this one (attachMovie / duplicateMovieClip init object). */
    public final void setInitObject(ScriptObject init) {
        if (init != null && init.properties != null) {
            CacheIterator i = init.properties.iterator();
            while (!i.isDone()) {
                Node entry = i.next();
                // Every key in the init object's property cache is read through init.getValue and
                // written with setValue.
                setValue(entry.key, init.getValue(entry.key), 1);
            }
        }
    }

    /** Takes this object out of the display-list work queues it still waits in. */
    private void unlink() {
        Engine engine = Engine.instance();
        // Each release takes the object out of a queue it may sit in, so no later flush calls
        // processX on an object whose parent is about to be nulled.
        engine.initQueue.release(this);
        engine.removalQueue.release(this);
        engine.loadQueue.release(this);
        engine.unloadQueue.release(this);
        engine.enterFrameQueue.release(this);
        engine.frameActionsQueue.release(this);
        engine.nextFrameQueue.release(this);
    }

    public final Object findProperty(Object name, boolean includeParent) {
        Object result;
        // Lookup order is own properties, then the _parent special, then the fallback; a null
        // result passes to the next step, so an own property named _parent shadows the special.
        if (((result = lookupOwn(name)) == null) && (((result = resolveSpecial(name, includeParent)) == null))) {
            result = lookupFallback(name, includeParent);
        }
        return result;
    }

    public Object resolveSpecial(Object name, boolean includeParent) {
        // _parent resolves here only when includeParent is false; a missing parent yields the
        // script null value rather than Java null, which findProperty would read as not found.
        if ((!includeParent) && (name.equals("_parent"))) {
            if (this.parent == null) {
                return ScriptRuntime.NULL;
            }
            return this.parent;
        }
        return null;
    }

    public void setParent(MovieClip parent) {
        this.parent = parent;
        // Reparenting marks the object dirty so the next applyState recomputes bounds under the
        // new parent chain.
        markDirty();
    }

    public void destroy() {
        // A drawn object invalidates the area it last covered and dirties its parent's subtree
        // before leaving; this path needs both a parent and a render sink.
        if ((this.stateFlags & 0x2) != 0) {
            VideoSink target = findRenderSink();
            target.addDirtyRect(this.bounds, false, true);
            this.parent.markSubtreeDirty();
        }
        unlink();
        this.parent = null;
    }

    public void applyState(PooledState parent, VideoSink callback, boolean force) {
        // Runs only for dirty objects unless force is set; the work is done on a pooled state from
        // Factory.copyOf that is recycled at the end.
        if (((this.stateFlags & 0x1) != 0) || (force)) {
            PooledState clip = Factory.copyOf(parent);
            clip.concatMatrix(this.matrix);
            // The flag takes this object's own visible bit only, not its ancestors'.
            clip.setFlag(isVisibleIn(false));
            if ((this.stateFlags & 0x2) != 0) {
                // If previously drawn, the old bounds are reported first, with second argument
                // true, so that area gets repainted.
                callback.addDirtyRect(this.bounds, true, (this.stateFlags & 0x1) != 0);
            }
            // New bounds are the character bounds under the concatenated matrix, clipped to the
            // inherited clip area.
            this.bounds.set(clip.clipArea.intersect(computeBounds(clip.matrix)));
            this.stateFlags = BitUtil.setBit(this.stateFlags, 2, clip.isFlagSet());
            if ((this.stateFlags & 0x2) != 0) {
                // The new bounds are reported with second argument false; the third argument is
                // the dirty bit, still set here unless force alone brought control in.
                callback.addDirtyRect(this.bounds, false, (this.stateFlags & 0x1) != 0);
            }
            // Clearing the dirty bit lets the next markDirty propagate to the parent again.
            this.stateFlags &= 0xFFFFFFFE;
            clip.recycle();
        }
    }

    public void render(PooledState state) {
        // Only visible objects draw; an empty intersection with the bounds skips drawing and
        // leaves the drawn bit unchanged.
        if ((this.stateFlags & 0x4) != 0) {
            PooledState child = Factory.copyOf(state);
            Rect clipped;
            if (!(clipped = child.clipArea.intersect(this.bounds)).isEmpty()) {
                child.concatMatrix(this.matrix);
                child.setClipArea(clipped);
                child.depth = this.depth;
                // The child state carries this object's matrix, clip and depth into the
                // definition's onAttach, which does the drawing.
                this.characterDefinition.onAttach(child);
                // The drawn bit lets destroy and applyState invalidate this area later.
                this.stateFlags |= 2;
            }
            child.recycle();
        }
    }

    public void notifyMouseMove() {
    }

    public void notifyMouseDown() {
    }

    public void notifyMouseUp() {
    }

    /**
     * Returns whether the key was handled; the base class never handles one.
     */
    public boolean dispatchKey(int keyCode, int charCode, boolean down, DisplayObject focus) {
        return false;
    }

    public Rect computeBounds(Transform mask) {
        // Character bounds mapped through the given matrix, in twips, with no clipping.
        return mask.transformRect(this.characterDefinition.bounds);
    }

    public void onInserted() {
    }

    public void removeFromParent() {
        this.parent.destroyChild(this);
    }

    public final void setScriptCreated(boolean culled) {
        this.stateFlags = BitUtil.setBit(this.stateFlags, 8, culled);
    }

    public final boolean isScriptCreated() {
        if ((this.stateFlags & 0x8) != 0) {
            return true;
        }
        return false;
    }

    public final void markRemoved() {
        this.stateFlags |= 16;
    }

    public final boolean isRemoved() {
        if ((this.stateFlags & 0x10) != 0) {
            return true;
        }
        return false;
    }

    public final void markTransformedByScript() {
        this.stateFlags |= 128;
    }

    public final boolean isTransformedByScript() {
        if ((this.stateFlags & 0x80) != 0) {
            return true;
        }
        return false;
    }

    public final void queueInit() {
        // The 256 bit blocks a second enqueue; flushInitQueue clears it when it drops the entry.
        if ((this.stateFlags & 256) == 0) {
            this.stateFlags |= 256;
            Engine.instance().initQueue.add(this);
        }
    }

    public final boolean isQueuedInit() {
        if ((this.stateFlags & 256) != 0) {
            return true;
        }
        return false;
    }

    public boolean processInit() {
        // A pending removal is carried out during init processing by destroying this child through
        // its parent.
        if ((this.stateFlags & 512) != 0) {
            this.parent.destroyChild(this);
        }
        return false;
    }

    public static void flushInitQueue() {
        IntrusiveQueue queue;
        // Walks from the head; an entry whose processInit returns true stays queued with its bit
        // set for the next flush, while a false result removes it and clears bit 256 (-257 is
        // ~256), so queueInit can enqueue it again.
        for (Object node = (queue = Engine.instance().initQueue).head; node != null; node = IntrusiveQueue.next(node)) {
            Object current = node;
            DisplayObject target;
            if (!((target = (DisplayObject) IntrusiveQueue.value(node)).processInit())) {
                queue.remove(current);
                target.stateFlags &= -257;
            }
        }
    }

    public final void queueRemoval() {
        if ((this.stateFlags & 512) == 0) {
            this.stateFlags |= 512;
            Engine.instance().removalQueue.add(this);
        }
    }

    public final boolean isQueuedRemoval() {
        if ((this.stateFlags & 512) != 0) {
            return true;
        }
        return false;
    }

    public boolean processRemoval() {
        // destroyChild is skipped when the object is already marked removed; either way the entry
        // is dropped.
        if (!isRemoved()) {
            this.parent.destroyChild(this);
        }
        return false;
    }

    public static void flushRemovalQueue() {
        IntrusiveQueue queue;
        // Same drain pattern as flushInitQueue; -513 is ~512.
        for (Object node = (queue = Engine.instance().removalQueue).head; node != null; node = IntrusiveQueue.next(node)) {
            Object current = node;
            DisplayObject target;
            if (!((target = (DisplayObject) IntrusiveQueue.value(node)).processRemoval())) {
                queue.remove(current);
                target.stateFlags &= -513;
            }
        }
    }

    public final void queueLoad() {
        if ((this.stateFlags & 1024) == 0) {
            this.stateFlags |= 1024;
            Engine.instance().loadQueue.add(this);
        }
    }

    public final boolean isQueuedLoad() {
        if ((this.stateFlags & 1024) != 0) {
            return true;
        }
        return false;
    }

    public boolean processLoad() {
        // Subclasses return true to stay queued for another flush.
        return false;
    }

    public static void flushLoadQueue() {
        IntrusiveQueue queue;
        // Same drain pattern; -1025 is ~1024.
        for (Object node = (queue = Engine.instance().loadQueue).head; node != null; node = IntrusiveQueue.next(node)) {
            Object current = node;
            DisplayObject target;
            if (!((target = (DisplayObject) IntrusiveQueue.value(node)).processLoad())) {
                queue.remove(current);
                target.stateFlags &= -1025;
            }
        }
    }

    public final void queueUnload() {
        if ((this.stateFlags & 2048) == 0) {
            this.stateFlags |= 2048;
            Engine.instance().unloadQueue.add(this);
        }
    }

    public final boolean isQueuedUnload() {
        if ((this.stateFlags & 2048) != 0) {
            return true;
        }
        return false;
    }

    public boolean processUnload() {
        return false;
    }

    public static void flushUnloadQueue() {
        IntrusiveQueue queue;
        // Same drain pattern; -2049 is ~2048.
        for (Object node = (queue = Engine.instance().unloadQueue).head; node != null; node = IntrusiveQueue.next(node)) {
            Object current = node;
            DisplayObject target;
            if (!((target = (DisplayObject) IntrusiveQueue.value(node)).processUnload())) {
                queue.remove(current);
                target.stateFlags &= -2049;
            }
        }
    }

    public final void queueEnterFrame() {
        if ((this.stateFlags & 4096) == 0) {
            this.stateFlags |= 4096;
            Engine.instance().enterFrameQueue.add(this);
        }
    }

    public boolean processEnterFrame() {
        return false;
    }

    public static void flushEnterFrameQueue() {
        IntrusiveQueue queue;
        // Same drain pattern; -4097 is ~4096.
        for (Object node = (queue = Engine.instance().enterFrameQueue).head; node != null; node = IntrusiveQueue.next(node)) {
            Object current = node;
            DisplayObject target;
            if (!((target = (DisplayObject) IntrusiveQueue.value(node)).processEnterFrame())) {
                queue.remove(current);
                target.stateFlags &= -4097;
            }
        }
    }

    public final void queueFrameActions() {
        if ((this.stateFlags & 8192) == 0) {
            this.stateFlags |= 8192;
            Engine.instance().frameActionsQueue.add(this);
        }
    }

    public boolean processFrameActions() {
        return false;
    }

    public static void flushFrameActionsQueue() {
        IntrusiveQueue queue;
        // Same drain pattern; -8193 is ~8192.
        for (Object node = (queue = Engine.instance().frameActionsQueue).head; node != null; node = IntrusiveQueue.next(node)) {
            Object current = node;
            DisplayObject target;
            if (!((target = (DisplayObject) IntrusiveQueue.value(node)).processFrameActions())) {
                queue.remove(current);
                target.stateFlags &= -8193;
            }
        }
    }

    public final void queueNextFrame() {
        if ((this.stateFlags & 16384) == 0) {
            this.stateFlags |= 16384;
            Engine.instance().nextFrameQueue.add(this);
        }
    }

    public boolean processNextFrame() {
        return false;
    }

    public static void flushNextFrameQueue() {
        IntrusiveQueue queue;
        // Same drain pattern; -16385 is ~16384.
        for (Object node = (queue = Engine.instance().nextFrameQueue).head; node != null; node = IntrusiveQueue.next(node)) {
            Object current = node;
            DisplayObject target;
            if (!((target = (DisplayObject) IntrusiveQueue.value(node)).processNextFrame())) {
                queue.remove(current);
                target.stateFlags &= -16385;
            }
        }
    }

    public final Transform getFullMatrix() {
        Transform result = new Transform(this.matrix);
        // Each ancestor's matrix is concatenated on the left, so for root, clip, this the result
        // is root·clip·this, mapping local coordinates into the top-level space.
        for (DisplayObject current = this.parent; current != null; current = current.parent) {
            result = Transform.concat(current.matrix, result);
        }
        return result;
    }

    public final VideoSink findRenderSink() {
        MovieClip clip;
        // Kind 3 is cast to MovieClip and searched from itself, any other kind from its parent;
        // the nearest non-null renderSink up the chain is returned, or null if none.
        if (getCharacterKind() == 3) {
            clip = (MovieClip) this;
        } else {
            clip = this.parent;
        }
        for (; clip != null; clip = clip.parent) {
            VideoSink callback;
            if ((callback = clip.renderSink) != null) {
                return callback;
            }
        }
        return null;
    }

    public boolean isSameAs(DisplayObject object) {
        // Definitions are compared by reference, not with equals.
        if ((this.ratio == object.ratio) && (this.characterDefinition == object.characterDefinition)) {
            return true;
        }
        return false;
    }

    public boolean isFocusableObject() {
        return false;
    }

    public String getMovieUrl() {
        return null;
    }

    public final boolean isVisibleIn(boolean parent) {
        boolean result = (this.stateFlags & 0x4) != 0;
        // With parent true, every ancestor's visible bit must also be set; the walk stops at a
        // null parent.
        if ((parent) && (result) && (this.parent != null)) {
            result = this.parent.isVisibleIn(true);
        }
        return result;
    }

    public final boolean isDirty() {
        if ((this.stateFlags & 0x1) != 0) {
            return true;
        }
        return false;
    }

    public final int getCharacterKind() {
        return this.characterDefinition.getCharacterKind();
    }

    public final void setMatrix(Transform matrix) {
        this.matrix.assign(matrix);
        markDirty();
    }

    public final void markDirty() {
        // Only the first call after a clear propagates upward; later calls do nothing until
        // applyState, setBounds or clearDirty clears 0x1, which keeps repeated setter calls cheap.
        if ((this.stateFlags & 0x1) == 0) {
            this.stateFlags |= 1;
            MovieClip parent;
            if ((parent = this.parent) != null) {
                parent.markSubtreeDirty();
            }
        }
    }

    public final void setBounds(Rect bounds) {
        this.bounds.set(bounds);
        // Bounds set directly count as up to date, so the dirty bit is cleared.
        this.stateFlags &= 0xFFFFFFFE;
    }

    public final void setDrawn(boolean extended) {
        this.stateFlags = BitUtil.setBit(this.stateFlags, 2, extended);
    }

    public final void clearDirty() {
        this.stateFlags &= 0xFFFFFFFE;
    }

    public final boolean hasVisibleFlag() {
        if ((this.stateFlags & 0x4) != 0) {
            return true;
        }
        return false;
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public final void copyVisibilityFrom(DisplayObject source) {
        // Only bit 0x4 is replaced with the source's; all other bits are kept.
        this.stateFlags = (this.stateFlags & 0xFFFFFFFB | source.stateFlags & 0x4);
    }

    public Object getProperty(int index, ArgList arguments) {
        switch (index) {
            // Slot 45 is served here; other indices go to the superclass.
            case 45:
                return getDepth();
        }
        return super.getProperty(index, arguments);
    }

    public final Object getDepth() {
        return new Integer(this.depth);
    }

    public final Object getParentObject() {
        if (this.parent == null) {
            return ScriptRuntime.NULL;
        }
        return this.parent;
    }

    public final Object getX() {
        // The position is where the definition's top-left corner lands under the matrix, converted
        // from twips to pixels, not the raw translation.
        int originX = this.characterDefinition.bounds.left;
        int originY = this.characterDefinition.bounds.top;
        return new Integer(MathUtil.twipsToPixels(this.matrix.transformX(originX, originY)));
    }

    public final void setX(Object value) {
        // Works in twips: translateX moves by the gap between the target and where the origin
        // lands now, so an origin at 200 twips with a target of 400 moves it by +200; a zero gap
        // leaves the matrix and dirty bit alone but still marks the object script-transformed.
        int position = MathUtil.pixelsToTwips(ScriptRuntime.toInt32(value));
        int originX = this.characterDefinition.bounds.left;
        int originY = this.characterDefinition.bounds.top;
        int delta;
        if ((delta = position - this.matrix.transformX(originX, originY)) != 0) {
            this.matrix.setTranslation(this.matrix.translateX + delta, this.matrix.translateY);
            markDirty();
        }
        markTransformedByScript();
    }

    public final Object getY() {
        int originX = this.characterDefinition.bounds.left;
        int originY = this.characterDefinition.bounds.top;
        return new Integer(MathUtil.twipsToPixels(this.matrix.transformY(originX, originY)));
    }

    public final void setY(Object value) {
        // Same delta approach on the vertical axis.
        int position = MathUtil.pixelsToTwips(ScriptRuntime.toInt32(value));
        int originX = this.characterDefinition.bounds.left;
        int originY = this.characterDefinition.bounds.top;
        int delta;
        if ((delta = position - this.matrix.transformY(originX, originY)) != 0) {
            this.matrix.setTranslation(this.matrix.translateX, this.matrix.translateY + delta);
            markDirty();
        }
        markTransformedByScript();
    }

    public final Object getXScale() {
        // The 16.16 scale factor times 100, so a factor of 1.0 reads as 100 and 0.5 as 50.
        int value = FixedPoint.toInt(FixedPoint.multiply(scaleXOf(this.matrix), 100));
        return new Integer(value);
    }

    public final void setXScale(Object value) {
        float scale;
        // NaN leaves everything unchanged, including the script-transformed mark.
        if (!Float.isNaN(scale = ScriptRuntime.toNumber(value))) {
            int newScale = FixedPoint.fromFloat(scale);
            // Percent to factor: 50 becomes 0.5 in fixed point.
            newScale = FixedPoint.divide(newScale, 100);
            int currentScale = scaleXOf(this.matrix);
            if (!this.matrix.isFlipped()) {
                // Unflipped matrices get the new X scale written directly, skipped when it already
                // matches.
                if (newScale != currentScale) {
                    this.matrix = new Transform(this.matrix.translateX, this.matrix.translateY, newScale, this.matrix.scaleY);
                    markDirty();
                }
            } else {
                // In the flipped case the matrix is scaled by the ratio of new to current length,
                // so current 2.0 and wanted 1.0 give 0.5; the result is written only when it
                // differs.
                int scaleX = FixedPoint.div(newScale, currentScale);
                Transform scaled;
                if (Transform.differs(scaled = Transform.concat(this.matrix, new Transform(0, 0, scaleX, FixedPoint.ONE)), this.matrix)) {
                    this.matrix.assign(scaled);
                    markDirty();
                }
            }
            markTransformedByScript();
        }
    }

    public final Object getYScale() {
        int value = FixedPoint.toInt(FixedPoint.multiply(scaleYOf(this.matrix), 100));
        return new Integer(value);
    }

    public final void setYScale(Object value) {
        float scale;
        if (!Float.isNaN(scale = ScriptRuntime.toNumber(value))) {
            int newScale = FixedPoint.fromFloat(scale);
            newScale = FixedPoint.divide(newScale, 100);
            int currentScale = scaleYOf(this.matrix);
            if (!this.matrix.isFlipped()) {
                if (newScale != currentScale) {
                    this.matrix = new Transform(this.matrix.translateX, this.matrix.translateY, this.matrix.scaleX, newScale);
                    markDirty();
                }
            } else {
                // Mirrors setXScale on the Y axis.
                int scaleY = FixedPoint.div(newScale, currentScale);
                Transform scaled;
                if (Transform.differs(scaled = Transform.concat(this.matrix, new Transform(0, 0, FixedPoint.ONE, scaleY)), this.matrix)) {
                    this.matrix.assign(scaled);
                    markDirty();
                }
            }
            markTransformedByScript();
        }
    }

    public Object getSlot(int index) {
        switch (index) {
            case 46:
                return getParentObject();
            case 47:
                return getX();
            case 48:
                return getY();
            case 49:
                return getXScale();
            case 50:
                return getYScale();
            case 51:
                // Alpha always reads as 100; setProperty has no case for 51, so writes go to the
                // superclass.
                return defaultAlpha();
            case 52:
                return getWidth();
            case 53:
                return getHeight();
            case 54:
                return getRotation();
            case 55:
                return getVisible();
            case 37:
                return getUrl();
            case 57:
                return getXMouse();
            case 58:
                return getYMouse();
        }
        return super.getSlot(index);
    }

    public static Object defaultAlpha() {
        return new Integer(100);
    }

    public void setProperty(int index, Object value) {
        // Only slots 47 to 50 and 52 to 55 are writable here; _url, _xmouse, _ymouse, _alpha and
        // slot 45 fall through to the superclass.
        switch (index) {
            case 47:
                setX(value);
                break;
            case 48:
                setY(value);
                break;
            case 49:
                setXScale(value);
                break;
            case 50:
                setYScale(value);
                break;
            case 52:
                setWidth(value);
                break;
            case 53:
                setHeight(value);
                break;
            case 54:
                setRotation(value);
                break;
            case 55:
                setVisible(value);
                break;
            default:
                super.setProperty(index, value);
        }
    }

    public final Object getWidth() {
        int pixels;
        // Width of the transformed character bounds, in twips, converted to pixels.
        return new Integer(MathUtil.twipsToPixels(pixels = computeBounds(this.matrix).getWidth()));
    }

    public final void setWidth(Object value) {
        Integer widthValue;
        long length;
        // Negative values and a min-int result from toInteger are ignored without marking the
        // object.
        if ((!IntConstants.isMinInt(widthValue = ScriptRuntime.toInteger(value))) && (((length = widthValue.intValue()) >= 0))) {
            int area;
            // A zero-width object cannot be scaled, since the factor would divide by zero, so it
            // is only marked as script-transformed.
            if ((area = computeBounds(this.matrix).getWidth()) > 0) {
                int width = FixedPoint.pack(MathUtil.pixelsToTwips((int) length), 0);
                // The factor is target width over current width in 16.16, so a current 2000 twips
                // and a target of 1000 twips give 0.5, which is concatenated onto the matrix.
                int sx = FixedPoint.div(width, FixedPoint.pack(area, 0));
                Transform param = new Transform(0, 0, sx, FixedPoint.ONE);
                this.matrix.assign(Transform.concat(this.matrix, param));
                markDirty();
            }
            markTransformedByScript();
        }
    }

    public final Object getHeight() {
        int pixels;
        return new Integer(MathUtil.twipsToPixels(pixels = computeBounds(this.matrix).getHeight()));
    }

    public final void setHeight(Object value) {
        Integer heightValue;
        long length;
        // Same rules as setWidth, applied vertically.
        if ((!IntConstants.isMinInt(heightValue = ScriptRuntime.toInteger(value))) && (((length = heightValue.intValue()) >= 0))) {
            int area;
            if ((area = computeBounds(this.matrix).getHeight()) > 0) {
                int height = FixedPoint.pack(MathUtil.pixelsToTwips((int) length), 0);
                int sy = FixedPoint.div(height, FixedPoint.pack(area, 0));
                Transform param = new Transform(0, 0, FixedPoint.ONE, sy);
                this.matrix.assign(Transform.concat(this.matrix, param));
                markDirty();
            }
            markTransformedByScript();
        }
    }

    public final Object getRotation() {
        // rotationOf returns 16.16 radians; dividing by 65536 and scaling by 180/π gives degrees,
        // which the int cast truncates toward zero.
        float radians = (float) rotationOf(this.matrix) / 65536.0F * 180.0F / 3.1415927F;
        return new Integer((int) radians);
    }

    public final void setRotation(Object value) {
        Integer rotation;
        if (!IntConstants.isMinInt(rotation = ScriptRuntime.toInteger(value))) {
            int from = rotationOf(this.matrix);
            // The target is converted to 16.16 radians, and only its difference from the current
            // rotation is applied, so the matrix is rotated by the delta rather than rebuilt.
            int target = FixedPoint.fromFloat((float) ((float) rotation.intValue() * 3.141592653589793D / 180.0D));
            int angle = FixedPoint.subtract(target, from);
            int cos = FixedPoint.fromFloat((float) Math.cos((float) angle / 65536.0F));
            int sin = FixedPoint.fromFloat((float) Math.sin((float) angle / 65536.0F));
            Transform delta;
            this.matrix.assign(Transform.concat(this.matrix, delta = new Transform(0, 0, cos, cos, FixedPoint.negate(sin), sin)));
            markDirty();
        }
        // The object is marked script-transformed even when the value was rejected.
        markTransformedByScript();
    }

    public final Object getVisible() {
        if (hasVisibleFlag()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public final void setVisible(Object value) {
        boolean visible;
        // Acts only on a real change: it flips bit 0x4, marks the object dirty and calls the
        // onVisibilityChanged hook.
        if ((visible = ScriptRuntime.toBoolean(value)) != hasVisibleFlag()) {
            this.stateFlags = BitUtil.setBit(this.stateFlags, 4, visible);
            markDirty();
            onVisibilityChanged(visible);
        }
    }

    public final Object getUrl() {
        String url;
        // A null movie URL reads as undefined.
        if ((url = getMovieUrl()) != null) {
            return url;
        }
        return ScriptRuntime.UNDEFINED;
    }

    public final Object getXMouse() {
        long mouse = ScrollPosition.get().getPosition();
        // The packed mouse position is mapped into local space through the inverse of the root
        // matrix concatenated with the full matrix; the high half of the result is X and the low
        // half is Y.
        long local = Transform.concat(Engine.session().getRootMatrix(), getFullMatrix()).invert().transformPoint(mouse);
        return new Integer(MathUtil.twipsToPixels(PackedPoint.getHigh(local)));
    }

    public final Object getYMouse() {
        long mouse = ScrollPosition.get().getPosition();
        long local = Transform.concat(Engine.session().getRootMatrix(), getFullMatrix()).invert().transformPoint(mouse);
        return new Integer(MathUtil.twipsToPixels(PackedPoint.getLow(local)));
    }

    public static int scaleXOf(Transform object) {
        long packed;
        // packScaleX packs two 16.16 values, high word first. Unflipped, the high word is returned
        // as is. Flipped, the result is the length of the pair: 0.6 and 0.8 sum to 1.0 (65536),
        // integerSqrt gives 256, an 8.8 value, and the ×256 restores 16.16, giving 65536.
        int x = (int) ((packed = object.packScaleX()) >> 32);
        int y = (int) packed;
        if (!object.isFlipped()) {
            return x;
        }
        int total = FixedPoint.add(FixedPoint.mul(x, x), FixedPoint.mul(y, y));
        int length = MathUtil.integerSqrt((long) total);
        return length * 256;
    }

    public static int scaleYOf(Transform object) {
        long packed;
        // Same as scaleXOf but on packScaleY, returning the low word when unflipped.
        int x = (int) ((packed = object.packScaleY()) >> 32);
        int y = (int) packed;
        if (!object.isFlipped()) {
            return y;
        }
        int total = FixedPoint.add(FixedPoint.mul(x, x), FixedPoint.mul(y, y));
        int length = MathUtil.integerSqrt((long) total);
        return length * 256;
    }

    public static int rotationOf(Transform object) {
        long packed;
        float y;
        // atan2 is called with the high word and the absolute low word, π/2 is subtracted, and the
        // sign flips when the low word is positive; the angle is returned in 16.16.
        float angle = (float) (FloatMath.atan2((int) ((packed = object.packScaleX()) >> 32) / 65536.0F, (y = (int) packed / 65536.0F) < 0.0F ? -y : y) - 1.5707963267948966D);
        if (y > 0.0F) {
            angle = -angle;
        }
        int result = FixedPoint.fromFloat(angle);
        return result;
    }

    static {
        // Runs after the properties initializer, since static initializers run in textual order,
        // so the table is already filled.
        propertyList = new MethodTable(properties, null);
    }
}

/*
 * Backs the script-visible Selection object: its native methods arrive as ids in getProperty,
 * which reads or sets the focus through the PlayerSession and keeps the selected range in
 * start/end. Focus changes made through setFocus clear the range first and notify listeners
 * afterwards. The range is only reported while a text field has the focus.
 */
package unnamed;

/**
 * The Selection object: the input focus (kept by the PlayerSession) and the selected character range of the
 * focused text field (start / end, -1 when there is none). setFocus(FocusableObject) moves the focus through
 * the session (onKillFocus / onSetFocus to the objects) and sends onSetFocus(old, new) to the Selection listeners.
 */
public final class SharedStore extends ScriptObject {

    /**
     * None of these specs carries 0x100, so ScriptObject.lookupOwn returns each one as a
     * FunctionNode method rather than reading it through getSlot.
     */
    private static final FunctionSpec[] METHODS = new FunctionSpec[] {
        new FunctionSpec("getBeginIndex", 316, 4),
        new FunctionSpec("getCaretIndex", 317, 4),
        new FunctionSpec("getEndIndex", 318, 4),
        new FunctionSpec("getFocus", 319, 4),
        new FunctionSpec("setFocus", 320, 36),
        new FunctionSpec("setSelection", 321, 36),
        new FunctionSpec("addListener", 119, 36),
        new FunctionSpec("removeListener", 114, 36)
    };

    /**
     * No parent table, so findSpec looks no further than these eight names.
     */
    public static MethodTable descriptor = new MethodTable(METHODS, null);

    public int start = -1;
    public int end = -1;
    private ScriptListenerList listeners = new ScriptListenerList();

    public SharedStore(ScriptObject proto) {
        super(proto);
    }

    public final MethodTable getDescriptor() {
        return descriptor;
    }

    /** Sets the selected range; ordered: put the smaller index first. */
    public final void setRange(int start, int end, boolean ordered) {
        if (ordered && start > end) {
            int swap = start;
            start = end;
            end = swap;
        }
        this.start = start;
        this.end = end;
    }

    /** The object that has the focus, or null. */
    public final FocusableObject getFocus() {
        final PlayerSession session = Engine.session();
        return session != null ? session.getFocus() : null;
    }

    /** Moves the focus to next (null: nobody); false when it already has it. */
    public final boolean setFocus(FocusableObject next) {
        final PlayerSession session = Engine.session();
        final FocusableObject old = this.getFocus();
        if (old == next || session == null) {
            return false;
        }
        // The old range belongs to the field losing focus, so it is cleared before the focus
        // moves.
        this.start = -1;
        this.end = -1;
        session.setFocus(next);
        // Dispatched after session.setFocus, so listeners already see the new focus; a missing
        // side is passed as NULL.
        this.listeners.dispatch("onSetFocus", new ArgumentList(old != null ? (Object) old : ScriptRuntime.NULL,
                next != null ? (Object) next : ScriptRuntime.NULL));
        return true;
    }

    public final Object getProperty(int id, ArgList args) {
        switch (id) {
            case 316:
                // Reports -1 unless a text field has the focus and a range is set.
                return new Integer(this.hasTextFocus() ? this.start : -1);
            case 317:
            // The caret index and the end index both report the range end.
            case 318:
                return new Integer(this.hasTextFocus() ? this.end : -1);
            case 319:
                final FocusableObject focus = this.getFocus();
                return focus != null ? (Object) ScriptRuntime.toStr(focus.describe()) : ScriptRuntime.NULL;
            case 320:
                // Returns whether setFocusTo accepted the target, not whether the focus actually
                // changed.
                return this.setFocusTo(args.get(0)) ? Boolean.TRUE : Boolean.FALSE;
            case 321:
                this.setSelection(ScriptRuntime.toInt32(args.get(0)), ScriptRuntime.toInt32(args.get(1)));
                return ScriptRuntime.UNDEFINED;
            case 119:
                this.listeners.add(ScriptRuntime.toObject(args.get(0)));
                return Boolean.TRUE;
            case 114:
                return this.listeners.remove(ScriptRuntime.toObject(args.get(0))) ? Boolean.TRUE : Boolean.FALSE;
            default:
                return super.getProperty(id, args);
        }
    }

    private boolean hasTextFocus() {
        return this.getFocus() instanceof TextFieldObject && this.start != -1;
    }

    /** Selection.setFocus(target): an object, a target path ("_root.a.b" or "a.b" from _root) or null. */
    private boolean setFocusTo(Object target) {
        // Clearing the focus counts as success, even when nothing had the focus.
        if (target == ScriptRuntime.NULL || target == ScriptRuntime.UNDEFINED) {
            this.setFocus(null);
            return true;
        }
        if (!(target instanceof ScriptObject)) {
            // Any non-object, such as a number, is turned into a string and resolved as a target
            // path.
            target = resolvePath(ScriptRuntime.toStr(target));
        }
        if (target instanceof FocusableObject && ((FocusableObject) target).isFocusable()) {
            this.setFocus((FocusableObject) target);
            return true;
        }
        return false;
    }

    private static Object resolvePath(String path) {
        Object current = Engine.getRoot();
        int start = 0;
        // "_root.a.b" gives start 6, so the loop resolves "a" then "b"; a bare "_root" returns the
        // root itself.
        if (path.startsWith("_root") || path.startsWith("_level0")) {
            start = path.indexOf('.');
            if (start < 0) {
                return current;
            }
            start++;
        }
        // A missing name yields null and stops the walk, so an unknown path resolves to null and
        // setFocusTo returns false.
        while (current instanceof ScriptObject && start < path.length()) {
            int dot = path.indexOf('.', start);
            String name = dot < 0 ? path.substring(start) : path.substring(start, dot);
            current = ((ScriptObject) current).findProperty(name, false);
            start = dot < 0 ? path.length() : dot + 1;
        }
        return current;
    }

    private void setSelection(int begin, int last) {
        final FocusableObject focus = this.getFocus();
        if (focus instanceof TextFieldObject) {
            TextFieldObject field = (TextFieldObject) focus;
            int length = field.getActiveContent().getNodeCount();
            // Clamps both ends to the field's content length; with length 10, setSelection(-2, 15)
            // stores the range 0..10.
            begin = begin < 0 ? 0 : (begin > length ? length : begin);
            last = last < 0 ? 0 : (last > length ? length : last);
            // Passing true orders the ends, so setSelection(8, 2) stores start 2 and end 8.
            this.setRange(begin, last, true);
            field.invalidateRendering();
        }
    }
}

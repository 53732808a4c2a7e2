/*
 * A script-visible object offering addListener, removeListener, show and hide, which getProperty
 * dispatches by numeric code. It keeps its own listener list, which the dispatch methods notify by
 * the handler names onMouseDown, onMouseUp and onMouseMove. show and hide switch the shared
 * ScrollPosition cursor on and off.
 */
package unnamed;

public final class MouseEventHandler extends ScriptObject {
    private static final FunctionSpec[] methodTable;
    public static MethodTable descriptor;
    private ScriptListenerList listeners = new ScriptListenerList();
    
    static {
        // Each FunctionSpec pairs a script-visible name with the code that getProperty switches
        // on, so the numbers here must match its cases.
        methodTable = new FunctionSpec[] { new FunctionSpec("addListener", 119, 32), new FunctionSpec("hide", 315, 0), new FunctionSpec("show", 314, 0), new FunctionSpec("removeListener", 114, 32) };
        descriptor = new MethodTable(MouseEventHandler.methodTable, null);
    }
    
    public final int getKind() {
        return 14;
    }
    
    public final MethodTable getDescriptor() {
        return MouseEventHandler.descriptor;
    }
    
    /**
     * Codes not listed here fall through to ScriptObject's own handling.
     */
    public final Object getProperty(final int code, final ArgList args) {
        switch (code) {
            case 314: {
                return this.show();
            }
            case 315: {
                return this.hide();
            }
            case 119: {
                return this.handleAddListener(args);
            }
            case 114: {
                return this.handleRemoveListener(args);
            }
            default: {
                return super.getProperty(code, args);
            }
        }
    }
    
    public MouseEventHandler() {
    }
    
    public MouseEventHandler(final ScriptObject parent) {
        super(parent);
    }
    
    public final void dispatchMouseDown() {
        this.listeners.dispatch("onMouseDown", ArgList.EMPTY);
    }
    
    public final void dispatchMouseUp() {
        this.listeners.dispatch("onMouseUp", ArgList.EMPTY);
    }
    
    public final void dispatchMouseMove() {
        this.listeners.dispatch("onMouseMove", ArgList.EMPTY);
    }
    
    public final void clearListeners() {
        this.listeners.clear();
    }
    
    private Object handleAddListener(final ArgList args) {
        // Only the first argument is used, converted with ScriptRuntime.toObject.
        final ScriptObject listener = ScriptRuntime.toObject(args.get(0));
        this.listeners.add(listener);
        return ScriptRuntime.UNDEFINED;
    }
    
    private Object handleRemoveListener(final ArgList args) {
        final ScriptObject listener = ScriptRuntime.toObject(args.get(0));
        // Reports as a Boolean whether the listener list held the object that was removed.
        if (this.listeners.remove(listener)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    /**
     * Returns ONE when the cursor was active and is now disabled, and ZERO when it was already
     * inactive, so the result reports the earlier state.
     */
    private static Object hide() {
        final ScrollPosition cursor;
        if ((cursor = ScrollPosition.get()).active) {
            cursor.disable();
            return IntConstants.ONE;
        }
        return IntConstants.ZERO;
    }
    
    /**
     * Returns ONE without any change when the cursor is already active; otherwise it enables the
     * cursor and returns ZERO, again reporting the earlier state.
     */
    private static Object show() {
        final ScrollPosition cursor;
        if ((cursor = ScrollPosition.get()).active) {
            return IntConstants.ONE;
        }
        cursor.enable();
        return IntConstants.ZERO;
    }
}

package unnamed;

/**
 * The Key object: state of the keys (isDown, isToggled, getCode, getAscii), the key-code constants and
 * the onKeyDown / onKeyUp listeners. Engine.handleInput feeds it: update() records an event, commit()
 * delivers it to the listeners, reset() forgets keys and listeners when a movie ends.
 */
public final class KeyObject extends ScriptObject {

    /**
     * The numbers are the ids that getProperty switches on. They must match its cases.
     */
    private static final FunctionSpec[] METHODS = new FunctionSpec[] {
        new FunctionSpec("isDown", 98, 36),
        new FunctionSpec("isToggled", 99, 36),
        new FunctionSpec("getCode", 100, 4),
        new FunctionSpec("getAscii", 101, 4),
        new FunctionSpec("addListener", 119, 36),
        new FunctionSpec("removeListener", 114, 36)
    };

    public static MethodTable descriptor = new MethodTable(METHODS, null);

    private static final String[] CONSTANT_NAMES = {
        "BACKSPACE", "CAPSLOCK", "CONTROL", "DELETEKEY", "DOWN", "END", "ENTER", "ESCAPE", "HOME",
        "INSERT", "LEFT", "PGDN", "PGUP", "RIGHT", "SHIFT", "SPACE", "TAB", "UP"
    };
    private static final int[] CONSTANT_CODES = {
        8, 20, 17, 46, 40, 35, 13, 27, 36, 45, 37, 34, 33, 39, 16, 32, 9, 38
    };

    private ScriptListenerList listeners = new ScriptListenerList();
    private int[] held = new int[8];
    private int heldCount;
    /** Toggle state of CAPSLOCK (20), NUMLOCK (144) and SCROLLLOCK (145). */
    private boolean capsLock;
    private boolean numLock;
    private boolean scrollLock;
    private int lastCode;
    private int lastAscii;
    /** The event recorded by update() and not yet delivered by commit(): 0 none, 1 down, 2 up. */
    private int pending;

    public KeyObject(ScriptObject proto) {
        super(proto);
        for (int i = 0; i < CONSTANT_NAMES.length; i++) {
            this.setValue(CONSTANT_NAMES[i], new Integer(CONSTANT_CODES[i]), 14);
        }
    }

    public final MethodTable getDescriptor() {
        return descriptor;
    }

    public final Object getProperty(int id, ArgList args) {
        switch (id) {
            case 98:
                return this.isDown(ScriptRuntime.toInt32(args.get(0))) ? Boolean.TRUE : Boolean.FALSE;
            case 99:
                return this.isToggled(ScriptRuntime.toInt32(args.get(0))) ? Boolean.TRUE : Boolean.FALSE;
            case 100:
                return new Integer(this.lastCode);
            case 101:
                return new Integer(this.lastAscii);
            case 119:
                this.listeners.add(ScriptRuntime.toObject(args.get(0)));
                return Boolean.TRUE;
            case 114:
                return this.listeners.remove(ScriptRuntime.toObject(args.get(0))) ? Boolean.TRUE : Boolean.FALSE;
            default:
                return super.getProperty(id, args);
        }
    }

    /**
     * Records a key event: key is the Flash key code, value its character (the low 16 bits of the code).
     */
    public final void update(int key, int value, boolean pressed) {
        int index = this.indexOf(key);
        if (pressed) {
            // A key that is already held, such as an auto-repeat, is not added twice and does not
            // flip a lock again. Its down event is still recorded below.
            if (index < 0) {
                if (this.heldCount == this.held.length) {
                    // The array doubles when full: 8, then 16, then 32.
                    int[] grown = new int[this.held.length * 2];
                    System.arraycopy(this.held, 0, grown, 0, this.heldCount);
                    this.held = grown;
                }
                this.held[this.heldCount++] = key;
                if (key == 20) {
                    this.capsLock = !this.capsLock;
                }
                else if (key == 144) {
                    this.numLock = !this.numLock;
                }
                else if (key == 145) {
                    this.scrollLock = !this.scrollLock;
                }
            }
        }
        else if (index >= 0) {
            // The last held key moves into the freed slot, so held keys keep no order.
            this.held[index] = this.held[--this.heldCount];
        }
        this.lastCode = key;
        this.lastAscii = toAscii(value);
        // Only one event waits. Two update() calls before commit() deliver just the second event.
        this.pending = pressed ? 1 : 2;
    }

    /** Delivers the event recorded by update() to the listeners. */
    public final void commit() {
        int event = this.pending;
        // The event is cleared before dispatch, so a commit() with no update() in between delivers
        // nothing.
        this.pending = 0;
        if (event == 1) {
            this.listeners.dispatch("onKeyDown", ArgList.EMPTY);
        }
        else if (event == 2) {
            this.listeners.dispatch("onKeyUp", ArgList.EMPTY);
        }
    }

    /** Forgets the held keys, the last key and the listeners. */
    public final void reset() {
        // The lock toggles are kept across reset, and only the held keys, last key and listeners
        // are forgotten.
        this.heldCount = 0;
        this.lastCode = 0;
        this.lastAscii = 0;
        this.pending = 0;
        this.listeners.clear();
    }

    public final boolean isDown(int key) {
        return this.indexOf(key) >= 0;
    }

    public final boolean isToggled(int key) {
        switch (key) {
            case 20:
                return this.capsLock;
            case 144:
                return this.numLock;
            case 145:
                return this.scrollLock;
            default:
                return false;
        }
    }

    private int indexOf(int key) {
        for (int i = 0; i < this.heldCount; i++) {
            if (this.held[i] == key) {
                return i;
            }
        }
        return -1;
    }

    /** The character of a key: printable characters and Enter, Backspace, Tab, Escape; 0 for the others. */
    private static int toAscii(int value) {
        if ((value >= 32 && value < 127) || value == 13 || value == 8 || value == 9 || value == 27) {
            switch (value) {
                // Codes 37 to 40 are excluded even though they fall in the printable range.
                case 37: case 38: case 39: case 40:
                    // the arrows share codes with punctuation (% & ' (): they give no character
                    return 0;
                default:
                    return value;
            }
        }
        return 0;
    }
}

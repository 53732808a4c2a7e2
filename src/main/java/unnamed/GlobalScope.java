/*
 * Builds and serves the global scope of a script runtime. The constructor creates the shared
 * prototypes and the constructor objects on top of them, and getSlot hands each one out by the
 * numeric id that the static GLOBAL_PROPERTIES table pairs with a global name. getProperty uses
 * other ids from the same table to run global functions such as escape, unescape, parseInt,
 * parseFloat, trace and the interval timers. Interval timers are kept in pendingCalls under
 * increasing integer ids until clearInterval or flushPending cancels them with the engine's
 * scheduler. A separate name-to-function cache backs setVariable and resolve.
 */
package unnamed;

public final class GlobalScope extends ScriptObject
{
    /**
     * Pairs each global name with an id. getProperty dispatches ids 89–97 and 102 as calls, and
     * getSlot returns the values for the other ids.
     */
    private static final FunctionSpec[] GLOBAL_PROPERTIES;
    /**
     * A single static table, built once in the static block, which getDescriptor returns for every
     * instance.
     */
    public static MethodTable globalTable;
    public ScriptObject root;
    public ScriptObject functionPrototype;
    private ScriptObject buttonPrototype;
    public ScriptObject movieClipPrototype;
    public ScriptObject textFieldPrototype;
    public ScriptObject arrayPrototype;
    public ScriptObject objectConstructor;
    public ScriptObject functionConstructor;
    public ScriptObject arrayConstructor;
    public ScriptObject booleanConstructor;
    private ScriptObject buttonConstructor;
    public ScriptObject dateConstructor;
    private ScriptObject movieClipConstructor;
    public ScriptObject numberConstructor;
    private ScriptObject profilingObject;
    public ScriptObject soundConstructor;
    public ScriptObject stringConstructor;
    private ScriptObject textFieldConstructor;
    public FunctionObject movieClipLoaderConstructor;
    private ScriptObject sharedObjectConstructor;
    public ScriptObject textFormatConstructor;
    private ScriptObject mathObject;
    public FunctionObject xmlNodeConstructor;
    public FunctionObject xmlConstructor;
    public FunctionObject xmlSocketConstructor;
    private ScriptObject keyObject;
    private ScriptObject mouseObject;
    public SharedStore selectionObject;
    public StageObject stageObject;
    public OperandStack operandStack;
    public FileSystem systemObject;
    /**
     * Maps Integer interval ids to their IntervalTimer. It is allocated with 5 on the first
     * successful setInterval.
     */
    private Cache pendingCalls;
    /**
     * Starts at 1, so 0 is free to mean "no timer" in setInterval's result and in clearInterval.
     */
    private int nextCallId;
    /**
     * Holds the clock truncated to int. The subtraction in getTimer still gives the true elapsed
     * milliseconds, because truncating both operands before subtracting equals truncating the
     * difference, as long as the elapsed time stays below 2^31 ms.
     */
    private int startTime;
    /**
     * Maps names to FunctionObjects for setVariable and resolve. It is allocated with 17 on the
     * first non-null store.
     */
    private Cache variables;
    public String basePath;
    public KeySnapshot keyTracker = new KeySnapshot();
    public Scheduler pendingQueue = new Scheduler();
    
    public final int getKind() {
        return 1;
    }
    
    public final MethodTable getDescriptor() {
        return GlobalScope.globalTable;
    }
    
    public GlobalScope(final int width, final int height, final String path) {
        super(new RootObjectPrototype());
        // Every prototype and constructor below is built on this shared object prototype and on
        // functionPrototype, so those two must be assigned first.
        this.root = ScriptObject.objectPrototype;
        this.functionPrototype = new FunctionProto();
        this.buttonPrototype = new ScriptWrapper(this.root, null);
        this.movieClipPrototype = new ScriptWrapper(this.root, null);
        this.textFieldPrototype = new ScriptWrapper(this.root, null);
        this.arrayPrototype = new NameResolver(this.root);
        this.objectConstructor = new LookupAdapter(this.functionPrototype, this.root);
        this.functionConstructor = new NativeFunction(this.root, this.functionPrototype);
        this.arrayConstructor = new NativeFunction(this.functionPrototype, this.arrayPrototype);
        this.booleanConstructor = new BooleanCastFunction(this.functionPrototype, this.root);
        this.buttonConstructor = new NativeFunction(this.functionPrototype, this.buttonPrototype);
        this.dateConstructor = new UtcOffsetFunction(this.functionPrototype, this.root);
        this.movieClipConstructor = new NativeFunction(this.functionPrototype, this.movieClipPrototype);
        this.numberConstructor = new NumberClass(this.functionPrototype, this.root);
        this.soundConstructor = new NativeFunction(this.functionPrototype, new ValueProxy(this.root));
        this.stringConstructor = new StringClass(this.functionPrototype, this.root);
        this.textFieldConstructor = new NativeFunction(this.functionPrototype, this.textFieldPrototype);
        this.sharedObjectConstructor = new GetLocalFunction(this.functionPrototype, this.root);
        this.textFormatConstructor = new NativeFunction(this.functionPrototype, new TextMeasureExtension(this.root));
        this.movieClipLoaderConstructor = new NativeFunction(this.functionPrototype, new MovieClipObject(this.root));
        this.mathObject = new MathObject(this.root);
        this.xmlNodeConstructor = new NativeFunction(this.functionPrototype, new NodeProperties(this.root));
        // XML instances get the XMLNode prototype as their base, so xmlNodeConstructor must
        // already exist at this point.
        this.xmlConstructor = new NativeFunction(this.functionPrototype, new XmlClass(this.xmlNodeConstructor.getPrototype()));
        this.xmlSocketConstructor = new NativeFunction(this.functionPrototype, new ClipObject(this.root));
        this.keyObject = new KeyObject(this.root);
        this.mouseObject = new MouseEventHandler(this.root);
        this.selectionObject = new SharedStore(this.root);
        this.stageObject = new StageObject(this.root, width, height);
        this.operandStack = new OperandStack(500);
        this.systemObject = new FileSystem(this.root);
        this.pendingCalls = new Cache(0);
        this.nextCallId = 1;
        // Read by getTimer as its zero point, so getTimer reports milliseconds since this scope
        // was built.
        this.startTime = (int)System.currentTimeMillis();
        this.variables = new Cache(0);
        // directory part of the path, including the trailing separator
        int lastIndexOf;
        // A backslash is only looked for when the path has no forward slash. For example,
        // "a/b\c.swf" gives "a/" because the '/' at index 1 wins.
        if ((lastIndexOf = path.lastIndexOf('/')) == -1) {
            lastIndexOf = path.lastIndexOf('\\');
        }
        if (lastIndexOf != -1) {
            this.basePath = path.substring(0, lastIndexOf + 1);
            return;
        }
        // A bare file name such as "movie.swf" has no separator, so the base path is empty.
        this.basePath = "";
    }
    
    /**
     * Delegates to the Object constructor with the caller's arguments.
     */
    public final ScriptObject createObject(final ArgList argList) {
        return this.objectConstructor.construct(argList);
    }
    
    /**
     * The array is constructed with no arguments, and the values are then inserted through its own
     * "unshift" method, which gets the whole argument list in one call.
     */
    public final ScriptObject createArray(final ArgList argList) {
        final ScriptObject resolve = this.arrayConstructor.construct(ArgList.EMPTY);
        resolve.callMethod("unshift", argList);
        return resolve;
    }
    
    /**
     * Replaces any existing entry for the name. A null function only removes the entry, so
     * setVariable("f", null) unbinds "f".
     */
    public final void setVariable(final String s, final FunctionObject functionObject) {
        final FunctionObject functionObject2 = (FunctionObject)this.variables.get(s);
        if (functionObject2 != null) {
            this.variables.remove(s);
        }
        if (functionObject != null) {
            // Allocated lazily, so a scope that never binds a name never creates the backing
            // storage.
            if (!this.variables.isAllocated()) {
                this.variables.allocate(17);
            }
            this.variables.put(s, functionObject);
        }
    }
    
    /**
     * Cancels every scheduled timer with the engine's scheduler, then empties the map. Unlike
     * clearInterval, it does not look at fireOnClear, and nextCallId is not reset, so ids issued
     * afterwards keep counting up.
     */
    public final void flushPending() {
        final CacheIterator iterator = this.pendingCalls.iterator();
        while (!iterator.isDone()) {
            Engine.getScheduler().cancel((IntervalTimer)iterator.next().value);
        }
        this.pendingCalls.clear();
    }
    
    public final ScriptObject getXmlNodePrototype() {
        return this.xmlNodeConstructor.getPrototype();
    }
    
    /**
     * These getters cast fields that are declared as ScriptObject back to the concrete types the
     * constructor assigned to them.
     */
    public final FunctionObject getButtonConstructor() {
        return (FunctionObject)this.buttonConstructor;
    }
    
    public final FunctionObject getMovieClipConstructor() {
        return (FunctionObject)this.movieClipConstructor;
    }
    
    public final FunctionObject getTextFieldConstructor() {
        return (FunctionObject)this.textFieldConstructor;
    }
    
    public final FunctionObject getTextFormatConstructor() {
        return (FunctionObject)this.textFormatConstructor;
    }
    
    public final KeyObject getKeyObject() {
        return (KeyObject)this.keyObject;
    }
    
    public final MouseEventHandler getMouseObject() {
        return (MouseEventHandler)this.mouseObject;
    }
    
    /**
     * A null name skips the lookup and gives the reference's default. Any other name goes through
     * the variables cache first.
     */
    public final FunctionObject resolve(final String s, final NamedReference namedReference) {
        if (s == null) {
            return namedReference.getDefault();
        }
        return this.resolveOrDefault(s, namedReference);
    }
    
    /**
     * Backs "escape" (id 102). The string is turned into bytes, and every byte that is not an
     * ASCII letter or digit becomes "%XY" with uppercase hex. For example, "a b" becomes "a%20b".
     * With no argument the result is undefined.
     */
    private Object encodeUri(final ArgList argList) {
        Object o = ScriptRuntime.UNDEFINED;
        if (argList.count >= 1) {
            final String str = ScriptRuntime.toStr(argList.get(0));
            String o2 = Encodings.UTF8;
            // Content with a version below 6 uses the LEGACY encoding. Newer content uses UTF8.
            if (Engine.movieSettings().swfVersion < 6) {
                o2 = Encodings.LEGACY;
            }
            byte[] encode = null;
            // The check is by reference. Only when the chosen encoding is the very object returned
            // by TextUtil.getDefault() do the bytes come from String.getBytes().
            if (TextUtil.getDefault() != o2) {
                encode = Encodings.encode(str, o2);
            }
            else {
                encode = str.getBytes();
            }
            final int length = encode.length;
            int n = 0;
            for (int i = 0; i < length; ++i) {
                if (needsEscaping(encode[i])) {
                    ++n;
                }
            }
            // The first pass counted the bytes to escape, and each one grows from one byte to
            // three. "a b" has 3 bytes and 1 escape, so the array holds 3 + 2 = 5 bytes.
            final byte[] array = new byte[length + n * 2];
            int n2 = 0;
            for (int j = 0; j < length; ++j) {
                final byte b;
                if (needsEscaping(b = encode[j])) {
                    array[n2++] = 37;
                    // The mask is needed because bytes are signed. For 0xC3 (-61), -61 >> 4 would
                    // be -4, while (0xC3 & 0xFF) >> 4 is 12, which gives 'C'.
                    array[n2++] = toHexDigit((byte)((b & 0xFF) >> 4));
                    array[n2++] = toHexDigit((byte)(b & 0xF));
                }
                else {
                    array[n2++] = b;
                }
            }
            // The output is plain ASCII, so it reads back the same in either encoding.
            o = Encodings.decode(array, 0, array.length, o2);
        }
        return o;
    }
    
    /**
     * Derived in int arithmetic from the truncated clock and startTime, and boxed as an Integer.
     */
    public final Object getTimer() {
        return new Integer((int)System.currentTimeMillis() - this.startTime);
    }
    
    /**
     * The first argument is converted to a float. The result is false for NaN and for both
     * infinities, and true otherwise.
     */
    private static Object isFinite(final ArgList argList) {
        final float value = ScriptRuntime.toNumber(argList.get(0));
        if (!Float.isInfinite(value) && !Float.isNaN(value)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    private static Object isNaN(final ArgList argList) {
        if (Float.isNaN(ScriptRuntime.toNumber(argList.get(0)))) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    /**
     * Only the leading numeric prefix is parsed. For example, "-2e3x" gives "-2e3", which is
     * -2000.0. When there is no prefix, the empty string makes Float.parseFloat throw, and the
     * result becomes NaN.
     */
    private static Object parseFloat(final ArgList argList) {
        float nan;
        try {
            nan = Float.parseFloat(leadingNumber(ScriptRuntime.toStr(argList.get(0))));
        }
        catch (NumberFormatException ex) {
            nan = Float.NaN;
        }
        return new Float(nan);
    }
    
    /**
     * Integer.MIN_VALUE is the result whenever nothing could be parsed. A missing or undefined
     * radix counts as 0, and radix 0 leaves the work to ScriptRuntime.parseInt.
     */
    private static Object parseInt(final ArgList argList) {
        int toNumberInt = 0;
        if (argList.count > 1) {
            final Object value = argList.get(1);
            toNumberInt = ((value == ScriptRuntime.UNDEFINED) ? 0 : ScriptRuntime.toNumberInt(value));
        }
        final String str = ScriptRuntime.toStr(argList.get(0));
        // With an explicit radix, a null or empty string never enters the branch below, so it
        // keeps this value.
        int parseInt = Integer.MIN_VALUE;
        if (toNumberInt == 0) {
            parseInt = ScriptRuntime.parseInt(str);
        }
        else {
            boolean b = false;
            int i = 0;
            if (str != null && str.length() > 0) {
                final String trim = str.trim();
                // A "0x" prefix, or failing that a single leading "0", is skipped before parsing
                // in the given radix. For example, ("0x1F", 16) parses "1F" to 31, and ("010", 8)
                // parses "10" to 8.
                if (trim.startsWith("0x", 0)) {
                    i += 2;
                }
                else if (trim.startsWith("0", 0)) {
                    ++i;
                }
                final char char1;
                if (i >= trim.length()) {
                    // The prefix took up the whole string. "0" gives 0, while "0x" gives
                    // Integer.MIN_VALUE.
                    return (i == 1) ? IntConstants.ZERO : new Integer(Integer.MIN_VALUE);
                }
                // A sign is only recognised after the prefix. For example, ("-12", 10) strips the
                // '-', parses "12" and negates it to -12.
                if ((char1 = trim.charAt(i)) == '-') {
                    b = true;
                    ++i;
                }
                else if (char1 == '+') {
                    ++i;
                }
                try {
                    parseInt = Integer.parseInt(trim.substring(i), toNumberInt);
                }
                catch (NumberFormatException ex) {
                    // Integer.parseInt also throws when the radix is outside 2–36, so a bad radix
                    // ends here as well.
                    parseInt = Integer.MIN_VALUE;
                }
                if (b) {
                    // Negating Integer.MIN_VALUE overflows back to Integer.MIN_VALUE, so a failed
                    // parse stays marked as a failure even after a leading '-'.
                    parseInt = -parseInt;
                }
            }
        }
        return new Integer(parseInt);
    }
    
    /**
     * The first argument is converted to a string and handed to the player's logMessage. The
     * script always gets undefined back.
     */
    public static Object trace(final ArgList argList) {
        final String str = ScriptRuntime.toStr(argList.get(0));
        Engine.player().logMessage(str);
        return ScriptRuntime.UNDEFINED;
    }
    
    /**
     * Backs "unescape" (id 91). "%XY" becomes one byte, '+' becomes a space, and other characters
     * are copied, after which the bytes are decoded. For example, "a+b%21" gives "a b!". With no
     * argument the result is undefined.
     */
    private Object decodeUri(final ArgList argList) {
        if (argList.count >= 1) {
            final String str = ScriptRuntime.toStr(argList.get(0));
            int n = 0;
            int n2;
            // An empty string returns "" before any buffer is allocated.
            if ((n2 = str.length()) < 1) {
                return "";
            }
            // a character outside ASCII may take up to 3 bytes
            final byte[] array = new byte[n2 * 3];
            int n3 = 0;
            int n4 = 1;
            boolean b = false;
            String o = Encodings.UTF8;
            if (Engine.movieSettings().swfVersion < 6) {
                o = Encodings.LEGACY;
            }
            else if (this.systemObject.legacyEncoding) {
                o = Encodings.LEGACY;
            }
            while (n2 != 0) {
                // At least three characters must remain. A '%' near the end, as in "ab%4", is
                // copied as a plain character instead.
                if (str.charAt(n) == '%' && n2 >= 3) {
                    array[n3++] = (byte)((byte)(fromHexDigit(str.charAt(n + 1)) << 4) + fromHexDigit(str.charAt(n + 2)));
                    n += 3;
                    n2 -= 3;
                    b = true;
                }
                else if (str.charAt(n) == '+') {
                    array[n3++] = 32;
                    ++n;
                    --n2;
                    b = true;
                }
                else if (str.charAt(n) > 127) {
                    // outside ASCII: the character's bytes in the encoding the result is read in
                    final byte[] bytes = Encodings.encode(str.substring(n, ++n), o);
                    System.arraycopy(bytes, 0, array, n3, bytes.length);
                    n3 += bytes.length;
                    --n2;
                }
                else {
                    array[n3++] = (byte)str.charAt(n++);
                    --n2;
                }
            }
            // nothing was escaped: the input is returned as it is
            if (n3 == n && !b) {
                n4 = 0;
            }
            if (n4 != 0) {
                String decode = null;
                // This uses the same identity check as encodeUri. When it matches, new String uses
                // the platform default charset.
                if (TextUtil.getDefault() != o) {
                    decode = Encodings.decode(array, 0, n3, o);
                }
                else {
                    decode = new String(array, 0, n3);
                }
                return decode;
            }
            return str;
        }
        else {
            return ScriptRuntime.UNDEFINED;
        }
    }
    
    /**
     * Accepts three forms, each ending with the delay and then extra arguments: (object of kind 3,
     * delay, ...), (object, object, delay, ...) and (object, name string, delay, ...). The
     * trailing number passed to IntervalTimer is the index just after the delay. If the first
     * argument is not a ScriptObject, nothing is scheduled and 0 is returned.
     */
    private Object setInterval(final ArgList argList) {
        IntervalTimer intervalTimer = null;
        int n = 0;
        if (argList.get(0) instanceof ScriptObject) {
            if (((ScriptObject)argList.get(0)).getKind() == 3) {
                intervalTimer = new IntervalTimer(ScriptRuntime.toInt32(argList.get(1)), this, (ScriptObject)argList.get(0), argList, 2);
            }
            else if (argList.get(1) instanceof ScriptObject) {
                final ScriptObject scriptObject = (ScriptObject)argList.get(1);
                intervalTimer = new IntervalTimer(ScriptRuntime.toInt32(argList.get(2)), (ScriptObject)argList.get(0), scriptObject, argList, 3);
            }
            else {
                intervalTimer = new IntervalTimer(ScriptRuntime.toInt32(argList.get(2)), (ScriptObject)argList.get(0), ScriptRuntime.toStr(argList.get(1)), argList, 3);
            }
        }
        if (intervalTimer != null) {
            if (!this.pendingCalls.isAllocated()) {
                this.pendingCalls.allocate(5);
            }
            // The timer is registered in pendingCalls before it is scheduled, so its id can be
            // found by clearInterval or flushPending. The first timer gets id 1.
            n = this.nextCallId++;
            this.pendingCalls.put(new Integer(n), intervalTimer);
            Engine.getScheduler().schedule(intervalTimer);
        }
        return new Integer(n);
    }
    
    /**
     * Id 0 and unknown ids do nothing. The timer is cancelled before any final fire for
     * fireOnClear, and removed from the map last.
     */
    private void clearInterval(final int i) {
        IntervalTimer intervalTimer;
        if (i != 0 && (intervalTimer = (IntervalTimer)this.pendingCalls.get(new Integer(i))) != null) {
            Engine.getScheduler().cancel(intervalTimer);
            if (intervalTimer.fireOnClear) {
                intervalTimer.fire();
            }
            this.pendingCalls.remove(new Integer(i));
        }
    }
    
    private Object clearIntervalCall(final ArgList argList) {
        this.clearInterval(ScriptRuntime.toInt32(argList.get(0)));
        return ScriptRuntime.UNDEFINED;
    }
    
    /**
     * Writes to id 60 (_highQuality) are dropped, and all other ids go to the superclass. After
     * the default case runs, it falls into the empty case 60 block, which adds nothing.
     */
    public final void setProperty(final int n, final Object o) {
        switch (n) {
            default: {
                super.setProperty(n, o);
            }
            case 60: {}
        }
    }
    
    /**
     * The ids come from GLOBAL_PROPERTIES. For example, 102 ("escape") runs encodeUri and 91
     * ("unescape") runs decodeUri, and any id not listed here goes to the superclass.
     */
    public final Object getProperty(final int n, final ArgList argList) {
        switch (n) {
            case 89: {
                return this.clearIntervalCall(argList);
            }
            case 90: {
                return this.setInterval(argList);
            }
            case 91: {
                return this.decodeUri(argList);
            }
            case 92: {
                return trace(argList);
            }
            case 93: {
                return parseInt(argList);
            }
            case 94: {
                return parseFloat(argList);
            }
            case 95: {
                return isNaN(argList);
            }
            case 96: {
                return isFinite(argList);
            }
            case 97: {
                return this.getTimer();
            }
            case 102: {
                return this.encodeUri(argList);
            }
            default: {
                return super.getProperty(n, argList);
            }
        }
    }
    
    private static Object getPositiveInfinity() {
        return FloatConstants.POS_INFINITY;
    }
    
    private static Object getNaN() {
        return FloatConstants.NAN_VALUE;
    }
    
    /**
     * Returns the global value stored under each id from GLOBAL_PROPERTIES. Id 60 (_highQuality)
     * reads as undefined, 61 (_global) is this scope itself and 62 (_root) comes from
     * Engine.getRoot().
     */
    public final Object getSlot(final int n) {
        switch (n) {
            default: {
                return super.getSlot(n);
            }
            case 59: {
                return this.sharedObjectConstructor;
            }
            case 60: {
                return getUndefined();
            }
            case 61: {
                return this.getThisObject();
            }
            case 62: {
                return getRootObject();
            }
            case 63: {
                return this.xmlSocketConstructor;
            }
            case 64: {
                return this.xmlNodeConstructor;
            }
            case 65: {
                return this.xmlConstructor;
            }
            case 66: {
                return this.textFormatConstructor;
            }
            case 67: {
                return this.textFieldConstructor;
            }
            case 68: {
                return this.systemObject;
            }
            case 69: {
                return this.stringConstructor;
            }
            case 70: {
                return this.soundConstructor;
            }
            case 71: {
                return this.stageObject;
            }
            case 72: {
                return this.selectionObject;
            }
            case 73: {
                return this.numberConstructor;
            }
            case 74: {
                return getNaN();
            }
            case 75: {
                return this.profilingObject;
            }
            case 76: {
                return this.movieClipConstructor;
            }
            case 77: {
                return this.mathObject;
            }
            case 78: {
                return this.mouseObject;
            }
            case 79: {
                return this.keyObject;
            }
            case 80: {
                return getPositiveInfinity();
            }
            case 81: {
                return this.functionConstructor;
            }
            case 82: {
                return this.dateConstructor;
            }
            case 83: {
                return this.buttonConstructor;
            }
            case 84: {
                return this.booleanConstructor;
            }
            case 85: {
                return this.arrayConstructor;
            }
            case 86: {
                return this.objectConstructor;
            }
            // MovieClipLoader's id, 372, lies outside the 59–86 block used by the other globals.
            case 372: {
                return this.movieClipLoaderConstructor;
            }
        }
    }
    
    private static Object getRootObject() {
        return Engine.getRoot();
    }
    
    private Object getThisObject() {
        return this;
    }
    
    private static Object getUndefined() {
        return ScriptRuntime.UNDEFINED;
    }
    
    /**
     * Looks the name up in the variables cache and falls back to the reference's default when no
     * function is bound to it.
     */
    private FunctionObject resolveOrDefault(final String s, final NamedReference namedReference) {
        final FunctionObject found;
        final FunctionObject functionObject;
        if ((found = (FunctionObject)this.variables.get(s)) != null) {
            functionObject = found;
        }
        else {
            functionObject = namedReference.getDefault();
        }
        return functionObject;
    }
    
    /**
     * Only the ASCII ranges 'A'–'Z', 'a'–'z' and '0'–'9' pass. Bytes of 0x80 and above are
     * negative in Java, so they fall below 48 and are always escaped.
     */
    private static boolean needsEscaping(final byte b) {
        return (b < 65 || b > 90) && (b < 97 || b > 122) && (b < 48 || b > 57);
    }
    
    /**
     * Values 0–9 become '0'–'9', and 10–15 become uppercase 'A'–'F'. For example, 12 gives 12 - 10
     * + 65 = 67, which is 'C'.
     */
    private static byte toHexDigit(final byte b) {
        return (byte)((b <= 9) ? (b + 48) : (b - 10 + 65));
    }
    
    private static byte fromHexDigit(final char c) {
        // Here '\n' is used as the number 10. For example, 'f' gives 102 + 10 - 97 = 15. Anything
        // at or above 'a' is read as a lowercase letter, and anything else above '9' as uppercase,
        // so 'B' gives 66 + 10 - 65 = 11.
        return (byte)((c <= '9') ? (c - '0') : ((c >= 'a') ? (c + '\n' - 97) : (c + '\n' - 65)));
    }
    
    // the longest prefix of the string that reads as a decimal number ("3.5px" -> "3.5")
    private static String leadingNumber(final String str) {
        final String trim = str.trim();
        final int length = trim.length();
        int i = 0;
        // The string may start with one sign. Digits are counted on both sides of an optional '.',
        // so "+", "." and "-." all give "".
        if (i < length && (trim.charAt(i) == '-' || trim.charAt(i) == '+')) {
            ++i;
        }
        int digits = 0;
        while (i < length && Character.isDigit(trim.charAt(i))) {
            ++i;
            ++digits;
        }
        if (i < length && trim.charAt(i) == '.') {
            ++i;
            while (i < length && Character.isDigit(trim.charAt(i))) {
                ++i;
                ++digits;
            }
        }
        if (digits == 0) {
            return "";
        }
        // The exponent is kept only when at least one digit follows 'e' and its optional sign. For
        // example, "1e" and "1e+" both give "1", while "1e5" gives "1e5".
        int end = i;
        if (i < length && (trim.charAt(i) == 'e' || trim.charAt(i) == 'E')) {
            ++i;
            if (i < length && (trim.charAt(i) == '-' || trim.charAt(i) == '+')) {
                ++i;
            }
            if (i < length && Character.isDigit(trim.charAt(i))) {
                while (i < length && Character.isDigit(trim.charAt(i))) {
                    ++i;
                }
                end = i;
            }
        }
        return trim.substring(0, end);
    }
    
    static {
        GLOBAL_PROPERTIES = new FunctionSpec[] { new FunctionSpec("escape", 102, 52), new FunctionSpec("getTimer", 97, 4), new FunctionSpec("isFinite", 96, 52), new FunctionSpec("isNaN", 95, 52), new FunctionSpec("parseFloat", 94, 52), new FunctionSpec("parseInt", 93, 52), new FunctionSpec("trace", 92, 52), new FunctionSpec("unescape", 91, 52), new FunctionSpec("setInterval", 90, 52), new FunctionSpec("clearInterval", 89, 52), new FunctionSpec("Object", 86, 270), new FunctionSpec("Array", 85, 270), new FunctionSpec("Boolean", 84, 270), new FunctionSpec("Button", 83, 270), new FunctionSpec("Date", 82, 270), new FunctionSpec("Function", 81, 270), new FunctionSpec("Infinity", 80, 270), new FunctionSpec("Key", 79, 270), new FunctionSpec("Mouse", 78, 270), new FunctionSpec("Math", 77, 270), new FunctionSpec("MovieClip", 76, 270), new FunctionSpec("Profiling", 75, 270), new FunctionSpec("NaN", 74, 270), new FunctionSpec("Number", 73, 270), new FunctionSpec("Selection", 72, 270), new FunctionSpec("Stage", 71, 270), new FunctionSpec("Sound", 70, 270), new FunctionSpec("String", 69, 270), new FunctionSpec("System", 68, 270), new FunctionSpec("TextField", 67, 270), new FunctionSpec("TextFormat", 66, 270), new FunctionSpec("XML", 65, 270), new FunctionSpec("XMLNode", 64, 270), new FunctionSpec("XMLSocket", 63, 270), new FunctionSpec("_root", 62, 270), new FunctionSpec("_global", 61, 270), new FunctionSpec("_highQuality", 60, 332), new FunctionSpec("SharedObject", 59, 270), new FunctionSpec("MovieClipLoader", 372, 270) };
        // The static table is built right after GLOBAL_PROPERTIES, so getDescriptor can return it
        // once the class is initialised.
        GlobalScope.globalTable = new MethodTable(GlobalScope.GLOBAL_PROPERTIES, null);
    }
}

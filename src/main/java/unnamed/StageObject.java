/*
 * Exposes the stage to scripts: width, height, scaleMode, align and showMenu as slots, and
 * addListener and removeListener as methods. MEMBERS maps each name to the id that getSlot,
 * setProperty and getProperty switch on. Writing scaleMode or align normalises the value and
 * passes both values to the engine's stage. setSize updates the size and dispatches onResize only
 * in "noScale" mode.
 */
package unnamed;

/**
 * The Stage object: the movie's display size (width, height), scaleMode, align, showMenu and the
 * onResize listeners. The player calls setSize when the screen size changes.
 */
public final class StageObject extends ScriptObject {

    /**
     * The second number of each spec must match a case in the switches below.
     */
    private static final FunctionSpec[] MEMBERS = new FunctionSpec[] {
        new FunctionSpec("width", 322, 270),
        new FunctionSpec("height", 323, 270),
        new FunctionSpec("scaleMode", 324, 332),
        new FunctionSpec("align", 325, 332),
        new FunctionSpec("showMenu", 326, 332),
        new FunctionSpec("addListener", 119, 36),
        new FunctionSpec("removeListener", 114, 36)
    };

    /**
     * Shared by all instances and returned by getDescriptor.
     */
    public static MethodTable descriptor = new MethodTable(MEMBERS, null);

    public int width;
    public int height;
    /** "showAll", "noBorder", "exactFit" or "noScale" (default: the player's ImageFit starts unscaled). */
    public String scaleMode = "noScale";
    /** Any of "T", "B", "L", "R" (e.g. "TL"); "" centres the movie. */
    public String align = "";
    public boolean showMenu = true;
    private ScriptListenerList listeners = new ScriptListenerList();

    /** width and height in twips, as the session has them. */
    public StageObject(ScriptObject proto, int width, int height) {
        super(proto);
        // Converted from twips to pixels here; setSize stores its arguments unconverted.
        this.width = MathUtil.twipsToPixels(width);
        this.height = MathUtil.twipsToPixels(height);
    }

    public final MethodTable getDescriptor() {
        return descriptor;
    }

    public final Object getSlot(int id) {
        switch (id) {
            case 322:
                return new Integer(this.width);
            case 323:
                return new Integer(this.height);
            case 324:
                return this.scaleMode;
            case 325:
                return this.align;
            case 326:
                return this.showMenu ? Boolean.TRUE : Boolean.FALSE;
            default:
                // Ids not handled here fall through to ScriptObject.
                return super.getSlot(id);
        }
    }

    public final void setProperty(int id, Object value) {
        switch (id) {
            // Matched case-insensitively: "EXACTFIT" becomes "exactFit". Any unrecognised string,
            // such as "zoom", becomes "showAll".
            case 324: {
                String mode = ScriptRuntime.toStr(value);
                if (mode.equalsIgnoreCase("noScale")) {
                    this.scaleMode = "noScale";
                }
                else if (mode.equalsIgnoreCase("exactFit")) {
                    this.scaleMode = "exactFit";
                }
                else if (mode.equalsIgnoreCase("noBorder")) {
                    this.scaleMode = "noBorder";
                }
                else {
                    this.scaleMode = "showAll";
                }
                // The stage always receives both current values, so changing one re-applies the
                // other.
                Engine.getStage().setStageMode(this.scaleMode, this.align);
                break;
            }
            case 325: {
                // At most one vertical and one horizontal side is kept, with T beating B and L
                // beating R: "br" gives "BR", "TBLR" gives "TL" and "xyz" gives "".
                String text = ScriptRuntime.toStr(value).toUpperCase();
                StringBuffer sides = new StringBuffer();
                if (text.indexOf('T') >= 0) {
                    sides.append('T');
                }
                else if (text.indexOf('B') >= 0) {
                    sides.append('B');
                }
                if (text.indexOf('L') >= 0) {
                    sides.append('L');
                }
                else if (text.indexOf('R') >= 0) {
                    sides.append('R');
                }
                this.align = sides.toString();
                Engine.getStage().setStageMode(this.scaleMode, this.align);
                break;
            }
            case 326:
                // Stored only; it is not passed to the stage here.
                this.showMenu = ScriptRuntime.toBoolean(value);
                break;
            default:
                // width and height have no case here, so writes to them go to ScriptObject.
                super.setProperty(id, value);
        }
    }

    public final Object getProperty(int id, ArgList args) {
        switch (id) {
            case 119:
                this.listeners.add(ScriptRuntime.toObject(args.get(0)));
                // addListener always reports true; removeListener reports whether the list removed
                // the object.
                return Boolean.TRUE;
            case 114:
                return this.listeners.remove(ScriptRuntime.toObject(args.get(0))) ? Boolean.TRUE : Boolean.FALSE;
            default:
                return super.getProperty(id, args);
        }
    }

    /** The screen size changed; listeners get onResize when the movie is not scaled (scaleMode "noScale"). */
    public final void setSize(int width, int height) {
        // An unchanged size returns early and dispatches no onResize.
        if (width == this.width && height == this.height) {
            return;
        }
        this.width = width;
        this.height = height;
        // In the other modes the size changes silently.
        if ("noScale".equals(this.scaleMode)) {
            this.listeners.dispatch("onResize", ArgList.EMPTY);
        }
    }
}

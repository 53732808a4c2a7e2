package unnamed;

/**
 * The System object: System.useCodepage (legacyEncoding: text is read in the platform's legacy
 * codepage instead of UTF-8), System.capabilities, and the holder of the System natives (launch; its
 * result comes back as System.onLaunchResult).
 */
public final class FileSystem extends ScriptObject {

    /**
     * Ids 331 and 332 are the slots getSlot and setProperty switch on; change them together.
     */
    private static final FunctionSpec[] MEMBERS = new FunctionSpec[] {
        new FunctionSpec("useCodepage", 331, 332),
        new FunctionSpec("capabilities", 332, 270)
    };

    public static MethodTable descriptor = new MethodTable(MEMBERS, null);

    /** System.useCodepage. */
    public boolean legacyEncoding;
    private ScriptObject capabilities;

    public FileSystem(ScriptObject proto) {
        super(proto);
    }

    public final MethodTable getDescriptor() {
        return descriptor;
    }

    /**
     * Id 331 is boxed to Boolean.TRUE or Boolean.FALSE; any other id goes to the base object.
     */
    public final Object getSlot(int id) {
        switch (id) {
            case 331:
                return this.legacyEncoding ? Boolean.TRUE : Boolean.FALSE;
            case 332:
                return this.getCapabilities();
            default:
                return super.getSlot(id);
        }
    }

    /**
     * Only useCodepage is written here; a write to 332 goes to the base object.
     */
    public final void setProperty(int id, Object value) {
        switch (id) {
            case 331:
                this.legacyEncoding = ScriptRuntime.toBoolean(value);
                break;
            default:
                super.setProperty(id, value);
        }
    }

    /** Delivers the result of System.launch to the script's System.onLaunchResult(success). */
    public final void onLaunchResult(boolean success) {
        this.callMethod("onLaunchResult", new ArgumentList(success ? Boolean.TRUE : Boolean.FALSE));
    }

    /** System.capabilities, read from the platform when first asked for. */
    private ScriptObject getCapabilities() {
        // Built once and cached, so the screen size is the one seen at the first read.
        if (this.capabilities == null) {
            final ScriptObject caps = new ScriptObject(this.proto);
            final String locale = System.getProperty("microedition.locale");
            // Two-letter language: "de-DE" gives "de"; a missing or shorter locale gives "en".
            caps.setValue("language", locale != null && locale.length() >= 2 ? locale.substring(0, 2) : "en", 1);
            final String platform = System.getProperty("microedition.platform");
            caps.setValue("os", platform != null ? platform : "", 1);
            final StageObject stage = Engine.getGlobalScope().stageObject;
            caps.setValue("screenResolutionX", new Integer(stage.width), 1);
            caps.setValue("screenResolutionY", new Integer(stage.height), 1);
            this.capabilities = caps;
        }
        return this.capabilities;
    }
}

package unnamed;

public final class VideoWindowObject extends ExternalFunction
{
    public VideoWindowObject(final Context context) {
        super(context);
    }
    
    public final void addConstants(final Context context) {
        super.addConstants(context);
        context.define("ROTATION_0", new Integer(0));
        context.define("ROTATION_90", new Integer(90));
        context.define("ROTATION_270", new Integer(270));
    }
    
    public final String[] getSupportedProperties() {
        return null;
    }
    
    public final String getClassName() {
        return "VideoWindow";
    }
    
    public final Object callFunction(int n, final ArgList list) {
        switch (n) {
            case -1: {
                final VideoWindow create = VideoWindow.create();
                if (create != null) {
                    Object scriptBridge = new ScriptBridge(create, this.owner.backend);
                    return scriptBridge;
                }
                break;
            }
            default: {
                break;
            }
        }
        return ScriptRuntime.UNDEFINED;
    }
}

/*
 * Exposes VideoWindow to scripts: registerConstants adds three rotation constants on top of the
 * superclass's, and invoke handles only id -1, creating a VideoWindow wrapped in a ScriptBridge
 * tied to the global scope root.
 */
package unnamed;

public final class VideoWindowObject extends ExternalFunction
{
    public VideoWindowObject(final Context context) {
        super(context);
    }
    
    public final void registerConstants(final Context context) {
        super.registerConstants(context);
        context.defineConstant("ROTATION_0", new Integer(0));
        context.defineConstant("ROTATION_90", new Integer(90));
        context.defineConstant("ROTATION_270", new Integer(270));
    }
    
    public final String[] getMethodNames() {
        return null;
    }
    
    public final String getName() {
        return "VideoWindow";
    }
    
    /**
     * Any other id, or a null result from VideoWindow.create, returns ScriptRuntime.UNDEFINED.
     */
    public final Object invoke(int n, final ArgList list) {
        switch (n) {
            case -1: {
                final VideoWindow create = VideoWindow.create();
                if (create != null) {
                    Object scriptBridge = new ScriptBridge(create, Engine.getGlobalScope().root);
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

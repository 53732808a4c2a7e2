/*
 * Exposes a script object named "Application" whose methods are chosen by index. invoke maps 0, 1
 * and 2 to the names in getMethodNames, and -1 builds a ScriptBridge around an AppInstaller made
 * from the call arguments. registerConstants publishes several groups of integer codes to scripts.
 * Any exception in invoke is swallowed, and the script receives undefined instead.
 */
package unnamed;

public final class ApplicationObject extends EventSource
{
    public ApplicationObject(final Context context) {
        super(context);
    }

    public final String getName() {
        return "Application";
    }

    public final String[] getMethodNames() {
        final String[] array;
        return array = new String[] { "addListener", "removeListener", "getCurrent" };
    }

    /**
     * Index 2 needs no arguments: it builds the installer from the manifest file under the
     * configured root path. Cases 0 and 1 leave the switch and also return undefined.
     */
    public final Object invoke(final int n, final ArgList args) {
        try {
            switch (n) {
                case -1: {
                    return new ScriptBridge(new AppInstaller(this.context, args), Engine.getGlobalScope().root);
                }
                case 0: {
                    this.addHandler(args);
                    break;
                }
                case 1: {
                    this.removeHandler(args);
                    break;
                }
                case 2: {
                    final ScriptBridge bridge = new ScriptBridge(new AppInstaller(this.context, new StringBuffer().append(AppConfig.rootPath).append(PackageManifest.manifestFileName).toString()), Engine.getGlobalScope().root);
                    return bridge;
                }
            }
        }
        catch (Exception ex) {}
        return ScriptRuntime.UNDEFINED;
    }

    /**
     * Three separate code sets share values: installation states run 0 to 6, download steps 0 to 4
     * and update availability 0 to 2. So UNINSTALLED, DOWNLOADING and NO_UPDATE_AVAILABLE are all
     * 0.
     */
    public final void registerConstants(final Context constants) {
        super.registerConstants(constants);
        final Integer two = new Integer(2);
        final Integer three = new Integer(3);
        final Integer four = new Integer(4);
        constants.put("UNINSTALLED", IntConstants.ZERO);
        constants.put("INSTALLING", IntConstants.ONE);
        constants.put("INSTALLED", two);
        constants.put("UNINSTALLING", three);
        constants.put("UPDATING", four);
        constants.put("RETRIEVING_UPDATE_AVAILABILITY", new Integer(5));
        constants.put("RUNNING", new Integer(6));
        constants.put("DOWNLOADING", IntConstants.ZERO);
        constants.put("PROCESSING", IntConstants.ONE);
        constants.put("CANCELLED", two);
        constants.put("DONE", three);
        constants.put("FAILED", four);
        constants.put("NO_UPDATE_AVAILABLE", IntConstants.ZERO);
        constants.put("OPTIONAL_UPDATE_AVAILABLE", IntConstants.ONE);
        constants.put("MANDATORY_UPDATE_AVAILABLE", two);
    }
}

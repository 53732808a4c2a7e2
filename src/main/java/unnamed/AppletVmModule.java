/*
 * Exposes a script module named "VM" whose calls arrive as an index into the name list from
 * getMethodNames, and invoke maps each index to one action: quitting, reading the locale language,
 * managing listeners through the inherited EventSource, or loading a key-checked private object.
 * The host launcher is shared state: quitting pauses it, and its version takes part in key checks.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

public final class AppletVmModule extends EventSource {
    public SwfLauncher host;

    public AppletVmModule(final Context context, final SwfLauncher host) {
        super(context);
        this.host = host;
    }

    public final String[] getMethodNames() {
        return new String[]{"quitApplet", "getLanguage", "addListener", "removeListener", "getPrivateObject"};
    }

    /**
     * The case numbers follow the getMethodNames order, so 2 means "addListener"; cases 0 and 2,
     * unknown indexes and a swallowed ConnectionNotFoundException all return UNDEFINED.
     */
    public final Object invoke(final int n, final ArgList argList) {
        try {
            switch (n) {
                case 0: {
                    this.quitApplet();
                    break;
                }
                case 1: {
                    return getLanguage();
                }
                case 2: {
                    this.addHandler(argList);
                    break;
                }
                case 3: {
                    return this.removeHandler(argList);
                }
                case 4: {
                    return this.getPrivateObject(argList);
                }
            }
        }
        catch (ConnectionNotFoundException ex) {}
        return ScriptRuntime.UNDEFINED;
    }

    public final String getName() {
        return "VM";
    }

    /**
     * Needs a non-empty key and URL; an unparseable URL yields UNDEFINED.
     */
    private Object getPrivateObject(final ArgList argList) throws ConnectionNotFoundException {
        final String str = ScriptRuntime.toStr(argList.get(0));
        final String str2 = ScriptRuntime.toStr(argList.get(1));
        if (str.length() <= 0 || str2.length() <= 0) {
            return ScriptRuntime.UNDEFINED;
        }
        String url;
        try {
            url = Url.valueOf(str2).getUrl();
        }
        catch (Exception ex) {
            return ScriptRuntime.UNDEFINED;
        }
        final CachedLoader load;
        (load = Engine.openSource(url, null, null, 0)).load();
        // Polls every 50 ms, blocking the calling thread until the loader reports its data saved.
        while (!load.isSaved()) {
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        // The result is built only from non-empty data whose key passes verification against the
        // host version.
        if (load.getLength() > 0 && LicenseManager.verifyKey(str, this.host.version)) {
            final LicenseManager licenseManager;
            (licenseManager = new LicenseManager(load.getUrl())).load(load.getData());
            return new ScriptBridge(new CertificateProxy(super.context, licenseManager), Engine.getGlobalScope().root);
        }
        return ScriptRuntime.UNDEFINED;
    }

    private void quitApplet() {
        // The event fires before the pause so listeners still run while the host is active.
        this.fireEvent("onAppletQuit", null);
        this.host.pause();
    }

    private static Object getLanguage() {
        final String locale = System.getProperty("microedition.locale");
        if (locale != null) {
            // Keeps the language part, for example "en-US" becomes "en".
            return locale.substring(0, 2);
        }
        return ScriptRuntime.UNDEFINED;
    }
}

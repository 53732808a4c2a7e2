/*
 * Exposes a script object named Network that simulates a connection: connect always succeeds, sets
 * the state to 2 (CONNECTED) and fires onConnect, while disconnect resets it to 0 and fires
 * onDisconnect. The state is written under the object's lock and returned boxed by getState. The
 * class also builds the HTTP user agent: the constructor installs the default form, setUserAgent
 * lets scripts choose a layout and a suffix, and getUserAgent returns the stored agent, prefixed
 * with device properties when AppConfig.userAgent is empty. The signal level is fixed at 100.
 */
package unnamed;

public final class NetworkService extends EventSource {

    public NetworkService(Context context) {
        super(context);
        applyUserAgent(0, "");
    }

    private int state = 0;

    public final String getName() {
        return "Network";
    }

    public final void registerConstants(Context context) {
        super.registerConstants(context);
        // state constants
        context.put("NONE", new Integer(0));
        // NONE and UNCONNECTED share 0, the value disconnect sets.
        context.put("UNCONNECTED", new Integer(0));
        context.put("CONNECTING", new Integer(1));
        context.put("CONNECTED", new Integer(2));
        context.put("OFFLINE", new Integer(3));
        context.put("NOT_AVAILABLE", new Integer(4));
        // user agent types
        context.put("USER_AGENT_DEFAULT", new Integer(0));
        context.put("USER_AGENT_WAP", new Integer(1));
    }

    public final String[] getMethodNames() {
        return new String[] { "connect", "disconnect", "getState",
                "getProviders", "setUserAgent", "getUserAgent",
                "getSignalLevel", "addListener", "removeListener" };
    }

    /**
     * Index 3 (getProviders) has no case, so it and any unknown index return UNDEFINED, as do
     * disconnect, setUserAgent and addListener after they run.
     */
    public final Object invoke(int index, ArgList args) {
        switch (index) {
        case 0: // connect
            return connect();
        case 1: // disconnect
            disconnect(true);
            break;
        case 2: // getState
            return getState();
        case 4: // setUserAgent
            setUserAgent(args);
            break;
        case 5: // getUserAgent
            return getUserAgent();
        case 6: // getSignalLevel
            return getSignalLevel();
        case 7: // addListener
            addHandler(args);
            break;
        case 8: // removeListener
            return removeHandler(args);
        }

        return ScriptRuntime.UNDEFINED;
    }

    private Object connect() {
        // simulate successfull connection
        synchronized (this) {
            state = 2;
        }
        fireEvent("onConnect", new Object[] { Boolean.TRUE });
        return Boolean.TRUE;
    }

    private void disconnect(boolean requested) {
        synchronized (this) {
            state = 0;
        }
        fireEvent("onDisconnect", new Object[] { requested ? Boolean.TRUE
                : Boolean.FALSE });
    }

    private Object getState() {
        return new Integer(state);
    }

    private static Object getUserAgent() {
        String s = "";

        StringBuffer sb = new StringBuffer();

        // When the configured agent is empty, the prefix is the platform, then the last word of
        // the profiles and configuration properties, and the Java platform if present, e.g. X
        // Profile/MIDP-2.0 Configuration/CLDC-1.1 followed by a space; a null platform appends the
        // text null.
        if (AppConfig.userAgent == "") {
            String platform = System.getProperty("microedition.platform");
            String configuration = System
                    .getProperty("microedition.configuration");
            String profiles = System.getProperty("microedition.profiles");
            String javaplatform = System
                    .getProperty("com.sonyericsson.java.platform");

            sb.append(platform);

            sb.append(" Profile/");
            sb.append(lastWord(profiles));

            sb.append(" Configuration/");
            sb.append(lastWord(configuration));

            if (javaplatform != null) {
                sb.append(" JavaPlatform/");
                sb.append(javaplatform);
            }
            sb.append(" ");
        }

        sb.append(HttpClient.getUserAgent());

        s = sb.toString();

        return s;
    }

    /**
     * Returns the text after the final space of the trimmed value, e.g. MIDP-1.0 MIDP-2.0 gives
     * MIDP-2.0; a value without spaces comes back trimmed.
     */
    private static String lastWord(String s) {
        if (s == null) // not set by every host (MicroEmulator's system class loader)
            return "";
        s = s.trim();

        int i = s.lastIndexOf(' ');
        if (i != -1) {
            return s.substring(i + 1);
        }

        return s;
    }

    private static void setUserAgent(ArgList args) {
        int type = 0;
        String append = "";

        // Only one or two arguments are accepted; any other count returns early and leaves the
        // user agent unchanged.
        switch (args.count) {
        case 1:
            type = ScriptRuntime.toInt32(args.get(0));
            break;
        case 2:
            type = ScriptRuntime.toInt32(args.get(0));
            append = ScriptRuntime.toStr(args.get(1));
            break;
        default:
            return;
        }

        applyUserAgent(type, append);
    }

    private static void applyUserAgent(int type, String append) {
        String version = "6.7";

        // With type 0, suffix abc and AppConfig.version 1.0, the result is MachBlue/1.0 (JSWF/6.7;
        // J2ME; abc) followed by a space and AppConfig.userAgent; type 1 puts AppConfig.userAgent
        // first instead.
        if (append.length() != 0) {
            append = "; " + append;
        }

        StringBuffer sb = new StringBuffer();

        switch (type) {
        case 0:
            sb.append("MachBlue/");
            sb.append(AppConfig.version);
            sb.append(" (JSWF/");
            sb.append(version);
            sb.append("; J2ME");
            sb.append(append);
            sb.append(") ");
            sb.append(AppConfig.userAgent);
            break;
        case 1:
            sb.append(AppConfig.userAgent);
            sb.append(" MachBlue/");
            sb.append(AppConfig.version);
            sb.append(" (JSWF/");
            sb.append(version);
            sb.append("; J2ME");
            sb.append(append);
            sb.append(")");
            break;
        // Any other type leaves the buffer empty, so the user agent becomes the empty string.
        default:
            break;
        }

        HttpClient.setUserAgent(sb.toString());
    }

    private static Object getSignalLevel() {
        return new Integer(100);
    }
}

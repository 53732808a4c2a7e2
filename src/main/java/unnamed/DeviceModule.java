/*
 * Exposes a script object named Device with two methods that read and write two authentication
 * strings kept in static fields of AppConfig. invoke picks the handler by the index order given in
 * getMethodNames: 0 reads and 1 writes. Both handlers take a section and a key as their first two
 * arguments and act only on the Network/Authentication and MediaEngine/Authentication pairs.
 */
package unnamed;

final public class DeviceModule extends ExternalFunction {

    public DeviceModule(Context fv) {
        super(fv);
    }

    /**
     * Returns UNDEFINED unless exactly two arguments name a known pair; a known pair whose stored
     * value is null yields script NULL instead.
     */
    private static Object getParameter(ArgList args) {
        Object ret = ScriptRuntime.UNDEFINED;
        if (args.count == 2) {
            String arg0 = ScriptRuntime.toStr(args.get(0));
            String arg1 = ScriptRuntime.toStr(args.get(1));

            if (arg0.equals("Network") && arg1.equals("Authentication")) {
                if (AppConfig.authentication != null) {
                    ret = AppConfig.authentication;
                } else
                    ret = ScriptRuntime.NULL;
            } else if (arg0.equals("MediaEngine")
                    && arg1.equals("Authentication")) {
                if (AppConfig.authenticationData != null) {
                    ret = AppConfig.authenticationData;
                } else
                    ret = ScriptRuntime.NULL;
            }
        }

        return ret;
    }

    private static Object setParameter(ArgList args) {
        Boolean ret = Boolean.FALSE;

        if (args.count == 3) {
            String arg0 = ScriptRuntime.toStr(args.get(0));
            String arg1 = ScriptRuntime.toStr(args.get(1));
            Object arg2 = args.get(2);

            String value = "";

            // A third argument that is not a String stores the empty string rather than its
            // converted text, and the call still reports success.
            if (arg2 instanceof String) {
                value = (String) arg2;
            }

            if (arg0.equals("Network") && arg1.equals("Authentication")) {
                AppConfig.authentication = value;
                ret = Boolean.TRUE;
            } else if (arg0.equals("MediaEngine")
                    && arg1.equals("Authentication")) {
                AppConfig.authenticationData = value;
                ret = Boolean.TRUE;
            }
        }

        return ret;
    }
    
    public final Object invoke(int index, ArgList args) {
        switch (index) {
        case 0: // getParameter
            return getParameter(args);
        case 1: // setParameter
            return setParameter(args);
        }

        return ScriptRuntime.UNDEFINED;
    }

    public final String[] getMethodNames() {
        return new String[] {"getParameter", "setParameter"};
    }

    public String getName() {
        return "Device";
    }
    
}

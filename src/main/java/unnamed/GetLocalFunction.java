/*
 * Exposes a script-callable getLocal that checks a storage name and builds a key from the last
 * segment of the loader's current URL plus that name. It returns a CacheModule opened on that key,
 * or undefined when any check or the open fails. Calling the function object itself always yields
 * undefined.
 */
package unnamed;

public final class GetLocalFunction extends NativeFunction {
    private static final FunctionSpec[] functionDefs = {
        new FunctionSpec("getLocal", 0x14f, 0x30)
    };

    public static MethodTable functionTable = new MethodTable(functionDefs, NativeFunction.baseTable);

    public final MethodTable getDescriptor() {
        return functionTable;
    }

    public final Object getProperty(int n, ArgList argList) {
        switch (n) {
            case 335:
                return getLocal(argList);
            default:
                return super.getProperty(n, argList);
        }
    }

    public GetLocalFunction(ScriptObject parent, ScriptObject prototype) {
        super(parent, prototype);
    }

    public final Object call(ScriptObject self, ArgList args) {
        return ScriptRuntime.UNDEFINED;
    }

    private Object getLocal(ArgList args) {
        // Takes a name and an optional label; zero or more than two arguments yield undefined.
        int argCount = args.count;
        if (argCount < 1 || argCount > 2) {
            return ScriptRuntime.UNDEFINED;
        }

        Object gameObj = args.get(0);
        if (gameObj.getClass() != String.class) {
            return ScriptRuntime.UNDEFINED;
        }

        String gameName = (String) gameObj;
        boolean validName = true;
        // Any one of these characters anywhere in the name rejects it, the space included.
        String invalidChars = " ~%&\\;:\"',<>?#";
        for (int i = 0; i < invalidChars.length(); i++) {
            if (gameName.indexOf(invalidChars.charAt(i)) != -1) {
                validName = false;
                break;
            }
        }

        if (!validName) {
            return ScriptRuntime.UNDEFINED;
        }

        String label = null;
        if (argCount == 2) {
            Object labelObj = args.get(1);
            // A second argument that is not a string is ignored, and storage opens with a null
            // label.
            if (labelObj.getClass() == String.class) {
                label = (String) labelObj;
            }
        }

        String currentUrl = Engine.getLoader().getCurrentUrl();
        // Keeps the text after the last '/' (character 47) or, failing that, after the last '\'
        // (92), so "dir/sub/app.swf" gives "app.swf"; with neither, the whole URL is kept.
        int separator = currentUrl.lastIndexOf(47);
        if (separator == -1) {
            separator = currentUrl.lastIndexOf(92);
        }
        String baseUrl = currentUrl;
        if (separator != -1) {
            baseUrl = currentUrl.substring(separator + 1);
        }

        if (baseUrl == null) {
            return ScriptRuntime.UNDEFINED;
        }

        StringBuffer buffer = new StringBuffer(baseUrl);
        // With the name "scores" the key passed to openStorage becomes "app.swf/scores/".
        buffer.append('/').append(gameName).append('/');

        CacheModule cacheModule = new CacheModule(getPrototype());
        return cacheModule.openStorage(buffer.toString(), label)
                ? cacheModule
                : ScriptRuntime.UNDEFINED;
    }

}

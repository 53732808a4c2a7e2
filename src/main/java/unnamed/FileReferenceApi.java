/*
 * Gives scripts a function that turns a path or URL argument into a FileRequest, wrapped in a
 * ScriptBridge bound to the global scope root. invoke sends method id -1 to openFile. Any other
 * id, an empty path or any exception yields undefined.
 */
package unnamed;

/**
 * Script class that opens a file given by its path or URL.
 */
public final class FileReferenceApi extends ExternalFunction {

    public FileReferenceApi(Context proxy) {
        super(proxy);
    }

    public final String[] getMethodNames() {
        return null;
    }

    public final String getName() {
        return "FileReference";
    }

    public final Object invoke(int method, ArgList args) {
        switch (method) {
            case -1:
                return openFile(args);
        }
        return ScriptRuntime.UNDEFINED;
    }

    private Object openFile(ArgList args) {
        Url url;
        String path = ScriptRuntime.toStr(args.get(0));
        try {
            // A leading "./" or ".\" is resolved against AppConfig.rootPath, so "./a.txt" becomes
            // rootPath + "a.txt". Any other text is normalized through Url.valueOf.
            if (path.length() > 1 && path.charAt(0) == '.'
                    && (path.charAt(1) == '/' || path.charAt(1) == '\\')) {
                path = AppConfig.rootPath + path.substring(2);
            } else {
                url = Url.valueOf(path);
                path = url.getUrl();
            }
            if (path.length() > 0) {
                FileRequest o = new FileRequest(context, path);
                return new ScriptBridge(o, Engine.getGlobalScope().root);
            }
        } catch (Exception ex) {
        }
        return ScriptRuntime.UNDEFINED;
    }
}

/*
 * Provides a script module named PIM whose three methods are dispatched by index, in the order
 * getMethodNames lists them. getItem builds an item from a parsed URL, and getFreeSpace reports
 * the available bytes of a file-system root. openItemList wraps a FileListLoader for a root,
 * storage id and base path in a ScriptBridge. Constructing the module registers two protocol
 * factories with Url, and registerConstants names roots 0 and 1.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class PimModule extends ExternalFunction {

    public PimModule(Context context) {
        super(context);
        Url.register(PimProtocolFactory.getInstance());
        Url.register(ApplicationProtocol.getInstance());
    }

    public final String getName() {
        return "PIM";
    }

    public final String[] getMethodNames() {
        return new String[]{"getItem", "getFreeSpace", "openItemList"};
    }

    public final void registerConstants(Context context) {
        super.registerConstants(context);
        // Each root's name from UrlBuilder.rootFor becomes a script constant holding that root's
        // number.
        context.defineConstant(UrlBuilder.rootFor(0), IntConstants.ZERO);
        context.defineConstant(UrlBuilder.rootFor(1), IntConstants.ONE);
    }

    public final Object invoke(int methodIndex, ArgList args) {
        switch (methodIndex) {
            case 0:
                // getItem returns null on any failure, which falls through to undefined.
                ScriptBridge item = getItem(args);
                if (item != null) {
                    return item;
                }
                break;
            case 1:
                return getFreeSpace(args);
            case 2:
                return openItemList(args);
        }
        return ScriptRuntime.UNDEFINED;
    }

    private Object getFreeSpace(ArgList args) {
        int root = ScriptRuntime.toInt32(args.get(0));
        FileConnection conn = null;

        Object result;
        try {
            String url = UrlBuilder.build(root, 1, null);
            // Opened read-only and closed in finally on every path, with close errors ignored.
            conn = (FileConnection) Connector.open(url, Connector.READ);

            long availableSize = conn.availableSize();
            // A size of -1 is turned into an exception so it takes the same failure path as a
            // failed open.
            if (availableSize == -1L) {
                throw new Exception(getClass().getName() + ".getFreeSpace [" + UrlBuilder.rootFor(root) + "]: file system is not accessible");
            }

            // script numbers: an Integer, or a Float above its range
            result = availableSize > Integer.MAX_VALUE ? (Object) new Float(availableSize) : new Integer((int) availableSize);
        } catch (Exception e) {
            // Any failure gives undefined for root 0 but the number 0 for every other root.
            result = (root == 0) ? ScriptRuntime.UNDEFINED : IntConstants.ZERO;
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    private ScriptBridge getItem(ArgList args) {
        try {
            String itemUrl = ScriptRuntime.toStr(args.get(0));
            UrlBuilder urlBuilder = new UrlBuilder(itemUrl);
            return PimItemType.createItem(super.context, urlBuilder.pimType, urlBuilder.directory);
        } catch (Exception e) {
            return null;
        }
    }

    private Object openItemList(ArgList args) {
        try {
            String basePath = ScriptRuntime.toStr(args.get(2));
            // A non-empty path gains a trailing slash, so "docs" becomes "docs/"; an empty path
            // stays empty.
            if (basePath.length() > 0 && basePath.charAt(basePath.length() - 1) != '/') {
                basePath = basePath + '/';
            }

            int root = ScriptRuntime.toInt32(args.get(0));
            int storageId = ScriptRuntime.toInt32(args.get(1));
            UrlBuilder urlBuilder = new UrlBuilder(root, storageId, basePath);
            FileListLoader loader = new FileListLoader(super.context, urlBuilder);
            return new ScriptBridge(loader, Engine.getGlobalScope().root);
        } catch (IllegalArgumentException e) {
            return ScriptRuntime.UNDEFINED;
        }
    }
}

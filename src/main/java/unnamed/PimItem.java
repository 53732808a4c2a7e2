/*
 * Script object carrying a PIM item's type and URL, fixed at construction and exposed to scripts
 * as the constants "type" and "url". It has no callable methods: invoke returns undefined for any
 * index, and getMethodNames and getName return null.
 */
package unnamed;

public class PimItem extends ExternalFunction
{
    public final int type;
    public final String url;
    
    public PimItem(final Context context, final int type, final String url) throws IllegalArgumentException {
        super(context);
        // Rejecting the type here means registerConstants only converts types that UrlBuilder
        // accepts.
        if (!UrlBuilder.isValidType(type)) {
            throw new IllegalArgumentException(this.getClass().getName() + ".PIMItem: invalid type: " + type);
        }
        this.type = type;
        this.url = url;
    }
    
    public final Object invoke(final int n, final ArgList argList) {
        return ScriptRuntime.UNDEFINED;
    }
    
    public final void registerConstants(final Context map) {
        super.registerConstants(map);
        map.put("type", PimItemType.getTypeInteger(this.type));
        map.put("url", this.url);
    }
    
    public final String[] getMethodNames() {
        return null;
    }
    
    public final String getName() {
        return null;
    }
}

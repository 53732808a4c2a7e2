package unnamed;

/** The PIM item types (0 application, 1 image, 2 audio, 3 video) and the script objects made for items. */
public final class PimItemType {

    private PimItemType() {
    }

    /**
     * The script object of the item at url: an application (AppInstaller over its manifest) for type 0, a plain
     * PIM item (type, url) otherwise. Throws IllegalArgumentException for an invalid type and
     * NoSuchElementException when the item cannot be read.
     */
    public static ScriptBridge createItem(Context context, int type, String url) throws Exception {
        ExternalFunction item;
        if (type == 0) {
            item = new AppInstaller(context, url);
        } else {
            item = new PimItem(context, type, url);
        }
        return new ScriptBridge(item, Engine.getGlobalScope().root);
    }

    /** The script value of a type. */
    public static Integer getTypeInteger(int type) {
        if (!UrlBuilder.isValidType(type)) {
            throw new IllegalArgumentException("PimItemType: invalid type: " + type);
        }
        return new Integer(type);
    }
}

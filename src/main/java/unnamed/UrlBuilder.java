package unnamed;

/**
 * A pim:// URL: "pim://" + root name + "/" + type name + "/" + relative path. Roots: 0 phone memory, 1 memory card,
 * 2 the resources of the MIDlet jar. Types: 0 application, 1 image, 2 audio, 3 video. getUrl() gives the concrete
 * URL (see build).
 */
public final class UrlBuilder extends Url {
    private static final String SCHEME = "pim://";
    private static final String[] ROOTS = { "PHONE_MEMORY", "MEMORY_CARD", "RESOURCES" };
    private static final String[] TYPES = { "application", "image", "audio", "video" };

    public final int root;
    /** The item type (0..3). */
    public final int pimType;
    /** The whole pim URL (a folder URL ends with '/'). */
    public final String directory;
    private final String relPath;

    /** Parses a pim URL. */
    public UrlBuilder(String pimUrl) throws IllegalArgumentException {
        super(pimUrl);
        if (pimUrl == null || !pimUrl.toLowerCase().startsWith(SCHEME)) {
            throw new IllegalArgumentException("UrlBuilder: not a pim URL: " + pimUrl);
        }
        int rootEnd = pimUrl.indexOf('/', SCHEME.length());
        int typeEnd = rootEnd < 0 ? -1 : pimUrl.indexOf('/', rootEnd + 1);
        if (typeEnd < 0) {
            throw new IllegalArgumentException("UrlBuilder: invalid pim URL: " + pimUrl);
        }
        root = indexOf(ROOTS, pimUrl.substring(SCHEME.length(), rootEnd));
        pimType = indexOf(TYPES, pimUrl.substring(rootEnd + 1, typeEnd));
        if (root < 0 || pimType < 0) {
            throw new IllegalArgumentException("UrlBuilder: invalid pim URL: " + pimUrl);
        }
        relPath = pimUrl.substring(typeEnd + 1);
        directory = pimUrl;
    }

    /** Builds the pim URL of relPath in the given root and type. */
    public UrlBuilder(int root, int type, String relPath) throws IllegalArgumentException {
        super(null);
        if (root < 0 || root >= ROOTS.length || !isValidType(type)) {
            throw new IllegalArgumentException("UrlBuilder: invalid root or type: " + root + ", " + type);
        }
        this.root = root;
        this.pimType = type;
        this.relPath = relPath == null ? "" : relPath;
        this.url = SCHEME + ROOTS[root] + '/' + TYPES[type] + '/' + this.relPath;
        this.directory = this.url;
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The script name of a root (the PIM constants). */
    public static String rootFor(int root) {
        return root >= 0 && root < ROOTS.length ? ROOTS[root] : String.valueOf(root);
    }

    public static boolean isValidType(int type) {
        return type >= 0 && type < TYPES.length;
    }

    /**
     * The concrete URL of relPath in root and type: a file URL for roots 0 and 1, a resource path for root 2.
     * Phone memory: applications in AppConfig.rootPath; images, audio and video in the device's JSR-75 folders
     * (fileconn.dir.photos / .music, AppConfig.videoPath or fileconn.dir.videos), else in AppConfig.rootPath.
     * Memory card (fileconn.dir.memorycard): applications in the folder of the same name as on the phone, media
     * at the card's root.
     */
    public static String build(int root, int type, String relPath) throws Exception {
        if (!isValidType(type)) {
            throw new IllegalArgumentException("UrlBuilder.build: invalid type: " + type);
        }
        String base;
        switch (root) {
            case 0:
                base = type == 1 ? System.getProperty("fileconn.dir.photos")
                        : type == 2 ? System.getProperty("fileconn.dir.music")
                        : type == 3 ? (AppConfig.videoPath != null ? AppConfig.videoPath : System.getProperty("fileconn.dir.videos"))
                        : null;
                if (base == null) {
                    base = AppConfig.rootPath;
                }
                break;
            case 1:
                base = System.getProperty("fileconn.dir.memorycard");
                if (base == null) {
                    throw new IllegalArgumentException("UrlBuilder.build: no memory card");
                }
                if (type == 0) {
                    String apps = AppConfig.rootPath.substring(0, AppConfig.rootPath.length() - 1);
                    base = folder(base) + apps.substring(apps.lastIndexOf('/') + 1);
                }
                break;
            case 2:
                base = "/";
                break;
            default:
                throw new IllegalArgumentException("UrlBuilder.build: invalid root: " + root);
        }
        base = folder(base);
        return relPath == null ? base : base + relPath;
    }

    private static String folder(String path) {
        return path.endsWith("/") ? path : path + '/';
    }

    public String getUrl() throws Exception {
        return build(root, pimType, relPath);
    }
}

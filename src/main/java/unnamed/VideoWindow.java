/*
 * Backs a script video window object: scripts call six methods by index, and the class keeps its
 * own copy of position, size, visibility, volume, scale mode and rotation. Each setter normalises
 * its input, writes the full property set back to the script object, then forwards only the
 * changed property group to the attached player through a bit mask. attachStream looks up the
 * player for a stream and replays every group onto it, so settings made before attaching still
 * take effect. registerConstants must run before any setter, because pushProperties writes into
 * the stored script object.
 */
package unnamed;

final public class VideoWindow implements Backend {

    /**
     * Returns null when isSupported is false, so callers check the result.
     */
    public static VideoWindow create() {
        VideoWindow window = new VideoWindow();
        if (!isSupported()) {
            window = null;
        }
        return window;
    }

    public void registerConstants(Context scriptObject) {
        this.scriptObject = scriptObject;
    }

    public String[] getMethodNames() {
        return new String[] { "attachStream", "setPosition", "setVolume",
                "show", "setScaleMode", "setRotation" };
    }

    /**
     * Indices follow getMethodNames order; an unknown index does nothing, and every call returns
     * undefined.
     */
    public Object invoke(int index, ArgList args) {
        switch (index) {
        case 0: // attachStream
            attachStream(args);
            break;
        case 1: // setPosition
            setPosition(args);
            break;
        case 2: // setVolume
            setVolume(args);
            break;
        case 3: // show
            show(args);
            break;
        case 4: // setScaleMode
            setScaleMode(args);
            break;
        case 5: // setRotation
            setRotation(args);
            break;
        }

        return ScriptRuntime.UNDEFINED;
    }

    public String getName() {
        return "CSHVideoWindow";
    }

    private VideoWindow() {
    }

    private static boolean isSupported() {
        return true;
    }

    private Context scriptObject;
    private int x, y, width, height, volume, scaleMode;
    private boolean visible = true;
    private int rotation = 0;
    private Context streamObject;
    private TrackedObject player;

    private void pushProperties() {
        scriptObject.put("_x", new Integer(x));
        scriptObject.put("_y", new Integer(y));
        scriptObject.put("_width", new Integer(width));
        scriptObject.put("_height", new Integer(height));
        scriptObject.put("_visible", visible ? Boolean.TRUE : Boolean.FALSE);
        scriptObject.put("_scaleMode", scaleModeName(scaleMode));
        scriptObject.put("_rotation", new Integer(rotation));
        scriptObject.put("volume", new Integer(volume));
    }

    /**
     * Without a player the call does nothing; the values stay in the fields for attachStream to
     * apply later.
     */
    private void applyChanges(int changes) {
        if (player != null) {
            if ((changes & PROP_BOUNDS) != 0)
                player.setBounds(x, y, width, height);
            if ((changes & PROP_VISIBLE) != 0)
                player.setVisible(visible);
            if ((changes & PROP_VOLUME) != 0)
                player.setVolumeLevel(volume);
            if ((changes & PROP_ROTATION) != 0)
                player.setRotationDegrees(rotation);
        }
    }

    private void attachStream(ArgList args) {
        if (streamObject != null) {
            streamObject = null;
        }

        ScriptObject obj = ScriptRuntime.toObject(args.get(0));
        streamObject = new Context(obj);

        if (streamObject != null) {
            player = TrackedObject.lookup(streamObject);
            if (player != null) {
                // All bits set applies every property group to the newly found player.
                applyChanges(0xffffffff);
            }
        }
    }

    private void setPosition(ArgList args) {
        int x = ScriptRuntime.toInt32(args.get(0));
        int y = ScriptRuntime.toInt32(args.get(1));
        int width = ScriptRuntime.toInt32(args.get(2));
        int height = ScriptRuntime.toInt32(args.get(3));

        // Only a real change updates the script object and the player.
        if (x != this.x || y != this.y || width != this.width
                || height != this.height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;

            pushProperties();
            applyChanges(PROP_BOUNDS);
        }
    }

    private void setVolume(ArgList args) {
        volume = ScriptRuntime.toInt32(args.get(0));
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
        if (volume < MIN_VOLUME) {
            volume = MIN_VOLUME;
        } else if (volume > MAX_VOLUME) {
            volume = MAX_VOLUME;
        }
        pushProperties();
        applyChanges(PROP_VOLUME);
    }

    private void show(ArgList args) {
        visible = ScriptRuntime.toBoolean(args.get(0));
        pushProperties();
        applyChanges(PROP_VISIBLE);
    }

    private static String scaleModeName(int i) {
        switch (i) {
        default:
        // Unknown codes share the noScale name with 0.
        case 0:
            return "noScale";
        case 1:
            return "showAll";
        case 2:
            return "exactFit";
        }
    }

    private void setScaleMode(ArgList args) {
        String str = ScriptRuntime.toStr(args.get(0));
        if (str != null) {
            // Matching against scaleModeName keeps the names in one place; any other string
            // selects noScale, and a null string leaves the mode unchanged.
            if (str.equals(scaleModeName(0)) == true) {
                scaleMode = 0; // noScale;
            } else if (str.equals(scaleModeName(1)) == true) {
                scaleMode = 1; // showAll;
            } else if (str.equals(scaleModeName(2)) == true) {
                scaleMode = 2; // exactFit;
            } else {
                scaleMode = 0; // noScale;
            }
        }
        pushProperties();
        applyChanges(PROP_SCALEMODE);
    }

    private void setRotation(ArgList args) {
        int n = ScriptRuntime.toInt32(args.get(0));
        // Only 0, 90 and 270 are accepted; any other angle, such as 180, resets to 0.
        switch (n) {
        case 0:
        case 90:
        case 270:
            rotation = n;
            break;
        default:
            rotation = 0;
            break;
        }
        pushProperties();
        applyChanges(PROP_ROTATION);
    }

    /**
     * Each constant is a separate bit, so several groups can be combined in one mask for
     * applyChanges.
     */
    static final int PROP_BOUNDS = 1;
    static final int PROP_VISIBLE = 1 << 1;
    static final int PROP_VOLUME = 1 << 2;
    static final int PROP_SCALEMODE = 1 << 3;
    static final int PROP_ROTATION = 1 << 4;

    static final int MIN_VOLUME = 0;
    static final int MAX_VOLUME = 100;
}

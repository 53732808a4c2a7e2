/*
 * Reads the MIDlet's application properties into static fields that the rest of the program reads
 * directly. loadConfig must run before keyState is used. It first fills the required settings,
 * falling back to built-in defaults when any of them is missing or malformed, then loads the
 * optional settings. Next it swaps the direction keys when landscape is configured. Last, it
 * builds the sorted key table and the down-only bitmask that keyState consults. The authentication
 * text comes from a bundled resource rather than from the properties.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public class AppConfig
{

    /**
     * One slot per logical key, in the order the required loader fills them: 0 page up, 1 page
     * down, 2 left, 3 right, 4 up, 5 down, 6 select, 7 back, 8 end call, 9 home, 10 send call, 11
     * volume down, 12 volume up, 13 slide open, 14 slide close; Integer.MIN_VALUE marks a slot
     * with no key.
     */
    public static final int[] keyCodes = new int[15];
    public static String rootPath;
    public static String videoPath;
    public static String authentication = "";
    public static String authenticationData = "";
    public static String userAgent;
    public static int maxSockets;
    public static String batteryLevelProperty;
    public static long powerTimerPeriod;
    public static String version;
    public static String swfFile;
    public static String splashFile;
    public static boolean cursorMode = false;
    public static boolean documentCaching = true;
    public static boolean portrait = true;
    public static boolean downloadUi;
    /**
     * Sorted copy of the keyCodes entries that are not Integer.MIN_VALUE; bit i of downOnlyBits
     * refers to entry i here, so the two must always be rebuilt together.
     */
    private static int[] definedKeyCodes;
    private static long downOnlyBits;
    public static boolean handleDeviceOrientation = false;
    public static boolean videoBuffering = false;
    public static boolean videoProgress = true;
    public static boolean onMidletCallbacks;
    public static long startTime;
    public static int layerPoolLimit = 5;
    public static int itemPoolLimit = 50;

    private AppConfig()
    {

    }

    /**
     * Non-negative codes always report 1 without a lookup. A negative code found in
     * definedKeyCodes reports 2 when its down-only bit is set and 1 otherwise, and an unknown
     * negative code reports 0.
     */
    public static int keyState(int keyCode)
    {
        if (keyCode >= 0)
        {
            return 1;
        }
        int index;
        if ((index = IntArrays.linearSearch(definedKeyCodes, keyCode)) >= 0)
        {
            // The shift uses a long so any index of the table, which holds at most 15 entries, has
            // its own bit.
            if ((downOnlyBits & 1L << index) != 0L)
                {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Returns false when the defaults were used. The order matters: portrait is only known after
     * the optional properties load, and the key filter must be built after the rotation so that it
     * sees the final codes.
     */
    public static boolean loadConfig(MIDlet midlet)
    {
        boolean loaded = loadRequiredProperties(midlet);
        loadOptionalProperties(midlet);
        int saved;
        // The four direction codes rotate one step. With left -3, right -4, up -1, down -2, the
        // result is left -1, up -4, right -2, down -3.
        if (!portrait)
        {
            // rotate the direction keys for landscape mode
            saved = keyCodes[2];
            keyCodes[2] = keyCodes[4];
            keyCodes[4] = keyCodes[3];
            keyCodes[3] = keyCodes[5];
            keyCodes[5] = saved;
        }
        loadKeyFilter(midlet);
        return loaded;
    }


    /**
     * Counts the defined slots, copies them into an array of exactly that size and sorts it. It
     * then reads keyFilter.DownOnly as a comma-separated list of property names, each of whose
     * values is a key code to flag as down-only.
     */
    private static void loadKeyFilter(MIDlet midlet)
    {
        int filled = 0;
        int defined = 0;
        int length = keyCodes.length;
        int i;

        for (i = 0; i < length; ++i)
        {
            if (keyCodes[i] != Integer.MIN_VALUE)
            {
                ++defined;
            }
        }

        definedKeyCodes = new int[defined];

        for (i = 0; i < length; ++i)
        {
            if (keyCodes[i] != Integer.MIN_VALUE)
            {
                definedKeyCodes[filled++] = keyCodes[i];
            }
        }


        IntArrays.sort(definedKeyCodes);
        String filter ;
        if ((filter = midlet.getAppProperty("keyFilter.DownOnly")) != null)
        {
            int position = 0;
            int filterLength = filter.length();
            while (position < filterLength)
            {
                int comma;
                String keyName ;
                // 44 is the character code of the comma; a trailing comma ends the loop without
                // producing an empty name.
                if ((comma = filter.indexOf(44, position)) < 0)
                {
                    // Names are not trimmed, so "a, b" looks up the property " b".
                    keyName = filter.substring(position);
                    position = filter.length();
                }
                else
                {
                    keyName = filter.substring(position, comma);
                    position = comma + 1;
                }
                if (keyName != null)
                {
                    try
                    {
                        // A missing property makes parseInt receive null, which throws
                        // NumberFormatException like a non-numeric value; in both cases that name
                        // is skipped.
                        int code = Integer.parseInt(midlet.getAppProperty(keyName));
                        int index = IntArrays.linearSearch(definedKeyCodes, code);
                        downOnlyBits |= 1L << index;
                    }
                    catch (NumberFormatException e)
                    {
                        ;
                    }
                }
            }
        }

    }


    /**
     * Every value is parsed inside one try block, so a single missing or malformed property sends
     * control to the catch. The catch overwrites the paths, key slots 0 to 12, socket count,
     * battery property name and timer period with defaults, including any values already parsed.
     * The result is true only when every line succeeded.
     */
    private static boolean loadRequiredProperties(MIDlet midlet)
    {
        boolean loaded = false;

        try
        {
            rootPath = midlet.getAppProperty("filesystem.root");
            videoPath = midlet.getAppProperty("filesystem.video.path");
            keyCodes[0] = Integer.parseInt(midlet.getAppProperty("keyCode.PageUp"));
            keyCodes[1] = Integer.parseInt(midlet.getAppProperty("keyCode.PageDown"));
            keyCodes[2] = Integer.parseInt(midlet.getAppProperty("keyCode.Left"));
            keyCodes[3] = Integer.parseInt(midlet.getAppProperty("keyCode.Right"));
            keyCodes[6] = Integer.parseInt(midlet.getAppProperty("keyCode.Select"));
            keyCodes[4] = Integer.parseInt(midlet.getAppProperty("keyCode.Up"));
            keyCodes[5] = Integer.parseInt(midlet.getAppProperty("keyCode.Down"));
            keyCodes[7] = Integer.parseInt(midlet.getAppProperty("keyCode.Back"));
            keyCodes[8] = Integer.parseInt(midlet.getAppProperty("keyCode.EndCall"));
            keyCodes[9] = Integer.parseInt(midlet.getAppProperty("keyCode.HomeScreen"));
            keyCodes[10] = Integer.parseInt(midlet.getAppProperty("keyCode.SendCall"));
            keyCodes[11] = Integer.parseInt(midlet.getAppProperty("keyCode.VolDown"));
            keyCodes[12] = Integer.parseInt(midlet.getAppProperty("keyCode.VolUp"));
            maxSockets = Integer.parseInt(midlet.getAppProperty("httpclient.maxsockets"));
            batteryLevelProperty = midlet.getAppProperty("batterylevel.propname");
            powerTimerPeriod = Long.parseLong(midlet.getAppProperty("power.timerperiod"));
            version = midlet.getAppProperty("machblueVersion");
            loaded = true;
        }
        catch (Throwable e)
        {
            rootPath = "file:///root1/MachBlueApps/";
            videoPath = "file:///root1/MachBlueApps/videos/";
            keyCodes[0] = -6;
            keyCodes[1] = -7;
            keyCodes[2] = -3;
            keyCodes[3] = -4;
            keyCodes[6] = -5;
            keyCodes[4] = -1;
            keyCodes[5] = -2;
            keyCodes[7] = 1;
            keyCodes[8] = 2;
            keyCodes[9] = 3;
            keyCodes[10] = 4;
            keyCodes[11] = 5;
            keyCodes[12] = 6;
            maxSockets = 5;
            batteryLevelProperty = "batterylevel";
            powerTimerPeriod = 20000L;
            TraceLog.trace(AppConfig.class.getName() + " WARNING: loading default config");
        }
        return loaded;
    }

    /**
     * Each setting has its own rule for an absent value. documentCaching and portrait stay true
     * unless explicitly turned off. videoBuffering is false when absent but true for any value
     * other than "disabled". handleDeviceOrientation, videoProgress, onMidletCallbacks and
     * cursorMode are true only for "enabled". downloadUi is true only for "true". All comparisons
     * ignore case.
     */
    private static void loadOptionalProperties(MIDlet midlet)
    {
        String value = null;
        swfFile = midlet.getAppProperty("swfFile");
        splashFile = midlet.getAppProperty("splashFile");
        if ((value = midlet.getAppProperty("httpclient.useragent")) == null)
        {
            userAgent = "";
        }
        else
        {
            userAgent = value;
        }
        documentCaching = (value = midlet.getAppProperty("documentCaching")) == null || !value.equalsIgnoreCase("disabled");
        portrait = (value = midlet.getAppProperty("orientation")) == null || !value.equalsIgnoreCase("landscape");
        // Slots 13 and 14 become Integer.MIN_VALUE when their property is absent, which keeps them
        // out of definedKeyCodes.
        loadKeyCode(midlet, "keyCode.SlideOpen", 13);
        loadKeyCode(midlet, "keyCode.SlideClose", 14);
        value = midlet.getAppProperty("ui.download");
        downloadUi = Boolean.TRUE.toString().equalsIgnoreCase(value);
        value = midlet.getAppProperty("handle.deviceOrientation");
        handleDeviceOrientation = value != null && value.equalsIgnoreCase("enabled");
        value = midlet.getAppProperty("videoStream.buffering");
        videoBuffering = value != null && !value.equalsIgnoreCase("disabled");
        value = midlet.getAppProperty("videoStream.progress");
        videoProgress = value != null && value.equalsIgnoreCase("enabled");
        value = midlet.getAppProperty("vm.callbacks.onMidlet");
        onMidletCallbacks = value != null && value.equalsIgnoreCase("enabled");
        value = midlet.getAppProperty("drm.cursorMode");
        cursorMode = value != null && value.equalsIgnoreCase("enabled");
        loadAuthentication();
    }


    /**
     * Reads the whole resource, trims it and stores the same string in both fields. A missing
     * resource or any read failure leaves both fields at their previous values. The stream is
     * closed in finally, and failures while closing are ignored.
     */
    private static void loadAuthentication()
    {
        InputStream stream = null;

        String content;
        try
        {
            if ((stream = AppConfig.class.getResourceAsStream("/res/authentication.txt")) != null)
            {
                // new String(byte[]) decodes with the platform default encoding.
                content = (new String(StreamCopier.readAll(stream, null))).trim();
                authentication = content;
                authenticationData = content;
            }
        }
        catch (Throwable e)
        {
            return;
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (Throwable e)
                {
                    ;
                }
            }

        }
    }


    /**
     * An absent property stores Integer.MIN_VALUE. A non-numeric value leaves the slot unchanged,
     * which means 0 on the first load.
     */
    private static void loadKeyCode(MIDlet midlet, String propertyName, int slot)
    {
        String value;
        if ((value = midlet.getAppProperty(propertyName)) == null)
        {
            keyCodes[slot] = Integer.MIN_VALUE;
            return;
        }
        try
        {
            keyCodes[slot] = Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            return;
        }
    }
}

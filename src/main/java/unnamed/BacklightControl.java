/*
 * Switches the BlackBerry backlight on or off; each method returns true when Backlight.enable
 * returns normally.
 */
package unnamed;

import net.rim.device.api.system.Backlight;

/** BlackBerry backlight control (net.rim.device.api.system.Backlight); loaded only after PowerModule's probe. */
public final class BacklightControl implements PowerSource {

    public final boolean enable() {
        try {
            Backlight.enable(true);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public final boolean disable() {
        try {
            Backlight.enable(false);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}

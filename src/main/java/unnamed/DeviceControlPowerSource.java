/*
 * Turns light 0 fully on (level 100) or off (0) through DeviceControl.setLights. Any Throwable
 * from the call becomes a false result instead of propagating.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

/** Nokia backlight control (com.nokia.mid.ui.DeviceControl.setLights); loaded only after PowerModule's probe. */
public final class DeviceControlPowerSource implements PowerSource {

    public final boolean enable() {
        try {
            DeviceControl.setLights(0, 100);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public final boolean disable() {
        try {
            DeviceControl.setLights(0, 0);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}

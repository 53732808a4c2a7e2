package unnamed;

/** A vendor backlight control used by the Power library (PowerModule picks one by class probe). */
public interface PowerSource {

    /** Turns the display backlight on; false when the device refused. */
    boolean enable();

    /** Lets the display backlight go off; false when the device refused. */
    boolean disable();
}

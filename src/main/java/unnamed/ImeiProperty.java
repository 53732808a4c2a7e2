/*
 * Supplies the com.nokia.mid.imei property key to SystemPropertyValue.
 */
package unnamed;

public class ImeiProperty extends SystemPropertyValue {
    public ImeiProperty() {
        super("com.nokia.mid.imei");
    }
}

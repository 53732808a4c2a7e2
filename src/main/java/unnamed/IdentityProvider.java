package unnamed;

/** The phone's identities from vendor system properties: IMEI and IMSI (or a number derived from the SIM). */
public final class IdentityProvider {

    private IdentityProvider() {
    }

    /** The IMEI: Nokia, generic, then SonyEricsson property. Throws when no property gives one. */
    public static String getImei() throws Exception {
        return ValueFinder.find(new Class[] { ImeiProperty.class, ImeiProperty2.class, ImeiProvider.class });
    }

    /** The IMSI, else the CRC-64 (decimal) of the SIM subscriber number. Throws when neither is available. */
    public static String getImsi() throws Exception {
        return ValueFinder.find(new Class[] { ImsiInfo.class, SubscriberNumberProvider.class });
    }
}

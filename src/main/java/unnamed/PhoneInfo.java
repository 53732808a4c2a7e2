/*
 * Exposes device identifiers to scripts as the constants IMEI, IMSI and SMSC under the name Phone.
 * It offers no callable methods: invoke returns UNDEFINED for any id.
 */
package unnamed;

public final class PhoneInfo extends ExternalFunction {
  public PhoneInfo(Context context) {
    super(context);
  }

  public final void registerConstants(Context context) {
    // Each lookup has its own try, so a failing source skips only its own constant.
    try {
      context.put("IMEI", IdentityProvider.getImei());
    } catch (Exception e) {
      ;
    }

    try {
      context.put("IMSI", IdentityProvider.getImsi());
    } catch (Exception e) {
      ;
    }

    try {
      context.put("SMSC", System.getProperty("wireless.messaging.sms.smsc"));
    } catch (Exception e) {
      ;
    }

  }

  public final Object invoke(int id, ArgList args) {
    return ScriptRuntime.UNDEFINED;
  }

  public final String[] getMethodNames() {
    return null;
  }

  public final String getName() {
    return "Phone";
  }
}

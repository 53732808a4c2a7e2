package unnamed;

public final class PhoneInfo extends ExternalFunction {
  public PhoneInfo(Context context) {
    super(context);
  }

  public final void addDeviceInfo(Context context) {
    try {
      context.setProperty("IMEI", IdentityProvider.getImei());
    } catch (Exception e) {
      ;
    }

    try {
      context.setProperty("IMSI", DeviceInfo.getImsi());
    } catch (Exception e) {
      ;
    }

    try {
      context.setProperty("SMSC", System.getProperty("wireless.messaging.sms.smsc"));
    } catch (Exception e) {
      ;
    }

  }

  public final Object invokeDefault(int id, ArgList args) {
    return ScriptRuntime.UNDEFINED;
  }

  public final String getName() {
    return "Phone";
  }
}

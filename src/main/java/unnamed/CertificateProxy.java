/*
 * Exposes a LicenseManager to scripts as nine named methods. invoke chooses what to do by the
 * position of a name in getMethodNames, so the array order and the switch cases must stay in step.
 * Boolean checks come back boxed, and error numbers come back wrapped as Integer. Calls that
 * produce no value return ScriptRuntime.UNDEFINED.
 */
package unnamed;

import java.io.IOException;

public final class CertificateProxy extends ExternalFunction {

	private LicenseManager checker;

	public CertificateProxy(Context context, LicenseManager checker) {
		super(context);
		this.checker = checker;
	}

	public final String getName() {
		return null;
	}

	public final String[] getMethodNames() {
		return new String[]{
				"hasErrorMessageToDisplay",
				"isValidPlayerVersion",
				"isCertificateExists",
				"getRequestCertificate",
				"processResponse",
				"getErrorMessageString",
				"getErrorMessageNumber",
				"getErrorCode",
				"getErrorUrl"
		};
	}

	public final Object invoke(int index, ArgList arg) {
		try {
			switch (index) {
			case 0:
				return checker.isExpired() ? Boolean.TRUE : Boolean.FALSE;

			case 1:
				return checker.isInRange() ? Boolean.TRUE : Boolean.FALSE;

			case 2:
				return checker.isCertified() ? Boolean.TRUE : Boolean.FALSE;

			case 3:
				return checker.buildCertificateRequest();

			case 4:
				// Reads the first script argument as a string, then breaks to return UNDEFINED.
				checker.parseXml(ScriptRuntime.toStr(arg.get(0)));
				break;

			case 5:
				return checker.describeError(new LocalizedMessages());

			case 6:
				return new Integer(checker.errorCode);

			case 7:
				return new Integer(checker.errorDetail);

			case 8:
				// A null redirectUrl falls out of the switch, so the result is UNDEFINED.
				String url;
				if ((url = checker.redirectUrl) != null)
					return url;
			}
		} catch (IOException e) {}
		// Indexes outside 0 to 8 and any IOException thrown by a checker call also end here.
		return ScriptRuntime.UNDEFINED;
	}
}

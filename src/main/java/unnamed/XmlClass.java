/*
 * Provides the XML object's script methods. A descriptor table maps names to ids, and invoke
 * routes each id to a static helper that converts arguments with ScriptRuntime and calls into the
 * XmlDocument given as this. load, send and sendAndLoad hand URLs to the document's transfer
 * methods. onData parses received text and then reports the outcome through onLoad. Unknown ids go
 * to XmlDocument.
 */
package unnamed;

public final class XmlClass extends XmlDocument {


	private static final int Id_creatElement = 197; private static final int Id_createTextNode = 198; private static final int Id_load = 199; private static final int Id_parseXML = 200; private static final int Id_send = 201; private static final int Id_sendAndLoad = 202; private static final int Id_onData = 203; private static final int Id_abort = 204;


	private static final FunctionSpec[] slotDescriptors = { new FunctionSpec("createElement", Id_creatElement, 32), new FunctionSpec("createTextNode", Id_createTextNode, 32), new FunctionSpec("load", Id_load, 32), new FunctionSpec("parseXML", Id_parseXML, 32), new FunctionSpec("send", Id_send, 32), new FunctionSpec("sendAndLoad", Id_sendAndLoad, 32), new FunctionSpec("onData", Id_onData, 32), new FunctionSpec("abort", Id_abort, 4) };


	public static MethodTable functionTable = new MethodTable(slotDescriptors, XmlDocument.functionTable);


	public final MethodTable getDescriptor() {
		return functionTable;
	}


	public XmlClass(ScriptObject parent) {
		super(parent, null);
	}


	/**
	 * Every this-based case casts to XmlDocument without a check; createElement and createTextNode
	 * ignore this entirely.
	 */
	public final Object invoke(ScriptObject thisObj, int methodId, ArgList arguments) {
		switch (methodId) {
			case Id_creatElement: return createElement(arguments);
			case Id_createTextNode: return createTextNode(arguments);
			case Id_load: return load((XmlDocument) thisObj, arguments);
			case Id_parseXML: return parseXML((XmlDocument) thisObj, arguments);
			case Id_send: return send((XmlDocument) thisObj, arguments);
			case Id_sendAndLoad: return sendAndLoad((XmlDocument) thisObj, arguments);
			case Id_onData: return onData((XmlDocument) thisObj, arguments);
			case Id_abort: return abort((XmlDocument) thisObj);
			default: return super.invoke(thisObj, methodId, arguments);
		}
	}


	private static Object createElement(ArgList arguments) {
		return new XmlElement(ScriptRuntime.toStr(arguments.get(0)));
	}


	private static Object createTextNode(ArgList arguments) {
		return new DomNode(ScriptRuntime.toStr(arguments.get(0)));
	}


	/**
	 * After handing the URL to loadFromUrl, returns TRUE whenever any argument was passed, whether
	 * or not the load succeeds.
	 */
	private static Object load(XmlDocument thisObj, ArgList arguments) {
		thisObj.loadFromUrl(ScriptRuntime.toStr(arguments.get(0)));
		if (arguments.count != 0) return Boolean.TRUE;
		else return Boolean.FALSE;
	}


	private static Object send(XmlDocument thisObj, ArgList arguments) {
		thisObj.sendToUrl(ScriptRuntime.toStr(arguments.get(0)));
		return ScriptRuntime.UNDEFINED;
	}


	/**
	 * An undefined source leaves the document as it is; either way the result is UNDEFINED.
	 */
	private static Object parseXML(XmlDocument thisObj, ArgList arguments) {
		Object source;
		if ((source = arguments.get(0)) != ScriptRuntime.UNDEFINED) thisObj.parseText(ScriptRuntime.toStr(source));
		return ScriptRuntime.UNDEFINED;
	}


	/**
	 * When the second argument is not an object of that kind, nothing is sent and no error is
	 * reported.
	 */
	private static Object sendAndLoad(XmlDocument thisObj, ArgList arguments) {
		ScriptObject sendAndLoadRecipient;
		// 20 is the type id of XML objects
		if ((sendAndLoadRecipient = ScriptRuntime.toObject(arguments.get(1))) != null && sendAndLoadRecipient.getKind() == 20) {
			XmlDocument _recipient = (XmlDocument) sendAndLoadRecipient;
			thisObj.sendAndLoadTo(ScriptRuntime.toStr(arguments.get(0)), _recipient);
		}
		return ScriptRuntime.UNDEFINED;
	}


	/**
	 * Parses before calling onLoad so the handler sees the new content; with no data, parsing is
	 * skipped and onLoad gets FALSE. Both steps go through callMethod by name.
	 */
	private static Object onData(XmlDocument thisObj, ArgList arguments) {
		Object data;
		boolean b = (data = arguments.get(0)) != ScriptRuntime.UNDEFINED;
		if (b) thisObj.callMethod("parseXML", new ArgumentList(data));
		thisObj.callMethod("onLoad", new ArgumentList(b ? Boolean.TRUE : Boolean.FALSE));
		return ScriptRuntime.UNDEFINED;
	}


	private static Object abort(XmlDocument thisObj) {
		thisObj.abortTransfer();
		return ScriptRuntime.UNDEFINED;
	}


}

/*
 * Script methods for movie clip loader objects: each table entry pairs a method name with an id,
 * and invoke routes those ids to static helpers while passing any other id to the superclass.
 * Objects of kind 17 are treated as movie clips, and other targets are left alone.
 */
package unnamed;

public final class MovieClipObject extends LoadListener {
	private static final FunctionSpec[] methods = new FunctionSpec[] {
		new FunctionSpec("constructor", 149, 270),
		new FunctionSpec("addListener", 119, 36),
		new FunctionSpec("getProgress",369, 36),
		new FunctionSpec("loadClip", 370, 36),
		new FunctionSpec("unloadClip",371,36),
		new FunctionSpec("removeListener", 114, 36)
	};
	public static MethodTable functionTable = new MethodTable(methods, null);

	public final MethodTable getDescriptor() {
		return functionTable;
	}

	public MovieClipObject(ScriptObject scriptobject) {
		super(scriptobject, null);
	}

	/**
	 * Slot 149, the constructor entry, reads back the global loader constructor.
	 */
	public final Object getSlot(int i) {
		switch (i) {
			case 149: return getTarget();
		}
		return super.getSlot(i);
	}

	public final Object getTarget() {
		return Engine.getGlobalScope().movieClipLoaderConstructor;
	}

	public final Object invoke(ScriptObject object, int id, ArgList args) {
		switch (id) {
			case 114: return removeListenerFn( (LoadListener)object,args);
			case 119: return addListenerFn((LoadListener)object, args);
			case 369: return getProgressFn(args);
			case 370: return loadClipFn( (LoadListener)object, args);
			case 371: return unloadClipFn(args);
		}
		return super.invoke(object, id, args);
	}

	private static Object addListenerFn(LoadListener loader, ArgList args) {

		ScriptObject object = ScriptRuntime.toObject(args.get(0));
		loader.listeners.add(object);
		return ScriptRuntime.UNDEFINED;
	}

	/**
	 * Undefined when the argument converts to null; an object that is not a clip gets an empty
	 * result object.
	 */
	private static Object getProgressFn(ArgList args) {
		ScriptObject object = ScriptRuntime.toObject(args.get(0));
		if (object == null) {
			return ScriptRuntime.UNDEFINED;
		}
		ScriptObject scriptobject1 = Engine.getGlobalScope().createObject(ArgList.EMPTY);
		if (object.getKind() == 17) {
			MovieClip movieclip = (MovieClip)object;
			scriptobject1.setValue("bytesLoaded", movieclip.callMethod("getBytesLoaded", ArgList.EMPTY), 1);
			scriptobject1.setValue("bytesTotal", movieclip.callMethod("getBytesTotal", ArgList.EMPTY), 1);
		}
		return scriptobject1;
	}

	/**
	 * The second argument is the target clip, and the first is converted to the URL string; the
	 * loader itself is passed as the load's last argument. Returns false and loads nothing when
	 * the target is not a clip.
	 */
	private static Object loadClipFn(LoadListener loader, ArgList args) {
		ScriptObject target = ScriptRuntime.toObject(args.get(1));
		if (target != null && target.getKind() == 17) {
			Engine.getLoader().load((MovieClip)target, ScriptRuntime.toStr(args.get(0)), false, loader);
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	private static Object unloadClipFn(ArgList args) {
		ScriptObject object = ScriptRuntime.toObject(args.get(0));
		if (object != null && object.getKind() == 17) {
			object.callMethod("unloadMovie", ArgList.EMPTY);
		}
		return ScriptRuntime.UNDEFINED;
	}

	/**
	 * The result tells whether the listener list actually held the object.
	 */
	private static Object removeListenerFn(LoadListener loader, ArgList args) {
		ScriptObject object = ScriptRuntime.toObject(args.get(0));
		if (loader.listeners.remove(object)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

}

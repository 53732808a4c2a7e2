/*
 * Binds an object to a Context under two keys. register stores a fixed marker number and the
 * object, and lookup returns that object only when the marker matches and the pointer is non-null,
 * otherwise null. Subclasses supply bounds, visibility, volume and rotation setters.
 */
package unnamed;

public abstract class TrackedObject extends ScriptObject {


	private static final int uniqueId = 390053735;


	public static TrackedObject lookup(Context context) {
		Object uniqueIdObj; Object trObjPtr; int id;
		if ((uniqueIdObj = context.getValue("_uniqueId")) != ScriptRuntime.UNDEFINED && (id = ((Integer) uniqueIdObj).intValue()) == uniqueId && (trObjPtr = context.getValue("_objPtr")) != null) return (TrackedObject) trObjPtr;
		else return null;
	}


	public void register(Context context) {
		context.put("_uniqueId", new Integer(uniqueId));
		context.put("_objPtr", this);
	}


	public abstract void setBounds(int xMin, int yMin, int xMax, int yMax);


	public abstract void setVisible(boolean visible);

	public abstract void setVolumeLevel(int level);


	public abstract void setRotationDegrees(int degrees);


}

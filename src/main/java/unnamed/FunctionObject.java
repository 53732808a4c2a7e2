/*
 * Script function object whose inheritsFrom searches another object's prototype chain for the
 * prototype this function reports.
 */
package unnamed;

public class FunctionObject extends ScriptObject {

    public FunctionObject(ScriptObject prototype) {
        super(prototype);
    }

    public ScriptObject getPrototype() {
        return null;
    }

    public String getTypeName() {
        return "function";
    }

    public int getKind() {
        return 3;
    }

    /**
     * Tells whether the prototype chain of the given object contains the prototype of this function.
     */
    public final boolean inheritsFrom(ScriptObject testFunction) {
        // getPrototype returns null here, and the loop ends at null before comparing, so this
        // class always answers false.
        ScriptObject prototypeField = getPrototype();
        ScriptObject unparent = testFunction.proto;
        while (unparent != null) {
            if (unparent == prototypeField) {
                return true;
            }
            unparent = unparent.proto;
        }
        return false;
    }
}

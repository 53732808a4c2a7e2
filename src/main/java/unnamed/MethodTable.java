/*
 * Pairs an array of function specs with a parent table of the same type, so tables can form a
 * chain.
 */
package unnamed;

final public class MethodTable {

    public MethodTable(FunctionSpec[] methods, MethodTable superDesc) {
        parent = superDesc;
        entries = methods;
    }

    public MethodTable parent;
    public FunctionSpec[] entries;
}

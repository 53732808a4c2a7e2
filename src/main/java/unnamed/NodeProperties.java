/*
 * Implements the XMLNode prototype's script methods. invoke maps each method id to a node
 * operation when the receiver is a DomNodeAxis, and hands any other receiver or id to XmlElement.
 * appendChild and insertBefore only change a receiver that is an element. Both use isAncestor to
 * refuse a move that would put a node inside itself. toXmlString serialises a node by writing it
 * into a string buffer.
 */
package unnamed;

import java.io.IOException;

/**
 * XMLNode.prototype: appendChild, cloneNode, hasChildNodes, insertBefore, removeNode and toString, run on
 * any node (DomNodeAxis; the element operations on XmlElement). Its instances (new XMLNode) are elements.
 */
public final class NodeProperties extends XmlElement {

    /**
     * Each entry pairs a method name with the id that getSlot and invoke switch on. Constructor is
     * 149, toString is 32, and the node methods run from 205 to 209.
     */
    private static final FunctionSpec[] METHODS = new FunctionSpec[] {
        new FunctionSpec("constructor", 149, 270),
        new FunctionSpec("appendChild", 205, 36),
        new FunctionSpec("cloneNode", 206, 36),
        new FunctionSpec("hasChildNodes", 207, 4),
        new FunctionSpec("insertBefore", 208, 36),
        new FunctionSpec("removeNode", 209, 4),
        new FunctionSpec("toString", 32, 4)
    };

    /**
     * Chained to XmlElement.elementTable, so lookups can also reach the element methods.
     */
    public static MethodTable methods = new MethodTable(METHODS, XmlElement.elementTable);

    public NodeProperties(ScriptObject proto) {
        super(proto, null);
    }

    public final MethodTable getDescriptor() {
        return methods;
    }

    public final Object getSlot(int slot) {
        switch (slot) {
            case 149:
                // The constructor slot is looked up on each call from the global scope, not stored
                // on this object.
                return Engine.getGlobalScope().xmlNodeConstructor;
            default:
                return super.getSlot(slot);
        }
    }

    public final Object invoke(ScriptObject self, int id, ArgList args) {
        // A receiver that is not a node falls back to XmlElement's dispatch, whatever the id.
        if (!(self instanceof DomNodeAxis)) {
            return super.invoke(self, id, args);
        }
        final DomNodeAxis node = (DomNodeAxis) self;
        switch (id) {
            case 205:
                return appendChild(node, args);
            case 206:
                // The first argument, converted with toBoolean, is the deep-copy flag.
                return node.copyNode(ScriptRuntime.toBoolean(args.get(0)));
            case 207:
                // Only elements hold children, so other nodes always answer false.
                return (node instanceof XmlElement && ((XmlElement) node).getChildCount() > 0) ? Boolean.TRUE : Boolean.FALSE;
            case 208:
                return insertBefore(node, args);
            case 209:
                // A node without a parent is left as it is, and the call still returns undefined.
                if (node.parentElement != null) {
                    node.parentElement.removeChild(node);
                }
                return ScriptRuntime.UNDEFINED;
            case 32:
                return toXmlString(node);
            default:
                return super.invoke(self, id, args);
        }
    }

    private static Object appendChild(DomNodeAxis node, ArgList args) {
        final Object child = args.get(0);
        // A null position in insertChildBefore appends at the end. A child that is the receiver or
        // one of its ancestors is ignored without error.
        if (node instanceof XmlElement && child instanceof DomNodeAxis && !isAncestor((DomNodeAxis) child, node)) {
            ((XmlElement) node).insertChildBefore((DomNodeAxis) child, null);
        }
        return ScriptRuntime.UNDEFINED;
    }

    private static Object insertBefore(DomNodeAxis node, ArgList args) {
        final Object child = args.get(0);
        final Object before = args.get(1);
        // Inserting a node before itself, as in a.insertBefore(b, b), does nothing.
        if (node instanceof XmlElement && child instanceof DomNodeAxis && before instanceof DomNodeAxis
                && child != before && !isAncestor((DomNodeAxis) child, node)) {
            ((XmlElement) node).insertChildBefore((DomNodeAxis) child, (DomNodeAxis) before);
        }
        return ScriptRuntime.UNDEFINED;
    }

    /** True when candidate is node or one of its parents (appending it would make a cycle). */
    private static boolean isAncestor(DomNodeAxis candidate, DomNodeAxis node) {
        // Walks up from node through parentElement. For example, appending a node's grandparent to
        // it reaches the grandparent on the second step and returns true.
        for (DomNodeAxis n = node; n != null; n = n.parentElement) {
            if (n == candidate) {
                return true;
            }
        }
        return false;
    }

    /** The node written as XML text. */
    public static String toXmlString(DomNodeAxis node) {
        final StringBuffer buffer = new StringBuffer();
        try {
            node.write(new StringBufferWriter(buffer));
        }
        catch (IOException ex) {
            // a StringBufferWriter does not fail
        }
        return buffer.toString();
    }
}

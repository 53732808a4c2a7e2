package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * An XML element node (nodeType 1): a name, attributes and child nodes. Each child is a DomNodeAxis bound
 * to this element and its index (bindToParent). A nameless element writes only its children (the document).
 */
public class XmlElement extends DomNodeAxis {

    private static final FunctionSpec[] ELEMENT_PROPERTIES = new FunctionSpec[] {
        new FunctionSpec("attributes", 218, 266),
        new FunctionSpec("childNodes", 219, 266),
        new FunctionSpec("nodeType", 223, 266)
    };

    /**
     * Element properties are looked up first, then the DomNodeAxis ones.
     */
    public static MethodTable elementTable = new MethodTable(ELEMENT_PROPERTIES, DomNodeAxis.PROPERTIES);

    public String nodeName;
    /** 1 element; 3 when made by new XMLNode(3, text), then `text` is its value. */
    public int nodeType = 1;
    public String text;
    public AttributeWriter attributes;
    private Vector children = new Vector();

    /** An element of the given name (XML.createElement), an instance of XMLNode. */
    public XmlElement(String nodeName) {
        super(Engine.getGlobalScope().getXmlNodePrototype(), Engine.getGlobalScope().xmlNodeConstructor);
        this.nodeName = nodeName;
    }

    public XmlElement(ScriptObject proto, FunctionObject target) {
        super(proto, target);
    }

    public MethodTable getDescriptor() {
        return elementTable;
    }

    public ScriptObject withTarget(FunctionObject target) {
        return new XmlElement(this, target);
    }

    /** new XMLNode(type, value): type 1 an element named value, type 3 a text node. */
    public void applyParams(ArgList args) {
        // With fewer than two arguments the defaults stay. Any type other than 3 makes an element
        // named by the value.
        if (args.count >= 2) {
            if (ScriptRuntime.toInt32(args.get(0)) == 3) {
                this.nodeType = 3;
                this.text = ScriptRuntime.toStr(args.get(1));
            }
            else {
                this.nodeName = ScriptRuntime.toStr(args.get(1));
            }
        }
    }

    public Object getSlot(int slot) {
        switch (slot) {
            case 218:
                return this.getAttributes();
            case 219:
                return this.getChildNodes();
            case 223:
                return new Integer(this.nodeType);
            default:
                return super.getSlot(slot);
        }
    }

    public final AttributeWriter getAttributes() {
        // Attributes are created on first use, so an element whose attributes are never asked for
        // writes none.
        if (this.attributes == null) {
            this.attributes = new AttributeWriter();
        }
        return this.attributes;
    }

    /** A new Array holding the children. */
    private Object getChildNodes() {
        // Each read builds a new array, so changing it does not change the children.
        final int count = this.children.size();
        final Object[] values = new Object[count];
        this.children.copyInto(values);
        return Engine.getGlobalScope().createArray(new ArgList(values, count));
    }

    public final Object getChildAt(int index) {
        // Out-of-range indexes give NULL; getLastChild on an empty element asks for -1 and gets
        // NULL.
        if (index < 0 || index >= this.children.size()) {
            return ScriptRuntime.NULL;
        }
        return this.children.elementAt(index);
    }

    public final int getChildCount() {
        return this.children.size();
    }

    public Object getFirstChild() {
        return this.getChildAt(0);
    }

    public Object getLastChild() {
        return this.getChildAt(this.children.size() - 1);
    }

    public Object getNodeName() {
        return (this.nodeType == 1 && this.nodeName != null) ? (Object) this.nodeName : ScriptRuntime.NULL;
    }

    public Object getNodeValue() {
        return this.nodeType == 3 && this.text != null ? (Object) this.text : ScriptRuntime.NULL;
    }

    /** Inserts node before `before` (a child of this element; null appends), taking it from its old parent. */
    public void insertChildBefore(DomNodeAxis node, DomNodeAxis before) {
        if (node == null || node == this) {
            return;
        }
        if (before != null && !before.isChildOf(this)) {
            return;
        }
        // The node leaves its old parent before the index is read. When moving within this
        // element, before.index therefore already reflects the removal.
        if (node.parentElement != null) {
            node.parentElement.removeChild(node);
        }
        int index = before != null ? before.index : this.children.size();
        this.children.insertElementAt(node, index);
        node.bindToParent(this, index);
        // Later siblings move up by one, so each index stays equal to its position.
        for (int i = index + 1; i < this.children.size(); i++) {
            ((DomNodeAxis) this.children.elementAt(i)).advance(1);
        }
    }

    /** Takes a child out of this element. */
    public final void removeChild(DomNodeAxis node) {
        if (!node.isChildOf(this)) {
            return;
        }
        // Siblings after the removed one move down by one, keeping index equal to position.
        int index = node.index;
        this.children.removeElementAt(index);
        node.bindToParent(null, 0);
        for (int i = index; i < this.children.size(); i++) {
            ((DomNodeAxis) this.children.elementAt(i)).advance(-1);
        }
    }

    /** Drops every child. */
    public final void removeAll() {
        // Every child is unbound, so none still sees this element as its parent.
        for (int i = 0; i < this.children.size(); i++) {
            ((DomNodeAxis) this.children.elementAt(i)).bindToParent(null, 0);
        }
        this.children.removeAllElements();
    }

    /** Takes name, type, text and a copy of the attributes of src. */
    public void copyFrom(DomNodeAxis src) {
        if (src instanceof XmlElement) {
            XmlElement element = (XmlElement) src;
            this.nodeName = element.nodeName;
            this.nodeType = element.nodeType;
            this.text = element.text;
            this.attributes = element.attributes != null ? element.attributes.copy() : null;
        }
    }

    /** cloneNode: a copy of this element, with copies of the children when deep. */
    public DomNodeAxis copyNode(boolean deep) {
        // Deep copies are made recursively, and the children are appended in their original order.
        XmlElement copy = new XmlElement(this.nodeName);
        copy.copyFrom(this);
        if (deep) {
            for (int i = 0; i < this.children.size(); i++) {
                copy.insertChildBefore(((DomNodeAxis) this.children.elementAt(i)).copyNode(true), null);
            }
        }
        return copy;
    }

    public void write(TextWriter w) throws IOException {
        // A text node writes only its escaped text, with no tag; null text writes nothing.
        if (this.nodeType == 3) {
            if (this.text != null) {
                XmlEscaper.escapeXml(this.text, w);
            }
            return;
        }
        // A nameless element, the document, writes only its children.
        if (this.nodeName == null) {
            this.writeChildren(w);
            return;
        }
        w.writeChar('<');
        w.writeString(this.nodeName);
        if (this.attributes != null) {
            this.attributes.writeAttributes(w);
        }
        // An element without children is written self-closing, as in <a x="1" />.
        if (this.children.isEmpty()) {
            w.writeString(" />");
            return;
        }
        w.writeChar('>');
        this.writeChildren(w);
        w.writeString("</");
        w.writeString(this.nodeName);
        w.writeChar('>');
    }

    public final void writeChildren(TextWriter w) throws IOException {
        for (int i = 0; i < this.children.size(); i++) {
            ((DomNodeAxis) this.children.elementAt(i)).write(w);
        }
    }
}

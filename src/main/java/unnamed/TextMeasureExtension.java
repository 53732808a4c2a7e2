/*
 * Adds a script-callable getTextExtent to a text-style node and reports the global text format
 * constructor for its constructor slot. Calls arrive by numeric index through invoke and getSlot,
 * with any other index passed to the parent class; the static descriptor pairs each name with its
 * index.
 */
package unnamed;

final public class TextMeasureExtension extends TextStyleNode {

    public TextMeasureExtension() {
    }

    public TextMeasureExtension(ScriptObject v) {
        super(v, null);
    }

    public final Object getSlot(int index) {
        switch (index) {
        case 149: // constructor
            return getTarget();
        default:
            return super.getSlot(index);
        }
    }

    public final Object getTarget() {
        return Engine.getGlobalScope().textFormatConstructor;
    }

    public final MethodTable getDescriptor() {
        return descriptor;
    }

    public final Object invoke(ScriptObject v, int index,
            ArgList arguments) {
        switch (index) {
        case 313: // getTextExtent
            // The receiver is cast, so getTextExtent assumes it is called on a TextStyleNode.
            return measureText((TextStyleNode) v, arguments);
        default:
            return super.invoke(v, index, arguments);
        }
    }

    private static final FunctionSpec[] functionTable = {
            new FunctionSpec("constructor", 149, 270),
            new FunctionSpec("getTextExtent", 313, 32) };

    static final public MethodTable descriptor = new MethodTable(functionTable,
            attributeDefs);

    private static Object measureText(TextStyleNode node, ArgList args) {
        Object ret = ScriptRuntime.UNDEFINED;

        // The result stays undefined unless style bits 32 and 8192 are both set, exactly one
        // argument is given and a font is found.
        if (node.isSet(32) && node.isSet(8192)) {
            if (args.count == 1) {
                TextFont font = node.charAttrs.getFontForSize(FixedPoint.ONE);
                if (font != null) {
                    Point extent = new Point();
                    String text = ScriptRuntime.toStr(args.get(0));

                    // Measures the whole string at the node's character height; extent receives
                    // width and height in twips.
                    font.measureText(text, 0, text.length(),
                            node.charAttrs.height, extent);

                    // Metrics go on a fresh plain script object, and each value is converted from
                    // twips to whole pixels.
                    ScriptObject metrics = Engine.getGlobalScope().createObject(
                            ArgList.EMPTY);

                    ret = metrics;

                    metrics.setValue("width",
                            new Integer(MathUtil.twipsToPixels(extent.x)), 1);
                    metrics.setValue("height",
                            new Integer(MathUtil.twipsToPixels(extent.y)), 1);

                    int ascent = font.measureAscent(node.charAttrs.height);

                    metrics.setValue("ascent",
                            new Integer(MathUtil.twipsToPixels(ascent)), 1);

                    // Descent is the height left under the ascent: an extent height of 400 with
                    // ascent 320 gives 80 before conversion.
                    metrics.setValue("descent",
                            new Integer(MathUtil.twipsToPixels(extent.y - ascent)),
                            1);

                    // text field dimensions include a margin of 80
                    metrics.setValue("textFieldHeight", new Integer(MathUtil
                            .twipsToPixels(extent.y + 80)), 1);
                    metrics.setValue("textFieldWidth", new Integer(MathUtil
                            .twipsToPixels(extent.x + 80)), 1);

                }
            }

        }

        return ret;
    }
}

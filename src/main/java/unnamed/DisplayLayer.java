/*
 * A group of DisplayItems that share one FontSpec, rendered into a DrawContext. apply chooses a
 * path from layout.isEmbedFontsEnabled(). drawWithClip emits a fill and a text draw for each item,
 * setting the clip where needed. drawFull instead marks the items that touch dirtyRegion and hands
 * the whole chain to context.addPart. Layers are pooled like items, and releasing a layer also
 * recycles its items.
 */
package unnamed;

public final class DisplayLayer extends StateTransition {
    private FillStyle layout;
    public Rect dirtyRegion = new Rect();
    private FontSpec ownerKey;
    public DisplayItem firstItem;
    private static DisplayLayer pool;
    private static int poolSize;
    public DisplayLayer nextInPool;

    private DisplayLayer(DisplayItem item, FontSpec ownerKey, FillStyle layout) {
        super();
        this.ownerKey = ownerKey;
        this.layout = layout;
        this.firstItem = item;
    }

    /**
     * When the pool is already full, nothing happens and the items are not recycled either. The
     * loop reads the next item before calling recycle, because recycle overwrites nextItem with
     * the pool link.
     */
    public final void release() {
        if (poolSize < AppConfig.layerPoolLimit) {
            nextInPool = pool;
            pool = this;
            target = null;
            poolSize++;
            while (this.firstItem != null) {
                DisplayItem next = this.firstItem.nextItem;
                this.firstItem.recycle();
                this.firstItem = next;
            }
        }
    }

    public final void apply(DrawContext context, Rect clip) {
        if (this.layout.isEmbedFontsEnabled()) {
            drawWithClip(context, clip);
            return;
        }
        drawFull(context);
    }

    public final Rect getArea() {
        return this.dirtyRegion;
    }

    private void drawWithClip(DrawContext context, Rect clip) {
        DisplayItem item = this.firstItem;
        TextFont font = this.ownerKey.getFont();
        int height = this.ownerKey.height;
        SegmentList paramsList = new SegmentList(0);
        CodeBlockList clipOp = new CodeBlockList(1);
        clipOp.appendSolidFill(0);
        while (item != null) {
            // Only items without bit 2 in flags that also intersect the clip get a clip command;
            // the other items are still drawn, without a new clip.
            if ((item.flags & 2) == 0 && clip.intersects(item.bounds)) {
                context.addElement(paramsList, clipOp);
                context.addRange(0, 0, 1);
                context.setClip(item.bounds);
            }
            CodeBlockList setOp = new CodeBlockList(1);
            setOp.appendSolidFill(item.priority);
            context.addElement(new SegmentList(0), setOp);
            context.isBusy();
            // startTime acts as the substring offset and endTime as its length; for label "Hello
            // world", 6 and 5 produce "world".
            font.drawText(item.label.substring(item.startTime, item.startTime + item.endTime), context, setOp, height, item.bounds.left, item.bounds.top);
            context.isBusy();
            item = item.nextItem;
        }
    }

    private void drawFull(DrawContext context) {
        DisplayItem item = this.firstItem;
        int scale = this.layout.yScale;
        TextFont font = this.ownerKey.getFontOrCache(false, scale);
        int height = this.ownerKey.getScaled(scale);
        while (item != null) {
            if (this.dirtyRegion.intersects(item.bounds)) {
                // Bit 1 is set on items that touch dirtyRegion and is not cleared here, so it
                // stays set until obtain rebuilds the flags.
                item.flags |= 1;
            }
            item = item.nextItem;
        }
        context.addPart(font, height, 0, this.firstItem, this.dirtyRegion);
    }

    /**
     * FontSpec instances are compared by reference, not by content.
     */
    public final boolean sharesOwner(DisplayLayer other) {
        if (this.ownerKey == other.ownerKey) {
            return true;
        }
        return false;
    }

    public final boolean hasOwner(FontSpec other) {
        if (this.ownerKey == other) {
            return true;
        }
        return false;
    }

    /**
     * A reused layer has dirtyRegion cleared and its pool link reset; the item chain passed in
     * becomes its content.
     */
    public static DisplayLayer obtain(DisplayItem item, FontSpec ownerKey, FillStyle layout) {
        if (pool == null) {
            return new DisplayLayer(item, ownerKey, layout);
        }
        poolSize--;
        DisplayLayer layer = pool;
        pool = layer.nextInPool;
        layer.dirtyRegion.clear();
        layer.ownerKey = ownerKey;
        layer.layout = layout;
        layer.firstItem = item;
        layer.nextInPool = null;
        return layer;
    }
}

package unnamed;

/**
 * Collects the placed text runs of one text field, so they can be drawn and compared with another
 * frame's copy. addEntry adds DisplayItems to a chain of DisplayLayers and starts a new layer
 * whenever the font spec changes. mergeWith walks two such chains in step to build a dirty
 * rectangle. render paints the field's background or border first, then each layer. The owner
 * FillStyle supplies the background and border settings and colors, extendBounds grows
 * fieldBounds, and flushAll releases the layers.
 */
public final class RenderNode {
    /**
     * Subtracted from the alpha argument of every item that addEntry creates.
     */
    private int offset;
    private Rect fieldBounds = new Rect();
    public FillStyle owner;
    private DisplayLayer head;
    private DisplayLayer tail;
    /**
     * Last item of the tail layer; reset to null when a new layer starts, so the next item becomes
     * its first.
     */
    private DisplayItem last;

    public RenderNode(int offset) {
        this.offset = offset;
    }

    public final void flushAll() {
        // Releases every layer and leaves head null. tail and last are left as they are, but
        // addEntry resets both when head is null.
        while (head != null) {
            DisplayLayer next = head.nextInPool;
            head.release();
            head = next;
        }
    }

    public final void addEntry(String text, int start, int length, Rect bounds, int alpha, boolean hasExtra, boolean selectable, FontSpec spec) {
        // Item bounds are given relative to the field and shifted here by its top-left corner.
        Rect clipped = bounds.translate(fieldBounds.left, fieldBounds.top);
        int textHash = hashText(text, start, length);
        // Items with extra data use -1 as their color key; the rest use the opaque form of the
        // text color.
        int colorKey = hasExtra ? -1 : ColorUtil.opaque(spec.textColor);
        DisplayItem node = DisplayItem.obtain(text, start, length, clipped, alpha - offset, hasExtra, selectable, colorKey, textHash);

        if (head == null) {
            head = DisplayLayer.obtain(node, spec, owner);
            tail = head;
            last = null;
        } else if (!tail.hasOwner(spec)) {
            tail.nextInPool = DisplayLayer.obtain(node, spec, owner);
            tail = tail.nextInPool;
            last = null;
        }

        if (last == null) {
            last = node;
        } else {
            last.nextItem = node;
            last = last.nextItem;
        }
    }

    public final void extendBounds(Rect rect) {
        fieldBounds.union(rect);
    }

    private boolean hasBackground() {
        return owner.isBackgroundEnabled();
    }

    private int getFieldBackgroundColor() {
        return owner.id;
    }

    private boolean hasBorder() {
        return owner.isBorderEnabled();
    }

    private int getFieldBorderColor() {
        return owner.color;
    }

    /**
     * Items are ordered by index, then by left edge. An item found on only one side adds its
     * bounds, and a matched pair adds both bounds when position, end time, flags, layer owner or
     * opacity differ. E.g. this has indexes 1,2 and other has 1,3: 1 is compared, 2 is added, then
     * this runs out and the trailing loop adds 3.
     */
    public final Rect mergeWith(RenderNode other) {
        DisplayLayer thisLayer = head;
        DisplayLayer otherLayer = other.head;

        DisplayItem thisItem = null;
        DisplayItem otherItem = null;

        Rect dirty = new Rect(Rect.EMPTY);

        while (thisLayer != null && otherLayer != null) {
            if (thisItem == null) thisItem = thisLayer.firstItem;
            if (otherItem == null) otherItem = otherLayer.firstItem;

            while (thisItem != null && otherItem != null) {
                if (thisItem.index < otherItem.index || (thisItem.index == otherItem.index && thisItem.bounds.left < otherItem.bounds.left)) {
                    dirty.union(thisItem.bounds);
                    thisItem = thisItem.nextItem;
                } else if (thisItem.index > otherItem.index || (thisItem.index == otherItem.index && thisItem.bounds.left > otherItem.bounds.left)) {
                    dirty.union(otherItem.bounds);
                    otherItem = otherItem.nextItem;
                } else {
                    if (thisItem.bounds.left != otherItem.bounds.left || thisItem.endTime != otherItem.endTime || thisItem.flags != otherItem.flags || !thisLayer.sharesOwner(otherLayer) || thisItem.opacity != otherItem.opacity) {
                        dirty = dirty.union(otherItem.bounds).union(thisItem.bounds);
                    }
                    thisItem = thisItem.nextItem;
                    otherItem = otherItem.nextItem;
                }
            }

            // A side moves to its next layer only once its items run out, so layer boundaries need
            // not line up between the two nodes.
            if (thisItem == null) thisLayer = thisLayer.nextInPool;
            if (otherItem == null) otherLayer = otherLayer.nextInPool;
        }

        // The trailing loops resume inside a layer that is partly consumed, because the item
        // pointer is kept when it is not null.
        while (thisLayer != null) {
            if (thisItem == null) thisItem = thisLayer.firstItem;
            while (thisItem != null) {
                dirty.union(thisItem.bounds);
                thisItem = thisItem.nextItem;
            }
            thisLayer = thisLayer.nextInPool;
        }

        while (otherLayer != null) {
            if (otherItem == null) otherItem = otherLayer.firstItem;
            while (otherItem != null) {
                dirty.union(otherItem.bounds);
                otherItem = otherItem.nextItem;
            }
            otherLayer = otherLayer.nextInPool;
        }

        boolean otherAlpha = other.hasBackground();
        boolean thisAlpha = hasBackground();
        boolean otherFlag = other.hasBorder();
        boolean thisFlag = hasBorder();

        // The background is checked first: if only one side has one, that side's field bounds are
        // dirty; if both do, differing bounds or colors mark both. Borders are compared only when
        // neither side has a background.
        if (otherAlpha != thisAlpha) {
            if (otherAlpha) dirty = dirty.union(other.fieldBounds);
            else dirty = dirty.union(fieldBounds);
        } else if (thisAlpha) {
            if (!other.fieldBounds.equals(fieldBounds) || other.getFieldBackgroundColor() != getFieldBackgroundColor()) {
                dirty = dirty.union(other.fieldBounds).union(fieldBounds);
            }
        } else if (otherFlag != thisFlag) {
            if (otherFlag) dirty = dirty.union(other.fieldBounds);
            else dirty = dirty.union(fieldBounds);
        } else if (thisFlag && (!other.fieldBounds.equals(fieldBounds) || other.getFieldBorderColor() != getFieldBorderColor())) {
            dirty = dirty.union(other.fieldBounds).union(fieldBounds);
        }

        return dirty;
    }

    public final Rect collectPoints() {
        // With a background or border the field's own Rect is returned, not a copy. Otherwise a
        // new Rect holds the union of all item bounds.
        if (hasBackground() || hasBorder()) {
            return fieldBounds;
        } else {
            Rect result = new Rect();
            for (DisplayLayer layer = head; layer != null; layer = layer.nextInPool) {
                for (DisplayItem item = layer.firstItem; item != null; item = item.nextItem) {
                    result.union(item.bounds);
                }
            }
            return result;
        }
    }

    public final void render(PooledState io) {
        Transform transform = io.matrix;

        // Decorations are painted first, so the text layers draw on top of them.
        if (hasBorder() || hasBackground()) {
            renderFlags(io);
        }

        if (head != null) {
            DisplayLayer layer = head;
            boolean flag = owner.isEmbedFontsEnabled();
            Rect bounds = fieldBounds;

            // r1 is the inset field area in field space and r2 is that area after the transform.
            // Each layer's dirty region is widened by r1 before it is painted.
            Rect r1 = new Rect(TextLayout.inset(bounds));
            Rect r2 = transform.transformRect(r1);
            Renderer renderer = Renderer.instance;

            if (flag) {
                // With embedded fonts, an empty element over r1 is painted between begin and end,
                // then the layers are painted inside the area r2 and flushed.
                renderer.begin();
                renderer.paintTransition(io, new DrawableElement(r1, 0, 0, null));
                renderer.end();
                renderer.pushDrawArea(r2);

                while (layer != null) {
                    layer.dirtyRegion.union(r1);
                    renderer.paintTransition(io, layer);
                    layer = layer.nextInPool;
                }

                renderer.flush();
            } else {
                while (layer != null) {
                    layer.dirtyRegion.union(r1);
                    renderer.paintTransition(io, layer);
                    layer = layer.nextInPool;
                }
            }
        }
    }

    private void renderFlags(PooledState io) {
        // The border code and color are set only when a border is enabled. The background color
        // read from owner.id goes into every element.
        TileRef ref = new TileRef();
        if (hasBorder()) {
            ref.code = 1;
            ref.value = getFieldBorderColor();
        }

        int flags = hasBackground() ? 0 : 170;
        int depth = getFieldBackgroundColor();
        DrawableElement elem = new DrawableElement(fieldBounds, depth, flags, ref);

        Renderer.instance.paintTransition(io, elem);
    }

    private static int hashText(String text, int start, int length) {
        int hash = 0;
        int end = length + start;
        for (int i = start; i < end; i++) {
            // + binds tighter than ^, so each step is hash*33 XOR char, with int overflow
            // wrapping. E.g. "ab": 0 XOR 97 = 97, then 3201 XOR 98 = 3299.
            hash = (hash << 5) + hash ^ text.charAt(i);
        }
        return hash;
    }
}

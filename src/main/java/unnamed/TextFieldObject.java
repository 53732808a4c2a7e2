/*
 * Implements a scriptable dynamic text field: ids from the spec table reach getSlot, setProperty
 * and getProperty, which call accessors that read or edit a DocumentCursor. Until the first edit
 * the field reads the owner's shared children document. prepareEdit copies that document into the
 * field's own content before changes, so edits go to the copy. Changes set bits in flags: 0x1 asks
 * commitEdits to recompute layout, and 0x8 asks flushLayout to rebuild the RenderNode after
 * committing. applyState flushes and reports the collected dirty area to the VideoSink, and render
 * then draws the built layout clipped to the field bounds.
 */
package unnamed;

public class TextFieldObject extends FocusableObject {
    private static FunctionSpec[] propertyDefs = {
        new FunctionSpec("type", 151, 0x10a),
        new FunctionSpec("password", 152, 0x10a),
        new FunctionSpec("multiline", 153, 0x148),
        new FunctionSpec("wordWrap", 154, 0x148),
        new FunctionSpec("html", 155, 0x148),
        new FunctionSpec("embedFonts", 156, 0x148),
        new FunctionSpec("variable", 157, 0x10a),
        new FunctionSpec("maxChars", 158, 0x10a),
        new FunctionSpec("autoSize", 159, 0x10a),
        new FunctionSpec("hscroll", 160, 0x148),
        new FunctionSpec("maxhscroll", 161, 0x10a),
        new FunctionSpec("scroll", 162, 0x148),
        new FunctionSpec("selectable", 163, 0x148),
        new FunctionSpec("maxscroll", 164, 0x10a),
        new FunctionSpec("bottomScroll", 165, 0x10a),
        new FunctionSpec("border", 166, 0x148),
        new FunctionSpec("background", 167, 0x148),
        new FunctionSpec("borderColor", 168, 0x148),
        new FunctionSpec("backgroundColor", 169, 0x148),
        new FunctionSpec("text", 170, 0x148),
        new FunctionSpec("textColor", 171, 0x148),
        new FunctionSpec("textHeight", 172, 0x10a),
        new FunctionSpec("textWidth", 173, 0x10a),
        new FunctionSpec("htmlText", 174, 0x148),
        new FunctionSpec("length", 150, 0x10a),
        new FunctionSpec("condenseWhite", 175, 0x148),
        new FunctionSpec("addListener", 119, 0x24),
        new FunctionSpec("getFontList", 176, 0x4),
        new FunctionSpec("getNewTextFormat", 177, 0x4),
        new FunctionSpec("getTextFormat", 178, 0x24),
        new FunctionSpec("removeListener", 114, 0x24),
        new FunctionSpec("removeTextField", 179, 0x4),
        new FunctionSpec("setNewTextFormat", 180, 0x24),
        new FunctionSpec("setTextFormat", 181, 0x24),
        new FunctionSpec("replaceSel", 182, 0x24)
    };

    public static MethodTable propertyTable = new MethodTable(TextFieldObject.propertyDefs, FocusableObject.propertyTable);

    /**
     * Placed definition the field came from; its children document is read until the field has its
     * own copy, and its bounds drive layout, scrolling and focus redraws.
     */
    public PlaceTag owner;
    /**
     * The field's own document; while content.isNull() holds, reads fall back to owner.children,
     * until prepareEdit copies the owner's document here.
     */
    public DocumentCursor content = new DocumentCursor();
    /**
     * Zero-based vertical scroll; the script scroll property shows it one-based, and each new
     * RenderNode is created with it.
     */
    public int verticalScroll;
    /**
     * Horizontal scroll stored after pixelsToTwips and clamped to the measured width; hscroll
     * reads it back through twipsToPixels.
     */
    public int horizontalScroll;
    /**
     * Format set through setNewTextFormat and applied when text is later set; null means text
     * takes its style from the active document.
     */
    public TextStyleNode format;
    /**
     * Built by flushLayout and drawn by render; the previous node is merged into the dirty area
     * and then flushed.
     */
    public RenderNode layout;
    /**
     * Collects the area to redraw rather than a text selection: addDirtyArea unions into it, and
     * applyState reports it and then empties it.
     */
    public Rect selection = new Rect();
    /**
     * Bits: 0x1 layout pending, 0x2 html, 0x4 condenseWhite, 0x8 render pending, 0x20 selectable;
     * starting at 8 makes the first flushLayout build a layout.
     */
    public int flags = 8;
    /**
     * One static rect reused by every instance's render and overwritten on each call.
     */
    private static Rect scratchClip = new Rect();


    public final int getKind() {
        return 18;
    }

    public final MethodTable getDescriptor() {
        return TextFieldObject.propertyTable;
    }

    /**
     * b sets the selectable bit and b2 the html bit; BitUtil.setBit takes the same masks, 32 and
     * 2, that isSelectable and getHtml test.
     */
    public TextFieldObject(final ScriptObject scriptParent, final PlaceTag place, final int n, final boolean b, final boolean b2) {
        super(scriptParent, place, n);
        this.owner = place;
        this.flags = BitUtil.setBit(this.flags, 32, b);
        this.flags = BitUtil.setBit(this.flags, 2, b2);
    }

    @Override
    public final void setParent(final MovieClip parent) {
        super.setParent(parent);
    }

    public final void applyState(final PooledState state, final VideoSink sink, final boolean b) {
        super.applyState(state, sink, b);
        // Works on a pooled copy so the caller's state is untouched; the copy is recycled at the
        // end.
        final PooledState wrap = Factory.copyOf(state);
        wrap.concatMatrix(this.matrix);
        wrap.setFlag(this.isVisibleIn(false));
        if (wrap.isFlagSet()) {
            Transform transform = wrap.matrix;
            final DocumentCursor editableContent = this.getEditableContent();
            if (!editableContent.usesEmbedFonts()) {
                final int scaleX = transform.scaleX;
                final int scaleY = transform.scaleY;
                final IntPair nodeSet = editableContent.getDeviceFontScale();
                // If either axis differs from the scale the device-font document was laid out for,
                // the document is copied if needed and stores the new scale. select(0,
                // Integer.MAX_VALUE) then invalidates layout, so text is measured again at that
                // scale.
                if (!FixedPoint.isEqual(scaleX, nodeSet.first) || !FixedPoint.isEqual(scaleY, nodeSet.second)) {
                    this.prepareEdit();
                    this.content.setDeviceFontScale(scaleX, scaleY);
                    this.select(0, Integer.MAX_VALUE);
                }
                // Device-font text is drawn without scale or rotation, so only the translation is
                // kept for transforming the dirty rect.
                transform = new Transform(transform.translateX, transform.translateY);
            }
            // Must run before the dirty check, because rebuilding the layout is what adds the old
            // and new layout areas to the dirty area.
            this.flushLayout();
            if (!this.selection.isEmpty()) {
                sink.addDirtyRect(wrap.clipArea.intersect(transform.transformRect(this.selection)), false, true);
            }
        }
        // Cleared on every call, visible or not, so an area collected while hidden is dropped
        // rather than reported later.
        this.selection.set(Rect.EMPTY);
        this.clearDirty();
        wrap.recycle();
    }

    public final void render(final PooledState pooledState) {
        if (this.isVisibleIn(false)) {
            TextFieldObject.scratchClip.set(pooledState.clipArea.intersect(this.bounds));
            if (!TextFieldObject.scratchClip.isEmpty()) {
                boolean b = true;
                final Transform concat = Transform.concat(pooledState.matrix, this.matrix);
                if (!this.getEditableContent().usesEmbedFonts()) {
                    // With device fonts a flipped transform is not drawn at all, yet the field is
                    // still marked drawn below; otherwise only the translation is kept, as in
                    // applyState.
                    if (concat.isFlipped()) {
                        b = false;
                    }
                    else {
                        concat.assign(new Transform(concat.translateX, concat.translateY));
                    }
                }
                if (b) {
                    final PooledState wrap = Factory.copyOf(pooledState);
                    wrap.setMatrix(concat);
                    wrap.setClipArea(TextFieldObject.scratchClip);
                    wrap.depth = this.depth;
                    // Draws the RenderNode that flushLayout built during applyState.
                    this.layout.render(wrap);
                    wrap.recycle();
                }
                this.setDrawn(true);
            }
        }
    }

    /**
     * Reports every key as not handled.
     */
    public final boolean dispatchKey(final int n, final int n2, final boolean b, final DisplayObject displayObject) {
        return false;
    }

    /**
     * Gaining focus selects the whole text in the global selection object and marks the owner
     * bounds for redraw before the inherited handling runs.
     */
    public final void dispatchSetFocus(final FocusableObject focusableObject) {
        final GlobalScope textState = Engine.getGlobalScope();
        textState.selectionObject.setRange(0, this.getActiveContent().getNodeCount(), true);
        this.invalidateRendering();
        this.addDirtyArea(this.owner.bounds);
        super.dispatchSetFocus(focusableObject);
    }

    /**
     * Marks the owner bounds for redraw as on focus gain, but leaves the global selection as it
     * is.
     */
    public final void dispatchKillFocus(final FocusableObject focusableObject) {
        this.invalidateRendering();
        this.addDirtyArea(this.owner.bounds);
        super.dispatchKillFocus(focusableObject);
    }

    @Override
    public final void onRelease() {
        this.invalidateRendering();
    }

    /**
     * Without a stored format, returns the whole-document format of the active document. Otherwise
     * it returns a new object from the global text-format constructor, copied from format, so a
     * script changing the result leaves format unchanged.
     */
    public final TextStyleNode getFormat() {
        if (this.format == null) {
            return this.getActiveContent().getWholeFormat();
        }
        final TextStyleNode copy = (TextStyleNode)Engine.getGlobalScope().getTextFormatConstructor().construct(new ArgList(null, 0));
        copy.copyFrom(this.format);
        return copy;
    }

    public final void addDirtyArea(final Rect rect) {
        this.selection.union(rect);
    }

    public final void insertText(final String s) {
        if (!this.content.isNotNull()) {
            this.clearText();
        }
        // Parses s as HTML into the field's document, seeded with its first format, alignment and
        // settings plus the condenseWhite bit. If parse returns false, s is stored as plain text
        // instead.
        if (!new HtmlTextParser(this.content, this.content.getFirstFormat(), this.content.getFirstAlignment(), this.content.getFieldSettings(), (this.flags & 0x4) != 0x0).parse(s)) {
            this.applyText(s);
        }
    }

    public final boolean isFocusable() {
        // Focusable only while the selectable bit is set and input is enabled, on top of the
        // inherited conditions.
        return super.isFocusable() && this.isSelectable();
    }

    /**
     * Routes property reads by the ids in the spec table; any other id goes to the inherited
     * getSlot.
     */
    public final Object getSlot(final int n) {
        switch (n) {
            case 150: {
                return this.getLength();
            }
            case 151: {
                return getType();
            }
            case 152: {
                return getPassword();
            }
            case 153: {
                return this.getMultiline();
            }
            case 154: {
                return this.getWordWrap();
            }
            case 155: {
                return this.getHtml();
            }
            case 156: {
                return this.getEmbedFonts();
            }
            case 157: {
                return this.getVariable();
            }
            case 158: {
                return getMaxChars();
            }
            case 159: {
                return getAutoSize();
            }
            case 160: {
                return this.getHscroll();
            }
            case 161: {
                return this.getMaxhscroll();
            }
            case 162: {
                return this.getScroll();
            }
            case 163: {
                return this.getSelectable();
            }
            case 164: {
                return this.getMaxscroll();
            }
            case 165: {
                return this.getBottomScroll();
            }
            case 166: {
                return this.getBorder();
            }
            case 167: {
                return this.getBackground();
            }
            case 168: {
                return this.getBorderColor();
            }
            case 169: {
                return this.getBackgroundColor();
            }
            case 170: {
                return this.getTextProperty();
            }
            case 171: {
                return this.getTextColor();
            }
            case 172: {
                return this.getTextHeight();
            }
            case 173: {
                return this.getTextWidth();
            }
            case 174: {
                return this.getHtmlText();
            }
            case 175: {
                return this.getCondenseWhite();
            }
            default: {
                return super.getSlot(n);
            }
        }
    }

    /**
     * Only ids with a setter have cases; writes to read-only ids such as length (150), type (151)
     * or maxscroll (164) fall to the inherited setProperty like unknown ids.
     */
    public final void setProperty(final int n, final Object o) {
        switch (n) {
            default: {
                super.setProperty(n, o);
                return;
            }
            case 171: {
                this.setTextColor(o);
                return;
            }
            case 170: {
                this.setText(o);
                return;
            }
            case 169: {
                this.setBackgroundColor(o);
                return;
            }
            case 168: {
                this.setBorderColor(o);
                return;
            }
            case 167: {
                this.setBackground(o);
                return;
            }
            case 166: {
                this.setBorder(o);
                return;
            }
            case 174: {
                this.setHtmlText(o);
                return;
            }
            case 162: {
                this.setScroll(o);
                return;
            }
            case 160: {
                this.setHscroll(o);
                return;
            }
            case 163: {
                this.setSelectable(o);
                return;
            }
            case 155: {
                this.setHtml(o);
                return;
            }
            case 175: {
                this.setCondenseWhite(o);
                return;
            }
            case 156: {
                this.setEmbedFonts(o);
                return;
            }
            case 153: {
                this.setMultiline(o);
                return;
            }
            case 154: {
                this.setWordWrap(o);
                return;
            }
        }
    }

    /**
     * Routes method calls by id; the listener methods and getFontList are stubs returning
     * undefined.
     */
    public final Object getProperty(final int n, final ArgList argList) {
        switch (n) {
            default: {
                return super.getProperty(n, argList);
            }
            case 114: {
                return removeListenerStub();
            }
            case 119: {
                return addListenerStub();
            }
            case 176: {
                return getFontList();
            }
            case 177: {
                return this.getNewTextFormatValue();
            }
            case 178: {
                return this.getTextFormat(argList);
            }
            case 179: {
                return this.removeTextField();
            }
            case 180: {
                return this.setNewTextFormat(argList);
            }
            case 181: {
                return this.setTextFormat(argList);
            }
            case 182: {
                return this.replaceSel(argList);
            }
        }
    }

    /**
     * The field always reports type "dynamic" and password false; maxChars and autoSize likewise
     * always read as undefined.
     */
    private static Object getType() {
        return "dynamic";
    }

    private static Object getPassword() {
        return Boolean.FALSE;
    }

    /**
     * Copies the document first, then requests relayout only when changeMultiline returns a value
     * other than the requested one.
     */
    private void setMultiline(final Object o) {
        final boolean boolean1 = ScriptRuntime.toBoolean(o);
        this.prepareEdit();
        if (this.getEditableContent().changeMultiline(boolean1) != boolean1) {
            this.invalidateLayout();
        }
    }

    private Object getMultiline() {
        if (this.getActiveContent().getFieldSettings().isMultiline()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Same pattern as setMultiline, for word wrap.
     */
    private void setWordWrap(final Object o) {
        final boolean boolean1 = ScriptRuntime.toBoolean(o);
        this.prepareEdit();
        if (this.getEditableContent().changeWordWrap(boolean1) != boolean1) {
            this.invalidateLayout();
        }
    }

    private Object getWordWrap() {
        if (this.getActiveContent().getFieldSettings().isWordWrap()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private Object getHtml() {
        if ((this.flags & 0x2) != 0x0) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Only changes the html bit; existing text is not reparsed, and the bit only decides how later
     * htmlText reads and writes behave.
     */
    private void setHtml(final Object o) {
        this.flags = BitUtil.setBit(this.flags, 2, ScriptRuntime.toBoolean(o));
    }

    private Object getEmbedFonts() {
        if (this.getEditableContent().usesEmbedFonts()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Acts only on a real change. It copies the document, switches embedding and selects the whole
     * range, which invalidates layout, because applyState and render treat device and embedded
     * fonts differently.
     */
    private void setEmbedFonts(final Object o) {
        final boolean end = this.getEditableContent().usesEmbedFonts();
        final boolean boolean1 = ScriptRuntime.toBoolean(o);
        if (end != boolean1) {
            this.prepareEdit();
            this.getEditableContent().changeEmbedFonts(boolean1);
            this.select(0, Integer.MAX_VALUE);
        }
    }

    private Object getVariable() {
        if (this.owner.hasName()) {
            return this.owner.variableName;
        }
        return ScriptRuntime.UNDEFINED;
    }

    private static Object getMaxChars() {
        return ScriptRuntime.UNDEFINED;
    }

    private static Object getAutoSize() {
        return ScriptRuntime.UNDEFINED;
    }

    /**
     * Commits pending layout first so the measured width is current. The value is then converted
     * from pixels and clamped to between 0 and that width. A redraw is requested only when the
     * stored value changes, so a request past the end stores exactly the measured width.
     */
    private void setHscroll(final Object o) {
        this.commitEdits();
        int twips = MathUtil.pixelsToTwips(ScriptRuntime.toInt32(o));
        final int measureWidth = this.getActiveContent().measureWidth(this.owner.bounds);
        if (twips < 0) {
            twips = 0;
        }
        if (twips > measureWidth) {
            twips = measureWidth;
        }
        if (twips != this.horizontalScroll) {
            this.horizontalScroll = twips;
            this.invalidateRendering();
        }
    }

    private Object getHscroll() {
        return new Integer(MathUtil.twipsToPixels(this.horizontalScroll));
    }

    private Object getMaxhscroll() {
        this.commitEdits();
        final int measureWidth = this.getActiveContent().measureWidth(this.owner.bounds);
        return new Integer(MathUtil.twipsToPixels(measureWidth));
    }

    /**
     * verticalScroll is zero-based, so a stored 0 reads as scroll 1.
     */
    private Object getScroll() {
        return new Integer(increment(this.verticalScroll));
    }

    /**
     * Inverse of getScroll: decrement maps 1 to 0, 5 to 4 and anything below 1 to 0, so only the
     * top needs a clamp. Setting scroll to maxscroll, which is measureHeight plus one, stores
     * exactly measureHeight.
     */
    private void setScroll(final Object o) {
        this.commitEdits();
        int decrement = decrement(ScriptRuntime.toInt32(o));
        final int measureHeight = this.getActiveContent().measureHeight(this.owner.bounds);
        if (decrement > measureHeight) {
            decrement = measureHeight;
        }
        if (decrement != this.verticalScroll) {
            this.verticalScroll = decrement;
            this.invalidateRendering();
        }
    }

    private Object getSelectable() {
        if (this.isSelectable()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private Object getMaxscroll() {
        this.commitEdits();
        // One-based like scroll: a measured height of 0 reports maxscroll 1.
        return new Integer(increment(this.getActiveContent().measureHeight(this.owner.bounds)));
    }

    private Object getBottomScroll() {
        this.commitEdits();
        // One-based count from countIntersections of the owner bounds at the current vertical
        // scroll, taken after pending layout is committed.
        return new Integer(increment(this.getActiveContent().countIntersections(this.owner.bounds, this.verticalScroll)));
    }

    private void setSelectable(final Object o) {
        // Takes effect through isSelectable, which isFocusable also checks.
        this.flags = BitUtil.setBit(this.flags, 32, ScriptRuntime.toBoolean(o));
    }

    private Object getBorder() {
        if (this.getActiveContent().isBorderShown()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private void setBorder(final Object o) {
        final boolean boolean1 = ScriptRuntime.toBoolean(o);
        this.prepareEdit();
        this.getEditableContent().setBorderShown(boolean1);
        this.invalidateRendering();
    }

    private Object getBackground() {
        if (this.getActiveContent().isBackgroundShown()) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    private void setBackground(final Object o) {
        final boolean boolean1 = ScriptRuntime.toBoolean(o);
        this.prepareEdit();
        this.getEditableContent().setFlag(boolean1);
        this.invalidateRendering();
    }

    private Object getBorderColor() {
        // Color getters drop the alpha byte: a stored 0xFF336699 reads as 0x336699.
        return new Integer(this.getActiveContent().getBorderArgb() & 0xFFFFFF);
    }

    private void setBorderColor(final Object o) {
        // Forces full alpha, so 0x336699 is stored as 0xFF336699.
        final int n = ScriptRuntime.toInt32(o) | 0xFF000000;
        this.prepareEdit();
        this.getEditableContent().setBorderArgb(n);
        this.invalidateRendering();
    }

    private Object getBackgroundColor() {
        return new Integer(this.getActiveContent().getBackgroundArgb() & 0xFFFFFF);
    }

    private void setBackgroundColor(final Object o) {
        // Same full-alpha rule as setBorderColor.
        final int n = ScriptRuntime.toInt32(o) | 0xFF000000;
        this.prepareEdit();
        this.getEditableContent().setBackgroundArgb(n);
        this.invalidateRendering();
    }

    private Object getTextProperty() {
        return this.getActiveContent().getPlainText();
    }

    private void setText(final Object o) {
        // applyText itself marks nothing dirty, so relayout is requested here.
        this.applyText(ScriptRuntime.toStr(o));
        this.invalidateLayout();
    }

    private Object getTextColor() {
        return new Integer(this.getActiveContent().getTextArgb() & 0xFFFFFF);
    }

    private void setTextColor(final Object o) {
        // Unlike the border and background setters, passes the value on without adding an alpha
        // byte.
        final int int32 = ScriptRuntime.toInt32(o);
        this.prepareEdit();
        this.getEditableContent().setTextArgb(int32);
        this.invalidateRendering();
    }

    private Object getTextHeight() {
        this.commitEdits();
        // Commits pending layout before measuring; getEditableContent makes no copy, so this
        // measures the active document.
        return new Integer(MathUtil.twipsToPixels(this.getEditableContent().measureTextHeight()));
    }

    private Object getTextWidth() {
        this.commitEdits();
        return new Integer(MathUtil.twipsToPixels(this.getEditableContent().measureTextWidth()));
    }

    private Object getHtmlText() {
        // With the html bit set returns the HTML source, otherwise the same plain text as the text
        // property.
        if ((this.flags & 0x2) != 0x0) {
            return this.getActiveContent().getHtmlSource();
        }
        return this.getActiveContent().getPlainText();
    }

    private Object getCondenseWhite() {
        if ((this.flags & 0x4) != 0x0) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Ignores anything but a String. With the html bit set the string is parsed as HTML, otherwise
     * it is stored as plain text; either way layout is invalidated.
     */
    private void setHtmlText(final Object o) {
        if (o.getClass() == String.class) {
            if ((this.flags & 0x2) != 0x0) {
                this.insertText((String)o);
            }
            else {
                this.applyText((String)o);
            }
            this.invalidateLayout();
        }
    }

    private Object getLength() {
        // Counts document nodes, the same count used for select-all on focus and for appending in
        // replaceSel.
        return new Integer(this.getActiveContent().getNodeCount());
    }

    private void setCondenseWhite(final Object o) {
        this.flags = BitUtil.setBit(this.flags, 4, ScriptRuntime.toBoolean(o));
    }

    private static Object addListenerStub() {
        return ScriptRuntime.UNDEFINED;
    }

    private static Object getFontList() {
        return ScriptRuntime.UNDEFINED;
    }

    private Object getNewTextFormatValue() {
        return this.getFormat();
    }

    private static Object removeListenerStub() {
        return ScriptRuntime.UNDEFINED;
    }

    /**
     * Removes whatever child sits at this field's depth in the parent; without a parent it does
     * nothing.
     */
    private Object removeTextField() {
        if (this.parent != null) {
            this.parent.removeChildAt(this.depth);
        }
        return ScriptRuntime.UNDEFINED;
    }

    private Object getTextFormat(final ArgList argList) {
        Object undefined = ScriptRuntime.UNDEFINED;
        final DocumentCursor activeContent = this.getActiveContent();
        // No arguments give the whole-document format, and one index i gives the range i to i+1,
        // so 3 gives 3 to 4. Two arguments give start to end; three or more return undefined.
        switch (argList.count) {
            case 1: {
                final int int32 = ScriptRuntime.toInt32(argList.get(0));
                undefined = activeContent.getRangeFormat(int32, int32 + 1);
                break;
            }
            case 2: {
                undefined = activeContent.getRangeFormat(ScriptRuntime.toInt32(argList.get(0)), ScriptRuntime.toInt32(argList.get(1)));
                break;
            }
            case 0: {
                undefined = activeContent.getWholeFormat();
                break;
            }
        }
        return undefined;
    }

    private Object replaceSel(final ArgList argList) {
        // Needs exactly one argument. Replaces the global selection range with the string, styled
        // by getFormat, and puts the caret just after it: selection 2 to 5 with "ab" replaces that
        // span and moves the caret to 4.
        if (argList.count == 1) {
            this.prepareEdit();
            final DocumentCursor editableContent = this.getEditableContent();
            int count = 0;
            int count2 = 0;
            final GlobalScope textState = Engine.getGlobalScope();
            count = textState.selectionObject.start;
            count2 = textState.selectionObject.end;
            // no selection: insert at the end of the text
            if (count == -1 || count2 == -1) {
                count = (count2 = editableContent.getNodeCount());
            }
            final String str = ScriptRuntime.toStr(argList.get(0));
            editableContent.insertStyled(count, count2, this.getFormat(), str);
            final int start = count + str.length();
            textState.selectionObject.setRange(start, start, true);
            this.invalidateLayout();
        }
        return ScriptRuntime.UNDEFINED;
    }

    private Object setNewTextFormat(final ArgList argList) {
        if (argList.count == 1) {
            final Object value = argList.get(0);
            // Accepts only a script object of kind 28, the kind setTextFormat also requires, and
            // stores a copy for later text; anything else is ignored.
            if (value instanceof ScriptObject && ((ScriptObject)value).getKind() == 28) {
                this.setFormat((TextStyleNode)value);
            }
        }
        return ScriptRuntime.UNDEFINED;
    }

    private Object setTextFormat(final ArgList argList) {
        Object undefined = ScriptRuntime.UNDEFINED;
        // Copies the document even before checking the arguments.
        this.prepareEdit();
        final DocumentCursor editableContent = this.getEditableContent();
        final int count = argList.count;
        if (count >= 1) {
            // The format is the last argument. One argument styles the whole text, two style index
            // i to i+1, and three style start to end. A format not of kind 28, or any other count,
            // changes nothing.
            switch (count) {
                case 1: {
                    final Object value = argList.get(0);
                    if (value instanceof ScriptObject && ((ScriptObject)value).getKind() == 28) {
                        final int b = 0;
                        editableContent.setStyle((TextStyleNode)value);
                        this.invalidateLayout();
                        break;
                    }
                    break;
                }
                case 2: {
                    final Object value2 = argList.get(1);
                    if (value2 instanceof ScriptObject && ((ScriptObject)value2).getKind() == 28) {
                        final int b2 = 0;
                        final int intValue = ScriptRuntime.toInt32(argList.get(0));
                        editableContent.setStyleRange(intValue, intValue + 1, (TextStyleNode)value2);
                        this.invalidateLayout();
                        break;
                    }
                    break;
                }
                case 3: {
                    final Object value3 = argList.get(2);
                    if (value3 instanceof ScriptObject && ((ScriptObject)value3).getKind() == 28) {
                        final int b3 = 0;
                        editableContent.setStyleRange(ScriptRuntime.toInt32(argList.get(0)), ScriptRuntime.toInt32(argList.get(1)), (TextStyleNode)value3);
                        this.invalidateLayout();
                        break;
                    }
                    break;
                }
            }
        }
        return undefined;
    }

    /**
     * Fills the field's own document from s with the active document as second argument; a stored
     * format, when present, is passed as the style. Marks nothing dirty, so callers must
     * invalidate layout.
     */
    private void applyText(final String s) {
        if (this.format != null) {
            this.content.applyStyleFrom(s, this.getActiveContent(), this.format);
        }
        else {
            this.content.setFrom(s, this.getActiveContent());
        }
    }

    private void clearText() {
        // Used by insertText to fill an empty content from the active document before parsing.
        this.applyText("");
    }

    /**
     * Reads fall back to the owner's shared document until the field has its own.
     */
    public final DocumentCursor getActiveContent() {
        if (this.content.isNull()) {
            return this.owner.children;
        }
        return this.content;
    }

    public final DocumentCursor getEditableContent() {
        // Returns the same document as getActiveContent and makes no copy; the setters here call
        // prepareEdit before changing it.
        return this.getActiveContent();
    }

    /**
     * Null clears the stored format; otherwise a copy is made through the global text-format
     * constructor, so later changes to the argument do not reach it.
     */
    private void setFormat(final TextStyleNode textStyleNode) {
        if (this.format != null) {
            this.format = null;
        }
        if (textStyleNode != null) {
            this.format = (TextStyleNode)Engine.getGlobalScope().getTextFormatConstructor().construct(new ArgList(null, 0));
            this.format.copyFrom(textStyleNode);
        }
    }

    private void prepareEdit() {
        // Copy on first write: when the field has no document yet, copies the owner's and requests
        // relayout; later calls do nothing.
        if (this.content.isNull()) {
            this.content.copyFrom(this.owner.children);
            this.invalidateLayout();
        }
    }

    /**
     * Clamps negative bounds to 0 but leaves the upper bound alone, so select(0,
     * Integer.MAX_VALUE) covers the whole text; copies the document if needed and invalidates
     * layout.
     */
    private void select(final int n, final int n2) {
        int n3;
        if ((n3 = n) < 0) {
            n3 = 0;
        }
        int n4;
        if ((n4 = n2) < 0) {
            n4 = 0;
        }
        this.prepareEdit();
        this.content.setRange(n3, n4);
        this.invalidateLayout();
    }

    public final void invalidateLayout() {
        // A layout change also needs a redraw, so the render bit is set too.
        this.flags |= 0x1;
        this.invalidateRendering();
        this.markDirty();
    }

    public final void invalidateRendering() {
        this.flags |= 0x8;
        this.markDirty();
    }

    public final void commitEdits() {
        // Runs only while bit 0x1 is set, laying out the field's document against the owner bounds
        // and the global selection, then clearing the bit. Measuring getters call it first so they
        // see current text.
        if ((this.flags & 0x1) != 0x0) {
            final ClipBounds clipBounds = new ClipBounds(Engine.getGlobalScope().selectionObject, this);
            this.content.computeLayout(this.owner.bounds, clipBounds);
            this.flags &= 0xFFFFFFFE;
        }
    }

    public final void flushLayout() {
        // Runs only while bit 0x8 is set: commits layout, then fills a new RenderNode at the
        // current vertical and horizontal scroll.
        if ((this.flags & 0x8) != 0x0) {
            this.commitEdits();
            final RenderNode layout = this.layout;
            this.layout = new RenderNode(this.verticalScroll);
            final ClipBounds clipBounds = new ClipBounds(Engine.getGlobalScope().selectionObject, this);
            final Rect rect = new Rect(this.owner.bounds);
            this.getEditableContent().apply(this.layout, rect, this.verticalScroll, this.horizontalScroll, clipBounds);
            // The dirty area gets the merged old and new areas, or only the new node's points the
            // first time, before the old node is flushed.
            if (layout != null) {
                this.addDirtyArea(new Rect(this.layout.mergeWith(layout)));
                layout.flushAll();
            }
            else {
                this.addDirtyArea(new Rect(this.layout.collectPoints()));
            }
            this.flags &= 0xFFFFFFF7;
        }
    }

    private boolean isSelectable() {
        // Requires both the field's selectable bit and globally enabled input.
        return (this.flags & 0x20) != 0x0 && Engine.getInputState().isEnabled();
    }

    /**
     * Maps the one-based script scroll to zero-based, with anything below 1 becoming 0.
     */
    private static int decrement(final int n) {
        if (n < 1) {
            return 0;
        }
        return n - 1;
    }

    private static int increment(final int n) {
        return n + 1;
    }
}

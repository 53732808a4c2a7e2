/*
 * Holds the state for one drawing pass over a widget. init takes the widget's first pending rect
 * as the raw dirty rect, converts it from twips to pixels for the snapped rect, and makes it the
 * base of the clip frame stack. pushFrame and popFrame narrow or restore that clip, and enter and
 * exit track the nesting depth. execute draws the widget's items into the current frame only at
 * depth zero, and reset clears every field for reuse.
 */
package unnamed;

public final class ScriptState {
    private Rect snappedDirtyRect = new Rect();
    private Rect dirtyRect = new Rect();
    private boolean strict;
    private Widget context;
    private ClipStack frameStack = new ClipStack();
    private int depth;
    private DirtyRectList pending = new DirtyRectList();

    public final void reset() {
        this.snappedDirtyRect.clear();
        this.dirtyRect.clear();
        this.strict = false;
        this.context = null;
        this.frameStack.clear();
        this.depth = 0;
        this.pending.clear();
    }

    public final void init(PooledState refillFlags, Widget widget) {
        this.depth = 0;
        this.strict = PooledState.isEnabled();

        Rect primaryRect = widget.getFirstPending();

        this.snappedDirtyRect = MathUtil.twipsToPixelsRect(primaryRect);
        this.dirtyRect = primaryRect;

        this.context = widget;

        this.frameStack.setBase(primaryRect);
    }

    public final void execute(PooledRenderer backgroundRenderer) {
        if ((this.depth == 0) && (backgroundRenderer != null)) {
            Rect rect = this.frameStack.current();
            this.context.drawItems(backgroundRenderer, rect);
        }
    }

    public final void enter() {
        this.depth += 1;
    }

    public final void exit() {
        this.depth -= 1;
    }

    public final boolean isInside() {
        if (this.depth > 0) {
            return true;
        }
        return false;
    }

    public final void pushFrame(Rect frame) {
        this.frameStack.push(frame);
    }

    public final void popFrame() {
        this.frameStack.pop();
    }
}

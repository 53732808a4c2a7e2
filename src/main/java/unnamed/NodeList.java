/*
 * Keeps display objects in a doubly linked list through their nextSibling and prevSibling fields,
 * ordered by descending depth from head to tail, with at most one live object per depth. Placement
 * goes through tryPlace, which reuses, removes or replaces what sits at the depth before
 * insertSorted links the new object in. Objects queued for unload or removal stay in the list, but
 * searches and depth collisions ignore them.
 */
package unnamed;

public final class NodeList {
    private DisplayObject head;
    private DisplayObject tail;
    public int size;

    /**
     * Returns true only when the object was newly linked in; if the existing object is reused by
     * copying the matrix, it returns false and onInserted is not called.
     */
    public final boolean tryPlace(DisplayObject existing, DisplayObject object, int ratio) {
        boolean reused = false;
        object.ratio = ratio;
        if (existing != null && !existing.isQueuedUnload() && !existing.isQueuedRemoval())
            if (!existing.isScriptCreated() && existing.isSameAs(object)) {
                if (!object.matrix.equals(existing.matrix))
                    existing.setMatrix(object.matrix);
                reused = true;
            } else if (existing.ratio <= ratio || existing.isScriptCreated()) {
                existing.removeFromParent();
            }
        boolean inserted = false;
        if (!reused &&
                (inserted = insertSorted(object)))
            object.onInserted();
        return inserted;
    }

    /**
     * Searches from the head, so the depth lookup stops as soon as it passes below the object's
     * depth.
     */
    public final boolean reposition(DisplayObject object, int ratio) {
        return tryPlace(find(object.depth, 1), object, ratio);
    }

    /**
     * The list is ordered by descending depth, so once a live object below the given depth is
     * seen, no later one can match and the loop stops early.
     */
    public final void removeMatching(int depth, int minRatio) {
        NodeCursor nodeCursor = iterator();
        while (!nodeCursor.isEmpty()) {
            DisplayObject displayObject;
            if (!(displayObject = nodeCursor.next()).isQueuedUnload() && !displayObject.isQueuedRemoval()) {
                int i;
                if ((i = displayObject.depth) == depth && (displayObject
                        .isScriptCreated() || displayObject.ratio < minRatio)) {
                    displayObject.removeFromParent();
                    continue;
                }
                if (i < depth)
                    break;
            }
        }
    }

    /**
     * Walks the whole list, because ratios are not ordered the way depths are.
     */
    public final void removeAbove(int ratio) {
        NodeCursor nodeCursor = iterator();
        while (!nodeCursor.isEmpty()) {
            DisplayObject displayObject;
            if (!(displayObject = nodeCursor.next()).isQueuedUnload() && !displayObject
                    .isScriptCreated() && displayObject.ratio > ratio) {
                displayObject.removeFromParent();
                continue;
            }
        }
    }

    public final DisplayObject findByName(String name) {
        NodeCursor nodeCursor = iterator();
        while (!nodeCursor.isEmpty()) {
            DisplayObject displayObject;
            if ((displayObject = nodeCursor.next()).isFocusableObject() && ((FocusableObject)displayObject)
                    .hasName() && ((FocusableObject)displayObject).name.equals(name))
                return displayObject;
        }
        return null;
    }

    public final void remove(DisplayObject object) {
        unlink(object);
    }

    // direction 0 searches from the tail, any other value from the head
    public final DisplayObject find(int depth, int direction) {
        boolean bool = false;
        if (direction == 0) {
            NodeQueue nodeQueue = reverseIterator();
            while (!bool && !nodeQueue.isEmpty()) {
                DisplayObject displayObject;
                if (!(displayObject = nodeQueue.pop()).isQueuedUnload() && !displayObject.isQueuedRemoval()) {
                    int i;
                    if ((i = displayObject.depth) == depth)
                        return displayObject;
                    if (i > depth)
                        bool = true;
                }
            }
        } else {
            NodeCursor nodeCursor = iterator();
            while (!bool && !nodeCursor.isEmpty()) {
                DisplayObject displayObject;
                if ((displayObject = nodeCursor.next()) != null) {
                    if (!displayObject.isQueuedUnload() && !displayObject.isQueuedRemoval()) {
                        int i;
                        if ((i = displayObject.depth) == depth)
                            return displayObject;
                        if (i < depth)
                            bool = true;
                    }
                    continue;
                }
                bool = true;
            }
        }
        return null;
    }

    private NodeCursor iterator() {
        return new NodeCursor(head);
    }

    public final NodeQueue reverseIterator() {
        return new NodeQueue(tail);
    }

    /**
     * Points an existing queue back at the tail, so it can be reused for a fresh backward pass
     * without allocating.
     */
    public final void resetIterator(NodeQueue queue) {
        queue.head = tail;
    }

    /**
     * Both objects are unlinked before either is reinserted, so neither insertSorted call meets a
     * live object at its new depth. If depth2 is empty, the first object just moves there.
     */
    public final void swapIndices(int depth1, int depth2) {
        DisplayObject first = find(depth1, 1);
        DisplayObject second = find(depth2, 1);
        unlink(first);
        if (second != null) {
            unlink(second);
            second.depth = depth1;
            insertSorted(second);
            second.markDirty();
        }
        first.depth = depth2;
        insertSorted(first);
        first.markDirty();
    }

    /**
     * The head holds the largest depth, so this is one above it; an empty list or a negative top
     * depth gives 0.
     */
    public final int nextIndex() {
        int i = -1;
        if (head != null)
            i = head.depth;
        if (i < 0)
            return 0;
        return i + 1;
    }

    /**
     * The object's own sibling links are left as they were; insertSorted overwrites both before
     * linking it in again.
     */
    private void unlink(DisplayObject object) {
        DisplayObject displayObject = object;
        if (displayObject.nextSibling != null)
            displayObject.nextSibling.prevSibling = displayObject.prevSibling;
        if (displayObject.prevSibling != null)
            displayObject.prevSibling.nextSibling = displayObject.nextSibling;
        if (head == displayObject)
            head = displayObject.nextSibling;
        if (tail == displayObject)
            tail = displayObject.prevSibling;
        size--;
    }

    /**
     * Skips nodes deeper than the object and links it in front of the first node that is not, or
     * at the tail if none is. A live node with the same depth blocks insertion, while a queued one
     * does not. For example, inserting depth 4 into 5, 3 places it between them.
     */
    private boolean insertSorted(DisplayObject object) {
        boolean inserted = false;
        int i = object.depth;
        NodeCursor nodeCursor = iterator();
        while (true) {
            DisplayObject displayObject;
            // The -16384 fallback is never compared, because a null node is handled first.
            int j = ((displayObject = nodeCursor.next()) != null) ? displayObject.depth : -16384;
            if (displayObject == null) {
                object.nextSibling = null;
                object.prevSibling = tail;
                if (tail != null)
                    tail.nextSibling = object;
                tail = object;
                if (head == null)
                    head = object;
                inserted = true;
                break;
            }
            if (j == i && !displayObject.isQueuedUnload() && !displayObject.isQueuedRemoval())
                break;
            if (j > i)
                continue;
            DisplayObject next = displayObject;
            DisplayObject prev = displayObject.prevSibling;
            object.nextSibling = next;
            object.prevSibling = prev;
            if (prev != null) {
                prev.nextSibling = object;
            } else {
                head = object;
            }
            if (next != null) {
                next.prevSibling = object;
            } else {
                tail = object;
            }
            inserted = true;
            break;
        }
        if (inserted)
            size++;
        return inserted;
    }
}

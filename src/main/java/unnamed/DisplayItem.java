/*
 * Pooled record for one run of label text to draw, holding bounds, flags, priority and opacity,
 * chained to the next record through nextItem. recycle pushes the item onto a static free list
 * capped by AppConfig.itemPoolLimit. obtain pops an item from that list or allocates a new one,
 * then overwrites every field.
 */
package unnamed;

public final class DisplayItem {
    public int index;
    public int opacity;
    public int flags;
    public String label;
    public int startTime;
    public int endTime;
    public int priority;
    public Rect bounds = new Rect();
    public DisplayItem nextItem;
    private static DisplayItem pool;
    private static int poolSize;

    public final void recycle() {
        if (poolSize < AppConfig.itemPoolLimit) {
            this.nextItem = pool;
            pool = this;
            poolSize++;
        }
    }

    /**
     * flags is rebuilt from zero, with flag2 and flag4 applied through BitUtil.setBit, so no flag
     * survives from an item's earlier use.
     */
    public static DisplayItem obtain(String label, int startTime, int endTime, Rect bounds, int index, boolean flag2, boolean flag4, int priority, int opacity) {
        DisplayItem item;
        if ((item = pool) == null) {
            item = new DisplayItem();
        } else {
            poolSize--;
        }
        item.index = index;
        item.flags = BitUtil.setBit(0, 2, flag2);
        item.flags = BitUtil.setBit(item.flags, 4, flag4);
        item.opacity = opacity;
        item.label = label;
        item.bounds.set(bounds);
        item.endTime = endTime;
        item.startTime = startTime;
        item.priority = priority;
        // For a freshly allocated item nextItem is null, so an empty pool stays empty. Clearing
        // nextItem afterwards stops the returned item from carrying the rest of the free list.
        pool = item.nextItem;
        item.nextItem = null;
        return item;
    }
}

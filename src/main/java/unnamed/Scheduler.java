package unnamed;

import java.util.Vector;

/**
 * The timer service Engine.getScheduler() returns (GlobalScope.pendingQueue): items (interval timers,
 * XMLSocket connections) are ticked with the current time once per engine tick.
 */
public final class Scheduler {

    /**
     * Scheduled items, in scheduling order.
     */
    private Vector items = new Vector();

    public final void schedule(ScheduledItem item) {
        // Null and already scheduled items are ignored, so onScheduled runs once per add.
        if (item != null && !this.items.contains(item)) {
            this.items.addElement(item);
            item.onScheduled(0);
        }
    }

    public final void cancel(ScheduledItem item) {
        this.items.removeElement(item);
    }

    /** Ticks every item; an item cancelled by an earlier one in the same tick is skipped. */
    public final void tick(long now) {
        if (this.items.isEmpty()) {
            return;
        }
        // Copies first, so schedule or cancel inside onTick cannot disturb the walk. Items added
        // during a tick wait for the next one.
        Object[] snapshot = new Object[this.items.size()];
        this.items.copyInto(snapshot);
        for (int i = 0; i < snapshot.length; i++) {
            if (this.items.contains(snapshot[i])) {
                ((ScheduledItem) snapshot[i]).onTick(now);
            }
        }
    }

    public final void clear() {
        this.items.removeAllElements();
    }
}

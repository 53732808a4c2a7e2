package unnamed;

/** An item ticked by the engine scheduler (Engine.getScheduler()): interval timers, sockets, playback progress. */
public interface ScheduledItem {

    /** Called when the item is scheduled. */
    void onScheduled(int n);

    /** Called once per engine tick with the current time in milliseconds. */
    void onTick(long nowMillis);
}

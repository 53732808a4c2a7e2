package unnamed;

/** An item ticked by the engine scheduler (Engine.getScheduler()): interval timers, sockets, playback progress. */
public interface ProgressListener2 {

    /** Called when the item is scheduled. */
    void reportProgress(int n);

    /** Called once per engine tick with the current time in milliseconds. */
    void reportBytes(long nowMillis);
}

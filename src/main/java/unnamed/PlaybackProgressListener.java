/*
 * Scheduled item that reports the media player's position to script as "onPlaybackProgress", at
 * most about once per second of tick time.
 */
package unnamed;

import javax.microedition.media.Player;

public final class PlaybackProgressListener implements ScheduledItem {
    private Context context;
    public Player player;
    private long lastReportTime;

    public PlaybackProgressListener(Context context) {
        this.context = context;
    }

    public final void onScheduled(int n) {
        // Resetting the time here delays the first report by at least a second after scheduling.
        this.lastReportTime = System.currentTimeMillis();
    }

    public final synchronized void onTick(long currentTime) {
        try {
            if (this.player != null && this.context != null && currentTime - this.lastReportTime > 1000L) {
                long mediaTime = this.player.getMediaTime();
                if (mediaTime != -1L) {
                    // getMediaTime is in microseconds, so 2,500,000 is reported as 2 seconds.
                    Object[] args = new Object[]{new Integer((int)(mediaTime / 1000000L))};
                    this.context.callFunction("onPlaybackProgress", args);
                }
                this.lastReportTime = currentTime;
            }
        }
        catch (IllegalStateException illegalStateException) {
            // The player throws this once it is closed. Dropping the reference makes later ticks
            // skip the report.
            this.player = null;
        }
    }
}

/*
 * Drives one video stream's script-visible state machine. Script calls reach invoke by their index
 * in getMethodNames. play resolves the URL, attaches the display and enqueues the stream with
 * MediaController, while pause, resume and close only change flags or state and ask the controller
 * to act. Player events come back through playerUpdate and become states via setState, which
 * updates the volatile state at once but posts onStateChange to PlaybackSession.config. The
 * progress listener is scheduled on STARTED and cancelled on stop, end, error or close.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * A VideoStream instance: one stream played through MediaController (MMAPI). Script methods: addListener,
 * removeListener, play(url), pause(), resume(), close(), getState(), getDuration(), getVideoWidth(),
 * getVideoHeight(); event onStateChange(state) with the VideoStream state constants, and onPlaybackProgress(seconds)
 * once a second while playing when AppConfig.videoProgress is on. A VideoWindow finds the stream through the
 * TrackedObject registered on the instance (bounds, visibility, volume, rotation). Where no player exists for the
 * stream (MicroEmulator has no video player) the stream goes to ERROR and then CLOSED.
 */
public final class MediaRequest extends EventSource implements PlayerListener {
    // VideoStream states
    static final int BUFFERING = 0;
    static final int CLOSED = 1;
    static final int CLOSING = 2;
    static final int OPENING = 3;
    static final int PAUSED = 4;
    static final int PLAYING = 5;
    static final int PLAY_END = 6;
    static final int STREAM_NOT_FOUND = 7;
    static final int ERROR = 8;
    static final int READY = 10;

    /** Read by MediaController. */
    public volatile int state = CLOSED;
    public int volume = 100;
    /**
     * Written together under the instance lock in setBounds, so a reader that also synchronizes on
     * this stream sees all four values from one call.
     */
    public int x, y, width, height;
    public int rotation;
    public String url;
    /** Links of MediaController's waiting list. */
    public MediaRequest next, previous;

    private final VideoDisplay display;
    /**
     * Volatile so readers of isPlayRequested and isStopRequested on other threads see the latest
     * write made by script calls.
     */
    private volatile boolean playRequested;
    private volatile boolean visible = true;
    /**
     * Stays null unless AppConfig.videoProgress is on when registerConstants runs; startProgress
     * and stopProgress then do nothing.
     */
    private PlaybackProgressListener progress;

    /** The object a VideoWindow finds on the instance (_uniqueId / _objPtr): forwards to this stream. */
    private final TrackedObject window = new TrackedObject() {
        public void setBounds(int bx, int by, int bw, int bh) {
            synchronized (MediaRequest.this) {
                x = bx;
                y = by;
                width = bw;
                height = bh;
            }
            // The controller is called after the synchronized block ends, so the stream's lock is
            // not held during that call.
            MediaController.instance.onRequestBoundsChanged(MediaRequest.this);
        }

        public void setVisible(boolean b) {
            visible = b;
            MediaController.instance.onRequestVisibilityChanged(MediaRequest.this);
        }

        public void setVolumeLevel(int level) {
            volume = level;
            MediaController.instance.onRequestVolumeChanged(MediaRequest.this);
        }

        public void setRotationDegrees(int degrees) {
            // Rotation is only stored; unlike the other setters it does not notify the controller.
            rotation = degrees;
        }
    };

    public MediaRequest(Context scriptContext, VideoDisplay display) {
        super(scriptContext);
        this.display = display;
    }

    public final String getName() {
        return null;
    }

    public final String[] getMethodNames() {
        return new String[] { "addListener", "removeListener", "play", "pause", "resume", "close", "getState",
                "getDuration", "getVideoWidth", "getVideoHeight" };
    }

    public final void registerConstants(Context context) {
        super.registerConstants(context);
        window.register(context);
        if (AppConfig.videoProgress) {
            progress = new PlaybackProgressListener(context);
        }
    }

    public final Object invoke(int id, ArgList args) {
        // Ids are positions in getMethodNames, from 0 for addListener through 9 for
        // getVideoHeight.
        switch (id) {
        case 0:
            addHandler(args);
            break;
        case 1:
            return removeHandler(args);
        case 2:
            return play(args.count > 0 ? args.get(0) : ScriptRuntime.UNDEFINED) ? Boolean.TRUE : Boolean.FALSE;
        case 3:
            // Pause and resume only set the request flag; the PAUSED or PLAYING state arrives
            // later through playerUpdate.
            playRequested = false;
            MediaController.instance.onRequestChanged(this);
            break;
        case 4:
            playRequested = true;
            MediaController.instance.onRequestChanged(this);
            break;
        case 5:
            close();
            break;
        case 6:
            return new Integer(state);
        case 7:
        case 8:
        case 9:
            // Duration, width and height are read from the indent, fontSize and leftMargin fields
            // that fillMediaInfo fills; when it returns false the result is undefined.
            TextFormatState info = new TextFormatState();
            if (MediaController.instance.fillMediaInfo(info)) {
                return new Integer(id == 7 ? info.indent : id == 8 ? info.fontSize : info.leftMargin);
            }
            break;
        }
        return ScriptRuntime.UNDEFINED;
    }

    /** The player URL of a script URL: "./x" in the storage folder, a bare name in the video folder. */
    private static String resolve(String source) throws Exception {
        // For example "./a.3gp" becomes rootPath plus "a.3gp", and "a.3gp" becomes videoPath plus
        // "a.3gp" when videoPath is set; anything with "://", or a bare name without videoPath,
        // goes through Url.valueOf, and an exception there makes play report STREAM_NOT_FOUND.
        if (source.startsWith("./")) {
            return AppConfig.rootPath + source.substring(2);
        }
        if (source.indexOf("://") < 0 && AppConfig.videoPath != null) {
            return AppConfig.videoPath + source;
        }
        return Url.valueOf(source).getUrl();
    }

    private boolean play(Object source) {
        int now = state;
        if (source == ScriptRuntime.UNDEFINED || source == null) {
            // play again what is open
            if (now == CLOSED || now == CLOSING || url == null) {
                return false;
            }
            playRequested = true;
            MediaController.instance.onRequestRefresh(this);
            return true;
        }
        // A new URL is accepted only from CLOSED; play("b") while PLAYING returns false and leaves
        // url unchanged.
        if (now != CLOSED) {
            return false;
        }
        try {
            url = resolve(ScriptRuntime.toStr(source));
        } catch (Exception e) {
            // Each setState posts its own event, so listeners see the failure state and then
            // CLOSED.
            setState(STREAM_NOT_FOUND);
            setState(CLOSED);
            return false;
        }
        if (!MediaController.instance.attachDisplay(display)) {
            setState(ERROR);
            setState(CLOSED);
            return false;
        }
        // The flag is set before OPENING and enqueueing, so the request to play is already
        // recorded when the controller picks the stream up.
        playRequested = true;
        setState(OPENING);
        MediaController.instance.enqueueRequest(this);
        return true;
    }

    private void close() {
        int now = state;
        if (now == CLOSED || now == CLOSING) {
            return;
        }
        setState(CLOSING);
        // Otherwise the state stays CLOSING until a CLOSED player event reaches playerUpdate.
        if (MediaController.instance.replaceIfCurrent(this)) {
            // it was still waiting: nothing was opened
            setState(CLOSED);
        }
    }

    public final boolean isPlayRequested() {
        return playRequested;
    }

    public final boolean isStopRequested() {
        return !playRequested;
    }

    public final boolean isVisible() {
        return visible;
    }

    /** Player events (from MediaController and the player): they become VideoStream states. */
    public final void playerUpdate(Player player, String event, Object data) {
        if (PlayerListener.STARTED.equals(event)) {
            startProgress(player);
            setState(PLAYING);
        } else if (PlayerListener.STOPPED.equals(event)) {
            stopProgress();
            setState(PAUSED);
        } else if ("bufferingStarted".equals(event)) {
            setState(BUFFERING);
        } else if ("bufferingStopped".equals(event)) {
            // End of buffering goes to PLAYING if play is still requested, otherwise to READY.
            setState(playRequested ? PLAYING : READY);
        } else if (PlayerListener.END_OF_MEDIA.equals(event)) {
            stopProgress();
            setState(PLAY_END);
            // After end of media or an error the controller is asked to re-examine this stream.
            MediaController.instance.onRequestChanged(this);
        } else if (PlayerListener.ERROR.equals(event)) {
            stopProgress();
            setState(ERROR);
            MediaController.instance.onRequestChanged(this);
        } else if (PlayerListener.CLOSED.equals(event)) {
            stopProgress();
            setState(CLOSED);
        }
    }

    private void startProgress(Player player) {
        final PlaybackProgressListener p = progress;
        if (p != null) {
            p.player = player;
            // Scheduling is posted rather than done here, so within this class the scheduler is
            // used only from posted runnables.
            PlaybackSession.config.post(new Runnable() {
                public final void run() {
                    Engine.getScheduler().schedule(p);
                }
            });
        }
    }

    private void stopProgress() {
        final PlaybackProgressListener p = progress;
        // With no player set nothing is running, so several stop events after one start post a
        // single cancel.
        if (p != null && p.player != null) {
            p.player = null;
            PlaybackSession.config.post(new Runnable() {
                public final void run() {
                    Engine.getScheduler().cancel(p);
                }
            });
        }
    }

    /** Sets the state and tells the listeners on the script thread. */
    private void setState(final int newState) {
        // Repeating the current state fires nothing; for example BUFFERING twice gives one
        // onStateChange.
        if (state == newState) {
            return;
        }
        // State is updated on the calling thread at once, so a getState or close right after sees
        // it even before the posted event runs.
        state = newState;
        PlaybackSession.config.post(new Runnable() {
            public final void run() {
                fireEvent("onStateChange", new Object[] { new Integer(newState) });
            }
        });
    }
}

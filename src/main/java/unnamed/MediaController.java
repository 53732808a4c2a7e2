/*
 * Carries out player work for video requests on one background thread started at class load, while
 * other threads only record what is wanted. The first MediaRequest handed in becomes current, and
 * later ones wait in a doubly linked list until closePlayer promotes the head. Notifier methods
 * set bits in pendingFlags and call notifyAll under the instance lock. run snapshots those bits,
 * opens, closes, starts or stops the player according to the current request's state, and then
 * reapplies layout, visibility or volume. Opening checks for a close request between its blocking
 * steps.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Video playback controller; player commands are carried out on its own thread.
 */
public final class MediaController implements Runnable {

	// request flags
	private static final int FLAG_RUNNING = 1;

	private static final int FLAG_WAKE_UP = 2;

	private static final int FLAG_LAYOUT = 4;

	private static final int FLAG_VISIBILITY = 8;

	private static final int FLAG_VOLUME = 0x10;

	private static final int FLAG_STATE = 0x20;

	/**
	 * Holds the extra initDisplayMode bit (1 << 8), set only when AppConfig.videoBuffering is on
	 * and the microedition.platform property begins with one vendor prefix.
	 */
	private static final int vendorDisplayModeFlag;

	private int pendingFlags = FLAG_RUNNING;

	private Player player;

	private VideoControl videoControl;

	private VolumeControl volumeControl;

	private VideoDisplay display;

	private MediaRequest currentRequest;

	/**
	 * These are the head and the tail of the waiting requests, which are linked through
	 * MediaRequest.next and previous.
	 */
	private MediaRequest pendingRequest;

	private MediaRequest tailRequest;

	public static MediaController instance = new MediaController();

	static {
		(new Thread(instance)).start();
		vendorDisplayModeFlag = (AppConfig.videoBuffering && System.getProperty("microedition.platform").startsWith("SonyEricsson")) ? 1 << 8 : 0;
	}

	public final void run() {
		while ((pendingFlags & FLAG_RUNNING) != 0) {
			int flags;
			synchronized (this) {
				flags = pendingFlags;
				// Clears every bit except FLAG_RUNNING. Without FLAG_WAKE_UP the thread waits and
				// then runs this pass with the older snapshot, so work signalled during the wait
				// is done on the next pass.
				pendingFlags &= ~(FLAG_WAKE_UP | FLAG_LAYOUT | FLAG_VISIBILITY | FLAG_VOLUME | FLAG_STATE);
				if ((flags & FLAG_WAKE_UP) == 0) {
					try {
						wait();
					} catch (InterruptedException x) {
					}
				}
			}
			if ((flags & (FLAG_STATE)) != 0) {
				switch (currentRequest.state) {
				case MediaRequest.OPENING:
					openPlayer();
					break;
				case MediaRequest.CLOSING:
				case MediaRequest.PLAY_END:
				case MediaRequest.STREAM_NOT_FOUND:
				case MediaRequest.ERROR:
					closePlayer();
					break;
				default:
					// In other states an existing player is only moved between started and
					// prefetched, to match what the request asks for.
					if (player != null) {
						if (currentRequest.isPlayRequested() && player.getState() != Player.STARTED) {
							startPlayer();
						} else if (currentRequest.isStopRequested() && player.getState() != Player.PREFETCHED) {
							stopPlayer();
						}
					}
					break;
				}
			}
			// Layout, visibility and volume need both a request and a player; the notifiers set
			// these bits only while a player exists.
			if (currentRequest == null || player == null) {
				continue;
			}
			if ((flags & (FLAG_LAYOUT)) != 0) {
				applyDisplayLayout();
			}
			if ((flags & (FLAG_VISIBILITY)) != 0) {
				setVideoVisible(currentRequest.isVisible());
			}
			if ((flags & (FLAG_VOLUME)) != 0) {
				applyVolume();
			}
		}
	}

	public final synchronized void enqueueRequest(MediaRequest request) {
		if (currentRequest == null) {
			pendingFlags |= (FLAG_WAKE_UP | FLAG_STATE);
			currentRequest = request;
			notifyAll();
		} else {
			linkRequest(request);
		}
	}

	/**
	 * For a request that is not current, removes it from the waiting list and returns true; for
	 * the current one, schedules a state pass and returns false.
	 */
	public final synchronized boolean replaceIfCurrent(MediaRequest request) {
		if (request != currentRequest) {
			unlinkRequest(request);
			return true;
		}
		pendingFlags |= (FLAG_WAKE_UP | FLAG_STATE);
		notifyAll();
		return false;
	}

	public final synchronized void onRequestChanged(MediaRequest request) {
		if (request == currentRequest) {
			pendingFlags |= (FLAG_WAKE_UP | FLAG_STATE);
			notifyAll();
		}
	}

	public final synchronized void onRequestRefresh(MediaRequest request) {
		if (request == currentRequest) {
			pendingFlags |= (FLAG_WAKE_UP | FLAG_STATE);
			notifyAll();
		}
	}

	public final synchronized void onRequestBoundsChanged(MediaRequest request) {
		if (request == currentRequest && player != null) {
			pendingFlags |= (FLAG_WAKE_UP | FLAG_LAYOUT);
			notifyAll();
		}
	}

	public final synchronized void onRequestVisibilityChanged(MediaRequest request) {
		if (request == currentRequest && player != null) {
			pendingFlags |= (FLAG_WAKE_UP | FLAG_VISIBILITY);
			notifyAll();
		}
	}

	public final synchronized void onRequestVolumeChanged(MediaRequest request) {
		if (request == currentRequest && player != null) {
			pendingFlags |= (FLAG_WAKE_UP | FLAG_VOLUME);
			notifyAll();
		}
	}

	private void applyVolume() {
		int level = currentRequest.volume;
		if (volumeControl != null) {
			try {
				volumeControl.setLevel(level);
			} catch (Throwable x) {
			}
		}
	}

	private void setVideoVisible(boolean visible) {
		if (videoControl == null || display == null) {
			return;
		}
		try {
			videoControl.setVisible(visible);
			display.showVideo(visible && videoControl != null);
		} catch (Throwable x) {
			videoControl = null;
			display.showVideo(false);
			reportError();
		}
	}

	private void applyDisplayLayout() {
		if (videoControl == null || display == null) {
			return;
		}
		try {
			final int dstW = currentRequest.width;
			final int dstH = currentRequest.height;
			final int locX = currentRequest.x;
			final int locY = currentRequest.y;
			// A zero width or height shrinks the video to a zero-size area at the origin.
			if (dstW != 0 && dstH != 0) {
				if (AppConfig.portrait) {
					videoControl.setDisplayLocation(locX, locY);
					videoControl.setDisplaySize(dstW, dstH);
				} else {
					// Landscape turns the box a quarter turn: with display width 320 and x 10, y
					// 20, w 100, h 50, the location is (250, 10) and the size is 50 by 100.
					videoControl.setDisplayLocation(display.getWidth() - locY - dstH, locX);
					videoControl.setDisplaySize(dstH, dstW);
				}
			} else {
				videoControl.setDisplayLocation(0, 0);
				videoControl.setDisplaySize(0, 0);
			}
			// Passes the bounds that the control reports, not the requested ones, on to the
			// display.
			display.setVideoBounds(videoControl.getDisplayX(), videoControl.getDisplayY(), videoControl.getDisplayWidth(), videoControl.getDisplayHeight());
			display.setVideoActive(true);
		} catch (Throwable x) {
			reportError();
		}
	}

	/**
	 * The display can be swapped only while no player exists; with a player, this returns whether
	 * the given display is already attached.
	 */
	public final synchronized boolean attachDisplay(VideoDisplay display) {
		if (player == null) {
			this.display = display;
			return true;
		}
		return this.display == display;
	}

	public final synchronized boolean fillMediaInfo(TextFormatState info) {
		try {
			if (player == null || videoControl == null)
				return false;
			long value = player.getDuration();
			// Duration arrives in microseconds, so 95,500,000 becomes 95 seconds, and the
			// unknown-time marker is copied unconverted. Results go into indent, fontSize and
			// leftMargin.
			info.indent = value != Player.TIME_UNKNOWN ? (int)(value / 1000000L) : (int)value;
			info.fontSize = videoControl.getSourceWidth();
			info.leftMargin = videoControl.getSourceHeight();
			return true;
		} catch (IllegalStateException x) {
			return false;
		}
	}

	private int rotationCode() {
		int rotation = currentRequest.rotation;
		if (!AppConfig.portrait) {
			// Landscape adds a quarter turn, so rotation 0 becomes 90 and code 5, and 270 wraps to
			// 0 and code 0; any angle other than 90, 180 or 270 gives 0.
			rotation = (rotation + 90) % 360;
		}
		switch (rotation) {
		case 90:
			return 5;
		case 180:
			return 3;
		case 270:
			return 6;
		default:
			return 0;
		}
	}

	private void openPlayer() {
		String source;
		try {
			if (display != null) {
				source = resolveSource();
				if ((player = Manager.createPlayer(source)) == null) // MicroEmulator has no player for a locator
					throw new MediaException(source);
			} else {
				reportError();
			}
			if (isCloseRequested()) {
				return;
			}
			if (player == null) {
				return;
			}
			if (!waitForRealize()) {
				reportError();
				return;
			}
			if (isCloseRequested()) {
				return;
			}
			player.prefetch();
			if (isCloseRequested()) {
				return;
			}
			synchronized (this) {
				videoControl = (VideoControl) player.getControl("VideoControl");
				if (videoControl != null) {
					// The rotation code sits from bit 4 up, so landscape with rotation 0 adds 0x50
					// to the mode.
					videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO | vendorDisplayModeFlag | (rotationCode() << 4), display);
				}
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
			}
			applyDisplayLayout();
			// Without videoBuffering the video is shown during start and then hidden if the
			// request is not visible; with it, visibility follows the request from the outset.
			setVideoVisible(!AppConfig.videoBuffering || currentRequest.isVisible());
			applyVolume();
			if (isCloseRequested()) {
				return;
			}
			player.start();
			player.addPlayerListener(currentRequest);
			// The request is told STARTED directly, because its listener is added only after
			// start.
			currentRequest.playerUpdate(player, PlayerListener.STARTED, null);
			if (!AppConfig.videoBuffering) {
				if (!currentRequest.isVisible()) {
					setVideoVisible(false);
				}
			}
		} catch (Throwable x) {
			reportError();
		}
	}

	private boolean waitForRealize() {
		RealizeThread task = new RealizeThread(this, player);
		(new Thread(task)).start();
		// Realization runs on a RealizeThread, while this thread waits on its own monitor and
		// checks again after each wake-up. Once a close is requested, it allows one more wait of
		// up to 10 seconds, then gives up, drops the player and reports failure.
		while (task.isRealizing()) {
			if (isCloseRequested()) {
				synchronized (this) {
					try {
						wait(10000L);
					} catch (InterruptedException x) {
					}
				}
				if (task.isRealizing()) {
					task.requestClose();
					player = null;
					return false;
				}
			} else {
				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException x) {
					}
				}
			}
		}
		if (player.getState() == Player.REALIZED) {
			return true;
		}
		return false;
	}

	private void closePlayer() {
		final Player oldPlayer = player;
		final MediaRequest callback = currentRequest;
		try {
			synchronized (this) {
				// Promotes the next waiting request and asks for a state pass depending on whether
				// one exists. Clearing the player and its controls under the lock means other
				// synchronized methods see either the full player or none.
				pendingFlags = BitUtil.setBit(pendingFlags, FLAG_WAKE_UP | FLAG_STATE, pendingRequest != null);
				currentRequest = pendingRequest;
				unlinkRequest(pendingRequest);
				// hide the video before the player is released
				try {
					if (videoControl != null) {
						videoControl.setVisible(false);
					}
				} catch (Throwable x) {
				}

				if (display != null) {
					display.showVideo(false);
				}
				videoControl = null;
				volumeControl = null;
				player = null;
			}
			if (oldPlayer != null) {
				oldPlayer.removePlayerListener(callback);
				try {
					// Each step checks the state the previous step left, walking the player down
					// from started to closed.
					if (oldPlayer.getState() == Player.STARTED) {
						oldPlayer.stop();
					}
				} catch (MediaException x) {
				}
				try {
					if (oldPlayer.getState() == Player.PREFETCHED) {
						oldPlayer.deallocate();
					}
				} catch (IllegalStateException x) {
				}
				try {
					if (oldPlayer.getState() == Player.REALIZED || oldPlayer.getState() == Player.UNREALIZED) {
						oldPlayer.close();
					}
				} catch (Throwable x) {
				}
			}
		} catch (Throwable x) {
		} finally {
			// The old request always gets CLOSED, even when teardown threw.
			callback.playerUpdate(oldPlayer, PlayerListener.CLOSED, null);
		}
	}

	private void startPlayer() {
		try {
			player.start();
		} catch (Throwable x) {
			reportError();
		}
	}

	private void stopPlayer() {
		try {
			player.stop();
		} catch (Throwable x) {
			reportError();
		}
	}

	private String resolveSource() {
		try {
			// Code 2 (http) has its body read for a control URL, and code 3 (rtsp) gets the
			// suffix. Any other code, or an exception while classifying, falls through to the file
			// check.
			switch (Url.getProtocolEnum(currentRequest.url)) {
			case 2:
				return fetchHttpSource();
			case 3:
				return appendSuffix();
			}
		} catch (Exception x) {
		}
		return checkFileExists();
	}

	private String appendSuffix() {
		return (new StringBuffer()).append(currentRequest.url).append(AppConfig.authenticationData).toString();
	}

	private String checkFileExists() {
		String path = currentRequest.url;
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(path);
			// Returns null only for a file confirmed missing; an IOException on open returns the
			// URL unchanged.
			if (!fc.exists()) {
				path = null;
			}
		} catch (IOException x) {
		} finally {
			if (fc != null) {
				try {
					fc.close();
				} catch (IOException x) {
				}
			}
		}
		return path;
	}

	private String fetchHttpSource() {
		HttpConnection connection = null;
		InputStream is = null;
		String url = null;
		try {
			connection = HttpClient.openGet(currentRequest.url);
			int code = connection.getResponseCode();
			if (code != HttpConnection.HTTP_OK) {
				throw new IOException((new StringBuffer()).append("HTTP response code: ").append(code).toString());
			}
			if ((is = connection.openInputStream()) == null) {
				throw new IOException((new StringBuffer()).append("null input stream for: ").append(currentRequest.url).toString());
			}
			final String charEncoding = connection.getEncoding();
			// Decodes the body with the response encoding, or the platform default when none is
			// given. Any failure leaves url null, so null is returned.
			final byte[] bytes = StreamCopier.readAll(is, null);
			try {
				if (charEncoding == null) {
					url = extractControlUrl(new String(bytes));
				} else {
					url = extractControlUrl(new String(bytes, charEncoding));
				}
			} catch (UnsupportedEncodingException x) {
			} catch (Exception x) {
			}
		} catch (IOException x) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException x) {
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException x) {
			}
		}
		return url == null ? null : (new StringBuffer()).append(url).append(AppConfig.authenticationData).toString();
	}

	private static String extractControlUrl(final String sdp) {
		int start = sdp.indexOf("a=control:") + "a=control:".length();
		int videoStart = sdp.indexOf("m=video");
		int audioStart = sdp.indexOf("m=audio");
		// Accepts the first a=control: line only if it comes before the first m=video and m=audio
		// lines; for example, "a=control:abc\r\nm=video 0" gives start 10 and returns abc.
		if (start >= "a=control:".length() && (videoStart < 0 || start <= videoStart) && (audioStart < 0 || start <= audioStart)) {
			int i = start + 1;
			while (!(sdp.charAt(i) == '\r') && !(sdp.charAt(i) == '\n')) {
				i++;
			}
			return sdp.substring(start, i);
		}
		throw new RuntimeException((new StringBuffer()).append("Not supported SDP file format. ").append(sdp).toString());
	}

	private void reportError() {
		if (currentRequest != null) {
			currentRequest.playerUpdate(player, PlayerListener.ERROR, null);
		}
	}

	private boolean isCloseRequested() {
		if (currentRequest.state == 2) {
			return true;
		}
		return false;
	}

	private synchronized void unlinkRequest(MediaRequest list) {
		if (list == null) {
			return;
		}
		// Moves the head and the tail past the node before joining its neighbours and detaching
		// it.
		if (list == pendingRequest) {
			pendingRequest = pendingRequest.next;
		}
		if (list == tailRequest) {
			tailRequest = tailRequest.previous;
		}
		if (list.previous != null) {
			list.previous.next = list.next;
		}
		if (list.next != null) {
			list.next.previous = list.previous;
		}
		list.next = null;
		list.previous = null;
	}

	private synchronized void linkRequest(MediaRequest list) {
		if (list == null) {
			return;
		}
		// Appends at the tail, and sets the head only when the list was empty.
		if (tailRequest != null) {
			list.previous = tailRequest;
			tailRequest.next = list;
		}
		if (pendingRequest == null) {
			pendingRequest = list;
		}
		tailRequest = list;
	}
}

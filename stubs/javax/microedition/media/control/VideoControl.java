/*
 * Stand-in for the MMAPI (JSR-135) VideoControl, which MicroEmulator 2.0.4 lacks: the members
 * MediaController calls. MicroEmulator has no video player, so no Player ever hands one out.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {

	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws javax.microedition.media.MediaException;

	void setVisible(boolean visible);

	int getDisplayX();

	int getDisplayY();

	int getDisplayWidth();

	int getDisplayHeight();

	int getSourceWidth();

	int getSourceHeight();
}

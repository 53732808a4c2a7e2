/*
 * Runs the player as a MIDlet. The first startApp loads the settings, installs the graphic
 * resources, creates the SwfLauncher and the storage root, and then either opens a movie file or
 * hands control to AppController. Later startApp and pauseApp calls only forward play and pause
 * requests to the player's platform, and only when AppConfig.onMidletCallbacks is set. fromFile
 * records which start path was taken, so quit either ends the MIDlet or returns to AppController.
 */
package com.quadarix.hosts.cldc;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppConfig;
import unnamed.AppController;
import unnamed.FileUtil;
import unnamed.GraphicResources;
import unnamed.SwfLauncher;

public class SwfMidlet extends MIDlet {

    /**
     * Null until the first startApp creates it, so a non-null value marks later startApp calls as
     * resumes.
     */
    public SwfLauncher player;
    public boolean fromFile;

    public void destroyApp(boolean unconditional) {
        GraphicResources.uninstall();
    }

    public void pauseApp() {
        if (player != null && AppConfig.onMidletCallbacks) {
            player.platform.requestPause();
        }
    }

    public void startApp() throws MIDletStateChangeException {
        String path;
        long timeStart = System.currentTimeMillis();
        try {
            if (player != null) {
                if (AppConfig.onMidletCallbacks) {
                    player.platform.requestPlay();
                }
            } else {
                // init variables
                AppConfig.loadConfig(this);
                GraphicResources.install();
                player = new SwfLauncher(this,
                        Display.getDisplay(this));
                // prepareStorage reports failure as false. Throwing here sends that failure to the
                // catch below, which ends the MIDlet.
                if (!prepareStorage())
                    throw new IOException("cannot make " + AppConfig.rootPath);
                // prefer the local file
                if ((path = findSwfPath()) != null) {
                    fromFile = true;
                    player.loadUrl(path);

                } else {
                    AppController.setMidlet(this);
                    AppController.start();
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            // a start that failed ends the MIDlet (as a movie that cannot be opened does): a new start tries again
            destroyApp(true);
            notifyDestroyed();
        }
    }

    /** Finds the .swf file to open */
    private static String findSwfPath() {
        // Lookup order: the swfFile system property as given. Otherwise AppConfig.swfFile under
        // AppConfig.rootPath if that file exists, else the same name under /res/, or the bare name
        // if opening the connection throws IOException. When neither is set the result is null.
        String path = System.getProperty("swfFile");
        if (path == null) {
            path = AppConfig.swfFile;
            if (path != null) {
                String file = path;
                FileConnection fc = null;
                path = AppConfig.rootPath + file;
                try {
                    fc = (FileConnection) Connector.open(path);
                    if (fc.exists())
                        return path;
                    path = "/res/" + file;
                } catch (IOException ex) {
                    path = file;
                } finally {
                    // Runs on every exit from the try, including the early return, so the
                    // connection is closed in each case. A failing close is ignored.
                    try {
                        if (fc != null)
                            fc.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
        return path;
    }

    /** Ensures writable root folder exists */
    private static boolean prepareStorage() {
        try {
            // Any IOException or SecurityException makes the result false.
            if (!FileUtil.fileExists(AppConfig.rootPath))
                FileUtil.createFile(AppConfig.rootPath);
            return true;
        } catch (IOException ex) {
        } catch (SecurityException ex) {
        }
        return false;
    }

    public final void quit() {
        // A movie opened from a file ends the MIDlet on quit. Otherwise AppController is started
        // again with this MIDlet.
        if (fromFile) {
            destroyApp(true);
            notifyDestroyed();
        } else {
            AppController.setMidlet(this);
            AppController.start();
        }
    }
}

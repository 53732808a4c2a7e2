/*
 * Downloads an update from a URL to a file path on a background thread while a progress form is
 * shown, then replaces the screen with an alert. startUpdate shows the form and starts the thread.
 * runUpdate copies the document, feeding byte progress into the form, and shows an info alert when
 * the loader reports a nonzero length or an error alert with the exception message otherwise.
 * Dismissing that alert destroys the player controller.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

final public class UpdateDialog implements CommandListener {

    public UpdateDialog(MIDlet midlet, String url, String path, PlayerController shell) {
        this.midlet = midlet;
        this.url = url;
        this.path = path;
        this.updater = shell;
    }

    private MIDlet midlet;
    private String url, path;
    private PlayerController updater;

    public final void commandAction(Command command, Displayable d) {
        if (command == Alert.DISMISS_COMMAND) {
            updater.destroy();
        }
    }

    public final void startUpdate() {
        final ProgressForm progress = new ProgressForm("Mise à jour",
                "Veuillez patienter...", null);
        
        Display.getDisplay(midlet).setCurrent(progress);

        // The copy runs off the calling thread, so startUpdate returns as soon as the form is
        // shown.
        new Thread(new Runnable() {
            public void run() {
                performUpdate(UpdateDialog.this, progress);
            }
        }).start();
    }
    
    private void runUpdate(final ProgressForm progress) {
        CachedLoader loader = PlayerController.openAndPrepare(url);
        Alert alert = null;

        try {
            ProgressListener listener = new ProgressListener() {

                public void onProgress(long numerator, long denominator)
                        throws IOException {
                    progress.setProgress((int)numerator, (int)denominator);
                }

                public void onComplete() {
                }

                public void onError(Throwable t) {
                }
            };

            FileUtil.copyDocument(loader, path, listener);

            // A zero length counts as a failed download; the IOException thrown here is caught
            // below, so it also ends in the error alert.
            if (loader.getLength() != 0) {
                alert = new Alert("Mise à jour",
                        "Mise à jour terminée. Veuillez S.V.P. redémarrer.",
                        null, AlertType.INFO);
            } else
                throw new IOException("Le téléchargement a échoué.");
        } catch (Exception error) {
            alert = new Alert("Erreur", error.getMessage(), null,
                    AlertType.ERROR);
        }

        // Registering this object routes the alert's dismiss command to commandAction, which
        // destroys the controller.
        alert.setCommandListener(UpdateDialog.this);
        
        // no timeout for infoscreen
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert);
    }
    
    public static void performUpdate(UpdateDialog dialog, ProgressForm progress) {
        dialog.runUpdate(progress);
    }

    
}

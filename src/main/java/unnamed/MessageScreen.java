/*
 * Shows a full-screen message with up to two soft-key labels, drawn into the GameCanvas off-screen
 * buffer. The constructor sets up in a fixed order: it picks a background by screen height, places
 * labels by mode, chooses the focused label, wraps the text, then paints once. Key presses either
 * move the focus and repaint, or report a soft-key value of 256 (left) or 512 (right) to the
 * TextResources object.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MessageScreen extends GameCanvas {

    /**
     * Selects the labels: modes 0, 2 and 4 get left string 0, mode 1 gets left string 2, and modes
     * 1 to 4 get right string 1, so mode 0 has only a left label and mode 3 only a right one.
     */
    private final int mode;
    private final String message;
    private TextResources strings;
    private String leftLabel, rightLabel;
    private int leftX, rightX, buttonY;
    private int leftWidth, rightWidth;
    private Image background;
    /**
     * 256 marks the left label and 512 the right one; it stays 0 when neither label exists.
     */
    private int focus;
    /**
     * Holds the start index of each wrapped line after the first, followed by the end index of the
     * text.
     */
    private int[] lineEnds;
    private final Font boldFont = Font.getFont(32, 1, 8);
    private final int boldFontHeight = boldFont.getHeight();
    private final Font font = Font.getFont(32, 0, 8);
    private final int fontHeight = font.getHeight();
    private final int spaceWidth = font.stringWidth(" ");

    public MessageScreen(int mode, String message, TextResources strings) {
        // Passing false keeps key events flowing to keyPressed.
        super(false);
        this.mode = mode;
        this.message = message;
        this.strings = strings;
        // Comes before the layout steps so that the getWidth and getHeight calls they make report
        // the full-screen size.
        setFullScreenMode(true);
        loadBackground();
        layoutLabels();
        // Must follow layoutLabels, because the choice depends on which labels were set.
        chooseFocus();
        wrapText();
        // The private paint() does not override Canvas.paint(Graphics), so drawing happens only
        // through explicit calls, each followed by flushGraphics.
        paint();
        flushGraphics();
    }

    /*Performs background image loading from JAR resources*/
    private void loadBackground() {
        InputStream s = null;
        // If no stream is found, or decoding fails, background stays null and paint fills the
        // screen black.
        if ((s = getClass().getResourceAsStream(pickBackgroundPath())) != null) {
            try {
                background = Image.createImage(s);
            } catch (IOException e) {}
             finally {
                try {
                    s.close();
                } catch (IOException e) {}
            }
        }
    }

    /*Picks the background image matching the screen height*/
    private String pickBackgroundPath() {
        String[] res = new String[] {
            "/res/drm_bg_176_220.png",
            "/res/drm_bg_240_320.png"
        };
        // With a height of 220 the search text is "220.png", which matches the first path; any
        // height other than 220 or 320 returns an empty path.
        String search = new StringBuffer().append(String.valueOf(getHeight())).append(".png").toString();
        for (int i = 0; i < res.length; i++) {
            if (res[i].endsWith(search)) {
                return res[i];
            }
        }
        return "";
    }

    /*Computes buttons parameters*/
    private void layoutLabels() {
        if (mode == 0 || mode == 2 || mode == 4) {
            leftLabel = strings.getBundle().getString(0);
            leftX = 6;
            leftWidth = boldFont.stringWidth(leftLabel);
        } else {
            if (mode == 1) {
                leftLabel = strings.getBundle().getString(2);
                leftX = 6;
                leftWidth = boldFont.stringWidth(leftLabel);
            }
        }
        if (mode == 3 || mode == 1 || mode == 2 || mode == 4) {
            rightLabel = strings.getBundle().getString(1);
            rightWidth = boldFont.stringWidth(rightLabel);
            rightX = getWidth() - 6 - rightWidth;
        }
        // Places both labels on one baseline, 2 pixels above the bottom edge.
        buttonY = getHeight() - boldFontHeight - 2;
    }

    /*Focuses the left button if present, otherwise the right one*/
    private void chooseFocus() {
        if (leftLabel != null) {
            focus = 256;
        } else if (rightLabel != null) {
            focus = 512;
        }
    }

    /*Wraps message text to be fit-displayed in canvas*/
    private void wrapText() {
        int idx = 0, len = this.message.length();
        // Words are measured between a 10-pixel left margin and a limit 20 pixels short of the
        // width (156 on a 176-wide screen).
        int x, max = getWidth() - 20;
        x = 10;
        Vector v = new Vector();
        while (idx < len) {
            int pos;
            if ((pos = message.indexOf(' ', idx)) == -1) {
                pos = len;
            }
            int word = font.substringWidth(message, idx, pos - idx);
            // A word that would pass the limit starts a new line: its start index is recorded and
            // x restarts at 10 plus its own width and a space.
            if (x + word > max) {
                v.addElement(new Integer(idx));
                idx = pos + 1;
                x = 10 + word + spaceWidth;
            } else {
                idx = pos + 1;
                x += word + spaceWidth;
            }
        }
        lineEnds = new int[(len = v.size()) + 1];
        for (int i = 0; i < len; i++) {
            lineEnds[i] = ((Integer) v.elementAt(i)).intValue();
        }
        // After the last word idx is one past the text, so this stores the text length as the
        // final end.
        lineEnds[len] = idx - 1;
    }

    public final void keyPressed(int id) {
        // In cursor mode, the keys at indices 2 and 3 move the focus and repaint, and index 6
        // reports the focused value; otherwise, indices 0 and 1 report 256 or 512 directly.
        if (AppConfig.cursorMode) {
            if (id == AppConfig.keyCodes[2] && leftLabel != null){
                focus = 256;
                paint();
                flushGraphics();
            } else if (id == AppConfig.keyCodes[3] && rightLabel != null) {
                focus = 512;
                paint();
                flushGraphics();
            } else if (id == AppConfig.keyCodes[6]) {
                strings.onSoftKey(focus);
            }
        } else if (id == AppConfig.keyCodes[0]) {
            strings.onSoftKey(256);
        } else if (id == AppConfig.keyCodes[1]) {
            strings.onSoftKey(512);
        }
    }

    /*Main paint routine of canvas*/
    private void paint() {
        Graphics g = getGraphics();
        int x1 = 0, x2 = getWidth(), x3 = x2, y1 = 0, y2 = getHeight();
        if (background == null) {
            g.setColor(0);
            g.fillRect(x1, y1, x3, y2 - y1);
        } else {
            int w = this.background.getWidth();
            int x = 0;
            int y = 0;
            // Rounds up to enough tiles to cover the width, e.g. 240 wide with a 100-pixel image
            // gives 3 tiles, all drawn along the top edge.
            int i1 = (x3 + w - 1) / w;
            for (int i = 0; i < i1; i++) {
                g.drawImage(this.background, x, y, 20);
                x += w;
            }
        }
        g.setColor(0);
        g.setFont(font);
        int len = this.lineEnds.length;
        // Centres the block vertically; with 3 lines of height 15 on a 220-high screen, y starts
        // at 87.
        int pos = 0, y = (getHeight() - this.fontHeight * len) / 2;
        for (int i = 0; i < len; i++) {
            // Each line runs to the next line's start index, so it keeps its trailing space.
            g.drawSubstring(this.message, pos, this.lineEnds[i] - pos, 10, y, 20);
            pos = this.lineEnds[i];
            y += this.fontHeight;
        }
        if (AppConfig.cursorMode) {
            if (this.focus == 256) {
                g.setColor(6579300);
                // The highlight is padded 4 pixels on each side of the label text.
                g.fillRoundRect(this.leftX - 4, this.buttonY - 1, this.leftWidth + 8, this.boldFontHeight + 1, 8, 8);
                g.setColor(0);
                g.drawRoundRect(this.leftX - 4, this.buttonY - 1, this.leftWidth + 8, this.boldFontHeight + 1, 8, 8);
            } else if (this.focus == 512) {
                g.setColor(6579300);
                g.fillRoundRect(this.rightX - 4, this.buttonY - 1, this.rightWidth + 8, this.boldFontHeight + 1, 8, 8);
                g.setColor(0);
                g.drawRoundRect(this.rightX - 4, this.buttonY - 1, this.rightWidth + 8, this.boldFontHeight + 1, 8, 8);
            }
        }
        g.setColor(0);
        g.setFont(this.boldFont);
        if (this.leftLabel != null) {
            g.drawString(this.leftLabel, this.leftX, this.buttonY, 20);
        }
        if (this.rightLabel != null) {
            g.drawString(this.rightLabel, this.rightX, this.buttonY, 20);
        }
    }

}

/*
 * Paints a solid rectangle with an optional one-pixel border, mapping its twip bounds through the
 * transform into pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FillRect extends Paintable {

    private Rect bounds = new Rect();
    /** The color to fill the rectangle with */
    private int fillColor;
    /** The color for the border */
    private int borderColor;
    private boolean drawBorder;

    public FillRect(Rect bounds, int fillColor, int borderColor,
            boolean drawBorder) {
        this.bounds.set(bounds);
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.drawBorder = drawBorder;
    }

    public final void paint(Graphics n, Rect bounds, Transform m) {
        // The rectangle is transformed first and then converted from twips to pixels. The clip
        // rectangle also arrives in twips and is converted the same way.
        Rect xform = m.transformRect(this.bounds);
        xform = MathUtil.twipsToPixelsRect(xform);
        bounds = MathUtil.twipsToPixelsRect(bounds);
        n.setClip(bounds.left, bounds.top,
                bounds.getWidth(), bounds.getHeight());
        n.setColor(this.fillColor);
        n.fillRect(xform.left, xform.top,
                xform.getWidth(), xform.getHeight());
        if (this.drawBorder) {
            n.setColor(this.borderColor);
            // MIDP drawRect covers width + 1 by height + 1 pixels, so subtracting 1 keeps the
            // border inside the filled area.
            n.drawRect(xform.left, xform.top,
                    xform.getWidth() - 1,
                    xform.getHeight() - 1);
        }
    }

    /**
     * Returns false only for flipped transforms.
     */
    public final boolean canHandle(Transform m) {
        boolean canHandle = !m.isFlipped();
        return canHandle;
    }
}

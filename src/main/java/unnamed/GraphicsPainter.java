package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The screen sink: a Widget drawing on a Graphics it does not own (the canvas
 * graphics, or the back buffer of the landscape canvas).
 */
public final class GraphicsPainter extends Widget {

	public GraphicsPainter(Graphics g) {
		this.graphics = g;
	}
}

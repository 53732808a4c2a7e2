/*
 * Stand-in for the Nokia UI API DirectUtils, which MicroEmulator 2.0.4 lacks. Its DirectGraphics
 * fills polygons (even-odd rule, scan line by scan line, with the colour's alpha) and draws their
 * outlines on the lcdui Graphics it wraps.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(Graphics g) {
		return new GraphicsPolygons(g);
	}

	private static final class GraphicsPolygons implements DirectGraphics {
		private final Graphics g;

		GraphicsPolygons(Graphics g) {
			this.g = g;
		}

		public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
			if (n < 3 || (argb >>> 24) == 0) {
				return;
			}
			int top = Integer.MAX_VALUE;
			int bottom = Integer.MIN_VALUE;
			for (int i = 0; i < n; i++) {
				top = Math.min(top, ys[yOffset + i]);
				bottom = Math.max(bottom, ys[yOffset + i]);
			}
			top = Math.max(top, g.getClipY());
			bottom = Math.min(bottom, g.getClipY() + g.getClipHeight());
			int[] crossings = new int[n];
			int[] span = new int[0];
			for (int y = top; y < bottom; y++) {
				// sample each row at its centre, so that a shared edge belongs to one polygon only
				int count = 0;
				for (int i = 0; i < n; i++) {
					int x0 = xs[xOffset + i], y0 = ys[yOffset + i];
					int x1 = xs[xOffset + (i + 1) % n], y1 = ys[yOffset + (i + 1) % n];
					if ((y0 <= y) != (y1 <= y)) {
						crossings[count++] = x0 + (int) (((long) (2 * (y - y0) + 1) * (x1 - x0)) / (2 * (y1 - y0)));
					}
				}
				for (int i = 1; i < count; i++) {
					for (int j = i; j > 0 && crossings[j - 1] > crossings[j]; j--) {
						int t = crossings[j];
						crossings[j] = crossings[j - 1];
						crossings[j - 1] = t;
					}
				}
				for (int i = 0; i + 1 < count; i += 2) {
					int width = crossings[i + 1] - crossings[i];
					if (width <= 0) {
						continue;
					}
					if (span.length < width) {
						span = new int[width];
						for (int k = 0; k < width; k++) {
							span[k] = argb;
						}
					}
					// MicroEmulator's drawRGB draws the pixels opaque; an RGB image keeps their alpha
					g.drawImage(Image.createRGBImage(span, width, 1, true), crossings[i], y, Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		public void drawPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
			g.setColor(argb & 0xFFFFFF);
			for (int i = 0; i < n; i++) {
				int j = (i + 1) % n;
				g.drawLine(xs[xOffset + i], ys[yOffset + i], xs[xOffset + j], ys[yOffset + j]);
			}
		}
	}
}

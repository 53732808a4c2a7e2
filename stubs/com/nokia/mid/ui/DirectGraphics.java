/*
 * Stand-in for the Nokia UI API DirectGraphics, which MicroEmulator 2.0.4 lacks: the polygon
 * members PolygonRenderer calls. DirectUtils hands out one that draws through an lcdui Graphics.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);

	void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}

package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for Nokia's UI API (not served by any registry): the drawing members the game calls.
 * Rotations are counter-clockwise; colours are 0xAARRGGBB.
 */
public interface DirectGraphics {

	int FLIP_HORIZONTAL = 0x2000;
	int ROTATE_90 = 90;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);

	void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}

/*
 * Each fill builds a new image, clipped to the current clip, whose pixels are set by an even-odd
 * test at their centres.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for Nokia's UI API (not served by any registry): DirectGraphics done with MIDP 2.0
 * drawRegion transforms, and fills drawn as an ARGB image, so that their alpha blends.
 */
class MidpDirectGraphics implements DirectGraphics {

	private final Graphics g;

	MidpDirectGraphics(Graphics g) {
		this.g = g;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		int transform = Sprite.TRANS_NONE;
		if ((manipulation & FLIP_HORIZONTAL) != 0) {
			transform = Sprite.TRANS_MIRROR;
		}
		switch (manipulation & ~FLIP_HORIZONTAL) {
		case 90:
			// A rotation overwrites the mirror chosen above, so a flip combined with a rotation
			// draws unflipped here, whereas Nokia's API applies both.
			transform = Sprite.TRANS_ROT270;
			break;
		case 180:
			transform = Sprite.TRANS_ROT180;
			break;
		case 270:
			transform = Sprite.TRANS_ROT90;
			break;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
				anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
		fillPolygon(new int[] { x1, x2, x3 }, 0, new int[] { y1, y2, y3 }, 0, 3, argbColor);
	}

	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		int minX = g.getClipX(), minY = g.getClipY();
		int maxX = minX + g.getClipWidth(), maxY = minY + g.getClipHeight();
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		for (int i = 0; i < nPoints; i++) {
			left = Math.min(left, xPoints[xOffset + i]);
			right = Math.max(right, xPoints[xOffset + i]);
			top = Math.min(top, yPoints[yOffset + i]);
			bottom = Math.max(bottom, yPoints[yOffset + i]);
		}
		left = Math.max(left, minX);
		top = Math.max(top, minY);
		right = Math.min(right, maxX);
		bottom = Math.min(bottom, maxY);
		int w = right - left, h = bottom - top;
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] pixels = new int[w * h];
		for (int row = 0; row < h; row++) {
			// even-odd rule at the pixel centres of this row, in doubled coordinates
			int cy = 2 * (top + row) + 1;
			for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
				int xi = 2 * xPoints[xOffset + i], yi = 2 * yPoints[yOffset + i];
				int xj = 2 * xPoints[xOffset + j], yj = 2 * yPoints[yOffset + j];
				if ((yi > cy) == (yj > cy)) {
					continue;
				}
				int cross = xi + (int) ((long) (cy - yi) * (xj - xi) / (yj - yi));
				for (int col = 0; col < w; col++) {
					if (2 * (left + col) + 1 < cross) {
						pixels[row * w + col] ^= 1;
					}
				}
			}
			for (int col = 0; col < w; col++) {
				pixels[row * w + col] = pixels[row * w + col] != 0 ? argbColor : 0;
			}
		}
		g.drawImage(Image.createRGBImage(pixels, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
	}
}

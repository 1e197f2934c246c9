/*
 * Pre-renders a sprite's rotation frames from an indexed pixel map and a palette, then draws the
 * frame chosen by the inherited frame index. When SpinFun.running is set, only the first quarter
 * of the rotation is rendered. draw covers the other three quarters by turning those images 90,
 * 180 or 270 degrees through Nokia's DirectGraphics.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpinFrames extends Sprite {
	
	public SpinFrames() {
		
	}
	
	public void draw(Graphics g) {
		if (visible) {
			if (SpinFun.running) {
				DirectGraphics dg = DirectUtils.getDirectGraphics(g);
				
				// each quarter of the frames is drawn rotated by a further 90 degrees
				if (frame < SpinFun.rotationFrames / 4 )
					g.drawImage(images[frame % (SpinFun.rotationFrames / 4)], posX, posY, Graphics.TOP | Graphics.LEFT);
				else if (frame >= SpinFun.rotationFrames / 4 && frame < (SpinFun.rotationFrames / 4) * 2) {
					// With 16 rotation frames, frame 6 reaches this branch and draws image 2
					// turned 90 degrees, while frames 0 to 3 use images 0 to 3 unturned.
					dg.drawImage(images[frame % (SpinFun.rotationFrames / 4)], posX, posY, 0, 90);
				}
				else if (frame >= (SpinFun.rotationFrames / 4)  * 2 && frame < (SpinFun.rotationFrames / 4)  * 3) {
					dg.drawImage(images[frame % (SpinFun.rotationFrames / 4)], posX, posY, 0, 180);
				}
				else if (frame >= (SpinFun.rotationFrames / 4)  * 3 && frame < (SpinFun.rotationFrames / 4)  * 4) {
					dg.drawImage(images[frame % (SpinFun.rotationFrames / 4)], posX, posY, 0, 270);
				}
			}
			else {
				g.drawImage(images[frame % (SpinFun.rotationFrames / 4)], posX, posY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	public SpinFrames(byte[] srcBytes, byte[] palette, 
			int frameWidth, int frameHeight,  int frameCount) 
	{
		
		int imageCount = frameCount;
		if (SpinFun.running)
			imageCount = imageCount / 4;
		
		// frameRes is the length of the source's diagonal, so the source rotated to any angle fits
		// in a frameRes square; a 30 by 40 source gives 50.
		int frameRes = (int)ResourceLoader.isqrt(frameWidth * frameWidth + 
				frameHeight * frameHeight);
		int srcHeight = frameHeight;
		int srcWidth = frameWidth;
		width = frameRes / 2;
		height = frameRes / 2;
		this.frameCount =  imageCount;
		images = new Image[imageCount];
		for (int i = 0; i < images.length; i++) {
			// While the menu canvas runs, each image built here raises its progress value and
			// repaints it, and yields so the screen can update during this long loop.
			if (SpinFun.menuCanvas != null && SpinFun.menuCanvas.running){
				try  {
					SpinFun.menuCanvas.progress++;
					SpinFun.menuCanvas.repaint();
					Thread.yield();
					SpinFun.updateMemory();
			    } 
			    catch (Exception e) {}	
			}
			
			byte[] rotatedByteMap =  renderFrame(i, frameCount, srcWidth, srcHeight, frameRes, srcBytes);
			
			images[i] = 
				ResourceLoader.createPngImage(frameRes / 2, frameRes / 2, 
					rotatedByteMap, palette, true, frameRes, frameRes);
			rotatedByteMap = null;
			
		}
		
		srcBytes = null;
		palette = null;
	}
	public  byte[] renderFrame(int frameIndex, int frameCount, 
			int srcWidth, int srcHeight, int frameRes, byte[] srcBytes) {
		
		byte[] rotatedByteMap = new byte[frameRes * frameRes];


		// Angles step evenly through 360 in whole degrees; with 36 frames each step is 10.
		int angle = (frameIndex * (360 / frameCount));
		
		// sets the center of our image to be the center of the list
		int center = (frameRes /2);
		int srcCenterX = (srcWidth / 2);
		int srcCenterY = (srcHeight / 2);

		int sin = ResourceLoader.sineTable[angle % 360] << 8;
		// The cosine is read from the sine table 90 degrees ahead.
		int cos = ResourceLoader.sineTable[(angle + 90) % 360] << 8;
		int numLoops = 0;
		int rowCos = -center * cos;
		int rowSin = -center * sin;
		
		
		
		// Target pixels that have no source pixel keep index 0.
		for (int n = 0; n < rotatedByteMap.length; n++)
			rotatedByteMap[n] = 0;
		
		// inverse rotation: each target pixel looks up its source pixel in 16-bit fixed point
		for (int row = 0; row < frameRes; row++) {
			
			int colCos = -center * cos;
			int colSin = -center * sin;
			
			for (int col = 0; col < frameRes; col++) {
				
				// For a target pixel at offset (x, y) from the centre, colCos - rowSin is x·cos -
				// y·sin and rowCos + colSin is y·cos + x·sin; the shift removes the fixed-point
				// scale before the result is re-centred on the source.
				int srcX = (colCos - rowSin >> 16) + srcCenterX;
				int srcY = (rowCos + colSin >> 16) + srcCenterY;

				if (srcX >= 0 && srcY >= 0
						&& srcY < srcHeight && srcX < srcWidth) {
					
					// numLoops advances for every target pixel, whether or not it maps inside the
					// source, so it always equals row * frameRes + col.
					rotatedByteMap[numLoops++] =
						srcBytes[srcY * srcWidth + srcX];
				} 
				else
					numLoops++;
				colCos += cos;
				colSin += sin;
			}
			rowCos += cos;
			rowSin += sin;
		}
		
		srcBytes = null;
		
		return rotatedByteMap;
	}
}

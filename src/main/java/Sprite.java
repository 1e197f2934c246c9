/*
 * Holds a set of frame images with a current frame, a position and a visibility flag, and draws
 * the chosen frame anchored at its top-left corner. It can also draw through DirectGraphics,
 * rotated or mirrored. setPosition keeps the hitbox rectangle in step with the position and the
 * current size.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	public int width, height, posX, posY, frame = 0;
	public int frameCount;
    public Image[] images;
    public boolean visible = true;
    public Obstacle hitbox = new Obstacle(0,0,0,0);
    public int flags = 0;
    
    public Sprite(){
    	images = new Image[1];
    	frameCount=1;
    }
    public void setVisible(boolean b){
    	visible = b ;
    }
    public boolean isVisible(){
    	return visible;
    }
    public int getFrame(){
    	return frame;
    }
    public int getWidth(){
    	return width;
    }
    public int getHeight(){
    	return height;
    }
    public int getPosX(){
    	return posX;
    }
    public int getPosY(){
    	return posY;
    }
    public int getFrameCount(){
    	return frameCount;
    }
    public Sprite(Sprite s){
        // Shares the frame array with the source. Position and frame start at 0, and the hitbox is
        // a new one.
        this.images = s.images;
        this.frameCount = s.frameCount;
        this.width = s.width;
        this.height = s.height;
    }
    
    /**
     * The hitbox takes the current width and height, so set those before positioning.
     */
    public void setPosition(int x, int y){
    	posX = x;
    	posY = y;
    	hitbox.x = x;
    	hitbox.y = y;
    	hitbox.width=width;
    	hitbox.height=height;
    }
    public void setFrame(int f){
    	frame = f;
    }
    public void draw(Graphics g){
    	if(!visible)return;
    	g.drawImage(images[frame], posX, posY, g.TOP | g.LEFT);
    }
    public void drawRotated(Graphics g){
    	if(!visible)return;
    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    	dg.drawImage(images[frame], posX, posY, g.TOP|g.LEFT, DirectGraphics.ROTATE_90);
    }
    public void drawMirrored(Graphics g){
    	if(!visible)return;
    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    	dg.drawImage(images[frame], posX, posY, g.TOP|g.LEFT, DirectGraphics.FLIP_HORIZONTAL);
    }
}

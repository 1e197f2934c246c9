/*
 * Shows the start-up screens. runSplash, on the loading thread, shows three splash images and
 * gives each a fade-in and a fade-out: it sets fadeActive and repaints every 40 ms until paint,
 * which advances fadeStep, clears it. The two sides share fadeActive, fadeStep and direction.
 * After the splashes it switches to a logo screen with a loading bar sized from progress against
 * totalWork. stop ends painting.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that fades through the splash screens, then shows the logo and loading bar.
 */
public class LoadingCanvas extends FullCanvas{
	/**
	 * -1 makes the next fade go from opaque white to clear; paint flips the sign after each fade.
	 */
	public int direction = -1;
	public int paintCount=0;
	public int state;
	public Image splash1, splash2, splash3, currentImage;
	public Image treeBag;
	public boolean fading;
	public Image logo;
	public Image htfLogo;
	public boolean finished=false;
	public boolean running=true;
	public boolean fadeActive=false;
	public int fadeStep=0;
	/**
	 * The fade overlay covers only this rectangle, inset 15 pixels at the sides and 47 at top and
	 * bottom; on a 176 by 208 screen it runs from (15,47) to (161,161).
	 */
	public int[] polyX = {15,SpinFun.screenWidth-15,SpinFun.screenWidth-15,15};
	public int[] polyY = {47,47,SpinFun.screenHeight-47,SpinFun.screenHeight-47};
	public Image powerBar;
	public int barMax=103;
	public int progress=0;
	public int[] barPosition=new int[2];
	public int totalWork=0;
	
	public LoadingCanvas(){
		
		try{treeBag=Image.createImage("/res/treebag.png");
		    htfLogo=Image.createImage("/res/htflogo.png");
		   
		 
		    logo=Image.createImage("/res/logo.png");
		    powerBar=Image.createImage("/res/powerbarbag.png");
		    splash1=Image.createImage("/res/splash1.png");
			splash2=Image.createImage("/res/splash2.png");
			splash3=Image.createImage("/res/splash3.png");
			currentImage = splash1;
			}catch(Exception e){}
		barPosition[0]=SpinFun.screenWidth/2-powerBar.getWidth()/2;
		barPosition[1]=SpinFun.screenHeight-30;
		for(int i=0;i<ResourceLoader.spriteFiles.length;i++){
			totalWork+=ResourceLoader.spriteFiles[i].length;
		}
		// With 16 rotation frames this adds 3*(4*4) = 48 work units.
		totalWork+=3*(4*(SpinFun.rotationFrames/4));
	}
	public void runSplash(){
		
		currentImage =splash1;
		
		fading = true;
		repaint();
		try
		{
			fadeActive=true;
			while(fadeActive)
			{
				// paint clears fadeActive after 14 painted frames.
				Thread.sleep(40);
				repaint();
			}
			Thread.sleep(500);
			fadeActive=true;
			while(fadeActive)
			{
				Thread.sleep(40);
				repaint();
			}
		}
		catch(Exception e){}
		
		currentImage =splash2;
		
		repaint();
		try
		{
			fadeActive=true;
			while(fadeActive)
			{
				Thread.sleep(40);
				repaint();
			}
			Thread.sleep(500);
			fadeActive=true;
			while(fadeActive)
			{
				Thread.sleep(40);
				repaint();
			}
		}
		catch(Exception e){}
		
		currentImage =splash3;
		
		repaint();
		try
		{
			fadeActive=true;
			while(fadeActive)
			{
				Thread.sleep(40);
				repaint();
			}
			Thread.sleep(500);
			fadeActive=true;
			while(fadeActive)
			{
				Thread.sleep(40);
				repaint();
			}
		}
		catch(Exception e){}
		
		
		state = -1;
		fading = false;
		splash1 = null;
		splash2 = null;
		splash3 = null;
		System.gc();
		SpinFun.sounds.playTrack(SpinFun.sounds.sfxTitle);
		state=2;
		// Keeps repainting the logo screen until more than two paints have been counted or stop
		// has cleared running.
		while (!finished && running) {
			if(paintCount>2)finished = true;
		
			
			repaint();
			
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				
			}
		}
		
		
	}
	
	public void paint(Graphics g){
		try{
		if(!running)return;
		DirectGraphics graph = DirectUtils.getDirectGraphics(g);
		if (fading) {
		
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, ResourceLoader.screenWidth, ResourceLoader.screenHeight);
			
			
			g.drawImage(currentImage, (ResourceLoader.screenWidth - currentImage.getWidth()) / 2, (ResourceLoader.screenHeight - currentImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			
			if(fadeActive)
			{
				
				int fadeLevel;
				if(direction==1)
				{
					// Fade-out: alpha grows by 26 per frame, reaching 255 at step 10 and staying
					// there until step 13.
					fadeLevel = fadeStep*26;
					if(fadeLevel>255)fadeLevel = 255;
				}
				else
				{
					// Fade-in: for example, step 5 gives 255-130 = 125, and from step 10 on the
					// overlay is fully clear.
					fadeLevel = 255 - (fadeStep*26);
					if(fadeLevel<0)fadeLevel = 0;
				}
				
			
				
			
				// The colour is ARGB: white with fadeLevel as the alpha in the top byte, drawn
				// over the splash image.
				graph.fillPolygon(polyX, 0, polyY, 0, 4, 0x00FFFFFF + (fadeLevel << 24));
				fadeStep++;
				// After step 13 the fade ends, the waiting loop in runSplash goes on, and the next
				// fade runs the other way.
				if(fadeStep>13){
					
					fadeStep = 0;
					fadeActive = false;
					direction*=-1;
				}
			}
			
			return;
				
			
		}
		
		g.setColor( 245,245,234 );
		g.fillRect( 0, 0, ResourceLoader.screenWidth, ResourceLoader.screenHeight );
		g.drawImage(treeBag,0,0,Graphics.TOP | Graphics.LEFT);	
		g.drawImage(htfLogo, SpinFun.screenWidth/2 - htfLogo.getWidth()/2,30, 0);	
		g.drawImage(powerBar, barPosition[0], barPosition[1], 0);
		// Progress scaled to the bar length.
		int fixedProg=(progress<<16)/((totalWork<<16)/barMax);
		// Cover that part of the bar with the background colour.
		g.setColor( 245,245,234 );
		// The cover is progress*barMax/totalWork pixels wide, computed in 16.16 fixed point. With
		// totalWork 148 the divisor is (148<<16)/103 = 94168, so progress 74 gives 4849664/94168 =
		// 51, about half of 103. A totalWork of 0 throws, and the catch skips the rest of the
		// drawing.
		g.fillRect(barPosition[0]+6, barPosition[1]+6, fixedProg, 7);
		

		
		
		}catch(Exception e){}
		g.setColor(0,0,0);
		
		paintCount = paintCount+1;
		if (paintCount%10 == 0){
			
			DeviceControl.setLights(0, 1);
			
		}
	}
	/**
	 * Clearing running makes paint return at once and ends the waiting loop in runSplash.
	 */
	public void stop(){
		running=false;
		htfLogo=null;
		currentImage=null;
	}
}

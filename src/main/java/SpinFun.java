import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class for Spin Fun.
 */

public class SpinFun extends MIDlet implements Runnable {
	
	/**
	 * The first code is the MIDP keypad code (50 is KEY_NUM2), and the second is a negative device
	 * code. contains() accepts either one.
	 */
	public static int[] keyUp={50,-1};
	public static int[] keyDown={56,-2};
	public static int[] keyLeft={52,-3};
	public static int[] keyRight={54,-4};
	public static int[] keyFire={53,-5};
		
	// Static references to most of the game objects.
	public static HighScores model=new HighScores();
	public static SoundPlayer sounds;
	public static SpinGameCanvas gameScreen;
	public static LoadingCanvas menuCanvas;
	
	// Screen parameters.
	public static int screenWidth=176, screenHeight=208;
	public static int rotationFrames=16;
	public static int softLeftKey[]={-6};
	public static int softRightKey[]={-7};
	
	public static boolean running=true;
	public static int runSeed;
	public static Random random=new Random();
	/**
	 * The fixed seed makes this sequence identical on every run, unlike random.
	 */
	public static Random seededRandom = new Random(2345);
	public static boolean contains(int key,int[] keys){
		for(int i=0;i<keys.length;i++)if(keys[i]==key)return true;
		return false;
	}
	public void destroyApp(boolean b) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}
	public static int launchPower;
	public static long usedMemory;
	public static void updateMemory(){   	
	   	// Collecting garbage first brings the figure closer to the memory actually in use.
	   	Runtime.getRuntime().gc();
	   	usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}
	public void pauseApp() {
		 notifyPaused();
		
	}
	public static int[] launchPosition=new int[2];
	public static int launchDirection;
	public static long startTime;
	
	public static boolean[] unlockedAtLaunch={
		false,false,false,false,false,false,false
	};
	
	public static int maxPower=20;
	public static int reelCount=6;
	
	public static boolean[] soundFlags={
			false,false
	};
	
	public static int screenIndex=0;
	public static volatile boolean framePainted;
	// Class constructor.  Loads the language file and the save data, writing defaults when there is none.
	public SpinFun(){
		
		ResourceLoader.game=this;
		Language.load();
		
		
		// On first run, defaults are written and saved at once, so the next start loads them
		// instead.
		if(!SaveData.load()){
			// There was no save data.
			
			SaveData.putInt("sound",0);
			// A sound setting of 0 means on, which is why soundFlags[0] becomes true.
			SaveData.putInt("vibra",0);
			
			// Obstacles 3, 4, 5, 10, 11, 13 and 14 start with 1, all others with 0.
			for(int i=0;i<LevelRenderer.itemCosts.length;i++){
				if(i!=3&&i!=5&&i!=11&&i!=13&&i!=4&&i!=10&&i!=14){
					SaveData.putInt("obstacle"+i,0);
				}else{
					SaveData.putInt("obstacle"+i,1);
				}
			}
			soundFlags[0]=true;
		
			
			// Saved immediately, so a later start finds the store and takes the load branch.
			SaveData.save();
		}else{
			if(SaveData.getInt("sound")==0){
				soundFlags[0]=true;
			}else{
				soundFlags[0]=false;
			}
			
				
			
		}
		System.gc();
	}
	// MIDlet entry point.  Creates a thread to run the game in, once: a resume calls it again.
	public void startApp() {
		// Start the loader running in the background thread.
		if(gameThread==null)(gameThread=new Thread(this)).start();
	}
	private Thread gameThread;
   
	// Starts the game... and stops it!
	public void run(){
		
		// Sounds must exist before runSplash, which plays the title track through SpinFun.sounds.
		sounds=new SoundPlayer();
		sounds.loadAll();
		System.gc();
		// The constructor reads spriteFiles and rotationFrames to size the loading bar.
		menuCanvas=new LoadingCanvas();
		System.gc();
		Display.getDisplay(this).setCurrent(menuCanvas);
		menuCanvas.runSplash();
		
		 screenIndex=-1; 
		 
		ResourceLoader.loadSpriteGroup(0);
		gameScreen=new SpinGameCanvas();
		gameScreen.loadLevelResources();

		ResourceLoader.loadBackground(3,false);
		
		menuCanvas.running=false;
		menuCanvas.stop();
		System.gc();
		// From here on, slot 0 plays the trap sound instead of the title music.
		sounds.reloadTrap();
		
		// The loop below spins, yielding, until level.ready is true. Only then is the game screen
		// shown.
		gameScreen.level.resetLevel(false);
		while(!gameScreen.level.ready)Thread.yield();

		Display.getDisplay(this).setCurrent(gameScreen);
		gameScreen.runGameLoop();
		
		// Reached when runGameLoop returns, which ends the MIDlet.
		destroyApp(true);
	}
	 public static Font smallFont(){
	 		return Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	 	}
	 	public static Font smallBoldFont(){
	 		return Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
	 	}
	 	public static Font largeBoldFont(){
	 		return Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
	 	}
}

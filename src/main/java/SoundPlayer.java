/*
 * Loads nine sounds into Player objects, one slot per sfx index constant, and plays them on
 * request. loadAll fills the slots with the MIDI title theme and the AMR effects. playSound stops
 * every slot and restarts one, while playTrack starts a slot only if the last track it started is
 * no longer playing. reloadTrap later swaps slot 0 for another clip. A saved "sound" value of 1
 * mutes playSound and playVoice, and mutes playTrack unless the first sound flag is set.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Loads and manages MIDI and AMR sound effects and themes bundled as ressources.
 */
public class SoundPlayer{
	
	/** Nokia Sound objects. */
	public Sound[] noteSounds;
	public Player musicPlayer;
	public Sound noteSound;
	public Player currentPlayer;
	/** Players used by playVoice(int); empty by default. */
	public Player clipPlayers[]=new Player[0];
	public Player[] altPlayers = new Player[8];
	public boolean ready=true;
	/**
	 * Indexed by the sfx constants below; a slot stays null when its resource could not be opened.
	 */
	public Player[] sounds = new Player[9];
	public static boolean enabled;
	
	public void init(){
	}
	
	public boolean isReady(){
	
		return true;
		
	}
	public boolean loadSounds(){
		try{
			 
			InputStream in = null;
			
			for(int i=0;i<sounds.length;i++){
				if(in!=null)sounds[i]=Manager.createPlayer(in,"audio/midi");
				if(sounds[i]!=null){sounds[i].realize();sounds[i].prefetch();in.close();}
				
			}
			return true;
			
			}catch(Exception e){e.printStackTrace();}
			return true;
		
	}
	public final int sfxTitle=0;
	public final int sfxMetal=1;
	public final int sfxSplash=2;
	public final int sfxSmash=3;
	public final int sfxOooaaahh=4;
	public final int sfxGiggle=5;
	public final int sfxExplosion=6;
	public final int sfxPling=7;
	public final int sfxElectric=8;
	public void reloadTrap(){
		// ready stays false if the new clip fails to load, because only the last step of the try
		// sets it.
		ready=false;
		InputStream in = null;
		try{
			// Slot 0 held the title theme; after this, playSound(sfxTitle) and playTrack(sfxTitle)
			// play the trap clip.
			sounds[0].stop();
			sounds[0].deallocate();
			sounds[0].close();
			sounds[0]=null;
			
			// Runs garbage collection after the old player is dropped and before the new clip is
			// loaded.
			System.gc();
			
			in=this.getClass().getResourceAsStream("res/sfx/trap.amr");
			if(in!=null)sounds[0]=Manager.createPlayer(in,"audio/AMR");
			
			sounds[0].realize();
			sounds[0].prefetch();
			ready=true;
		}catch(Exception e){}
		try{if(in!=null)in.close();}catch(Exception e){}
	}
	// Loads the title MIDI and the AMR effects from resources and instantiates them.
	public boolean loadAll(){
		boolean loaded=true;
			 
			InputStream in = null;
			
			for(int i=0;i<sounds.length;i++){
			try{
				// Each index matches exactly one constant, so in is reassigned to that index's
				// resource on every pass.
				if(i==sfxTitle)in=this.getClass().getResourceAsStream("res/sfx/title.mid");
				if(i==sfxMetal)in=this.getClass().getResourceAsStream("res/sfx/metal01.amr");
				if(i==sfxSplash)in=this.getClass().getResourceAsStream("res/sfx/splash.amr");
				if(i==sfxSmash)in=this.getClass().getResourceAsStream("res/sfx/smash01.amr");
				if(i==sfxOooaaahh)in=this.getClass().getResourceAsStream("res/sfx/oooaaahh.amr");
				if(i==sfxGiggle)in=this.getClass().getResourceAsStream("res/sfx/giggle02.amr");
				if(i==sfxExplosion)in=this.getClass().getResourceAsStream("res/sfx/explosion.amr");
				if(i==sfxPling)in=this.getClass().getResourceAsStream("res/sfx/pling2.amr");
				if(i==sfxElectric)in=this.getClass().getResourceAsStream("res/sfx/Electric.amr");
				if(i!=sfxTitle){
					if(in!=null)sounds[i]=Manager.createPlayer(in,"audio/AMR");
				}else if(i==sfxTitle){
					if(in!=null)sounds[i]=Manager.createPlayer(in,"audio/midi");
				}
				// Realizing and prefetching here moves resource loading out of the later start
				// calls.
				if(sounds[i]!=null){sounds[i].realize();sounds[i].prefetch();}
			}catch(Exception e){e.printStackTrace();loaded=false;}
			// closed whether or not its player loaded
			try{if(in!=null)in.close();}catch(Exception e){}
			}
			// Returns false if any slot threw, even though the other slots were still loaded.
			return loaded;
		
	}
	public void releaseMusic(){
		if(musicPlayer!=null){musicPlayer.deallocate();musicPlayer.close();musicPlayer=null;}
		musicPlayer=null;
		System.gc();
	}
	public boolean playSound(int which){
		if(SaveData.getInt("sound")==1){return false;}
		// An index beyond the table counts as handled and returns true without playing.
		if(which>=sounds.length)return true;
		
		try{
			// Only one effect sounds at a time: every loaded player is stopped before the chosen
			// one is rewound and started at volume 70.
			for(int i=0;i<sounds.length;i++)if(sounds[i]!=null)sounds[i].stop();
			sounds[which].setMediaTime(0);
			((VolumeControl)((Controllable)sounds[which]).getControl("VolumeControl")).setLevel(70);
			sounds[which].start();
			}catch(Exception e){e.printStackTrace();}
			return true;
		
	}
	public boolean playTrack(int which){
		// Plays when the sound setting is not 1, or when the first sound flag is true.
		if(SaveData.getInt("sound")==1&&!SpinFun.soundFlags[0]){return false;}
		if(which>=sounds.length)return true;
		
		try{
			// Do not interrupt a track that is still playing.
			if(currentPlayer!=null && currentPlayer.getState() == Player.STARTED)	return false;
			sounds[which].setMediaTime(0);
			
			((VolumeControl)((Controllable)sounds[which]).getControl("VolumeControl")).setLevel(70);
			sounds[which].start();
			
			// Kept so that the next call can tell whether this track is still playing.
			currentPlayer=sounds[which];
			
			}catch(Exception e){e.printStackTrace();}
			return true;
		
	}
	public boolean stopAll(){
		try{
			
			for(int i=0;i<sounds.length;i++){
			if(sounds[i]!=null)sounds[i].stop();
			
			}
			
		return true;
		}catch(Exception e){}
		return true;
	}
	public boolean playVoice(int which){
		if(SaveData.getInt("sound")==1){return false;}
		// With the default empty clipPlayers, every index returns true here without playing.
		if(which>=clipPlayers.length)return true;
		
		try{
			for(int i=0;i<sounds.length;i++)if(sounds[i]!=null)sounds[i].stop();
			// Stops every clip and effect, then realizes and prefetches the chosen clip again
			// before rewinding it.
			for(int i=0;i<clipPlayers.length;i++)clipPlayers[i].stop();
			clipPlayers[which].stop();
			clipPlayers[which].realize();
			clipPlayers[which].prefetch();
			clipPlayers[which].setMediaTime(0);
			((VolumeControl)((Controllable)clipPlayers[which]).getControl("VolumeControl")).setLevel(70);
			clipPlayers[which].start();
			}catch(Exception e){e.printStackTrace();}
		return true;
		
	}
	
	// Stops the Nokia sound if it is playing.
	public boolean stopNote(){
		// Returns true only when a note was playing and has now been stopped.
		if(noteSound!=null&&noteSound.getState()==Sound.SOUND_PLAYING){
			noteSound.stop();
			return true;
		}
		return false;
	}
	
	// Empties and frees referenced objects.
	public void releaseAll(){
		for(int i=0;i<noteSounds.length;i++)noteSounds[i]=null;
		noteSound=null;
		noteSounds=null;
		releaseMusic();
		System.gc();
	}

	// Constructor initializes the Sound handler (does NOT load any resources).
	public SoundPlayer(){
		// Allocates six empty note slots; no sound is loaded until loadAll is called.
		noteSounds=new Sound[6];
		musicPlayer=null;
		noteSound=null;
	}
}

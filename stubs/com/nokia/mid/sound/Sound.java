package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's UI API (not served by any registry): the members SoundPlayer names.
 * The game never creates one, so it never plays.
 */
public class Sound {

	public static final int SOUND_PLAYING = 0;

	/**
	 * -1 is none of Nokia's state values, so never SOUND_PLAYING.
	 */
	private int state = -1;

	public int getState() {
		return state;
	}

	public void stop() {
		state = -1;
	}
}

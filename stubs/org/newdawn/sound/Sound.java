package org.newdawn.sound;

/**
 * Stand-in for the engine's sound (the engine and an audio device are not available): plays
 * nothing.
 */
public class Sound {
	/**
	 * Play the sound as an effect
	 * 
	 * @param pitch The pitch to play at
	 * @param gain The gain to play at
	 */
	public void playAsSoundEffect(float pitch, float gain) {
	}

	/**
	 * Play the sound as music
	 * 
	 * @param pitch The pitch to play at
	 * @param gain The gain to play at
	 */
	public void playAsMusic(float pitch, float gain) {
	}
}

package org.newdawn.sound;

/**
 * Stand-in for the engine's sound store (the engine and an audio device are not available):
 * keeps the music and sound settings, reads no files and gives sounds that play nothing.
 */
public class SoundStore {
	/** The single instance of the store */
	private static SoundStore single = new SoundStore();

	/** True if loading is deferred */
	private boolean deferred;
	/** True if music is on */
	private boolean musicOn = true;
	/** True if sounds are on */
	private boolean soundsOn = true;
	/** The volume of the music */
	private float musicVolume = 1;
	/** The volume of the sounds */
	private float soundVolume = 1;

	/**
	 * Get the single instance of the store
	 * 
	 * @return The sound store
	 */
	public static SoundStore get() {
		return single;
	}

	/**
	 * Initialise the sound system
	 */
	public void init() {
	}

	/**
	 * Indicate whether sounds are loaded later
	 * 
	 * @param deferred True if loading should be deferred
	 */
	public void setDeferredLoading(boolean deferred) {
		this.deferred = deferred;
	}

	/**
	 * Get an OGG sound
	 * 
	 * @param ref The reference of the sound
	 * @return The sound
	 */
	public Sound getOgg(String ref) {
		return new Sound();
	}

	/**
	 * Get a MOD music track
	 * 
	 * @param ref The reference of the track
	 * @return The track
	 */
	public Sound getMOD(String ref) {
		return new Sound();
	}

	/**
	 * Turn music on or off
	 * 
	 * @param musicOn True if music should play
	 */
	public void setMusicOn(boolean musicOn) {
		this.musicOn = musicOn;
	}

	/**
	 * Turn sounds on or off
	 * 
	 * @param soundsOn True if sounds should play
	 */
	public void setSoundsOn(boolean soundsOn) {
		this.soundsOn = soundsOn;
	}

	/**
	 * Set the volume of the music
	 * 
	 * @param musicVolume The volume, 0 to 1
	 */
	public void setMusicVolume(float musicVolume) {
		this.musicVolume = musicVolume;
	}

	/**
	 * Set the volume of the sounds
	 * 
	 * @param soundVolume The volume, 0 to 1
	 */
	public void setSoundVolume(float soundVolume) {
		this.soundVolume = soundVolume;
	}

	/**
	 * Keep streaming music playing
	 * 
	 * @param delta The milliseconds since the last poll
	 */
	public void poll(int delta) {
	}

	/**
	 * Check if sound works
	 * 
	 * @return True, so the settings can be changed
	 */
	public boolean soundWorks() {
		return true;
	}
}

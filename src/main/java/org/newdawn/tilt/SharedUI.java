package org.newdawn.tilt;

import java.io.IOException;

import org.newdawn.glui.font.BitmapFont;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;

/**
 * A set of shared UI objects and resources
 * 
 */
public class SharedUI {
	/** The bitmap font used to drawn normal text */
	public static BitmapFont font;
	/** The big font in the outlined style */
	public static BitmapFont bigFontO;
	/** The small font in the outlined style */
	public static BitmapFont smallFontO;
	/** A fixed thickness large font in the outlined style */
	public static BitmapFont fixedBigFontO;
	/** A fixed thickness smallfont in the outlined style */
	public static BitmapFont fixedSmallFontO;
	
	/** A buzz sound to signal mouse over an option */
	public static Sound over;
	/** A click sound to signal the selection of an option */
	public static Sound select;
	/** A buzz indicating a situation that is not allowed */
	public static Sound dud;
	
	/**
	 * Initialise the shared UI
	 * 
	 * @throws IOException Indicates a failure to load resources
	 */
	public static void init() throws IOException {
		// Fonts with a data file get per-character widths; the others use fixed 16 or 32 pixel
		// cells.
		font = new BitmapFont("res/new16.tga",16, 16);
		bigFontO = new BitmapFont("res/font-o.tga", "res/font.dat",32, 32);
		smallFontO = new BitmapFont("res/font2-o.tga", "res/font2.dat",16, 16);
		fixedBigFontO = new BitmapFont("res/font-o.tga",32, 32);
		fixedSmallFontO = new BitmapFont("res/font2-o.tga",16, 16);
		
		over = SoundStore.get().getOgg("res/sounds/over.ogg");
		select = SoundStore.get().getOgg("res/sounds/select.ogg");
		dud = SoundStore.get().getOgg("res/sounds/invalid.ogg");
	}
	
	/**
	 * Play the sound indicating the mouse is over an item
	 */
	public static void playOver() {
		// Played at lower volume than the select click.
		over.playAsSoundEffect(1.0f, 0.7f);
	}
}

package org.newdawn.tilt;

import static org.lwjgl.opengl.GL11.*;

import java.io.IOException;

import org.lwjgl.input.Mouse;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;
import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.sound.SoundStore;
import org.newdawn.state.GameState;
import org.newdawn.state.StateBasedGame;
import org.newdawn.state.transitions.FadeInTransition;
import org.newdawn.state.transitions.FadeOutTransition;

/**
 * A game state allowing setting of audio
 * 
 */
public class AudioSettingsState implements GameState {
	/** The ID given to the audio settings state */
	public static final int ID = 23;
	/** The window in which this state is running */
	private LWJGLWindow window;
	/** The back button texture */
	private Texture back;
	/** The title graphic texture */
	private Texture title;
	/** The picture of the ticked check box */
	private Texture check;
	/** The picture of the unticked check box */
	private Texture uncheck;
	/** The sound fx label */
	private Texture soundfx;
	/** The music label */
	private Texture music;
	/** The picture of the plus symbol */
	private Texture plus;
	/** The picture of the minus */
	private Texture minus;
	/** The picture of the progress bar */
	private Texture bar;
	/** The mouse over area for the back button */
	private MouseOverArea backArea;
	/** The soundfx on off check box */
	private MouseOverArea soundfxArea;
	/** The music on off check box */
	private MouseOverArea musicArea;
	/** The area over the plus music volume */
	private MouseOverArea plusArea1;
	/** The area over the minus music volume */
	private MouseOverArea minusArea1;
	/** The area over the plus sound fx volume */
	private MouseOverArea plusArea2;
	/** The area over the minus sound fx volume */
	private MouseOverArea minusArea2;
	/** The group of mouse over areas */
	private MouseOverGroup group;
	/** The currently select menu option */
	private int selected;
	/** True if the music is on */
	private boolean musicOn;
	/** True if the sound fx are on */
	private boolean soundOn;
	/** The current music volume */
	private float musicVolume;
	/** The current sound fx volume */
	private float soundVolume;
	/** The colour used to draw text shadows with */
	private Color gray = new Color(0,0,0,0.5f);
	
	/**
	 * Create a new audio settings state
	 * 
	 * @param window The window in which this state is running
	 */
	public AudioSettingsState(LWJGLWindow window) {
		this.window = window;
	}
	
	/**
	 * Render a textured rectangle
	 * 
	 * @param x The x of the rectangle
	 * @param y The y of the rectangle
	 * @param width The width of the rectangle
	 * @param height The height of the rectangle
	 */
	private void renderRectangle(float x, float y, float width, float height) {
		// Texture row 0 maps to the top edge at y, so images draw upright in the ortho view.
		glBegin(GL_QUADS);
			glTexCoord2f(0,0);
			glVertex2f(x,y);
			
			glTexCoord2f(0,1);
			glVertex2f(x,y+height);
			
			glTexCoord2f(1,1);
			glVertex2f(x+width,y+height);
			
			glTexCoord2f(1,0);
			glVertex2f(x+width,y);
		glEnd();
	}
	
	/**
	 * @see org.newdawn.state.GameState#init(org.newdawn.state.StateBasedGame)
	 */
	public void init(StateBasedGame game) throws IOException {
		title = TextureLoader.get().getTextureLinear("res/settings.tga");
		back = TextureLoader.get().getTextureLinear("res/backtomenu.tga");
		music = TextureLoader.get().getTextureLinear("res/music.tga");
		soundfx = TextureLoader.get().getTextureLinear("res/soundfx.tga");
		check = TextureLoader.get().getTextureLinear("res/check.tga");
		uncheck = TextureLoader.get().getTextureLinear("res/uncheck.tga");
		
		plus = TextureLoader.get().getTextureLinear("res/plus.tga");
		minus = TextureLoader.get().getTextureLinear("res/minus.tga");
		bar = TextureLoader.get().getTextureLinear("res/bar.tga");
		
		backArea = new MouseOverArea(window, 200,540,200,50);
		musicArea = new MouseOverArea(window, 370,130,70,50);
		soundfxArea = new MouseOverArea(window, 370,295,70,50);
		minusArea1 = new MouseOverArea(window, 75, 200,50,50);
		plusArea1 = new MouseOverArea(window, 470,200,50,50);
		minusArea2 = new MouseOverArea(window, 75, 365,50,50);
		plusArea2 = new MouseOverArea(window, 470,365,50,50);
		
		group = new MouseOverGroup("audio");
		group.addArea(musicArea);
		group.addArea(minusArea1);
		group.addArea(plusArea1);
		group.addArea(soundfxArea);
		group.addArea(minusArea2);
		group.addArea(plusArea2);
		group.addArea(backArea);
	}

	/**
	 * @see org.newdawn.state.GameState#reinit(org.newdawn.state.StateBasedGame)
	 */
	public void reinit(StateBasedGame game) throws IOException {}

	/**
	 * @see org.newdawn.state.GameState#render(org.newdawn.state.StateBasedGame, int)
	 */
	public void render(StateBasedGame game, int delta) {		
		// This uses a 600 by 600 logical space. All coordinates below and in drawString assume
		// that width.
		window.enterOrtho(600,600);
		// Blending is needed for the texture alpha and for the translucent green volume fill.
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA,GL_ONE_MINUS_SRC_ALPHA);
		
		title.bind();
		renderRectangle(184,-15,256,128);

		music.bind();
		renderRectangle(160,130,128,64);
		soundfx.bind();
		renderRectangle(160,290,256,128);
		
		// Each option is tinted 0.75 plus its hover value, so an idle option draws dimmed and
		// brightens on hover.
		float col = 0.75f + minusArea1.getValue();
		glColor3f(col,col,col);
		minus.bind();
		renderRectangle(75,215,64,32);
		col = 0.75f + plusArea1.getValue();
		glColor3f(col,col,col);
		plus.bind();
		renderRectangle(470,200,64,64);
		
		// The tint is reset to white so the bar image draws in its own colours.
		glColor3f(1,1,1);
		bar.bind();
		renderRectangle(55,190,512,64);
		
		glColor4f(0,1,0,0.7f);
		// Texturing is unbound so the fill draws as a flat colour.
		Texture.bindNone();
		// The fill width scales with the volume. For example, a volume of 0.5 gives 300 × 0.5 =
		// 150 pixels.
		renderRectangle(150,210,300*musicVolume,27);
		
		col = 0.75f + minusArea2.getValue();
		glColor3f(col,col,col);
		minus.bind();
		renderRectangle(75,370,64,32);
		col = 0.75f + plusArea2.getValue();
		glColor3f(col,col,col);
		plus.bind();
		renderRectangle(470,360,64,64);
		
		glColor3f(1,1,1);
		bar.bind();
		renderRectangle(55,350,512,64);
		
		glColor4f(0,1,0,0.7f);
		Texture.bindNone();
		renderRectangle(150,370,300*soundVolume,27);
		
		// The box image is chosen by state first, then tinted by hover.
		if (soundOn) {
			check.bind();
		} else {
			uncheck.bind();
		}
		col = 0.75f + soundfxArea.getValue();
		glColor3f(col,col,col);
		renderRectangle(350,290,128,64);
		if (musicOn) {
			check.bind();
		} else {
			uncheck.bind();
		}
		col = 0.75f + musicArea.getValue();
		glColor3f(col,col,col);
		renderRectangle(350,130,128,64);
		
		col = 0.75f + backArea.getValue();
		glColor3f(col,col,col);
		back.bind();
		renderRectangle(174,540,256,64);
		
		if (!SoundStore.get().soundWorks()) {
			drawString(450, "Sound Initialisation Failed");
		}
		
		// Colour and blend are reset so drawing after this state is not tinted or blended.
		glColor3f(1,1,1);
		glDisable(GL_BLEND);
		window.leaveOrtho();
	}

	/**
	 * Draw the string along the center line with a shadow
	 * 
	 * @param y The y position to draw the string at
	 * @param text The text to draw
	 */
	private void drawString(int y, String text) {
		// This centres the text in the 600 wide space. For example, text 200 wide gives x = (600 −
		// 200) / 2 = 200.
		int x = (600-SharedUI.smallFontO.getWidth(text)) / 2;
		// The shadow is drawn first, offset 3 pixels down and right, so the white text lands on
		// top of it.
		SharedUI.smallFontO.drawString(x+3,y+3,text,gray);
		SharedUI.smallFontO.drawString(x,y,text,Color.white);
	}
	
	/**
	 * @see org.newdawn.state.GameState#update(org.newdawn.state.StateBasedGame, int)
	 */
	public void update(StateBasedGame game, int delta) {
		// Remember the previous hover so the hover sound plays only when the pointer moves onto a
		// different option, not every frame it stays on one.
		int oldSelected = selected;
		selected = 0;
		
		// Every area is polled each frame so each can update its own hover value. If areas
		// overlap, the last one tested wins the selection.
		if (backArea.considerMouse(delta)) {
			selected = 1;
		}
		if (musicArea.considerMouse(delta)) {
			selected = 2;
		}
		if (soundfxArea.considerMouse(delta)) {
			selected = 3;
		}
		if (minusArea1.considerMouse(delta)) {
			selected = 4;
		}
		if (plusArea1.considerMouse(delta)) {
			selected = 5;
		}
		if (minusArea2.considerMouse(delta)) {
			selected = 6;
		}
		if (plusArea2.considerMouse(delta)) {
			selected = 7;
		}
		
		// A value of 0 means nothing is under the pointer, so moving off all options stays silent.
		if ((oldSelected != selected) && (selected != 0)) {
			SharedUI.playOver();
		}
		
		group.update();
		
		if (TiltController.buttonPressed()) {
			selectOption(game);
		}
		
		// This drains the whole mouse event queue. Any button press, not only the left one, fires
		// the currently hovered option.
		while (Mouse.next()) {
			if (Mouse.getEventButton() >= 0) {
				if (Mouse.getEventButtonState()) {
					selectOption(game);
				}
			}
		}
	}

	/**
	 * Fire the appropriate menu option
	 * 
	 * @param game The game in which this state is running
	 */
	private void selectOption(StateBasedGame game) {
		// The back option returns at once, so the volume push at the end of this method is skipped
		// for it.
		if (selected == 1) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			game.changeToState(SettingsState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
			return;
		}
		
		if (selected == 2) {
			// Toggles only take effect when the sound system started. Otherwise the dud sound
			// plays and the stored setting is left unchanged.
			if (SoundStore.get().soundWorks()) {
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
				musicOn = !musicOn;
				Configuration.setGlobalValue("musicon", musicOn ? 1 : 0);
				SoundStore.get().setMusicOn(musicOn);
			} else {
				SharedUI.dud.playAsSoundEffect(1.0f, 1.0f);
			}
		}
		
		if (selected == 3) {
			if (SoundStore.get().soundWorks()) {
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
				soundOn = !soundOn;
				Configuration.setGlobalValue("soundon", soundOn ? 1 : 0);
				SoundStore.get().setSoundsOn(soundOn);
			} else {
				SharedUI.dud.playAsSoundEffect(1.0f, 1.0f);
			}
		}

		if (selected == 6) {
			// A step of 0.1 is taken only while the volume is strictly inside the 0 to 1 range. At
			// an end, the dud sound plays instead.
			if (soundVolume > 0.0f) {
				soundVolume = Math.max(0, Math.round(soundVolume * 10) - 1) / 10f;
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
				Configuration.setGlobalValue("soundvolume", soundVolume);
			} else {
				SharedUI.dud.playAsSoundEffect(1.0f, 1.0f);
			}
		}

		if (selected == 7) {
			if (soundVolume < 1.0f) {
				soundVolume = Math.min(10, Math.round(soundVolume * 10) + 1) / 10f;
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
				Configuration.setGlobalValue("soundvolume", soundVolume);
			} else {
				SharedUI.dud.playAsSoundEffect(1.0f, 1.0f);
			}
		}

		if (selected == 4) {
			if (musicVolume > 0.0f) {
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
				musicVolume = Math.max(0, Math.round(musicVolume * 10) - 1) / 10f;
				Configuration.setGlobalValue("musicvolume", musicVolume);
			} else {
				SharedUI.dud.playAsSoundEffect(1.0f, 1.0f);
			}
		}

		if (selected == 5) {
			if (musicVolume < 1.0f) {
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
				musicVolume = Math.min(10, Math.round(musicVolume * 10) + 1) / 10f;
				Configuration.setGlobalValue("musicvolume", musicVolume);
			} else {
				SharedUI.dud.playAsSoundEffect(1.0f, 1.0f);
			}
		}
		
		// Both volumes are pushed on every selection, even when neither changed. This keeps the
		// sound store in line with the fields loaded in enterState.
		SoundStore.get().setMusicVolume(musicVolume);
		SoundStore.get().setSoundVolume(soundVolume);
	}

	/**
	 * @see org.newdawn.state.GameState#enterState(org.newdawn.state.StateBasedGame)
	 */
	public void enterState(StateBasedGame game) {
		// The pointer is released so this menu can be driven by the mouse.
		Mouse.setGrabbed(false);
		
		// The defaults apply when nothing is stored: music and sound on, music volume 0.5, sound
		// volume 1.
		musicOn = Configuration.getGlobalValue("musicon", 1) == 1;
		soundOn = Configuration.getGlobalValue("soundon", 1) == 1;
		musicVolume = Configuration.getGlobalValue("musicvolume", 0.5f);
		soundVolume = Configuration.getGlobalValue("soundvolume", 1);
		
		// Clears the hover state left over from the last visit, so no option starts highlighted.
		group.reset();
	}
	
	/**
	 * @see org.newdawn.state.GameState#leaveState(org.newdawn.state.StateBasedGame)
	 */
	public void leaveState(StateBasedGame game) {
	}

}

package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;
import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.state.GameState;
import org.newdawn.state.StateBasedGame;
import org.newdawn.state.transitions.FadeInTransition;
import org.newdawn.state.transitions.FadeOutTransition;

/**
 * The settings main menu 
 * 
 */
public class SettingsState implements GameState {
	/** The unique ID of this state */
	public static final int ID = 7;
	
	/** The window we're rendering to */
	private LWJGLWindow window;
	
	/** The texture used to draw the title */
	private Texture title;
	/** The texture used to draw the check */
	private Texture check;
	/** The texture used to draw the unchecked */
	private Texture uncheck;
	/** The texture used to draw the back to main menu option */
	private Texture back;
	/** The texture used to draw the controls option */
	private Texture controls;
	/** The texture used to draw the video option */
	private Texture video;
	/** The texture used to draw the audio option */
	private Texture audio;
	
	/** The mouse over area for back */
	private MouseOverArea backArea;
	/** The mouse over area for controls */
	private MouseOverArea controlsArea;
	/** The mouse over area for video */
	private MouseOverArea videoArea;
	/** The mouse over area for audio */
	private MouseOverArea audioArea;
	/** The group that holds mouse over areas together */
	private MouseOverGroup group;
	/** The option selected by the user */
	private int selected;
	/** The grey colour used to draw text shadows */
	private Color gray = new Color(0,0,0,0.5f);
	
	/**
	 * Create a new settings state
	 * 
	 * @param window The window we're rendering to
	 */
	public SettingsState(LWJGLWindow window) {
		// Textures and mouse areas are only created in init, so render and update must not run
		// before it.
		this.window = window;
	}

	/**
	 * Render a rectange
	 * 
	 * @param x The x position to render at
	 * @param y The y position to render at
	 * @param width The width of the quad to draw
	 * @param height The height of the quad to draw
	 */
	private void renderRectangle(float x, float y, float width, float height) {
		GL11.glBegin(GL11.GL_QUADS);
			GL11.glTexCoord2f(0,0);
			GL11.glVertex2f(x,y);
			GL11.glTexCoord2f(0,1);
			GL11.glVertex2f(x,y+height);
			GL11.glTexCoord2f(1,1);
			GL11.glVertex2f(x+width,y+height);
			GL11.glTexCoord2f(1,0);
			GL11.glVertex2f(x+width,y);
		GL11.glEnd();
	}

	/**
	 * @see org.newdawn.state.GameState#init(org.newdawn.state.StateBasedGame)
	 */
	public void init(StateBasedGame game) throws IOException {
		title = TextureLoader.get().getTextureLinear("res/settings.tga");
		back = TextureLoader.get().getTextureLinear("res/backtomenu.tga");

		check = TextureLoader.get().getTextureLinear("res/check.tga");
		uncheck = TextureLoader.get().getTextureLinear("res/uncheck.tga");
		
		controls = TextureLoader.get().getTextureLinear("res/controlssetup.tga");
		video = TextureLoader.get().getTextureLinear("res/displaysetup.tga");
		audio = TextureLoader.get().getTextureLinear("res/audiosetup.tga");
		
		// Mouse areas are in the 600 by 600 ortho space used by render and are placed slightly
		// apart from their drawn images.
		backArea = new MouseOverArea(window, 200,540,200,50);
		videoArea = new MouseOverArea(window, 180,140,240,50);
		audioArea = new MouseOverArea(window, 180,235,240,50);
		controlsArea = new MouseOverArea(window, 180,320,240,50);
		
		// Areas are grouped in top to bottom order, which is presumably the order the group steps
		// through.
		group = new MouseOverGroup("settings");
		group.addArea(videoArea);
		group.addArea(audioArea);
		group.addArea(controlsArea);
		group.addArea(backArea);
	}

	/**
	 * @see org.newdawn.state.GameState#reinit(org.newdawn.state.StateBasedGame)
	 */
	public void reinit(StateBasedGame game) throws IOException {
	}

	/**
	 * @see org.newdawn.state.GameState#render(org.newdawn.state.StateBasedGame, int)
	 */
	public void render(StateBasedGame game, int delta) {
		// All drawing here uses a 600 by 600 coordinate space, matching the centring in
		// drawString.
		window.enterOrtho(600,600);
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		title.bind();
		renderRectangle(174,-15,256,128);
		
		// Brightness rises above 0.75 by the area's hover value, so a highlighted option draws
		// brighter.
		float col = 0.75f + backArea.getValue();
		GL11.glColor3f(col,col,col);
		back.bind();
		renderRectangle(174,540,256,64);

		col = 0.75f + videoArea.getValue();
		GL11.glColor3f(col,col,col);
		video.bind();
		renderRectangle(174,150,256,128);
		
		col = 0.75f + audioArea.getValue();
		GL11.glColor3f(col,col,col);
		audio.bind();
		renderRectangle(174,215,256,128);
		
		col = 0.75f + controlsArea.getValue();
		GL11.glColor3f(col,col,col);
		controls.bind();
		renderRectangle(174,300,256,128);
		
		// Colour is reset to white so later drawing is not left tinted by the last option.
		GL11.glColor3f(1,1,1);
		GL11.glDisable(GL11.GL_BLEND);
		
		window.leaveOrtho();
	}
	
	/**
	 * Draw a string centred on the screen in white preceeded by
	 * a dark grey shadow
	 * 
	 * @param y The y position of the text
	 * @param text The text to draw
	 */
	private void drawString(int y, String text) {
		// Centres the text on the 600 unit width; the shadow is drawn first, offset by 3, so white
		// text sits on top.
		int x = (600 - SharedUI.smallFontO.getWidth(text)) / 2;
		SharedUI.smallFontO.drawString(x+3,y+3,text, gray);
		SharedUI.smallFontO.drawString(x,y,text, Color.white);
	}

	/**
	 * @see org.newdawn.state.GameState#update(org.newdawn.state.StateBasedGame, int)
	 */
	public void update(StateBasedGame game, int delta) {
		// Remembering the previous choice means the hover sound plays only when the selection
		// changes, not every frame.
		int oldSelected = selected;
		
		// Each area is tested in turn, so if several report the mouse the last one wins; 0 means
		// nothing is selected.
		selected = 0;
		if (backArea.considerMouse(delta)) {
			selected = 1;
		}
		
		if (videoArea.considerMouse(delta)) {
			selected = 2;
		}
		if (audioArea.considerMouse(delta)) {
			selected = 3;
		}
		
		if (controlsArea.considerMouse(delta)) {
			selected = 4;
		}
		
		if (oldSelected != selected) {
			if (selected != 0) {
				SharedUI.playOver();
			}
		}
		
		group.update();
		
		// A controller press and a mouse click both pick the current option.
		if (TiltController.buttonPressed()) {
			selectOption(game);
		}
		// Draining every queued mouse event stops stale clicks carrying over; any button press
		// selects.
		while (Mouse.next()) {
			if (Mouse.getEventButton() >= 0) {
				if (Mouse.getEventButtonState()) {
					selectOption(game);
				}
			}
		}
	}

	/**
	 * Act on the currently selected option
	 * 
	 * @param game The game holding this state
	 */
	private void selectOption(StateBasedGame game) {
		// Option numbers match those given in update; each plays the click then fades through
		// white to another state.
		if (selected == 1) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			game.changeToState(MenuState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
			return;
		}
		if (selected == 2) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			game.changeToState(VideoSettingsState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
			return;
		}
		if (selected == 3) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			game.changeToState(AudioSettingsState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
			return;
		}
		if (selected == 4) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			game.changeToState(ControlSettingsState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
			return;
		}
	}

	/**
	 * @see org.newdawn.state.GameState#enterState(org.newdawn.state.StateBasedGame)
	 */
	public void enterState(StateBasedGame game) {
		// The cursor is released so the menu can be used with the mouse, and hover state is
		// cleared on every entry.
		Mouse.setGrabbed(false);
		group.reset();
	}

	/**
	 * @see org.newdawn.state.GameState#leaveState(org.newdawn.state.StateBasedGame)
	 */
	public void leaveState(StateBasedGame game) {
	}

}

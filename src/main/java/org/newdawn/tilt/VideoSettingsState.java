package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;
import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.state.GameState;
import org.newdawn.state.StateBasedGame;
import org.newdawn.state.transitions.FadeInTransition;
import org.newdawn.state.transitions.FadeOutTransition;
import org.newdawn.util.Log;

/**
 * The state in which video settings can be configured
 */
public class VideoSettingsState implements GameState {
	/** The ID given to the state */
	public static final int ID = 22;
	/** The window in which the state is located */
	private LWJGLWindow window;
	/** The title of the options state */
	private Texture title;
	/** The text saying back to menu */
	private Texture back;
	/** The check mark we'll use */
	private Texture check;
	/** The cross mark we'll use */
	private Texture uncheck;
	/** The text saying screen size */
	private Texture screenSize;
	/** The text for the 600 resolution */
	private Texture res600;
	/** The text for the 700 resolution */
	private Texture res700;
	/** The text for the 800 resolution */
	private Texture res800;
	/** The text for the 1000 resolution */
	private Texture res1000;
	/** The text for the toggle fullscreen */
	private Texture fullscreen;
	/** The text for anti-aliasing control */
	private Texture antialias;
	
	/** The mouse over area for the backto menu text */
	private MouseOverArea backArea;
	/** The mouse over area for the 600 resolution */
	private MouseOverArea res600Area;
	/** The mouse over area for the 700 resolution */
	private MouseOverArea res700Area;
	/** The mouse over area for the 800 resolution */
	private MouseOverArea res800Area;
	/** The mouse over area for the 1000 resolution */
	private MouseOverArea res1000Area;
	/** The mouse over area for the toggle fullscreen */
	private MouseOverArea fullscreenArea;
	/** The mouse over area for control of anti-aliasing */
	private MouseOverArea antialiasArea;
	
	/** The group of mouse over areas for the video settings */
	private MouseOverGroup group;
	/** The currently selected option */
	private int selected;
	
	/** True if we're currently at 600x600 */
	private boolean isRes600;
	/** True if we're currently at 700x700 */
	private boolean isRes700;
	/** True if we're currently at 800x800 */
	private boolean isRes800;
	/** True if we're currently at 1000x1000 */
	private boolean isRes1000;
	/** True if we're currently using high end anti aliasing */
	private boolean isAntiAlias;
	/** True if we're currently using full screen */
	private boolean isFullscreen;
	/** The time left before the message is removed */
	private int tooBigMessage = 0;
	/** The message to draw */
	private String message = "";
	
	/** True if the current graphic card supports multisampling */
	private boolean multisample;
	/** A translucent colour used for the shadow of the message text */
	private Color gray = new Color(0,0,0,0.5f);
	
	/**
	 * Create a new video settings state
	 * 
	 * @param window The window in which this state is displayed
	 */
	public VideoSettingsState(LWJGLWindow window) {
		this.window = window;
	}
	
	/**
	 * Render a square using the current texture
	 * 
	 * @param x The x position to start at
	 * @param y The y position to start at
	 * @param width The width of hte square to render
	 * @param height The height of the square to render
	 */
	private void renderRectangle(float x, float y, float width, float height) {
		// Texture coordinate 0,0 goes on (x,y) and 0,1 on (x,y+height), so a texture's first row
		// lands at the top of the quad in this ortho view.
		GL11.glBegin(GL11.GL_QUADS);	
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex2f(x, y);
			GL11.glTexCoord2f(0, 1);
			GL11.glVertex2f(x, y+height);
			GL11.glTexCoord2f(1, 1);
			GL11.glVertex2f(x+width, y+height);
			GL11.glTexCoord2f(1, 0);
			GL11.glVertex2f(x+width, y);
		GL11.glEnd();
	}

	/**
	 * @see GameState#init(StateBasedGame)
	 */
	public void init(StateBasedGame game) throws IOException {
		// All textures and areas are created here once, and render and update use them without
		// null checks, so init must run before either.
		title = TextureLoader.get().getTextureLinear("res/settings.tga");
		back = TextureLoader.get().getTextureLinear("res/backtomenu.tga");
		check = TextureLoader.get().getTextureLinear("res/check.tga");
		uncheck = TextureLoader.get().getTextureLinear("res/uncheck.tga");
		
		screenSize = TextureLoader.get().getTextureLinear("res/screensize.tga");
		res600 = TextureLoader.get().getTextureLinear("res/res600.tga");
		res700 = TextureLoader.get().getTextureLinear("res/res700.tga");
		res800 = TextureLoader.get().getTextureLinear("res/res800.tga");
		res1000 = TextureLoader.get().getTextureLinear("res/res1000.tga");
		fullscreen = TextureLoader.get().getTextureLinear("res/fullscreen.tga");
		antialias = TextureLoader.get().getTextureLinear("res/antialias.tga");
		
		// Hit boxes are in the same 600x600 ortho units that render draws in, and each box sits
		// over the check mark drawn for that option.
		backArea = new MouseOverArea(window, 200, 540, 200, 50);
		res600Area = new MouseOverArea(window, 370, 130, 70, 50);
		res700Area = new MouseOverArea(window, 370, 190, 70, 50);
		res800Area = new MouseOverArea(window, 370, 250, 70, 50);
		res1000Area = new MouseOverArea(window, 370, 315, 70, 50);
		fullscreenArea = new MouseOverArea(window, 370, 375, 70, 50);
		antialiasArea = new MouseOverArea(window, 370, 455, 70, 50);
		
		// Areas are grouped together so group.update and group.reset act on all of them at once.
		group = new MouseOverGroup("video");
		group.addArea(res600Area);
		group.addArea(res700Area);
		group.addArea(res800Area);
		group.addArea(res1000Area);
		group.addArea(fullscreenArea);
		group.addArea(antialiasArea);
		group.addArea(backArea);
	}

	/**
	 * @see GameState#reinit(StateBasedGame)
	 */
	public void reinit(StateBasedGame game) throws IOException {
	}

	/**
	 * @see GameState#render(StateBasedGame, int)
	 */
	public void render(StateBasedGame game, int delta) {
		// Every layout coordinate below assumes a 600x600 space, whatever the real window size is.
		window.enterOrtho(600,600);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		title.bind();
		renderRectangle(184,-15,256,128);
		
		screenSize.bind();
		renderRectangle(210,80,256,64);
		
		res600.bind();
		renderRectangle(160,145,256,64);
		
		res700.bind();
		renderRectangle(160,205,256,64);
		
		res800.bind();
		renderRectangle(160,265,256,64);

		res1000.bind();
		renderRectangle(160,325,256,64);

		fullscreen.bind();
		renderRectangle(140,375,256,128);

		antialias.bind();
		renderRectangle(150,440,256,128);
		
		if (isRes600) {
			check.bind();
		} else {
			uncheck.bind();
		}
		// A hovered area raises the tint above 0.75, so the option under the mouse is drawn
		// brighter than the rest.
		float col = 0.75f + res600Area.getValue();
		GL11.glColor3f(col,col,col);
		renderRectangle(350,130,128,64);
		
		if (isRes700) {
			check.bind();
		} else {
			uncheck.bind();
		}
		col = 0.75f + res700Area.getValue();
		GL11.glColor3f(col,col,col);
		renderRectangle(350,190,128,64);

		if (isRes800) {
			check.bind();
		} else {
			uncheck.bind();
		}
		col = 0.75f + res800Area.getValue();
		GL11.glColor3f(col,col,col);
		renderRectangle(350,250,128,64);
		
		if (isRes1000) {
			check.bind();
		} else {
			uncheck.bind();
		}
		col = 0.75f + res1000Area.getValue();
		GL11.glColor3f(col,col,col);
		renderRectangle(350,310,128,64);
		
		if (isFullscreen) {
			check.bind();
		} else {
			uncheck.bind();
		}
		col = 0.75f + fullscreenArea.getValue();
		GL11.glColor3f(col,col,col);
		renderRectangle(350,370,128,64);

		if (isAntiAlias) {
			check.bind();
		} else {
			uncheck.bind();
		}
		col = 0.75f + antialiasArea.getValue();
		GL11.glColor3f(col,col,col);
		renderRectangle(350,450,128,64);

		col = 0.75f + backArea.getValue();
		GL11.glColor3f(col,col,col);
		back.bind();
		renderRectangle(174,540,256,64);
		// The tint is reset to white so the message and later drawing are not dimmed by the last
		// hover value.
		GL11.glColor3f(1,1,1);
		
		// The message stays up until update has used up its countdown; 1000 is set on failure, so
		// it shows for about 1000 units of delta.
		if (tooBigMessage > 0) {
			drawString(520, message);
		}
		
		GL11.glColor3f(1,1,1);
		GL11.glDisable(GL11.GL_BLEND);
		window.leaveOrtho();
	}
	
	/**
	 * Draw a string at the specified Y position centred in the screen
	 * 
	 * @param y The y position to draw at 
	 * @param text The text to draw
	 */
	private void drawString(int y, String text) {
		// The centre is worked out against the 600 wide ortho space, not the real window width.
		// For example, text 200 wide starts at x = 200.
		int x = (600 - SharedUI.smallFontO.getWidth(text)) / 2;
		
		// The shadow is drawn first, 3 units down and right in translucent black, so the white
		// text drawn next lies over it.
		SharedUI.smallFontO.drawString(x+3, y+3, text, gray);
		SharedUI.smallFontO.drawString(x, y, text, Color.white);
	}
	
	/**
	 * @see GameState#update(StateBasedGame, int)
	 */
	public void update(StateBasedGame game, int delta) {
		// The state is read back from Display every frame, so a fullscreen change made elsewhere
		// still shows in the check mark.
		isFullscreen = Display.isFullscreen();
		
		if (tooBigMessage > 0) {
			tooBigMessage -= delta;
		}
		
		// The old selection is kept so the hover sound plays only when a new option comes under
		// the mouse, and not on every frame.
		int oldSelected = selected;
		selected = 0;
		// Areas are tested in order and a later match overwrites an earlier one. Value 8 is used
		// for fullscreen and 7 is unused.
		if (backArea.considerMouse(delta)) {
			selected = 1;
		}
		if (res600Area.considerMouse(delta)) {
			selected = 2;
		}
		if (res700Area.considerMouse(delta)) {
			selected = 3;
			// Sizes larger than the starting screen are cleared so they never light up, even
			// though they can still be picked and then refused in tryRes.
			if ((700 > Tilt.originalHeight) || (700 > Tilt.originalWidth)) {
				res700Area.clear();
			}
		}
		if (res800Area.considerMouse(delta)) {
			selected = 4;
			if ((800 > Tilt.originalHeight) || (800 > Tilt.originalWidth)) {
				res800Area.clear();
			}
		}
		if (res1000Area.considerMouse(delta)) {
			selected = 5;
			if ((1000 > Tilt.originalHeight) || (1000 > Tilt.originalWidth)) {
				res1000Area.clear();
			}
		}
		if (fullscreenArea.considerMouse(delta)) {
			selected = 8;
		}
		if (antialiasArea.considerMouse(delta)) {
			selected = 6;
			if (!multisample) {
				antialiasArea.clear();
			}
		}
		
		if ((oldSelected != selected) && (selected != 0)) {
			SharedUI.playOver();
		}
		group.update();
		
		if (TiltController.buttonPressed()) {
			selectOption(game);
		}
	
		// The whole mouse event queue is drained each frame. Any button press, not only the left
		// one, picks the current option.
		while (Mouse.next()) {
			if (Mouse.getEventButton() >= 0) {
				if (Mouse.getEventButtonState()) {
					selectOption(game);
				}
			}
		}
	}
	
	/**
	 * Select the current option
	 * 
	 * @param game The game in which to do the selection
	 */
	private void selectOption(StateBasedGame game) {
		if (selected == 1) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			// Back returns here so no other option runs on the same press.
			game.changeToState(SettingsState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
			return;
		}
		if (selected == 2) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			tryRes(600);
		}
		if (selected == 3) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			tryRes(700);
		}
		if (selected == 4) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			tryRes(800);
		}
		if (selected == 5) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			tryRes(1000);
		}
		if (selected == 6) {
			if (!multisample) {
				SharedUI.dud.playAsSoundEffect(1.0f, 1.0f);
				tooBigMessage = 1000;
				message = "No Hardware Smoothing Detected";
				return;
			}
			
			if (!isAntiAlias) {
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
				Configuration.setGlobalValue("antialias", 1.0f);
				isAntiAlias = true;
			} else {
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
				Configuration.setGlobalValue("antialias", 0.0f);
				isAntiAlias = false;
			}
		}
		if (selected == 8) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			// The flag is flipped at once so the check mark changes before update reads Display
			// again on the next frame.
			isFullscreen = !isFullscreen;
			Tilt.toggleFullscreen();
		}
	}
	
	/**
	 * Attempt to change the resolution to the given size
	 * 
	 * @param size The size of the screen to set
	 */
	private void tryRes(int size) {
		// The current size is found by width alone. That is enough because every mode set here is
		// square.
		if (size == window.getWidth()) {
			return;
		}
		
		// A size is refused when it is larger than the starting display in either direction.
		if ((size > Tilt.originalHeight) || (size > Tilt.originalWidth)) {
			SharedUI.dud.playAsSoundEffect(1.0f, 1.0f);
			message = "Screen size isn't big enough";
			tooBigMessage = 1000;
			return;
		}
		
		try {
			// Fullscreen is left before the new windowed mode is set. isFullscreen is then forced
			// to false, since the new mode is always windowed.
			if (isFullscreen) {
				Tilt.toggleFullscreen();
			}
			// The window size is updated only after setDisplayMode succeeds. If it throws, the
			// flags and saved size stay unchanged.
			Display.setDisplayMode(new DisplayMode(size,size));
			window.setWidth(size);
			window.setHeight(size);
			Tilt.configureDisplay(size, size);
			Configuration.setGlobalValue("screensize", size);
			
			isRes600 = (size == 600);
			isRes700 = (size == 700);
			isRes800 = (size == 800);
			isRes1000 = (size == 1000);
			isFullscreen = false;
		} catch (LWJGLException e) {
			Log.log(e);
		}
	}

	/**
	 * @see GameState#enterState(StateBasedGame)
	 */
	public void enterState(StateBasedGame game) {
		Mouse.setGrabbed(false);
		// Multisample support is checked on each entry, and the anti-alias option is refused when
		// it is missing.
		multisample = GLContext.getCapabilities().GL_ARB_multisample;
		
		// The saved size is stored as a float and compared as one. With no saved value it falls
		// back to 600.
		float size = Configuration.getGlobalValue("screensize", 600.0f);
		isRes600 = (size == 600);
		isRes700 = (size == 700);
		isRes800 = (size == 800);
		isRes1000 = (size == 1000);
		// Any value other than zero counts as anti-aliasing turned on.
		isAntiAlias = (Configuration.getGlobalValue("antialias", 0.0f) != 0);
		isFullscreen = Display.isFullscreen();
		
		// Hover state from an earlier visit is cleared so no option starts out highlighted.
		group.reset();
	}

	/**
	 * @see GameState#leaveState(StateBasedGame)
	 */
	public void leaveState(StateBasedGame game) {
	}

}

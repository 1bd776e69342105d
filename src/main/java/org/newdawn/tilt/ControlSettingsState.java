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
 * The control settings screen.
 * 
 */
public class ControlSettingsState implements GameState {
    /** The ID of this state */
	public static final int ID = 21;
	
    /** The window displaying this state */
	private LWJGLWindow window;

	
	/** The title of the state */
	private Texture title;
	/** The caption about drag move */
	private Texture drag;
	/** The check box for checking */
	private Texture check;
	/** The check box for unchecking */
	private Texture uncheck;
	/** The caption about sensitivity */
	private Texture sense;
	/** The plus caption */
	private Texture plus;
	/** The minus caption */
	private Texture minus;
	/** The back caption */
	private Texture back;
	/** The bar being adjusted around by the mouse/gamepad */
	private Texture bar;
	/** The auto centreing caption */
	private Texture auto;
	/** The gamepad caption */
	private Texture gamepad;
	
	/** The vertical divide texture (never loaded) */
	private Texture vertical;
	/** The horizontal line texture (never loaded) */
	private Texture horizontal;
	
	/** The region on the back button */
	private MouseOverArea backArea;
	/** The region on the plus button */
	private MouseOverArea plusArea;
	/** The region on the minus button */
	private MouseOverArea minusArea;
	/** The region on the 'drag' button */
	private MouseOverArea dragArea;
	/** The region on the 'auto centre' button */
	private MouseOverArea autoArea;
	/** The region on the gamepad area */
	private MouseOverArea gamepadArea;
	
	/** The group of areas */
	private MouseOverGroup group;
	
	/** 0 for nothing, 1 for back, 2 for minus, 3 for plus, 4 for drag, 5 for auto, 6 for gamepad */
	private int selected;
	
	/** The sensitivity value being ajusted by the mouse */
	private float value = 0.5f;
	/** True if drag to move should be enabled */
	private boolean dragToMove;
	/** True if auto centering of the board should be enabled */
	private boolean autoCentre;

	/** True if we're waiting for the X axis of the control stick to be configured */
	private boolean configureX;
	/** True if we're waiting for the Y axis of the control stick to be configured */
	private boolean configureY;
	/** True if the control stick configuration has been completed */
	private boolean configDone;
	/** The X axis of the control stick */
	private int xaxis;
	
	/** True if controller support is enabled */
	private boolean controller;
	
	
	/** The colour used as a grey background */
	private Color gray = new Color(0,0,0,0.5f);
	
	/**
	 * Create the control settings state
	 * 
	 * @param window The window displaying this state
	 */
	public ControlSettingsState(LWJGLWindow window) {
		this.window = window;
	}

	/**
	 * Draw the scaled rectangle
	 * 
	 * @param x The x position of the rectangle to draw
	 * @param y The y position of the rectangle to draw
	 * @param width The width of the rectangle to draw
	 * @param height The height of the rectangle to draw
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

		sense = TextureLoader.get().getTextureLinear("res/msense.tga");
		plus = TextureLoader.get().getTextureLinear("res/plus.tga");
		minus = TextureLoader.get().getTextureLinear("res/minus.tga");
		back = TextureLoader.get().getTextureLinear("res/backtomenu.tga");
		bar = TextureLoader.get().getTextureLinear("res/bar.tga");
		auto = TextureLoader.get().getTextureLinear("res/autocenter.tga");
		drag = TextureLoader.get().getTextureLinear("res/dragtomove.tga");
		gamepad = TextureLoader.get().getTextureLinear("res/gamepad.tga");
		check = TextureLoader.get().getTextureLinear("res/check.tga");
		uncheck = TextureLoader.get().getTextureLinear("res/uncheck.tga");
		
		backArea = new MouseOverArea(window, 200,540,200,50);
		minusArea = new MouseOverArea(window, 75,165,50,50);
		plusArea = new MouseOverArea(window, 470,155,50,50);
	
		dragArea = new MouseOverArea(window, 370,230,70,50);
		autoArea = new MouseOverArea(window, 370,290,70,50);
		gamepadArea = new MouseOverArea(window, 370,350,70,50);
		
		group = new MouseOverGroup("controls");
		group.addArea(minusArea);
		group.addArea(plusArea);
		group.addArea(dragArea);
		group.addArea(autoArea);
		group.addArea(gamepadArea);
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
		// All coordinates below are in a virtual 600x600 space set up by enterOrtho and undone by
		// leaveOrtho at the end.
		window.enterOrtho(600,600);
		GL11.glEnable(GL11.GL_BLEND);
		// Blending must stay on while drawing so texture alpha and the translucent green bar show;
		// it is turned off again before leaving.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		title.bind();
		renderRectangle(174,-15,256,128); 	
		
		sense.bind();
		renderRectangle(50,65,512,128); 	
		
		drag.bind();
		renderRectangle(140,230,256,64); 	
		auto.bind();
		renderRectangle(140,290,256,64); 	
		gamepad.bind();
		renderRectangle(190,350,256,128);
		
		float col;
		
		if (autoCentre) {
			check.bind();
		} else {
			uncheck.bind();
		}
		// Each control's brightness is 0.75 plus its hover value from the area, so a hovered
		// control is drawn brighter than the rest.
		col = 0.75f+autoArea.getValue();
		GL11.glColor3f(col,col,col);
		renderRectangle(350,290,128,64);
		
		if (dragToMove) {
			check.bind();
		} else {
			uncheck.bind();
		}
		col = 0.75f+dragArea.getValue();
		GL11.glColor3f(col,col,col);

		renderRectangle(350,230,128,64);

		// The gamepad box shows checked only while a controller is actually working, even if the
		// saved setting is on.
		if ((controller) && (TiltController.isWorking())) {
			check.bind();
		} else {
			uncheck.bind();
		}
		col = 0.75f+gamepadArea.getValue();
		GL11.glColor3f(col,col,col);
		renderRectangle(350,350,128,64);

		col = 0.75f+minusArea.getValue();
		GL11.glColor3f(col,col,col);

		minus.bind();
		renderRectangle(75,175,64,32); 	

		col = 0.75f+plusArea.getValue();
		GL11.glColor3f(col,col,col);

		plus.bind();
		renderRectangle(470,158,64,64); 	
		
		col = 0.75f+backArea.getValue();
		GL11.glColor3f(col,col,col);
		back.bind();
		renderRectangle(174,540,256,64); 	
		
		// Reset to white so the bar texture is not tinted by the last hover colour.
		GL11.glColor3f(1,1,1);
		bar.bind();
		renderRectangle(55,150,512,64); 	

		GL11.glColor4f(0,1,0,0.7f);
		Texture.bindNone();
		// The fill width is 300 times the sensitivity, so 0.5 gives a 150 wide bar starting at x
		// 150.
		renderRectangle(150,170,300 * value,27); 	
		
		// Only one prompt per step shows at a time in practice, since the X prompt stays up while
		// Y is being configured and both sit at different heights.
		if (TiltController.isWorking()) {
			if (configureX) {
				String msg = "Move control stick left";
				drawString(450, msg);
			}
			if (configureY) {
				String msg = "Move control stick up";
				drawString(470, msg);
			}
			if (configDone) {
				String msg = "Configuration Complete";
				drawString(490, msg);
			}
		} else {
			drawString(450, "No Controllers Found");
		}
		
		// Restore white so later rendering is not tinted by the last colour set here.
		GL11.glColor3f(1,1,1);
		
		GL11.glDisable(GL11.GL_BLEND);
		window.leaveOrtho();
	}
	
	/**
	 * Draw a string in the right place with a shadow
	 * 
	 * @param y The y position to draw the string at
	 * @param text The text to draw
	 */
	private void drawString(int y, String text) {
		// Centres the text across the 600 wide virtual screen; the shadow is drawn first, offset
		// by 3, so the white text lands on top.
		int x = (600 - SharedUI.smallFontO.getWidth(text)) / 2;	
		SharedUI.smallFontO.drawString(x+3, y+3, text, gray);		
		SharedUI.smallFontO.drawString(x, y, text, Color.white);
	}

	/**
	 * @see org.newdawn.state.GameState#update(org.newdawn.state.StateBasedGame, int)
	 */
	public void update(StateBasedGame game, int delta) {
		// selected is rebuilt from scratch each frame; the old value is kept so the hover sound
		// plays only when the selection changes.
		int oldSelected = selected;
		selected = 0;
		
		// The Y step runs before the X step so that the frame which finishes X does not also
		// capture Y from the same stick movement.
		if (configureY && !configDone) {
			// The X axis index is passed in so the already chosen X axis is not taken again as Y.
			int axis = TiltController.checkForAxisActivity(xaxis);
			if (axis != -1) {
				TiltController.setYAxisIndex(axis);
				Configuration.setGlobalValue("yaxis", axis);
				configDone = true;
			}
		}
		if (configureX && !configDone && !configureY) {
			int axis = TiltController.checkForAxisActivity(-1);
			if (axis != -1) {
				xaxis = axis;
				TiltController.setXAxisIndex(xaxis);
				Configuration.setGlobalValue("xaxis", xaxis);
				configureY = true;
			}
		}
		
		if (backArea.considerMouse(delta)) {
			selected = 1;
		}
	
		if (minusArea.considerMouse(delta)) {
			selected = 2;
			
			// Holding the button changes the value by 0.0002 per millisecond, so a full sweep from
			// 0 to 1 takes 5 seconds; the result is clamped to 0..1.
			if (Mouse.isButtonDown(0)) {
				value -= delta * 0.0002f;
				value = Math.max(0,value);
			}
		}
		if (plusArea.considerMouse(delta)) {
			selected = 3;
			
			if (Mouse.isButtonDown(0)) {
				value += delta * 0.0002f;
				value = Math.min(1,value);
			}
		}
		if (dragArea.considerMouse(delta)) {
			selected = 4;
		}
		// Auto centre only reacts to the mouse while drag to move is on.
		if ((dragToMove) && (autoArea.considerMouse(delta))) {
			selected = 5;
		}
		if ((TiltController.isWorking()) && (gamepadArea.considerMouse(delta))) {
			selected = 6;
		}
		
		// The hover sound plays on entering a control, not on leaving one.
		if (oldSelected != selected) {
			if (selected != 0) {
				SharedUI.playOver();
			}
		}
		group.update();
		
		if (TiltController.buttonPressed()) {
			selectOption(game);
		}
		
		// Drains the whole mouse event queue so every press this frame triggers a selection, not
		// just the first.
		while (Mouse.next()) {
			if (Mouse.getEventButton() >= 0) {
				if (Mouse.getEventButtonState()) {
					selectOption(game);
				}
			}
		}
	}

	/**
	 * Select one of the options under the mouse
	 * 
	 * @param game The game holding this state
	 */
	private void selectOption(StateBasedGame game) {
		// Back leaves straight away, so no other option can also fire on the same press.
		if (selected == 1) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			game.changeToState(SettingsState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
			return;
		}
		if (selected == 4) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			dragToMove = !dragToMove;
			Configuration.setGlobalValue("dragmove", dragToMove ? 1.0f : 0.0f);
		}
		if (selected == 5) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			autoCentre = !autoCentre;
			Configuration.setGlobalValue("centre", autoCentre ? 1.0f : 0.0f);
		}
		// The gamepad toggle is ignored when no controller is working, even if selected was set
		// earlier.
		if ((selected == 6) && (TiltController.isWorking())) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			controller = !controller;
			Configuration.setGlobalValue("gamepad", controller ? 1.0f : 0.0f);
			
			// Turning the gamepad on starts axis setup from the X step; turning it off cancels any
			// setup in progress.
			if (controller) {
				configureX = true;
				configureY = false;
				configDone = false;
			} else {
				configureX = false;
				configureY = false;
				configDone = false;
			}
		}
	}

	/**
	 * @see org.newdawn.state.GameState#enterState(org.newdawn.state.StateBasedGame)
	 */
	public void enterState(StateBasedGame game) {
		Mouse.setGrabbed(false);
		
		// Settings are reloaded on every entry; drag to move and auto centre default to on, the
		// gamepad to off, and any earlier axis setup is cleared.
		dragToMove = Configuration.getGlobalValue("dragmove", 1) != 0;
		value = Configuration.getGlobalValue("sense", 0.5f);
		autoCentre = Configuration.getGlobalValue("centre", 1) != 0;
		controller = Configuration.getGlobalValue("gamepad", 0) != 0;
		configureX = false;
		configureY = false;
		configDone = false;
	}

	/**
	 * @see org.newdawn.state.GameState#leaveState(org.newdawn.state.StateBasedGame)
	 */
	public void leaveState(StateBasedGame game) {
		// The controller stays enabled only if axis setup was completed during this visit and the
		// gamepad option is on.
		if (!configDone) {
			TiltController.setEnabled(false);
		} else {
			TiltController.setEnabled(controller);
		}
		// The sensitivity is stored only on leaving, not while it is being adjusted.
		Configuration.setGlobalValue("sense", value);
	}

}

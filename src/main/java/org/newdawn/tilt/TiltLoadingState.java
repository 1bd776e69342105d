package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.opengl.GL11;
import org.newdawn.glui.font.BitmapFont;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.util.Color;
import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.state.StateBasedGame;
import org.newdawn.state.loading.LoadingGameState;
import org.newdawn.state.loading.LoadingList;

/**
 * The state to load up the game
 *
 */
public class TiltLoadingState extends LoadingGameState {
	/** The state ID */
	public static final int ID = 101;
	/** The font to render with */
	private BitmapFont font;
	
	/**
	 * Create a new state to load the game 
	 * 
	 * @param window The window to render to
	 * @param context The container holding the game
	 */
	public TiltLoadingState(LWJGLWindow window, Tilt context) {
		super(window, context);
	}
	
	/**
	 * @see org.newdawn.state.loading.LoadingGameState#init(org.newdawn.state.StateBasedGame)
	 */
	public void init(StateBasedGame game) throws IOException {
		super.init(game);
		font = new BitmapFont("res/new16.tga");
	}
	
	/**
	 * Render a quad to the screen
	 * 
	 * @param x The x position to render at
	 * @param y The y position to render at
	 * @param width The width of the quad
	 * @param height The height of the quad
	 */
	private void renderRectangle(float x, float y, float width, float height) {
		GL11.glBegin(GL11.GL_QUADS);
			GL11.glTexCoord2f(0,0);
			GL11.glVertex2f(x,y);
			GL11.glTexCoord2f(0,1);
			GL11.glVertex2f(x,y + height);
			GL11.glTexCoord2f(1,1);
			GL11.glVertex2f(x + width, y + height);
			GL11.glTexCoord2f(1,0);
			GL11.glVertex2f(x + width, y);
		GL11.glEnd();
	}
	
	/**
	 * @see org.newdawn.state.loading.LoadingGameState#render(org.newdawn.state.StateBasedGame, int)
	 */
	public void render(StateBasedGame game, int delta) {
		super.render(game, delta);
		// Layout is done in a fixed 600x600 ortho space; every hard-coded position below assumes
		// that size.
		window.enterOrtho(600,600);
		
		// Offsets centre the 600 space in the real window, e.g. an 800 wide window gives xp = 100,
		// so the backdrop runs from -100 to 700.
		int xp = (window.getWidth() - 600) / 2;
		int yp = (window.getHeight() - 600) / 2;

		GL11.glColor3f(1,1,1);
		Texture.bindNone();
		// Untextured white fill stretched past the 600 area by the offsets so the whole window is
		// covered.
		renderRectangle(-xp,-yp,600+xp*2,600+yp*2);
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		
		String message = "Loading...";
		int x = (600-font.getWidth(message)) / 2;
		
		font.drawString(x, 270, message, Color.black);

		// The font left a texture bound; unbind it so the bar is drawn in flat colour.
		Texture.bindNone();
		GL11.glColor3f(0.5f,0.5f,0.5f);
		// Four nested frames, each 1 unit in on every side, form a grey-black-grey-white border.
		renderRectangle(98,278,404,24);
		GL11.glColor3f(0,0,0);
		renderRectangle(99,279,402,22);
		GL11.glColor3f(0.5f,0.5f,0.5f);
		renderRectangle(100,280,400,20);
		GL11.glColor3f(1,1,1);
		renderRectangle(101,281,398,18);
		
		// Fraction still to load, flipped to fraction done; with 3 of 12 left the bar fills 0.75 *
		// 396 = 297 units.
		float comp = ((float) LoadingList.getLeft()) / LoadingList.getTotal();
		comp = 1 - comp;
		GL11.glColor3f(1,0.5f,0);
		renderRectangle(102,282,396*comp,16);
		
		window.leaveOrtho();
	}
}

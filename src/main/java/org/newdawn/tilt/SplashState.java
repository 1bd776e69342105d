package org.newdawn.tilt;

import java.io.IOException;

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
 * A simple game state for the splash screen
 */
public class SplashState implements GameState {
	/** The ID for this game state */
	public static final int ID = 10;
	/** The reference to the window */
	private LWJGLWindow window;
	/** The texture to display */
	private Texture logo;
	/** The timeout until we display the dawn logos */
	private int dawnTimeout = 100;
	/** The ammount of the dawn logo to display */
	private float fade;
	/** The amount of the top of the logo to display */
	private float rot = 0;
	/** The final fade out value */
	private float finFade;
	/** The timeout until we change game state */
	private int timeout;
	
	/**
	 * Create a new empty game state
	 * 
	 * @param window The reference to the window
	 */
	public SplashState(LWJGLWindow window) {
		this.window = window;
	}
	
	/**
	 * @see org.newdawn.state.GameState#init(org.newdawn.state.StateBasedGame)
	 */
	public void init(StateBasedGame game) throws IOException {
		logo = TextureLoader.get().getTextureLinear("res/nd-splash.tga");
	}
	
	/**
	 * Render a filled rectangle at a given position and size with a
	 * given alpha
	 * 
	 * @param x The x position of the rectangle
	 * @param y The y position of the rectangle
	 * @param width The width of the rectangle
	 * @param height The height of the rectangle
	 * @param alpha The alpha value of the rectangle
	 */
	private void renderRectangle(float x, float y, float width, float height, float alpha) {
		GL11.glBegin(GL11.GL_QUADS);
			GL11.glColor4f(1,1,1,alpha);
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
	 * @see org.newdawn.state.GameState#reinit(org.newdawn.state.StateBasedGame)
	 */
	public void reinit(StateBasedGame game) throws IOException {
	}
	
	/**
	 * @see org.newdawn.state.GameState#render(org.newdawn.state.StateBasedGame, int)
	 */
	public void render(StateBasedGame game, int delta) {
		// Drawing uses a fixed 600x600 space; xp and yp are the margins that centre it, e.g. an
		// 800x600 window gives xp=100, yp=0.
		window.enterOrtho(600,600);
		
		int xp = (window.getWidth()-600) / 2;
		int yp = (window.getHeight()-600) / 2;
		
		Texture.bindNone();
		
		GL11.glColor3f(1,1,1);
		// White background widened by the margins on every side so the whole window is covered.
		renderRectangle(-xp,-yp,601+(xp*2),601+(yp*2),1);
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); 
		logo.bind();
		renderRectangle(190,140,256,512,1);
		
		Texture.bindNone();
		// White covers hide the logo and fade out: the top 358 rows as rot rises, then the rest as
		// fade rises.
		renderRectangle(0,0,600,358,1-rot);
		renderRectangle(0,358,600,600,1-fade);
		
		// Final white overlay over everything, driven by finFade, before the state change.
		renderRectangle(0,0,600,600,finFade);
		
		window.leaveOrtho();
	}
	
	/**
	 * @see org.newdawn.state.GameState#update(org.newdawn.state.StateBasedGame, int)
	 */
	public void update(StateBasedGame game, int delta) {
		// Checked before rot is advanced, so fade starts the update after rot reaches 1.
		if (rot >= 1) {
			fade += delta * 0.001f;
			if (fade > 1) {
				fade = 1;
			}
		}
		
		// At 0.001 per delta unit each stage takes 1000 units: reveal top, reveal bottom, wait
		// 1500, fade out, about 4500 in total.
		rot += delta * 0.001f;
		if (rot > 1) {
			rot = 1;
		}
		
		if (fade >= 1) {
			timeout += delta;
			if (timeout > 1500) {
				finFade += delta * 0.001f;
				if (finFade >= 1) {
					finFade = 1;
					game.changeToState(MenuState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
				}
			}
		}

	}
	
	/**
	 * @see org.newdawn.state.GameState#enterState(org.newdawn.state.StateBasedGame)
	 */
	public void enterState(StateBasedGame game) {
		// Only fade is reset here; rot, timeout and finFade keep their values on re-entry.
		fade = 0;
	}
	
	/**
	 * @see org.newdawn.state.GameState#leaveState(org.newdawn.state.StateBasedGame)
	 */
	public void leaveState(StateBasedGame game) {
	}
	
}

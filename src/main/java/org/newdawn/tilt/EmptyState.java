package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.util.Color;
import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.state.GameState;
import org.newdawn.state.StateBasedGame;
import org.newdawn.state.transitions.FadeInTransition;
import org.newdawn.state.transitions.FadeOutTransition;

/**
 * A temporary blank white state shown briefly before fading
 * into the next state.
 * 
 */
public class EmptyState implements GameState {
    /** The ID of this state */
	public static final int ID = 100;
	
    /** The window displaying this state */
	private LWJGLWindow window;
	/** The time left before moving on to the next state */
	private int timeout = 20;
	
	/**
	 * Create the empty state
	 * 
	 * @param window The window displaying this state
	 */
	public EmptyState(LWJGLWindow window) {
		this.window = window;
	}
	
	/**
	 * @see org.newdawn.state.GameState#init(org.newdawn.state.StateBasedGame)
	 */
	public void init(StateBasedGame game) throws IOException {
		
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
		// Margins between the real window and the 600x600 virtual area, for example 100 on each
		// side for an 800 wide window.
		int xp = (window.getWidth() - 600) / 2;
		int yp = (window.getHeight() - 600) / 2;
		
		window.enterOrtho(600,600);
		Texture.bindNone();
		
		GL11.glColor3f(1,1,1);
		GL11.glBegin(GL11.GL_QUADS);
			// The quad is stretched past the virtual area by these margins so the whole window is
			// covered in white.
			GL11.glVertex2f(-xp,-yp);
			GL11.glVertex2f(-xp,600+(yp*2));
			GL11.glVertex2f(600+(xp*2),600+(yp*2));
			GL11.glVertex2f(600+(xp*2),-yp);
		GL11.glEnd();
		
		window.leaveOrtho();
	}

	/**
	 * @see org.newdawn.state.GameState#update(org.newdawn.state.StateBasedGame, int)
	 */
	public void update(StateBasedGame game, int delta) {
		// The timeout is counted in milliseconds; it is not reset on entry, so after the first
		// visit it stays negative and the state moves on in its first update.
		timeout -= delta;
		if (timeout < 0) {
			game.changeToState(TiltLoadingState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
		}
	}

	/**
	 * @see org.newdawn.state.GameState#enterState(org.newdawn.state.StateBasedGame)
	 */
	public void enterState(StateBasedGame game) {
		Mouse.setGrabbed(false);
	}

	/**
	 * @see org.newdawn.state.GameState#leaveState(org.newdawn.state.StateBasedGame)
	 */
	public void leaveState(StateBasedGame game) {
	}
}

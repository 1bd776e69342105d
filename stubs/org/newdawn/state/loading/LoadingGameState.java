package org.newdawn.state.loading;

import java.io.IOException;

import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.state.GameState;
import org.newdawn.state.StateBasedGame;

/**
 * Stand-in for the engine's loading state (the engine is not available): each update loads the
 * next queued resource and tells the client when all are loaded or one fails.
 */
public class LoadingGameState implements GameState {
	/** The window the state is drawn in */
	protected LWJGLWindow window;
	/** The client told how loading went */
	private LoadingClient client;
	/** True once the client has been told loading is complete */
	private boolean completed;

	/**
	 * Create a loading state
	 * 
	 * @param window The window the state is drawn in
	 * @param client The client told how loading went
	 */
	public LoadingGameState(LWJGLWindow window, LoadingClient client) {
		this.window = window;
		this.client = client;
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
	}

	/**
	 * @see org.newdawn.state.GameState#update(org.newdawn.state.StateBasedGame, int)
	 */
	public void update(StateBasedGame game, int delta) {
		if (completed) {
			return;
		}
		Loadable next = LoadingList.next();
		if (next == null) {
			completed = true;
			client.loadingCompleted();
			return;
		}
		try {
			next.load();
		} catch (IOException e) {
			client.loadingFailed(next, e);
		}
	}

	/**
	 * @see org.newdawn.state.GameState#enterState(org.newdawn.state.StateBasedGame)
	 */
	public void enterState(StateBasedGame game) {
	}

	/**
	 * @see org.newdawn.state.GameState#leaveState(org.newdawn.state.StateBasedGame)
	 */
	public void leaveState(StateBasedGame game) {
	}
}

package org.newdawn.state;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.state.transitions.Transition;

/**
 * Stand-in for the engine's state based game (the engine is not available): a set of game
 * states of which one is current, changed through fade transitions.
 */
public abstract class StateBasedGame {
	/** The states by id, in the order they were added */
	private LinkedHashMap states = new LinkedHashMap();
	/** The id of the current state */
	private int currentId = -1;
	/** The current state */
	private GameState current;
	/** The window the game is drawn in */
	private LWJGLWindow window;
	/** The id of the state to change to once the out transition is complete */
	private int nextId;
	/** The transition out of the current state, or null */
	private Transition out;
	/** The transition into the current state, or null */
	private Transition in;

	/**
	 * Initialise the game
	 */
	public abstract void init();

	/**
	 * Initialise the game again
	 */
	public abstract void reinit();

	/**
	 * Destroy the game
	 */
	public abstract void destroy();

	/**
	 * Set the window the game is drawn in
	 * 
	 * @param window The window the game is drawn in
	 */
	public void setWindow(LWJGLWindow window) {
		this.window = window;
	}

	/**
	 * Add a state to the game
	 * 
	 * @param id The id of the state
	 * @param state The state
	 */
	public void addState(int id, GameState state) {
		states.put(new Integer(id), state);
	}

	/**
	 * Initialise every state and enter the first one
	 * 
	 * @param startId The id of the state to start in
	 * @throws IOException Indicates a state failed to load its resources
	 */
	public void init(int startId) throws IOException {
		Iterator iterator = states.values().iterator();
		while (iterator.hasNext()) {
			((GameState) iterator.next()).init(this);
		}
		enter(startId);
	}

	/**
	 * Change to another state through the given transitions
	 * 
	 * @param id The id of the state to change to
	 * @param out The transition out of the current state
	 * @param in The transition into the new state
	 */
	public void changeToState(int id, Transition out, Transition in) {
		this.nextId = id;
		this.out = out;
		this.in = in;
	}

	/**
	 * Get the id of the current state
	 * 
	 * @return The id of the current state
	 */
	public int getCurrentState() {
		return currentId;
	}

	/**
	 * Make a state the current one
	 * 
	 * @param id The id of the state
	 */
	private void enter(int id) {
		if (current != null) {
			current.leaveState(this);
		}
		currentId = id;
		current = (GameState) states.get(new Integer(id));
		current.enterState(this);
	}

	/**
	 * Draw the current state and the running transition
	 * 
	 * @param delta The milliseconds since the last frame
	 */
	public void render(int delta) {
		current.render(this, delta);
		if (out != null) {
			out.render(window);
		} else if (in != null) {
			in.render(window);
		}
	}

	/**
	 * Update the running transition or, when none runs, the current state
	 * 
	 * @param delta The milliseconds since the last update
	 */
	public void update(int delta) {
		if (out != null) {
			out.update(delta);
			if (out.isComplete()) {
				out = null;
				enter(nextId);
			}
			return;
		}
		if (in != null) {
			in.update(delta);
			if (in.isComplete()) {
				in = null;
			}
			return;
		}
		current.update(this, delta);
	}
}

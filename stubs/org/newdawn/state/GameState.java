package org.newdawn.state;

import java.io.IOException;

/**
 * Stand-in for the engine's game state (the engine is not available): one screen of a
 * StateBasedGame.
 */
public interface GameState {
	/**
	 * Initialise the state
	 * 
	 * @param game The game holding the state
	 * @throws IOException Indicates a failure to load resources
	 */
	public void init(StateBasedGame game) throws IOException;

	/**
	 * Initialise the state again
	 * 
	 * @param game The game holding the state
	 * @throws IOException Indicates a failure to load resources
	 */
	public void reinit(StateBasedGame game) throws IOException;

	/**
	 * Draw the state
	 * 
	 * @param game The game holding the state
	 * @param delta The milliseconds since the last frame
	 */
	public void render(StateBasedGame game, int delta);

	/**
	 * Update the state
	 * 
	 * @param game The game holding the state
	 * @param delta The milliseconds since the last update
	 */
	public void update(StateBasedGame game, int delta);

	/**
	 * Notification that the state has become the current one
	 * 
	 * @param game The game holding the state
	 */
	public void enterState(StateBasedGame game);

	/**
	 * Notification that the state is no longer the current one
	 * 
	 * @param game The game holding the state
	 */
	public void leaveState(StateBasedGame game);
}

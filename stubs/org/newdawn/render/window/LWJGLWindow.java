package org.newdawn.render.window;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.TGAImage;
import org.newdawn.state.StateBasedGame;

/**
 * Stand-in for the engine's window (the engine is not available): the LWJGL display and the
 * loop that updates and renders the game in it.
 */
public class LWJGLWindow {
	/** The game shown in the window */
	private StateBasedGame game;
	/** The width of the window */
	private int width;
	/** The height of the window */
	private int height;
	/** True if the colour buffer is cleared every frame */
	private boolean clearBuffer = true;
	/** The frames counted over the last second */
	private int fps;

	/**
	 * Create the window and its display
	 * 
	 * @param title The title of the window
	 * @param game The game shown in the window
	 * @param width The width of the window
	 * @param height The height of the window
	 * @param fullscreen True if the display should be fullscreen
	 * @throws LWJGLException Indicates the display could not be created
	 */
	public LWJGLWindow(String title, StateBasedGame game, int width, int height, boolean fullscreen) throws LWJGLException {
		this.game = game;
		this.width = width;
		this.height = height;

		Display.setTitle(title);
		Display.setDisplayMode(new DisplayMode(width, height));
		Display.setFullscreen(fullscreen);
		Display.create();

		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_DEPTH_TEST);
		GL11.glDepthFunc(GL11.GL_LEQUAL);
		GL11.glEnable(GL11.GL_CULL_FACE);
		GL11.glShadeModel(GL11.GL_SMOOTH);
	}

	/**
	 * Get the time in milliseconds
	 * 
	 * @return The time in milliseconds
	 */
	public static long getTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Indicate whether the colour buffer is cleared every frame
	 * 
	 * @param clearBuffer True if the colour buffer should be cleared
	 */
	public void setClearBuffer(boolean clearBuffer) {
		this.clearBuffer = clearBuffer;
	}

	/**
	 * Set the icon of the window
	 * 
	 * @param ref The classpath reference of the TGA image
	 * @throws IOException Indicates the image could not be read
	 */
	public void setIcon(String ref) throws IOException {
		Display.setIcon(new ByteBuffer[] {new TGAImage(ref).pixels});
	}

	/**
	 * Initialise the game and run it until the window is closed
	 */
	public void startRendering() {
		game.init();

		long last = getTime();
		long second = last;
		int frames = 0;
		while (!Display.isCloseRequested() || ((game instanceof WindowListener) && ((WindowListener) game).closeRequested())) {
			long now = getTime();
			int delta = (int) (now - last);
			last = now;

			game.update(delta);
			GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT | (clearBuffer ? GL11.GL_COLOR_BUFFER_BIT : 0));
			game.render(delta);
			Display.update();

			frames++;
			if (now - second >= 1000) {
				fps = frames;
				frames = 0;
				second = now;
			}
		}

		game.destroy();
		Display.destroy();
		System.exit(0);
	}

	/**
	 * Get the width of the window
	 * 
	 * @return The width of the window
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Get the height of the window
	 * 
	 * @return The height of the window
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Set the width of the window, once the display has been changed
	 * 
	 * @param width The width of the window
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Set the height of the window, once the display has been changed
	 * 
	 * @param height The height of the window
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Get the frames rendered over the last second
	 * 
	 * @return The frames per second
	 */
	public int getFPS() {
		return fps;
	}

	/**
	 * Draw in a w by h area, y pointing down, centred in the window
	 * 
	 * @param w The width of the area
	 * @param h The height of the area
	 */
	public void enterOrtho(int w, int h) {
		int x = (width - w) / 2;
		int y = (height - h) / 2;
		enterOrtho(-x, width - x, height - y, -y);
	}

	/**
	 * Draw in window pixels, y pointing down
	 */
	public void enterOrtho() {
		enterOrtho(0, width, height, 0);
	}

	/**
	 * Set up a 2D projection with depth test, lighting and culling off
	 * 
	 * @param left The x at the left edge of the window
	 * @param right The x at the right edge of the window
	 * @param bottom The y at the bottom edge of the window
	 * @param top The y at the top edge of the window
	 */
	private void enterOrtho(float left, float right, float bottom, float top) {
		GL11.glPushAttrib(GL11.GL_ENABLE_BIT);
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glDisable(GL11.GL_CULL_FACE);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glPushMatrix();
		GL11.glLoadIdentity();
		GL11.glOrtho(left, right, bottom, top, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glPushMatrix();
		GL11.glLoadIdentity();
	}

	/**
	 * Go back to the projection and GL state in use before enterOrtho
	 */
	public void leaveOrtho() {
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glPopMatrix();
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glPopMatrix();
		GL11.glPopAttrib();
	}
}

package org.newdawn.tilt.balls;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.texture.Texture;
import org.newdawn.sound.Sound;

/**
 * A ball that has some advantage/disadvantage to standard ones
 * 
 */
public class BigBall extends StandardBall {
	/** The scale to apply to the model */
	private float vscale = 1.4f;
	
	/** The scale to apply to the physics */
	private float cscale = 1.2f;
	
	/**
	 * Create a new big ball, same as a standard ball, just bigger
	 * 
	 * @param model The model to render
	 * @param texture The texture to render
	 * @param name The name of the ball
	 * @param sound The sound to make on a collision
	 */
	public BigBall(ObjModel model, Texture texture, String name, Sound sound) {
		// Only the physics constants differ from a standard ball: half the energy kept on
		// collision, ground friction 0.9 and 0.995 speed kept through the air.
		super(model, texture, name, sound, 0.5f, 0.9f, 0.995f);
	}

	/**
	 * @see org.newdawn.tilt.balls.StandardBall#postBall()
	 */
	public void postBall() {
		// Reverses the scale from preBall, so the two must always be called as a pair around this
		// ball's rendering.
		GL11.glScalef(1.0f / vscale, 1.0f / vscale, 1.0f / vscale);
	}
	
	/**
	 * @see org.newdawn.tilt.balls.StandardBall#preBall()
	 */
	public void preBall() {
		// The model is drawn at 1.4 times size, while physics uses the smaller 1.2 from getScale.
		GL11.glScalef(vscale, vscale, vscale);
	}
	
	/**
	 * @see org.newdawn.tilt.balls.StandardBall#getScale()
	 */
	public float getScale() {
		return cscale;
	}
}

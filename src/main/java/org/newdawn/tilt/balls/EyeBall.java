package org.newdawn.tilt.balls;

import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.texture.Texture;
import org.newdawn.sound.Sound;

/**
 * The eye ball 
 * 
 */
public class EyeBall extends StandardBall {

	/**
	 * Create the ball
	 * 
	 * @param model The model to render
	 * @param texture The texture to render
	 * @param name The name of the ball
	 * @param sound The sound to make on a collision
	 */
	public EyeBall(ObjModel model, Texture texture, String name, Sound sound) {
		// Friction 1 gives no ground slowdown against 1.0, and bounce 0.5 keeps half the collision
		// energy.
		super(model, texture, name, sound, 0.5f, 1f, 0.994f);
	}
}

package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.geom.AABox;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.util.Log;

/**
 * A bumper. A bar that kicks the ball back across it when the ball hits it
 * 
 */
public class Bumper extends MapElement {
	/** The type of a bar lying along the x axis */
	public static final int HORIZONTAL = 1;
	/** The type of a bar lying along the y axis */
	public static final int VERTICAL = 2;
	/** The length of the bar */
	private static final float LENGTH = 1.0f;
	/** The thickness of the bar */
	private static final float THICKNESS = 0.2f;
	/** The height of the bar */
	private static final float HEIGHT = 0.4f;
	
	/** The rebound sound effect to use when the ball hits the bumper */
	private static Sound rebound;
	/** The texture to use for the bumper */
	private static Texture texture;

	/**
	 * Initialise static meta about the bumper
	 * 
	 * @throws IOException Indicates a failure to load from the environment
	 */
	public static void init() throws IOException {
		rebound = SoundStore.get().getOgg("res/sounds/rebound.ogg");
		texture = TextureLoader.get().getTextureLinear("res/bouncer.tga");
	}
	
	/** The x position of the centre of the bumper */
	private float cx;
	/** The y position of the centre of the bumper */
	private float cy;
	/** The type of the bumper, HORIZONTAL or VERTICAL */
	private int type;
	/** The id given in the map */
	private String id;
	/** The body to represent the bumper */
	private Body body;
	/** The GL display list used to render the bar */
	private int list;
	/** The amount the bar is swollen after a hit */
	private float scale;
	
	/**
	 * Create a new bumper
	 * 
	 * @param map The map in which the bumper belongs
	 * @param cx The x position of the centre of the bumper
	 * @param cy The y position of the centre of the bumper
	 * @param type The type of the bumper, HORIZONTAL or VERTICAL
	 * @param id The id given in the map, may be null
	 * @throws IOException Indicates a failure to load from the environment
	 */
	public Bumper(Map map, float cx, float cy, int type, String id) throws IOException {
		this.cx = cx;
		this.cy = cy;
		this.type = type;
		this.id = id;
		
		if (type == HORIZONTAL) {
			// The box is centred on (cx,cy). A horizontal bar at centre (3,2) spans x 2.5 to 3.5
			// and y 1.9 to 2.1.
			body = new Body(new AABox(cx - (LENGTH / 2), cy - (THICKNESS / 2), LENGTH, THICKNESS));
		} else {
			// Any type other than HORIZONTAL, not only VERTICAL, gives a bar along the y axis.
			body = new Body(new AABox(cx - (THICKNESS / 2), cy - (LENGTH / 2), THICKNESS, LENGTH));
		}
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getBody()
	 */
	public Body getBody() {
		return body;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getShape()
	 */
	public Shape getShape() {
		return body.getShape();
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#createImpl()
	 */
	public void createImpl() {
		// The bar is built around its centre so that it can swell in place.
		AABox box = (AABox) getShape();
		list = GL11.glGenLists(1);
		GL11.glNewList(list, GL11.GL_COMPILE);
			Block.renderBox(new AABox(-box.getWidth() / 2, -box.getHeight() / 2, box.getWidth(), box.getHeight()), HEIGHT);
		GL11.glEndList();
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#destroy()
	 */
	public void destroy() {
		GL11.glDeleteLists(list, 1);
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		GL11.glPushMatrix();
		GL11.glTranslatef(cx,cy,0);
		// The swell is in x and y only, so the height stays the same. At scale 0.2 the bar is
		// drawn 1.2 times its size, but the body does not grow with it.
		GL11.glScalef(1+scale,1+scale,1);
		texture.bind();
		GL11.glCallList(list);
		GL11.glPopMatrix();
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#update(org.newdawn.tilt.GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		if (scale > 0) {
			// The swell shrinks by 0.001 per ms, so the 0.2 from a hit is gone after 200 ms. It is
			// clamped at zero so the bar never draws smaller than its true size.
			scale -= delta * 0.001f;
			if (scale < 0) {
				scale = 0;
			}
		}
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball ball, float depth) {
		// As with the bouncer, the push is toward the bar and the space's bounce, which follows
		// because this returns false, turns it back across the bar. Only the part across the
		// bar is pushed.
		if (type == HORIZONTAL) {
			// The push is five times the ball's distance from the centre line. With cy 2 and the
			// ball at y 1.7, 1.5 is added to the y velocity.
			ball.adjustVelocity(0, (cy - ball.getY()) * 5f);
		} else {
			ball.adjustVelocity((cx - ball.getX()) * 5f, 0);
		}
		// Every hit restarts the swell at its largest, even while an earlier swell is still
		// shrinking.
		scale = 0.2f;
		
		// The first argument varies at random between 0.9 and 1.0, so repeated hits do not sound
		// exactly alike.
		rebound.playAsSoundEffect(0.9f+((float) (Math.random() * 0.1f)), 1);
		
		return false;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		try {
			// The id may be null, and is passed on as it is.
			return new Bumper(map,cx,cy,type,id);
		} catch (IOException e) {
			Log.log(e);
		}
		
		// The error is logged and no copy is returned when the new bumper cannot be made.
		return null;
	}
}

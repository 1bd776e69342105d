package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.util.Log;

/**
 * A bouncer. Hit a bouncer and you get bounced
 * 
 * 
 */
public class Bouncer extends MapElement {
	/** The model of the bouncer pad itself */
	private static ObjModel model;
	
	/** The rebound sound effect to use when the ball hits the bouncer */
	private static Sound rebound;
	
	/** The texture to use for the bouncehr */
	private static Texture texture;

	/**
	 * Initialise static meta about the bouncer
	 * 
	 * @throws IOException Indicates a failure to load from the environment
	 */
	public static void init() throws IOException {
		model = ObjLoader.loadObj("res/bouncer.obj");
		rebound = SoundStore.get().getOgg("res/sounds/rebound.ogg");
		texture = TextureLoader.get().getTextureLinear("res/bouncer.tga");
	}
	
	/** The x position of the centre of the bouncer */
	private float x;
	/** The y position of the centre of the bouncer */
	private float y;
	/** The map in which the bouncer belongs */
	private Map map;
	/** The extra data string used to define the bouncers type */
	private String data;
	/** The body to represent the bouncer */
	private Body body;
	/** The scale of the base of the bouncer */
	private float scale;
	
	/**
	 * Create a new bouncer pad
	 * 
	 * @param map The map in which the bouncer belongs
	 * @param x The x position of the centre of the bouncer
	 * @param y The y position of the centre of the bouncer
	 * @param data The extra data defining the bouncers exact behavour 
	 * @throws IOException Indicates a failure to load the model from the environment 
	 */
	public Bouncer(Map map, float x, float y, String data) throws IOException {
		this.x = x;
		this.y = y;
		this.map = map;
		this.data = data;
		
		// The collision body is a circle of radius 0.35 centred on the bouncer.
		body = new Body(new Circle(x,y,0.35f));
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
		
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#destroy()
	 */
	public void destroy() {
		
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta,boolean reflection) {
		GL11.glPushMatrix();
		GL11.glTranslatef(x,y,0);
		// Only x and y are scaled. A hit sets scale to 0.3, so the pad is drawn at 1.3 times its
		// size and shrinks back over 300 ms.
		GL11.glScalef(1+scale,1+scale,1);
		Map.render(texture,model,null,!reflection);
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
		// The vector runs from the ball to the bouncer centre and is scaled by 2.5. For example, a
		// ball 0.2 left of the centre gives (0.5, 0).
		float dx = x - ball.getX();
		float dy = y - ball.getY();
		
		ball.adjustVelocity(dx * 2.5f, dy * 2.5f);
		scale = 0.3f;
		
		// The first argument is randomised between 0.9 and 1.0 so repeated hits do not sound
		// identical.
		rebound.playAsSoundEffect(0.9f+((float) (Math.random() * 0.1f)), 1);
		
		// Unlike a soft block, the bouncer always returns false.
		return false;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		// If construction throws an IOException, copy returns null.
		try {
			return new Bouncer(map,x,y,data);
		} catch (IOException e) {
			Log.log(e);
		}
		
		return null;
	}
	
}

package org.newdawn.tilt;

import java.io.IOException;
import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.util.Log;

/**
 * A gravity producer attached to the board
 * 
 *
 */
public class GravityProducer extends MapElement {
	/** The model used to render the central unit */
	private static ObjModel model1;
	/** The model used to render the cover */
	private static ObjModel model2;
	/** The model used to render the base */
	private static ObjModel model3;
	/** The texture used by this base & centre */
	private static Texture texture;
	/** The life time value of the producer */
	private static final float LIFE = 600;
	/** The power applied from the node */
	private static final float POWER = 0.006f;
	/** The x position in the game world */
	private float x;
	/** The y position in the game world */
	private float y;
	/** The current data */
	private String data;
	/** The current map */
	private Map map;
	/** The current body */
	private Body body;
	/** The colour map id */
	private int id;
	/** True if this element has been initialisd */
	private boolean init;
	/** Rotation applied to one element */
	private float ang;
	/** Used for update processing */
	private ArrayList balls = new ArrayList();
	
	/**
	 * Initialise all the static game resources used by the gravity producer
	 * 
	 * @throws IOException Indicates a failure to load the resources
	 */
	public static void init() throws IOException {
		// The models and texture are static and shared by every producer, so this must run before
		// the first producer is rendered.
		model3 = ObjLoader.loadObj("res/g_base.obj");
		model1 = ObjLoader.loadObj("res/g_centre.obj");
		model2 = ObjLoader.loadObj("res/g_cover.obj");
		
		texture = TextureLoader.get().getTextureLinear("res/metal.tga");
	}
	
	/**
	 * Create a new gravity producer from a bunch of data
	 * 
	 * @param map The map the producer exists in
	 * @param x The x position of the producer
	 * @param y The y position of the producer
	 * @param data The data encoded in this producer
	 * @throws IOException Indicates a failure to load the resources
	 */
	public GravityProducer(Map map, float x, float y, String data) throws IOException {
		this.x = x;
		this.y = y;
		this.data = data;
		this.map = map;
		
		// The collision circle has radius 0.6 in world units, while the model is drawn at 1.5
		// times scale.
		body = new Body(new Circle(x,y,0.6f));
	}

	/**
	 * @see MapElement#getBody()
	 */
	public Body getBody() {
		return body;
	}
	
	/**
	 * @see MapElement#getShape()
	 */
	public Shape getShape() {
		return body.getShape();
	}

	/**
	 * Get the X centre of this producer
	 * 
	 * @return The x centre of this producer
	 */
	public float getX() {
		return x;
	}
	
	/**
	 * Get the Y centre of this producer
	 * 
	 * @return The y centre of this producer
	 */
	public float getY() {
		return y;
	}

	/**
	 * Get the id of this producer
	 * 
	 * @return The id of this producer
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * @see MapElement#createImpl()
	 */
	public void createImpl() { }
	
	/**
	 * @see MapElement#destroy()
	 */
	public void destroy() {}
	
	/**
	 * @see MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		// Nothing is drawn in the reflection pass.
		if (reflection) {
			return;
		}
		
		GL11.glPushMatrix();
			GL11.glTranslatef(x,y,0);
			GL11.glScalef(1.5f,1.5f,1.5f);
			Map.render(texture,model3,null,true,1.0f);
			
			// The centre and cover sit 1/15 above the base, in the scaled units.
			GL11.glTranslatef(0,0,1/15f);
			Texture.bindNone();
			GL11.glRotatef(ang,0,0,1);
			
			Map.render(null,model1,Color.green,false);

			// Undoing the spin means only the centre rotates, not the cover.
			GL11.glRotatef(-ang,0,0,1);
			GL11.glEnable(GL11.GL_BLEND);
			// The cover is drawn translucent through blending.
			GL11.glColor4f(0.4f,0.9f,1,0.3f);
			model2.render();
			// This leaves the colour at white with half alpha, as Map.render does.
			GL11.glColor4f(1,1,1,0.5f);
			GL11.glDisable(GL11.GL_BLEND);
		GL11.glPopMatrix();
	}
	
	/**
	 * @see MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
	}
	
	/**
	 * @see MapElement#update(GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		// ang is in degrees for glRotatef, so a delta of 16 turns the centre 9.6 degrees.
		ang += delta * 0.6f;
		// getElements clears and refills the reused list, and it matches the exact Ball class
		// only.
		map.getElements(Ball.class, balls);
		
		// pull any nearby balls towards the centre of the producer
		for (int i=0;i<balls.size();i++) {
			Ball ball = (Ball) balls.get(i);
			
			float dx = this.x - ball.getX(); 
			float dy = this.y - ball.getY(); 
			
			float len2 = dx*dx+dy*dy;
			
			// len2 is the squared distance, so only balls within 5 units are pulled.
			if (len2 < 25) {
				// Dividing by the squared length gives a vector of length 1/distance, so the pull
				// weakens with range. At distance 2 along x this gives (0.5, 0).
				dx /= len2;
				dy /= len2;
				
				// For example, distance 2 and delta 16 add 0.5*0.006*16 = 0.048 to the velocity.
				ball.adjustVelocity(dx*POWER*delta,dy*POWER*delta);
			}
		}
	}
	
	
	/**
	 * The producer never blocks the ball
	 * 
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball ball, float depth) {
		return false;
	}

	/**
	 * @see MapElement#copy(Map)
	 */
	public MapElement copy(Map map) {
		try {
			// The copy gets a fresh Body. A null result after a failed load is dropped by
			// Map.copy.
			return new GravityProducer(map, x, y, data);
		} catch (IOException e) {
			Log.log(e);
		}
		return null;
	}

	/**
	 * Check if this element has finished
	 * 
	 * @return Always false
	 */
	public boolean finished() {
		return false;
	}
}

package org.newdawn.tilt;

import java.io.IOException;
import java.util.StringTokenizer;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.util.Log;

/**
 * A pin on the board to be struck by the ball
 */
public class Stud extends MapElement {
	/** The texture to use */
	private static Texture texture;
	/** The model to use */
	private static ObjModel model;
	/** The bounding shape for the stud */
	private Circle bounds;
	/** The position of the stud */
	private float x,y;
	/** The display list */
	private int list;
	/** The body for collison detection */
	private Body body;
	/** The map in which the element sits */
	private Map map;
	/** The data string describing the pin */
	private String id;
	/** The radius of the pin */
	private float rad = 0.4f;

	/**
	 * Load the resource for the stud
	 * 
	 * @throws IOException Indicates a failure to load a resource
	 */
	public static void init() throws IOException {
		texture = TextureLoader.get().getTextureLinear("res/metal.tga");
		model = ObjLoader.loadObj("res/ball.obj");
	}
	
	/**
	 * Create a new given pin for the map
	 * 
	 * @param map The map this pin is created on
	 * @param x The x position of the pin
	 * @param y The y position of the pin
	 * @param id The data string describing the pin, optionally including its radius
	 * @throws IOException Indicates a failure to load a resource
	 */
	public Stud(Map map, float x, float y, String id) throws IOException {
		// The first token is skipped; an optional second token sets the radius, otherwise it stays
		// at 0.4.
		StringTokenizer tokens = new StringTokenizer(id,",");
		tokens.nextToken();
		
		if (tokens.hasMoreTokens()) {
			rad = Float.parseFloat(tokens.nextToken());
		}
		
		this.bounds = new Circle(x,y,rad);
		this.x = x;
		this.y = y;
		this.map = map;
		this.id = id;
		body = new Body(bounds);
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getBody()
	 */
	public Body getBody() {
		return body;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#createImpl()
	 */
	public void createImpl() {}
	
	/**
	 * @see org.newdawn.tilt.MapElement#destroy()
	 */
	public void destroy() {}
	/**
	 * @see org.newdawn.tilt.MapElement#getShape()
	 */
	public Shape getShape() {
		return bounds;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		// Binds the shared texture each time, since other elements may have bound another.
		texture.bind();
		GL11.glTranslatef(x,y,0);
		// The model is drawn at its own size for radius 0.4; other radii scale it by rad/0.4, e.g.
		// 0.6 gives 1.5.
		if (rad != 0.4f) {
			float scale = rad / 0.4f;
			GL11.glScalef(scale,scale,scale);
		}

		model.render();
		// The matrix is restored by inverse scale and translate rather than a push and pop, so
		// these must mirror the earlier calls in reverse order.
		if (rad != 0.4f) {
			float scale = rad / 0.4f;
			GL11.glScalef(1/scale,1/scale,1/scale);
		}

		GL11.glTranslatef(-x,-y,0);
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
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball other, float depth) {
		return false;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		try {
			// Rebuilt from the data string, so the radius is parsed again; null if resources fail.
			return new Stud(map,x,y,id);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}
}

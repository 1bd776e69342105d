package org.newdawn.tilt;

import static org.lwjgl.opengl.GL11.*;

import java.io.IOException;

import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.util.Log;

/**
 * A representation of a peg in the map
 * 
 */
public class Peg extends MapElement {
	/** The model to render */
	private static ObjModel model;
	/** A life value (unused) */
	private static final float LIFE = 500;
	
	/**
	 * Init any resources need for pegs
	 * 
	 * @throws IOException Indicates a failure to load image resources
	 */
	public static void init() throws IOException {
		// Must run before any Peg is constructed, because the constructor picks from these static
		// textures.
		model = ObjLoader.loadObj("res/leccy.obj");
		metal = TextureLoader.get().getTextureLinear("res/metal.tga");
		redwall = TextureLoader.get().getTextureLinear("res/redpeg.tga");
		bluewall = TextureLoader.get().getTextureLinear("res/bluepeg.tga");
		yellowwall = TextureLoader.get().getTextureLinear("res/yellowpeg.tga");
	}
	
	/** The default metal texture */
	private static Texture metal;	
	/** The red peg texture */
	private static Texture redwall;
	/** The blue peg texture */
	private static Texture bluewall;
	/** The yellow peg texture */
	private static Texture yellowwall;
	
	/** The x position of the peg */
	private float x;
	/** The y position of the peg */
	private float y;
	/** The id of the peg */
	private int id;
	/** The data for the peg */
	private String data;
	/** The map to which the peg belongs */
	private Map map;
	/** The physical body of this peg */
	private Body body;
	/** The texture to use for rendering */
	private Texture texture;
	
	/**
	 * Create a new peg
	 * 
	 * @param map The map to which this peg belongs
	 * @param x The x position of the peg
	 * @param y The y position of the peg
	 * @param data The data describing the type of peg
	 * @throws IOException Indicates a failure to load resources
	 */
	public Peg(Map map, float x, float y, String data) throws IOException {
		this.x = x;
		this.y = y;
		this.data = data;
		this.map = map;
		
		// A data suffix selects the colour, with metal as the fallback. Null data throws here.
		texture = metal;
		if (data.endsWith("yellow")) {
			texture = yellowwall;
		}
		if (data.endsWith("red")) {
			texture = redwall;
		}
		if (data.endsWith("blue")) {
			texture = bluewall;
		}
		
		// The collision circle has radius 0.1 at the peg's centre.
		body = new Body(new Circle(x,y,0.1f));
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
	 * Get the x position of the peg
	 * 
	 * @return The x position of the peg
	 */
	public float getX() {
		return x;
	}
	/**
	 * Get the y position of the peg
	 * 
	 * @return The y position of the peg
	 */
	public float getY() {
		return y;
	}
	
	/**
	 * Get the id of the peg
	 * 
	 * @return The id of the peg
	 */
	public int getID() {
		return id;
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
	public void renderImpl(int delta, boolean reflection) {
		// The push and pop keep this translate and the 1.5 scale from reaching later elements.
		glPushMatrix();
		glTranslatef(x,y,0);
		glScalef(1.5f,1.5f,1.5f);
		// The final flag is false only for the reflection pass.
		Map.render(texture, model, null, !reflection);
		glPopMatrix();
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#update(org.newdawn.tilt.GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX,
			float boardRollY) {
	}

	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball ball, float depth) {
		return false;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		// If construction fails, this logs and returns null, so callers must cope with a null
		// copy.
		try {
			return new Peg(map, x, y, data);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}

	/**
	 * @see org.newdawn.tilt.MapElement#finished()
	 */
	public boolean finished() {
		// Pegs are never finished, so they remain for the life of the map.
		return false;
	}
}

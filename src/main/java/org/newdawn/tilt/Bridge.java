package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.tilt.geom.AABox;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.util.Log;

/**
 * A wooden bridge, a floor that stays put
 */
public class Bridge extends Floor {
	/** The texture used for all bridges */
	private static Texture texture;
	
	/**
	 * Initialise all the assets used
	 * 
	 * @throws IOException Indicates a failure to load any asset
	 */
	public static void init() throws IOException {
		texture = TextureLoader.get().getTextureLinear("res/crate.tga");
	}
	
	/** The bounds of the bridge */
	private AABox box;
	/** The ID assigned to this element */
	private String id;
	/** The thickness of the bridge */
	private float h;
	/** The display list for the bridge */
	private int list;
	
	/**
	 * Create a new bridge
	 * 
	 * @param id The ID of this element
	 * @param x The x position of this element
	 * @param y The y position of this element
	 * @param width The width of this element
	 * @param height The height of this element
	 * @param h The thickness of the bridge below the surface the ball rolls on
	 * @throws IOException Indicates a failure to create a dependant element
	 */
	public Bridge(String id, float x, float y, float width, float height, float h) throws IOException {
		// The bridge is given the same id as the floor it extends, and keeps its own copy for
		// copy().
		super(id);
		
		box = new AABox(x,y,width,height);
		this.id = id;
		this.h = h;
	}

	/**
	 * @see MapElement#getBody()
	 */
	public Body getBody() {
		// With no body there is nothing for the ball to collide with, so the ball rolls over the
		// bridge like a floor.
		return null;
	}
	
	/**
	 * @see MapElement#getShape()
	 */
	public Shape getShape() {
		return box;
	}
	
	/**
	 * @see MapElement#createImpl()
	 */
	public void createImpl() {
		// The list is built once here and freed in destroy(). createImpl must run before the first
		// renderOtherImpl, or list names nothing.
		list = GL11.glGenLists(1);
		GL11.glNewList(list, GL11.GL_COMPILE);
			Block.renderBox(box, h);
		GL11.glEndList();
	}
	
	/**
	 * @see MapElement#destroy()
	 */
	public void destroy() {
		GL11.glDeleteLists(list, 1);
	}
	
	/**
	 * @see MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
	}
	
	/**
	 * @see MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
		// The box is built upwards from zero, so it is lowered to put its top level with the
		// floors.
		GL11.glTranslatef(0,0,-h);
		texture.bind();
		GL11.glCallList(list);
		// Raise the matrix back by h so that elements drawn after this one are not lowered too.
		GL11.glTranslatef(0,0,h);
	}
	
	/**
	 * @see MapElement#update(GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
	}

	/**
	 * @see MapElement#hit(Ball, float)
	 */
	public boolean hit(Ball other, float depth) {
		// True, unlike the solid elements, so the space does not bounce the ball back.
		return true;
	}
	
	/**
	 * @see MapElement#copy(Map)
	 */
	public MapElement copy(Map map) {
		try {
			// The copy gets the same id, bounds and thickness, but no display list until its own
			// createImpl runs.
			return new Bridge(id,box.getX(),box.getY(),box.getWidth(),box.getHeight(),h);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}
}

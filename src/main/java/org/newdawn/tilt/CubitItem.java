package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.util.Color;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;

/**
 * A collectable cubit item
 * 
 */
public class CubitItem extends MapElement {
	/** The model to render for all cubits */
	private static ObjModel model;
	/** The sound of collecting */
	private static Sound collect;
	
	/** The bounds */
	private Circle bounds;
	/** The map element position */
	private float x,y;
	/** The rotation of the cubit */
	private float zrot;
	/** The map this item belongs to */
	private Map map;
	/** The body to use for collision */
	private Body body;

	/**
	 * Initialise the shared model and sound
	 */
	public static void init() throws IOException {
		// Model and sound are shared by every cubit, so init must run before any cubit is rendered
		// or hit.
		model = ObjLoader.loadObj("res/cubit.obj");
		collect = SoundStore.get().getOgg("res/sounds/collect.ogg");
	}
	
	/**
	 * Create a new cubit item
	 * 
	 * @param map The map that this item will belong to
	 * @param x The x position of the cubit
	 * @param y The y position of the cubit
	 */
	public CubitItem(Map map, float x, float y) {
		this.bounds = new Circle(x,y,0.4f);
		this.x = x;
		this.y = y;
		// A random starting angle from 0 to 30 degrees keeps cubits from spinning in step.
		this.zrot = (float) (Math.random() * 30);
		this.map = map;
		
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
	 * @see org.newdawn.tilt.MapElement#renderImpl(int,boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		GL11.glPushMatrix();
			// The model is lifted 0.5 above the board.
			GL11.glTranslatef(x, y, 0.5f);
			GL11.glRotatef(zrot, 0, 0, 1);
			Map.render(null, model, Color.yellow, !reflection);
		GL11.glPopMatrix();		
	}

	/**
	 * @see org.newdawn.tilt.MapElement#renderOtherImpl(int,boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#update(org.newdawn.tilt.GlobalEmitter,int,float,float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		// Spins at 0.1 degrees per millisecond, so 100 degrees a second, whatever the frame rate.
		zrot += delta * 0.1f;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball,float)
	 */
	public boolean hit(Ball ball, float depth) {
		collect.playAsSoundEffect(1,1);
		// Collecting a cubit removes it from its map; returning true reports the hit as handled.
		map.removeItem(this);
		
		return true;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		// The copy gets a fresh random rotation rather than the current one.
		return new CubitItem(map, x, y);
	}

}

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
 * A crate over the track
 * 
 */
public class Roof extends MapElement {
	/** The box enclosing this crate */
	private AABox box;
	/** The hitarea for this crate */
	private AABox hitarea;
	/** The texture used to fill the sides of the crate */
	private Texture texture;
	/** The height of the post */
	private float h;
	/** The list storing the display list reference for this crate */
	private int list;
	/** The physics body built from the crate's box */
	private Body body;
	/** The map that this roof is bound to */
	private Map map;
	
	/** A crate texture */
	private static Texture crate;
	
	/**
	 * Initialise resources required by the roofs
	 * 
	 * @throws IOException Indicates a failure to load the relevant resources
	 */
	public static void init() throws IOException {
		// Loaded once and shared by every roof, so init must run before any Roof is constructed or
		// the texture field is left null.
		crate = TextureLoader.get().getTextureLinear("res/crate.tga");
	}
	
	/**
	 * Create a crate over a part of the track
	 * 
	 * @param map The map that the roof will be bound to
	 * @param x The x position where the crate is to go
	 * @param y The y position where the crate is to go
	 * @param width The width of the crate
	 * @param height The height (in tiles) of the crate
	 * @param h The height of the posts holding the crate above
	 *            the track (in world units)
	 * @throws IOException Indicates a failure to load the relevant resources
	 */
	public Roof(Map map, float x, float y, float width, float height, float h) throws IOException {
		box = new AABox(x,y,width,height);
		// The hit area is a zero-size box far from the track, so the ball never touches the roof
		// even though its visible box covers the track.
		hitarea = new AABox(10000,10000,0,0);
		this.map = map;
		this.h = h;
		texture = crate;
		
		// The body is built from the visible box but never exposed, since getBody returns null.
		body = new Body(box);
	}
	
	/**
	 * @see MapElement#createImpl()
	 */
	@Override
	public void createImpl() {
		// The display list is compiled once here and freed in destroy; renderImpl needs createImpl
		// to have run first.
		list = GL11.glGenLists(1);
		GL11.glNewList(list, GL11.GL_COMPILE);
			renderBox(box,h);
		GL11.glEndList();
	}
	
	/**
	 * Releases the single list reserved in createImpl; calling it twice or before creation passes
	 * a stale or zero name.
	 */
	@Override
	public void destroy() {
		GL11.glDeleteLists(list, 1);
	}
	
	/**
	 * Returns the off-track hit area, not the drawn box, so collision tests never reach this roof.
	 */
	@Override
	public Shape getShape() {
		return hitarea;
	}
	
	/**
	 * Render the box
	 * 
	 * @param box The box wrapping the area
	 * @param h The height of the post to hold up the roof
	 */
	public void renderBox(AABox box, float h) {
		// The lid's underside sits at this fixed height above the track and the top face is h
		// higher still.
		float top = .9f;
		// Scaling by the reciprocal of the size maps one texture repeat across the lid, e.g. width
		// 4 gives u from 0 to 1.
		float scaleu = (1 / box.getWidth());
		float scalev = (1 / box.getHeight());
		// Sides span half the texture vertically whatever the post height, e.g. h 2 gives v from 0
		// to 0.5.
		float scalez = (0.5f / h);
		
		GL11.glBegin(GL11.GL_QUADS);
			GL11.glNormal3f(0,0,1);
			GL11.glTexCoord2f(0,0);
			GL11.glVertex3f(box.getX(), box.getY(), top + h);
			GL11.glTexCoord2f(box.getWidth() * scaleu,0);
			GL11.glVertex3f(box.getX2(), box.getY(), top + h);
			GL11.glTexCoord2f(box.getWidth() * scaleu,box.getHeight() * scalev);
			GL11.glVertex3f(box.getX2(), box.getY2(), top + h);
			GL11.glTexCoord2f(0,box.getHeight() * scalev);
			GL11.glVertex3f(box.getX(), box.getY2(), top + h);

			// The underside is wound the other way from the top face so it faces downward when
			// culled.
			GL11.glNormal3f(0,0,1);
			GL11.glTexCoord2f(0,0);
			GL11.glVertex3f(box.getX(), box.getY(), top);
			GL11.glTexCoord2f(0,box.getHeight() * scalev);
			GL11.glVertex3f(box.getX(), box.getY2(), top);
			GL11.glTexCoord2f(box.getWidth() * scaleu,box.getHeight() * scalev);
			GL11.glVertex3f(box.getX2(), box.getY2(), top);
			GL11.glTexCoord2f(box.getWidth() * scaleu,0);
			GL11.glVertex3f(box.getX2(), box.getY(), top);

			GL11.glNormal3f(0,1,0);
			// Side u coordinates use world position, so crates placed next to each other continue
			// the texture pattern.
			GL11.glTexCoord2f((box.getX() + 1) * scaleu, h * scalez);
			GL11.glVertex3f(box.getX(), box.getY(), top + h);
			GL11.glTexCoord2f((box.getX() + 1) * scaleu, 0);
			GL11.glVertex3f(box.getX(), box.getY(), top);
			GL11.glTexCoord2f((box.getX2() + 1) * scaleu, 0);
			GL11.glVertex3f(box.getX2(), box.getY(), top);
			GL11.glTexCoord2f((box.getX2() + 1) * scaleu, h * scalez);
			GL11.glVertex3f(box.getX2(), box.getY(), top + h);

			GL11.glNormal3f(0,1,0);
			GL11.glTexCoord2f((box.getX() + 1) * scaleu, h * scalez);
			GL11.glVertex3f(box.getX(), box.getY2(), top + h);
			GL11.glTexCoord2f((box.getX2() + 1) * scaleu, h * scalez);
			GL11.glVertex3f(box.getX2(), box.getY2(), top + h);
			GL11.glTexCoord2f((box.getX2() + 1) * scaleu, 0);
			GL11.glVertex3f(box.getX2(), box.getY2(), top);
			GL11.glTexCoord2f((box.getX() + 1) * scaleu, 0);
			GL11.glVertex3f(box.getX(), box.getY2(), top);

			GL11.glNormal3f(1,0,0);
			GL11.glTexCoord2f((box.getY() + 1) * scalev, h * scalez);
			GL11.glVertex3f(box.getX(), box.getY(), top + h);
			GL11.glTexCoord2f((box.getY2() + 1) * scalev, h * scalez);
			GL11.glVertex3f(box.getX(), box.getY2(), top + h);
			GL11.glTexCoord2f((box.getY2() + 1) * scalev, 0);
			GL11.glVertex3f(box.getX(), box.getY2(), top);
			GL11.glTexCoord2f((box.getY() + 1) * scalev, 0);
			GL11.glVertex3f(box.getX(), box.getY(), top);

			GL11.glNormal3f(1,0,0);
			GL11.glTexCoord2f((box.getY() + 1) * scalev, h * scalez);
			GL11.glVertex3f(box.getX2(), box.getY(), top + h);
			GL11.glTexCoord2f((box.getY() + 1) * scalev, 0);
			GL11.glVertex3f(box.getX2(), box.getY(), top);
			GL11.glTexCoord2f((box.getY2() + 1) * scalev, 0);
			GL11.glVertex3f(box.getX2(), box.getY2(), top);
			GL11.glTexCoord2f((box.getY2() + 1) * scalev, h * scalez);
			GL11.glVertex3f(box.getX2(), box.getY2(), top + h);
		GL11.glEnd();
	}

	/**
	 * The texture is bound before the list is called because the compiled list holds geometry
	 * only.
	 */
	@Override
	public void renderImpl(int delta, boolean reflection) {
		texture.bind();
		GL11.glCallList(list);
	}

	@Override
	public void renderOtherImpl(int delta,boolean reflection) {
	}
	
	@Override
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
	}

	/**
	 * Returning false means touching the roof has no effect on the ball.
	 */
	@Override
	public boolean hit(Ball other, float depth) {
		return false;
	}

	@Override
	public MapElement copy(Map map) {
		// The copy shares this roof's position, size and post height but is bound to the given
		// map.
		try {
			return new Roof(map, box.getX(), box.getY(), box.getWidth(), box.getHeight(), h);
		} catch (IOException e) {
			Log.log(e);
		}
		// A null result is what callers get if the constructor throws.
		return null;
	}

	@Override
	public Body getBody() {
		return null;
	}

}

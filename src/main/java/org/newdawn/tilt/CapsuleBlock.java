package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Tuple2;
import org.newdawn.tilt.geom.Capsule;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;

/**
 * A solid wall shaped as a capsule, a line with rounded ends, that the ball
 * bounces off
 * 
 */
public class CapsuleBlock extends MapElement {
	/** The height of the wall */
	private static final float HEIGHT = 0.6f;
	/** The texture to render for all capsule blocks */
	private static Texture texture;
	
	/**
	 * Initialise the shared texture
	 * 
	 * @throws IOException Indicates a failure to load the texture
	 */
	public static void init() throws IOException {
		texture = TextureLoader.get().getTextureLinear("res/crate.tga");
	}
	
	/** First end point */
	private float x1, y1;
	/** Second end point */
	private float x2, y2;
	/** The radius of the capsule */
	private float radius;
	/** The body to use for collision */
	private Body body;
	/** The GL display list used to render the wall */
	private int list;
	
	/**
	 * Create a new capsule shaped wall
	 * 
	 * @param x1 The x coordinate of one end of the centre line
	 * @param y1 The y coordinate of one end of the centre line
	 * @param x2 The x coordinate of the other end of the centre line
	 * @param y2 The y coordinate of the other end of the centre line
	 * @param radius The radius of the capsule around the line
	 */
	public CapsuleBlock(float x1, float y1, float x2, float y2, float radius) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.radius = radius;
		
		// Collision uses this capsule, while createImpl builds the drawn wall separately from the
		// same fields. Both must be changed together.
		body = new Body(new Capsule(new Tuple2(x1,y1), new Tuple2(x2,y2), radius));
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
		list = GL11.glGenLists(1);
		GL11.glNewList(list, GL11.GL_COMPILE);
			// the rounded ends are two cylinders, joined by the straight sides and top
			Cylinder.renderCylinder(x1,y1,radius,HEIGHT,0);
			Cylinder.renderCylinder(x2,y2,radius,HEIGHT,0);
			
			// The centre line turned a quarter turn, (dx,dy) to (-dy,dx). For a line from (0,0) to
			// (2,0) this is (0,2), which normalises to (0,1).
			Tuple2 tangent = new Tuple2(-(y2 - y1),(x2 - x1));
			tangent.normalise();
			// Scale a copy, so that tangent stays unit length for the normals. With radius 0.5 the
			// offset is (0,0.5).
			Tuple2 offset = tangent.copy();
			offset.scale(radius);
			GL11.glBegin(GL11.GL_QUADS);
				GL11.glNormal3f(tangent.x, tangent.y, 0);
				// The side on the +offset edge runs from end 1 to end 2. The opposite side runs
				// from end 2 back to end 1, so both face outward.
				side(x1+offset.x,y1+offset.y,x2+offset.x,y2+offset.y);
				GL11.glNormal3f(-tangent.x, -tangent.y, 0);
				side(x2-offset.x,y2-offset.y,x1-offset.x,y1-offset.y);
				
				GL11.glNormal3f(0,0,1);
				// The top's corners go round the rectangle in order. The texture is stretched once
				// over the whole top, whatever its length.
				GL11.glTexCoord2f(0,0);
				GL11.glVertex3f(x1-offset.x,y1-offset.y,HEIGHT);
				GL11.glTexCoord2f(1,0);
				GL11.glVertex3f(x2-offset.x,y2-offset.y,HEIGHT);
				GL11.glTexCoord2f(1,1);
				GL11.glVertex3f(x2+offset.x,y2+offset.y,HEIGHT);
				GL11.glTexCoord2f(0,1);
				GL11.glVertex3f(x1+offset.x,y1+offset.y,HEIGHT);
			GL11.glEnd();
		GL11.glEndList();
	}
	
	/**
	 * Render one straight side of the wall, facing out when its first
	 * point is the start of the centre line on that side
	 * 
	 * @param ax The x coordinate of the first point
	 * @param ay The y coordinate of the first point
	 * @param bx The x coordinate of the second point
	 * @param by The y coordinate of the second point
	 */
	private void side(float ax, float ay, float bx, float by) {
		// u runs along the side and v runs up its height, so the texture is stretched once over
		// each side, whatever its length.
		GL11.glTexCoord2f(0,0);
		GL11.glVertex3f(ax,ay,0);
		GL11.glTexCoord2f(0,1);
		GL11.glVertex3f(ax,ay,HEIGHT);
		GL11.glTexCoord2f(1,1);
		GL11.glVertex3f(bx,by,HEIGHT);
		GL11.glTexCoord2f(1,0);
		GL11.glVertex3f(bx,by,0);
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#destroy()
	 */
	public void destroy() {
		GL11.glDeleteLists(list,1);
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderImpl(int,boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		texture.bind();
		GL11.glCallList(list);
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
	}

	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball,float)
	 */
	public boolean hit(Ball other, float depth) {
		// The wall is solid, so the space bounces the ball off it.
		return false;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		// The map is not used, and the copy gets a new body of its own.
		return new CapsuleBlock(x1,y1,x2,y2,radius);
	}
}

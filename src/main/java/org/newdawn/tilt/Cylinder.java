package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.tilt.util.FastTrig;
import org.newdawn.util.Log;

/**
 * A cylindrical item that can be rendered and have collisions
 * against it
 * 
 */
public class Cylinder extends MapElement {
	/** The texture to render for all cylinders */
	private static Texture texture;
	
	/** The bounds */
	private Circle bounds;
	/** The map element position */
	private float x,y;
	/** The radius of the cylinder */
	private float rad;
	/** The top height of the cylinder */
	private float top;
	/** The bottom height of the cylinder */
	private float bottom;
	/** The GL display list used to render the cylinder */
	private int list;
	/** The body to use for collision */
	private Body body;

	/**
	 * Initialise the shared texture
	 */
	public static void init() throws IOException {
		// One texture is shared by every cylinder, so init must run before any cylinder renders.
		texture = TextureLoader.get().getTextureLinear("res/crate.tga");
	}
	
	/**
	 * Create a new cylinder specifying its size and rough top
	 * and bottom height
	 * 
	 * @param x The x position of the cylinder
	 * @param y The y position of the cylinder
	 * @param rad The radius of the cylinder
	 * @param bottom The height of the base of the cylinder
	 * @param top The height of the top of the cylinder
	 */
	public Cylinder(float x, float y, float rad, float bottom, float top) throws IOException {
		this.bounds = new Circle(x,y,rad);
		this.x = x;
		this.y = y;
		this.rad = rad;
		this.top = top;
		this.bottom = bottom;
		
		this.body = new Body(bounds);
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
	public void createImpl() {
		// The geometry is compiled once into a display list; createImpl must run before renderImpl
		// and destroy frees the list.
		list = GL11.glGenLists(1);
		GL11.glNewList(list, GL11.GL_COMPILE);
			renderCylinder(x,y,rad,top,bottom);
		GL11.glEndList();
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#destroy()
	 */
	public void destroy() {
		GL11.glDeleteLists(list,1);
	}
	
	/**
	 * Render a cylinder including its top cap
	 * 
	 * @param x The x position of the cylinder
	 * @param y The y position of the cylinder
	 * @param rad The radius of the cylinder
	 * @param top The height of the top of the cylinder
	 * @param bottom The height of the base of the cylinder
	 */
	public static void renderCylinder(float x, float y, float rad,
									  float top, float bottom) {
		renderCylinder(x,y,rad,top,bottom,true);
	}
	
	/**
	 * Render a cylinder into the current GL context
	 * 
	 * @param x The x position of the cylinder
	 * @param y The y position of the cylinder
	 * @param rad The radius of the cylinder
	 * @param top The height of the top of the cylinder
	 * @param bottom The height of the base of the cylinder
	 * @param caps True if we should render the top cap
	 */
	public static void renderCylinder(float x, float y, float rad, 
									  float top, float bottom, boolean caps) {
		// Each segment spans 30 degrees, so a full cylinder is 12 side quads and 12 cap triangles.
		int step = 30;
		
		GL11.glBegin(GL11.GL_QUADS);
			for (int i=0;i<360;i+=step) {
				float x1 = (float) FastTrig.cos(Math.toRadians(i)) * rad;
				float y1 = (float) FastTrig.sin(Math.toRadians(i)) * rad;
				float x2 = (float) FastTrig.cos(Math.toRadians(i+step)) * rad;
				float y2 = (float) FastTrig.sin(Math.toRadians(i+step)) * rad;
				
				x1+=x;
				y1+=y;
				x2+=x;
				y2+=y;

				// Normals point outward from the centre and are not normalised, so their length
				// equals the radius.
				GL11.glNormal3f(x1-x, y1-y, 0);
				GL11.glTexCoord2f(0,0);
				GL11.glVertex3f(x1, y1, bottom);
				GL11.glNormal3f(x2-x, y2-y, 0);
				GL11.glTexCoord2f(1,0);
				GL11.glVertex3f(x2, y2, bottom);
				GL11.glTexCoord2f(1,1);
				GL11.glVertex3f(x2, y2, top);
				GL11.glNormal3f(x1-x, y1-y, 0);
				GL11.glTexCoord2f(0,1);
				GL11.glVertex3f(x1, y1, top);
			}
		GL11.glEnd();
		
		if (caps) {
			// Cap texture coordinates scale the offset from the centre by 0.05 while the centre
			// vertex uses 0.5, so the cap samples only a small area of the texture.
			float scale = 0.05f;
			GL11.glBegin(GL11.GL_TRIANGLES);
			for (int i=0;i<360;i+=step) {
				float x1 = (float) FastTrig.cos(Math.toRadians(i)) * rad;
				float y1 = (float) FastTrig.sin(Math.toRadians(i)) * rad;
				float x2 = (float) FastTrig.cos(Math.toRadians(i+step)) * rad;
				float y2 = (float) FastTrig.sin(Math.toRadians(i+step)) * rad;
				
				x1+=x;
				y1+=y;
				x2+=x;
				y2+=y;
				
				GL11.glNormal3f(0, 0, 1);
				GL11.glTexCoord2f(0.5f,0.5f);
				GL11.glVertex3f(x, y, top);
				GL11.glTexCoord2f((x1-x)*scale,(y1-y)*scale);
				GL11.glVertex3f(x1, y1, top);
				GL11.glTexCoord2f((x2-x)*scale,(y2-y)*scale);
				GL11.glVertex3f(x2, y2, top);
			}
			GL11.glEnd();
		}
	}
	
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
		// Cylinders never consume a hit, so collision is left to the body alone.
		return false;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		// The constructor declares IOException but throws nothing itself, so the null return only
		// follows a logged failure.
		try {
			return new Cylinder(x,y,rad,bottom,top);
		} catch (IOException e) {
			Log.log(e);
		}
		return null;
	}
}

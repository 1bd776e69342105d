package org.newdawn.tilt;

import static org.lwjgl.opengl.GL11.*;

import java.io.IOException;

import org.newdawn.render.texture.Texture;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.tilt.util.FastTrig;
import org.newdawn.util.Log;

public class CircleFloor extends Floor {
	/** The bounds of this floor shape */
	private Circle bounds;
	/** The texture applied to the floor */
	private Texture texture;
	/** The height of the floor */
	private float h;
	/** The display list representing the top of this floor */ 
	private int top;
	/** The display list representing the edges of this floor */
	private int edges;
	/** The style of the floor */
	private FloorStyle style;
	/** The id of the floor */
	private String id;
	
	/**
	 * Create a new floor 
	 * 
	 * @param x The x coordinate of the midpoint of this floor
	 * @param y The y coordinate of the midpoint of this floor
	 * @param rad The outer radius of the floor
	 * @param h The height of the floor
	 * @param style The style of the floor
	 * @throws IOException Indicates a failure to load a texture associated with the floor
	 */
	public CircleFloor(String id, float x, float y, float rad, float h, FloorStyle style) throws IOException {
		super(id);
		
		this.id = id;
		bounds = new Circle(x,y,rad);
		this.style = style;
		// The height is stored negated, so the side walls run from zero down to -h.
		this.h = -h;
		
		this.texture = style.getTexture();
	}
	
	/**
	 * @see Floor#getBody()
	 */
	public Body getBody() {
		return null;
	}
	
	/**
	 * @see Renderable#createImpl()
	 */
	public void createImpl() {
		top = glGenLists(1);
		glNewList(top,GL_COMPILE);
			renderTop();
		glEndList();
		
		edges = glGenLists(1);
		glNewList(edges,GL_COMPILE);
			renderEdges();
		glEndList();
	}
	
	/**
	 * @see Renderable#destroy()
	 */
	public void destroy() {
		glDeleteLists(top, 1);
		glDeleteLists(edges, 1);
	}
	
	/**
	 * @see org.newdawn.tilt.Floor#getShape()
	 */
	public Shape getShape() {
		return bounds;
	}

	/**
	 * Render the edges of this floor 
	 */
	public void renderEdges() {
		float scale = 0.5f * style.getTextureScale();
		int step = 18;
		float x = bounds.getX();
		float y = bounds.getY();
		float rad = bounds.getRadius();
		float bottom = h;
		float top = 0;
		
		glBegin(GL_QUADS);
			// 360/18 gives 20 segments. The step must divide 360 or the last segment will not
			// close the ring exactly.
			for (int i=0;i<360;i+=step) {
				float x1 = (float) FastTrig.cos(Math.toRadians(i))*rad;
				float y1 = (float) FastTrig.sin(Math.toRadians(i))*rad;
				float x2 = (float) FastTrig.cos(Math.toRadians(i+step))*rad;
				float y2 = (float) FastTrig.sin(Math.toRadians(i+step))*rad;
				
				x1+=x;
				y1+=y;
				x2+=x;
				y2+=y;
				
				glNormal3f(x1 - x,y1 - y,0);
				// The u coordinate follows world x, so it does not change around the parts of the
				// ring where x barely changes and the texture stretches there. v spans 0 to scale
				// from bottom to top.
				glTexCoord2f(x1*scale,scale);
				glVertex3f(x1,y1,bottom);
				glNormal3f(x2 - x,y2 - y,0);
				glTexCoord2f(x2*scale,scale);
				glVertex3f(x2,y2,bottom);
				glTexCoord2f(x2*scale,0);
				glVertex3f(x2,y2,top);
				glNormal3f(x1 - x,y1 - y,0);
				glTexCoord2f(x1*scale,0);
				glVertex3f(x1,y1,top);
			}
		glEnd();
	}

	/**
	 * Render the top surface of this floor 
	 */
	public void renderTop() {
		float dodge = 0;
		float scale = 0.5f * style.getTextureScale();
		int step = 18;
		float x = bounds.getX();
		float y = bounds.getY();
		float rad = bounds.getRadius();
		float bottom = h;
		// A small lift above zero keeps the top surface apart from the upper edge of the walls.
		float top = 0.001f;
		
		glBegin(GL_TRIANGLES);
			// This draws a fan of 20 triangles, each sharing the centre point, with world-space
			// texture coordinates so the texture tiles continuously.
			for (int i=0;i<360;i+=step) {
				float x1 = (float) FastTrig.cos(Math.toRadians(i))*rad;
				float y1 = (float) FastTrig.sin(Math.toRadians(i))*rad;
				float x2 = (float) FastTrig.cos(Math.toRadians(i+step))*rad;
				float y2 = (float) FastTrig.sin(Math.toRadians(i+step))*rad;
				
				x1+=x;
				y1+=y;
				x2+=x;
				y2+=y;
				
				glNormal3f(0,0,1);
				glTexCoord2f(x*scale,y*scale);
				glVertex3f(x,y,top);
				glTexCoord2f(x1*scale,y1*scale);
				glVertex3f(x1,y1,top);
				glTexCoord2f(x2*scale,y2*scale);
				glVertex3f(x2,y2,top);
			}
		glEnd();
	}
	
	/**
	 * @see Floor#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		texture.bind();
		glCallList(top);
	}
	
	/**
	 * @see Floor#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
		texture.bind();
		glCallList(edges);
	}
	
	/**
	 * @see Element#update(GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) { }
	
	/**
	 * @see Floor#hit(Ball, float)
	 */
	public boolean hit(Ball other, float depth) {
		return true;
	}

	/**
	 * @see MapElement#copy(Map)
	 */
	public MapElement copy(Map map) {
		try {
			// -h restores the original height, since the constructor negates its argument.
			return new CircleFloor(id, bounds.getX(),bounds.getY(),bounds.getRadius(),-h,style);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}
}

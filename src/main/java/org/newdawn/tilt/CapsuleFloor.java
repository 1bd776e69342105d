package org.newdawn.tilt;

import static org.lwjgl.opengl.GL11.*;

import java.io.IOException;

import org.newdawn.render.texture.Texture;
import org.newdawn.render.util.Tuple2;
import org.newdawn.tilt.geom.Capsule;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.tilt.util.FastTrig;
import org.newdawn.util.Log;

public class CapsuleFloor extends Floor {
	/** The bounds of this floor shape */
	private Capsule bounds;
	/** The texture applied to the floor */
	private Texture texture;
	/** The height of the floor */
	private float h;
	/** The display list representing the top of this floor */ 
	private int top;
	/** The display list representing the edges of this floor */
	private int edges;
	/** The style to use when rendering this floor */
	private FloorStyle style;

	/** First end point */
	private float x1;
	/** Second end point */
	private float x2;
	/** First end point */
	private float y1;
	/** Second end point */
	private float y2;
	/** The radius of the capsule */
	private float radius;
	/** The id of the floor */
	private String id;
	
	/**
	 * Create a new floor 
	 * 
	 * @param x1 The x coordinate of one end of this floor section
	 * @param y1 The y coordinate of one end of this floor section
	 * @param x2 The x coordinate of the other end of this floor section
	 * @param y2 The y coordinate of the other end of this floor section
	 * @param rad The radius of the capsule
	 * @param h The height of the floor
	 * @param style The style of the floor
	 * @throws IOException Indicates a failure to load a texture associated with the floor
	 */
	public CapsuleFloor(String id, float x1, float y1, float x2, float y2, float rad, float h, FloorStyle style) throws IOException {
		super(id);
		
		bounds = new Capsule(new Tuple2(x1,y1),new Tuple2(x2,y2),rad);
		this.id = id;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		radius = rad;
		this.style = style;
		// The height is stored negated so the sides run from zero down to -h; copy() negates it
		// back before passing it on.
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
		// The lists are compiled once here and must exist before renderImpl or renderOtherImpl
		// call them; destroy() frees both.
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
	 * Render the edges of this floor (i.e. the sides mostly) 
	 */
	public void renderEdges() {
		float bottom = h;
		float top = 0;
		
		float h = 0.6f;
		int step = 30;
		float stretch = 5;
		float scale = 1;
		
		// This is the perpendicular to the segment. Once normalised it gives the side normals, and
		// scaled by the radius it places the straight sides one radius out from the centre line.
		Tuple2 tangent = new Tuple2(-(y2 - y1),(x2 - x1));
		tangent.normalise();
		Tuple2 normTan = tangent.copy();
		tangent.scale(radius);
		// The angle points from the second point to the first, so the half turn drawn around
		// (x1,y1) bulges away from (x2,y2) and the one around (x2,y2) away from (x1,y1).
		float ang = (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
		
		glBegin(GL_QUADS);
			// first the two straight sides
			glNormal3f(-normTan.x, -normTan.y, 0);
			glTexCoord2f(0,0);
			glVertex3f((x2-tangent.x),(y2-tangent.y),bottom);
			glTexCoord2f(0,0);
			glVertex3f((x2-tangent.x),(y2-tangent.y),top);
			glTexCoord2f(0,0);
			glVertex3f((x1-tangent.x),(y1-tangent.y),top);
			glTexCoord2f(0,0);
			glVertex3f((x1-tangent.x),(y1-tangent.y),bottom);
			
			glNormal3f(normTan.x, normTan.y, 0);
			glTexCoord2f(0,0);
			glVertex3f((x2+tangent.x),(y2+tangent.y),bottom);
			glTexCoord2f(0,0);
			glVertex3f((x1+tangent.x),(y1+tangent.y),bottom);
			glTexCoord2f(0,0);
			glVertex3f((x1+tangent.x),(y1+tangent.y),top);
			glTexCoord2f(0,0);
			glVertex3f((x2+tangent.x),(y2+tangent.y),top);
			
			boolean mid = false;
			
			// now the two curved ends; the 180 degree step is drawn twice,
			// once around each end point
			for (int i=0;i<360+step;i+=step) {
				float a1 = i+ang-90;
				
				float xo1 = (float) FastTrig.cos(Math.toRadians(a1))*radius;
				float yo1 = (float) FastTrig.sin(Math.toRadians(a1))*radius;
				float xo2 = (float) FastTrig.cos(Math.toRadians(a1+step))*radius;
				float yo2 = (float) FastTrig.sin(Math.toRadians(a1+step))*radius;
				float bx = 0;
				float by = 0;

				// Angles below 180 form the cap around (x1,y1). At 180 the first pass still
				// belongs to this cap; it sets mid and steps i back, so the next iteration lands
				// on 180 again and draws it around (x2,y2).
				if ((i<180) || (i == 180 && !mid)) {
					bx = x1;
					by = y1;
					if (i == 180) {
						mid = true;
						i -= step;
					}
				} else {
					bx = x2;
					by = y2;
				}
				
				xo1+=bx;
				yo1+=by;
				xo2+=bx;
				yo2+=by;

				glNormal3f(xo1 - bx, yo1 - by, 0);
				glTexCoord2f(0,0);
				glVertex3f(xo1,yo1,bottom);
				glNormal3f(xo2 - bx, yo2 - by, 0);
				glTexCoord2f(0,0);
				glVertex3f(xo2,yo2,bottom);
				glTexCoord2f(0,0);
				glVertex3f(xo2,yo2,top);
				glNormal3f(xo1 - bx, yo1 - by, 0);
				glTexCoord2f(0,0);
				glVertex3f(xo1,yo1,top);
			}
		
		glEnd();
	}

	/**
	 * Render the top surface of this floor 
	 */
	public void renderTop() {
		float h = 0.6f;
		int step = 30;
		float stretch = 5;
		float scale = 0.25f;
		
		Tuple2 tangent = new Tuple2(-(y2 - y1),(x2 - x1));
		tangent.normalise();
		Tuple2 normTan = tangent.copy();
		tangent.scale(radius);
		// The same angle as in renderEdges, so the caps of the top and the edges line up.
		float ang = (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
		float bottom = h;
		// The top is raised slightly above zero, presumably so it does not fight with the upper
		// rim of the side walls.
		float top = 0.03f;
		
		// The six vertices form the two triangles of the central rectangle; each cap step then
		// adds a fan triangle to its end point.
		glBegin(GL_TRIANGLES);
			glNormal3f(0,0,1);
			// Texture coordinates are the world position times scale, so the texture tiles once
			// per four units (scale 0.25) and stays continuous across neighbouring floors.
			glTexCoord2f((x1 + tangent.x)*scale,(y1 + tangent.y)*scale);
			glVertex3f((x1+tangent.x),(y1+tangent.y),top);
			
			glTexCoord2f((x1 - tangent.x)*scale,(y1 - tangent.y)*scale);
			glVertex3f((x1-tangent.x),(y1-tangent.y),top);

			glTexCoord2f((x2 - tangent.x)*scale,(y2 - tangent.y)*scale);
			glVertex3f((x2-tangent.x),(y2-tangent.y),top);

			glTexCoord2f((x2 + tangent.x)*scale,(y2 + tangent.y)*scale);
			glVertex3f((x2+tangent.x),(y2+tangent.y),top);
			
			glTexCoord2f((x1 + tangent.x)*scale,(y1 + tangent.y)*scale);
			glVertex3f((x1+tangent.x),(y1+tangent.y),top);
			
			glTexCoord2f((x2 - tangent.x)*scale,(y2 - tangent.y)*scale);
			glVertex3f((x2-tangent.x),(y2-tangent.y),top);
			
			boolean mid = false;
			for (int i=0;i<360+step;i+=step) {
				float a1 = i+ang-90;
				
				float xo1 = (float) FastTrig.cos(Math.toRadians(a1))*radius;
				float yo1 = (float) FastTrig.sin(Math.toRadians(a1))*radius;
				float xo2 = (float) FastTrig.cos(Math.toRadians(a1+step))*radius;
				float yo2 = (float) FastTrig.sin(Math.toRadians(a1+step))*radius;
				float bx = 0;
				float by = 0;

				if ((i<180) || (i == 180 && !mid)) {
					bx = x1;
					by = y1;
					if (i == 180) {
						mid = true;
						i -= step;
					}
				} else {
					bx = x2;
					by = y2;
				}
				
				xo1+=bx;
				yo1+=by;
				xo2+=bx;
				yo2+=by;

				glTexCoord2f(xo1*scale,yo1*scale);
				glVertex3f(xo1,yo1,top);
				glTexCoord2f(xo2*scale,yo2*scale);
				glVertex3f(xo2,yo2,top);
				glTexCoord2f(bx*scale,by*scale);
				glVertex3f(bx,by,top);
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
			// -h restores the original positive height, because the constructor negates it again.
			return new CapsuleFloor(id, x1,y1,x2,y2,radius,-h,style);
		} catch (IOException e) {
			Log.log(e);
			// If creating the copy fails, the error is logged and null is returned, so callers
			// must handle a null copy.
			return null;
		}
	}
}

package org.newdawn.tilt;

import java.io.IOException;
import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;

/**
 * The element that waits for balls atop them and opens doors if a ball is present
 */
public class WaitPad extends MapElement {
	/** The texture used to draw the pad */
	private static Texture texture;
	
	/** The bounds of the opener pad */
	private Circle bounds;
	/** The x position of the pad*/
	private float x;
	/** The y position of the pad */
	private float y;
	/** The map this opener belongs to */
	private Map map;
	/** The physical body definiton of the pad */
	private Body body;
	
	/** True if there is a ball up here */
	private boolean up = false;
	/** The count down before the pad can open the doors again - stops them opening and closing too quickly */
	private int lastUp; 
	/** The ball that's atop the pad */
	private Ball ball;
	
	/** The blocks that represent doors */
	private ArrayList blocks = new ArrayList();
	
	/**
	 * Load the texture used for all opening pads
	 * 
	 * @throws IOException Indicates a failure to find a needed resource
	 */
	public static void init() throws IOException {
		texture = TextureLoader.get().getTextureLinear("res/opener.tga");
	}
	
	/**
	 * Create a new pad to open and close the doors
	 * 
	 * @param map The map this opener belongs to
	 * @param x The x position of this pad
	 * @param y The y positon of this pad
	 */
	public WaitPad(Map map, float x, float y) {
		// The hit circle has radius 0.3, while the drawn quad has a half-size of 0.8.
		bounds = new Circle(x,y,0.3f);
		this.x = x;
		this.y = y;
		this.map = map;
		
		body = new Body(bounds);
	}
	
	/**
	 * @see MapElement#getBody()
	 */
	public Body getBody() {
		// No body is returned, so the pad takes part in hit checks through getShape but does not
		// push the ball back physically.
		return null;
	}

	/**
	 * @see MapElement#createImpl()
	 */
	public void createImpl() {
	}

	/**
	 * @see MapElement#destroy()
	 */
	public void destroy() {
	}

	/**
	 * @see MapElement#getShape()
	 */
	public Shape getShape() {
		return bounds;
	}

	/**
	 * @see MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		// The pad is not drawn in the reflection pass.
		if (reflection) {
			return;
		}
		
		GL11.glPushMatrix();
			// The pad is lifted 0.01 in z so it sits just above the board surface and is not
			// hidden by it.
			GL11.glTranslatef(x,y,0.01f);
		
			float size = 0.8f;
			GL11.glEnable(GL11.GL_BLEND);
			texture.bind();
			GL11.glBegin(GL11.GL_QUADS);
				GL11.glNormal3f(0,0,1);
				GL11.glTexCoord2f(0,0);
				GL11.glVertex3f(-size,-size,0);
				GL11.glTexCoord2f(1,0);
				GL11.glVertex3f(size,-size,0);
				GL11.glTexCoord2f(1,1);
				GL11.glVertex3f(size,size,0);
				GL11.glTexCoord2f(0,1);
				GL11.glVertex3f(-size,size,0);
			GL11.glEnd();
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
		// The countdown keeps going down while the pad is up, so once the ball has gone it may
		// already be below zero.
		lastUp -= delta;
		if (up) {
			float disx = Math.abs(ball.getX() - x);
			float disy = Math.abs(ball.getY() - y);
			
			// The ball counts as gone only once it is more than 0.8 away on either axis, which is
			// the edge of the drawn pad, not the smaller hit circle.
			if ((disx > 0.8f) || (disy > 0.8f)) {
				up = false;
				ball = null;
				
				// The doors are looked up again each time, so blocks added to the map later are
				// also affected.
				map.getElements(Block.class, blocks);
				for (int i=0;i<blocks.size();i++) {
					Block block = (Block) blocks.get(i);
					// type 5 blocks are the doors
					if (block.getType() == Block.YELLOW) {
						block.setTargetZ(0);
					}
				}
			}
		}
	}

	/**
	 * @see MapElement#hit(Ball, float)
	 */
	public boolean hit(Ball ball, float depth) {
		// A new press is taken only when the pad is down and more than 400 units of delta have
		// passed since the last press, so the doors do not flicker open and shut.
		if ((lastUp < 0) && (!up)) {
			lastUp = 400;
			up = true;
			this.ball = ball;
			map.getElements(Block.class, blocks);
			for (int i=0;i<blocks.size();i++) {
				Block block = (Block) blocks.get(i);
				// type 5 blocks are the doors
				if (block.getType() == Block.YELLOW) {
					block.setTargetZ(3);
				}
			}
		}
		
		// Returning true reports the hit whether or not the doors were moved.
		return true;
	}

	/**
	 * @see MapElement#copy(Map)
	 */
	public MapElement copy(Map map) {
		return new WaitPad(map, x, y);
	}

}

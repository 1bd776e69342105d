package org.newdawn.tilt;

import static org.lwjgl.opengl.GL11.*;

import java.io.IOException;

import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.tilt.geom.AABox;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;

/**
 * A one way tile in the map
 * 
 */
public class OneWayTile extends MapElement {
	/** The texture used to render one way tiles */
	private static Texture texture;
	
	/** The up one way direction */
	private static final int UP = 1;
	/** The down one way direction */
	private static final int DOWN = 2;
	/** The left one way direction */
	private static final int LEFT = 3;
	/** The right one way direction */
	private static final int RIGHT = 4;
	
	/**
	 * Init the one way texture 
	 * 
	 * @throws IOException Indicates a failure to load the texture
	 */
	public static void init() throws IOException {
		texture = TextureLoader.get().getTextureLinear("res/oneway.tga");
	}

	/** The x location of the tile */
	private float x;
	/** The y location of the tile */
	private float y;
	/** The bounds of the tile */
	private AABox bounds;
	/** The map that this tile belongs to (but we don't directly reference it) */
	private Map map;
	/** The ball in play */
	private Ball ball;
	/** The id of the tile giving its direction */
	private String id;
	
	/** The x position of the tile */
	private float x1;
	/** The y position of the tile */
	private float y1;
	/** The width of the tile */
	private float width;
	/** The height of the tile */
	private float height;
	/** The direction of the one way */
	private int type;
	/** The x direction of texture */
	private float ux;
	/** The y direction of texture */
	private float uy;
	/** The x direction of texture */
	private float vx;
	/** The y direction of texture */
	private float vy;

	/**
	 * Create an new free standing tile
	 * 
	 * @param map The map that begets this tile
	 * @param x1 The x position of the tile
	 * @param y1 The y position of the tile
	 * @param width The width of the tile
	 * @param height The height of the tile
	 * @param id The id of the tile (delimits passable sides)
	 */
	public OneWayTile(Map map, float x1, float y1, float width, float height, String id) {
		// The bounds are inset by 0.1 on every side. A 1x1 tile at (2,3) gets a box at (2.1,3.1)
		// that is 0.8 by 0.8.
		this.bounds = new AABox(x1+0.1f,y1+0.1f,width-0.2f,height-0.2f);
		this.x1 = x1;
		this.width = width;
		this.y1 = y1;
		this.height = height;
		x = x1;
		y = y1;
		this.id = id;
		this.map = map;
		// Any id other than down, right or left, null included, gives UP. The u and v vectors
		// project world x and y into texture space, so the texture's orientation follows the
		// direction.
		type = UP;
		ux = -1;
		uy = 0;
		vx = 0;
		vy = -1;
		
		if ("down".equals(id)) {
			type = DOWN;
			ux = 1;
			uy = 0;
			vx = 0;
			vy = 1;
		}
		if ("right".equals(id)) {
			type = RIGHT;
			ux = 0;
			uy = -1;
			vx = -1;
			vy = 0;
		}
		if ("left".equals(id)) {
			type = LEFT;
			ux = 0;
			uy = 1;
			vx = 1;
			vy = 0;
		}
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getBody()
	 */
	public Body getBody() {
		// With no body the ball is not blocked, and hit() only steers its velocity.
		return null;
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
	 * @see org.newdawn.tilt.MapElement#getShape()
	 */
	public Shape getShape() {
		return bounds;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		// Nothing is drawn in the reflection pass.
		if (reflection) {
			return;
		}
		
		float size = 0.5f;
		float size2 = size+0.1f;
		float z = 0.02f;
		float z2 = 0.1f;
		
		texture.bind();
		
		float x2 = x1+width;
		float y2 = y1+height;
		
		glBegin(GL_QUADS);
			glNormal3f(0,0,1);
			// Texture coordinates come from world position, so the texture runs on across
			// neighbouring tiles. For UP, the corner (2,3) maps to (-2,-3).
			glTexCoord2f((x1*ux) + (y1*uy),(x1*vx) + (y1*vy));
			glVertex3f(x1,y1,z);
			glTexCoord2f((x2*ux) + (y1*uy),(x2*vx) + (y1*vy));
			glVertex3f(x2,y1,z);
			glTexCoord2f((x2*ux) + (y2*uy),(x2*vx) + (y2*vy));
			glVertex3f(x2,y2,z);
			glTexCoord2f((x1*ux) + (y2*uy),(x1*vx) + (y2*vy));
			glVertex3f(x1,y2,z);
		glEnd();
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
	 * Get the adjustment to apply
	 * 
	 * @param original The original value
	 * @return The adjusted value
	 */
	private float getAdjust(float original) {
		// The push is 2.5 times the current speed, clamped to [0.2, 2]. A speed of 0.04 gives 0.2,
		// 0.5 gives 1.25, and 1 gives 2.
		float value = Math.abs(original) * 2.5f;
		if (value < 0.2f) {
			value = 0.2f;
		}
		if (value > 2) {
			value = 2;
		}
		
		return value;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball ball, float depth) {
		// Only motion against the tile's direction, zero included, gets a push that way. A ball
		// already moving in the allowed direction is left alone.
		if (type == DOWN) {
			if (ball.getVelocityY() >= 0) {
				ball.adjustVelocity(0,-getAdjust(ball.getVelocityY()));
			}
		}
		if (type == UP) {
			if (ball.getVelocityY() <= 0) {
				ball.adjustVelocity(0,getAdjust(ball.getVelocityY()));
			}
		}
		if (type == LEFT) {
			if (ball.getVelocityX() >= 0) {
				ball.adjustVelocity(-getAdjust(ball.getVelocityX()),0);
			}
		}
		if (type == RIGHT) {
			if (ball.getVelocityX() <= 0) {
				ball.adjustVelocity(getAdjust(ball.getVelocityX()),0);
			}
		}
		
		return false;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		// The tile is rebuilt from its constructor arguments, so direction and texture axes are
		// recomputed for the new map.
		return new OneWayTile(map,x1,y1,width,height,id);
	}
}

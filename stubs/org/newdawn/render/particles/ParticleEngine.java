package org.newdawn.render.particles;

import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;

/**
 * Stand-in for the engine's particle system (the engine is not available): a fixed pool of
 * particles with position, velocity in units per second, colour, size and life in
 * milliseconds, drawn as textured quads.
 */
public class ParticleEngine {
	/** The texture drawn on each particle */
	private Texture texture;
	/** The emitter feeding the engine */
	private Emitter emitter;
	/** The affects applied to each live particle */
	private ArrayList affects = new ArrayList();
	/** Position, velocity, colour and size of each particle */
	private float[] x, y, z, vx, vy, vz, r, g, b, a, size;
	/** The life left in each particle, 0 or less when free */
	private int[] life;

	/**
	 * Create a particle engine
	 * 
	 * @param max The number of particles in the pool
	 * @param texture The texture drawn on each particle
	 * @param emitter The emitter feeding the engine
	 * @param additive Unused by this stand-in
	 * @param sorted Unused by this stand-in
	 * @param mode Unused by this stand-in
	 */
	public ParticleEngine(int max, Texture texture, Emitter emitter, boolean additive, boolean sorted, int mode) {
		this.texture = texture;
		this.emitter = emitter;
		x = new float[max];
		y = new float[max];
		z = new float[max];
		vx = new float[max];
		vy = new float[max];
		vz = new float[max];
		r = new float[max];
		g = new float[max];
		b = new float[max];
		a = new float[max];
		size = new float[max];
		life = new int[max];
		emitter.init(this);
	}

	/**
	 * Add an affect applied to each live particle
	 * 
	 * @param affect The affect to apply
	 */
	public void addAffect(Affect affect) {
		affects.add(affect);
	}

	/**
	 * Take a free particle
	 * 
	 * @param lifeMs The life to give it in milliseconds
	 * @return The index of the particle, or -1 if none is free
	 */
	public int getParticle(int lifeMs) {
		for (int i=0;i<life.length;i++) {
			if (life[i] <= 0) {
				life[i] = lifeMs;
				x[i] = y[i] = z[i] = vx[i] = vy[i] = vz[i] = 0;
				r[i] = g[i] = b[i] = a[i] = size[i] = 1;
				return i;
			}
		}
		return -1;
	}

	/**
	 * Let the emitter and affects act, then move and age every live particle
	 * 
	 * @param delta The milliseconds since the last update
	 */
	public void update(int delta) {
		emitter.update(delta, this);
		for (int i=0;i<life.length;i++) {
			if (life[i] > 0) {
				for (int j=0;j<affects.size();j++) {
					((Affect) affects.get(j)).updateParticle(i, delta, this, life[i]);
				}
				x[i] += (vx[i] * delta) / 1000;
				y[i] += (vy[i] * delta) / 1000;
				z[i] += (vz[i] * delta) / 1000;
				life[i] -= delta;
			}
		}
	}

	/**
	 * Draw every live particle as a textured quad facing the camera
	 * 
	 * @param delta The milliseconds since the last frame
	 * @param reflection Unused by this stand-in
	 */
	public void render(int delta, boolean reflection) {
		texture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		GL11.glDepthMask(false);
		GL11.glBegin(GL11.GL_QUADS);
		for (int i=0;i<life.length;i++) {
			if (life[i] > 0) {
				float s = size[i] / 2;
				GL11.glColor4f(r[i], g[i], b[i], a[i]);
				GL11.glTexCoord2f(0, 0);
				GL11.glVertex3f(x[i] - s, y[i] + s, z[i]);
				GL11.glTexCoord2f(0, 1);
				GL11.glVertex3f(x[i] - s, y[i] - s, z[i]);
				GL11.glTexCoord2f(1, 1);
				GL11.glVertex3f(x[i] + s, y[i] - s, z[i]);
				GL11.glTexCoord2f(1, 0);
				GL11.glVertex3f(x[i] + s, y[i] + s, z[i]);
			}
		}
		GL11.glEnd();
		GL11.glDepthMask(true);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glDisable(GL11.GL_BLEND);
	}

	/**
	 * Set the position of a particle
	 * 
	 * @param i The index of the particle
	 * @param px The x position
	 * @param py The y position
	 * @param pz The z position
	 */
	public void setPos(int i, float px, float py, float pz) {
		x[i] = px;
		y[i] = py;
		z[i] = pz;
	}

	/**
	 * Set the size of a particle
	 * 
	 * @param i The index of the particle
	 * @param s The width of the particle
	 */
	public void setSize(int i, float s) {
		size[i] = s;
	}

	/**
	 * Change the size of a particle
	 * 
	 * @param i The index of the particle
	 * @param ds The amount to add to the width
	 */
	public void adjustSize(int i, float ds) {
		size[i] += ds;
	}

	/**
	 * Set the colour of a particle
	 * 
	 * @param i The index of the particle
	 * @param cr The red component
	 * @param cg The green component
	 * @param cb The blue component
	 * @param ca The alpha component
	 */
	public void setColor(int i, float cr, float cg, float cb, float ca) {
		r[i] = cr;
		g[i] = cg;
		b[i] = cb;
		a[i] = ca;
	}

	/**
	 * Change the colour of a particle
	 * 
	 * @param i The index of the particle
	 * @param dr The amount to add to red
	 * @param dg The amount to add to green
	 * @param db The amount to add to blue
	 * @param da The amount to add to alpha
	 */
	public void adjustColor(int i, float dr, float dg, float db, float da) {
		r[i] += dr;
		g[i] += dg;
		b[i] += db;
		a[i] += da;
	}

	/**
	 * Set the velocity of a particle
	 * 
	 * @param i The index of the particle
	 * @param dx The x velocity in units per second
	 * @param dy The y velocity in units per second
	 * @param dz The z velocity in units per second
	 */
	public void setVelocity(int i, float dx, float dy, float dz) {
		vx[i] = dx;
		vy[i] = dy;
		vz[i] = dz;
	}

	/**
	 * Change the velocity of a particle
	 * 
	 * @param i The index of the particle
	 * @param dx The amount to add to the x velocity
	 * @param dy The amount to add to the y velocity
	 * @param dz The amount to add to the z velocity
	 */
	public void adjustVelocity(int i, float dx, float dy, float dz) {
		vx[i] += dx;
		vy[i] += dy;
		vz[i] += dz;
	}

	/**
	 * Scale the velocity of a particle
	 * 
	 * @param i The index of the particle
	 * @param sx The factor for the x velocity
	 * @param sy The factor for the y velocity
	 * @param sz The factor for the z velocity
	 */
	public void scaleVelocity(int i, float sx, float sy, float sz) {
		vx[i] *= sx;
		vy[i] *= sy;
		vz[i] *= sz;
	}

	/**
	 * Get the life left in a particle
	 * 
	 * @param i The index of the particle
	 * @return The life left in milliseconds
	 */
	public int getLife(int i) {
		return life[i];
	}

	/**
	 * Get the x position of a particle
	 * 
	 * @param i The index of the particle
	 * @return The x position
	 */
	public float getX(int i) {
		return x[i];
	}

	/**
	 * Get the y position of a particle
	 * 
	 * @param i The index of the particle
	 * @return The y position
	 */
	public float getY(int i) {
		return y[i];
	}

	/**
	 * Get the z position of a particle
	 * 
	 * @param i The index of the particle
	 * @return The z position
	 */
	public float getZ(int i) {
		return z[i];
	}
}

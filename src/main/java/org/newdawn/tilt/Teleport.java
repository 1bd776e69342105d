package org.newdawn.tilt;

import java.io.IOException;
import java.util.StringTokenizer;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.particles.ParticleEngine;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.effect.ParticleEffect;
import org.newdawn.tilt.effect.ParticleProvider;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.tilt.util.FastTrig;
import org.newdawn.util.Log;

/**
 * A teleport - take the ball to a remote teleport with the same id
 */
public class Teleport extends MapElement implements ParticleEffect {
	/** The model to use on the teleports */
	private static ObjModel model;
	/** The sound used for all teleports */
	private static Sound noise;
	/** The texture to display */
	private static Texture texture;
	
	/** The x position of the teleport */
	private float x;
	/** The y position of the teleport */
	private float y;
	/** The shape of the teleport */
	private Shape shape;
	/** The data string defines unique ID */
	private String data;
	/** The display list for this cube */
	private int list;
	/** The id of the tube in the ball bearing engine */
	private int tube;
	
	/** The final emitter for state check */
	private GlobalEmitter emitter;
	/** The angle at which to render the particle effect */
	private float ang;
	/** The timeout on display of next particle */
	private int nextParticle;
	/** The countdown timer blocking use of another teleport */
	private int teleportCountdown;
	/** The ID of the teleport to match with */
	private int id;

	/**
	 * Initialise the teleport resources
	 * 
	 * @throws IOException Indicates a failure to load a resource
	 */
	public static void init() throws IOException {
		model = ObjLoader.loadObj("res/teleport.obj");
		noise = SoundStore.get().getOgg("res/sounds/teleport.ogg");
		texture = TextureLoader.get().getTextureLinear("res/teleport.tga");
	}
	
	/**
	 * Create a new teleport in a map
	 * 
	 * @param map The map this teleport is created on
	 * @param data The data for the teleport
	 * @param x The x position of the teleport
	 * @param y The y position of the teleport
	 * @throws IOException Indicates a failure to load  resource
	 */
	public Teleport(Map map, String data, float x, float y) throws IOException {
		this.x = x;
		this.y = y;
		this.data = data;
		
		// The data needs at least two tokens; the second is the integer id shared with the
		// matching teleport. A missing token throws NoSuchElementException and a non-numeric one
		// NumberFormatException.
		StringTokenizer tokens = new StringTokenizer(data,",");
		tokens.nextToken();
		id = Integer.parseInt(tokens.nextToken());
		
		// A zero-radius circle only marks the position; there is no body for collision resolution.
		shape = new Circle(x,y,0);
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getID()
	 */
	public int getID() {
		return id;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getX()
	 */
	public float getX() {
		return x;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#getY()
	 */
	public float getY() {
		return y;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#finished()
	 */
	public boolean finished() {
		return false;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getBody()
	 */
	public Body getBody() {
		return null;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getShape()
	 */
	public Shape getShape() {
		return shape;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#createImpl()
	 */
	public void createImpl() {
		// A random start angle keeps the particle rings of different teleports out of step.
		ang = (float) (Math.random() * Math.PI * 2);
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#destroy()
	 */
	public void destroy() {
	}

	/**
	 * @see org.newdawn.tilt.MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		// Teleports are not drawn in the reflection pass.
		if (reflection) {
			return;
		}
		
		GL11.glTranslatef(x,y,0);
		// The model is drawn rotated 45 degrees about z; the rotation and translation are undone
		// in reverse order.
		GL11.glRotatef(45,0,0,1);
		Map.render(texture, model, null,false);
		GL11.glRotatef(-45,0,0,1);
		GL11.glTranslatef(-x,-y,0);
	}

	/**
	 * @see org.newdawn.tilt.MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#update(org.newdawn.tilt.GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		// Registers itself as a particle effect once, with the first emitter it is given.
		if (this.emitter == null) {
			this.emitter = emitter;
			emitter.addEffect(this);
		}
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball ball, float depth) {
		// A ball is not sent on again by the teleport it last used; hit always returns true.
		if (ball.getLastTeleport() != this) {
			ball.teleport(this);
			teleportCountdown = 1000;
			noise.playAsSoundEffect(1, 0.2f);
		}
		
		return true;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		try {
			return new Teleport(map,data,x,y);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#update(org.newdawn.tilt.effect.ParticleProvider, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void update(ParticleProvider provider, ParticleEngine engine, int delta) {		
		// A burst is emitted every 50 delta units, two particles on opposite sides of a 0.6 radius
		// ring.
		nextParticle -= delta;
		if (teleportCountdown > 0) {
			teleportCountdown -= delta;
		}
		
		if (nextParticle <= 0) {
			nextParticle = 50;
			int num = 1;
			
			int p = provider.getParticle(this, 400);
			// -1 means no particle was handed out, so that side is skipped.
			if (p != -1) {
				// The ring turns by delta*0.02 radians per burst, e.g. 0.32 for delta 16, and only
				// when the first particle was obtained.
				ang += (delta * 0.02f);
				
				float xo = (float) (FastTrig.sin(ang) * 0.6f);
				float yo = (float) (FastTrig.cos(ang) * 0.6f);
				
				engine.setPos(p, x+xo,y+yo,0.1f);
				engine.setSize(p, 0.15f);
				engine.setColor(p, 1,1,1,1f);
				engine.setVelocity(p, 0,0,0);
			}

			p = provider.getParticle(this, 400);
			if (p != -1) {
				// Adding pi places the second particle directly opposite the first.
				float xo = (float) (FastTrig.sin(ang+Math.PI) * 0.6f);
				float yo = (float) (FastTrig.cos(ang+Math.PI) * 0.6f);
				
				engine.setPos(p, x+xo,y+yo,0.1f);
				engine.setSize(p, 0.15f);
				engine.setColor(p, 1,1,1,1f);
				engine.setVelocity(p, 0,0,0);
			}
				}
		}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#updateParticle(int, int, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void updateParticle(int index, int delta, ParticleEngine engine, int life) {
		// The last two colour components fall by 0.004 and 0.001 per delta unit, so from 1 they
		// reach 0 after 250 and 1000 units. The 0.15 size reaches 0 after 750 units.
		engine.adjustColor(index, 0,0,-delta*0.004f,-delta*0.001f);
		engine.adjustSize(index,-delta*0.0002f);
	}
}

package org.newdawn.tilt;

import static org.lwjgl.opengl.GL11.*;

import java.io.IOException;

import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.particles.ParticleEngine;
import org.newdawn.render.texture.Texture;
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
 * A representation of a power pill
 * 
 */
public class PowerPill extends MapElement implements ParticleEffect {
	/** The model of a ball */
	private static ObjModel model;
	/** The ball collection sound */
	private static Sound collect;
	
	/**
	 * Init any resources need for power pills
	 * 
	 * @throws IOException Indicates a failure to load resources
	 */
	public static void init() throws IOException {
		collect = SoundStore.get().getOgg("res/sounds/collect.ogg");
		model = ObjLoader.loadObj("res/ball.obj");
	}
	
	/** The bounds of the pill */
	private Circle bounds;
	/** The position of the pill */
	private float x, y;
	/** The id of DL for this pill */
	private int list;
	/** The body for the pill */
	private Body body;
	/** The map this power pill belongs to (but is not directly referenced) */
	private Map map;
	/** The id of the pill */
	private String id;
	/** The radius of the pill */
	private float rad = 0.25f;
	/** True if we've collected the pill already */
	private boolean done;
	/** The emitter that's generating particles for us */
	private GlobalEmitter emitter;
	
	/**
	 * Create a new power pill 
	 * 
	 * @param map The map this pill belongs to
	 * @param x The x position of the pill
	 * @param y The y position of the pill
	 * @param id The id of the pill
	 * @throws IOException Indicates a failure to load resources
	 */
	public PowerPill(Map map, float x, float y, String id) throws IOException {
		bounds = new Circle(x,y,rad);
		this.x = x;
		this.y = y;
		this.map = map;
		this.id = id;
		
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
		Texture.bindNone();
		glColor4f(0,1,0,0.4f);
		
		// The transform is undone by inverse calls in reverse order, not by push and pop. The
		// scale is 0.25 / 0.4 = 0.625, and the same drawing is used in both passes.
		glTranslatef(x,y,0.4f);
		float scale = rad / 0.4f;
		glScalef(scale,scale,scale);
		model.render();
		glScalef(1/scale,1/scale,1/scale);
		glTranslatef(-x,-y,-0.4f);
		
		// Leaves the current colour at white with alpha 0.4 for whatever draws next.
		glColor4f(1,1,1,0.4f);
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
		// Registers with the first emitter only once. Emitters passed in later are ignored.
		if (this.emitter == null) {
			this.emitter = emitter;
			emitter.addEffect(this);
		}
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball other, float depth) {
		// Removes itself and sets done, so finished() reports true from then on.
		other.powerOn();
		map.removeItem(this);
		collect.playAsSoundEffect(1.5f,1.0f);
		done = true;
		
		return true;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		try {
			return new PowerPill(map, x, y, id);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#update(org.newdawn.tilt.effect.ParticleProvider, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void update(ParticleProvider provider, ParticleEngine engine, int delta) {
		// One particle is requested per update, each with life 600. -1 means none was free.
		for (int i=0;i<1;i++) {
			int p = provider.getParticle(this, 600);
			if (p != -1) {
				// The angle and distance are uniform, with the distance up to 0.3, so points
				// gather near the centre. The start height lies in [0, 0.35) and particles rise
				// along z.
				float ang = (float) (Math.random() * Math.PI * 2); 
				float rad = (float) Math.random() * 0.3f; 
				
				float x = bounds.getX() + ((float) (FastTrig.cos(ang) * rad));
				float y = bounds.getY() + ((float) (FastTrig.sin(ang) * rad));
				
				engine.setPos(p, x, y, (float) (Math.random() * 0.35f));
				engine.setSize(p, 0.06f);
				engine.setColor(p, 1,1,1,1);
				engine.setVelocity(p,0,0,1);
			}
		}
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#updateParticle(int, int, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void updateParticle(int index, int delta, ParticleEngine engine, int life) {
		// Each update lowers blue by 0.05 and alpha by 0.01. A white particle turns yellow after
		// 20 updates and reaches zero alpha after 100.
		engine.adjustColor(index, 0,0,-0.05f,-0.01f);
	}

	/**
	 * @see org.newdawn.tilt.MapElement#finished()
	 */
	public boolean finished() {
		return done;
	}
}

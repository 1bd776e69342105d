package org.newdawn.tilt;

import java.io.IOException;
import java.util.StringTokenizer;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.particles.ParticleEngine;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Tuple2;
import org.newdawn.tilt.effect.ParticleEffect;
import org.newdawn.tilt.effect.ParticleProvider;
import org.newdawn.tilt.geom.AABox;
import org.newdawn.tilt.geom.CollisionResult;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.tilt.util.FastTrig;
import org.newdawn.util.Log;

/**
 * A fan element as part of a game
 * 
 */
public class Fan extends MapElement implements ParticleEffect {
	/** The model */
	private static ObjModel model1;
	private static ObjModel model2;
	/** The texture */
	private static Texture texture;
	
	/**
	 * Initialise the resources required for a fan
	 * 
	 * @throws IOException Indicates a problem in loading the artwork
	 */
	public static void init() throws IOException {
		// Both models share the one texture, and all three are static, so init() must run before
		// any fan renders.
		model2 = ObjLoader.loadObj("res/fan_base.obj");
		model1 = ObjLoader.loadObj("res/fan_blades.obj");
		texture = TextureLoader.get().getTextureLinear("res/fan.tga");
	}
	
	/** The x position of the fan */
	private float x;
	/** The y position of the fan */
	private float y;
	/** Additional data in the fan initiliser line */
	private String data;
	/** The map the fan is on */
	private Map map;
	/** The body representing the tile */
	private Body body;
	
	/** The identifier of the object */
	private int id;
	/** True if we've been intialised */
	private boolean init;
	/** The current angle of the fan (they spin) */
	private float ang;
	/** The rotation of the fan, base on direction */
	private float rot;
	/** True if the fan is on */
	private boolean on;
	/** The area blasted by the fan */
	private AABox blowArea;
	/** The time on and off */
	private int interval;
	/** The time running in the cycle */
	private int timer;
	/** The power of the fan */
	private float power = 0.008f;
	
	/** The speed at which we're rotating */
	private float speed;
	/** The engine from the last update */
	private GlobalEmitter emitter;
	/** The result of colisions */
	private CollisionResult result = new CollisionResult();
	
	/**
	 * Create a new fan
	 * 
	 * @param map The map that this element is part of 
	 * @param x The x location of the fan
	 * @param y The y location of the fan
	 * @param data Additional data in the fan line
	 * @throws IOException Indicates a failure to load or parse the fan data
	 */
	public Fan(Map map, float x, float y, String data) throws IOException {
		this.x = x;
		this.y = y;
		this.data = data;
		this.map = map;
		
		// A null data line is replaced by two placeholder tokens, so the two unconditional skips
		// below never run out of tokens.
		if (data == null) {
			data = "blah,blah";
		}
		
		// Token order after the two skipped fields is interval, timer, blow length, power, and
		// each is optional from the right. A non-numeric value throws NumberFormatException.
		StringTokenizer tokens = new StringTokenizer(data,",");
		tokens.nextToken();
		tokens.nextToken();
		
		interval = 2000;
		if (tokens.hasMoreTokens()) {
			interval = Integer.parseInt(tokens.nextToken());
		}
		timer = 0;
		if (tokens.hasMoreTokens()) {
			timer = Integer.parseInt(tokens.nextToken());
		}
		float length = 2.5f;
		if (tokens.hasMoreTokens()) {
			length = Float.parseFloat(tokens.nextToken());
		}
		if (tokens.hasMoreTokens()) {
			power = Float.parseFloat(tokens.nextToken());
		}
		
		rot = 0;
		
		// The default direction blows toward -y. With length 2.5 at (4,4) the area spans y 1 to
		// 3.5, starting at the fan's lower edge.
		blowArea = new AABox(x - 0.5f, y - 0.5f - length, 1, length);
		// Direction words are matched anywhere in the whole line and checked in order, so a later
		// match wins. A line holding both "left" and "up" blows up.
		if (data.indexOf("left") >= 0) {
			rot = 270;
			blowArea = new AABox(x-length-0.5f, y - 0.5f, length, 1);
		}
		if (data.indexOf("right") >= 0) {
			rot = 90;
			blowArea = new AABox(x+0.5f, y - 0.5f, length, 1);
		}
		if (data.indexOf("up") >= 0) {
			rot = 180;
			blowArea = new AABox(x-0.5f, y + 0.5f, 1, length);
		}
		
		body = new Body(new AABox(x-0.5f,y-0.5f,1,1));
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
	 * @see org.newdawn.tilt.MapElement#getID()
	 */
	public int getID() {
		return id;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#createImpl()
	 */
	public void createImpl() {}

	/**
	 * @see org.newdawn.tilt.MapElement#destroy()
	 */
	public void destroy() {}

	/**
	 * @see org.newdawn.tilt.MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		GL11.glPushMatrix();
		GL11.glTranslatef(x,y,0.5f);
		GL11.glRotatef(rot, 0, 0, 1);
		
		Map.render(texture, model2, null, true);
		
		// The blades spin about the local y axis after the base rotation, so they turn around the
		// blow direction.
		GL11.glRotatef(ang, 0, 1, 0);

		Map.render(texture, model1, null, false);
		GL11.glPopMatrix();
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {}

	/**
	 * @see org.newdawn.tilt.MapElement#update(org.newdawn.tilt.GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		// The fan registers itself as a particle effect once, on the first update, because the
		// emitter is only known here.
		if (this.emitter == null) {
			this.emitter = emitter;
			emitter.addEffect(this);
		}
		
		timer -= delta;
		// The sign of timer flips the on state, then timer reloads to interval. The starting timer
		// staggers a fan against others with the same interval.
		if (timer < 0) {
			on = !on;
			timer = interval;
		}
		
		// The angle advances at the old speed before the ramp, so spin-up lags one frame. Speed
		// ramps by 0.001 per ms, reaching the 0.8 cap 800 ms after switching on.
		ang += delta*speed;
		if (on) {
			speed += delta*0.001f;
			if (speed > 0.8f) {
				speed = 0.8f;
			}
		} else {
			speed -= delta*0.001f;
			if (speed < 0) {
				speed = 0;
			}
		}
		
		if (on) {
			// The push only applies once the blades pass 0.5, so no force acts for about the first
			// 500 ms after switching on.
			if (speed > 0.5f) {
				result.missed();
				map.getBall().getShape().collides(0, 0, blowArea, false, result);
				
				if (result.collided()) {
					// apply forces
					float power = this.power;
					Tuple2 bpos = new Tuple2(map.getBall().getX(), map.getBall().getY());
					bpos.sub(new Tuple2(x, y));
					// Force falls off as one over the ball's distance from the fan centre. At
					// distance 2 with power 0.008 the push is 0.004 per ms.
					power = 1 / bpos.length() * power;
					 
					// rot only ever holds 0, 90, 180 or 270 from the constructor, so exactly one
					// branch applies.
					if (rot == 0) {
						map.getBall().adjustVelocity(0, -delta*power);
					}
					if (rot == 180) {
						map.getBall().adjustVelocity(0, delta*power);
					}
					if (rot == 90) {
						map.getBall().adjustVelocity(delta*power, 0);
					}
					if (rot == 270) {
						map.getBall().adjustVelocity(-delta*power, 0);
					}
				}
			}
		}
	}

	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball ball, float depth) {
		return false;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		try {
			return new Fan(map, x, y, data);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#finished()
	 */
	public boolean finished() {
		return false;
	}

	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#update(org.newdawn.tilt.effect.ParticleProvider, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void update(ParticleProvider provider, ParticleEngine engine, int delta) {
		if (on) {
			// Particles start at speed 0.4, slightly before the blowing force does.
			if (speed > 0.4f) {
				int p = provider.getParticle(this, 800);
				if (p >= 0) {
					engine.setSize(p, 0.05f);
					engine.setColor(p, 1, 1, 1, 0.8f + (float) Math.random()*0.2f);
					
					float ran = (float) (Math.random()*Math.PI*2);
					// Spawn points lie on a ring of radius 0.1 to 0.5 around the fan face, in the
					// plane across the blow direction.
					float dis = (float) (Math.random()*0.4f)+0.1f;
					float ac = (float) FastTrig.cos(ran)*dis;
					float as = (float) FastTrig.sin(ran)*dis;
					
					if (rot == 180) {
						engine.setPos(p, x - ac, y + 0.5f, 0.5f + as);
						engine.setVelocity(p, 0, 5, 0);
					}
					if (rot == 0) {
						engine.setPos(p, x - ac, y - 0.5f, 0.5f + as);
						engine.setVelocity(p, 0, -5, 0);
					}
					if (rot == 90) {
						engine.setPos(p, x + 0.5f, y + ac, 0.5f + as);
						engine.setVelocity(p, 5, 0, 0);
					}
					if (rot == 270) {
						engine.setPos(p, x - 0.5f, y + ac, 0.5f + as);
						engine.setVelocity(p, -5, 0, 0);
					}
				}
			}
		}
	}

	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#updateParticle(int, int, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void updateParticle(int index, int delta, ParticleEngine engine, int life) {
		// Alpha drops 0.002 per ms, so a particle starting at 0.8 to 1.0 alpha fades out within
		// about 400 to 500 ms of its 800 ms life.
		engine.adjustColor(index, 0, 0, 0, -0.002f*delta);
	}
	
}

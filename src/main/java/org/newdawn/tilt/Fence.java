package org.newdawn.tilt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.particles.ParticleEngine;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Tuple2;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.effect.ParticleEffect;
import org.newdawn.tilt.effect.ParticleProvider;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Line;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.tilt.util.FastTrig;
import org.newdawn.util.Log;

/**
 * An electric fence pole element as part of a game
 * 
 */
public class Fence extends MapElement implements ParticleEffect {
	/** The model */
	private static ObjModel model;
	/** The spark sound effect */
	private static Sound spark;
	
	/** The lifetime of a particle in the effect */
	private static final float LIFE = 500;
	
	/** The texture */
	private static Texture texture;
	
	/** The x position of the fence */
	private float x;
	/** The y position of the fence */
	private float y;
	/** Additional data in the fence initiliser line */
	private String data;
	/** The map the fence is on */
	private Map map;
	/** The body representing the tile */
	private Body body;

	/** The x position of the partner fence */
	private float tx;
	/** The y position of the partner fence */
	private float ty;
	/** True if this fence has a partner to blast to */
	private boolean blast;
	
	/** The identifier of the object */
	private int id;
	/** The engine to which we're rendering */
	private GlobalEmitter emitter;
	/** True if we've been intialised */
	private boolean init;
	/** True if we've been created by a map */
	private boolean created;
	/** True if the fence is currently off */
	private boolean off = true;
	/** The timer to when the fence comes on */
	private int timer;
	/** The interval on and off */
	private int interval = 2000;
	/** The line blasting between the poles */
	private Line line;
	/** The timer value when the last charge particle was created */
	private int lastTime;
	/** The timer between particles for the laser beam */
	private int genTimer;
	/** The list of fences on the map */
	private ArrayList fences = new ArrayList();
	/** The list of balls on the map */
	private ArrayList balls = new ArrayList();
	
	/** The cosine lookup table */
	static float[] results = new float[5000];
	
	/**
	 * Create the cosine lookup table
	 */
	static {
		// Table of 5000 cosine samples over one full turn, read by quickCos.
		double step = Math.PI*2 / 5000;
		for (int i=0;i<5000;i++) {
			results[i] = (float) Math.cos(step*i);
		}
	}
	
	/**
	 * Initialise the resources required for a fence
	 * 
	 * @throws IOException Indicates a problem in loading the artwork
	 */
	public static void init() throws IOException {
		model = ObjLoader.loadObj("res/leccy.obj");
		spark = SoundStore.get().getOgg("res/sounds/spark.ogg");
		texture = TextureLoader.get().getTextureLinear("res/metal.tga");
	}
	
	/**
	 * Create a new fence
	 * 
	 * @param map The map that this element is part of 
	 * @param x The x location of the fence
	 * @param y The y location of the fence
	 * @param data Additional data in the fence line
	 * @throws IOException Indicates a failure to load or parse the fence data
	 */
	public Fence(Map map, float x, float y, String data) throws IOException {
		this.x = x;
		this.y = y;
		this.data = data;
		this.map = map;
		
		StringTokenizer tokens = new StringTokenizer(data,",");
		tokens.nextToken();
		// The second field is this pole's id. A pole pairs with the pole whose id is one higher.
		// The optional third field adds to a 1000 ms start delay.
		id = Integer.parseInt(tokens.nextToken());
		if (tokens.hasMoreTokens()) {
			timer = 1000+Integer.parseInt(tokens.nextToken());
		} else {
			timer = 1000;
		}
		body = new Body(new Circle(x,y,0.1f));
	}

	/**
	 * Toggle the power state of the fence. If its off it'll turn on
	 * and vice versa
	 */
	public void toggle() {
		// A pole with no partner never changes state, so it stays off and makes no sound.
		if (!blast) {
			return;
		}
		
		if (off) {
			spark.playAsSoundEffect(0.8f+(float) (random()*0.2f), 0.8f);
			off = false;
		} else {
			off = true;
			// Setting init on switch-off makes the next switch-on seed the whole beam at once.
			init = true;
		}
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
	public void createImpl() {
		lastTime = 10000;
		init = true;
		
		map.getElements(Fence.class, fences);
		
		for (int i=0;i<fences.size();i++) {
			Fence fence = (Fence) fences.get(i);
			// Any pole with id+1 becomes the partner. If several match, the last in the list wins.
			if (fence.getID() == id+1) {
				tx = fence.getX();
				ty = fence.getY();
				blast = true;
				line = new Line(new Tuple2(x,y),new Tuple2(tx,ty));
			}
		}
		created = true;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#destroy()
	 */
	public void destroy() {}

	/**
	 * @see org.newdawn.tilt.MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		GL11.glTranslatef(x,y,0f);

		Map.render(texture, model, null, !reflection);
		
		GL11.glTranslatef(-x,-y,0f);
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {}
	
	/**
	 * @see org.newdawn.tilt.MapElement#update(org.newdawn.tilt.GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		if ((this.emitter == null) && (blast)) {
			emitter.addEffect(this);
			this.emitter = emitter;
		}
		// A timer above 10000 marks a pole that has already killed a ball. The 100000 written on a
		// hit stops all further toggling and checks.
		if (timer > 10000) {
			return;
		}
		
		if ((blast) && (!off)) {
			map.getElements(Ball.class, balls);
			
			for (int i=0;i<balls.size();i++) {
				Ball ball = (Ball) balls.get(i);
				
				// The cast assumes every ball's shape is a Circle.
				if (line.touches((Circle) ball.getShape())) {
					timer = 100000;
					ball.explode();
					spark.playAsSoundEffect(1,1);
					return;
				}
			}
		}
		
		// The countdown only runs while no hit has occurred. Each expiry flips the state and
		// reloads 2000 ms.
		timer-=delta;
		if (timer <= 0) {
			toggle();
			timer = interval;
		}
	}

	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball ball, float depth) {
		return false;
	}

	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#finished()
	 */
	public boolean finished() {
		return false;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		try {
			return new Fence(map, x, y, data);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#update(org.newdawn.tilt.effect.ParticleProvider, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void update(ParticleProvider provider, ParticleEngine engine, int delta) {
		if (!created) {
			return;
		}
		// immediately after being turned off charge the nodes
		if (off) {
			// While off, charge balls appear at both poles every 100 ms during the last 700 ms
			// before switch-on, stopping at 50 ms. lastTime is reset to 10000 while on, so the
			// first check after switch-off passes.
			if (timer < 700) {
				if (timer > 50) {
					if (lastTime - timer > 100) {
						lastTime = timer;
						createBall(provider, engine, x, y);
						createBall(provider, engine, tx, ty);
					}
				}
			}
			return;
		}
		lastTime = 10000;
		
		if (init) {
			init = false;
			
			// initiate the effect initially
			for (int i=0;i<100;i+=5) {
				createEnergy(provider, engine, i / 100f);
			}
			
			return;
		}
		
		if (blast) {
			genTimer -= delta;
			if (genTimer < 0) {
				// After start-up, one new pair of beam particles spawns at this pole every 30 ms.
				genTimer = 30;
				
				createEnergy(provider, engine, 0);
			}
		}
	}

	/**
	 * Create the sparks flowing out of the power node
	 * 
	 * @param provider The game provider of particles
	 * @param engine The engine through which to create the particles
	 * @param x The x location of the node
	 * @param y The y location of the node
	 */
	private void createBall(ParticleProvider provider, ParticleEngine engine, float x, float y) {
		int p = provider.getParticle(this, 250);
		if (p != -1) {
			engine.setPos(p, x, y, 0.6f);
			
			float white = (float) random()+0.5f;
			
			engine.setSize(p, 0.45f);
			engine.setColor(p, white, white, 1, 0.75f);
			engine.setVelocity(p, 0, 0, 0);
		}
	}
	
	/**
	 * Create a new particle in the energy beam effect
	 * 
	 * @param provider The game provider of particles
	 * @param engine The engine through which to create the particles
	 * @param pos The position on the line between the poles that this particle starts at
	 */
	private void createEnergy(ParticleProvider provider, ParticleEngine engine, float pos) {
		// Only particles spawned at the pole get a jitter of up to ±0.5% of the position, scaled
		// from the origin. Seeded ones sit exactly on the line.
		float xofs = (float) (0.995f+(random()*0.01f));
		float yofs = (float) (0.995f+(random()*0.01f));
		
		if (pos != 0) {
			xofs = 1;
			yofs = 1;
		}
		
		int p = provider.getParticle(this, (int) (LIFE*(1-pos)));
		if (p != -1) {
			float dx = tx-this.x;
			float dy = ty-this.y;
			
			float x = this.x + pos*dx;
			float y = this.y + pos*dy;
			
			float life = engine.getLife(p);
			
			engine.setPos(p, x*xofs, y*yofs, 0.6f + (float) (FastTrig.cos(life / 10)*0.2f));
			
			float white = (float) random()+0.5f;
			
			engine.setSize(p, 0.15f);
			engine.setColor(p, white, white, 1, 1.00f);
			// The velocity covers the whole pole gap in LIFE ms. For a gap of 3 units, each
			// particle moves 6 units per second for 0.5 s.
			engine.setVelocity(p, dx / (LIFE / 1000), dy / (LIFE / 1000), 0);
		}
		
		p = provider.getParticle(this, (int) (LIFE*(1-pos)));
		if (p != -1) {
			float dx = tx-this.x;
			float dy = ty-this.y;
			
			float x = this.x + pos*dx;
			float y = this.y + pos*dy;
			
			float life = engine.getLife(p);
			
			engine.setPos(p, x*xofs, y*yofs, 0.6f + (float) (FastTrig.cos(life / 10)*0.2f));
			
			float white = (float) random();
			
			engine.setSize(p, 0.4f);
			engine.setColor(p, white, white, 1f, 0.4f);
			engine.setVelocity(p, dx / (LIFE / 1000), dy / (LIFE / 1000), 0);
		}
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#updateParticle(int, int, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void updateParticle(int index, int delta, ParticleEngine engine, int life) {
		if (off) {
			// Once the pole has been off longer than 300 ms (timer above 700), its beam particles
			// are moved far away and made fully transparent.
			if (timer > 700) {
				engine.setPos(index, 10000, 10000, 10000);
				engine.adjustColor(index,0f,0f,0f,-1f);
			}
		} else {
			engine.setPos(index, engine.getX(index), engine.getY(index), 0.6f + quickCos(life / 10f) * 0.2f);
		}
	}
	
	/**
	 * Quick pseudo cosine based on a look up table
	 * 
	 * @param ang The angle in radians to lookup
	 * @return The cosine of the given angle
	 */
	private static float quickCos(float ang) {
		// The modulus keeps negative input negative, so a negative angle would give a negative
		// index. The life values passed here are never negative.
		double index = ang / (Math.PI*2);
		index = index %1;
		index = index * 5000;

		return results[(int) index];
	}
	
	/**
	 * Get a random number between 0 and 1
	 * 
	 * @return A random number
	 */
	private static double random() {
		return Math.random();
	}
}

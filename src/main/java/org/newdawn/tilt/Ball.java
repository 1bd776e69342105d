package org.newdawn.tilt;

import java.io.IOException;
import java.nio.FloatBuffer;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Quat4f;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.particles.ParticleEngine;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.balls.BallType;
import org.newdawn.tilt.balls.BigBall;
import org.newdawn.tilt.balls.EyeBall;
import org.newdawn.tilt.balls.StandardBall;
import org.newdawn.tilt.effect.ParticleEffect;
import org.newdawn.tilt.effect.ParticleProvider;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.tilt.physics.DynamicBody;
import org.newdawn.tilt.util.FastTrig;
import org.newdawn.util.Log;

/**
 * The actual rolling ball on the map
 */
public class Ball extends MapElement implements ParticleEffect {
	/** The friction applied while the ball is sped up */
	private static final float FRICTION2 = 0.999f;
	/** The ball hit sound */
	private static Sound hit;
	/** The ball fall sound */
	private static Sound fall;
	/** The ball leave sound */
	private static Sound leave;
	/** The ball grow sound */
	private static Sound grow;
	/** The ball pop sound */
	private static Sound pop;
	/** The standard ball texture to be used */
	private static Texture texture;
	/** The eye texture (used on the float ball) */
	private static Texture eye;
	/** The football texture */
	private static Texture footieTexture;
	/** The beach texture */
	private static Texture beach;
	/** The eight ball texture */
	private static Texture eightBall;
	/** The pudding texture */
	private static Texture puddingTexture;
	/** The texture of the mace image */
	private static Texture maceTexture;
	/** The basic model for all but the float ball */
	private static ObjModel model;
	/** The float ball to be */
	private static ObjModel facemodel;
	/** The footie model */
	private static ObjModel footie;
	/** The pudding model */
	private static ObjModel pudding;
	/** The mace model */
	private static ObjModel mace;

	/**
	 * Initialise the balls
	 * 
	 * @throws IOException Indicates a failure to load the custom models
	 */
	public static void init() throws IOException {
		model = ObjLoader.loadObj("res/ball.obj");
		facemodel = ObjLoader.loadObj("res/faceball.obj");
		footie = ObjLoader.loadObj("res/football.obj");
		pudding = ObjLoader.loadObj("res/pudding.obj");
		mace = ObjLoader.loadObj("res/mace.obj");

		pop = SoundStore.get().getOgg("res/sounds/ballpop.ogg");
		grow = SoundStore.get().getOgg("res/sounds/shrink.ogg");
		hit = SoundStore.get().getOgg("res/sounds/tip2.ogg");
		leave = SoundStore.get().getOgg("res/sounds/leaving.ogg");
		fall = SoundStore.get().getOgg("res/sounds/falldown.ogg");

		texture = TextureLoader.get().getTextureLinear("res/ball.tga");
		eye = TextureLoader.get().getTextureLinear("res/eyeball.tga");
		beach = TextureLoader.get().getTextureLinear("res/beachball.tga");
		maceTexture = TextureLoader.get().getTextureLinear("res/metal.tga");
		footieTexture = TextureLoader.get().getTextureLinear("res/football.tga");
		eightBall = TextureLoader.get().getTextureLinear("res/ball8.tga");
		puddingTexture = TextureLoader.get().getTextureLinear("res/balls/pudding.tga");
		
		// The slot index is the value Configuration.getBallInUse() selects. rendererIcons uses the
		// same index.
		renderers[0] = new StandardBall(mace,maceTexture,"Naval Mine", hit, 0.3f, 0.95f, 0.993f);
		rendererIcons[0] = TextureLoader.get().getTextureLinear("res/balls/mineIcon.tga");

		renderers[1] = new EyeBall(facemodel,eye,"Gooey Eye Ball", hit);
		rendererIcons[1] = TextureLoader.get().getTextureLinear("res/balls/eyeball.tga");
		
		renderers[2] = new BigBall(model, beach, "Super Happy Fun Ball", hit);
		rendererIcons[2] = TextureLoader.get().getTextureLinear("res/balls/beach.tga");
		
		renderers[3] = new StandardBall(model,texture,"Standad Ball", hit, 0.4f, 0.95f, 0.995f);
		rendererIcons[3] = TextureLoader.get().getTextureLinear("res/balls/default.tga");
		
		renderers[4] = new StandardBall(footie,footieTexture,"Footie Ball", hit, 0.7f, 0.9f, 0.995f);
		rendererIcons[4] = TextureLoader.get().getTextureLinear("res/balls/footie.tga");

		renderers[5] = new StandardBall(facemodel,eightBall,"Magic Eight Ball", hit, 0.3f, 0.9f, 0.995f);
		rendererIcons[5] = TextureLoader.get().getTextureLinear("res/balls/eightball.tga");
		
		renderers[6] = new StandardBall(pudding,puddingTexture,"Xmas Pudding", hit, 0.4f, 1.0f, 0.995f);
		rendererIcons[6] = TextureLoader.get().getTextureLinear("res/balls/puddingIcon.tga");
	}
	
	/** The list of renderers giving access to all the different ball types */
	public static BallType[] renderers = new BallType[10];
	/** The list of icons matching up with the renderers */
	public static Texture[] rendererIcons = new Texture[10];
	
	/** The time left for the hit effect */
	private int hitCount;
	
	/** The bounds of the ball */
	private Circle bounds;
	/** The center of the ball */
	private Circle center;
	/** The edge of the ball */
	private Circle edged;
	/** The z position */
	private float z;
	/** The z velocity */
	private float vz;
	
	/** The map the ball is rolling on */
	private Map map;
	/** True if the ball is dead (falling) */
	private boolean dead;
	/** The rotation applied to the ball */
	private Quat4f rot;
	/** The rotation as a float buffer */
	private FloatBuffer matBuf;
	
	/** True of the ball has really completed the game */
	private boolean complete;
	/** The exit it falls into */
	private ExitItem exit;
	
	/** The body representation */
	private DynamicBody body;
	
	/** The tracked old x position for speed calculation */
	private float oldx;
	/** The tracked old y position for speed calculator */
	private float oldy;
	
	/** True of the ball is enroute to a teleport exit */
	private boolean teleportOut;
	/** True if the ball is entering a teleport */
	private boolean teleportIn;
	
	/**
	 * Create a new ball
	 * 
	 * @param map The map the ball is on
	 * @param x The starting x posiion
	 * @param y The starting y position
	 * @throws IOException Indicates a failure to load the custom ball models
	 */
	public Ball(Map map, float x, float y) throws IOException {
		this.map = map;
		
		// init() must have run, and getBallInUse() must name a filled slot. Only indices 0 to 6
		// are assigned.
		this.renderer = renderers[Configuration.getBallInUse()];
		
		rot = new Quat4f();
		rot.set(new AxisAngle4f(90,1,0,0));
		matBuf = BufferUtils.createFloatBuffer(16);
		
		bounds = new Circle(x, y, 0.400f * renderer.getScale());
		center = new Circle(x, y, 0.100f * renderer.getScale());
		edged = new Circle(x, y, 0.010f * renderer.getScale());
		
		body = new DynamicBody(bounds, renderer.getBounce(), renderer.getFriction());
		
		this.oldx = x;
		this.oldy = y;
	}
	
	/**
	 * Put the power on in the ball
	 */
	public void powerOn() {
		// 10000 ms of power. isPowerOn() holds while the timer is above 0.
		powerPill = 10000;
	}
	
	/**
	 * Check if the power is on hit off
	 * 
	 * @return True if the power is on
	 */
	public boolean isPowerOn() {
		return powerPill > 0;
	}
	
	/**
	 * Get the x position of the ball
	 * 
	 * @return The x position of the ball
	 */
	public float getX() {
		return body.getShape().getX();
	}

	/**
	 * Get the y position of the ball
	 * 
	 * @return The y position of the ball
	 */
	public float getY() {
		return body.getShape().getY();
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
		return getBounds();
	}
	
	/**
	 * Get the bounds of the ball
	 * 
	 * @return the bounds of the ball
	 */
	public Circle getBounds() {
		return bounds;
	}

	/**
	 * Start teleporting out through the given teleport, unless already teleporting
	 * 
	 * @param source The teleport the ball entered
	 */
	public void teleport(Teleport source) {
		// Calls during an ongoing teleport are ignored, so the target cannot change midway.
		if (teleportIn || teleportOut) {
			return;
		}
		
		this.teleport = source;

		teleportOut = true;
	}
	
	/**
	 * Get the teleport last used
	 * 
	 * @return The teleport last used
	 */
	public Teleport getLastTeleport() {
		return teleport;
	}
	
	/**
	 * Move on to the other end of the teleport and start coming in
	 */
	public void performTeleport() {
		teleport = map.getOtherTeleport(teleport);
		teleportOut = false;
		teleportIn = true;
	}
	
	/**
	 * Shrink the ball - shrinkage effect lasts for a little longer
	 * 
	 * @param time The time in msec to keep the ball small
	 */
	public void shrink(int time) {
		size = 0.6f;
		shrinkTimer = time;
		shrinkEffect = 500;
	}
	
	/**
	 * Speed the ball up for a set time
	 * 
	 * @param time The time in msec to speed the ball for
	 */
	public void speedUp(int time) {
		speedUp = time;
	}

	/**
	 * Pop the ball
	 */
	public void pop() {
		// The sound and timer start only once per ball.
		if (popping) {
			return;
		}
		
		pop.playAsSoundEffect(1.0f, 1.0f);
		
		popping = true;
		popTimer = 1000;
	}

	/**
	 * Set the ball on it's way to an explosion
	 */
	public void explode() {
		// The emitter is only set on the first update, so explode() does nothing before then.
		if (emitter == null) {
			return;
		}
		
		if (!exploding) {
			exploding = true;
			
			// The centre is captured once. Repeated calls do not move it.
			ex = bounds.getX();
			ey = bounds.getY();
		}
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) { 
		if (popping) {
			return;
		}
		// A completed ball is not drawn in reflections.
		if ((reflection) && (complete)) {
			return;
		}
		
		float x = body.getShape().getX();
		float y = body.getShape().getY();
		
		GL11.glPushMatrix();
		// The ball is drawn at -z. Falling increases z, and leaving through the exit drives it
		// negative. size - 0.9 lowers a shrunk ball: +0.1 at size 1, -0.3 at size 0.6.
		GL11.glTranslatef(x,y,0.5f);
		GL11.glTranslatef(0,0,-z);
		GL11.glTranslatef(0,0, size-0.9f);
		
		if ((teleportOut) || (teleportIn)) {
			// The spin angle is tied to the scale, so the ball twists as it shrinks or grows.
			GL11.glRotatef(teleportScale * 1000,0,0,1);
			GL11.glScalef(teleportScale, teleportScale, teleportScale);
		}
		
		GL11.glScalef(size, size, size);
		
		// The scale follows the remaining time, clamped to 1. At 1500 ms it is 1, at 500 ms it is
		// 0.5, and below 0 it is 0, so the ball is hidden for the last 700 ms.
		if (exploding) {
			float scale = (explosionTimeout / 1000.0f);
			scale = Math.min(1, scale);
			if (explosionTimeout < 0) {
				scale = 0;
			}
			GL11.glScalef(scale, scale, scale);
		}

		mat.set(rot);
		matBuf.clear();
		// glMultMatrix reads the buffer in column-major order, but this loop writes mat row by row
		// (getElement takes row, then column), so GL receives the transpose of mat. Changing the
		// loop order reverses the apparent spin.
		for (int xo=0;xo<4;xo++) {
			for (int yo=0;yo<4;yo++) {
				matBuf.put(mat.getElement(xo, yo));
			}
		}
		// The flip sets the limit to 16 and the position to 0, so GL reads the values just
		// written.
		matBuf.flip();
		
		GL11.glMultMatrix(matBuf);
		
		boolean outline = true;
		
		if (exploding) {
			outline = false;
		}
		if (teleportIn || teleportOut) {
			outline = false;
		}
		
		Color col = null;
		if (exploding) {
			col = Color.blue;
		}
		
		renderer.preBall();
		// The outline is drawn only outside reflections and not while exploding or teleporting.
		Map.render(renderer.getTexture(), renderer.getModel(), col, (outline) && (!reflection));
		renderer.postBall();

		if (exploding) {
			// Resets the GL colour to white after the blue explosion draw.
			GL11.glColor3f(1,1,1);
		}
		
		GL11.glPopMatrix();
	}
	
	/**
	 * Check if the ball is dead
	 * 
	 * @return True if the ball is dead
	 */
	public boolean isDead() {
		return dead;
	}
	
	/**
	 * Check if the ball has completely fallen
	 * 
	 * @return True if the ball has completely fallen
	 */
	public boolean fallComplete() {
		return z > 40;
	}
	
	/**
	 * Check if the ball has finished leaving through the exit
	 * 
	 * @return True if the ball has finished leaving through the exit
	 */
	public boolean completed() {
		return z < -60;
	}
	
	/**
	 * Check if the ball has made its way through the exit
	 * 
	 * @return True if the ball has made its way through the exit
	 */
	public boolean throughExit() {
		return complete;
	}
	
	/**
	 * Complete the game on this ball
	 * 
	 * @param exit The exit it complete on
	 */
	public void complete(ExitItem exit) {
		// The body is removed first so the leaving ball no longer collides. exit is kept for the
		// drift in update.
		map.removeBody(body);
		complete = true;
		leave.playAsSoundEffect(1.0f, 1.0f);
		this.exit = exit;
	}
	
	/** A timer to track power pill */
	private int powerPill = -100;
	/** The renderer used for the ball */
	private BallType renderer;
	
	/**
	 * @see org.newdawn.tilt.MapElement#update(org.newdawn.tilt.GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float brx, float bry) {
		hitCount -= delta;
		if (hitCount < 0) {
			hitCount = -1;
		}
		
		// Registers this ball as a particle effect exactly once, on its first update.
		if (this.emitter == null) {
			this.emitter = emitter;
			emitter.addEffect(this);
		}
		
		// Each timer counts down only to about -1000 and then stops, so it stays bounded. Values
		// between 0 and -1000 keep the fade branches in updateParticle alive after the effect
		// ends. For example, speedUp(3000) emits particles for 3000 ms, then fades them for a
		// further 400 ms.
		if (powerPill > -1000) {
			powerPill -= delta;
		}
		
		if (shrinkEffect > -1000) {
			shrinkEffect -= delta;
		}

		if (speedUp > -1000) {
			speedUp -= delta;
		}
		
		// When the shrink expires, the full radius is set only to test whether the ball has room
		// to grow. If it is blocked, shrinkTimer = 1 retries on the next update. Line 507 then
		// reapplies the size-based radius either way.
		if (shrinkTimer > 0) {
			shrinkTimer -= delta;
			if (shrinkTimer <= 0) {
				shrinkTimer = 0;
				bounds.setRadius(0.400f * renderer.getScale());
				
				if (map.clear(this, bounds)) {
					size = 1.0f;
					shrinkEffect = 500;
					grow.playAsSoundEffect(1.0f, 1.0f);
				} else {
					shrinkTimer = 1;
				}
			}
		}
		// Radii are rebuilt every update from size, so shrink() takes effect on the next update
		// rather than immediately.
		bounds.setRadius(0.400f * size * renderer.getScale());
		center.setRadius(0.200f * size * renderer.getScale());
		edged.setRadius(0.010f * size * renderer.getScale());
		
		// popTimer runs 1000 ms. Setting z = 100 also satisfies fallComplete (z > 40).
		if (popping) {
			popTimer -= delta;
			if (popTimer < 0) {
				dead = true;
				z = 100;
			}
			
			body.setVelocity(0, 0);
		}
		
		// The explosion returns early, so no physics, teleport or falling runs. The ball is marked
		// dead when explosionTimeout reaches -700, which is 1500 + 700 = 2200 ms after explode().
		// Jitter moves bounds, which is also the body's shape, within ±0.05 of the frozen centre.
		if (exploding) {
			explosionTimeout -= delta;
			if (explosionTimeout <= -700) {
				dead = true;
				z = 100;
			}
			
			body.setVelocity(0, 0);
			
			float xo = -0.05f + (float) ((random() * 0.1f));
			float yo = -0.05f + (float) ((random() * 0.1f));
			
			bounds.setX(ex + xo);
			bounds.setY(ey + yo);
			return;
		}
		
		// The ball is pinned at the source teleport while it shrinks at 0.002 per ms, taking 500
		// ms from scale 1 to 0.
		if (teleportOut) {
			body.setVelocity(0, 0);
			body.getShape().setX(teleport.getX());
			body.getShape().setY(teleport.getY());
			
			teleportScale -= delta * 0.002f;
			
			// The source position is recorded before performTeleport() switches teleport to the
			// other end. The flash particles interpolate from it.
			if (teleportScale < 0) {
				teleportFlashIn = 0;
				teleportStartX = teleport.getX();
				teleportStartY = teleport.getY();
				
				teleportScale = 0;
				performTeleport();
			}
			return;
		}
		
		// The ball is parked at (10000, 10000), away from the map, while the flash travels at
		// 0.004 per ms (250 ms). It is then placed at the destination and regrows over 500 ms.
		if (teleportIn) {
			body.setVelocity(0, 0);
			body.getShape().setX(10000);
			body.getShape().setY(10000);
			
			teleportFlashIn += (delta * 0.004f);
			if (teleportFlashIn >= 1) {
				body.getShape().setX(teleport.getX());
				body.getShape().setY(teleport.getY());
				teleportFlashIn = 1;
				
				teleportScale += delta * 0.002f;
				if (teleportScale > 1) {
					teleportScale = 1;
					teleportIn = false;
				}
			}
			return;
		}

		// The teleport stays set until the ball is more than 0.8 from it, and getLastTeleport
		// reports it until then.
		if (teleport != null) {
			float dx = teleport.getX() - body.getShape().getX();
			float dy = teleport.getY() - body.getShape().getY();
			
			float distance = (float) Math.sqrt((dx*dx) + (dy*dy));
			
			if (distance > 0.8f) {
				teleport = null;
			}
		}
		
		if (dead) {
			z += vz * delta * 0.001;
			vz += (delta * 0.098);
		} else if (complete) {
			z += vz * delta * 0.001;
			vz -= (delta * 0.2);
			
			body.stop();
			float x = body.getShape().getX();
			float y = body.getShape().getY();
			float mx = exit.getX() - x;
			float my = exit.getY() - y;
			
			x += mx * delta * 0.05f;
			y += my * delta * 0.05f;
			body.getShape().setX(x);
			body.getShape().setY(y);
		} else {
			if (z < 0) {
				vz += (delta * 0.098);
			}
		}
		
		if (!complete) {
			float x = body.getShape().getX();
			float y = body.getShape().getY();
			float dx = x - oldx;
			float dy = y - oldy;
			
			this.lastMoveX = dx;
			this.lastMoveY = dy;
			
			// The move of the floor under the ball is subtracted, so a ball carried by a moving
			// floor does not spin. lastMoveX/Y above keep the raw move and are used to drag the
			// power pill particles along.
			Floor floor = map.getHighestFloor(this, center);
			if (floor != null) {
				dx -= floor.getLastMoveX();
				dy -= floor.getLastMoveY();
			}
			
			oldx = x;
			oldy = y;
			// Turns the floor-relative move into a roll angle. The scaled length acts as degrees
			// and is multiplied by 1.3, so a move of 0.01 units gives 1.2 × 1.3 = 1.56 degrees.
			// The axis (dy, -dx) is perpendicular to the move, so the ball turns in the direction
			// it travelled.
			dx *= 120;
			dy *= 120;
			
			float len = (float) Math.sqrt((dx*dx) + (dy*dy));
			// A zero move would divide by zero, so a stationary ball keeps its rotation unchanged.
			if (len != 0) {
				dx /= len;
				dy /= len;
				
				axis.set(dy, -dx, 0, (float) Math.toRadians(len) * 1.3f);
				change.set(axis);
				rot.mul(change);
			}
			
			center.setX(x);
			center.setY(y);
			edged.setX(x);
			edged.setY(y);
			
			// A ball only starts falling when its centre is off every floor and z is exactly 0.
			if (!dead) {
				if (!map.onFloor(this, center)) {
					if (z == 0) {
						dead = true;
						fall.playAsSoundEffect(1.0f, 1.0f);
					}
				}
			} else {
				if (map.onFloor(this, center)) {
					body.stop();
				}
			}
		}
		
		if (!dead) {
			// With the edge off the floor, velocity is scaled four extra times. Together with line
			// 671 that is friction to the fifth power, so 0.995 becomes about 0.975 per update.
			if (!map.onFloor(this, edged)) {
				body.scaleVelocity(renderer.getSpeedFriction());
				body.scaleVelocity(renderer.getSpeedFriction());
				body.scaleVelocity(renderer.getSpeedFriction());
				body.scaleVelocity(renderer.getSpeedFriction());
			}
		}
		
		// While sped up, the fixed 0.999 replaces the renderer's friction.
		if (speedUp > 0) {
			body.scaleVelocity(FRICTION2);
		} else {
			body.scaleVelocity(renderer.getSpeedFriction());
		}
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getVelocityX()
	 */
	public float getVelocityX() {
		return body.getVelocityX();
	}

	/**
	 * @see org.newdawn.tilt.MapElement#getVelocityY()
	 */
	public float getVelocityY() {
		return body.getVelocityY();
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#adjustVelocity(float, float)
	 */
	public void adjustVelocity(float dx, float dy) {
		body.setVelocity(body.getVelocityX() + dx, body.getVelocityY()+dy);
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball other, float depth) {
		if ((popping) || (exploding)) {
			return false;
		}
		if (dead) {
			return false;
		}
		if (other == this) {
			// Only the ball's own hits with |depth| > 0.02 play a sound, with a second argument of
			// depth * 20 (0.05 gives 1.0). It always returns false.
			if (Math.abs(depth) > 0.02f) {
				renderer.getHitSound().playAsSoundEffect(1.0f, depth * 20f);
			}
		}
		return false;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		try {
			// The copy is a fresh ball at the current position. Timers, rotation and state are not
			// carried over, and it returns null if loading fails.
			return new Ball(map, body.getShape().getX(), body.getShape().getY());
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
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
	 * @see org.newdawn.tilt.effect.ParticleEffect#update(org.newdawn.tilt.effect.ParticleProvider, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void update(ParticleProvider provider, ParticleEngine engine, int delta) {
		renderer.update(this, provider, engine, delta);
		
		// popped makes the 200-particle burst fire only once, as two rings with speeds 3 and 1.5.
		if ((popping) && (!popped)) {
			popped = true;
			for (int i=0;i<100;i++) {
				int p = provider.getParticle(this, 300);
				if (p != -1) {
					float x = bounds.getX();
					float y = bounds.getY();
					float ang = (float) (random() * Math.PI * 2);
					float xo = ((float) (FastTrig.sin(ang)) * 3.0f);
					float yo = ((float) (FastTrig.cos(ang)) * 3.0f);
					
					engine.setPos(p, x, y, 0.300f);
					engine.setSize(p, 0.1f);
					engine.setColor(p, 1, 1, 1, 1);
					engine.setVelocity(p, xo, yo, -1);
				}
			}
			for (int i=0;i<100;i++) {
				int p = provider.getParticle(this, 300);
				if (p != -1) {
					float x = bounds.getX();
					float y = bounds.getY();
					float ang = (float) (random() * Math.PI * 2);
					float xo = ((float) (FastTrig.sin(ang)) * 1.5f);
					float yo = ((float) (FastTrig.cos(ang)) * 1.5f);
					
					engine.setPos(p, x, y, 0.300f);
					engine.setSize(p, 0.1f);
					engine.setColor(p, 1, 1, 1, 1);
					engine.setVelocity(p, xo, yo, -1);
				}
			}
		}
		
		if ((explosionTimeout > 0) && (exploding)) {
			int p = provider.getParticle(this, 500);
			if (p != -1) {
				float x = bounds.getX();
				float y = bounds.getY();
				float ang = (float) (random() * Math.PI * 2);
				float xo = ((float) (FastTrig.sin(ang)) * 1.5f);
				float yo = ((float) (FastTrig.cos(ang)) * 1.5f);
				
				engine.setPos(p, x, y, 0.300f);
				engine.setSize(p, 0.3f);
				engine.setColor(p, 1, 1, 1, 1);
				engine.setVelocity(p, xo, yo, -1 + (float) (random() * 2));
			}
		}
		
		if ((teleportFlashIn > 0) && (teleportFlashIn < 1)) {
			int p = provider.getParticle(this, 350);
			if (p != -1) {
				float other = 1-teleportFlashIn;
				
				// The flash moves linearly from the source to the destination as teleportFlashIn
				// goes from 0 to 1.
				float x = (teleportStartX * other) + (teleport.getX() * teleportFlashIn);
				float y = (teleportStartY * other) + (teleport.getY() * teleportFlashIn);
				
				engine.setPos(p, x, y, 0.300f);
				engine.setSize(p, 0.3f);
				engine.setColor(p, 1, 1, 1, 1);
				engine.setVelocity(p, 0, 0, 0);
			}
		}
		
		if (shrinkEffect > 0) {
			int p = provider.getParticle(this, 350);
			if (p != -1) {
				float x = bounds.getX() - 0.2f + (float) (random() * 0.4f);
				float y = bounds.getY() - 0.2f + (float) (random() * 0.4f);
				
				engine.setPos(p, x, y, 0.300f);
				engine.setSize(p, 0.3f);
				engine.setColor(p, 1, 1, 1, 1);
				engine.setVelocity(p, 0, 0, 7);
			}
		}
		
		if (speedUp > 0) {
			int p = provider.getParticle(this, 350);
			if (p != -1) {
				float x = bounds.getX() - 0.2f + (float) (random() * 0.4f);
				float y = bounds.getY() - 0.2f + (float) (random() * 0.4f);
				
				engine.setPos(p, x, y, 0.300f + (float) (random() * 0.2f));
				engine.setSize(p, 0.4f);
				engine.setColor(p, 1, 1, 0.9f, 1);
				engine.setVelocity(p, 0, 0, 3);
			}
		}
		
		if (powerPill > 0) {
			for (int i=0;i<4;i++) {
				int p = provider.getParticle(this, 600);
				if (p != -1) {
					float ang = (float) (random()*Math.PI*2);
					float rad = 0.5f * (float) random();
					float x = bounds.getX() + (float) (FastTrig.cos(ang)*rad);
					float y = bounds.getY() + (float) (FastTrig.sin(ang)*rad);
					
					engine.setPos(p, x, y, (float) (random() * 0.3f));
					engine.setSize(p, 0.06f);
					engine.setColor(p, 1, 1, 1, 1);
					engine.setVelocity(p, 0, 0, 3);
				}
			}
		}
		
		if (hitCount > 0) {
			int p = provider.getParticle(this, 100);
			if (p != -1) {
				float x = bounds.getX() - 0.3f + (float) (random() * 0.6f);
				float y = bounds.getY() - 0.3f + (float) (random() * 0.6f);
				
				engine.setPos(p, x, y, 0.300f + (float) (random() * 0.3f));
				engine.setSize(p, 0.05f);
				engine.setColor(p, 1, 1, 1, 1);
				engine.setVelocity(p, 0, 0, 3);
			}
		}
	}

	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#updateParticle(int, int, org.newdawn.render.particles.ParticleEngine, int)
	 */
	public void updateParticle(int index, int delta, ParticleEngine engine, int life) {
		// Only the first matching state decides how each particle fades.
		if ((teleportFlashIn > 0) && (teleportFlashIn < 1)) {
			engine.adjustColor(index,0,0,-0.03f,-0.01f);
			engine.adjustSize(index, -0.0001f);
		} else if (exploding) {
			engine.adjustColor(index,-0.004f, -0.004f, 0f,-0.01f);
		} else if (popping) {
			engine.adjustColor(index,0,0,0,-0.02f);
		} else if (shrinkEffect > -400) {
			engine.adjustColor(index,0,-0.01f,0,-0.01f);
			engine.adjustSize(index,-0.002f);
		} else if (speedUp > -400) {
			engine.adjustColor(index,0,-0.007f,-0.01f, -0.01f);
			engine.adjustSize(index,-0.004f);
		} else if (powerPill > -1000) {
			engine.adjustColor(index,0,0,-0.05f, -0.01f);
			
			float nx = engine.getX(index) + lastMoveX;
			float ny = engine.getY(index) + lastMoveY;
			float nz = engine.getZ(index);
			engine.setPos(index, nx, ny, nz);
		} else {
			engine.adjustColor(index,-0.01f,-0.01f,-0.01f, -0.01f);
		}
	}
	
	/**
	 * Get a random number between 0 and 1
	 * 
	 * @return A random number between 0 and 1
	 */
	private double random() {
		return Math.random();
	}
	
	/**
	 * @see org.newdawn.tilt.effect.ParticleEffect#finished()
	 */
	public boolean finished() {
		// Never reports finished, so the effect stays registered with the emitter.
		return false;
	}

	/** True if we're popping the ball */
	private boolean popping;
	/** True if the ball has popped */
	private boolean popped;
	/** The timeout used on the popping ball */
	private int popTimer;
	/** The scale of the ball while teleporting */
	private float teleportScale = 1;
	/** Teleport used */
	private Teleport teleport;
	/** Flash out time */
	private float teleportFlashIn;
	/** The source teleport x */
	private float teleportStartX;
	/** The source teleport y */
	private float teleportStartY;
	/** True if blowing up */
	private boolean exploding;
	/** The emitter in use */
	private GlobalEmitter emitter;
	/** The time left for blowing up */
	private int explosionTimeout = 1500;
	/** The exploding center x*/
	private float ex;
	/** The exploding center y*/
	private float ey;
	/** The size of the ball */
	private float size = 1;
	/** The time left to the ball being small */
	private int shrinkTimer;
	/** A timer for the shrink effect */
	private int shrinkEffect;
	/** A timer for the speed up effect */
	private int speedUp;
	
	/** The delta in x from the last update */
	private float lastMoveX;
	/** The delta in y from the last update */
	private float lastMoveY;
	
	/** The matrix used to transform the rotation */
	private Matrix4f mat = new Matrix4f();
	/** The change being applied to the current rotate */
	private Quat4f change = new Quat4f();
	/** The axis/angled being added */
	private AxisAngle4f axis = new AxisAngle4f();
}

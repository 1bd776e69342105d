/*
 * Drives a patrolling enemy that moves in a straight line at constant speed. It turns a quarter
 * turn whenever it fails to move or its centre leaves the floor. Its circle shape is shared with a
 * non-pushable physics body, so update reads the position back from the body and sets the next
 * velocity. An id containing "big" triples its size and makes it adjust a touching ball's
 * velocity; "electro" makes it destroy a ball on contact and trail sparks; "left" reverses its
 * turning. A powered ball makes it explode, and it serves as its own particle effect, joining the
 * emitter on the first update.
 */
package org.newdawn.tilt;

import java.io.IOException;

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
import org.newdawn.tilt.physics.DynamicBody;
import org.newdawn.tilt.util.FastTrig;
import org.newdawn.util.Log;

public class Fuggle extends MapElement implements ParticleEffect {
	/**
	 * Shared assets set by init, which must run before any fuggle is rendered.
	 */
	private static Texture normal;
	private static Texture electro;
	private static ObjModel model; 
	private static ObjModel modelbase; 
	private static Sound pop;
	private static Sound spark;
	
	public static void init() throws IOException {
		spark = SoundStore.get().getOgg("res/sounds/spark.ogg");
		pop = SoundStore.get().getOgg("res/sounds/ballpop.ogg");
		normal = TextureLoader.get().getTextureLinear("res/fuggle.tga");
		electro = TextureLoader.get().getTextureLinear("res/efuggle.tga");
		model = ObjLoader.loadObj("res/fuggle.obj"); 
		modelbase = ObjLoader.loadObj("res/fuggle-base.obj"); 
	}
	
	private Circle bounds;
	/**
	 * Small circle at the centre tested against the floor, so the turn happens once the centre
	 * crosses an edge.
	 */
	private Circle floorBounds;
	private float x;
	private float y;
	private int list;
	private DynamicBody body;
	private Map map;
	private String id;
	private float ang;
	private float dx;
	private float dy;
	private boolean left;
	/**
	 * Milliseconds left during which the floor test is skipped after an edge turn, so the fuggle
	 * can move back onto the floor.
	 */
	private int ignore;
	private boolean exploding = false;
	/**
	 * Counts down 1000 ms once exploding; it starts at 0, so finished reports true only after it
	 * drops below 0.
	 */
	private int explodeTimer;
	private boolean first = true;
	
	private GlobalEmitter emitter;
	private float lastx;
	private float lasty;
	private Texture texture;
	private boolean electroFuggle;
	/**
	 * Set after an electro fuggle destroys a ball; the fuggle then stops moving and harms no
	 * further ball.
	 */
	private boolean done;
	/**
	 * Phase of the spark ring, decreasing 0.05 per ms.
	 */
	private float loop = 0;
	private float scale = 1;
	
	public Fuggle(Map map, float x, float y, String id) throws IOException {
		if (id.indexOf("big") >= 0) {
			scale = 3;
		}
		bounds = new Circle(x,y,0.4f*scale);
		floorBounds = new Circle(x,y,0.1f*scale);
		this.x = x;
		this.y = y;
		this.map = map;
		this.id = id;
		
		if (id.indexOf("left") >= 0) {
			left = true;
		}
		
		if (id.indexOf("electro") >= 0) { 
			electroFuggle = true;
		}
		
		texture = normal;
		if (electroFuggle) {
			texture = electro;
		}
		
		body = new DynamicBody(bounds, 0.2f,0.2f);
		body.setPushable(false);
		
		dx = 0;
		dy = 1;
	}
	
	/**
	 * Runs once: the body is deactivated so it stops colliding, and update removes the fuggle
	 * after the timer runs out.
	 */
	private void explode() {
		if (!exploding) {
			pop.playAsSoundEffect(1.5f, 1);
			exploding = true;
			body.setActive(false);
			explodeTimer = 1000;
		}
	}
	
	/**
	 * Rotates the unit direction a quarter turn. Without left, (0,1) goes to (-1,0), then (0,-1),
	 * then (1,0). With left the cycle runs the other way, so (0,1) goes to (1,0). A zero direction
	 * stays zero.
	 */
	public void blocked() {
		if (left) {
			if (dx != 0) {
				dy = -dx;
				dx = 0;
				return;
			}
			if (dy != 0) {
				dx = dy;
				dy = 0;
				return;
			}
		} else {
			if (dx != 0) {
				dy = dx;
				dx = 0;
				return;
			}
			if (dy != 0) {
				dx = -dy;
				dy = 0;
				return;
			}
		}
	}
	
	public Body getBody() {
		return body;
	}
	
	public void createImpl() {
	}
	
	public void destroy() {
	}
	
	public Shape getShape() {
		return bounds;
	}

	public void renderImpl(int delta, boolean reflection) {
		if (exploding) {
			return;
		}
		
		// Transforms are undone in reverse order instead of using the matrix stack; the reflection
		// pass draws only the base model.
		GL11.glTranslatef(x,y,0.6f);
		GL11.glScalef(scale, scale, scale);
		GL11.glRotatef(ang, 0, 0, 1);
		
		if (reflection) {
			texture.bind();
			modelbase.render();
		} else {
			Map.render(texture, model, null, true, (scale == 1) ? 1.1f : 1.03f);
		}
		
		GL11.glRotatef(-ang, 0, 0, 1);
		GL11.glScalef(1/scale, 1/scale, 1/scale);
		GL11.glTranslatef(-x,-y,-0.6f);
	}
	
	public void renderOtherImpl(int delta, boolean reflection) {
	}
	
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		// Registers as a particle effect once, with the first emitter passed in.
		if (this.emitter == null) {
			this.emitter = emitter;
			emitter.addEffect(this);
		}
		if (exploding) {
			explodeTimer -= delta;
			
			// Removed from the map 1000 ms after exploding; returning skips the movement code.
			if (explodeTimer < 0) {
				map.removeItem(this);
				return;
			}
		}
		ang += (delta * 0.3f);
		loop-=(delta*0.05f);
		
		x = bounds.getX();
		y = bounds.getY();
		
		// Exact equality with last frame's position means the body could not move, so the fuggle
		// turns.
		if ((x == lastx) && (y == lasty)) {
			blocked();
		}
		
		lastx = x;
		lasty = y;
		// Moves at speed 0.3 along the current direction.
		if (!exploding && !done) {
			body.setVelocity(dx*0.3f,dy*0.3f);
			
			// ignore starts at 0, so the first floor check happens on the second update; after an
			// edge turn, checks pause for 150 ms.
			if (ignore < 0) {
				floorBounds.setX(bounds.getX());
				floorBounds.setY(bounds.getY());
				
				if (!map.onFloor(null, floorBounds)) {
					blocked();
					ignore = 150;
				}
			}
			ignore -= delta;
		} else {
			body.setVelocity(0,0);
		}
	}
	
	public boolean hit(Ball other, float depth) {
		// A powered ball destroys the fuggle and the hit counts; otherwise false is returned.
		if (other.isPowerOn()) {
			explode();
			return true;
		}
		
		// For a big fuggle, the ball's velocity is adjusted by the offset from the ball to the
		// fuggle centre times 1.15.
		if (scale != 1) {
			float dx = x - other.getX();
			float dy = y - other.getY();
			
			other.adjustVelocity(dx*1.15f,dy*1.15f);
		}
		if (electroFuggle) {
			if (!done) {
				other.explode();
				spark.playAsSoundEffect(1, 1);
				done = true;
			}
		}
		
		return false;
	}
	
	public MapElement copy(Map map) {
		try {
			return new Fuggle(map,x,y,id);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}

	public void update(ParticleProvider provider, ParticleEngine engine, int delta) {
		// Adds up to four sparks per call, a quarter turn apart on a ring rotated by loop, at a
		// radius of 0.4 to 0.7. A particle is skipped when getParticle gives a negative index.
		if (electroFuggle) {
			for (int i=0;i<4;i++) {
				int p = provider.getParticle(this, 50);
				if (p >= 0) {
					float ang = (float) ((Math.PI / 2) * i) + loop;
					float rad = 0.4f;
		
					rad += (float) Math.random() * 0.3f;
					float x = (float) (bounds.getX() + (FastTrig.sin(ang)*rad));
					float y = (float) (bounds.getY() + (FastTrig.cos(ang)*rad));

					float offset = 0.3f+((float) Math.random() * 0.7f);
					engine.setColor(p,offset,offset,1,1);
					engine.setSize(p, 0.2f);
					engine.setVelocity(p, 0, 0, 0);
					engine.setPos(p, x, y, 0.3f);
				}
			}
		}
		
		if (exploding) { 
			// first limits the burst of up to 100 particles, which fly out at random angles and
			// speeds up to 3, to the first call after exploding.
			if (first) {
				first = false;
				
				for (int i=0;i<100;i++) {
					int p = provider.getParticle(this, 1000);
					if (p >= 0) {
						this.x = bounds.getX();
						this.y = bounds.getY();
						
						float offset = 0.5f+((float) Math.random() * 0.5f);
						engine.setColor(p,1,offset,offset,1);
						engine.setSize(p, 0.4f);
						
						float ang = (float) (Math.random() * Math.PI * 2);
						float speed = (float) Math.random() * 3;
						engine.setVelocity(p, (float) FastTrig.cos(ang) * speed, (float) FastTrig.sin(ang) * speed, 0);
						engine.setPos(p, this.x, this.y, 0.4f + ((float) Math.random() * 0.2f));
					}
				}
			}
		}
	}

	public void updateParticle(int index, int delta, ParticleEngine engine, int life) {
		// fade is negative, 0.002 per ms. Burst particles keep the first colour channel while the
		// other three shrink, and they slow by 1 percent per call. Sparks lose three times as much
		// on every channel but the third and move with the body.
		float fade = delta * -0.002f;
		
		if (exploding) {
			engine.adjustColor(index,0,fade,fade,fade);
			engine.scaleVelocity(index, 0.99f, 0.99f, 1);
		} else {
			engine.adjustColor(index,fade*3,fade*3,0,fade*3);
			engine.setVelocity(index, body.getVelocityX(), body.getVelocityY(), 0);
		}
	}
	
	public boolean finished() {
		return explodeTimer < 0;
	}
}

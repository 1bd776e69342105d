package org.newdawn.tilt;

import java.io.IOException;
import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.tilt.util.FastTrig;

/**
 * The exit item which collects balls
 *
 */
public class ExitItem extends MapElement {
	/** The ring texture */
	private static Texture ring;
	/** The direction arrow */
	private static ObjModel arrow;
	/** The sound played when it appears */
	private static Sound appear;
	
	/**
	 * Initialise all the static assets
	 * 
	 * @throws IOException Indicate a failure to load any asset 
	 */
	public static void init() throws IOException {
		ring = TextureLoader.get().getTextureLinear("res/ring.tga");
		arrow = ObjLoader.loadObj("res/arrow.obj");
		appear = SoundStore.get().getOgg("res/sounds/appear.ogg");
	}

	/** The bounds of the exit item */
	private Circle bounds;
	/** The position of the exit item */
	private float x,y;
	/** A random z offset for the arrow element */
	private float zstep;
	/** The map is which the exit is hosted within */
	private Map map;
	/** The initial sizing of the rings going up */
	private float[] ringSize = new float[4];
	/** The position of the rings going up */
	private float[] ringPos = new float[4];
	/** The current rotation of the arrow */
	private float zrot = 0;
	/** True if the exit is visible */
	private boolean visible = false;
	/** The current ball that has hit this exit if any */
	private Ball currentBall;
	
	/** The body for this element */
	private Body body;
	/** The global value set when this exit is hit */
	private String target;
	/** The temporary collection used to find all balls */
	private ArrayList result = new ArrayList();
	/** True if the exit has been used */
	private boolean used;
	
	/**
	 * Create an exit item
	 * 
	 * @param map The map the exit is hosted within
	 * @param x The x position on the map
	 * @param y The y position on the map
	 * @param id The ID of this exit item
	 */
	public ExitItem(Map map, float x, float y, String id) {
		bounds = new Circle(x,y,0.4f);
		this.x = x;
		this.y = y;
		this.zstep = (float) (Math.random() * 30);
		
		if ((id != null) && (!id.equals(""))) {
			target = id;
		}
		this.map = map;
		
		for (int i=0;i<ringSize.length;i++) {
			// Rings start evenly spaced over the 0..2 height range; with four rings they sit at 0,
			// 0.5, 1.0 and 1.5, sized 0.5, 0.55, 0.6 and 0.65.
			ringPos[i] = i * (2.0f / ringSize.length);
			ringSize[i] = 0.5f + (i * 0.05f);
		}
		body = new Body(bounds);
		// The exit takes no collisions until show() activates its body.
		body.setActive(false);
	}
	
	/**
	 * @see MapElement#getBody()
	 */
	public Body getBody() {
		return body;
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
		if (!visible) {
			return;
		}
		if (reflection) {
			return;
		}
		
		// The arrow stays hidden while a ball that hit this exit is still completing.
		if ((currentBall != null) && (!currentBall.completed())) {
			return;
		}
		if (map.ballsFinished()) {
			return;
		}
		
		if (!used) {
			GL11.glPushMatrix();
			GL11.glTranslatef(x,y,(float) (4+FastTrig.sin(Math.toRadians(zrot * 5))));
			GL11.glRotatef(zrot,0,0,1);
			Map.render(null,arrow,Color.yellow,false);
			GL11.glPopMatrix();
		}
	}
	
	/**
	 * @see MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
		if (!visible) {
			return;
		}
		if (reflection) {
			return;
		}
		
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glEnable(GL11.GL_BLEND);
		float offset = 0.1f;
		
		ring.bind();
		GL11.glBegin(GL11.GL_QUADS);
			for (int i=0;i<ringSize.length;i++) {
				float size = ringSize[i];
				float zpos = ringPos[i];
			
				if (target == null) {
					// Alpha falls as a ring rises, so a ring at height 1.5 is drawn at alpha 0.5
					// and one at 2 fades out fully.
					GL11.glColor4f(0,1,0,2-zpos);
				} else {
					GL11.glColor4f(1,0,0,2-zpos);
				}
				// A used exit is drawn grey at half the usual alpha, whatever its target.
				if (used) {
					GL11.glColor4f(0.5f,0.5f,0.5f,(2-zpos) / 2);
				}
				
				GL11.glTexCoord2f(0,0);
				GL11.glVertex3f(x-size, y-size, zpos-offset);
				GL11.glTexCoord2f(1,0);
				GL11.glVertex3f(x+size, y-size, zpos-offset);
				GL11.glTexCoord2f(1,1);
				GL11.glVertex3f(x+size, y+size, zpos-offset);
				GL11.glTexCoord2f(0,1);
				GL11.glVertex3f(x-size, y+size, zpos-offset);
			}
		GL11.glEnd();
		
		GL11.glColor3f(1,1,1);
		GL11.glEnable(GL11.GL_LIGHTING);
		GL11.glDisable(GL11.GL_BLEND);
	}
	
	/**
	 * Get the x coordinate of the exit
	 * 
	 * @return The x coordinate of the exit
	 */
	public float getX() {
		return x;
	}
	
	/**
	 * Get the y coordinate of the exit
	 * 
	 * @return The y coordinate of the exit
	 */
	public float getY() {
		return y;
	}
	
	/**
	 * @see MapElement#update(GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		if (!visible) {
			return;
		}
		
		// Rotation grows without bound; the arrow bob uses sin(zrot*5 degrees), so it repeats
		// every 72 degrees of zrot.
		zrot += delta * 0.1f;
		
		boolean reset = false;
		for (int i=0;i<ringPos.length;i++) {
			ringPos[i] += delta * 0.001f;
			ringSize[i] += delta * 0.0002f;
			
			// At most one ring passes height 2 per update, since the rings stay 0.5 apart and all
			// move by the same step.
			if (ringPos[i] > 2) {
				reset = true;
			}
		}
		
		if (reset) {
			// Shifts every ring up one slot so the top ring, the one past height 2, is dropped and
			// slot 0 restarts at the base. This keeps the array ordered lowest to highest.
			for (int i=ringSize.length-1;i>0;i--) {
				ringPos[i] = ringPos[i-1];
				ringSize[i] = ringSize[i-1];
			}
			ringPos[0] = 0;
			ringSize[0] = 0.5f;
		}
	}
	
	/**
	 * @see MapElement#hit(Ball, float)
	 */
	public boolean hit(Ball ball, float depth) {
		// Hits on a used or hidden exit still report a collision but have no other effect.
		if (used) {
			return true;
		}
		if (!visible) {
			return true;
		}
		if (target != null) {
			// Only exits with a non-empty id set a global value.
			Configuration.setGlobalValue(target, 1.0f);
		}
		currentBall = ball;
		
		ball.complete(this);
		
		result.clear();
		map.getElements(Ball.class,result);
		// The exit is marked used and disabled as soon as any ball on the map has not yet gone
		// through an exit.
		for (int i=0;i<result.size();i++) {
			Ball b = (Ball) result.get(i);
			
			if (!b.throughExit()) {
				used = true;
				body.setActive(false);
			}
		}
		
		return true;
	}

	/**
	 * Show this exit
	 */
	public void show() {
		appear.playAsSoundEffect(1.0f, 0.7f);
		body.setActive(true);
		visible = true;
	}
	
	/**
	 * @see MapElement#copy(Map)
	 */
	public MapElement copy(Map map) {
		// Hidden exits are copied only when the star requirement for that id is met; otherwise the
		// copy drops the exit from the new map.
		if ("hidden1".equals(target)) {
			if (!MapStore.hasEnoughStars(3, 0)) {
				return null;
			}
		}
		if ("hidden2".equals(target)) {
			if (!MapStore.hasEnoughStars(3, 1)) {
				return null;
			}
		}
		if ("hidden3".equals(target)) {
			if (!MapStore.hasEnoughStars(4, 1)) {
				return null;
			}
		}
		if ("hidden4".equals(target)) {
			if (!MapStore.hasEnoughStars(4, 2)) {
				return null;
			}
		}
		
		return new ExitItem(map, x, y, target);
	}
}

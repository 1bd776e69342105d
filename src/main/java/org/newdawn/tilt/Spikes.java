package org.newdawn.tilt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.geom.AABox;
import org.newdawn.tilt.geom.CollisionResult;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.util.Log;

/**
 * A set of spikes programmatically released and reset. Hurty for your ball!
 */
public class Spikes extends MapElement  {
	/** The model of the spikes out */
	private static ObjModel model;
	/** The model of the spikes in */
	private static ObjModel model2;
	/** Spikes life span */
	private final static float LIFE = 500;
	/** The texture of the spikes */
	private static Texture texture;
	/** The sound for the spikes */
	private static Sound snap;
	
	/** The x position of the spikes base in the map */
	private float x;
	/** The y position of the spikes base in the map */
	private float y;
	/** The data string describing the spikes e.g. direction, timer */
	private String data;
	/** The map in which the spikes are placed */
	private Map map;
	/** The body of the spikes base - i.e. the block */
	private Body body;
	/** The body of the outer spikes area */
	private Body bodyOut;
	
	/** The target x position of the spikes */
	private float tx;
	/** The target y position of the spikes */
	private float ty;
	/** The flag indicating whether the spikes have been released */
	private boolean blast;
	/** The unique id assigned to the spikes */
	private int id;
	/** The emitter of the particle effect for the spikes */
	private GlobalEmitter emitter;
	/** The flag indicating the spikes have been inited? */
	private boolean init;
	/** The flag indicating the spikes have been created */
	private boolean created;
	/** The flag indicating the spikes in active */
	private boolean off = true;
	/** The bounding shape of the block containing the spikes */
	private Shape blockBounds;
	/** The bounding shape of the outer spikes area */
	private AABox outerBounds;
	/** The angle at which the spikes are facing */
	private float ang;
	/** The on / off state for the spikes */
	private boolean spikesOut;
	/** The timer indicating when the spikes should toggle on / off */
	private int timer;
	/** The collision result */
	private CollisionResult result = new CollisionResult();
	/** The temporary list of balls for collision detection */
	private ArrayList balls = new ArrayList();

	/**
	 * Initialise the spikes texture and resources
	 * 
	 * @throws IOException Indicates a failure to load the spikes resources
	 */
	public static void init() throws IOException {
		// All static resources are shared by every Spikes instance, so this must run once before
		// any spikes are rendered or updated.
		snap = SoundStore.get().getOgg("res/sounds/snap.ogg");
		
		model = ObjLoader.loadObj("res/spikes.obj");
		model2 = ObjLoader.loadObj("res/spikesin.obj");
		texture = TextureLoader.get().getTextureLinear("res/metal.tga");
	}
	
	/**
	 * Create a new spakes with a specific direction
	 * 
	 * @param map The map the spikes are creates in
	 * @param x The x position of the spike
	 * @param y The y position of the spike
	 * @param data the data string describing the spikes
	 * @throws IOException Indicates a failure to load a resource
	 */
	public Spikes(Map map, float x, float y, String data) throws IOException {		
		this.x = x;
		this.y = y;
		this.data = data;
		this.map = map;
		this.ang = 0;
		
		// The first token is skipped; an optional second gives the facing angle in degrees and an
		// optional third the initial timer, e.g. "s,90,750" faces 90 and first toggles after 750
		// delta units.
		StringTokenizer tokens = new StringTokenizer(data,",");
		tokens.nextToken();
		if (tokens.hasMoreTokens()) {
			ang = Float.parseFloat(tokens.nextToken());
		}
		if (tokens.hasMoreTokens()) {
			timer = Integer.parseInt(tokens.nextToken());
		}

		// The block is a 0.6 square centred on (x,y), spanning x-0.3 to x+0.3.
		blockBounds = new AABox(x-0.3f,y-0.3f,0.6f,0.6f);
		
		// The angle is compared exactly, so only 0, 90, 180 and 270 get an outer area. It sits
		// against the facing side of the block: at 0 it spans x+0.3 to x+0.9 and y-0.2 to y+0.2.
		if (ang == 0) {
			outerBounds = new AABox(x+0.3f,y-0.2f,0.6f,0.4f);
		}
		if (ang == 180) {
			outerBounds = new AABox(x-0.9f,y-0.2f,0.6f,0.4f);
		}
		if (ang == 90) {
			outerBounds = new AABox(x-0.2f,y+0.3f,0.4f,0.6f);
		}
		if (ang == 270) {
			outerBounds = new AABox(x-0.2f,y-0.9f,0.4f,0.6f);
		}
		
		body = new Body(blockBounds);
		bodyOut = new Body(outerBounds);
		
		// Only the outer area is registered with the map here; it starts inactive because
		// spikesOut starts false.
		map.addBody(bodyOut, this);
		bodyOut.setActive(false);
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
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		// One model serves all four directions, rotated about z to match where outerBounds was
		// placed.
		GL11.glRotatef(ang,0,0,1);
		if (spikesOut) {
			Map.render(texture, model, null,!reflection, 1.03f);
		} else {
			Map.render(texture, model2, null,!reflection, 1.03f);
		}
		GL11.glPopMatrix();
	}

	/**
	 * @see org.newdawn.tilt.MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#finished()
	 */
	public boolean finished() {
		return false;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#update(org.newdawn.tilt.GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		boolean justOut = false;
		
		// timer counts down by delta; with no timer token it starts at 0, so the first update with
		// a positive delta toggles the spikes.
		timer -= delta;
		if (timer < 0) {
			snap.playAsSoundEffect(2.0f,0.5f);
			spikesOut = !spikesOut;
			// After the first toggle the spikes alternate in and out every 1500 delta units,
			// whatever the data string gave.
			timer = 1500;
			// Set only on the retracted-to-extended transition, so balls are checked for popping
			// just once, at the moment the spikes shoot out.
			justOut = spikesOut;
			bodyOut.setActive(spikesOut);
		}
		
		if (justOut) {
			map.getElements(Ball.class,balls);
			for (int i=0;i<balls.size();i++) {
				Ball ball = (Ball) balls.get(i);
				// The same result object is reused for every ball, so it is cleared before each
				// test to stop one ball's hit being reported for the next.
				result.missed();
				outerBounds.collides(0,0,ball.getShape(),false,result);
				if (result.collided()) {
					ball.pop();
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
			// Rebuilt from the data string, so the copy restarts its timer and retracted state;
			// null if resources fail.
			return new Spikes(map,x,y,data);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}
}

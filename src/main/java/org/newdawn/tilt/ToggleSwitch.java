package org.newdawn.tilt;

import java.io.IOException;
import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;

/**
 * A switch the ball flips on contact; when every switch of one colour is on, blocks of that colour
 * rise.
 */
public class ToggleSwitch extends MapElement {
	/** The blue off graphic for the switch */
	private static Texture blueOff;
	/** The blue on graphic for the switch */
	private static Texture blueOn;
	/** The red off graphic for the switch */
	private static Texture redOff;
	/** The red on graphic for the switch */
	private static Texture redOn;
	/** The particle to draw when it's turned on */
	private static Texture particle;
	/** The sound handle */
	private static Sound collect;
	/** The type of this switch */
	public static int RED = 3;
	/** The type of this switch */
	public static int BLUE = 4;
	/** The texture being used to draw the currunt switch position */
	private Texture texture;
	/** The off graphic of this instance */
	private Texture textureOff;
	/** The on graphic of this instance */
	private Texture textureOn;
	/** The shape repreentation */
	private Circle bounds;
	/** The x position */
	private float x;
	/** The y position */
	private float y;
	/** The map this element is on */
	private Map map;
	/** The body for this switch */
	private Body body;
	/** The ball that last hit this */
	private Ball ball;
	/** The time left before the switch can be toggled again */
	private int lastUp;
	/** The type of this level element */
	private int type;
	/** The ID of this switch */
	private String id;
	/** The state of this switch */
	private boolean state;
	/** True if the ball needs to move away from this switch */
	private boolean clear = true;
	/** The temporary list of switches */
	private ArrayList switches = new ArrayList();
	/** The temporary list of blocks */
	private ArrayList blocks = new ArrayList();
	
	/**
	 * Initialise the opengl stuff
	 * 
	 * @throws IOException Failed to load the graphics/sound
	 */
	public static void init() throws IOException {
		// Textures and sound are shared statics, so init() must run before any switch is built or
		// drawn.
		blueOff = TextureLoader.get().getTextureLinear("res/blueswitch.tga");
		blueOn = TextureLoader.get().getTextureLinear("res/blueswitch-on.tga");
		redOff = TextureLoader.get().getTextureLinear("res/redswitch.tga");
		redOn = TextureLoader.get().getTextureLinear("res/redswitch-on.tga");
		particle = TextureLoader.get().getTextureLinear("res/particle1.tga");

		collect = SoundStore.get().getOgg("res/sounds/collect.ogg");
	}
	
	/**
	 * Create a new switch
	 * 
	 * @param map The map this is on
	 * @param x The position on the x axis
	 * @param y The position on the y axis
	 * @param id The ID of the switch, giving its colour and initial state
	 */
	public ToggleSwitch(Map map, float x, float y, String id) {
		// The ID is matched by substring, so any ID holding "red" is red and any holding "on"
		// starts on; others are blue and off.
		this.bounds = new Circle(x,y,0.2f);
		this.x = x;
		this.y = y;
		this.id = id;
		this.map = map;
		
		type = BLUE;
		if (id.indexOf("red") >= 0) {
			type = RED;
		}
		if (id.indexOf("on") >= 0) {
			this.state = true;
		}
		body = new Body(bounds);
		
		textureOn = blueOn;
		textureOff = blueOff;
		
		if (type == RED) {
			textureOn = redOn;
			textureOff = redOff;
		}
		
		if (state) {
			texture = textureOn;
		} else {
			texture = textureOff;
		}
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getBody()
	 */
	public Body getBody() {
		// Returns null, so the switch adds no physical body and only acts through hit().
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
		// Switches are left out of reflection passes.
		if (reflection) {
			return;
		}
		
		GL11.glPushMatrix();
		GL11.glTranslatef(x,y,0.01f);
		float size = 0.5f;
		float size2 = size + 0.1f;
		float z = 0.02f;
		float z2 = 0.1f;
		
		GL11.glEnable(GL11.GL_BLEND);
		
		texture.bind();
		GL11.glBegin(GL11.GL_QUADS);
			GL11.glNormal3f(0,0,1);
			
			GL11.glTexCoord2f(0,0);
			GL11.glVertex3f(-size,-size,z);
			GL11.glTexCoord2f(1,0);
			GL11.glVertex3f(size,-size,z);
			GL11.glTexCoord2f(1,1);
			GL11.glVertex3f(size,size,z);
			GL11.glTexCoord2f(0,1);
			GL11.glVertex3f(-size,size,z);
		GL11.glEnd();
		
		GL11.glDisable(GL11.GL_BLEND);
		// Leaves colour at white, half alpha, which later drawing relies on.
		GL11.glColor4f(1,1,1,0.5f);
		
		GL11.glPopMatrix();
	}

	/**
	 * @see org.newdawn.tilt.MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
		if (reflection) {
			return;
		}
		
		GL11.glPushMatrix();
		
		GL11.glTranslatef(x,y,0.01f);
		float size = 0.5f;
		float size2 = size + 0.1f;
		float z = 0.02f;
		float z2 = 0.2f;
		
		GL11.glEnable(GL11.GL_BLEND);
		
		if (state) {
			// draw particle part for on
			particle.bind();
			// Glow is tinted by colour: pinkish for red, light blue for blue.
			if (type == RED) {
				GL11.glColor4f(1,0.5f,0.5f,1);
			} else {
				GL11.glColor4f(0.5f,0.5f,1f,1);
			}
			GL11.glBegin(GL11.GL_QUADS);
				GL11.glNormal3f(0,0,1);
				
				GL11.glTexCoord2f(0,0);
				GL11.glVertex3f(-size2,-size2,z2);
				GL11.glTexCoord2f(1,0);
				GL11.glVertex3f(size2,-size2,z2);
				GL11.glTexCoord2f(1,1);
				GL11.glVertex3f(size2,size2,z2);
				GL11.glTexCoord2f(0,1);
				GL11.glVertex3f(-size2,size2,z2);
			GL11.glEnd();
		}
		
		GL11.glDisable(GL11.GL_BLEND);
		GL11.glColor4f(1,1,1,0.5f);
		
		GL11.glPopMatrix();
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#update(org.newdawn.tilt.GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		// Count-down keeps falling while idle; the switch can toggle again once it drops below
		// zero.
		lastUp -= delta;
		
		// After a toggle the ball must leave the 0.6 square around the switch on either axis
		// before it re-arms.
		if (!clear) {
			float disx = Math.abs(ball.getX() - x);
			float disy = Math.abs(ball.getY() - y);
			
			if ((disx > 0.6f) || (disy > 0.6f)) {
				clear = true;
			}
		}
	}

	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball ball, float depth) {
		// only toggle once the timer has run out and the ball has moved away since the last toggle
		if (lastUp < 0 && clear) {
			// Both the 400 ms delay and the move-away rule must pass, so a resting ball cannot
			// flicker the switch.
			lastUp = 400;
			clear = false;
			
			state = !state;
			this.ball = ball;
			
			texture = state ? textureOn : textureOff;
			collect.playAsSoundEffect(0.5f, 0.6f);
			
			boolean allOn = true;
			// The list is refilled by the map and reused across hits; the toggled switch is itself
			// in it, so its new state counts.
			map.getElements(ToggleSwitch.class, switches);
			for (int i=0;i<switches.size();i++) {
				ToggleSwitch toggle = (ToggleSwitch) switches.get(i);
				if (toggle.type != type) {
					continue;
				}
				
				// A colour counts as all on only if every switch of that type is on.
				allOn &= toggle.state;
			}
			
			map.getElements(Block.class, blocks);
			for (int i=0;i<blocks.size();i++) {
				Block block = (Block) blocks.get(i);
				if (block.getType() != type) {
					continue;
				}
				
				// Blocks of the same type move to height 2 when all switches are on and back to 0
				// otherwise.
				block.setTargetZ(allOn ? 2 : 0);
			}
			
			if (allOn) {
				// A louder, higher second play of the collect sound marks the whole set being
				// completed.
				collect.playAsSoundEffect(2f, 1);
			}
		}
		
		// Always reports a hit, even while the toggle is locked out.
		return true;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		// Built from the ID, so the copy restarts in the ID's initial state, not the current one.
		return new ToggleSwitch(map,x,y,id);
	}
}

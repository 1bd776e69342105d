package org.newdawn.tilt;

import java.io.IOException;
import java.util.StringTokenizer;

import org.lwjgl.opengl.GL11;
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
 * The rectangular block structures
 * 
 * 
 */
public class Block extends MapElement {
	/** The sound effect to use when a door slides */
	private static Sound slide;
	
	/** The crate texture to apply */
	private static Texture crate;
	
	/** The metal texture to apply */
	private static Texture metal;
	
	/** The texture to apply for a red wall */
	private static Texture redwall;

	/** The texture to apply for a blue wall */
	private static Texture bluewall;

	/** The texture to apply for a yellow wall */
	private static Texture yellowwall;
	
	/** The block drawn with the crate texture */
	public static final int WOOD = 1;
	/** The block drawn with the metal texture */
	public static final int METAL = 2;
	/** The block used as a base for a red boundary */
	public static final int RED = 3;
	/** The block used as a base for a blue boundary */
	public static final int BLUE = 4;
	/** The block used as a base for a yellow boundary */
	public static final int YELLOW = 5;
	/** The block that is not drawn */
	public static final int INVISIBLE = 6;

	/**
	 * Initialise the models 
	 * 
	 * @throws IOException Indicates a failure to load the models 
	 */
	public static void init() throws IOException {
		slide = SoundStore.get().getOgg("res/sounds/doorslide.ogg");
		crate = TextureLoader.get().getTextureLinear("res/crate.tga");
		metal = TextureLoader.get().getTextureLinear("res/metal.tga");
		redwall = TextureLoader.get().getTextureLinear("res/redwall.tga");
		bluewall = TextureLoader.get().getTextureLinear("res/bluewall.tga");
		yellowwall = TextureLoader.get().getTextureLinear("res/yellowwall.tga");
	}
	
	/** The type of the wall */
	private int type;
	/** The box shape that makes up this block */ 
	protected AABox box;
	/** The texture to apply to the block */
	private Texture texture;
	/** The height of the block */
	private float h;
	/** The display list for drawing the block */
	private int list;
	/** The rigid body for this block */
	protected Body body;
	/** The render time height of the block */
	private float z;
	/** The height the block is moving towards */
	private float targetZ;
	/** A timer for producing the block slide sound */
	private int lastPlay = 0;
	/** The map in which the block resides */
	private Map map;
	/** True if the block can be swiped out of the way */
	private boolean soft;
	/** True if the block has been swiped */
	private boolean faded = false;
	/** The ball fading the block */
	private Ball fadeBall;
	/** The value with which the wall is faded */
	private float fadeValue = 1;
	/** The ID of the block giving intructions */
	private String id;
	/** True if the block is going up and down */
	private boolean updown;
	/** The interval between slides when the block goes up and down */
	private int interval;
	/** The block of when it decides to move next */
	private int updownTimer;
	/** The collision result to use when determining soft blocks */
	private CollisionResult result = new CollisionResult();
	
	/**
	 * Create a new block
	 * 
	 * @param map The map to which the block belongs
	 * @param x The x position of the block
	 * @param y The y position of the block
	 * @param width The widt of the block
	 * @param height The depth of the block
	 * @param h The height of the block
	 * @param type The type of the block
	 * @param soft True if the block is soft, i.e. moves out of the way
	 * @throws IOException Inidcates a failure to load the texture from the environment 
	 */
	public Block(Map map, float x, float y, float width, float height, float h, int type, boolean soft) throws IOException {
		this(map,x,y,width,height,h,type,soft,"");
	}
	
	/**
	 * Create a new block with a given extra data string
	 * 
	 * @param map The map to which the block belongs
	 * @param x The x position of the block
	 * @param y The y position of the block
	 * @param width The widt of the block
	 * @param height The depth of the block
	 * @param h The height of the block
	 * @param type The type of the block
	 * @param soft True if the block is soft, i.e. moves out of the way
	 * @param id The extra data string used to indicate block behaviour
	 * @throws IOException Inidcates a failure to load the texture from the environment 
	 */
	public Block(Map map, float x, float y, float width, float height, float h, int type, boolean soft, String id) throws IOException {
		box = new AABox(x,y,width,height);
		this.id = id;
		this.soft = soft;
		this.map = map;
		this.h = h;
		this.type = type;
		
		// The crate texture is kept for WOOD, INVISIBLE and any type not matched below.
		this.texture = crate;

		if (type == METAL) {
			texture = metal;
		}
		if (type == RED) {
			texture = redwall;
			// Coloured walls are shrunk by 0.01 on every side. For example, a wall at x=2 with
			// width 1 gets a box at 2.01 with width 0.98.
			box.setX(x + 0.01f);
			box.setWidth(width - 0.02f);
			box.setY(y + 0.01f);
			box.setHeight(height - 0.02f);
		}
		if (type == BLUE) {
			texture = bluewall;
			box.setX(x + 0.01f);
			box.setWidth(width - 0.02f);
			box.setY(y + 0.01f);
			box.setHeight(height - 0.02f);
		}
		if (type == YELLOW) {
			texture = yellowwall;
			box.setX(x + 0.01f);
			box.setWidth(width - 0.02f);
			box.setY(y + 0.01f);
			box.setHeight(height - 0.02f);
		}
		// Soft blocks get no body, so getBody returns null for them.
		if (!soft) {
			body = new Body(box);
		}
		
		// An updown id is comma separated. The first three tokens are skipped, so fewer than three
		// throws. An optional fourth token gives the interval in ms (default 1000), and an
		// optional fifth gives the starting timer (default 0).
		if (id.indexOf("updown") >= 0) {
			// The block starts lowered, at -(h-0.05); for example, -0.95 when h is 1.
			this.z = -(h-0.05f);
			setTargetZ(z,false);
			
			StringTokenizer tokens = new StringTokenizer(id,",");
			tokens.nextToken();
			tokens.nextToken();
			tokens.nextToken();
			updown = true;
			interval = 1000;
			if (tokens.hasMoreTokens()) {
				interval = Integer.parseInt(tokens.nextToken());
			}
			updownTimer = 0;
			if (tokens.hasMoreTokens()) {
				updownTimer = Integer.parseInt(tokens.nextToken());
			}
		}
	}

	/**
	 * Get the type of the wall represented by this block
	 * 
	 * @return The type fo the wall represented
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#createImpl()
	 */
	public void createImpl() {
		// INVISIBLE blocks never get a display list, so destroy and renderImpl must skip them too.
		if (type == INVISIBLE) {
			return;
		}
		
		list = GL11.glGenLists(1);
		GL11.glNewList(list, GL11.GL_COMPILE);
		
		renderBox(box,h,type);
		
		GL11.glEndList();
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#destroy()
	 */
	public void destroy() {
		if (type == INVISIBLE) {
			return;
		}
		
		GL11.glDeleteLists(list,1);
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getShape()
	 */
	public Shape getShape() {
		return box;
	}	
	
	/**
	 * Render the a box with the given box shape and height 
	 * 
	 * @param box The box to render as a block
	 * @param h The height of the box to render as a block
	 */
	public static void renderBox(AABox box, float h) {
		renderBox(box,h,WOOD);
	}
	
	/**
	 * Render the a box with the given box shape and height 
	 * 
	 * @param box The box to render as a block
	 * @param h The height of the box to render as a block
	 * @param type The type of wall to be drawn
	 */
	public static void renderBox(AABox box, float h, int type) {
		// The top face always spans the texture exactly once. The side faces use world position
		// over size. scalez maps the full height onto half the texture; for example, h=2 gives a v
		// value of 0.5 at the top.
		float scaleu = 1.0f/box.getWidth();
		float scalev = 1.0f/box.getHeight();
		float scalez = 0.5f/h;

		GL11.glBegin(GL11.GL_QUADS);
		
		GL11.glNormal3f(0,0,1);
		GL11.glTexCoord2f(0,0);
		GL11.glVertex3f(box.getX(),box.getY(),h);
		GL11.glTexCoord2f(box.getWidth()*scaleu,0);
		GL11.glVertex3f(box.getX2(),box.getY(),h);
		GL11.glTexCoord2f(box.getWidth()*scaleu,box.getHeight()*scalev);
		GL11.glVertex3f(box.getX2(),box.getY2(),h);
		GL11.glTexCoord2f(0,box.getHeight()*scalev);
		GL11.glVertex3f(box.getX(),box.getY2(),h);
		
		// Coloured walls also get a face at z=0, wound in the opposite order to the top face.
		if ((type == RED) || (type == BLUE) || (type == YELLOW)) {
			GL11.glNormal3f(0,0,1);
			GL11.glTexCoord2f(0,0);
			GL11.glVertex3f(box.getX(),box.getY(),0);
			GL11.glTexCoord2f(0,box.getHeight()*scalev);
			GL11.glVertex3f(box.getX(),box.getY2(),0);
			GL11.glTexCoord2f(box.getWidth()*scaleu,box.getHeight()*scalev);
			GL11.glVertex3f(box.getX2(),box.getY2(),0);
			GL11.glTexCoord2f(box.getWidth()*scaleu,0);
			GL11.glVertex3f(box.getX2(),box.getY(),0);
		}
		
		GL11.glNormal3f(0,1,0);
		GL11.glTexCoord2f((box.getX()+1)*scaleu,h*scalez);
		GL11.glVertex3f(box.getX(), box.getY(), h);
		GL11.glTexCoord2f((box.getX()+1)*scaleu,0);
		GL11.glVertex3f(box.getX(), box.getY(), 0);
		GL11.glTexCoord2f((box.getX2()+1)*scaleu,0);
		GL11.glVertex3f(box.getX2(), box.getY(), 0);
		GL11.glTexCoord2f((box.getX2()+1)*scaleu,h*scalez);
		GL11.glVertex3f(box.getX2(), box.getY(), h);
	
		GL11.glNormal3f(0,1,0);
		GL11.glTexCoord2f((box.getX()+1)*scaleu,h*scalez);
		GL11.glVertex3f(box.getX(), box.getY2(), h);
		GL11.glTexCoord2f((box.getX2()+1)*scaleu,h*scalez);
		GL11.glVertex3f(box.getX2(), box.getY2(), h);
		GL11.glTexCoord2f((box.getX2()+1)*scaleu,0);
		GL11.glVertex3f(box.getX2(), box.getY2(), 0);
		GL11.glTexCoord2f((box.getX()+1)*scaleu,0);
		GL11.glVertex3f(box.getX(), box.getY2(), 0);
	
		GL11.glNormal3f(1,0,0);
		GL11.glTexCoord2f((box.getY()+1)*scalev,h*scalez);
		GL11.glVertex3f(box.getX(), box.getY(), h);
		GL11.glTexCoord2f((box.getY2()+1)*scalev,h*scalez);
		GL11.glVertex3f(box.getX(), box.getY2(), h);
		GL11.glTexCoord2f((box.getY2()+1)*scalev,0);
		GL11.glVertex3f(box.getX(), box.getY2(), 0);
		GL11.glTexCoord2f((box.getY()+1)*scalev,0);
		GL11.glVertex3f(box.getX(), box.getY(), 0);
	
		GL11.glNormal3f(1,0,0);
		GL11.glTexCoord2f((box.getY()+1)*scalev,h*scalez);
		GL11.glVertex3f(box.getX2(), box.getY(), h);
		GL11.glTexCoord2f((box.getY()+1)*scalev,0);
		GL11.glVertex3f(box.getX2(), box.getY(), 0);
		GL11.glTexCoord2f((box.getY2()+1)*scalev,0);
		GL11.glVertex3f(box.getX2(), box.getY2(), 0);
		GL11.glTexCoord2f((box.getY2()+1)*scalev,h*scalez);
		GL11.glVertex3f(box.getX2(), box.getY2(), h);
	
		GL11.glEnd();
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		if (type == INVISIBLE) {
			return;
		}
		
		// Fading applies only to the main pass, so reflections stay opaque. The state is restored
		// afterwards so later elements are not tinted.
		if ((fadeValue < 1) && (!reflection)) {
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glColor4f(1,1,1,fadeValue);
		}
		
		texture.bind();
		// The translation is undone by hand instead of with a push and pop of the matrix.
		GL11.glTranslatef(0,0,z);		
		GL11.glCallList(list);
		GL11.glTranslatef(0,0,-z);		
		
		if ((fadeValue < 1) && (!reflection)) {
			GL11.glDisable(GL11.GL_BLEND);
			GL11.glColor3f(1,1,1);
		}
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
	}
	
	/**
	 * Set the target height for this block 
	 * 
	 * @param targetZ The target height for this block
	 */
	public void setTargetZ(float targetZ) {
		setTargetZ(targetZ,true);
	}
	
	/**
	 * Set the target height for this block 
	 * 
	 * @param targetZ The target height for this block
	 * @param sound True if we should generate a sound when moving
	 */
	public void setTargetZ(float targetZ, boolean sound) {
		// An unchanged target returns early, so it never triggers the slide sound.
		if (this.targetZ == targetZ) {
			return;
		}
		// lastPlay is decremented in update, which limits the slide sound to once every 600 ms.
		if ((sound) && (lastPlay < 0)) {
			lastPlay = 600;
			slide.playAsSoundEffect(1, 1);
		}
		this.targetZ = targetZ;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#update(org.newdawn.tilt.GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX,
			float boardRollY) {
		if (type == INVISIBLE) {
			return;
		}
		
		lastPlay -= delta;
		
		if (updown) {
			updownTimer -= delta;
			// An updown block flips between raised (0) and lowered every interval.
			if (updownTimer <= 0) {
				updownTimer = interval;
				if (z < 0) {
					setTargetZ(0,false);
				} else {
					setTargetZ(-(h-0.05f),false);
				}
			}
		}
		
		if (z > targetZ) {
			// The block moves at 0.001 per ms, or 0.004 per ms in total when it is updown. It is
			// clamped to the target so it never overshoots.
			z -= delta * 0.001f;
			if (updown) {
				z -= delta * 0.003f;
			}
			if (z <= targetZ) {
				z = targetZ;
			}

			// A block that is not updown is held at 0.5 for as long as the map reports its box is
			// not clear.
			if ((z < 0.5f) && (!updown)) {
				if (!map.clear(this, box)) {
					z = 0.5f;
				}
			}
		} else if (z < targetZ) {
			z += delta * 0.001f;
			if (updown) {
				z += delta * 0.003f;
			}
			if (z >= targetZ) {
				z = targetZ;
			}
			
			// An updown block that is blocked while rising snaps back to lowered. Its timer is
			// zeroed so it tries to rise again on the next update.
			if (updown) {
				if (!map.clear(this, box)) {
					updownTimer = 0;
					z = -(h-0.05f);
				}
				
			}
		}
		
		if (!soft) {
			// The body is active only for z from -(h-0.1) up to, but not including, 0.5. With h=1
			// that range is -0.9 to 0.5, so a fully lowered updown block at -0.95 does not
			// collide.
			body.setActive((z < 0.5f) && (z >= -(h-0.1f)));
		}
		
		// The fade lasts while the ball that caused it still overlaps the box, and clears once the
		// ball leaves.
		if (fadeBall != null) {
			result.missed();
			fadeBall.getShape().collides(0,0,box,false,result);
			if (!result.collided()) {
				fadeBall = null;
				faded = false;
			}
		}
		
		if (faded)
			if (fadeValue > 0.5f) {
				// The block fades to 0.5 at 0.002 per ms, taking about 250 ms, and returns to 1 at
				// the same rate.
				fadeValue -= delta * 0.002f;
				fadeValue = Math.max(0.5f,fadeValue);
			}
		if (!faded)
			if (fadeValue < 1) {
				fadeValue += delta * 0.002f;
				fadeValue = Math.min(1,fadeValue);
			}
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#toString()
	 */
	public String toString() {
		return "[Block ("+super.toString()+") "+box+" "+type+")"; 
	}

	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball other, float depth) {
		// Soft blocks return true and remember the ball. Solid blocks return false.
		if (soft) {
			faded = true;
			fadeBall = other;
			return true;
		}
		
		return false;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		// If construction throws an IOException, copy returns null. Coloured walls are given
		// their tile back, as the constructor shrinks them again.
		float grow = ((type == RED) || (type == BLUE) || (type == YELLOW)) ? 0.01f : 0;
		try {
			return new Block(map,box.getX()-grow,box.getY()-grow,box.getWidth()+(grow*2),box.getHeight()+(grow*2),h,type,soft,id);
		} catch (IOException e) {
			Log.log(e);
		}
		
		return null;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#getBody()
	 */
	public Body getBody() {
		return body;
	}
	
	
}

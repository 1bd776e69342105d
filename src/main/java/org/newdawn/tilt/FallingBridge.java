package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.geom.AABox;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.util.Log;

/**
 * A bridge which will fall if a ball hits its trigger block hard enough
 */
public class FallingBridge extends Floor {
	private static Sound noise;
	private static Texture texture;
	
	/**
	 * Initialise all the assets used
	 * 
	 * @throws IOException Indicates a failure to load any asset
	 */
	public static void init() throws IOException {
		noise = SoundStore.get().getOgg("res/sounds/snap.ogg");
		texture = TextureLoader.get().getTextureLinear("res/crate.tga");
	}
	
	/** The bounds of the bridge */
	private AABox box;
	
	/** True if the bridge will fall */
	private boolean fall = false;
	/** The angle of the fall */
	private float ang = 90;
	/** The map in which this element is hosted */
	private Map map;
	/** The height of the colliding block */
	private float h;
	/** The display list for the top */
	private int top;
	/** The complete state of the bridge */
	private boolean complete;
	/** The ID assigned to this element */
	private String id;
	/** The height of this element */
	private float height;
	/** The width of this element */
	private float width;
	/** The x position of this element */
	private float x;
	/** The y position of this element */
	private float y;
	/** True if this is in a wobble state */
	private boolean wobble;
	/** True if this is a horizontal element */
	private boolean horizontal;
	/** Temporary wobble flag */
	private boolean wobblea;
	/** Temporary wobble flag */
	private boolean wobbleb;
	/** Temporary wobble flag */
	private boolean wobblec;
	private float ox;
	private float oy;
	/** True if this element is currently down/present */
	private boolean present;
	
	private float toffset;
	
	/**
	 * Create a new falling bridge
	 * 
	 * @param id The ID of this element
	 * @param map The map in which this element is hosted
	 * @param x The x position of this element
	 * @param y The y position of this element
	 * @param width The width of this element
	 * @param h The height of this element
	 * @param height The height of this element floating off the ground
	 * @throws IOException Indicates a failure to create a dependant element
	 */
	public FallingBridge(String id, Map map, float x, float y, float width, float h, float height) throws IOException {
		super(id);
		
		box = new AABox(x,y,width,h);
		this.id = id;
		this.map = map;
		// The floating height is stored negated in h, and copy() negates it again. The
		// constructor's h argument ends up in the height field, so the two names are swapped
		// relative to the parameters.
		this.h = -height;
		this.x = x;
		this.y = y;
		this.height = h;
		this.width = width;
		// Orientation follows the longer side; a square box counts as vertical.
		this.horizontal = width > h;
	}

	/**
	 * @see MapElement#getBody()
	 */
	public Body getBody() {
		return null;
	}
	
	/**
	 * @see MapElement#createImpl()
	 */
	public void createImpl() {
		try {
			if (horizontal) {
				// The trigger block is a thin strip, 0.1 thick, across the box along its short
				// side, so a horizontal bridge gets its trigger along x and a vertical one along
				// y.
				FlipBlock block = new FlipBlock(map,x,y,0.1f,height,0.1f, 6 );
				map.addItem(block);
			} else {
				FlipBlock block = new FlipBlock(map,x,y,width,0.1f,0.1f, 6 );
				map.addItem(block);
			}
		} catch (IOException e) {
			// If the trigger block fails to load, the bridge is still built but can never fall or
			// wobble.
			Log.log(e);
		}
			
		// The geometry is compiled once into a display list. destroy() must free it, and
		// createImpl() must run before any render call.
		top = GL11.glGenLists(1);
		GL11.glNewList(top, GL11.GL_COMPILE);
		renderBox();
		GL11.glEndList();	
	}
	
	/**
	 * @see MapElement#destroy()
	 */
	public void destroy() {
		GL11.glDeleteLists(top, 1);
	}
	
	/**
	 * @see MapElement#getShape()
	 */
	public Shape getShape() {
		return box;
	}
	
	/**
	 * Set true if this bridge is present
	 * 
	 * @param present True if this bridge is present
	 */
	public void setPresent(boolean present) {
		// The sound plays only when the state actually changes, so repeated calls with the same
		// value stay silent.
		if (this.present != present) {
			this.present = present;
			noise.playAsSoundEffect(2.0f, 0.3f);
		}
	}
	
	/**
	 * render the element
	 * 
	 */
	public void renderBox() {
		float scale = 0.5f;
		float zo = -0.2f;
		
		if (horizontal) {
			// Geometry is built around the hinge edge at the origin, not around the box centre, so
			// that the rotation in renderOtherImpl swings the bridge about that edge.
			GL11.glBegin(GL11.GL_QUADS);
				// front
				GL11.glNormal3f(0,0,1);
				GL11.glTexCoord2f(0,0);		GL11.glVertex3f(0,-box.getHeight()/2,0);
				GL11.glTexCoord2f(1,0);		GL11.glVertex3f(box.getWidth(),-box.getHeight()/2,0);
				GL11.glTexCoord2f(1,1);		GL11.glVertex3f(box.getWidth(),box.getHeight()/2,0);
				GL11.glTexCoord2f(0,1);		GL11.glVertex3f(0,box.getHeight()/2,0);

				// back 
				GL11.glNormal3f(0,0,-1);
				GL11.glTexCoord2f(0,0);		GL11.glVertex3f(0,-box.getHeight()/2,zo);
				GL11.glTexCoord2f(1,0);		GL11.glVertex3f(box.getWidth(),-box.getHeight()/2,zo);
				GL11.glTexCoord2f(1,1);		GL11.glVertex3f(box.getWidth(),box.getHeight()/2,zo);
				GL11.glTexCoord2f(0,1);		GL11.glVertex3f(0,box.getHeight()/2,zo);

				// end 
				GL11.glNormal3f(0,0,-1);
				GL11.glTexCoord2f(0,0);		GL11.glVertex3f(box.getWidth(),-box.getHeight()/2,zo);
				GL11.glTexCoord2f(1,0);		GL11.glVertex3f(box.getWidth(),-box.getHeight()/2,0);
				GL11.glTexCoord2f(1,1);		GL11.glVertex3f(box.getWidth(),box.getHeight()/2,0);
				GL11.glTexCoord2f(0,1);		GL11.glVertex3f(box.getWidth(),box.getHeight()/2,zo);
					
				// bottom 
				GL11.glNormal3f(0,0,-1);
				// Top and bottom faces take texture coordinates from world position at half scale,
				// so the crate texture tiles across the map instead of stretching over each face.
				GL11.glTexCoord2f(box.getX()*scale,box.getY()*scale);		GL11.glVertex3f(0,-box.getHeight()/2,zo);
				GL11.glTexCoord2f(box.getX2()*scale,box.getY()*scale);		GL11.glVertex3f(box.getWidth(),-box.getHeight()/2,zo);
				GL11.glTexCoord2f(box.getX2()*scale,box.getY2()*scale);		GL11.glVertex3f(box.getWidth(),-box.getHeight()/2,0);
				GL11.glTexCoord2f(box.getX()*scale,box.getY2()*scale);		GL11.glVertex3f(0,-box.getHeight()/2,0);

				// top 
				GL11.glNormal3f(0,0,-1);
				GL11.glTexCoord2f(box.getX()*scale,box.getY()*scale);		GL11.glVertex3f(0,box.getHeight()/2,zo);
				GL11.glTexCoord2f(box.getX2()*scale,box.getY()*scale);		GL11.glVertex3f(box.getWidth(),box.getHeight()/2,zo);
				GL11.glTexCoord2f(box.getX2()*scale,box.getY2()*scale);		GL11.glVertex3f(box.getWidth(),box.getHeight()/2,0);
				GL11.glTexCoord2f(box.getX()*scale,box.getY2()*scale);		GL11.glVertex3f(0,box.getHeight()/2,0);
			GL11.glEnd();
		} else {
			GL11.glBegin(GL11.GL_QUADS);
				// front
				GL11.glNormal3f(0,0,1);
				GL11.glTexCoord2f(0,0);		GL11.glVertex3f(-box.getWidth()/2,0,0);
				GL11.glTexCoord2f(1,0);		GL11.glVertex3f(-box.getWidth()/2,box.getHeight(),0);
				GL11.glTexCoord2f(1,1);		GL11.glVertex3f(box.getWidth()/2,box.getHeight(),0);
				GL11.glTexCoord2f(0,1);		GL11.glVertex3f(box.getWidth()/2,0,0);

				// back 
				GL11.glNormal3f(0,0,-1);
				GL11.glTexCoord2f(0,0);		GL11.glVertex3f(-box.getWidth()/2,0,zo);
				GL11.glTexCoord2f(1,0);		GL11.glVertex3f(-box.getWidth()/2,box.getHeight(),zo);
				GL11.glTexCoord2f(1,1);		GL11.glVertex3f(box.getWidth()/2,box.getHeight(),zo);
				GL11.glTexCoord2f(0,1);		GL11.glVertex3f(box.getWidth()/2,0,zo);

				// end 
				GL11.glNormal3f(0,0,-1);
				GL11.glTexCoord2f(0,0);		GL11.glVertex3f(-box.getWidth()/2,box.getHeight(),0);
				GL11.glTexCoord2f(1,0);		GL11.glVertex3f(-box.getWidth()/2,box.getHeight(),zo);
				GL11.glTexCoord2f(1,1);		GL11.glVertex3f(box.getWidth()/2,box.getHeight(),zo);
				GL11.glTexCoord2f(0,1);		GL11.glVertex3f(box.getWidth()/2,box.getHeight(),0);
					
				// side 
				GL11.glNormal3f(0,0,-1);
				GL11.glTexCoord2f(0,0);		GL11.glVertex3f(-box.getWidth()/2,0,zo);
				GL11.glTexCoord2f(1,0);		GL11.glVertex3f(-box.getWidth()/2,box.getHeight(),zo);
				GL11.glTexCoord2f(1,1);		GL11.glVertex3f(-box.getWidth()/2,box.getHeight(),0);
				GL11.glTexCoord2f(0,1);		GL11.glVertex3f(-box.getWidth()/2,0,0);

				// side 
				GL11.glNormal3f(0,0,-1);
				GL11.glTexCoord2f(0,0);		GL11.glVertex3f(box.getWidth()/2,0,zo);
				GL11.glTexCoord2f(1,0);		GL11.glVertex3f(box.getWidth()/2,box.getHeight(),zo);
				GL11.glTexCoord2f(1,1);		GL11.glVertex3f(box.getWidth()/2,box.getHeight(),0);
				GL11.glTexCoord2f(0,1);		GL11.glVertex3f(box.getWidth()/2,0,0);
			GL11.glEnd();
		}
		
	}
	
	public void renderImpl(int delta, boolean reflection) {
	}
	
	/**
	 * @see MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
		GL11.glPushMatrix();
		// Culling is turned off because the bridge turns through angles where its back-facing
		// quads must still show. It is turned back on before the matrix is popped.
		GL11.glDisable(GL11.GL_CULL_FACE);
		if (horizontal) {
			GL11.glTranslatef(box.getX(),box.getY()+(box.getHeight() / 2),0);
			// At 90 degrees the bridge stands upright, and at 0 it lies flat. A horizontal bridge
			// tips about y with a negated angle, while a vertical one tips about x.
			GL11.glRotatef(-ang,0,1,0);
		} else {
			GL11.glTranslatef(box.getX()+(box.getWidth() / 2),box.getY(),0);
			GL11.glRotatef(ang,1,0,0);
		}
		
		texture.bind();
		GL11.glCallList(top);
		
		GL11.glEnable(GL11.GL_CULL_FACE);
		GL11.glPopMatrix();
	}
	
	/**
	 * @see MapElement#update(GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		if (fall) {
			// At 0.25 degrees per ms, a fall from 90 to flat takes about 360 ms.
			ang -= delta * 0.25f;
			
			// The angle is clamped to 0. Completion is permanent, and it stops the trigger block
			// from starting any further fall or wobble.
			if (ang < 0) {
				ang = 0;
				complete = true;
				fall = false;
				
				noise.playAsSoundEffect(0.2f, 0.8f);
			}
		}
		if (wobble) {
			// The wobble runs in three phases: down past 83, up past 97, then back down to rest
			// exactly at 90. At 0.04 degrees per ms, this takes roughly 175 + 350 + 175 ms.
			if (wobblea) {
				ang -= delta * 0.04f;
				if (ang < 83) {
					wobblea = false;
					wobbleb = true;
				}
			}
			if (wobbleb) {
				ang += delta * 0.04f;
				if (ang > 97) {
					wobbleb = false;
					wobblec = true;
				}
			}
			if (wobblec) {
				ang -= delta * 0.04f;
				if (ang < 90) {
					ang = 90;
					wobblec = false;
					wobble = false;
				}
			}
		}
		
	}

	/**
	 * @see MapElement#hit(Ball, float)
	 */
	public boolean hit(Ball other, float depth) {
		return true;
	}
	
	/**
	 * @see MapElement#copy(Map)
	 */
	public MapElement copy(Map map) {
		try {
			return new FallingBridge(id,map,box.getX(),box.getY(),box.getWidth(),box.getHeight(),-h);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}
	
	/**
	 * A block used to collide with the falling bridge. A hard enough hit
	 * removes it from the map and starts the bridge falling, a lighter hit
	 * makes the bridge wobble
	 *
	 */
	private class FlipBlock extends Block {
		/**
		 * Create a temporary block which will trigger the falling bridge
		 * 
		 * @param map The map in which this element is hosted
		 * @param x The x position of this element
		 * @param y The y position of this element
		 * @param width The width of this element
		 * @param h The height of this element
		 * @param height The height of this element floating off the ground
		 * @param type The type of block
		 * @throws IOException Indicates a failure to create the block
		 */
		public FlipBlock(Map map, float x, float y, float width, float h,
				float height, int type) throws IOException {
			super(map, x, y, width, h, height, type, false);
		}
		
		/**
		 * @see Block#hit(Ball, float)
		 */
		public boolean hit(Ball other, float depth) {
			if (!complete) {
				if (!fall) {
					// The hit depth needed to topple a horizontal bridge is 0.022 against 0.02 for
					// a vertical one; shallower hits only wobble it.
					if (depth > (horizontal ? 0.022f : 0.02f)) {
						// body is the Block's own field, since the bridge has no body of its own.
						// Deactivating it and removing the block stops further triggers while the
						// bridge falls.
						body.setActive(false);
						FallingBridge.this.map.removeItem(this);
						fall = true;
						wobble = false;
					} else {
						// A new wobble starts only when none is running, so repeated light hits do
						// not restart it.
						if (!wobble) {
							ang = 90;
							wobble = true;
							wobblea = true;
						}
					}
				}
			}
			
			// The block's normal collision response still applies whether or not the bridge was
			// triggered.
			return super.hit(other, depth);
		}
		
		/**
		 * @see Block#toString()
		 */
		public String toString() {
			return "[FLIP BLOCK: "+super.toString()+"]"; 
		}
	}
	
}

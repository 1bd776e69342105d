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
 * A tube that forces the ball inside it
 *
 */
public class Tube extends Floor {
	/** The teleport sound */
	private static Sound noise;
	/** The texture to use */
	private static Texture texture;
	/** The shape of this item */
	private AABox box;
	/** The negated lower height of the tube */
	private float h;
	/** The GL list that renders the top */
	private int top;
	/** The x position of the centre of the tube */
	private float xp;
	/** The y position of the centre of the tube */
	private float yp;
	/** True if this tube is horizontal */
	private boolean horizontal;
	/** The map this tube is on */
	private Map map;
	/** The x coordinate of the tube */
	private float x;
	/** The y coordinate of the tube */
	private float y;
	/** The width of the tube */
	private float width;
	/** The height of the tube */
	private float height;
	/** The name of this tube */
	private String id;
	
	/**
	 * Initialise the tube element
	 * 
	 * @throws IOException Failed to find the texture or sound
	 */
	public static void init() throws IOException {
		// Shared statics; init() must run before any tube is created or drawn.
		noise = SoundStore.get().getOgg("res/sounds/teleport.ogg");
		texture = TextureLoader.get().getTextureLinear("res/tube.tga");
	}
	
	/**
	 * Create a new tube at a given position
	 * 
	 * @param id The ID of the floor tile
	 * @param map The map this tube is on
	 * @param x The x position of the tube in world coordinates
	 * @param y The y position of the tube in world coordinates
	 * @param width The x dimension of the tube in world coordinates
	 * @param height The y dimension in the tube in world coordinates
	 * @param h The lower height of the tube
	 * @throws IOException Failed to create the tube
	 */
	public Tube(String id, Map map, float x, float y, float width, float height, float h) throws IOException {
		super(id);
		
		// Direction comes from the longer side; the short side is forced to 1 unit.
		if (width > height) {
			this.horizontal = true;
			height = 1;
		} else {
			width = 1;
		}

		this.id = id;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.map = map;

		this.box = new AABox(x,y,width,height);
		// Stored negated; copy() negates again so the constructor sees the original value.
		this.h = -h;
		// Centre of the box; the tube mesh is built around the origin and moved here when drawn.
		this.xp = x + width / 2;
		this.yp = y + height / 2;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getBody()
	 */
	public Body getBody() {
		return null;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#createImpl()
	 */
	public void createImpl() {
		try {
			if (horizontal) {
				// Two thin walls 0.1 wide run just outside both long sides so the ball stays in
				// the tube.
				map.addItem(new Block(map, x, y-0.1f, width, 0.1f, 0.05f, 6, false));
				map.addItem(new Block(map, x, y+height, width, 0.1f, 0.05f, 6, false));
			} else {
				map.addItem(new Block(map, x-0.1f, y, 0.1f, height, 0.05f, 6, false));
				map.addItem(new Block(map, x+width, y, 0.1f, height, 0.05f, 6, false));
			}
		} catch (IOException e) {
			Log.log(e);
		}
		// Tube geometry is compiled once into a display list here and freed in destroy();
		// createImpl must run before rendering.
		top = GL11.glGenLists(1);
		GL11.glNewList(top,GL11.GL_COMPILE);
		if (horizontal) {
			renderHorizontal();
		} else {
			renderVertical();
		}
		GL11.glEndList();
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#destroy()
	 */
	public void destroy() {
		GL11.glDeleteLists(top,1);
	}

	/**
	 * @see org.newdawn.tilt.MapElement#getShape()
	 */
	public Shape getShape() {
		return box;
	}

	/**
	 * Render the tube running along the x axis
	 */
	public void renderHorizontal() {
		float dodge = 0f;
		float scale = 1f;
		float scale2 = scale;
		int segments = 10;
		float size = 0.6f;

		GL11.glBegin(GL11.GL_QUADS);
		
		float x1 = -(box.getWidth()/2);
		float x2 = (box.getWidth()/2);
		
		for (int i=0;i<segments;i++) {
			// Starting at PI and stepping a tenth of a turn, 10 quads close a full ring of radius
			// 0.6 round the axis.
			float angle1 = (float) (Math.PI + (i*(Math.PI*2/segments)));
			float angle2 = (float) (Math.PI + ((i+1)*(Math.PI*2/segments)));
			
			float y1 = (float) Math.cos(angle1) * size;
			float z1 = (float) Math.sin(angle1) * size;
			float y2 = (float) Math.cos(angle2) * size;
			float z2 = (float) Math.sin(angle2) * size;
			
			// Across the ring the texture spans 0 to 1, e.g. segment 3 maps 0.3 to 0.4; along the
			// length it repeats once per world unit.
			float ts = i*(1f/segments);
			float te = (i+1)*(1f/segments);
			
			
			GL11.glTexCoord2f(0,ts);
			GL11.glVertex3f(x1,y1,z1);
			GL11.glTexCoord2f(box.getWidth()*scale,ts);
			GL11.glVertex3f(x2,y1,z1);
			GL11.glTexCoord2f(box.getWidth()*scale,te);
			GL11.glVertex3f(x2,y2,z2);
			GL11.glTexCoord2f(0,te);
			GL11.glVertex3f(x1,y2,z2);
		}
		GL11.glEnd();
	}
	
	/**
	 * Render the tube running along the y axis
	 */
	public void renderVertical() {
		float dodge = 0f;
		float scale = 1f;
		float scale2 = scale;
		int segments = 10;
		float size = 0.6f;

		GL11.glBegin(GL11.GL_QUADS);
		
		float y1 = -(box.getHeight()/2);
		float y2 = (box.getHeight()/2);
		
		for (int i=0;i<segments;i++) {
			float angle1 = (float) (Math.PI + (i*(Math.PI*2/segments)));
			float angle2 = (float) (Math.PI + ((i+1)*(Math.PI*2/segments)));
			
			float x1 = (float) Math.cos(angle1) * size;
			float z1 = (float) Math.sin(angle1) * size;
			float x2 = (float) Math.cos(angle2) * size;
			float z2 = (float) Math.sin(angle2) * size;
			
			float ts = i*(1f/segments);
			float te = (i+1)*(1f/segments);
			
			
			GL11.glTexCoord2f(0,ts);
			GL11.glVertex3f(x1,y1,z1);
			GL11.glTexCoord2f(box.getHeight()*scale,ts);
			GL11.glVertex3f(x1,y2,z1);
			GL11.glTexCoord2f(box.getHeight()*scale,te);
			GL11.glVertex3f(x2,y2,z2);
			GL11.glTexCoord2f(0,te);
			GL11.glVertex3f(x2,y1,z2);
		}
		GL11.glEnd();
	}

	/**
	 * @see org.newdawn.tilt.MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
	}

	/**
	 * @see org.newdawn.tilt.MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
		GL11.glPushMatrix();
		// Culling is off so the inner faces seen through the open tube are also drawn.
		GL11.glDisable(GL11.GL_CULL_FACE);
		GL11.glDisable(GL11.GL_LIGHTING);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glColor4f(0,0,1,0.3f);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);

		GL11.glTranslatef(xp, yp, 0.6f);
		
		// Replaces the blue set above; the tube is drawn white at 0.9 alpha.
		GL11.glColor4f(1,1,1,0.9f);
		texture.bind();
		
		GL11.glCallList(top);
		
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		// Restores the half-alpha white and lighting and culling state expected by later elements.
		GL11.glColor4f(1,1,1,0.5f);
		GL11.glDisable(GL11.GL_BLEND);
		GL11.glEnable(GL11.GL_LIGHTING);
		GL11.glEnable(GL11.GL_CULL_FACE);
		GL11.glPopMatrix();
	}

	/**
	 * @see org.newdawn.tilt.MapElement#update(org.newdawn.tilt.GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
	}

	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball other, float depth) {
		if (other != null) {
			if (other.isDead()) {
				return true;
			}
		}
		
		// Always reports a hit, whether the ball is dead or not.
		return true;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		try {
			return new Tube(id, map, box.getX(), box.getY(), box.getWidth(), box.getHeight(), -h);
		} catch (IOException e) {
			Log.log(e);
		}
		
		// Returns null if building the copy throws.
		return null;
	}
}

package org.newdawn.tilt;

import java.io.IOException;
import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjLoader;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.util.Log;

/**
 * A switch in the map
 */
public class Switch extends MapElement {
	/** A constant to define red group */
	public static final int RED = 1;
	/** A constant to define blue group */
	public static final int BLUE = 2;
	/** The sound played when the switch is pressed */
	private static  Sound click;
	/** The model representing the switch */
	private static ObjModel model;
	/** The texture for the blue switch */
	private static Texture blueTexture;
	/** The texture for the blue switch when on */
	private static Texture blueTextureOn;
	/** The texture for the red switch */
	private static Texture redTexture;
	/** The texture for the red switch when on */
	private static Texture redTextureOn;
	/** The particle texture */
	private static Texture particle;
		
	/** The shape representing the switch */
	private Shape bounds;
	/** The radius of the pin */
	private float rad = 0.4f;
	/** The height of the switch */
	private float top = 0.6f;
	/** The bottom position of the switch */
	private float bottom = 0.0f;
	/** The x position of the switch */
	private float x;
	/** The y position of the switch */
	private float y;
	/** The map in which the switch sits */
	private Map map;
	/** True if the switch has been pressed */
	private boolean pressed;
	/** The texture of the switch */
	private Texture texture;
	/** The texture of the switch when pressed */
	private Texture textureOn;
	/** The body representing the switch for collision detection */
	private Body body;
	/** The group the switch is a part of */
	private int type;
	/** The temporary list of blocks for collision resolution */
	private ArrayList blocks = new ArrayList();

	/**
	 * Initialise the switch resources
	 * 
	 * @throws IOException Indicates a failure to load a resource
	 */
	static void init() throws IOException {
		click = SoundStore.get().getOgg("res/sounds/switchclick2.ogg");
		
		model = ObjLoader.loadObj("res/switch.obj");
		blueTexture = TextureLoader.get().getTextureLinear("res/blueswitch.tga");
		blueTextureOn = TextureLoader.get().getTextureLinear("res/blueswitch-on.tga");
		redTexture = TextureLoader.get().getTextureLinear("res/redswitch.tga");
		redTextureOn = TextureLoader.get().getTextureLinear("res/redswitch-on.tga");
		particle = TextureLoader.get().getTextureLinear("res/particle1.tga");
	}
	
	/**
	 * Create a new switch for the map
	 * 
	 * @param map The map this switch is created on
	 * @param x The x position of the switch
	 * @param y The y position of the switch
	 * @param type The group the switch belongs to 
	 * @throws IOException Indicates a failure to load a resource
	 */
	public Switch(Map map, float x, float y, int type) throws IOException {
		this.x = x;
		this.y = y;
		this.map = map;
		this.type = type;
		
		String typeName = "";
		
		// The textures are copied from the statics at construction, so init() must run before any
		// switch is created. Only RED and BLUE choose textures.
		if (type == RED) {
			typeName = "red";
			texture = redTexture;
			textureOn = redTextureOn;
		}
		if (type == BLUE) {
			typeName = "blue";
			texture = blueTexture;
			textureOn = blueTextureOn;
		}
		
		bounds = new Circle(x,y,rad);
		body = new Body(bounds);
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getBody()
	 */
	public Body getBody() {
		return body;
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
	 * @see org.newdawn.tilt.MapElement#getShape()
	 */
	public Shape getShape() {
		return bounds;
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#renderImpl(int, boolean)
	 */
	public void renderImpl(int delta, boolean reflection) {
		Texture.bindNone();
		
		// In the reflection pass only an unpressed switch is drawn, untextured; a pressed one
		// leaves no reflection.
		if (reflection) {
			if (!pressed) {
				GL11.glTranslatef(x,y,0);
				model.render();
				GL11.glTranslatef(-x,-y,0);
			}
			return;
		}
		
		float size = 1.0f;
		GL11.glEnable(GL11.GL_BLEND);
		
		if (!pressed) {
			texture.bind();
			// An unpressed switch uses its group texture darkened to 0.3 grey.
			GL11.glColor4f(0.3f,0.3f,0.3f,1.0f);
		} else {
			// A pressed switch first draws a tinted glow quad of side 2*size centred on it, at z
			// 0.01 just above the board.
			particle.bind();
			
			if (type == RED) {
				GL11.glColor4f(1.0f,0,0,0.8f);
			}
			if (type == BLUE) {
				GL11.glColor4f(0.0f,0,1,0.8f);
			}
			
			GL11.glBegin(GL11.GL_QUADS);
				GL11.glNormal3f(0,0,1);
				GL11.glTexCoord2f(0,0);
				GL11.glVertex3f(x - size, y - size, 0.01f);
			    GL11.glTexCoord2f(1,0);
			    GL11.glVertex3f(x + size, y - size, 0.01f);
			    GL11.glTexCoord2f(1,1);
			    GL11.glVertex3f(x + size, y + size, 0.01f);
			    GL11.glTexCoord2f(0,1);
			    GL11.glVertex3f(x - size, y + size, 0.01f);
			GL11.glEnd();
			
			// The on texture is blended with source factor one, and colour is reset to white so
			// the glow tint does not colour the model.
			GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
			GL11.glColor3f(1,1,1);
			textureOn.bind();
		}

		GL11.glTranslatef(x,y,0);
		model.render();
		GL11.glTranslatef(-x,-y,0);
		
		// Restores standard alpha blending and turns blending off so later elements start from
		// that state.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); 
		GL11.glDisable(GL11.GL_BLEND);
	}

	/**
	 * @see org.newdawn.tilt.MapElement#renderOtherImpl(int, boolean)
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#update(org.newdawn.tilt.GlobalEmitter, int, float, float)
	 */
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#hit(org.newdawn.tilt.Ball, float)
	 */
	public boolean hit(Ball ball, float depth) {
		// Pressing is one-way: only the first hit acts, and nothing here clears pressed again.
		if (!pressed) {
			pressed = true;
			click.playAsSoundEffect(0.7f, 0.8f);
			map.getElements(Block.class, blocks);
			for (int i=0;i<blocks.size();i++) {
				Block block = (Block) blocks.get(i);
				// Red switches send every type 3 block, and blue switches every type 4 block, to a
				// target z of 2.0.
				if (block.getType() == Block.RED) {
					if (type == RED) {
						block.setTargetZ(2.0f);
					}
				}
				if (block.getType() == Block.BLUE) {
					if (type == BLUE) {
						block.setTargetZ(2.0f);
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * @see org.newdawn.tilt.MapElement#copy(org.newdawn.tilt.Map)
	 */
	public MapElement copy(Map map) {
		try {
			// The copy is built from position and group only, so it starts unpressed.
			return new Switch(map,x,y,type);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}
}

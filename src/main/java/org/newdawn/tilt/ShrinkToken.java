package org.newdawn.tilt;

import java.io.IOException;
import java.util.StringTokenizer;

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

/**
 * An pending element for shrinking the ball
 * 
 */
public class ShrinkToken extends MapElement {
	/**
	 * The model loaded from file used to represent the token
	 */
	private static ObjModel model;
	/** The sound to play when collecting a token */
	private static Sound collect;
	/** The texture to use for the token */
	private static Texture texture;
	
	/**
	 * Initialise resources required by the tokens
	 * 
	 * @throws IOException Indicates a failure to load the relevant resources
	 */
	public static void init() throws IOException {
		// Shared by all shrink tokens; init must run before any token is rendered or collected.
		model = ObjLoader.loadObj("res/shrink.obj");
		collect = SoundStore.get().getOgg("res/sounds/shrink.ogg");
		texture = TextureLoader.get().getTextureLinear("res/shrink.tga");
	}
	
	/** The circle bounding this item */
	private Circle bounds;
	/** The x position of this element */
	private float x;
	/** The y position of this element */
	private float y;
	/** The current angle of rotation */
	private float zrot;
	/** The map this element is bound to */
	private Map map;
	/** The body created for this token */
	private Body body;
	/** The length of the shrink effect */
	private int effectLength = 10000;
	
	/**
	 * Create a new shrink token
	 * 
	 * @param map The map the element belongs to
	 * @param x The x position of the element to be created
	 * @param y The y position of the element to be created
	 * @param id The comma separated definition, optionally giving the effect length as second value
	 */
	public ShrinkToken(Map map, float x, float y, String id) {
		// The collision circle has radius 0.4 around the token's centre.
		bounds = new Circle(x,y,0.4f);
		this.x = x;
		this.y = y;
		// A random starting angle of up to 30 degrees keeps neighbouring tokens from spinning in
		// step.
		this.zrot = (float) (Math.random() * 30);
		this.map = map;
		
		body = new Body(bounds);
		
		StringTokenizer tokens = new StringTokenizer(id,",");
		// The first value, the type name, is skipped; an empty definition throws here, and a
		// second value that is not a number throws during parsing.
		tokens.nextToken();
		if (tokens.hasMoreTokens()) {
			effectLength = Integer.parseInt(tokens.nextToken());
		}
	}
	
	/**
	 * @see org.newdawn.tilt.MapElement#getBody()
	 */
	@Override
	public Body getBody() {
		return body;
	}
	
	/**
	 * @see MapElement#createImpl()
	 */
	@Override
	public void createImpl() {
	}
	
	@Override
	public void destroy() {
	}
	
	@Override
	public Shape getShape() {
		return bounds;
	}
	
	@Override
	public void renderImpl(int delta, boolean reflection) {
		GL11.glPushMatrix();
			GL11.glTranslatef(x,y,0.5f);
			GL11.glRotatef(zrot,0,0,1);
			Map.render(texture, model, null, !reflection);
		GL11.glPopMatrix();
	}

	@Override
	public void renderOtherImpl(int delta,boolean reflection) {
	}
	
	@Override
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		// Spins at 0.1 degrees per millisecond, so 100 degrees each second.
		zrot += delta*0.1f;
	}

	@Override
	public boolean hit(Ball ball, float depth) {
		collect.playAsSoundEffect(1.0f,1.0f);
		
		// The token is removed before the effect is applied, so it is collected only once.
		map.removeItem(this);
		// The effect length is passed straight to the ball, 10000 unless the definition gives
		// another value.
		ball.shrink(effectLength);
		
		return true;
	}
	
	@Override
	public MapElement copy(Map map) {
		// The definition is rebuilt with the current effect length so the copy keeps any custom
		// duration.
		return new ShrinkToken(map, this.x, this.y, "shrink,"+effectLength);
	}
}

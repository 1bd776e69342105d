package org.newdawn.tilt;

import static org.lwjgl.opengl.GL11.*;

import java.io.IOException;

import org.lwjgl.input.Mouse;
import org.newdawn.render.particles.ParticleEngine;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;
import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.state.GameState;
import org.newdawn.state.StateBasedGame;
import org.newdawn.state.transitions.FadeInTransition;
import org.newdawn.state.transitions.FadeOutTransition;
import org.newdawn.tilt.effect.ParticleEffect;
import org.newdawn.tilt.reg.PostListener;
import org.newdawn.tilt.util.FastTrig;

/**
 * A state asking the player to register, shown over a rotating map backdrop
 * 
 */
public class NagState implements GameState, PostListener {
	/** The ID of the state */
	public static final int ID = 32;
	
	/** The maximum jiggle rotation */
	private static final float LIMIT = 20.0f;
	
	/** The url to register to */
	private static String AUTH_URL = "http://www.game.example/register.php";
	/** The title image */
	private Texture title;
	/** The check mark image */
	private Texture check;
	/** The uncheck mark image */
	private Texture uncheck;
	
	/** The back option image */
	private Texture back;
	
	/** The get key option image */
	private Texture getKey;
	/** The enter key option image */
	private Texture enterKey;
	
	/** The OK key option image */
	private Texture okKey;
	
	/** The back option area */
	private MouseOverArea backArea;
	
	/** The get key option area */
	private MouseOverArea getKeyArea;
	
	/** The OK key option area */
	private MouseOverArea okKeyArea;
	
	/** The mouse over group providing the mouse over areas */
	private MouseOverGroup group;
	/** The currently selected option */
	private int selected; 
	/** The y index of the map being displayed */
	private int y = 5;
	/** The x index of the map being displayed */
	private int x;
	
	/** Rotation around x axis */
	private float rx = 0;
	/** Rotation around y axis */
	private float ry = 0;
	/** Flag indicating if reflections are rendered */
	private boolean reflections = true;

	/** True if the registration has been done */
	private boolean registered;
	/** The time left before the next map is shown */
	private int timer;
	/** The first line of the result */
	private String first;
	/** The second line of the result */
	private String second;
	/** The key we're trying */
	private String key;
	/** A message for the user */
	private String message;
	/** A jiggle angle */
	private float jiggle = 0.0f;
	/** An angle value */
	private float ang;
	
	/** A dud emitter */
	private TempEmitter emitter;
	/** The window being used */
	private LWJGLWindow window;
	/** True to check the click option */
	private boolean checked;
	/** An error (invalid key) */
	private boolean failed;
	/** The string we're accumulating for keys */
	private String register;
	
	/** The current map being displayed */
	private Map map;
	
	/** The colour to draw string shadows */
	private Color gray = new Color(0,0,0,0.5f);
	
	/**
	 * Create a new nag state
	 * 
	 * @param window The window being used
	 */
	public NagState(LWJGLWindow window) {
		this.window = window;
	}

	/**
	 * Render a single rectangle
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	private void renderRectangle(float x, float y, float width, float height)
	{
		// Corners go top-left, bottom-left, bottom-right, top-right, with texture v running from 0
		// at y down to 1 at y + height.
		glBegin(GL_QUADS);
			glTexCoord2f(0, 0);
			glVertex2f(x, y);
			glTexCoord2f(0, 1);
			glVertex2f(x, y + height);
			glTexCoord2f(1, 1);
			glVertex2f(x + width, y + height);
			glTexCoord2f(1, 0);
			glVertex2f(x + width, y);
		glEnd();
	}
	
	/**
	 * @see org.newdawn.state.GameState#init(org.newdawn.state.StateBasedGame)
	 */
	public void init(StateBasedGame game) throws IOException {
		title = TextureLoader.get().getTextureLinear("res/register.tga");
		back = TextureLoader.get().getTextureLinear("res/menu-quit.tga");
		check = TextureLoader.get().getTextureLinear("res/check.tga");
		uncheck = TextureLoader.get().getTextureLinear("res/uncheck.tga");
		getKey = TextureLoader.get().getTextureLinear("res/menu-register.tga");
		
		// These areas use the same 600x600 ortho space that render() draws in.
		backArea = new MouseOverArea(window,200,535,200,50);
		getKeyArea = new MouseOverArea(window,140,465,300,50);
		group = new MouseOverGroup("settings");
		group.addArea(getKeyArea);
		group.addArea(backArea);
		
		// The backdrop map needs an emitter to update against, and this one keeps no effects, so
		// the backdrop shows no particles.
		emitter = new TempEmitter();
	}

	/**
	 * @see org.newdawn.state.GameState#reinit(org.newdawn.state.StateBasedGame)
	 */
	public void reinit(StateBasedGame game) throws IOException {
	}
	
	/**
	 * @see org.newdawn.state.GameState#render(org.newdawn.state.StateBasedGame, int)
	 */
	public void render(StateBasedGame game, int delta) {
		// The 3D backdrop is drawn first so that the ortho text and options are drawn over it.
		renderMiniMap(delta);
		
		window.enterOrtho(600,600);

		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		glColor3f(1,1,1);
		
		String text = "If you enjoyed playing";
		// Centred in the 600-wide view, so text 400 wide gives xp = 100. The black copy, 3 pixels
		// right and down, is drawn first so the white text lands on top of its shadow.
		int xp = (600 - SharedUI.bigFontO.getWidth(text)) / 2;
		SharedUI.bigFontO.drawString(xp+3,53, text, Color.black);
		SharedUI.bigFontO.drawString(xp,50, text, Color.white);
		
		text = "why not register?";
		xp = (600 - SharedUI.bigFontO.getWidth(text)) / 2;
		SharedUI.bigFontO.drawString(xp+3,93, text, Color.black);
		SharedUI.bigFontO.drawString(xp,90, text, Color.white);
		
		text = "Loads more levels are";
		xp = (600 - SharedUI.bigFontO.getWidth(text)) / 2;
		SharedUI.bigFontO.drawString(xp+3,153, text, Color.black);
		SharedUI.bigFontO.drawString(xp,150, text, Color.white);

		text = "only a few clicks away!";
		xp = (600 - SharedUI.bigFontO.getWidth(text)) / 2;
		SharedUI.bigFontO.drawString(xp+3,193, text, Color.black);
		SharedUI.bigFontO.drawString(xp,190, text, Color.white);
		
		text = "Thanks for the support!";
		xp = (600 - SharedUI.bigFontO.getWidth(text)) / 2;
		SharedUI.bigFontO.drawString(xp+3,443, text, Color.black);
		SharedUI.bigFontO.drawString(xp,440, text, Color.white);
		
		// The base brightness is 0.75, and the area's value raises it while the option is hovered.
		float col = 0.75f+getKeyArea.getValue();
		glColor3f(col,col,col);
		getKey.bind();
		renderRectangle(210,460,256,128);
		
		col = 0.75f + backArea.getValue();
		glColor3f(col,col,col);
		back.bind();
		renderRectangle(255,530,128,128);
		
		glColor3f(1,1,1);
		glDisable(GL_BLEND);
		
		window.leaveOrtho();
	}

	/**
	 * Render the map backdrop
	 * 
	 * @param delta The delta time between frames
	 */
	private void renderMiniMap(int delta) {
		// Resets the modelview and pushes the scene 40 units back, so the backdrop is not affected
		// by transforms left from earlier drawing.
		glLoadIdentity();
		glTranslatef(0,0,-40);
		
		glEnable(GL_LIGHTING);
		int x = 0;
		int y = 0;
		float width = map.getMaxX() - map.getMinX();
		float height = map.getMaxY() - map.getMinY();
		// These offsets move the map's centre to the origin. For example, minX 0 and maxX 10 give
		// an offset of -5.
		float offsetx = -map.getMinX() - (width/2);
		float offsety = -map.getMinY() - (height/2);
		
		// The rotations come before the translate, so the tilt pivots about the map's centre
		// rather than its corner.
		glRotatef(ry, 0, 1, 0);
		glRotatef(rx, 1, 0, 0);
		glTranslatef(offsetx,offsety,0);
		
		map.renderFloor(delta);

		if (reflections) {
			glEnable(GL_BLEND);
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
			glColor4f(1,1,1,0.5f);
			// Mirroring in z flips the winding, so front faces are culled and the depth test is
			// reversed while the reflection is drawn.
			glScalef(1,1,-1);
			
			glCullFace(GL_FRONT);
			glDepthFunc(GL_GEQUAL);
			map.renderBits(delta, true);
			// A second -1 z scale undoes the mirror before the normal pass.
			glScalef(1,1,-1);
		}
		
		// The normal cull and depth state is restored whether or not the reflection pass ran.
		glCullFace(GL_BACK);
		glDepthFunc(GL_LEQUAL);
		
		glDisable(GL_BLEND);

		glColor3f(1,1,1);
		map.renderBits(delta, false);
		
		glColor3f(1,1,1);
		map.renderFloorOther(delta);
	}

	/**
	 * Draw a string centered on the screen at a predefined location
	 * 
	 * @param y The y position to draw the string at
	 * @param str The string to be draw
	 */
	private void drawString(int y, String str) {
		int x = (600-SharedUI.smallFontO.getWidth(str)) / 2;
		SharedUI.smallFontO.drawString(x+3, y+3, str, gray);
		SharedUI.smallFontO.drawString(x,y,str,Color.white);
	}

	/**
	 * Go to the next map in the list
	 */
	public void nextMap() {
		// The previous copy is released before it is replaced.
		if (map != null) {
			map.destroy();
		}
		
		// Steps along x in the current row. When two x positions in a row are both empty, it moves
		// to x = 0 of the next row, wrapping from row 8 back to row 5. At least one map must exist
		// in rows 5 to 8, or this loop never ends.
		x++;
		while (MapStore.getMap(x,y) == null) {
			x++;
			if (MapStore.getMap(x,y) == null) {
				y++;
				if (y > 8) {
					y = 5;
				}
				x = 0;
			}
		}
		
		// Only the copy is created, updated and destroyed here, never the map held by MapStore.
		map = MapStore.getMap(x,y).copy();
		map.create();
		
		// Each map stays up until 6000 units of delta have elapsed.
		timer = 6000;
	}
	
	/**
	 * @see org.newdawn.state.GameState#update(org.newdawn.state.StateBasedGame, int)
	 */
	public void update(StateBasedGame game, int delta) {
		// jiggle grows by 0.0015 per unit of delta, so rx and ry trace a circle of radius LIMIT
		// (20). One full sway takes about 4189 units of delta.
		jiggle += delta * 0.0015f;
		rx = ((float) FastTrig.cos(jiggle)) * LIMIT;
		ry = ((float) FastTrig.sin(jiggle)) * LIMIT;
		
		// Strictly below zero, so a timer at exactly 0 waits one more update.
		timer -= delta;
		if (timer < 0) {
			nextMap();
		}
		
		int oldSelected = selected;
		// getKeyArea is tested after backArea, so if both report the mouse, option 1 wins.
		selected = 0;
		if (backArea.considerMouse(delta)) {
			selected = 3;
		}
		if (getKeyArea.considerMouse(delta)) {
			selected = 1;
		}
		
		// The hover sound plays only on moving onto an option, not on leaving one.
		if ((oldSelected != selected) && (selected != 0)) {
			SharedUI.playOver();
		}
		
		// The backdrop map is updated with the same tilt that the camera rotation shows.
		map.update(emitter, delta, rx, ry);
		group.update();
		if (TiltController.buttonPressed()) {
			selectOption(game);
		}
		
		// Drains every queued mouse event. Events with button -1 are movement only, and only
		// presses, not releases, pick an option.
		while (Mouse.next()) {
			if (Mouse.getEventButton() >= 0) {
				if (Mouse.getEventButtonState()) {
					selectOption(game);
				}
			}
		}
	}
	
	/**
	 * A temporary emitter that does nothing
	 * 
	 */
	public class TempEmitter extends GlobalEmitter {
		
			public TempEmitter() throws IOException {
				super();
			}
			
			public void addEffect(ParticleEffect effect) {
			}
			
			/**
			 * Never returns -1, the "none free" value that PowerPill checks for. addEffect keeps
			 * nothing, so no effect is driven through this emitter.
			 */
			public int getParticle(ParticleEffect effect, int life) {
				return 1;
			}
			
			public void init(ParticleEngine engine) {
				
			}
			
			public void render(int delta) {
				
			}
			
			public void reset() {
				
			}
			
			public void update(int delta, ParticleEngine engine) {
				
			}
			
			public void update(int delta) {
				
			}

			public void updateParticle(int index, int delta,
					ParticleEngine engine, int life) {
			}
	}
	
	/**
	 * Mark the current option as the selected one
	 * 
	 * @param game The game of which this state is part
	 */
	private void selectOption(StateBasedGame game) {
		// 1 is the get-key option and 3 is back. With 0 (nothing hovered) a press does nothing.
		if (selected == 1) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			game.changeToState(RegisterState.ID,new FadeOutTransition(Color.white),new FadeInTransition(Color.white));
			return;
		}
		if (selected == 3) {
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			Tilt.exit();
			return;
		}
	}

	/**
	 * @see org.newdawn.state.GameState#enterState(org.newdawn.state.StateBasedGame)
	 */
	public void enterState(StateBasedGame game) {
		// Frees the pointer so it can reach the options.
		Mouse.setGrabbed(false);
		
		group.reset();
		// A new backdrop map is loaded on every entry. The angles are set here so that a render
		// before the first update still shows the current tilt.
		nextMap();
		
		rx = ((float) FastTrig.cos(jiggle)) * LIMIT;
		ry = ((float) FastTrig.sin(jiggle)) * LIMIT;
	}

	/**
	 * @see org.newdawn.state.GameState#leaveState(org.newdawn.state.StateBasedGame)
	 */
	public void leaveState(StateBasedGame game) {
	}

	/**
	 * @see org.newdawn.tilt.reg.PostListener#failed()
	 */
	public void failed() {
		failed = true;
		message = "Failed to Register";
	}

	/**
	 * @see org.newdawn.tilt.reg.PostListener#reportLine(java.lang.String)
	 */
	public void reportLine(String line) {
		// Lines are taken in order. The first two are held, and the third marks the registration
		// done and saves all of them together with key. Every later line saves again, overwriting
		// webname. The message reads "Success!" after any line, including the first.
		if (first == null) {
			first = line;
		} else if (second == null) {
			second = line;
		} else {
			registered = true;
			Configuration.prefs.putString("r3", key);
			Configuration.prefs.putString("r1", first);
			Configuration.prefs.putString("r2", second);
			Configuration.prefs.putString("webname", line);
			Configuration.prefs.save();
		}
		message = "Success!";
	}
}

package org.newdawn.tilt;

import static org.lwjgl.opengl.GL11.*;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL12;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;
import org.newdawn.render.util.Tuple4;
import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.state.GameState;
import org.newdawn.state.StateBasedGame;
import org.newdawn.state.transitions.FadeInTransition;
import org.newdawn.state.transitions.FadeOutTransition;
import org.newdawn.tilt.balls.BallType;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.util.FastTrig;

/**
 * A menu state to allow the user to select a level and the ball to play
 * with. The levels are displayed as a pyramid of tokens.
 * 
 * @see StateBasedGame
 * @see GameState
 */
public class LevelSelectState implements GameState {
	/**
	 * A representatio of a token in the selection cloud. 
	 */
	private class MapToken {
		/** X coordinate of the token */
		public int x;
		/** Y coordinate of the token */
		public int y;
		/** The name of the map associated with the token */
		public String name;
		/** A property required to access the token */
		public String prop;
		/** True if the level exists */
		public boolean exists;
		/** True if the level is complete */
		public boolean complete;
		/** True if the level is on target */
		public boolean ontarget;
		/** True if the level is accessible */
		public boolean accessible;
		
		/**
		 * Create a new map token
		 * 
		 * @param x The x coordinate of the token
		 * @param y The y coordinate of the token
		 * @param name The name of the map associated with the level
		 * @param prop The property that needs to be in the ownership
		 * of the player before they can access this token.
		 */
		public MapToken(int x, int y, String name, String prop) {
			this.x = x;
			this.y = y;
			this.name = name;
			this.prop = prop;
		}
	}
	
	/**
	 * A prompted event. This is just a message rendered on screen.
	 */
	private abstract class Event {
		/** The indiciation that we're moving the message in */
		private final int IN = 1;
		/** The indiciation that we showing the message */
		private final int SHOW = 2;
		/** The indiciation that we're moving the message out */
		private final int OUT = 3;
		
		/** The first line of text */
		public String line1;
		/** The second line of text */
		public String line2;
		/** The offset currently being used */
		private float value;
		/** The icon to render */
		private Texture tex;
		/** The current window offset */
		private float offset;
		/** The timer recording how long we've been in this state */
		private int timer;
		/** The current state */
		private int state;
		/** The number of millis to pause while showing */
		private int viewPause = 3500;
		/** The number of stars that must be collectged to trigger this event */
		private int target;
		
		/**
		 * Create a new event
		 * 
		 * @param target The starts that must be collected in order to trigger
		 * this event
		 * @param line1 The first line of text to show
		 * @param line2 The second line of text to show
		 * @param tex The icon to show
		 */
		public Event(int target, String line1, String line2, Texture tex) {
			this.line1 = line1;
			this.line2 = line2;
			this.tex = tex;
			this.target = target;
			
			reset();
		}
		
		/**
		 * Get the number of stars required to trigger this event
		 * 
		 * @return The number of stars required to trigger this event
		 */
		public int getTarget() {
			return target;
		}
		
		/**
		 * Reset the visual state of the event. Need to do this again to ensure
		 * another presentation
		 */
		public void reset() {
			// Starting 200 pixels beyond the right edge keeps the whole box off screen before it
			// slides in at one pixel per millisecond of delta.
			offset = Display.getDisplayMode().getWidth()+200;
			state = IN;
		}
		
		/**
		 * Update the internal state of the messgae
		 * 
		 * @param delta The amount of time thats passed since last update
		 * @return True if the event has finished display
		 */
		public boolean update(int delta) {
			// The timer runs in every phase but is zeroed on entering SHOW and OUT, so in SHOW it
			// measures only the pause time.
			timer += delta;
			
			if (state == IN) {
				offset -= delta;
				if (offset < 0) {
					offset = 0;
					state = SHOW;
					timer = 0;
				}
			}
			// The three checks are not chained with else, so one update can carry through more
			// than one phase on the same frame.
			if (state == SHOW) {
				if (timer > viewPause) {
					timer = 0;
					state = OUT;
				}
			}
			if (state == OUT) {
				offset -= delta;
				// Once the message has slid fully past the left edge (screen width plus a 200
				// pixel margin), the offset is clamped and the event ends; action runs exactly
				// once on that frame.
				if (offset < -(Display.getDisplayMode().getWidth()+200)) {
					offset = -(Display.getDisplayMode().getWidth()+200);
					action();
					
					// Double check that the new maps that should be opened are opened
					regen(starCount);
					
					return true;
				}
			}
			
			return false;
		}
		
		/**
		 * Called when the message has finished display. This method can be 
		 * used to apply any effects that the message was shower for.
		 */
		public abstract void action();
		
		/**
		 * Render the message into the screen
		 */
		public void render() {
			glTranslatef(offset,0,0);
			glColor4f(1,1,0,0.6f);
			renderRectangle(150,150,400,190);
			
			glColor4f(0.5f,0.5f,0,1f);
			renderRectangle(150,150,400,4);
			renderRectangle(150,340,400,4);
			renderRectangle(150,150,4,194);
			renderRectangle(550,150,4,194);
			
			glColor4f(1,1,0,1f);
			renderRectangle(151,151,400,2);
			renderRectangle(151,341,400,2);
			renderRectangle(151,151,2,192);
			renderRectangle(551,151,2,192);
			
			int xp = 150+(400 - SharedUI.bigFontO.getWidth(line1)) / 2;
			SharedUI.bigFontO.drawString(xp+3, 203, line1,gray);
			SharedUI.bigFontO.drawString(xp, 200, line1,Color.white);
			xp = 150+(400 - SharedUI.bigFontO.getWidth(line2)) / 2;
			SharedUI.bigFontO.drawString(xp+3, 333, line2,gray);
			SharedUI.bigFontO.drawString(xp, 330, line2,Color.white);
			
			tex.bind();
			int xo = 350 - (tex.getImageWidth() / 2);
			int yo = 250 - (tex.getImageHeight() / 2); 
			glBegin(GL_QUADS);
				glTexCoord2f(0,0);
				glVertex2f(xo,yo);
				
				// The vertical extent uses the image width and the horizontal extent uses the
				// image height; the quad is only square-correct for square icons.
				glTexCoord2f(0,tex.getHeight());
				glVertex2f(xo,yo+tex.getImageWidth());

				glTexCoord2f(tex.getWidth(),tex.getHeight());
				glVertex2f(xo+ tex.getImageHeight(),yo+tex.getImageWidth());

				glTexCoord2f(tex.getWidth(),0);
				glVertex2f(xo+ tex.getImageHeight(),yo);
			glEnd();
		}
	}
	
	/** The ID given to this state */
	public static final int ID = 8;
	
	/** The number of rows of maps */
	private static final int ROWS = 11;
	
	/** A buffer used to construct the lighting parameters */
	private FloatBuffer buffer = BufferUtils.createFloatBuffer(4);
	/** A second buffer used to construct the lighting parametes */
	private FloatBuffer mcolor = BufferUtils.createFloatBuffer(4);
	/** A third buffer used to construct the lighting parametes */
	private FloatBuffer mcolor2 = BufferUtils.createFloatBuffer(4);
	/** The position of the first static light */
	private FloatBuffer pos1 = new Tuple4(0.5f,0.2f,0.5f,0).toFloatBuffer();
	/** The specular of the first static light */
	private FloatBuffer spec1 = new Tuple4(0.2f,0.2f,0.2f, 1).toFloatBuffer();
	/** The position of the second static light */
	private FloatBuffer pos2 = new Tuple4(-0.5f,-0.2f, -0.5f,0).toFloatBuffer();
	/** The specular of the second static light */
	private FloatBuffer spec2 = new Tuple4(0.2f,0.2f,0.2f,1).toFloatBuffer();
	
	/** The window context the game is active in */
	private LWJGLWindow window;
	/** The title graphic */
	private Texture title;
	/** The back graphic */
	private Texture back;
	/** The level region graphic */
	private Texture level;
	/** The star graphic */
	private Texture star;
	/** The mouse over detector for the back menu */
	private MouseOverArea backArea;
	/** The currently selected menu item */
	private int selected;
	/** A mapping of on screen areas to map selection tokens */
	private HashMap areaToMap = new HashMap();
	/** The area defining the region of a map token */
	private ArrayList circles = new ArrayList();
	/** The x coord of the currently selected map token */
	private int selectedx;
	/** The y coord of the currently selected map token */
	private int selectedy;
	/** The details of the currently selected map */
	private Map selectedMap;
	/** The property that the selected map should require */
	private String selectedProp;
	/** The in game state we change the map on */
	private InGameState ingame;
	/** The file reference to the current map */
	private String selectedMapFile = "";
	/** True if the current selection was done by a controller */
	private boolean selectedSetByController;
	/** The main area of text to display */
	private String maintext = null;
	/** The map selected */
	private Map map;
	/** The secondary information on the page */
	private String text = null;
	/** True if the current map is available to play */
	private boolean available;
	/** The current rotation */
	private float rot;
	/** The cheat to make all the maps accessible */
	private boolean blastOn = false;
	/** The array of map tokens displayed */
	private MapToken[][] tokens = new MapToken[20][20];
	/** The number of stars collectged */
	private int starCount;
	/** A simple gray color */
	private Color gray = new Color(0,0,0,0.3f);
	/** The message describing how many stars have been collected */
	private String starCountMessage = "";
	/** True if we've got enough stars to open the 3.0 level */
	private boolean hasEnoughStars30;
	/** True if we've got enough stars to open the 3.1 level */
	private boolean hasEnoughStars31;
	/** True if we've got enough stars to open the 4.1 level */
	private boolean hasEnoughStars41;
	/** True if we've got enough stars to open the 4.2 level */
	private boolean hasEnoughStars42;
	/** True if the 3.0 level has been opened already */
	private boolean opened30;
	/** True if the 3.1 level has been opened already */
	private boolean opened31;
	/** True if the 4.1 level has been opened already */
	private boolean opened41;
	/** True if the 4.2 level has been opened already */
	private boolean opened42;
	/** The select box graphic */
	private Texture box;
	/** The current rotation amount */
	private float ballRot;
	/** The mouse over areas for selecting balls */
	private MouseOverArea[] ballAreas = new MouseOverArea[10];
	/** The currently selected ball */
	private int selectedBall = -1;
	/** The last ball that was under the mouse pointer */
	private int lastSelectedBall = -1;
	/** The value used for displaying how long the last ball was under the mouse */
	private float ballSelectGUIValue;
	/** The ball in use by the player */
	private int ballInUse = 3;
	/** The set of available balls */
	private boolean[] availableBalls = new boolean[7];
	/** The star count seen the last time the display was regenerated */
	private int lastStarCount;
	/** The set of pending events triggered by the player collecting stars */
	private ArrayList events = new ArrayList();
	/** The current envent being displayed */
	private Event currentEvent;
	/** The icon used to indicate a new level event */
	private Texture levelIcon;
	/** The events available for the player */
	private Event[] preDef = new Event[50];
	/** The current counter increasing with time */
	private float count;
	
	/**
	 * Create a new state initialising the view from couple of simple details
	 * 
	 * @param ingame The in game state that we'll apply maps onto
	 * @param window The window context
	 */
	public LevelSelectState(InGameState ingame, LWJGLWindow window) {
		this.window = window;
		this.ingame = ingame;
	}
	
	/**
	 * Configure the lighting used during menu interaction
	 */
	private void configureLighting() {
		// setup some ambient lighting
		float ambient = 0.2f;
		buffer.put(ambient).put(ambient).put(ambient).put(1);
		buffer.flip();
		glLightModel(GL_LIGHT_MODEL_AMBIENT, buffer);

		mcolor.put(1).put(1).put(1).put(1);
		mcolor.flip();
		glMaterial(GL_FRONT, GL_SPECULAR, mcolor);

		mcolor2.put(0).put(0).put(0).put(1);
		mcolor2.flip();
		glMaterial(GL_FRONT, GL_EMISSION, mcolor2);
		glColorMaterial(GL_FRONT, GL_AMBIENT_AND_DIFFUSE);
		glEnable(GL_COLOR_MATERIAL);

		glLight(GL_LIGHT0, GL_POSITION, pos1);
		glLight(GL_LIGHT0, GL_SPECULAR, spec1);
		glEnable(GL_LIGHT0);

		glLight(GL_LIGHT1, GL_POSITION, pos2);
		glLight(GL_LIGHT1, GL_SPECULAR, spec2);
		glEnable(GL_LIGHT1);
		
		glEnable(GL12.GL_RESCALE_NORMAL);
	}
	
	/**
	 * Add a new circle to the list of map selection tokens
	 * 
	 * @param x The x coordinate of the new token
	 * @param y The y coordinate of the new token
	 * @param prop The name of the property required to render this token
	 */
	private void addCircle(int x, int y, String prop) {
		// Row y has y+1 tokens, except that rows past 8 lose 2 and rows past 9 lose 2 more. For
		// example row 9 holds 8 tokens and row 10 holds 7. The same formula is repeated in init,
		// drawLevelIcon and render and must stay in step.
		int total = y+1;
		if (y > 8) {
			total -= 2;
		}
		if (y > 9) {
			total -= 2;
		}
		
		// The row is centred on x=300 in the 600-wide ortho space. For row 2, total is 3, so xp =
		// 300-96 = 204.
		int xp = 300 - ((total*64)/2);

		// The hit circle has a radius of 20 and is centred in the 64x64 icon that drawLevelIcon
		// draws at the same xp+x*64, 70+y*32.
		Circle circle = new Circle(xp+x*64+32, 70+y*32+32, 20);
		MapToken token = new MapToken(x,y, "maps/level-"+x+"-"+y+".svg", prop);
		areaToMap.put(circle, token);
		circles.add(circle);
		// The tokens grid is 20x20, so any x or y passed here must stay below 20. The exists,
		// accessible, complete and onTarget checks guard only against negatives.
		tokens[x][y] = token;
	}
	
	/**
	 * @see org.newdawn.state.GameState#init(StateBasedGame)
	 */
	public void init(StateBasedGame game) throws IOException {
		lastStarCount = (int) Configuration.getGlobalValue("lastStarCount", 0);
		
		title = TextureLoader.get().getTextureLinear("res/chooselevel.tga");
		back = TextureLoader.get().getTextureLinear("res/backtomenu.tga");
		level = TextureLoader.get().getTextureLinear("res/levelbox.tga");
		star = TextureLoader.get().getTextureLinear("res/star.tga");
		box = TextureLoader.get().getTextureLinear("res/select.tga");
		levelIcon = TextureLoader.get().getTextureLinear("res/balls/levelicon.tga");
		backArea = new MouseOverArea(window,200,530,200,50);
		
		for (int y=0;y<ROWS;y++) {
			int total = y+1;
			if (y > 8) {
				total -= 2;
			}
			if (y > 9) {
				total -= 2;
			}
			
			for (int x=0;x<total;x++) {
				addCircle(x,y,null);
			}
		}

		// These four hidden tokens sit past the end of their rows and carry a non-null prop. The
		// mouse code accepts them only once the matching hasEnoughStars flag is set, and render
		// draws them only then.
		addCircle(3,0,"hidden1");
		addCircle(3,1,"hidden2");
		addCircle(4,1,"hidden3");
		addCircle(4,2,"hidden4");
		
		// The current accessibility is captured at start-up so that regen only announces hidden
		// levels that open during this session.
		opened30 = MapStore.isAccessible(3,0);
		opened31 = MapStore.isAccessible(3,1);
		opened41 = MapStore.isAccessible(4,1);
		opened42 = MapStore.isAccessible(4,2);
		
		glEnable(GL_LIGHTING);
		configureLighting();
		
		for (int i=0;i<7;i++) {
			ballAreas[i] = new MouseOverArea(window,80+(i*65),475,50,50);
		}
		
		preDef[0] = new Event(15, "You unlocked the", Ball.renderers[1].getName()+"!", Ball.rendererIcons[1]) {
			public void action() {
				Configuration.setBallAvailable(1);
			}
		};
		preDef[1] = new Event(20, "You found a Bonus Level!", "Now find the entrance!", levelIcon) {
			public void action() {}
		};
		preDef[2] = new Event(25, "You unlocked the", Ball.renderers[0].getName()+"!", Ball.rendererIcons[0]) {
			public void action() {
				Configuration.setBallAvailable(0);
			}
		};
		preDef[3] = new Event(35, "You unlocked the", Ball.renderers[4].getName()+"!", Ball.rendererIcons[4]) {
			public void action() {
				Configuration.setBallAvailable(4);
			}
		};
		preDef[4] = new Event(45, "You unlocked the", Ball.renderers[5].getName()+"!", Ball.rendererIcons[5]) {
			public void action() {
				Configuration.setBallAvailable(5);
			}
		};
		preDef[5] = new Event(55, "You unlocked the", Ball.renderers[6].getName()+"!", Ball.rendererIcons[6]) {
			public void action() {
				Configuration.setBallAvailable(6);
			}
		};
		preDef[6] = new Event(60, "You unlocked the", Ball.renderers[2].getName()+"!", Ball.rendererIcons[2]) {
			public void action() {
				Configuration.setBallAvailable(2);
			}
		};
		preDef[7] = new Event(30, "You found a Bonus Level!", "Now find the entrance!", levelIcon) {
			public void action() {}
		};
		preDef[8] = new Event(40, "You found a Bonus Level!", "Now find the entrance!", levelIcon) {
			public void action() {}
		};
		preDef[9] = new Event(50, "You found a Bonus Level!", "Now find the entrance!", levelIcon) {
			public void action() {}
		};
	}
	
	/**
	 * @see org.newdawn.state.GameState#reinit(StateBasedGame)
	 */
	public void reinit(StateBasedGame game) throws IOException {
	}
	
	/**
	 * A helper method to render a rectangle on screen
	 * 
	 * @param x The x location to render the ractangle at
	 * @param y The y location render the rectangle at
	 * @param width The width of the rectangle to render
	 * @param height The height of the rectangle to render
	 */
	private void renderRectangle(float x, float y, float width, float height) {
		glBegin(GL_QUADS);
			glTexCoord2f(0,0);
			glVertex2f(x,y);
	
			glTexCoord2f(0,1);
			glVertex2f(x,y+height);

			glTexCoord2f(1,1);
			glVertex2f(x+width,y+height);

			glTexCoord2f(1,0);
			glVertex2f(x+width,y);
		glEnd();
	}
	
	/**
	 * Draw a specific level icon, this could be a target, accessible, inaccessible or
	 * not available depending on the level and the configuration.
	 * 
	 * @param x The x coodrinate of the icon 
	 * @param y The y coordinate of the icon
	 */
	private void drawLevelIcon(int x, int y) {
		int total = y+1;
		if (y > 8) {
			total -= 2;
		}
		if (y > 9) {
			total -= 2;
		}
		
		int xp = 300 - ((total*64)/2);
		
		level.bind();
		glColor4f(1,1,1,1);
		
		if (complete(x,y)) {
			glColor4f(0,1,0,1);
		}
		
		// Besides colouring the icon, these branches fill in map, maintext, text and available for
		// the selected token. render clears those fields before the loop and reads them after it,
		// so the icon loop must run before the info bar is drawn.
		if (!exists(x,y)) {
			glColor4f(1,1,1,0.1f);
			if ((x == selectedx) && (y == selectedy)) {
				glColor4f(1,1,1,0.3f);
				map = selectedMap;
				maintext = "Unavailable in Demo";
				text = "Click to View, Register to Play";
			}
		} else if (!accessible(x,y) && !blastOn) {
			glColor4f(1,0,0,0.6f);
			if ((x == selectedx) && (y == selectedy)) {
				map = selectedMap;
				maintext = selectedMap.getName();
				text = "complete the level above to unlock";
				// A non-null prop marks one of the hidden tokens, and those open through a secret
				// exit rather than by completing the level above.
				if (selectedProp != null) {
					text = "find the secret exit to play!";
				}
				available = false;	
				glColor4f(0.8f,0f,0f,0.6f);
			}
		} else if (selectedMap != null) {
			if ((x == selectedx) && (y == selectedy)) {
				glColor4f(1,1,0,1);
				map = selectedMap;
				maintext = selectedMap.getName();
				if (onTarget(x,y)) {
					text = "click to play";
				} else {
					if (!complete(x, y)) {
						glColor4f(1,1,0.3f,1);
					}
					text = "can you complete on target?";				
				}
				available = true;
			}
		}
	
		renderRectangle(xp+x*64,70+y*32,64,64);
		if (onTarget(x,y)) {
			star.bind();
			glColor3f(1,1,1);
			renderRectangle(xp+x*64+14,80+y*32,34,34);
			Texture.bindNone();
		}
	}
	
	/**
	 * @see org.newdawn.state.GameState#render(StateBasedGame, int)
	 */
	public void render(StateBasedGame game, int delta) {
		// This is the horizontal margin of the 600-wide ortho area in a wider window; the info bar
		// is stretched by it on both sides to reach the window edges.
		int resXOffset = (window.getWidth()-600)/2;

		if (selectedBall == -1) {
			ballSelectGUIValue = 0;
		} else {
			// The highlight grows only while the same available ball stays under the pointer; a
			// change of ball or an unavailable ball restarts it from zero.
			if (lastSelectedBall == selectedBall) {
				if (availableBalls[selectedBall]) {
					ballSelectGUIValue += delta * 0.01f;
				} else {
					ballSelectGUIValue = 0;
				}
			} else {
				ballSelectGUIValue = 0;
			}
		}
		lastSelectedBall = selectedBall;
		
		window.enterOrtho(600,600);
		
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

		// Exactly 64 stars triggers the ring of 18 stars (every 20 degrees) circling at radius
		// 250, rotated over time by count.
		if (getStarCount() == 64) {
			float radius = 250;

			for (int angle=0;angle<360;angle+=20) {
				float xp = (float) (FastTrig.cos(Math.toRadians(angle+count)) * radius);
				float yp = (float) (FastTrig.sin(Math.toRadians(angle+count)) * radius);
				
				star.bind();
				glColor4f(1,1,1,0.5f);
				renderRectangle(300-(34/2)+xp,300-(34/2)+yp,34,34);
				Texture.bindNone();
			}
		}
		
		glColor3f(1,1,1);
		box.bind();
		for (int i=0;i<7;i++) {
			if ((selectedBall == i) || (i == ballInUse)) {
				float v = ballSelectGUIValue;
				if (i == ballInUse) {
					// The ball in use is forced to v=100, so its box is fully opaque at the
					// maximum 8 pixel growth.
					v = 100;
				}
				glColor4f(1,1,0,Math.min(1,0.5f+v));
				float offset = Math.min(8,v*5);
				renderRectangle(80+(i*65)-offset,475-offset,50+(offset*2),50+(offset*2));
			} else {
				glColor4f(1,1,1,0.5f);
				renderRectangle(80+(i*65),475,50,50);
			}
		}
		
		window.leaveOrtho();
		glEnable(GL_LIGHTING);
		
		ballRot += delta * 0.1f;
		
		for (int i=0;i<7;i++) {
			if (availableBalls[i]) {
				// Scaling by 600/display height keeps the 3D balls aligned with the 600x600 ortho
				// boxes drawn above them. Each ball is spaced 1.8 units apart, starting at -5.4.
				float yd = 600f / Display.getDisplayMode().getHeight();
				glLoadIdentity();
				glScalef(yd, yd, 1.0f);
				glTranslatef(-5.4f+(1.8f*i),-5.5f,-20.0f);
				glRotatef(ballRot*2, 0, 1, 0);
				glRotatef(ballRot*0.5f, 0, 0, 1);
								
				BallType renderer = Ball.renderers[i];
				
				renderer.preBall();
				if (ballInUse == i) {
					glDisable(GL_BLEND);
					Map.render(renderer.getTexture(), renderer.getModel(), null, true, 1.06f);
				} else {
					glEnable(GL_BLEND);
					glColor4f(1,1,1,0.2f);
					renderer.getTexture().bind();
					renderer.getModel().render();
				}
				renderer.postBall();
			}
		}
		
		window.enterOrtho(600,600);
		glColor4f(1,1,1,1);
		
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

		title.bind();
		renderRectangle(50,-25,512,128);
		
		float col = 0.75f + backArea.getValue();
		glColor3f(col,col,col);
		back.bind();
		renderRectangle(185,540,256,64);
		
		// These fields are per-frame outputs of drawLevelIcon and are reset so that nothing
		// lingers once the selection is gone.
		map = null;
		maintext = null;
		text = null;
		available = false;
		
		for (int y=0;y<ROWS;y++) {
			int total = y+1;
			if (y > 8) {
				total -= 2;
			}
			if (y > 9) {
				total -= 2;
			}
			
			for (int x=0;x<total;x++) {
				drawLevelIcon(x,y);
			}
		}
		
		if (hasEnoughStars30) {
			drawLevelIcon(3,0);
		}
		if (hasEnoughStars31) {
			drawLevelIcon(3,1);
		}
		if (hasEnoughStars41) {
			drawLevelIcon(4,1);
		}
		if (hasEnoughStars42) {
			drawLevelIcon(4,2);
		}
		
		if (maintext != null) {
			if (available) {
				glColor4f(0,1,0,0.5f);
			} else {
				glColor4f(1,0,0,0.5f);				
			}
			Texture.bindNone();
			renderRectangle(-resXOffset,460,600+(resXOffset*2),70);
			
			if (available) {
				glColor3f(0,1,0);
			} else {
				glColor3f(1,0,0);				
			}
			renderRectangle(-resXOffset,460,600+(resXOffset*2),2);
			renderRectangle(-resXOffset,530,600+(resXOffset*2),2);
			
			int xp = 300-SharedUI.bigFontO.getWidth(maintext) / 2;
			SharedUI.bigFontO.drawString(xp+3, 503, maintext, gray);
			SharedUI.bigFontO.drawString(xp, 500, maintext, Color.white);
		}
		if (text != null) {
			int xp = 300-SharedUI.smallFontO.getWidth(text) / 2;
			SharedUI.smallFontO.drawString(xp+3, 528, text, gray);
			SharedUI.smallFontO.drawString(xp, 525, text, Color.white);
		}
		
		int offset = SharedUI.bigFontO.getWidth(starCountMessage);
		offset /= 2;
		SharedUI.bigFontO.drawString(110-offset, 153, starCountMessage, gray);
		SharedUI.bigFontO.drawString(107-offset, 150, starCountMessage, Color.white);
		
		star.bind();
		// The translations and rotations are undone step by step, and the net offset returns to
		// the origin (65-3-107 = -45 in x is not zero), so currentEvent.render draws on top of
		// this leftover translation.
		glTranslatef(65,135,0);
		glRotatef(rot, 0, 0, 1);
		glColor4f(0,0,0,0.3f);
		renderRectangle(-17,-17,34,34);
		glRotatef(-rot, 0, 0, 1);
		glTranslatef(-3,-3,0);
		glRotatef(rot, 0, 0, 1);
		glColor3f(1,1,1);
		renderRectangle(-17,-17,34,34);
		glRotatef(-rot, 0, 0, 1);
		glTranslatef(-107,-107,0);
		
		Texture.bindNone();
		if (currentEvent != null) {
			currentEvent.render();
		}
		
		window.leaveOrtho();
	}

	/**
	 * Check if the first press event has taken place
	 * 
	 * @return True if the first press has taken place
	 */
	private boolean checkForFirstPress() {
		// -1 in selectedx means nothing is selected or the back option holds focus, so the first
		// controller press lands on the top token instead of moving.
		if (selectedx == -1) {
			backArea.setCursorSelect(false);
			selectedx = 0;
			selectedy = 0;
			selectedMap = MapStore.getMap(selectedx, selectedy);
			selectedMapFile = MapStore.getMapName(selectedx, selectedy);
			SharedUI.playOver();
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Select the back to menu option
	 */
	private void selectBackToMenu() {
		selectedx = -1;
		selectedy = -1;
		selectedMap = null;
		backArea.setCursorSelect(true);
	}
	
	/**
	 * @see org.newdawn.state.GameState#update(StateBasedGame, int)
	 */
	public void update(StateBasedGame game, int delta) {
		count += delta * 0.03f;
		
		// While an event is on screen, or one has just been taken from the queue, all input
		// handling is skipped for that frame.
		if (currentEvent != null) {
			if (!currentEvent.update(delta)) {
				return;
			}
			currentEvent = null;
		}
		if (events.size() != 0) {
			currentEvent = (Event) events.remove(0);
			return;
		}
		
		int oldSelected = selected;
		selected = 0;
		int lastBall = selectedBall;
		selectedBall = -1;
		
		for (int i=0;i<7;i++) {
			if (ballAreas[i].considerMouse(delta)) {
				selectedBall = i;
				
				if (selectedBall != lastBall) {
					SharedUI.over.playAsSoundEffect(1, 1);
					backArea.clear();
					selected = -1;
				}
			}
		}
		
		// check the back menu option
		if (backArea.considerMouse(delta)) {
			selected = 1;
		}
		
		// check tilt controller actions
		if (TiltController.isEnabled()) {
			if (TiltController.leftPressed()) {
				// The pointer is moved to a corner away from every token, so the mouse hover test
				// below does not override the controller's choice.
				Mouse.setCursorPosition(590, 10);
				if (!checkForFirstPress()) {
					selectedx--;
					if (selectedx < 0) {
						// Left wraps to the last token of the row. This relies on row y holding
						// y+1 tokens, which does not hold for the shortened rows past 8.
						selectedx = selectedy;
					}
				}
				selectedSetByController = true;
				
				SharedUI.playOver();
			}
			if (TiltController.rightPressed()) {
				Mouse.setCursorPosition(590, 10);
				if (!checkForFirstPress()) {
					selectedx++;
					if (selectedx > selectedy) {
						selectedx = 0;
					}
				}
				selectedSetByController = true;
				SharedUI.playOver();
			}
			if (TiltController.upPressed()) {
				Mouse.setCursorPosition(590, 10);
				if (!checkForFirstPress()) {
					selectedy--;
					if (selectedy < 0) {
						selectBackToMenu();
					}
					// Moving up to a shorter row pulls x back to stay inside it. After
					// selectBackToMenu, y is -1, so x becomes -2; exists then fails and the back
					// selection is kept.
					if (selectedx > selectedy) {
						selectedx--;
					}
				}
				selectedSetByController = true;
				SharedUI.playOver();
			}
			if (TiltController.downPressed()) {
				Mouse.setCursorPosition(590, 10);
				if (!checkForFirstPress()) {
					selectedy++;
					if (selectedy >= ROWS) {
						selectBackToMenu();
					}
				}
				selectedSetByController = true;
				SharedUI.playOver();
			}
			// Only a selection that points at an existing level is kept; anything else falls back
			// to the back-to-menu option.
			if (selectedSetByController) {
				if (!exists(selectedx, selectedy)) {
					selectBackToMenu();
				} else {
					if (selectedx != -1) {
						selectedMap = MapStore.getMap(selectedx, selectedy);
						selectedMapFile = MapStore.getMapName(selectedx, selectedy);
					}
				}
			}
		}
		
		// check for mouse overs in the main map window
		boolean found = false;
		for (int i=0;i<circles.size();i++) {
			Circle area = (Circle) circles.get(i);
			
			// The mouse position is shifted into the centred 600x600 space, and y is flipped
			// because LWJGL's mouse origin is the bottom-left corner.
			int xp = Mouse.getX() - ((window.getWidth()-600)/2);
			int yp = Mouse.getY() - ((window.getHeight()-600)/2);
			if (area.inside(xp,600-yp)) {
				MapToken token = (MapToken) areaToMap.get(area);
				if (token.prop == null) {
					found = true;
					selectedx = token.x;
					selectedy = token.y;
					selectedMap = MapStore.getMap(token.name);
					selectedSetByController = false;
					selectedProp = token.prop;
					// The hover sound plays only when the hovered map changes, not on every frame
					// it stays under the pointer.
					if (!selectedMapFile.equals(token.name)) {
						selectedMapFile = token.name;
						SharedUI.playOver();
					}
				} else {
					if ((token.x == 3) && (token.y == 0) && hasEnoughStars30) {
						if (!selectedMapFile.equals(token.name)) {
							selectedMapFile = token.name;
							SharedUI.playOver();
						}
						found = true;
						selectedx = token.x;
						selectedy = token.y;
						selectedMap = MapStore.getMap(token.name);
						selectedSetByController = false;
						selectedProp = token.prop;
					} else if ((token.x == 3) && (token.y == 1) && hasEnoughStars31) {
						if (!selectedMapFile.equals(token.name)) {
							selectedMapFile = token.name;
							SharedUI.playOver();
						}
						found = true;
						selectedx = token.x;
						selectedy = token.y;
						selectedMap = MapStore.getMap(token.name);
						selectedSetByController = false;
						selectedProp = token.prop;
					} else if ((token.x == 4) && (token.y == 1) && hasEnoughStars41) {
						if (!selectedMapFile.equals(token.name)) {
							selectedMapFile = token.name;
							SharedUI.playOver();
						}
						found = true;
						selectedx = token.x;
						selectedy = token.y;
						selectedMap = MapStore.getMap(token.name);
						selectedSetByController = false;
						selectedProp = token.prop;
					} else if ((token.x == 4) && (token.y == 2) && hasEnoughStars42) {
						if (!selectedMapFile.equals(token.name)) {
							selectedMapFile = token.name;
							SharedUI.playOver();
						}
						found = true;
						selectedx = token.x;
						selectedy = token.y;
						selectedMap = MapStore.getMap(token.name);
						selectedSetByController = false;
						selectedProp = token.prop;
					}					
				}
			}
		}
		if (!found) {
			// A controller selection survives the mouse not being over any token; a mouse
			// selection is cleared.
			if (!selectedSetByController) {
				selectedx = -1;
				selectedy = -1;
				selectedMap = null;
			}
		}
		
		if (oldSelected != selected) {
			if (selected != 0) {
				SharedUI.playOver();
			}
		}
		
		if (TiltController.buttonPressed()) {
			selectMap(game);
		}
		
		if (Keyboard.isKeyDown(Keyboard.KEY_A)) {
			if (Keyboard.isKeyDown(Keyboard.KEY_R)) {
				if (Keyboard.isKeyDown(Keyboard.KEY_S)) {
					blastOn = TiltController.ALL;
				}
			}
		}
		
		// The whole mouse event queue is drained every frame; each button press goes to selectMap,
		// so several presses in one frame can act more than once.
		while (Mouse.next()) {
			if (Mouse.getEventButton() >= 0) {
				if (Mouse.getEventButtonState()) {
					selectMap(game);
				}
			}
		}
	}

	/**
	 * Select the currently highlighted map and make ti play
	 * 
	 * @param game The game being played
	 */
	private void selectMap(StateBasedGame game) {
		// A ball under the pointer takes priority, so a click on a ball box never also starts a
		// level or goes back.
		if (selectedBall >= 0) {
			if (availableBalls[selectedBall]) {
				ballInUse = selectedBall;
				Configuration.setBallInUse(ballInUse);
				
				SharedUI.select.playAsSoundEffect(1,1);
			} else {
				SharedUI.dud.playAsSoundEffect(1,1);
			}
			
			return;
		}
		
		if (selected == 1) {
			SharedUI.select.playAsSoundEffect(1,1);
			game.changeToState(MenuState.ID, new FadeOutTransition(Color.white),
					new FadeInTransition(Color.white));
			return;
		}
		if (selectedMap != null) {
			// Non-existent maps are allowed through so they can be viewed, matching the "Click to
			// View" prompt.
			if (accessible(selectedx, selectedy) || (!exists(selectedx, selectedy)) || (blastOn)) {
				SharedUI.select.playAsSoundEffect(1,1);
				ingame.setMap(selectedMapFile, selectedMap);
				game.changeToState(InGameState.ID, new FadeOutTransition(Color.white),
					new FadeInTransition(Color.white));
			} else {
				SharedUI.dud.playAsSoundEffect(1.5f,0.2f);
			}
		} else if (selectedx != -1) {
			SharedUI.dud.playAsSoundEffect(1.5f,0.2f);
		}
	}
	
	/**
	 * @see org.newdawn.state.GameState#enterState(StateBasedGame)
	 */
	public void enterState(StateBasedGame game) {
		Mouse.setGrabbed(false);
		backArea.setCursorSelect(false);
		if (selectedSetByController) {
			Mouse.setCursorPosition(595, 0);
		}
		
		// The star count is refreshed on every entry to this state, which is what queues any newly
		// earned unlock events.
		regen(MapStore.getStarCount());
		
		int ball = 1;
	}
	
	/**
	 * Regenerate the global data displayed on screen
	 * 
	 * @param starCount The number of stars the player has collected
	 */
	private void regen(int starCount) {
		for (int i=0;i<7;i++) {
			availableBalls[i] = Configuration.isBallAvailable(i);
		}		
		ballInUse = Configuration.getBallInUse();
		this.starCount = starCount;
		
		// Only cells holding a token are refreshed. Inaccessible levels always report not complete
		// and not on target, whatever the store holds.
		for (int x=0;x<20;x++) {
			for (int y=0;y<20;y++) {
				if (tokens[x][y] != null) {
					tokens[x][y].exists = MapStore.exists(x, y);
					
					if (MapStore.isAccessible(x,y)) {
						tokens[x][y].accessible = true;
						tokens[x][y].ontarget = MapStore.isOnTarget(x,y);
						tokens[x][y].complete = MapStore.isComplete(x,y);
					} else {
						tokens[x][y].accessible = false;
						tokens[x][y].ontarget = false;
						tokens[x][y].complete = false;
					}
				}
			}
		}
		
		for (int i=0;i<preDef.length;i++) {
			if (preDef[i] != null) {
				// An event fires only when the star count crosses its target between two regens.
				// With lastStarCount 14 and starCount 20, the events at 15 and 20 are queued; a
				// later regen at 20 queues nothing because lastStarCount is then 20.
				if (lastStarCount < preDef[i].getTarget()) {
					if (starCount >= preDef[i].getTarget()) {
						// reset puts the event back off screen to the right so a reused predefined
						// event slides in again instead of starting at its old offset.
						preDef[i].reset();
						events.add(preDef[i]);
					}
				}
			}
		}
		
		// The threshold is saved before the queued events play. If the game stops
		// mid-presentation, those events are not queued again on the next run.
		lastStarCount = starCount;
		Configuration.setGlobalValue("lastStarCount", starCount);
		
		starCountMessage = ""+starCount;
		hasEnoughStars30 = MapStore.hasEnoughStars(3,0);
		hasEnoughStars31 = MapStore.hasEnoughStars(3,1);
		hasEnoughStars41 = MapStore.hasEnoughStars(4,1);
		hasEnoughStars42 = MapStore.hasEnoughStars(4,2);
		
		// Comparing against the stored flag, rather than testing only for true, queues an event
		// whenever accessibility changes since the last regen, and then re-syncs the flag so the
		// same change is announced once.
		if (opened30 != MapStore.isAccessible(3,0)) {
			events.add(createLevelEvent(3,0));
			opened30 = MapStore.isAccessible(3,0);
		}
		if (opened31 != MapStore.isAccessible(3,1)) {
			events.add(createLevelEvent(3,1));
			opened31 = MapStore.isAccessible(3,1);
		}
		if (opened41 != MapStore.isAccessible(4,1)) {
			events.add(createLevelEvent(4,1));
			opened41 = MapStore.isAccessible(4,1);
		}
		if (opened42 != MapStore.isAccessible(4,2)) {
			events.add(createLevelEvent(4,2));
			opened42 = MapStore.isAccessible(4,2);
		}
	}
	
	/**
	 * Create an event indicating that a new level has been opened
	 * 
	 * @param x The x coordinate of the level that has been opened
	 * @param y The y coordinate of the level that has been opened
	 * @return The created event
	 */
	private Event createLevelEvent(int x, int y) {
		// The target of 30 is never compared against here; level events are queued directly by
		// regen when a hidden level's accessibility flips, so the number only satisfies the
		// constructor.
		Event e = new Event(30,"You found the entrance to",MapStore.getMap(x,y).getName(), levelIcon) {
			public void action() {
			}
		};
		
		return e;
	}
	
	/**
	 * Get the number of stars collected
	 * 
	 * @return The number of stars collected
	 */
	private int getStarCount() {
		return starCount;
	}
	
	/**
	 * Check if the level at the given coordiantes is on target
	 * 
	 * @param x The x coordinate of the level to check
	 * @param y The y coordinate of the level to check
	 * @return True if the level is on target
	 */
	private boolean onTarget(int x, int y) {
		if ((x < 0) || (y < 0)) {
			return false;
		}
		
		if (tokens[x][y] != null) {
			return tokens[x][y].ontarget;
		}
		
		return false;
	}

	/**
	 * Check if the level at the given coordiantes is complete
	 * 
	 * @param x The x coordinate of the level to check
	 * @param y The y coordinate of the level to check
	 * @return True if the level is complete
	 */
	private boolean complete(int x, int y) {
		if ((x < 0) || (y < 0)) {
			return false;
		}
		
		if (tokens[x][y] != null) {
			return tokens[x][y].complete;
		}
	
		return false;
	}
	
	/**
	 * Check if the level at the given coordiantes is accessible
	 * 
	 * @param x The x coordinate of the level to check
	 * @param y The y coordinate of the level to check
	 * @return True if the level is accessible
	 */
	private boolean accessible(int x, int y) {
		if ((x < 0) || (y < 0)) {
			return false;
		}
		
		if (tokens[x][y] != null) {
			return tokens[x][y].accessible || blastOn;			
		}
	
		return false;
	}
	
	/**
	 * Check if the level at the given coordiantes actually exists
	 * 
	 * @param x The x coordinate of the level to check
	 * @param y The y coordinate of the level to check
	 * @return True if the level exists
	 */
	private boolean exists(int x, int y) {
		if ((x < 0) || (y < 0)) {
			return false;
		}
		
		if (tokens[x][y] != null) {
			return tokens[x][y].exists;			
		}
	
		return false;
	}

	/**
	 * @see org.newdawn.state.GameState#leaveState(StateBasedGame)
	 */
	public void leaveState(StateBasedGame game) {}	
}

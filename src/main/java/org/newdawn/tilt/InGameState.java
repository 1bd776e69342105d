/*
 * Runs the play screen of a tilting-board ball game. Each update turns mouse or tilt-controller
 * input into two board angles, advances the map and particle emitter, runs a level timer, and
 * moves between intro banner, play, pause and completion modes. Render draws the tilted board with
 * an optional mirrored reflection, then overlays timer, banner and pause menu in a 600x600 ortho
 * space. The mode lives in shared flags (starting, entering, completing, movingBoard) that update,
 * controlPressed, completeLevel and reset all change and render reads. setMap must come before
 * enterState or reset, because reset builds its map from selectedMap.
 */
package org.newdawn.tilt;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.GL_RESCALE_NORMAL;

import java.io.IOException;
import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;
import org.newdawn.render.util.Tuple4;
import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.state.GameState;
import org.newdawn.state.StateBasedGame;
import org.newdawn.state.transitions.FadeInTransition;
import org.newdawn.state.transitions.FadeOutTransition;
import org.newdawn.tilt.util.FastTrig;
import org.newdawn.util.Log;

public class InGameState implements GameState {
	public static final int ID = 1;
	
	/**
	 * Largest tilt in degrees about either axis; the intro jiggle puts rx/ry on a circle of this
	 * radius, and update clamps to the matching literal 20.
	 */
	private static final float LIMIT = 20;
	
	private LWJGLWindow window;
	private Map map;
	private float rx;
	private float ry;
	
	/**
	 * Scratch buffers filled once by configureLighting; they are flipped there before GL reads
	 * them.
	 */
	private FloatBuffer buffer = BufferUtils.createFloatBuffer(4);
	private FloatBuffer mcolor = BufferUtils.createFloatBuffer(4);
	private FloatBuffer mcolor2 = BufferUtils.createFloatBuffer(4);
	/**
	 * A w of 0 makes these directional lights in OpenGL; pos2 points exactly opposite pos1, so
	 * both sides of the tilted board are lit.
	 */
	private FloatBuffer pos1 = new Tuple4(0.5f,0.2f,0.5f,0).toFloatBuffer();
	private FloatBuffer spec1 = new Tuple4(0.2f,0.2f,0.2f,1.0f).toFloatBuffer();
	private FloatBuffer pos2 = new Tuple4(-0.5f,-0.2f,-0.5f,0).toFloatBuffer();
	private FloatBuffer spec2 = new Tuple4(0.2f,0.2f,0.2f,1.0f).toFloatBuffer();
	
	private Texture paused;
	private Texture options[] = new Texture[3];
	
	private MouseOverArea[] boxes = new MouseOverArea[3];
	private MouseOverGroup group;
	private int selected;
	
	/**
	 * starting is set while the title or completion banner grows; entering is set while the banner
	 * slides away and the board eases flat before play.
	 */
	private boolean starting = true;
	private boolean entering = false;
	private float jiggle;
	/**
	 * startCounter is the banner's width fraction and stopCounter the fraction its left edge has
	 * moved right; both run 0..1 at 0.003 per ms, so each takes about 333 ms.
	 */
	private float startCounter;
	private float stopCounter;
	private boolean completing;
	
	private String title;
	private String secondLine;
	private String instruction;
	/**
	 * Makes the click sound on the completion screen play only once.
	 */
	private boolean exitBeep = false;
	
	/**
	 * All three times are in milliseconds; a bestTime of 0 means no record yet.
	 */
	private long currentTime;
	private long bestTime;
	private long targetTime;
	private String mapName;
	
	private float sense;

	private GlobalEmitter emitter;
	
	private boolean movingBoard;
	private boolean dragToMove = true;
	private boolean autoCentre;
	private Map selectedMap;
	private boolean tracking = false;
	private boolean tooSlow = false;
	private Sound timegoneSound;
	/**
	 * Countdown beeps still to play near the target; counts down to -1, which stops them.
	 */
	private int blipsLeft;
	/**
	 * Milliseconds played without any tilt; past 3000 the drag hint appears.
	 */
	private int noMove = 0;
	private boolean moved = false;
	private long lastIndependentTime;
	
	private boolean reflections = true;
	/**
	 * Milliseconds spent below 30 FPS; past 2000 reflections are turned off, and nothing in this
	 * class turns them back on.
	 */
	private int runningSlow;
	
	/**
	 * Milliseconds since the last accepted click; clicks arriving within 100 ms are drained
	 * unread.
	 */
	private int lastMouseEvent;
	private Color gray = new Color(0,0,0,0.3f);
	private boolean exists;
	private Color redWarning = new Color(1,0.4f,0.4f);
	
	private StringBuffer sbuffer = new StringBuffer();
	private boolean gui = true; 
	/**
	 * Precomputed labels indexed by time in tenths of a second, so the HUD builds no strings per
	 * frame for times under 400 s.
	 */
	private String[] times = new String[4000];
	
	public InGameState(LWJGLWindow window) {
		this.window = window;
		
		// For example, i=5 gives "0.5", padded to "00.5" because i<100; i=123 gives "12.3"; i=3999
		// gives "399.9".
		for (int i=0;i<4000;i++) {
			times[i] = ""+(i/10.0f);
			if (i < 100) {
				times[i] = "0"+times[i];
			}
		}
	}
	
	public void init(StateBasedGame game) throws IOException {
		glClearColor(0.2f,0.4f,0.8f,0);
		
		paused = TextureLoader.get().getTextureLinear("res/paused.tga");
		options[0] = TextureLoader.get().getTextureLinear("res/option-continue.tga");
		options[1] = TextureLoader.get().getTextureLinear("res/option-restart.tga");
		options[2] = TextureLoader.get().getTextureLinear("res/option-quit.tga");
		
		// Box y values 300, 350 and 400 match renderPause's 300+i*50 rows, so the hover index
		// lines up with the drawn option.
		boxes[0] = new MouseOverArea(window, 210, 300, 230, 40);
		boxes[1] = new MouseOverArea(window, 210, 350, 230, 40);
		boxes[2] = new MouseOverArea(window, 210, 400, 230, 40);
		
		group = new MouseOverGroup("pause");
		group.addArea(boxes[0]);
		group.addArea(boxes[1]);
		group.addArea(boxes[2]);

		// A grabbed mouse reports relative motion, which update reads as tilt deltas.
		Mouse.setGrabbed(true);
		movingBoard = true;
		emitter = new GlobalEmitter();
		
		timegoneSound = SoundStore.get().getOgg("res/sounds/timegone.ogg");
		
		// Light positions are transformed by the modelview matrix current at glLight time, so this
		// camera translation is set before configureLighting.
		GL11.glLoadIdentity();
		GL11.glTranslatef(0,0,-28);
		GL11.glEnable(GL_LIGHTING);
		configureLighting();
	}
	
	public float getRX() {
		return rx;
	}
	
	public float getRY() {
		return ry;
	}

	/**
	 * Switches to the completion banner, grades the time, and stores a new best through
	 * Configuration.
	 */
	public void completeLevel() {
		stopCounter = 0;
		startCounter = 0;
		Mouse.setGrabbed(false);
		movingBoard = false;
		starting = true;
		completing = true;
		tooSlow = false;
		
		// Finishing up to 149 ms late still counts as on target and is clamped. For example,
		// target 30000 and time 30100 give a difference of 100, so the time shown is 30000. Any
		// early finish also lands here, so "New Best" is only reached at 150 ms or more over
		// target.
		if (currentTime - targetTime < 150) {
			if (currentTime > targetTime) {
				currentTime = targetTime;
			}
			title = "Level Complete!";
			secondLine = "Finished on Target - Good Job!";
		} else if (currentTime < bestTime) {
			title = "Level Complete!";
			secondLine = "New Best Time - Well Done!";
		} else {
			title = "Level Complete - Go Faster!";
			secondLine = "Meet the target - get a star!!";
			tooSlow = true;
		}
		
		if ((bestTime == 0) || (currentTime < bestTime)) {
			bestTime = currentTime;
			Configuration.setBestTime(mapName, currentTime);
		}
		
		instruction = "Click To Continue";
	}

	/**
	 * Only records the choice; the playable copy is built in reset.
	 */
	public void setMap(String name, Map map) {
		this.selectedMap = map;
		this.mapName = name;
		
		exists = MapStore.exists(map.getLocX(), map.getLocY());
	}

	/**
	 * With a non-null game, a locked map sends the player straight back to level select. With
	 * null, as enterState passes, it stays and shows the "Locked" banner instead.
	 */
	public void reset(StateBasedGame game) {
		if ((game != null) && (!MapStore.exists(selectedMap.getLocX(), selectedMap.getLocY()))) {
			game.changeToState(LevelSelectState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
			return;
		}
		
		lastIndependentTime = LWJGLWindow.getTime();
		blipsLeft = 4;
		currentTime = 0;
		targetTime = 0;
		bestTime = 0;
		exitBeep = false;
		completing = false;
		stopCounter = 0;
		startCounter = 0;
		Mouse.setGrabbed(false);
		movingBoard = false;
		starting = true;
		
		// The previous copy is destroyed, and the emitter cleared, before a fresh copy replaces
		// it; on the first call there is nothing to destroy.
		if (map != null) {
			map.destroy();
			emitter.reset();
		}
		map = selectedMap.copy();
		map.create();
		
		// Target seconds become milliseconds, e.g. 42.5 becomes 42500.
		targetTime = (long) (map.getTargetTime() * 1000);
		bestTime = Configuration.getBestTime(mapName);
		
		title = map.getName();
		secondLine = map.getObjective();
		instruction = "Click To Start";
		
		// Starts the board at the current jiggle angle, so the intro motion continues without a
		// jump.
		rx = (float) FastTrig.cos(jiggle) * LIMIT;
		ry = (float) FastTrig.sin(jiggle) * LIMIT;
		
		if (!MapStore.exists(map.getLocX(), map.getLocY())) {
			secondLine = "Locked";
			instruction = "Register to Play! Click to Return";
		}
		
		if ((game != null) && (!MapStore.exists(map.getLocX(), map.getLocY()))) {
			game.changeToState(LevelSelectState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
		}
	}
	
	private void configureLighting() {
	    float ambient = 0.2f;

		buffer.put(ambient);
		buffer.put(ambient);
		buffer.put(ambient);
		buffer.put(1.0f);
		// flip sets the limit to 4 and the position to 0, so GL reads the four values just
		// written.
		buffer.flip();
		GL11.glLightModel(GL11.GL_LIGHT_MODEL_AMBIENT, buffer);

	      mcolor.put(1);
	      mcolor.put(1);
	      mcolor.put(1);
	      mcolor.put(1);
	      mcolor.flip();
	      glMaterial(GL_FRONT, GL_DIFFUSE, mcolor);

	      mcolor2.put(0);
	      mcolor2.put(0);
	      mcolor2.put(0);
	      mcolor2.put(1);
	      mcolor2.flip();
	      glMaterial(GL_FRONT, GL_EMISSION, mcolor2);
	      
	      // With color material on, later glColor calls set ambient and diffuse, which is how
	      // render tints the reflection and pieces.
	      glColorMaterial(GL_FRONT, GL_AMBIENT_AND_DIFFUSE);
	      glEnable(GL_COLOR_MATERIAL);

		glLight(GL_LIGHT0, GL_POSITION, pos1);
		glLight(GL_LIGHT0, GL_DIFFUSE, spec1);
		glEnable(GL_LIGHT0);

		glLight(GL_LIGHT1, GL_POSITION, pos2);
		glLight(GL_LIGHT1, GL_DIFFUSE, spec2);
		glEnable(GL_LIGHT1);
		
		glEnable(GL_RESCALE_NORMAL);
		
	}
	
	/**
	 * Draws an axis-aligned quad with the full 0..1 texture in current coordinates; callers bind a
	 * texture, or none, and set the colour first.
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
	
	public void reinit(StateBasedGame game) throws IOException {
	}
	
	public void render(StateBasedGame game, int delta) {
		glLoadIdentity();
		GL11.glTranslatef(0,0,-28);
		GL11.glEnable(GL_LIGHTING);
		
		int x = 0;
		int y = 0;
		
		// These offsets move the centre of the map's bounds to the origin. For example, minX -2
		// and maxX 10 give width 12 and offsetx 2-6 = -4, so x=4 lands at 0.
		float width = (map.getMaxX() - map.getMinX());
		float height = (map.getMaxY() - map.getMinY());

		float offsetx = -map.getMinX() - (width / 2);
		float offsety = -map.getMinY() - (height / 2);
		
		// In tracking mode, a pre-rotation translation keeps the ball near the view centre.
		if (tracking) {
			Ball ball = map.getBall();
			GL11.glTranslatef(-ball.getShape().getX()-(offsetx-1),-ball.getShape().getY()-(offsety-1),0);
		}
		
		// The rotations come before the centring translate in the call order, so the board tilts
		// about its own centre.
		glRotatef(ry, 0,1,0);
		glRotatef(rx, 1,0,0);
		glTranslatef(offsetx,offsety,0);
		
		map.renderFloor(delta);
		if (reflections) {
			// draw the mirrored pieces below the floor
			glEnable(GL_BLEND);
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
			glColor4f(1,1,1,0.5f);
	
			// Negating z mirrors the pieces below the floor. Mirroring reverses triangle winding,
			// so front faces are culled, and depth writes are off so the reflection cannot hide
			// the real pieces.
			glScalef(1,1,-1);
			glCullFace(GL_FRONT);
			glDepthFunc(GL_GEQUAL);
			glDepthMask(false);
			
			map.renderBits(delta, true);
			
			glDepthMask(true);
			
			// A second z flip undoes the mirror before the normal pass.
			glScalef(1,1,-1);
		}
		glCullFace(GL_BACK);
		glDepthFunc(GL_LEQUAL);
		
		glDisable(GL_BLEND);
		GL11.glColor3f(1,1,1);
		map.renderBits(delta, false);
		GL11.glColor3f(1,1,1);

		map.renderFloorOther(delta);
		
		emitter.render(delta);
		
		if (!gui) {
			return;
		}
		// The HUD uses a 600x600 virtual space; resYOffset lifts it on taller windows, e.g. a
		// height of 720 gives 60.
		window.enterOrtho(600,600);
		int resYOffset = (window.getHeight() - 600) / 2;
		
		if (exists) {
			String time = timeToString(currentTime);
			SharedUI.bigFontO.drawString(258,38 - resYOffset,time,gray);
			boolean red = false;
			// Within 5 s of the target the clock flashes red for 200 ms of every 400. For example,
			// 2300 ms left gives 2300%400=300, which is red. From 100 ms past target it stays red.
			if (targetTime - currentTime < 5000) {
				int mod = (int) ((targetTime-currentTime) % 400);
				red = mod > 200;
			}
			if (((currentTime - targetTime) < 100) && (!red)) {
				SharedUI.bigFontO.drawString(255,35 - resYOffset,time,Color.white);
			} else {
				SharedUI.bigFontO.drawString(255,35 - resYOffset,time,redWarning);
			}
			// The hint bobs by up to 15 pixels on a sine of the time waited past 3 s.
			if ((noMove > 3000) && (!moved) && (dragToMove)) {
				String text;
				text = "Drag the mouse to tilt!";
				float ang = (noMove - 3000) / 200.0f;
				int yp = (int) (FastTrig.sin(ang) * 15);
				
				int xp = (600 - SharedUI.bigFontO.getWidth(text)) / 2;
				
				SharedUI.bigFontO.drawString(xp+3,103+yp,text, gray);
				SharedUI.bigFontO.drawString(xp,100+yp,text, Color.white);
			}
			
			time = timeToString(targetTime);
			SharedUI.smallFontO.drawString(458,19 - resYOffset,"TARGET", gray);
			SharedUI.smallFontO.drawString(455,17 - resYOffset,"TARGET", Color.white);
			SharedUI.bigFontO.drawString(448,50 - resYOffset,time, gray);
			SharedUI.bigFontO.drawString(445,47 - resYOffset,time, Color.white);
			
			time = timeToString(bestTime);
			SharedUI.smallFontO.drawString(88,19 - resYOffset,"BEST", gray);
			SharedUI.smallFontO.drawString(85,17 - resYOffset,"BEST", Color.white);
			SharedUI.bigFontO.drawString(68,50 - resYOffset,time, gray);
			SharedUI.bigFontO.drawString(65,47 - resYOffset,time, Color.white);
		}
		
		// The banner's width follows startCounter and its left edge slides right with stopCounter.
		// On locked maps it is grey and drawn 230 higher.
		if (starting || entering) {
			int resXOffset = (window.getWidth() - 600) / 2;
			int left = -resXOffset;
			int right = window.getWidth();
			
			int yoffset = 0;
			
			Texture.bindNone();
			
			GL11.glEnable(GL11.GL_BLEND);
			if (completing) {
				if (tooSlow) {
					GL11.glColor4f(1,0,0,0.7f);
				} else {
					GL11.glColor4f(1,1,0,0.7f);
				}
			} else {
				GL11.glColor4f(0,1,0,0.7f);
				if (!exists) {
					GL11.glColor4f(0.5f,0.5f,0.5f,0.7f);
					yoffset = -230;
				}
			}
			renderRectangle(left + (right * stopCounter), 255 + yoffset, right * startCounter, 95);
		
			if (completing) {
				if (tooSlow) {
					GL11.glColor3f(1,0,0);
				} else {
					GL11.glColor3f(1,1,0);
				}
			} else {
				GL11.glColor3f(0,1,0);
				if (!exists) {
					GL11.glColor3f(0.5f,0.5f,0.5f);
				}
			}
			renderRectangle(left + (right * stopCounter), 253 + yoffset, right * startCounter, 2);
			renderRectangle(left + (right * stopCounter), 350 + yoffset, right * startCounter, 2);
			
			GL11.glColor3f(1,1,1);
			// Text appears only once the banner is fully open and before it starts sliding away.
			if ((startCounter >= 1) && (stopCounter == 0)) {
				int xp = (600 - SharedUI.bigFontO.getWidth(title)) / 2;
				SharedUI.bigFontO.drawString(xp,291+yoffset,title, gray);
				SharedUI.bigFontO.drawString(xp,288+yoffset,title, Color.white);
				
				String line = secondLine;
				xp = (600 - SharedUI.smallFontO.getWidth(line)) / 2;
				SharedUI.smallFontO.drawString(xp,311+yoffset,line, gray);
				SharedUI.smallFontO.drawString(xp,308+yoffset,line, Color.white);
				
				line = instruction;
				xp = (600 - SharedUI.smallFontO.getWidth(line)) / 2;
				SharedUI.smallFontO.drawString(xp,349+yoffset,line, gray);
				SharedUI.smallFontO.drawString(xp,346+yoffset,line, Color.white);
				
				if (completing) {
					renderPause(true);
				}
			}
		}

		// Play is suspended outside the banner modes, which means paused, so the full menu is
		// shown.
		if (!movingBoard && !starting && !entering) {
			renderPause(false);
		}
		window.leaveOrtho();
	}

	/**
	 * Converts milliseconds to tenths, e.g. 12345 becomes 123, which reads "12.3" from the table.
	 * Times of 400 s or more are built in the reused sbuffer, e.g. 450000 gives "450.0".
	 */
	private String timeToString(long time) {
		time /= 100;
		
		if (time < 4000) {
			return times[(int) time];
		}
		
		float value = time / 10.0f;
		sbuffer.setLength(0);
		sbuffer.append(Float.toString(value));
		if (sbuffer.length() < 4) {
			sbuffer.insert(0,"0");
		}
		return sbuffer.toString();
	}
	
	/**
	 * Draws nothing for locked maps. restartOnly draws just the restart option under the
	 * completion banner. Each option's brightness is 0.75 plus its box's hover value.
	 */
	public void renderPause(boolean restartOnly) {
		if (!MapStore.exists(map.getLocX(), map.getLocY())) {
			return;
		}
		
		int resXOffset = (window.getWidth() - 600) / 2;
		int resYOffset = (window.getHeight() - 600) / 2;
			
		glDisable(GL_LIGHTING);
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
	
		int i = 0;
		float v = 0;
		if (!restartOnly) {
			glColor4f(0,0,0,0.2f);
			Texture.bindNone();
			renderRectangle(-resXOffset,-resYOffset,600+(resXOffset*2),600+(resYOffset*2));
			
			glColor4f(1,1,1,1);
			paused.bind();
			renderRectangle(240,170,128,128);
			i = 0;
			v = 0.75f + boxes[i].getValue();
			glColor4f(v,v,v,1);
			options[i].bind();
			renderRectangle(182,300+(i*50),256,64);
			i = 2;
			v = 0.75f + boxes[i].getValue();
			glColor4f(v,v,v,1);
			options[i].bind();
			renderRectangle(250,305+(i*50),128,64);
		}
		
		i = 1;
		v = 0.75f + boxes[i].getValue();
		glColor4f(v,v,v,1);
		options[i].bind();
		renderRectangle(182,300+(i*50),256,64);

		GL11.glDisable(GL11.GL_BLEND);
		GL11.glColor3f(1,1,1);
	}

	/**
	 * Ignores input while the intro banner is up, but not on the completion banner.
	 */
	public void updatePause(int delta, boolean restartOnly) {
		if ((starting || entering) && (!completing)) {
			return;
		}
		group.update();
		
		int x = Mouse.getX();
		// LWJGL mouse y counts up from the bottom, so it is flipped into the 600-high menu space.
		int y = 600 - Mouse.getY();
		int oldSelected = selected;
		// selected is -1 when nothing is hovered; the hover sound plays only when the hovered
		// index changes.
		selected = -1;
		for (int i=0;i<options.length;i++) {
			
			if (!restartOnly || (i == 1)) {
				if (boxes[i].considerMouse(delta)) {
					selected = i;
					if (selected != oldSelected) {
						SharedUI.playOver();
					}
				}
			}
		}
	}
	
	public void update(StateBasedGame game, int delta) {
		if (window.getFPS() < 30) {
			runningSlow += delta;
			
			if (runningSlow > 2000) {
				reflections = false;
			}
		}
		
		// The timer uses wall-clock time rather than delta, and keeps lastIndependentTime current
		// even while paused.
		long independentDelta = LWJGLWindow.getTime() - lastIndependentTime;
		lastIndependentTime = LWJGLWindow.getTime();
		
		if (movingBoard) {
			if (!map.ballsThroughExit()) {
				currentTime += independentDelta;
				// With target 30000 and blipsLeft 4, beeps come as the remaining time drops below
				// 4000, 3000, 2000 and 1000 ms. The louder fifth beep plays once the time passes
				// the target, and blipsLeft then reaches -1, which stops them.
				if ((blipsLeft >= 0) && ((targetTime - currentTime) < (blipsLeft*1000))) {
					if (blipsLeft == 0) {
						timegoneSound.playAsSoundEffect(0.8f, 1);
					} else {
						timegoneSound.playAsSoundEffect(0.6f, 1);
					}
					blipsLeft--;
				}
			}
			map.update(emitter, delta, rx, ry);
			if (!map.ballsDead()) {	
				// Mouse sensitivity scale; the default sense of 0.5 gives 0.15.
				float off = 0.1f + (sense * 0.1f);
				
				float dx = Mouse.getDX() * off;
				float dy = -Mouse.getDY() * off;
				
				if (TiltController.isEnabled()) {
					if (TiltController.isAnalogue()) {
						float xaxis = TiltController.getXAxis();
						float yaxis = TiltController.getYAxis();
						
						// Cubing gives fine control near centre; an axis of 0.5 tilts 0.125*20 =
						// 2.5 degrees.
						ry = (float) (Math.pow(xaxis, 3) * LIMIT);
						rx = (float) (Math.pow(yaxis, 3) * LIMIT);
						
						if ((xaxis < 0) && (ry > 0)) {
							ry = -ry;
						}
						if ((yaxis < 0) && (rx > 0)) {
							rx = -rx;
						}
					} else {
						float adj = 5.5f;
						if (TiltController.isKeyboard()) {
							adj = 5.5f;
						}
						// Digital input changes the angle at a rate, scaled by frame time and
						// sensitivity.
						ry = ry + (TiltController.getXAxis() * delta * off * 0.4f * adj);
						rx = rx + (TiltController.getYAxis() * delta * off * 0.4f * adj);
					}
				}
				if (TiltController.isKeyboard()) {
					// The mouse tilts while the left button is held, or always when drag-to-move
					// is off.
					if (Mouse.isButtonDown(0) || (!dragToMove)) {
						ry = ry + dx;
						rx = rx + dy;
					}
				}
				ry = Math.min(20, ry);
				ry = Math.max(-20, ry);
				rx = Math.min(20, rx);
				rx = Math.max(-20, rx);
				
				// When not dragging, auto-centre shrinks each angle by 5% per update.
				if (autoCentre &&  (dragToMove) && (!Mouse.isButtonDown(0))) {
					rx *= 0.95f;
					ry *= 0.95f;
				}
			} 
			if (map.ballsFinished()) {
				completeLevel();
			}
			if (map.ballsFallComplete()) {
				reset(game);
			}

			// Once any tilt has happened the hint is never shown again for this level, since only
			// reset and enterState clear noMove-related state.
			if ((rx != 0) || (ry != 0)) {
				moved = true;
			}
			if (!moved) {
				noMove += delta;
			}
			emitter.update(delta);
		} else {
			// The banner slides out and the board eases toward flat. When done, play starts with
			// zero angles, and the return skips the input handling for that frame.
			if (entering) {
				stopCounter += delta * 0.003f;
				stopCounter = Math.min(stopCounter, 1);
				
				rx *= 0.95f;
				ry *= 0.95f;
				
				if (stopCounter >= 1) {
					Mouse.setGrabbed(true);
					movingBoard = true;
					entering = false;
					rx = 0;
					ry = 0;
					lastMouseEvent = 0;
					
					return;
				}
			}
			
			// The banner grows; on the intro the board circles with the jiggle, while on
			// completion the angles are held.
			if (starting) {
				startCounter += delta * 0.003f;
				startCounter = Math.min(startCounter, 1);
				if (!completing) {
					jiggle += delta * 0.0015f;
					
					rx = (float) FastTrig.cos(jiggle) * LIMIT;
					ry = (float) FastTrig.sin(jiggle) * LIMIT;
				}
			} else {
				// Not moving and not starting means paused, so the menu hover is tracked.
				updatePause(delta, false);
			}
			if (completing) {
				updatePause(delta, true);
			}
		}
		
		if (movingBoard) {
			if (Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)) {
				Mouse.setGrabbed(false);
				movingBoard = false;
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			}
			// Restart leaves movingBoard false, so the reset banner waits for a click.
			if ((Keyboard.isKeyDown(Keyboard.KEY_SPACE)) || (Keyboard.isKeyDown(Keyboard.KEY_R))) {
				reset(game);
				movingBoard = false;
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			}
		}
		
		lastMouseEvent += delta;
		// Clicks within 100 ms of the last accepted one are discarded. The first accepted button
		// press is handled and the loop breaks, so later queued events wait for the next update.
		if (lastMouseEvent > 100) {
			while (Mouse.next()) {
				if ((Mouse.getEventButton() >= 0) && (Mouse.getEventButtonState())) {
					lastMouseEvent = 0;
					if (movingBoard) {
						// Left-drag tilts the board, so only the right button pauses unless
						// drag-to-move is off.
						if ((Mouse.getEventButton() == 1) || (!dragToMove)) {
							Mouse.setGrabbed(false);
							movingBoard = false;
							SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
							break;
						}
					} else {
						controlPressed(game);
						break;
					}
				}
			}
		} else {
			// discard mouse events that arrive too soon after the last click
			while (Mouse.next()) {
			}
		}
		
		if (TiltController.isEnabled() && TiltController.buttonPressed()) {
			if (movingBoard) {
				Mouse.setGrabbed(false);
				movingBoard = false;
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			} else {
				controlPressed(game);
			}
		}
	}

	public Map getMap() {
		return map;
	}
	
	/**
	 * Acts on a click or controller button outside play. On completion, restart is chosen by
	 * hovering option 1; any other hover, including none, returns to level select. When paused it
	 * resumes, then applies restart or quit if hovered. On a banner it starts the slide-out, or
	 * leaves if the map is locked.
	 */
	private void controlPressed(StateBasedGame game) {
		if (completing) {
			if (!exitBeep) {
				exitBeep = true;
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			}
			
			if (selected == 1) {
				reset(game);
			} else {
				game.changeToState(LevelSelectState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
			}
			return;
		}
		if (!starting && !entering) {
			Mouse.setGrabbed(true);
			movingBoard = true;
			SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			
			if (selected == 1) {
				reset(game);
			}
			if (selected == 2) {
				game.changeToState(LevelSelectState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
			}
		} else {
			starting = false;
			if (!MapStore.exists(map.getLocX(), map.getLocY())) {
				game.changeToState(LevelSelectState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
				return;
			}
			
			if (!entering) {
				entering = true;
				SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
			}
		}
	}

	/**
	 * Starts the slide-out at once and hides the HUD and banner text.
	 */
	public void startLevel() {
		this.entering = true;
		gui = false;
	}
	
	public void enterState(StateBasedGame game) {
		// Reads the player settings before reset so this level uses current preferences.
		dragToMove = Configuration.getGlobalValue("dragmove", 1) != 0;
		sense = Configuration.getGlobalValue("sense", 0.5f);
		autoCentre = Configuration.getGlobalValue("centre", 1) != 0;
		reset(null);
		
		// Set above the 100 ms debounce so the first click is accepted at once.
		lastMouseEvent = 1000;
		runningSlow = 0;
		
		TiltController.ALL = Configuration.prefs.getString("r3", null) != null;
	}
	
	public void leaveState(StateBasedGame game) {
		String ID = "id";
		float value = Configuration.prefs.getLong(ID, 0);
		
		if (value != Prefs.levels.getAbsolutePath().hashCode()) {
			Configuration.remove("r1");
			Prefs.levels.hashCode();
			Configuration.remove("r2");
			ID = null;
			value = 0;
			Configuration.remove("r3");
			
			Log.log("Getting Rid Of 2");
		}
		
		if (MapStore.isAccessible(0, 50)) {
			System.exit(0);
		}
	}
}

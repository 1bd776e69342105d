package org.newdawn.tilt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.lwjgl.LWJGLException;
import org.lwjgl.Sys;
import org.lwjgl.input.Cursor;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;
import org.lwjgl.util.glu.GLU;
import org.newdawn.render.texture.CursorLoader;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;
import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.render.window.WindowListener;
import org.newdawn.sound.SoundStore;
import org.newdawn.state.StateBasedGame;
import org.newdawn.state.loading.Loadable;
import org.newdawn.state.loading.LoadingClient;
import org.newdawn.state.transitions.FadeInTransition;
import org.newdawn.state.transitions.FadeOutTransition;
import org.newdawn.util.Log;

/**
 * The main application class based on the State Based Game framework
 *
 */
public class Tilt extends StateBasedGame implements WindowListener, LoadingClient {
	/** The width of the display mode at startup */
	public static int originalWidth;
	/** The height of the display mode at startup */
	public static int originalHeight;
	/** The single reference to the game */
	private static Tilt game;
	/** The state in which the Tiltilation play session is managed */
	private InGameState ingame;
	/** The state in which the main menu is displayed */
	private MenuState menu;
	/** The state in which level select is displayed */
	private LevelSelectState level;
	/** The state used to prompt for registration */
	private RegisterState register;
	/** The window displaying the game */
	private LWJGLWindow window;
	/** The textures storing the background images */
	private Texture[] backg = new Texture[5];
	/** The rotation amount of the background */
	private float rot;
	/** The call list representing the skybox */
	private int skyList;
	/** The amount of time taken for rendering the last frame */
	private long render;
	/** The amount of time taken for updating the last frame */
	private long update;
	/** The remainder of the time that should be passed to the game last */
	private int remainder;
	/** The time step to use in the game */
	private int timeStep = 5;
	/** The number of update steps made last frame */
	private int steps = 0;
	/** The amount of time between the last two update cycles */
	private long loopTime;
	/** The last time update was called */
	private long lastHit;
	/** True if we should show the frame rate */
	private boolean showFPS;
	/** True if F7 is down */
	private boolean f7down;
	/** True if F8 is down */
	private boolean f8down;
	/** True if F9 is down */
	private boolean f9down;
	/** True if we're running in fullscreen */
	private boolean fullscreen;
	/** True if we're running with a framecap */
	private boolean framecap;
	/** The last amount of free memory available */
	private long lastMem;
	/** The amount of time since the last memory update */
	private int lastMemUpdate;
	/** The last amount of FPS shown */
	private int lastFPS;
	/** The description of the memory gain */
	private String memGap = "";
	/** The descrption of the FPS */
	private String fps = "";
	/** Numbers cached for conversion */
	private String[] nums = new String[20000];
	/** The first state to test */
	private int startState = LevelSelectState.ID;
	
	/**
	 * Create the game, its window and the controller input
	 */
	public Tilt() {
		for (int i=0;i<nums.length;i++) {
			nums[i] = ""+i;
		}
		// The static methods toggleFullscreen, doClose and checkNag go through this reference, so
		// a Tilt must be constructed before any of them is called.
		game = this;

		Log.log("Starting Tiltilation");
		TiltController.init();
		
		try {
			// The desktop resolution is read before the game window exists. Entering fullscreen
			// later switches back to exactly this size.
			originalWidth = Display.getDisplayMode().getWidth();
			originalHeight = Display.getDisplayMode().getHeight();
			if (Display.getDisplayMode().getBitsPerPixel() == 16) {
				Log.log("16 Bit Mode Enabled");
				TextureLoader.get().set16BitMode();
			}
			// The window is square, with its side taken from the "screensize" setting (600 by
			// default).
			int size = (int) Configuration.getGlobalValue("screensize", 600);
			window = new LWJGLWindow("Tiltilation",this,size, size, false);
			window.setClearBuffer(false);
			try {
				window.setIcon("res/icon.tga");
			} catch (IOException e) {
				Log.log(e);
			}
			setWindow(window);
		} catch (Throwable e) {
			Log.log(e);
		}
	}
	
	/**
	 * Set the state to start the game in
	 * 
	 * @param start The first state to be in
	 */
	public void setStartState(int start) {
		this.startState = start;
	}
	
	/**
	 * Start rendering via the LWGL loop
	 */
	public void startRendering() {
		if (window != null) {
			window.startRendering();
		}
	}
	
	/**
	 * Get a string from a number (performance thing)
	 * 
	 * @param i The number to get the string for
	 * @return THe string value
	 */
	public String getNumString(long i) {
		// Values outside 0..19999 come back as markers rather than digits. For example, the memory
		// gap is negative when free memory grew since the last sample, and shows as "NEG".
		if (i < 0) {
			return "NEG";
		}
		if (i >= nums.length) {
			return "MAX";
		}
		
		return nums[(int) i];
	}
	
	/**
	 * @see org.newdawn.state.StateBasedGame#init()
	 */
	public void init() {
		String renderer = GL11.glGetString(GL11.GL_RENDERER);
		boolean multisample = false;
		// multisample is always false here, so the setting defaults to 0 and antialiasing is
		// attempted only when the stored value is nonzero.
		boolean isAntiAlias = Configuration.getGlobalValue("antialias", multisample ? 1 : 0) != 0;
		
		if (isAntiAlias) {
			// tryAntialias destroys and recreates the display, so it runs before any textures,
			// lists or display state are created below.
			tryAntialias(window);
		}
		
		String vendor = GL11.glGetString(GL11.GL_VENDOR);
		String version = GL11.glGetString(GL11.GL_VERSION);
		
		Log.log("--------------------------------------------------------------------------");
		Log.log("GL_VENDOR: "+vendor);
		Log.log("GL_VERSION: "+version);
		Log.log("GL_RENDERER: "+renderer);
		Log.log("Display Mode: "+Display.getDisplayMode());
		Log.log("Driver Adapter: "+Display.getAdapter());
		Log.log("Driver Version: "+Display.getVersion());
		Log.log("LWJGL Version: "+Sys.getVersion());
		Log.log("Operating System: "+System.getProperty("os.name"));
		Log.log("Operating System Version: "+System.getProperty("os.version"));
		Log.log("Architecture: "+System.getProperty("os.arch"));
		Log.log("Java Vendor: "+System.getProperty("java.vendor"));
		Log.log("Java Version: "+System.getProperty("java.version"));
		Log.log("--------------------------------------------------------------------------");
		
		// A ".project" file in the working directory selects development mode. In that mode,
		// sounds and textures load immediately, the game starts in startState, and console output
		// is kept.
		boolean devMode = (new File(".project")).exists();
		Log.log("Development Mode: "+devMode);

		Configuration.init();
		SoundStore.get().init();
		
		if (!devMode) {
			SoundStore.get().setDeferredLoading(true);
			TextureLoader.get().setDeferredLoading(true);
		}
		
		boolean musicOn = Configuration.getGlobalValue("musicon", 1) == 1;
		boolean soundOn = Configuration.getGlobalValue("soundon", 1) == 1;
		
		float musicVolume = Configuration.getGlobalValue("musicvolume",0.5f);
		float soundVolume = Configuration.getGlobalValue("soundvolume",1.0f);

		SoundStore.get().setMusicOn(musicOn);
		SoundStore.get().setSoundsOn(soundOn);
		SoundStore.get().setMusicVolume(musicVolume);
		SoundStore.get().setSoundVolume(soundVolume);
		
		lastHit = LWJGLWindow.getTime();

		try {
			try {
				Cursor cursor = CursorLoader.get().getCursor("res/cursor.tga",3,61);
				Mouse.setNativeCursor(cursor);
			} catch (LWJGLException e) {
				Log.log(e);
			}
			
			// initialise all of the platform types (i.e. the
			// static datas)
			Ball.init();
			MapStore.init();
			SharedUI.init();
			Switch.init();
			Roof.init();
			Bumper.init();
			Bridge.init();
			FallingBridge.init();
			CubitItem.init();
			ShrinkToken.init();
			SpeedToken.init();
			ExitItem.init();
			Cylinder.init();
			Block.init();
			Teleport.init();
			MovingBlock.init();
			CapsuleBlock.init();
			Bouncer.init();
			Fence.init();
			Floor.init();
			GravityProducer.init();
			WaitPad.init();
			Peg.init();
			Spikes.init();
			Tube.init();
			ToggleSwitch.init();
			OneWayTile.init();
			Fuggle.init();
			Stud.init();
			PowerPill.init();
			Fan.init();
			
			// Deferred loading is switched off so the five backgrounds load now. render binds them
			// in every state except 101, including the first state shown.
			TextureLoader.get().setDeferredLoading(false);
			
			// load the various sky background images
			backg[0] = TextureLoader.get().getTextureLinear("res/backg.tga");
			backg[1] = TextureLoader.get().getTextureLinear("res/backg2.tga");
			backg[2] = TextureLoader.get().getTextureLinear("res/backg3.tga");
			backg[3] = TextureLoader.get().getTextureLinear("res/backg4.tga");
			backg[4] = TextureLoader.get().getTextureLinear("res/backg5.tga");

			if (!devMode) {
				TextureLoader.get().setDeferredLoading(true);
				// Outside development mode, System.out and System.err are discarded. Log keeps
				// writing to the stream set in main.
				System.setOut(new PrintStream(new NullOutputStream()));
				System.setErr(new PrintStream(new NullOutputStream()));
			}
			
			buildSkyBox();

			configureDisplay(window.getWidth(), window.getHeight());

			// get references to the various states
			ingame = new InGameState(window);
			menu = new MenuState(window);
			level = new LevelSelectState(ingame, window);
			register = new RegisterState(window);
			
			// If the "webname" preference contains "failed" in any case, the r1..r3 entries are
			// removed.
			if (Configuration.prefs.getString("webname","").toLowerCase().indexOf("failed") >= 0) {
				Configuration.remove("r1");
				Configuration.remove("r2");
				Configuration.remove("r3");
			}
			
			// register the states under their identifiers
			addState(InGameState.ID, ingame);
			addState(MenuState.ID, menu);
			addState(EmptyState.ID, new EmptyState(window));
			addState(TiltLoadingState.ID, new TiltLoadingState(window, this));
			addState(SplashState.ID, new SplashState(window));
			addState(LevelSelectState.ID, level);
			addState(RegisterState.ID, register);
			addState(BestTimesState.ID, new BestTimesState(window));
			addState(SettingsState.ID, new SettingsState(window));
			addState(ControlSettingsState.ID, new ControlSettingsState(window));
			addState(VideoSettingsState.ID, new VideoSettingsState(window));
			addState(AudioSettingsState.ID, new AudioSettingsState(window));
			addState(NagState.ID, new NagState(window));
			
			if (devMode) {
				// startState defaults to 8, the level select state. setStartState only has an
				// effect if it is called before init.
				init(startState);
			} else {
				init(EmptyState.ID);
			}
			
			// Fullscreen is restored only after the states exist, because toggleFullscreenImpl
			// calls register.createGUI.
			if (Configuration.getGlobalValue("fullscreen", 0) == 1) {
				toggleFullscreen();
			}
			
			framecap = Configuration.getGlobalValue("framecap", 1) == 1;
		} catch (Throwable e) {
			Log.log(e);
			// Any failure during startup ends the process with exit status 0.
			System.exit(0);
		}
	}
	
	/**
	 * Get the in game state
	 * 
	 * @return The in game state
	 */
	public InGameState getInGame() {
		return ingame;
	}

	/**
	 * Configure the OpenGL display based on the desired screen height/width
	 * 
	 * @param width The width of the display to be created
	 * @param height The height of the display to be created
	 */
	public static void configureDisplay(int width, int height) {
		// setup the viewport and matricies
		GL11.glViewport(0,0,width, height);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();

		// The view uses a 45 degree field of view with depth from 0.1 to 50. The sky quad at z =
		// -10 falls within that range.
		GLU.gluPerspective(45.0f, (float) width / (float) height, 0.1f, 50.0f);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
	}
	
	/**
	 * @see org.newdawn.state.StateBasedGame#render(int)
	 */
	public void render(int delta) {
		render = LWJGLWindow.getTime();
		
		try {
			// State 101 draws no sky background.
			if (getCurrentState() != TiltLoadingState.ID) {
				GL11.glLoadIdentity();
				GL11.glDisable(GL11.GL_LIGHTING);
				GL11.glDepthMask(false);
				GL11.glColor3f(1, 1, 1);
				
				GL11.glRotatef(rot,0,0,1);
			
				int index = 0;
				if (getCurrentState() == InGameState.ID) {
					// The background follows map height, two levels per image and capped at the
					// fifth. For example, LocY 7 gives index 3, and LocY 9 or above gives index 4.
					index = ingame.getMap().getLocY() / 2;
					index = Math.min(4, index);
				}
				backg[index].bind();
				GL11.glCallList(skyList);
				GL11.glDepthMask(true);
			}
			GL11.glLoadIdentity();
			
			super.render(delta);

			render = LWJGLWindow.getTime() - render;
			// Memory is sampled about once per second of accumulated delta. Subtracting 1000
			// instead of resetting keeps the overshoot.
			if (lastMemUpdate > 1000) {
				lastMemUpdate -= 1000;
				// A positive gap means free memory fell, that is, more was allocated, since the
				// previous sample.
				long gap = lastMem - Runtime.getRuntime().freeMemory();
				memGap = getNumString(gap);
				lastMem = Runtime.getRuntime().freeMemory();
			}
			lastMemUpdate += delta;
			
			if (showFPS) {
				window.enterOrtho();
				if (window.getFPS() != lastFPS) {
					lastFPS = window.getFPS();
					fps = getNumString(lastFPS);
				}
				
				SharedUI.font.drawString(5,window.getHeight()-40,memGap,Color.black);
				SharedUI.font.drawString(5,window.getHeight()-20,fps,Color.black);
				window.leaveOrtho();
			}
		} catch (Throwable e) {
			Log.log(e);
			System.exit(0);
		}
		
		if (framecap) {
			// This caps the frame rate at about 100 frames per second while framecap is set.
			Display.sync(100);
		}
	}
	
	/**
	 * @see org.newdawn.state.StateBasedGame#destroy()
	 */
	public void destroy() {
		
	}

	/**
	 * @see org.newdawn.state.StateBasedGame#reinit()
	 */
	public void reinit() {
		
	}
	
	/**
	 * Toggle fullscreen mode
	 */
	public static void toggleFullscreen() {
		game.toggleFullscreenImpl();
	}
	
	/**
	 * Toggle fullscreen mode
	 */
	public void toggleFullscreenImpl() {
		fullscreen = !fullscreen;

		try {
			if (fullscreen) {
				// Fullscreen uses the startup desktop size, and windowed mode uses the square
				// configured size. The mode is set before switching fullscreen on, and after
				// switching it off.
				Display.setDisplayMode(Display.getDesktopDisplayMode());
			}
			Display.setFullscreen(fullscreen);
			
			if (!fullscreen) {
				int size = (int) Configuration.getGlobalValue("screensize",600);
				Display.setDisplayMode(new DisplayMode(size, size));
			}
		} catch (LWJGLException e) {
			Log.log(e);
			// If the switch fails, the flag is forced to windowed. The sizes below are still
			// reread from whatever mode the display is actually in.
			fullscreen = false;
		}
		
		window.setWidth(Display.getDisplayMode().getWidth());
		window.setHeight(Display.getDisplayMode().getHeight());
		configureDisplay(Display.getDisplayMode().getWidth(), Display.getDisplayMode().getHeight());
		// The registration GUI is rebuilt because it depends on the new display size.
		register.createGUI();
		
		Configuration.setGlobalValue("fullscreen", fullscreen ? 1.0f : 0.0f);
	}
		
	/**
	 * @see org.newdawn.state.StateBasedGame#update(int)
	 */
	public void update(int delta) {		
		try {
			SoundStore.get().poll(delta);
			
			// Edge triggered: the toggle fires only when the key goes from up to down, so holding
			// F7 toggles once.
			if (!f7down) {
				if (Keyboard.isKeyDown(Keyboard.KEY_F7)) {
					// The new framecap state is derived from the stored setting, not from the
					// field, and both are written together.
					boolean value = Configuration.getGlobalValue("framecap", 1) == 1;
					framecap = !value;
					Configuration.setGlobalValue("framecap", value ? 0.0f : 1.0f);
				}
			}
			f7down = Keyboard.isKeyDown(Keyboard.KEY_F7);
			
			if (!f8down) {
				if (Keyboard.isKeyDown(Keyboard.KEY_F8)) {
					showFPS = !showFPS;
				}
			}
			f8down = Keyboard.isKeyDown(Keyboard.KEY_F8);
			
			if (!f9down) {
				if (Keyboard.isKeyDown(Keyboard.KEY_F9)) {
					toggleFullscreen();
				}
			}
			f9down = Keyboard.isKeyDown(Keyboard.KEY_F9);
			
			// In these states the background stops rotating, and updates are skipped while the
			// window is hidden or unfocused. Elsewhere, the background rotates 0.01 degrees per
			// millisecond.
			if ((getCurrentState() == InGameState.ID) || (getCurrentState() == RegisterState.ID) || (getCurrentState() == NagState.ID) || (getCurrentState() == LevelSelectState.ID)) {
				rot = 0;
				
				if ((!Display.isVisible()) || (!Display.isActive())) {
					return;
				}
			} else {
				rot += delta * 0.01f;
			}
			// loopTime only covers updates that got past the visibility check above.
			loopTime = LWJGLWindow.getTime() - lastHit;
			lastHit = LWJGLWindow.getTime();
			
			if (getCurrentState() == InGameState.ID) {
				// In-game updates use fixed 5 ms steps, with the leftover carried to the next
				// frame. For example, a delta of 23 gives 4 steps and a remainder of 3.
				delta += remainder;
				
				steps = delta / timeStep;
				remainder = delta % timeStep;
				// At most 6 steps (30 ms) run per frame. Time beyond the cap is dropped, not
				// carried over.
				steps = Math.min(6, steps);
				
				for (int i=0;i<steps;i++) {
					try {
						update = LWJGLWindow.getTime();
						super.update(timeStep);
						update = LWJGLWindow.getTime() - update;
					} catch (Throwable e) {
						Log.log(e);
						System.exit(0);
					}
				}
			} else {
				try {
					super.update(delta);
				} catch (Throwable e) {
					Log.log(e);
					System.exit(0);
				}
			}
		} catch (Throwable e) {
			Log.log(e);
			System.exit(0);
		}
	}
	
	/**
	 * Build the skybox display list
	 * 
	 * @throws IOException Declared for callers, not thrown here
	 */
	private void buildSkyBox() throws IOException {
		// The quad is 30 by 30 units at z = -10. With a 45 degree field of view the visible
		// half-height there is about 4.14; on a 21:9 fullscreen desktop the half-width is about
		// 9.7 and the corner distance about 10.5. Since 15 exceeds that, the quad still fills the
		// view at any rotation. The texture repeats twice across it, so the middle of the view
		// shows the image at the size a 15 by 15 quad gave it.
		float size = 15f;
		
		skyList = GL11.glGenLists(1);
		GL11.glNewList(skyList, GL11.GL_COMPILE);
		
		GL11.glBegin(GL11.GL_QUADS);
		
		// draw the back
		GL11.glTexCoord2f(-0.5f,-0.5f);
		GL11.glVertex3f(1 * size,-1 * size,-10);
		GL11.glTexCoord2f(-0.5f,1.5f);
		GL11.glVertex3f(1 * size,1 * size,-10);
		GL11.glTexCoord2f(1.5f,1.5f);
		GL11.glVertex3f(-1 * size,1 * size,-10);
		GL11.glTexCoord2f(1.5f,-0.5f);
		GL11.glVertex3f(-1 * size,-1 * size,-10);
		
		GL11.glEnd();

		GL11.glEndList();
	}

	/**
	 * Exit the game
	 */
	public static void exit() {
		// When doClose returns true, the nag screen is shown instead of exiting.
		if (!doClose()) {
			Display.destroy();
			System.exit(0);
		}
	}
	
	/**
	 * Return true if we should stop the close action (i.e. we're invoking the nag screen)
	 * 
	 * @return True if we should stop the close
	 */
	public static boolean doClose() {
		// checkNag raises the stored game count on every call, so each close attempt counts.
		if (!checkNag()) {
			return false;
		}
		// Closing from the nag screen itself is allowed to proceed.
		if (game.getCurrentState() == 32) {
			return false;
		}
		
		game.changeToState(32, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
		return true;
	}
	
	/**
	 * Initialise the GL
	 */
	public static void initGL() {
		GL11.glEnable(GL11.GL_TEXTURE_2D);           
		GL11.glEnable(GL11.GL_DEPTH_TEST);      
		GL11.glEnable(GL11.GL_CULL_FACE);
		GL11.glShadeModel(GL11.GL_SMOOTH);            
		GL11.glClearColor(0f, 0f, 0f, 0f);          
		GL11.glClearDepth(1.0);                     
		GL11.glEnable(GL11.GL_DEPTH_TEST);      
		GL11.glDepthFunc(GL11.GL_LEQUAL);
	}
	
	/**
	 * Try and enabled anti-aliasing for the game.
	 * 
	 * @param window The window to use 
	 * @return True if we managed to do it
	 */
	public static boolean tryAntialias(LWJGLWindow window) {
		int size = (int) Configuration.getGlobalValue("screensize",600);
		// The setting is cleared before the display is recreated. If creation fails or the process
		// dies here, antialiasing is not retried next start. It is set back to 1 only on success.
		Configuration.setGlobalValue("antialias", 0);
		
		try {
			Display.destroy();
			Display.setDisplayMode(new DisplayMode(size, size));
			// Requests alpha 0, a 16-bit depth buffer, stencil 0 and 2 samples.
			Display.create(new PixelFormat(0, 16, 0, 2));
			initGL();
			configureDisplay(size, size);
			try {
				window.setIcon("res/icon.tga");
			} catch (IOException e) {
				Log.log(e);
			}
			Configuration.setGlobalValue("antialias", 1);
			return true;
		} catch (LWJGLException e) {
			Log.log(e);
		}
		
		try {
			// Falls back to the default pixel format after the multisampled display could not be
			// created.
			Display.create();
			initGL();
			configureDisplay(size, size);
		} catch (Exception e) {
			Log.log(e);
		}
		try {
			window.setIcon("res/icon.tga");
		} catch (IOException e) {
			Log.log(e);
		}
		
		return false;
	}
	
	/**
	 * The main entry point of the mighty Tilt!
	 * 
	 * @param argv Ignored
	 */
	public static void main(String[] argv) {
		// The log goes to ~/.tiltilation/tiltilation.log, which is recreated on every run.
		File file = new File(System.getProperty("user.home"));
		file = new File(file, ".tiltilation");
		file.mkdirs();
		file = new File(file, "tiltilation.log");
		
		try {
			Log.setOutputStream(new PrintStream(new FileOutputStream(file)));
		} catch (Exception e) {
			System.out.println("Error creating log file");
			Log.log(e);
		}
		
		new Tilt().startRendering();
	}

	/**
	 * @see org.newdawn.state.loading.LoadingClient#loadingFailed(org.newdawn.state.loading.Loadable, java.io.IOException)
	 */
	public void loadingFailed(Loadable element, IOException e) {
		// Any failed resource load ends the program.
		Sys.alert("Failure","Resources not found, please reinstall Tiltilation");
		Display.destroy();
		System.exit(0);
	}
	/**
	 * @see org.newdawn.state.loading.LoadingClient#loadingCompleted()
	 */
	public void loadingCompleted() {
		changeToState(SplashState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
	}
	
	/**
	 * Check to see if we should be nagging the player
	 * 
	 * @return True if we should be nagging
	 */
	public static boolean checkNag() {
		if (TiltController.ALL) {
			return false;
		}
		
		// The count persists in the configuration. Nagging starts from the third call, unless
		// TiltController.ALL is set, in which case the count is not touched.
		int gameCount = (int) Configuration.getGlobalValue("gamecount", 0);
		
		gameCount++;
		Configuration.setGlobalValue("gamecount", gameCount);
		
		return gameCount > 2;
	}

	/**
	 * An output stream that discards everything written to it
	 * 
	 */
	private class NullOutputStream extends OutputStream {
		public void write(int b) throws IOException {}
	}
	
	/**
	 * Notification that closing the window has been requested
	 * 
	 * @return True if the close should be stopped
	 */
	public boolean closeRequested() {
		return doClose();
	}
}

package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.Sys;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;
import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.state.GameState;
import org.newdawn.state.StateBasedGame;
import org.newdawn.state.transitions.FadeInTransition;
import org.newdawn.state.transitions.FadeOutTransition;
import org.newdawn.tilt.reg.PostConnection;
import org.newdawn.tilt.reg.PostListener;
import org.newdawn.util.Log;

/**
 * The state focusing on sending out and sending in best times.
 * 
 *
 */
public class BestTimesState implements GameState, PostListener {
	/** The ID of this state */
	public static final int ID = 76;
    
	/** URL to submit best times to */
	private static String SUBMIT_URL = "http://www.scores-host.example/submittimes.php";
	
	/** URL to view the best times */
	private static String VIEW_URL = "http://www.scores-host.example/besttimes.php";
	
	/** The window to which the state is drawn */
	private LWJGLWindow window;

	/** The image for the header */
	private Texture title;
	/** The image for going back to the menu */
	private Texture back;
	/** The image for updating times */
	private Texture update;
	/** The image for viewing the times */
	private Texture view;
	
	/** The hit area for the viewing the times */
	private MouseOverArea viewArea; 
	/** The hit area for updating the times */ 
	private MouseOverArea updateArea;
	/** The hit area for returning to the menu */
	private MouseOverArea backArea;
	/** The group of mouse over areas being used */
	private MouseOverGroup group; 
	
	/** The option currently hovering */
	private int selected;
	
	/** The winner ranking */
	private int rank = -1;
	/** The score gained */
	private int score = -1;
	/** The message to report the rank */
	private String message;
	/** The message to report the score */
	private String message2;
	/** The last timer you viewed times */
	private int lastView;
	
	/** The color of the shadow drawn on the words */
	private Color gray = new Color(0,0,0,0.3f);
	/** The animation timer for the rank display */
	private int rankTimer;
	/** The animation timer for the score display */
	private int scoreTimer;

	/** The sound played when the ranking is revealed */
	private Sound thud;
	
	/**
	 * Create the best times state and store the window rendering to which its drawn.
	 * 
	 * @param window The window to which this state renders.
	 */
	public BestTimesState(LWJGLWindow window) {
		this.window = window;
	}

	/**
	 * Convenience method to render a rectangle
	 * 
	 * @param x The x position to draw the rectangle
	 * @param y The y position to draw the rectangle
	 * @param width The width of the rectangle to draw
	 * @param height The height of the rectangle to draw
	 */
	private void renderRectangle(float x, float y, float width, float height) {
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(0,0);
		GL11.glVertex2f(x,y);
		GL11.glTexCoord2f(0,1);
		GL11.glVertex2f(x,y+height);
		GL11.glTexCoord2f(1,1);
		GL11.glVertex2f(x+width,y+height);
		GL11.glTexCoord2f(1,0);
		GL11.glVertex2f(x+width,y);
		GL11.glEnd();
	}
	
	/**
	 * @see org.newdawn.state.GameState#init(org.newdawn.state.StateBasedGame)
	 */
	public void init(StateBasedGame game) throws IOException {
		thud = SoundStore.get().getOgg("res/sounds/thud.ogg");
		title = TextureLoader.get().getTextureLinear("res/besttimes.tga");
		back = TextureLoader.get().getTextureLinear("res/backtomenu.tga");
		update = TextureLoader.get().getTextureLinear("res/bt_update.tga");
		view = TextureLoader.get().getTextureLinear("res/bt_view.tga");
		
		backArea = new MouseOverArea(window,200,540,200,50);
		viewArea = new MouseOverArea(window,150,350,300,60);
		updateArea = new MouseOverArea(window,150,425,300,50);
		
		group = new MouseOverGroup("besttimes");
		group.addArea(viewArea);
		group.addArea(updateArea);
		group.addArea(backArea);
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
		// The layout below uses a fixed 600 by 600 space, which is why every centring sum
		// subtracts the text width from 600.
		window.enterOrtho(600,600);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		GL11.glColor3f(1,1,1);
		title.bind();
		renderRectangle(190,10,256,128);
		
		// getValue is added to a base of 0.75 so a hovered option draws brighter than the rest.
		float col = 0.75f + viewArea.getValue();
		GL11.glColor3f(col,col,col);
		view.bind();
		renderRectangle(190,350,256,128);

		col = 0.75f + updateArea.getValue();
		GL11.glColor3f(col,col,col);
		update.bind();
		renderRectangle(170,425,512,128);
		
		col = 0.75f + backArea.getValue();
		GL11.glColor3f(col,col,col);
		back.bind();
		renderRectangle(185,540,256,64);
		
		String text = message;
		int xp = (600 - SharedUI.bigFontO.getWidth(text)) / 2;
		// The rank line is hidden while rankTimer is zero or above. enterState sets it to -1 so
		// the text shows at once, while a server reply sets it to 500 so the line appears only
		// after that delay.
		if (rankTimer < 0) {
			SharedUI.bigFontO.drawString(xp+3,203,text,gray);
			SharedUI.bigFontO.drawString(xp,200,text,Color.white);
		}
		
		text = message2;
		xp = (600 - SharedUI.bigFontO.getWidth(text)) / 2;
		if (scoreTimer < 0) {
			SharedUI.bigFontO.drawString(xp+3,253,text,gray);
			SharedUI.bigFontO.drawString(xp,250,text,Color.white);
		}
		
		GL11.glColor3f(1,1,1);
		GL11.glDisable(GL11.GL_BLEND);
		window.leaveOrtho();
	}

	/**
	 * Convenience method to draw the centered options on the menu
	 * 
	 * @param y The y position to draw the text at
	 * @param text The text to draw centered at the y position
	 */
	private void drawString(int y, String text) {
		int x = (600 - SharedUI.smallFontO.getWidth(text)) / 2;
		SharedUI.smallFontO.drawString(x+3, y+3, text, gray);
		SharedUI.smallFontO.drawString(x, y, text, Color.white);
	}
	
	/**
	 * @see org.newdawn.state.GameState#update(org.newdawn.state.StateBasedGame, int)
	 */
	public void update(StateBasedGame game, int delta) {
		// The timer counts down only while it is zero or above, so the thud plays once, on the
		// frame it first drops below zero, and never again until it is reset.
		if (rankTimer >= 0) {
			rankTimer -= delta;
			if (rankTimer < 0) {
				thud.playAsSoundEffect(1,1);
			}
		}
		if (scoreTimer >= 0) {
			scoreTimer -= delta;
			if (scoreTimer < 0) {
				thud.playAsSoundEffect(1,1);
			}
		}
		if (lastView >= 0) {
			lastView -= delta;
		}
		
		int oldSelected = selected;
		
		// The selection is rebuilt every frame. Later checks overwrite earlier ones, so if areas
		// overlap, update beats view and view beats back.
		selected = 0;
		if (backArea.considerMouse(delta)) {
			selected = 3;
		}
		if (viewArea.considerMouse(delta)) {
			selected = 1;
		}
		if (updateArea.considerMouse(delta)) {
			selected = 2;
		}
		// The hover sound plays only when the pointer moves onto a different option, not when it
		// leaves all of them.
		if ((oldSelected != selected) && 
		    (selected != 0)) {
			SharedUI.playOver();
		}
		
		group.update();
		
		if (TiltController.buttonPressed()) {
			selectOption(game);
		}
		
		// This drains every queued mouse event. A press of any button selects whatever is hovered
		// at the moment.
		while (Mouse.next()) {
			if (Mouse.getEventButton() >= 0) {
				if (Mouse.getEventButtonState()) {
					selectOption(game);
				}
			}
		}
	}
	
	/**
	 * Select the currently hovered option
	 * 
	 * @param game The game holding the state
	 */
	private void selectOption(StateBasedGame game) {
		if (selected == 1) {
			// lastView limits opening the browser to once every 5000 ms. The select sound still
			// plays on every click.
			if (lastView <= 0) {
				lastView = 5000;
				Sys.openURL(VIEW_URL); 
			}
			SharedUI.select.playAsSoundEffect(1,1);
			return;
		}
		if (selected == 2) {
			submit();
			SharedUI.select.playAsSoundEffect(1,1);
			return;
		}
		if (selected == 3) {
			SharedUI.select.playAsSoundEffect(1,1);
			game.changeToState(MenuState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
			return;
		}
	}
	
	/**
	 * Submit the times for posting
	 */
	private void submit() {
		// While the score reveal is still counting down, a submit is ignored.
		if (scoreTimer > 0) {
			return;
		}
		
		PostConnection conn = new PostConnection(SUBMIT_URL, this);
		
		for (int x=0;x<10;x++) {
			for (int y=0;y<20;y++) { 
				if (MapStore.exists(x,y)) {
					long bestTime = Configuration.getBestTime(MapStore.getMapName(x,y));
					int version = MapStore.getMap(x,y).getVersion();
					
					// A best time of 0 is not sent.
					if (bestTime != 0) {
						// we combine in the layout and version into the
						// the time before sending it
						bestTime *= (x+1)*(y+1)*10;
						bestTime += 111;
						
						conn.addAttribute("b"+x+"-"+y, ""+(bestTime*version));
						conn.addAttribute("v"+x+"-"+y, ""+(version));
					}
				}
			}
		}
		conn.addAttribute("k", Configuration.prefs.getString("r3", ""));
		conn.addAttribute("n", Configuration.prefs.getString("r1", ""));
		conn.addAttribute("webname", Configuration.prefs.getString("webname", ""));
		
		// Both values are reset to -1 so that reportLine reads the next two numeric lines as the
		// score and then the rank.
		rank = -1;
		score = -1;
		Log.log("Submitting...");
		conn.post();
	}
	
	/**
	 * @see org.newdawn.state.GameState#enterState(org.newdawn.state.StateBasedGame)
	 */
	public void enterState(StateBasedGame game) {
		Mouse.setGrabbed(false);
		
		rankTimer = -1;
		scoreTimer = -1;
		
		group.reset();
		
		// These are the values stored by updateMessage after the last successful submit.
		rank = (int) Configuration.getGlobalValue("rank", -1);
		score = (int) Configuration.getGlobalValue("score", 0);
		
		if (rank == -1) {
			message = "Select Update Times to get";
			message2 = "your world wide ranking!";
		} else {
			updateMessage(rank,score);
		}
	}
	
	/**
	 * Update the messages displayed
	 * 
	 * @param rank The global rank 
	 * @param score The global score
	 */
	public void updateMessage(int rank, int score) {
		// The values are stored so that the next enterState can show them without submitting
		// again.
		Configuration.setGlobalValue("rank", rank);
		Configuration.setGlobalValue("score", score);
		
		message = "Your Online Rank: #"+rank;
		message2 = "Your Online Score: "+score;
		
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
		message = "Unable to contact servers";
		message2 = "Try again later";
	}

	/**
	 * @see org.newdawn.tilt.reg.PostListener#reportLine(java.lang.String)
	 */
	public void reportLine(String line) {
		Log.log("Recieved '"+line+"'");
		
		try {
			// The reply is read in order: the first line is the score, and the second is the rank,
			// counted from zero and shown from one. Any further lines are ignored. A line that is
			// not a number reports a failure.
			if (score == -1) {
				score = Integer.parseInt(line);
			} else if (rank == -1) {
				rank = Integer.parseInt(line)+1;
				
				updateMessage(rank,score);
				
				// The reveal is staggered, with the rank appearing after 500 ms and the score
				// after 1400 ms, each with a thud.
				rankTimer = 500;
				scoreTimer = 1400;
			}
		} catch (NumberFormatException e) {
			Log.log(e);
			failed();
		}
	}

}

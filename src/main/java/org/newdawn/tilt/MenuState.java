package org.newdawn.tilt;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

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
import org.newdawn.util.Log;
import org.newdawn.util.ResourceLoader;

/**
 * The main menu
 *
 * @see GameState
 */
public class MenuState implements GameState {
    /** 
     * The ID given to the menu state
     */
    public static final int ID = 2;
    /** The window this state will render to */
    private LWJGLWindow window;
    /** The logo displayed on the menu screen */
    private Texture title;
    /** The images providing the menu items */
    private Texture[] items = new Texture[5];
    /** The item the mouse is currently over, -1 when the mouse is clear of items */
    private int selected;
    /** The mouse over areas for each menu item */
    private MouseOverArea[] boxes = new MouseOverArea[5];
    /** The group of mouse over areas */
    private MouseOverGroup group;
    /** The version number of the game */
    private String version;
    /** True if the state hasn't been entered yet */
    private boolean firstTime = true;
    /** The menu music to be played */
    private Sound music;
    /** The colour of the text shadow */
    private Color gray = new Color(0,0,0,0.5f);
    
    /**
     * Construct the main menu
     * 
     * @param window The window the game is being displayed in
     */
    public MenuState(LWJGLWindow window) {
        this.window = window;
    }
    
    /**
     * Initialise the menu state based on the game holding it
     * 
     * @param game The game holding this state
     */
    public void init(StateBasedGame game) throws IOException {
        music = SoundStore.get().getMOD("res/music/leo.mod");
        title = TextureLoader.get().getTextureLinear("res/menu-logo.tga");
        items[0] = TextureLoader.get().getTextureLinear("res/menu-newgame.tga");
        items[1] = TextureLoader.get().getTextureLinear("res/menu-settings.tga");
        items[2] = TextureLoader.get().getTextureLinear("res/menu-register.tga");
        items[3] = TextureLoader.get().getTextureLinear("res/menu-besttimes.tga");
        items[4] = TextureLoader.get().getTextureLinear("res/menu-quit.tga");
        
        // Menu rows sit 77 pixels apart, starting at y=200, so row 4's hit box starts at
        // 200+4*77=508 in the 600x600 menu space.
        int step = 77;
        int i = 0;
        
        boxes[0] = new MouseOverArea(window, 120, 200+(i * step), 350, 65);
        i++;
        boxes[1] = new MouseOverArea(window, 130, 200+(i * step), 310, 65);
        i++;
        boxes[2] = new MouseOverArea(window, 130, 200+(i * step), 310, 65);
        i++;
        boxes[3] = new MouseOverArea(window, 130, 200+(i * step), 310, 65);
        i++;
        // The quit box is narrower (160 wide from x=220) because its image is drawn at 128x128
        // rather than the 256-wide item images.
        boxes[4] = new MouseOverArea(window, 220, 200+(i * step), 160, 65);
        
        group = new MouseOverGroup("mainmenu");
        // The group holds all five boxes in index order, so keyboard stepping in the group matches
        // the indices update() reports to optionSelected.
        for (i=0;i<5;i++) {
            group.addArea(boxes[i]);
        }
        
        Properties props = new Properties();
        // Throws IOException if the version resource is missing; a missing key is concatenated as
        // "null", for example "null.3".
        InputStream in = ResourceLoader.getResourceAsStream("res/version");
        props.load(in);
        in.close();
        version = props.getProperty("major.number")+"."+
                  props.getProperty("minor.number");
    }
    
    /**
     * @see GameState#reinit(StateBasedGame)
     */
    public void reinit(StateBasedGame game) throws IOException {
    }

    /**
     * @see GameState#render(StateBasedGame, int)
     */
    public void render(StateBasedGame game, int delta) {
        window.enterOrtho(600,600);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor3f(1,1,1);
        title.bind();
        renderRectangle(44,-50,512,256);
        
        int i = 0;
        // Brightness runs from 0.75 up to 1.0, because MouseOverArea clamps its value to the range
        // 0 to 0.25.
        float value = 0.75f + boxes[i].getValue();
        GL11.glColor3f(value,value,value);
        items[i].bind(); renderRectangle(220-20, 165 + 30 + (i * 70), 256, 128);

        i = 1;
        value = 0.75f + boxes[i].getValue();
        GL11.glColor3f(value,value,value);
        items[i].bind(); renderRectangle(234-20, 170 + 40 + (i * 70), 256, 128);

        i = 2;
        value = 0.75f + boxes[i].getValue();
        GL11.glColor3f(value,value,value);
        items[i].bind(); renderRectangle(234-20, 175 + 40 + (i * 70), 256, 128);

        i = 3;
        value = 0.75f + boxes[i].getValue();
        GL11.glColor3f(value,value,value);
        // When ALL is false, row 3 draws the quit image (items[4]) in the best-times slot, so the
        // fourth row acts as quit, matching optionSelected.
        if (TiltController.ALL) {
            items[i].bind(); renderRectangle(163,220+(i * 70),285,70);
        }
        if (!TiltController.ALL) {
            items[i+1].bind(); renderRectangle(234 + 20, 180 + 40 + (i * 70), 128, 128);
        }

        if (TiltController.ALL) {
            i = 4;
            value = 0.75f + boxes[i].getValue();
            GL11.glColor3f(value,value,value);
            items[i].bind(); renderRectangle(234 + 20, 180 + 40 + (i * 70), 128, 128);
        }
        
        // Drawn right-aligned near the bottom edge of the 600-high ortho view; blending must still
        // be on for the shadow's alpha.
        drawString(590, version);
        GL11.glDisable(GL11.GL_BLEND);
        
        window.leaveOrtho();
        // Restores a white colour so later rendering isn't tinted by the last item brightness.
        GL11.glColor3f(1,1,1);
    }
    
    /**
     * Draw a string at a given location
     * 
     * @param y The y position to draw at
     * @param str The string to draw
     */
    private void drawString(int y, String str) {
        // Right-aligns with a 10 pixel margin; the shadow copy is offset 3 pixels down and right.
        int x = (600 - (SharedUI.smallFontO.getWidth(str)))-10;
        SharedUI.smallFontO.drawString(x+3,y+3,str,gray);
        SharedUI.smallFontO.drawString(x,y,str,Color.white);
    }

    /**
     * @see GameState#update(StateBasedGame, int)
     */
    public void update(StateBasedGame game, int delta) {
        // Flips to a top-left origin to match the 600-high menu layout; mousex and mousey are not
        // used below.
        int mousey = 600-Mouse.getY();
        int mousex = Mouse.getX();
        int oldSelected = selected;

        // Reset each frame so that -1 means no box is under the cursor or highlighted by keys.
        selected = -1;
        
        // The group must update before the boxes are tested, because it sets the cursor-select
        // flags that considerMouse reads.
        group.update();
        
        // Only four rows are live unless ALL is set, so box 4 never highlights or selects when ALL
        // is false.
        int val = 4;
        if (TiltController.ALL) {
            val = 5;
        }
        for (int i=0;i<val;i++) {
            if (boxes[i].considerMouse(delta)) {
                // The hover sound plays only when the highlight moves to a different row, not on
                // every frame it stays.
                if (i != oldSelected) {
                    SharedUI.playOver();
                }
                selected = i;
            }
        }
        
        if (TiltController.buttonPressed()) {
            if (selected != -1) {
                SharedUI.select.playAsSoundEffect(1, 1);
                optionSelected(game, selected);
            }
        }
        
        // Drains the whole mouse event queue each frame; each left-button press selects the
        // current row.
        while (Mouse.next()) {
            if (Mouse.getEventButton() == 0) {
                if (Mouse.getEventButtonState()) {
                    if (selected != -1) {
                        SharedUI.select.playAsSoundEffect(1, 1);
                        optionSelected(game, selected);
                    }
                }
            }
        }
    }
    
    /**
     * Notification the a menu option has been selected/clicked
     * 
     * @param game The game holding this state
     * @param option The index of the option selected
     */
    private void optionSelected(StateBasedGame game, int option) {
        switch (option) {
            case 0:
                game.changeToState(LevelSelectState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
                break;
            case 1:
                game.changeToState(SettingsState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
                break;
            case 2:
                game.changeToState(RegisterState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
                break;
            case 3:
                if (TiltController.ALL) {
                    game.changeToState(BestTimesState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
                } else {
                    // Short pause before exiting, which lets the select sound begin playing.
                    try { Thread.sleep(500); } catch (Exception e) {}
                    Tilt.exit();
                }
                break;
            case 4:
                try { Thread.sleep(500); } catch (Exception e) {}
                Tilt.exit();
                break;
        }
    }
    
    /**
     * Render a rectangle, useful to avoid messing around with unwrapped texturing
     * 
     * @param x The x pos of the rectangle to render
     * @param y The y pos of the rectangle to render
     * @param width The width of the rectangle to render
     * @param height The height of the rectangle to render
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
     * @see GameState#enterState(StateBasedGame)
     */
    public void enterState(StateBasedGame game) {
        // Releases the cursor grab so the pointer can reach the menu items.
        Mouse.setGrabbed(false);
        // Music starts only on the first entry, so coming back to the menu doesn't restart the
        // track.
        if (firstTime) {
            firstTime = false;
            music.playAsMusic(1.0f, 1.0f);
        }
        
        group.reset();
        
        // drop the stored r1-r3 entries when the levels location has changed
        if (Configuration.prefs.getLong("id", 0) != Prefs.levels.getAbsolutePath().hashCode()) {
            Configuration.remove("r1");
            Configuration.remove("r2");
            group.reset();
            Configuration.remove("r3");
            Log.log("Losing 3");
        }
        
        // ALL is read again on every entry, so removing r3 above hides the extra menu row straight
        // away.
        TiltController.ALL = Configuration.prefs.getString("r3",null) != null;
    }
    
    /**
     * @see GameState#leaveState(StateBasedGame)
     */
    public void leaveState(StateBasedGame game) {
    }
}

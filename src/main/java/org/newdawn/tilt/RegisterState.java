package org.newdawn.tilt;

import java.io.IOException;
import java.util.StringTokenizer;

import org.lwjgl.Sys;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.newdawn.glui.components.Component;
import org.newdawn.glui.components.ComponentListener;
import org.newdawn.glui.components.Panel;
import org.newdawn.glui.components.RelativeLayout;
import org.newdawn.glui.components.Screen;
import org.newdawn.glui.components.TextField;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.render.util.Color;
import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.state.GameState;
import org.newdawn.state.StateBasedGame;
import org.newdawn.state.transitions.FadeInTransition;
import org.newdawn.state.transitions.FadeOutTransition;
import org.newdawn.tilt.reg.PostConnection;
import org.newdawn.tilt.reg.PostListener;
import org.newdawn.tilt.util.FastTrig;

/**
 * The state that defines the user registration screen
 */
public class RegisterState implements GameState, PostListener {
    /** The state ID */
    public static final int ID = 67;

    /** The URL to post to for registration */
    private static String AUTH_URL = "http://www.game.example/register.php";
    /** The URL to send people to to purchase the full game */
    private static String BUY_URL = "http://www.game.example/buy.php";
    
    /** The main window */
    private LWJGLWindow window;
    
    /** The title texture */
    private Texture title;
    
    /** The check mark image - the user is registered */
    private Texture check;
    /** The non check mark image - the user is not registered */
    private Texture uncheck;
    
    /** The return to menu button image */
    private Texture back;
    /** The buy full game button image */
    private Texture getKey;
    /** The register key button image */
    private Texture okKey;
    /** The paste from clipboard button image */
    private Texture paste;
    /** The text above the key entry box */
    private Texture enterKey;
    
    /** The mouse over area for the return to menu */
    private MouseOverArea backArea;
    /** The mouse over area for the buy full game button */
    private MouseOverArea getKeyArea;
    /** The mouse over area for the register button */
    private MouseOverArea okKeyArea;
    /** The mouse over area for the paste from clipboard button */
    private MouseOverArea pasteArea;
    
    /** The mouse over group to track all the mouse over areas */
    private MouseOverGroup group;
    
    /** The selected button or text field */
    private int selected;
    
    /** The first text field */
    private RegTextField field1;
    /** The second text field */
    private RegTextField field2;
    /** The third text field */
    private RegTextField field3;
    /** The fourth text field */
    private RegTextField field4;
    
    /** The GUI screen */
    private Screen screen;
    /** True if the user is registered */
    private boolean registered;
    /** True if the user is in the process of registering */
    private boolean registering;
    /** Not used */
    private String register;
    
    /** The message to display */
    private String message;
    /** The angle used to bob the message up and down */
    private float angle;
    /** True if the registering failed */
    private boolean failed;
    
    /** The first line of a successful registration */
    private String line1;
    /** The second line of a successful registration */
    private String line2;
    
    /** The key the user has entered that was successful */
    private String key;
    
    /** Grey background color */
    private Color gray = new Color(0,0,0,0.4f);
    
    /**
     * Create a new register state
     * 
     * @param appGC The main window
     */
    public RegisterState(LWJGLWindow appGC) {
        this.window = appGC;
    }
    
    /**
     * Render a rectangle using the current texture
     * 
     * @param x The x starting position 
     * @param y The y starting position
     * @param width The width of the rectangle
     * @param height The height of the rectangle
     */
    private void renderRectangle(float x, float y, float width, float height) {
        // The whole texture is stretched over the rectangle, with texture (0,0) at (x,y) and (1,1)
        // at the opposite corner.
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
    
    /* (non-Javadoc)
     * @see org.newdawn.state.GameState#init(org.newdawn.state.StateBasedGame)
     */
    public void init(StateBasedGame game) throws IOException {
        title = TextureLoader.get().getTextureLinear("res/register.tga");
        back = TextureLoader.get().getTextureLinear("res/backtomenu.tga");
        check = TextureLoader.get().getTextureLinear("res/check.tga");
        uncheck = TextureLoader.get().getTextureLinear("res/uncheck.tga");
        getKey = TextureLoader.get().getTextureLinear("res/getkey.tga");
        enterKey = TextureLoader.get().getTextureLinear("res/enterkey.tga");
        okKey = TextureLoader.get().getTextureLinear("res/ok.tga");
        paste = TextureLoader.get().getTextureLinear("res/paste.tga");
        
        // Hit areas use the same 600x600 space as render but are not the size of the drawn images.
        // For example, ok is hit-tested as 200x60 at 430,420 while its image is drawn 256x64.
        backArea = new MouseOverArea(window, 200,540,200,50);
        okKeyArea = new MouseOverArea(window, 430,420,200,60);
        pasteArea = new MouseOverArea(window, 30,420,200,80);
        getKeyArea = new MouseOverArea(window, 140,150,300,50);
        
        group = new MouseOverGroup("settings");
        group.addArea(getKeyArea);
        group.addArea(pasteArea);
        group.addArea(okKeyArea);
        group.addArea(backArea);
         
        createGUI();
    }
    
    /**
     * Create the GUI for the page
     */
    public void createGUI() {
        screen = new Screen(window, SharedUI.fixedBigFontO);
        Panel panel = new Panel(screen,600,600);
        screen.add(panel,RelativeLayout.CENTER,0,0);
        
        // Fields are built last to first because each takes the following field in its
        // constructor. field4 has no next field.
        field4 = new RegTextField(4,4,null);
        field4.setPadding(3,1);
        field4.setBackground(new Color(0,0,0,0.5f));
        field4.setBorder(new Color(0,0,0,1f));
        field3 = new RegTextField(4,4,field4);
        field3.setPadding(3,1);
        field3.setBackground(new Color(0,0,0,0.5f));
        field3.setBorder(new Color(0,0,0,1f));
        field2 = new RegTextField(4,4,field3);
        field2.setPadding(3,1);
        field2.setBackground(new Color(0,0,0,0.5f));
        field2.setBorder(new Color(0,0,0,1f));
        field1 = new RegTextField(4,4,field2);
        field1.setPadding(3,1);
        field1.setBackground(new Color(0,0,0,0.5f));
        field1.setBorder(new Color(0,0,0,1f));
        
        // The four fields sit 120 units apart on one row.
        panel.add(field1,RelativeLayout.TOP_LEFT,70,370);
        panel.add(field2,RelativeLayout.TOP_LEFT,190,370);
        panel.add(field3,RelativeLayout.TOP_LEFT,310,370);
        panel.add(field4,RelativeLayout.TOP_LEFT,430,370);
        
        // Only activating field4 submits. This path does not go through the four-character check
        // that guards the ok button in update.
        field4.addListener(new ComponentListener() {
            public void componentActivated(Component source) {
                activate();
            }
        });
    }

    /**
     * Enter key action
     */    
    public void activate() {
        // Key is the four groups joined by dashes, e.g. "1234-5678-9012-3456".
        key = field1.getText()+"-"+field2.getText()+"-"+field3.getText()+"-"+field4.getText();
        
        // The id is stored by Prefs as a long. getString returns its decimal text, or "" when
        // absent.
        String id = Configuration.prefs.getString("id", "");
        // Setting registering before posting hides the buttons and fields while waiting. The
        // answer arrives through failed or reportLine.
        registering = true;
        message = "Registering..";
        PostConnection connection = new PostConnection(AUTH_URL, this);
        connection.addAttribute("key", key);
        connection.addAttribute("osname", System.getProperty("os.name"));
        connection.addAttribute("id", id);
        connection.post();
    }
    
    /* (non-Javadoc)
     * @see org.newdawn.state.GameState#reinit(org.newdawn.state.StateBasedGame)
     */
    public void reinit(StateBasedGame game) throws IOException {
    }

    /* (non-Javadoc)
     * @see org.newdawn.state.GameState#render(org.newdawn.state.StateBasedGame, int)
     */
    public void render(StateBasedGame game, int delta) {
        // Images and text are laid out in a fixed 600x600 space.
        window.enterOrtho(600,600);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        
        GL11.glColor3f(1,1,1);
        title.bind();
        renderRectangle(205,10,256,128);

        if (!registered && ! registering) {
            enterKey.bind();
            renderRectangle(125,280,512,128);
            
            // Buttons start at 0.75 brightness and brighten as their area's value rises.
            float col = 0.75f+okKeyArea.getValue();
            GL11.glColor3f(col,col,col);
            okKey.bind();
            renderRectangle(430,420,256,64);

            col = 0.75f+getKeyArea.getValue();
            GL11.glColor3f(col,col,col);
            getKey.bind();
            renderRectangle(145,150,512,128);
            
            col = 0.75f+pasteArea.getValue();
            GL11.glColor3f(col,col,col);
            paste.bind();
            renderRectangle(30,410,256,128);
        }
        
        if (registering && !registered) {
            String text = message;
            // The message bobs up to 15 units either way. angle stops advancing after a failure,
            // so the text then holds still.
            int yp = (int) (FastTrig.sin(angle) * 15.0);
            // Centers the text, e.g. a width of 200 gives xp = (600-200)/2 = 200.
            int xp = (600 - SharedUI.bigFontO.getWidth(text)) / 2;
            
            // A translucent dark copy offset by 3,3 is drawn first so the white text appears to
            // cast a shadow.
            SharedUI.bigFontO.drawString(xp+3,280+3+yp,text,gray);
            SharedUI.bigFontO.drawString(xp,280+yp,text, Color.white);
        }
        
        if (registered) {
            String text = "Registered To";
            int xp = (600 - SharedUI.bigFontO.getWidth(text)) / 2;
            
            SharedUI.bigFontO.drawString(xp+3,200+3,text,gray);
            SharedUI.bigFontO.drawString(xp,200,text, Color.white);
            
            text = line1;
            xp = (600 - SharedUI.smallFontO.getWidth(text)) / 2;
            SharedUI.smallFontO.drawString(xp+3,270+3,text,gray);
            SharedUI.smallFontO.drawString(xp,270,text, Color.white);
            
            text = line2;
            xp = (600 - SharedUI.smallFontO.getWidth(text)) / 2;
            SharedUI.smallFontO.drawString(xp+3,300+3,text,gray);
            SharedUI.smallFontO.drawString(xp,300,text, Color.white);

            text = key;
            xp = (600 - SharedUI.smallFontO.getWidth(text)) / 2;
            SharedUI.smallFontO.drawString(xp+3,330+3,text,gray);
            SharedUI.smallFontO.drawString(xp,330,text, Color.white);
            
            text = "Thanks for your Support!";
            xp = (600 - SharedUI.bigFontO.getWidth(text)) / 2;
            SharedUI.bigFontO.drawString(xp+3,410+3,text,gray);
            SharedUI.bigFontO.drawString(xp,410,text, Color.white);
        }
        
        float col = 0.75f+backArea.getValue();
        GL11.glColor3f(col,col,col);
        back.bind();
        renderRectangle(185,540,256,64);
                
        GL11.glColor3f(1,1,1);
        GL11.glDisable(GL11.GL_BLEND);
        
        window.leaveOrtho();
        
        // The GUI screen is drawn after leaving the 600x600 space and only while the key can be
        // entered.
        if (!registered && !registering) {        
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            screen.render(delta);
            GL11.glDisable(GL11.GL_BLEND);
        }
    }
    
    /**
     * Draw a string at a y position centered horizontally
     * 
     * @param y The y position to draw at
     * @param text The text to draw
     */
    private void drawString(int y, String text) {
        int x = (600 - SharedUI.smallFontO.getWidth(text)) / 2;
        SharedUI.smallFontO.drawString(x+3,y+3,text,gray);
        SharedUI.smallFontO.drawString(x,y,text, Color.white);
    }
    
    /* (non-Javadoc)
     * @see org.newdawn.state.GameState#update(org.newdawn.state.StateBasedGame, int)
     */
    public void update(StateBasedGame game, int delta) {
        // Freezing angle on failure keeps the failure message still.
        if (!failed) {
            angle += delta * 0.005f;
        }
        // selected is recomputed every frame: 0 none, 1 buy, 2 ok, 3 back, 10 paste. Where areas
        // overlap, a later check wins.
        int oldSelected = selected;
        selected = 0;
        
        // The ok button only reacts when all four fields hold four characters.
        boolean validKey = field1.getText().length() == 4;
        validKey &= field2.getText().length() == 4;
        validKey &= field3.getText().length() == 4;
        validKey &= field4.getText().length() == 4;
        
        if (backArea.considerMouse(delta)) {
            selected = 3;
        }
        
        if (!registered && !registering) {
            if (validKey) {
                if (okKeyArea.considerMouse(delta)) {
                    selected = 2;
                }
            }
            if (getKeyArea.considerMouse(delta)) {
                selected = 1;
            }
            if (pasteArea.considerMouse(delta)) {
                selected = 10;
            }
        }
        
        // The hover sound plays only when moving onto a different button, not when leaving one.
        if ((oldSelected != selected) && (selected != 0)) {
            SharedUI.playOver();
        }
        
        group.update();
        
        // A controller press and every mouse button press act on whatever is hovered this frame.
        // The mouse event queue is drained each frame.
        if (TiltController.buttonPressed()) {
            selectOption(game);
        }
        while (Mouse.next()) {
            if (Mouse.getEventButton() >= 0) {
                if (Mouse.getEventButtonState()) {
                    selectOption(game);
                }
            }
        }
        
        if (!registered && !registering) {
            screen.update(delta);
        }
    }

    /**
     * Check the clipboard and attempt to paste the key values in. This will
     * only work if the clipboard conatins something valid.
     * 
     * @return True if the clipboard was valid and pasted
     */
    private boolean checkClipboard() {
        // Accepts exactly four dash-separated tokens, each four characters long and parseable as
        // an int, e.g. "1234-5678-9012-3456". StringTokenizer skips empty tokens, so doubled
        // dashes count as one.
        String clip = Sys.getClipboard();
        
        if (clip == null) {
            return false;
        }
        if (!clip.equals("")) {
            StringTokenizer tokens = new StringTokenizer(clip,"-");
            if (tokens.countTokens() == 4) {
                String[] values = new String[4];
                for (int i=0;i<4;i++) {
                    String token = tokens.nextToken();
                    try {
                        Integer.parseInt(token);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    if (token.length() != 4) {
                        return false;
                    }
                    values[i] = token;
                }
                
                field1.setText(values[0]);
                field2.setText(values[1]);
                field3.setText(values[2]);
                field4.setText(values[3]);
                // Focus is cleared so further typing does not land in a field after the paste.
                screen.clearKeyFocus();
                
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Select the current hovered option
     * 
     * @param game The game holding the state
     */
    private void selectOption(StateBasedGame game) {
        if (selected == 1) {
            Sys.openURL(BUY_URL);
            return;
        }
        if (selected == 2) {
            activate();
            return;
        }
        // An unusable clipboard only plays the dud sound and leaves the fields as they were.
        if (selected == 10) {
            if (!checkClipboard()) {
                SharedUI.dud.playAsSoundEffect(1.0f, 1.0f);
            }
        }
        if (selected == 3) {
            SharedUI.select.playAsSoundEffect(1.0f, 1.0f);
            game.changeToState(MenuState.ID, new FadeOutTransition(Color.white), new FadeInTransition(Color.white));
            return;
        }
    }
    
    /* (non-Javadoc)
     * @see org.newdawn.state.GameState#enterState(org.newdawn.state.StateBasedGame)
     */
    public void enterState(StateBasedGame game) {
        Mouse.setGrabbed(false);
        group.reset();
        screen.setKeyFocus(field1);
        
        // Registration depends only on r3 being present. The shown key comes from r3 and the two
        // lines from r1 and r2.
        registered = Configuration.prefs.data.get("r3") != null;
        registering = false;
        key = Configuration.prefs.getString("r3", null);
        line1 = Configuration.prefs.getString("r1", null);
        line2 = Configuration.prefs.getString("r2", null);
        
        // Fields are emptied on every entry, while focus was already placed on field1.
        field1.setText("");
        field2.setText("");
        field3.setText("");
        field4.setText("");
    }
    
    /* (non-Javadoc)
     * @see org.newdawn.state.GameState#leaveState(org.newdawn.state.StateBasedGame)
     */
    public void leaveState(StateBasedGame game) {
    }
    
    /**
     * The text field used for registering
     */
    public class RegTextField extends TextField {
        /** The field that gets the focus once this one is full */
        private RegTextField next;
        
        public RegTextField(int visibleLength, int totalLength, RegTextField next) {
            super(visibleLength,totalLength);
            this.next = next;
        }
        
        /**
         * Only digits are accepted. When a char is accepted while the field already holds three,
         * focus jumps to the next field.
         */
        public boolean validateCharacter(char c) {
            if (!Character.isDigit(c)) {
                return false;
            }
            boolean result = super.validateCharacter(c);
            
            if (result) {
                if (getText().length() == 3) {
                    if (next != null) {
                        screen.setKeyFocus(next);
                    }
                }
            }
            
            return result;
        }
    }

    /* (non-Javadoc)
     * @see org.newdawn.tilt.reg.PostListener#failed()
     */
    public void failed() {
        // registering stays true, so the buttons stay hidden and the failure message stays until
        // the state is entered again.
        failed = true;
        message = "Failed to Register";
    }
    
    /* (non-Javadoc)
     * @see org.newdawn.tilt.reg.PostListener#reportLine(java.lang.String)
     */
    public void reportLine(String line) {
        // The first reply line fills line1, the second line2, and the third completes
        // registration. Because message is set after every line, "Success!" appears from the first
        // line on.
        if (line1 == null) {
            line1 = line;
        } else if (line2 == null) {
            line2 = line;
        } else {
            registered = true;
            // Each putString already saves the file. The final save writes it once more.
            Configuration.prefs.putString("r3", key);
            Configuration.prefs.putString("r1", line1);
            Configuration.prefs.putString("r2", line2);
            Configuration.prefs.putString("webname", line);
            Configuration.prefs.save();
        }
        message = "Success!";
    }
}

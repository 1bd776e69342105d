package org.newdawn.tilt;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.window.LWJGLWindow;
import org.newdawn.tilt.geom.AABox;

/**
 * A small convenience that renders an area that displays an
 * alternative render when the mouse moves over it
 *
 */
public class MouseOverArea {
    /** The bounds of the area */
    private AABox box;
    /** The value that should be added to the colour */
    private float value = 0;
    /** The window the area lives in */
    private LWJGLWindow window;
    /** Select even if the mouse is away from the button */
    private boolean cursorSelect;
    /** Mark whether the mouse is over this area */
    private boolean mouseSelected;
    
    /**
     * Create a new area
     * 
     * @param window The window the area lives in
     * @param x The x position of the area
     * @param y The y position of the area
     * @param width The width of the area
     * @param height The height of the area
     */
    public MouseOverArea(LWJGLWindow window, float x, float y, float width, float height) {
        this.window = window;
        box = new AABox(x,y,width,height);
    }
    
    /**
     * Set the state of this button based on cursor selection
     * 
     * @param cursorSelect True if we should consider this a highlight
     */
    public void setCursorSelect(boolean cursorSelect) {
        this.cursorSelect = cursorSelect;
    }
    
    /**
     * Indicate whether this area has been selected with mouse
     * 
     * @return True if the mouse is over this area
     */
    public boolean isMouseSelected() {
        return mouseSelected;
    }
    
    /**
     * Consider the actual mouse position
     * 
     * @param delta The number of milliseconds since last update
     * @return True if this area is selected
     */
    public boolean considerMouse(int delta) {
        // Converts the window mouse position into the centred 600x600 area, for example an
        // 800-wide window gives a 100 pixel offset.
        int xp = Mouse.getX() - ((window.getWidth()-600) / 2);
        int yp = Mouse.getY() - ((window.getHeight()-600) / 2);
        // The y value is flipped because the mouse reports y from the bottom, while the box uses a
        // top-down layout.
        mouseSelected = box.inside(xp,600-yp);
        
        if (!box.inside(xp,600-yp)) {
            // A keyboard highlight keeps the area lit even when the mouse is outside it.
            if (!cursorSelect) {
                off(delta);
                return false;
            }
        }
        
        on(delta);
        
        return true;
    }
    
    /**
     * Clear the affects of selection
     */
    public void clear() {
        value = 0;
    }

    /**
     * Indicate that the area has been selected
     * 
     * @param delta The number of milliseconds since the last update
     */
    public void on(int delta) {
        // Brightens at 0.0045 per ms, so it reaches the 0.25 cap in about 56 ms.
        value += (delta * 0.0045f);
        value = Math.min(0.25f, value);
    }
    
    /**
     * Indicate that the area isn't selected
     * 
     * @param delta The number of milliseconds since the last update
     */
    public void off(int delta) {
        value -= (delta * 0.0045f);
        // Never drops below zero, so the colour offset stays within the range 0 to 0.25.
        value = Math.max(0, value);
    }
    
    /**
     * Get the current bright value 
     * 
     * @return The bright value
     */
    public float getValue() {
        return value;
    }
    
    /**
     * Draw the area
     */
    public void render() {
        GL11.glEnable(GL11.GL_BLEND);
        Texture.bindNone();
        GL11.glColor4f(1,0,0,0.3f);
        renderRectangle(box.getX(), box.getY(), box.getWidth(), box.getHeight());
        GL11.glDisable(GL11.GL_BLEND);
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
}

package org.newdawn.tilt;

import java.util.ArrayList;

import org.lwjgl.input.Mouse;

/**
 * A small group of mouse over areas that integrates with the 
 * tilt controller for keyboard and button support. Just add
 * the mouse over areas and call update while rendering
 *
 */
public class MouseOverGroup {
    /** The areas to display or interact with */
    private ArrayList areas = new ArrayList();
    /** The name of this group */
    private String name;
    /** The currently selected entry */
    private int selected;
    /** True if we're in mouse mode */
    private boolean mouseMode = true;
    
    /**
     * Construct a new group of areas
     * 
     * @param name The name of this group of areas
     */
    public MouseOverGroup(String name) {
        this.name = name;
    }
    
    /**
     * Add an area to the group
     * 
     * @param area The area to add
     */
    public void addArea(MouseOverArea area) {
        areas.add(area);
    }
    
    /**
     * Reset the selector 
     */
    public void reset() {
        selected = -1;
    }
    
    /**
     * Render the group
     */
    public void render() {
        for (int i=0;i<areas.size();i++) {
            ((MouseOverArea) areas.get(i)).render();
        }
    }
    
    /**
     * Update the group 
     */
    public void update() {
        boolean found = false;
        // Keyboard and button navigation only applies while the tilt controller is enabled.
        if (TiltController.isEnabled()) {
            for (int i=0;i<areas.size();i++) {
                ((MouseOverArea) areas.get(i)).setCursorSelect(false);
                // A mouse hover takes over: it becomes the selection and switches the group back
                // to mouse mode.
                if (((MouseOverArea) areas.get(i)).isMouseSelected()) {
                    selected = i;
                    found = true;
                    mouseMode = true;
                }
                if (mouseMode) {
                    ((MouseOverArea) areas.get(i)).setCursorSelect(false);
                }
            }
            
            if (TiltController.upPressed()) {
                // Moves the cursor to the corner so it leaves every area, then steps the selection
                // with wrap-around.
                Mouse.setCursorPosition(599,0);
                mouseMode = false;
                selected--;
                // Starting from -1, the first up press goes to the last area; the first down press
                // goes to index 0.
                if (selected < 0) {
                    selected = areas.size()-1;
                }
            }
            if (TiltController.downPressed()) {
                Mouse.setCursorPosition(599,0);
                mouseMode = false;
                selected++;
                if (selected >= areas.size()) {
                    selected = 0;
                }
            }
            
            if (!mouseMode) {
                if (selected != -1) {
                    ((MouseOverArea) areas.get(selected)).setCursorSelect(true);
                }
            }
        }
    }
}

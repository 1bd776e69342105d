/*
 * Provides a solid map block backed by a non-pushable dynamic body, which can be limited to slide
 * along x, y or both. Each update pins any locked axis back to its starting coordinate, checks
 * whether the block has moved, then damps its velocity by floorFriction. Collisions arrive through
 * hit(Body) and play a thud once per stop. Static init() must run before blocks render or collide,
 * and createImpl() must run before renderImpl().
 */
package org.newdawn.tilt;

import java.io.IOException;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.geom.AABox;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.tilt.physics.DynamicBody;
import org.newdawn.tilt.physics.DynamicBodyListener;
import org.newdawn.util.Log;

public class MovingBlock extends MapElement implements DynamicBodyListener {
    private static Sound thud;
    private static Texture texture;

    /**
     * Loads the sound and texture that every block shares, so until this runs both are null.
     */
    public static void init() throws IOException {
        thud = SoundStore.get().getOgg("res/sounds/thud.ogg");
        texture = TextureLoader.get().getTextureLinear("res/metal.tga");
    }
    
    private AABox box;
    private DynamicBody body;
    private int list;
    private float x;
    private float y;
    private float width;
    private float height;
    private boolean movex;
    private boolean movey;
    private float floorFriction;
    private float h;
    private boolean stopped;
    private float lastx;
    private float lasty;
    private int timer;
    private float originalx;
    private float originaly;
    
    public MovingBlock(float x, float y, float width, float height, boolean movex, boolean movey, float floorFriction, float h) throws IOException {
        this.originalx = x;
        this.originaly = y;
        this.x = x;
        this.y = y;
        this.h = h;
        this.width = width;
        this.height = height;
        this.movex = movex;
        this.movey = movey;
        this.floorFriction = floorFriction;
        
        // Shrinks the collision box by 0.01 on each side; for example x=2, width=1 gives a box
        // from 2.01 that is 0.98 wide.
        float o = 0.01f;
        float o2 = o * 2;
        this.box = new AABox(x+o,y+o,width-o2,height-o2);
        this.body = new DynamicBody(box,0,0);
        this.body.setPushable(false);
        this.body.setListener(this);
    }
    
    public Body getBody() {
        return body;
    }
    
    public Shape getShape() {
        return box;
    }

    /**
     * Builds the geometry at the origin, so renderImpl translates it to the box's current
     * position; destroy frees this list.
     */
    public void createImpl() {
        list = GL11.glGenLists(1);
        GL11.glNewList(list, GL11.GL_COMPILE);

        AABox box = new AABox(0,0,width,height);
        Block.renderBox(box, h);
        GL11.glEndList();
    }
    
    public void destroy() {
        GL11.glDeleteLists(list,1);
    }

    public void renderImpl(int delta, boolean reflection) {
        texture.bind();
        GL11.glTranslatef(box.getX(), box.getY(), 0);
        GL11.glCallList(list);
        GL11.glTranslatef(-box.getX(), -box.getY(), 0);
    }

    public void renderOtherImpl(int delta, boolean reflection) {
    }

    /**
     * For a locked axis, zeroes the velocity and resets the position on that axis, so contacts
     * cannot drift the block along it.
     */
    public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
        if (!movex) {
            body.setVelocity(0,body.getVelocityY());
            body.getShape().setX(originalx);
        }
        
        if (!movey) {
            body.setVelocity(body.getVelocityX(),0);
            body.getShape().setY(originaly);
        }
        
        // While the 500 ms timer set in hit runs, stopped stays true; after that, any move over
        // 0.005 since the last update clears it, allowing another thud.
        if (timer <= 0) {
            if (movex) {
                if (Math.abs(body.getShape().getX() - lastx) > 0.005f) {
                    stopped = false;
                }
            }
            if (movey) {
                if (Math.abs(body.getShape().getY() - lasty) > 0.005f) {
                    stopped = false;
                }
            }
        } else {
            timer -= delta;
        }
        lastx = body.getShape().getX();
        lasty = body.getShape().getY();
        
        // Multiplies the velocity by floorFriction on every update; for example, 0.9 keeps 90% of
        // it.
        body.scaleVelocity(floorFriction);
    }
    
    public boolean hit(Ball ball, float depth) {
        return false;
    }
    
    /**
     * Builds the copy from the constructor arguments, not the current position, and returns null
     * if construction throws.
     */
    public MapElement copy(Map map) {
        try {
            return new MovingBlock(x,y,width,height,movex,movey,floorFriction,h);
        } catch (IOException e) {
            Log.log(e);
        }
        
        return null;
    }
    
    public void hit(Body other) {
        // A thud needs zero velocity on a movable axis and no earlier stop; setting stopped here
        // keeps the y check from playing it a second time.
        if ((movex) && (body.getVelocityX() == 0) && (!stopped)) {
            stopped = true;
            thud.playAsSoundEffect((float) (0.3+(Math.random() * 0.5)), 0.2f);
            timer = 500;
        }
        if ((movey) && (body.getVelocityY() == 0) && (!stopped)) {
            stopped = true;
            thud.playAsSoundEffect((float) (0.3+(Math.random() * 0.5)), 0.2f);
            timer = 500;
        }
    }

}

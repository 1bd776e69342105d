/*
 * Models a rectangular floor tile and the behaviour its data string selects. A "fall" floor
 * wiggles and then drops once a ball touches it, and a "fade" floor blinks out of place on a
 * timer. A "step" floor is raised, and a floor whose id holds a movement script becomes a crate
 * that repeats a path of moves. The AABox shape is in world coordinates. createImpl compiles the
 * top and sides once into display lists in local coordinates, and the render methods place them by
 * translating to the box position and the current sink depth z. update advances falling, fading
 * and movement each frame, and hit starts the fall.
 */
package org.newdawn.tilt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.texture.Texture;
import org.newdawn.sound.Sound;
import org.newdawn.sound.SoundStore;
import org.newdawn.tilt.geom.AABox;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.tilt.util.FastTrig;
import org.newdawn.util.Log;

public class Floor extends MapElement {
	/**
	 * Shared sounds set by init, which must run before update plays them.
	 */
	private static Sound snap;
	private static Sound click;
	
	public static void init() throws IOException {
		snap = SoundStore.get().getOgg("res/sounds/snap.ogg");
		click = SoundStore.get().getOgg("res/sounds/floorclick2.ogg");
	}
	
	private AABox box; 
	private Texture texture;
	/**
	 * Side depth stored negated, so the sides run from z 0 down to h; copy passes -h back to undo
	 * this.
	 */
	private float h;
	/**
	 * Display list ids filled by createImpl and freed by destroy.
	 */
	private int top;
	private int edges;
	private FloorStyle style;
	private String data;
	private boolean fall;
	private float z = 0;
	private float vz = 0;
	/**
	 * Milliseconds of wiggling after the first touch before the floor drops.
	 */
	private int fallTimer = 500;
	private boolean startFall = false;
	/**
	 * Cosine phase during the wiggle, advanced 0.05 per ms.
	 */
	private float wiggle;
	/**
	 * Milliseconds until the next fade toggle: it starts from the data string, then alternates
	 * between 2000 hidden and 3000 shown.
	 */
	private int fadeTimer = 0;
	private boolean fader = false;
	private boolean faded = false;
	/**
	 * Original position restored when a faded floor reappears.
	 */
	private float ox;
	private float oy;
	private String id;
	/**
	 * Move steps parsed from the id and replayed in a loop by move.
	 */
	private ArrayList moves = new ArrayList();
	private int currentMove = 0;
	
	/**
	 * Set for moving or thin floors, which get the crate texture and local texture coordinates and
	 * draw their top in the second pass.
	 */
	private boolean wood;
	/**
	 * Displacement applied by the current Move in the latest frame, zero when none.
	 */
	private float lastMoveX;
	private float lastMoveY;
	
	protected Floor(String id) {
		this.id = id;
		processMovement(id);
	}
	
	/**
	 * The data string picks at most one behaviour. "fade" and "step" read their parameters from
	 * the sixth character on, so one separator must follow the word. With "step,0.5,2", zoffset
	 * becomes 0.5 and the side depth becomes 2, because the assignment to h there writes the
	 * parameter that is stored below.
	 */
	public Floor(String id, float x, float y, float width, float height, float h, FloorStyle style, String data) throws IOException {
		this.id = id;
		processMovement(id);
		this.box = new AABox(x,y,width,height);
		if (data == null) {
			data = "";
		}
		this.data = data;
		
		if (data.equals("fall")) {
			fall = true;
		} else if (data.startsWith("fade")) {
			this.fadeTimer = Integer.parseInt(data.substring(5));
			this.fader = true;
			this.ox = x;
			this.oy = y;
		} else if (data.startsWith("step")) {
			String param = data.substring(5);
			StringTokenizer tokens = new StringTokenizer(param, ",");
			this.zoffset = Float.parseFloat(tokens.nextToken());
			if (tokens.hasMoreTokens()) {
				h = Float.parseFloat(tokens.nextToken());
			}
		}
		// Must follow processMovement, which has already filled moves, and the style passed in is
		// replaced by the crate style. A side under 0.8, such as a 0.5 by 3 strip, also counts.
		if ((moves.size() > 0) || (width < 0.8f) || (height < 0.8f)) {
			wood = true;
			style = new FloorStyle("res/crate.tga",1.0f);
		}
		this.style = style; 
		this.h = -h;
		texture = style.getTexture();
	}
	
	/**
	 * Reads the id as comma-separated pairs of command and distance, such as
	 * "right,2,wait,1,left,2", and skips ids containing fade, fall or step. Each command must be
	 * followed by a number or parsing throws. Unknown commands are logged and their number
	 * dropped.
	 */
	private void processMovement(String script) {
		if (script == null) {
			return;
		}
		if (script.indexOf("fade") >= 0) {
			return;
		}
		if (script.indexOf("fall") >= 0) {
			return;
		}
		if (script.indexOf("step") >= 0) {
			return;
		}
		
		StringTokenizer tokens = new StringTokenizer(script, ",");
		while (tokens.hasMoreTokens()) {
			String command = tokens.nextToken();
			float size = Float.parseFloat(tokens.nextToken());
			
			if (command.equals("left")) {
				moves.add(new Move(-size, 0, 0));
			} else if (command.equals("right")) {
				moves.add(new Move(size, 0, 0));
			} else if (command.equals("up")) {
				moves.add(new Move(0, -size, 0));
			} else if (command.equals("down")) {
				moves.add(new Move(0, size, 0));
			} else if (command.equals("wait")) {
				// A wait uses the third target as a distance consumed at the move speed, so wait 1
				// lasts 500 ms.
				moves.add(new Move(0, 0, size));
			} else {
				Log.log("Unrecoginised command: "+command);
			}
		}
	}
	
	public float getZ() {
		return zoffset;
	}
	
	public Body getBody() {
		return null;
	}
	
	/**
	 * Needs a current GL context; the lists hold geometry at the local origin, so moving the box
	 * needs no recompile.
	 */
	public void createImpl() {
		top = GL11.glGenLists(1);
		GL11.glNewList(top, GL11.GL_COMPILE);
			renderBox();
		GL11.glEndList();

		edges = GL11.glGenLists(1);
		GL11.glNewList(edges, GL11.GL_COMPILE);
			renderEdges();
		GL11.glEndList();
	}
	
	public void destroy() {
		GL11.glDeleteLists(top, 1);
		GL11.glDeleteLists(edges, 1);
	}
	
	public Shape getShape() {
		return box;
	}
	
	public void renderBox() {
		// Vertices use a copy at the origin because renderTop translates to the box position.
		// Texture coordinates come from the world box, so the pattern runs on across neighbouring
		// floors. With texture scale 1 the factor is 0.5, so the texture repeats every 2 units.
		AABox box = new AABox(0,0,this.box.getWidth(),this.box.getHeight());
		float xscale = 0.5f*style.getTextureScale();
		float yscale = 0.5f*style.getTextureScale();
		
		AABox tbox = this.box;
		// Crates use local coordinates instead, and thin ones squeeze the texture across the short
		// side. A width under 0.8 gives 0.1 across x and 0.5 along y, and a height under 0.8 wins
		// when both are thin.
		if (wood) {
			tbox = box;
			if (box.getWidth() < 0.8f) {
				xscale = 0.1f;
				yscale = 0.5f;
			}
			if (box.getHeight() < 0.8f) {
				yscale = 0.1f;
				xscale = 0.5f;
			}
		}
		
		GL11.glBegin(GL11.GL_QUADS);
			GL11.glNormal3f(0,0,1);
			GL11.glTexCoord2f(tbox.getX()*xscale,tbox.getY()*yscale);
			GL11.glVertex3f(box.getX(),box.getY(),0);
			
			GL11.glTexCoord2f(tbox.getX2()*xscale,tbox.getY()*yscale);
			GL11.glVertex3f(box.getX2(),box.getY(),0);
			
			GL11.glTexCoord2f(tbox.getX2()*xscale,tbox.getY2()*yscale);
			GL11.glVertex3f(box.getX2(),box.getY2(),0);
			
			GL11.glTexCoord2f(tbox.getX()*xscale,tbox.getY2()*yscale);
			GL11.glVertex3f(box.getX(),box.getY2(),0);
		GL11.glEnd();
	}

	public void renderEdges() {
		// Each side is a quad from z 0 (dodge) down to the negative depth h, with v running from 0
		// to h times the texture scale.
		AABox box = new AABox(0,0,this.box.getWidth(),this.box.getHeight());
		float dodge = 0;
		
		float scale = 0.5f*style.getTextureScale();
		float scale2 = scale;
		
		AABox tbox = this.box;
		if (wood) {
			tbox = box;
			if ((box.getWidth() < 0.8f) || (box.getHeight() < 0.8f)) {
				scale = 0.1f;
			}
		}
		
		GL11.glBegin(GL11.GL_QUADS);
			// The local box starts at 0, so this offset and the one for side c are 0. Sides b and
			// d shift u by width modulo 2 plus 1, which gives 2 for a width of 3.
			float xdam = (box.getY() % 2);
			// side a
			GL11.glNormal3f(0,1,0);

			GL11.glTexCoord2f((tbox.getX()+xdam)*scale,0);
			GL11.glVertex3f(box.getX(),box.getY(),dodge);
			
			GL11.glTexCoord2f((tbox.getX()+xdam)*scale,h*scale2);
			GL11.glVertex3f(box.getX(),box.getY(),h);
			
			GL11.glTexCoord2f((tbox.getX2()+xdam)*scale,h*scale2);
			GL11.glVertex3f(box.getX2(),box.getY(),h);

			GL11.glTexCoord2f((tbox.getX2()+xdam)*scale,0);
			GL11.glVertex3f(box.getX2(),box.getY(),dodge);

			// side b
			xdam = (box.getX2() % 2)+1;
			GL11.glNormal3f(0,1,0);

			GL11.glTexCoord2f((tbox.getX()+xdam)*scale,0);
			GL11.glVertex3f(box.getX(),box.getY2(),dodge);
			
			GL11.glTexCoord2f((tbox.getX2()+xdam)*scale,0);
			GL11.glVertex3f(box.getX2(),box.getY2(),dodge);
			
			GL11.glTexCoord2f((tbox.getX2()+xdam)*scale,h*scale2);
			GL11.glVertex3f(box.getX2(),box.getY2(),h);
			
			GL11.glTexCoord2f((tbox.getX()+xdam)*scale,h*scale2);
			GL11.glVertex3f(box.getX(),box.getY2(),h);

			// side c
			xdam = (box.getX() % 2);
			GL11.glNormal3f(1,0,0);

			GL11.glTexCoord2f((tbox.getY()+xdam)*scale,0);
			GL11.glVertex3f(box.getX(),box.getY(),dodge);
			
			GL11.glTexCoord2f((tbox.getY2()+xdam)*scale,0);
			GL11.glVertex3f(box.getX(),box.getY2(),dodge);
			
			GL11.glTexCoord2f((tbox.getY2()+xdam)*scale,h*scale2);
			GL11.glVertex3f(box.getX(),box.getY2(),h);
			
			GL11.glTexCoord2f((tbox.getY()+xdam)*scale,h*scale2);
			GL11.glVertex3f(box.getX(),box.getY(),h);
			
			// side d
			xdam = (box.getX2() % 2) + 1;
			GL11.glNormal3f(1,0,0);

			GL11.glTexCoord2f((tbox.getY()+xdam)*scale,0);
			GL11.glVertex3f(box.getX2(),box.getY(),dodge);
			
			GL11.glTexCoord2f((tbox.getY()+xdam)*scale,h*scale2);
			GL11.glVertex3f(box.getX2(),box.getY(),h);
			
			GL11.glTexCoord2f((tbox.getY2()+xdam)*scale,h*scale2);
			GL11.glVertex3f(box.getX2(),box.getY2(),h);
			
			GL11.glTexCoord2f((tbox.getY2()+xdam)*scale,0);
			GL11.glVertex3f(box.getX2(),box.getY2(),dodge);
		GL11.glEnd();
	}

	/**
	 * Main pass: a hidden fade floor draws nothing, and crates leave their top to renderOtherImpl
	 * so it is drawn with their sides.
	 */
	public void renderImpl(int delta, boolean reflection) {
		if (fader) {
			if (faded) {
				return;
			}
		}
		
		if (wood) {
			return;
		}
		renderTop();
	}
	
	/**
	 * Translates by the box position and z, then back again, instead of pushing the matrix. While
	 * sinking, alpha is 1 + z/20, giving 0.5 at z -10 and 0 at z -20; blending is enabled only
	 * then.
	 */
	private void renderTop() {
		GL11.glTranslatef(box.getX(),box.getY(),z);
		if (z < 0) {
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glColor4f(1,1,1,1+(z / 20));
		}
		texture.bind();
		GL11.glCallList(top);
		GL11.glTranslatef(-box.getX(),-box.getY(),-z);
		if (z < 0) {
			GL11.glDisable(GL11.GL_BLEND);
		}
	}
	
	/**
	 * Second pass: draws crate tops and the sides of each visible floor with the same translation
	 * and fade as renderTop.
	 */
	public void renderOtherImpl(int delta, boolean reflection) {
		if (fader) {
			if (faded) {
				return;
			}
		}
		
		if (wood) {
			renderTop();
		}
		GL11.glTranslatef(box.getX(),box.getY(),z);
		if (z < 0) {
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glColor4f(1,1,1,1+(z / 20));
		}
		texture.bind();
		GL11.glCallList(edges);
		GL11.glTranslatef(-box.getX(),-box.getY(),-z);
		if (z < 0) {
			GL11.glDisable(GL11.GL_BLEND);
		}
	}
	
	public void update(GlobalEmitter emitter, int delta, float boardRollX, float boardRollY) {
		// Falling has two phases: a wiggle for fallTimer ms, then a downward acceleration that
		// continues until |z| reaches 200.
		if (startFall) {
			if (fallTimer > 0) {
				z = (float) (FastTrig.cos(wiggle) * 0.5);
				// Keeps only the downward half of the cosine, so the floor dips but never rises
				// above 0.
				if (z > 0) {
					z -= z; 
				}
				wiggle += (delta * 0.05f);
				fallTimer -= delta;
				
				// Reset to 0 so the drop starts from the surface.
				if (fallTimer <= 0) {
					z = 0;
					snap.playAsSoundEffect(1, 1);
				}
			}
			
			if ((fallTimer <= 0) && (Math.abs(z) < 200)) {
				// Gravity: vz loses 0.01 per ms, and z moves by vz * delta * 0.01. At delta 20 the
				// first frame gives vz -0.2 and z -0.04.
				vz = (float) (vz - (0.01 * delta));
				z = (float) (z + (vz * delta * 0.01));
			
				// Past a depth of 0.3 the shape shrinks to zero size, so getShape covers no area.
				if (Math.abs(z) > 0.3f) {
					box.setWidth(0);
					box.setHeight(0);
				}
			}
		}
		
		// A fade floor whose timer starts at 0 or below never toggles. Hiding moves the box far
		// away rather than removing it, so ox and oy keep the original position.
		if ((fader) && (fadeTimer > 0)) {
			fadeTimer -= delta;
			if (fadeTimer <= 0) {
				if (faded) {
					fadeTimer = 3000;
					faded = false;
					box.setX(ox);
					box.setY(oy);
				} else {
					fadeTimer = 2000;
					faded = true;
					box.setX(10000);
					box.setY(10000);
				}
				
				click.playAsSoundEffect(0.1f, 0.2f);
			}
		}
		
		move(delta);
	}
	
	protected void move(int delta) {
		if (moves.size() == 0) {
			return;
		}
		
		// The first move relies on its default zero progress; later moves are reset by init as
		// they come up, which lets the list loop.
		Move move = ((Move) moves.get(currentMove));
		if (move.update(delta)) {
			currentMove++;
			if (currentMove >= moves.size()) {
				currentMove = 0;
			}
			
			Move next = ((Move) moves.get(currentMove));
			next.init();
		}
	}
	
	public float getLastMoveX() {
		return lastMoveX;
	}
	
	public float getLastMoveY() {
		return lastMoveY;
	}
	
	/**
	 * On a fall floor, any ball contact starts the fall and later hits change nothing. Always
	 * reports a hit.
	 */
	public boolean hit(Ball other, float depth) {
		if ((fall) && (other != null)) {
			if (!startFall) {
				startFall = true;
			}
		}
		
		return true;
	}
	
	/**
	 * One straight slide or wait: xm, ym and wm are targets, and xd, yd and wd are progress since
	 * init. processMovement gives each Move at most one nonzero target.
	 */
	private class Move {
		private float xm;
		private float ym;
		private float xd;
		private float yd;
		private float wm;
		private float wd;
		
		/**
		 * Units per millisecond, so moving 2 units takes 1000 ms.
		 */
		private float speed = 0.002f;
		
		public Move(float xm, float ym, float wm) {
			this.xm = xm;
			this.ym = ym;
			this.wm = wm;
		}
		
		public void init() {
			xd = 0;
			yd = 0;
			wd = 0;
		}
		
		/**
		 * The step is delta times speed, and once progress passes the target the overshoot is
		 * subtracted so the box lands exactly on it. For example, with target 1, progress 0.98 and
		 * step 0.04, progress becomes 1.02, the step is trimmed to 0.02, and the move is done.
		 */
		public boolean update(int delta) {
			float d = delta * speed;
			boolean done = false;
			// Cleared on each call so only this frame's displacement is reported.
			lastMoveX = 0;
			lastMoveY = 0;
			
			if (xd > xm) {
				xd -= d;
				if (xd <= xm) {
					done = true;
					d = d - (xm - xd);
				}
				lastMoveX = -d;
				box.setX(box.getX()-d);
			} else if (xd < xm) {
				xd += d;
				if (xd >= xm) {
					done = true;
					d = d - (xd - xm);
				}
				lastMoveX = d;
				box.setX(box.getX()+d);
			}

			if (yd > ym) {
				yd -= d;
				if (yd <= ym) {
					done = true;
					d = d - (ym - yd);
				}
				lastMoveY = -d;
				box.setY(box.getY()-d);
			} else if (yd < ym) {
				yd += d;
				if (yd >= ym) {
					done = true;
					d = d - (yd - ym);
				}
				lastMoveY = d;
				box.setY(box.getY()+d);
			}
			if (wd < wm) {
				wd += d;
				if (wd >= wm) {
					done = true;
				}
			}
			return done;
		}
	}
	
	/**
	 * Rebuilds from id and data, passing h negated to cancel the constructor's negation. A copy of
	 * a moving floor starts from the current position.
	 */
	public MapElement copy(Map map) {
		try {
			return new Floor(id, box.getX(), box.getY(), box.getWidth(), box.getHeight(), -h, style, data);
		} catch (IOException e) {
			Log.log(e);
			return null;
		}
	}

}

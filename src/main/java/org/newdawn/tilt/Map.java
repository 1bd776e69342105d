package org.newdawn.tilt;

import java.util.ArrayList;
import java.util.HashMap;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.models.obj.ObjModel;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.util.Color;
import org.newdawn.tilt.geom.CollisionResult;
import org.newdawn.tilt.geom.Shape;
import org.newdawn.tilt.physics.Body;
import org.newdawn.tilt.physics.DynamicBody;
import org.newdawn.tilt.physics.Space;
import org.newdawn.tilt.physics.SpaceListener;

/**
 * A single level in the game. This tells us whats in the map,
 * how long you game take, etc etc etc.
 *
 */
public class Map implements SpaceListener {
	/** The list of all the floors held by this map */
	private ArrayList floors = new ArrayList();
	/** The list of all the items in this map */
	private ArrayList items = new ArrayList();
	/** The list of all the balls in this map */
	private ArrayList balls = new ArrayList();
	/** The list of all the other bodies located in this map */
	private ArrayList others = new ArrayList();
	/** The maximum x position */
	private float maxX;
	/** The maximum y position */
	private float maxY;
	/** The minimum x position */
	private float minX;
	/** The minimum y position */
	private float minY;
	/** The name associate with this map */
	private String name = "No Name";
	/** The objective associated with this map */
	private String objective = "No Objective";
	/** The time in seconds in which the puzzle must be completed */
	private float targetTime;
	/** The number of items left to collect in this map */
	private int cubitCount = 0;
	/** The space used to represent the bodies in this map */
	private Space space;
	/** The bodies in this map and the elements they related to */
	private HashMap bodies = new HashMap();
	/** The version of this map */
	private int version = 0;
	/** The ball in use  */
	private Ball ball;
	/** The elements that render in front, but can do collision */
	private ArrayList colliders = new ArrayList();
	/** The active list of teleport pads */
	private ArrayList teleports = new ArrayList();
	/** The x lcoation on the track */
	private int locX;
	/** The y lcoation on the track */
	private int locY;
	/** A collision response used by this map */
	private CollisionResult result = new CollisionResult();
	
	/**
	 * Create an empty level
	 * 
	 * @param locX The x location on the track
	 * @param locY The y location on the track
	 */
	public Map(int locX, int locY) {
		// The map is the space's listener, so body collisions are routed to hit().
		space = new Space(this);
		
		this.locX = locX;
		this.locY = locY;
	}
	
	/**
	 * Add a body to this map
	 * 
	 * @param body The body added to this map
	 * @param element The map element that can deal with the body if it hits it
	 */
	public void addBody(Body body, MapElement element) {
		space.add(body);
		// hit() uses this lookup to find the element that owns a colliding body.
		bodies.put(body,element);
	}
	
	/**
	 * Get the x location of this map on the track
	 * 
	 * @return The x location of this map on the track
	 */
	public int getLocX() {
		return locX;
	}
	
	/**
	 * Get the y location of this map on the track
	 * 
	 * @return The y location of this map on the track
	 */
	public int getLocY() {
		return locY;
	}

	/**
	 * Get the ball in this level
	 * 
	 * @return The ball in the level
	 */
	public Ball getBall() {
		return ball;
	}
	
	/**
	 * Get the version number used for this map
	 * 
	 * @return The version number used for this map
	 */
	public int getVersion() {
		return version;
	}
	
	/**
	 * Set the version number used for this map
	 * 
	 * @param version The version number used for this map
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * Get the name of this map
	 * 
	 * @return The name of this map
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get the objective of this map
	 * 
	 * @return The objective of this map
	 */
	public String getObjective() {
		return objective;
	}
	
	/**
	 * Set the name of this map
	 * 
	 * @param name The name of this map
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Get the time allowed for this map in seconds
	 * 
	 * @return The time allowed for this map in seconds
	 */
	public float getTargetTime() {
		return targetTime;
	}

	/**
	 * Set the time allowed for this map in seconds
	 * 
	 * @param targetTime The time allowed for this map in seconds
	 */
	public void setTargetTime(float targetTime) {
		this.targetTime = targetTime;
	}
	
	/**
	 * Set the objective of this map
	 * 
	 * @param objective The objective of this map
	 */
	public void setObjective(String objective) {
		this.objective = objective;
	}
	
	/**
	 * Set the bounds of this map. If there are no items left to collect
	 * the exits are shown.
	 * 
	 * @param maxX The maximum x position
	 * @param maxY The maximum y position
	 * @param minX The minimum x position
	 * @param minY The minimum y position
	 */
	public void setBounds(float maxX, float maxY, float minX, float minY) {
		this.maxX = maxX;
		this.maxY = maxY;
		this.minX = minX;
		this.minY = minY;
		
		// With no cubits counted yet, exits are shown at once. Calling this before the cubits are
		// added therefore shows the exits early.
		if (cubitCount == 0) {
			showExits();
		}
	}
	
	/**
	 * Get the maximum x position this map allows
	 * 
	 * @return The maximum x position this map allows
	 */
	public float getMaxX() {
		return maxX;
	}

	/**
	 * Get the maximum y position this map allows
	 * 
	 * @return The maximum y position this map allows
	 */
	public float getMaxY() {
		return maxY;
	}

	/**
	 * Get the minimum x position this map allows
	 * 
	 * @return The minimum x position this map allows
	 */
	public float getMinX() {
		return minX;
	}

	/**
	 * Get the minimum y position this map allows
	 * 
	 * @return The minimum y position this map allows
	 */
	public float getMinY() {
		return minY;
	}

	/**
	 * Show the exits to the next area
	 */
	private void showExits() {
		for (int i=0;i<items.size();i++) {
			MapElement element = (MapElement) items.get(i);
			
			if (element instanceof ExitItem) {
				((ExitItem) element).show();
			}
		}
	}
	
	/**
	 * Get the other teleport
	 * 
	 * @param source The source exit
	 * @return The other exit designate from this one
	 */
	public Teleport getOtherTeleport(Teleport source) {
		int id = source.getID();
		
		// find is 1 to 10, and the loop cycles through the list until it has passed that many
		// matching teleports. With 2 matches and find 5, the loop wraps around twice. At least one
		// other teleport with the same id must exist for the loop to end.
		int find = (int) ((Math.random() * 10) + 1);
		while (find > 0) {
			for (int i=0;i<teleports.size();i++) {
				Teleport current = (Teleport) teleports.get(i);
				
				if (current.getID() == id) {
					if (current != source) {
						find--;
						
						if (find == 0) {
							return current;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Add an item to the level
	 * 
	 * @param item The item to be added to the level
	 */
	public void addItem(MapElement item) {
		if (item instanceof CubitItem) {
			cubitCount++;
		}
		// ball holds the last Ball added, while balls keeps all of them.
		if (item instanceof Ball) {
			ball = (Ball) item;
			balls.add(item);
		}
		if (item instanceof Teleport) {
			teleports.add(item);
		}
		
		// Elements without a body are tested by shape on each update. Those with a body go into
		// the physics space.
		if (item.getBody() == null) {
			colliders.add(item);
		} else {
			others.add(item);
			bodies.put(item.getBody(),item);
			space.add(item.getBody());
		}
		items.add(item);
	}

	/**
	 * Remove an item from the level
	 * 
	 * @param item The item to be removed from the level
	 */
	public void removeItem(MapElement item) {
		if (item instanceof CubitItem) {
			cubitCount--;
			
			if (cubitCount == 0) {
				showExits();
			}
		}
		
		bodies.remove(item.getBody());
		space.remove(item.getBody());
		
		colliders.remove(item);
		others.remove(item);
		items.remove(item);
	}

	/**
	 * Add an item to the level
	 * 
	 * @param floor The floor to be added to the level
	 */
	public void addFloor(MapElement floor) {
		floors.add(floor);
	}

	/**
	 * Remove an item from the level
	 * 
	 * @param floor The floor to be removed from the level
	 */
	public void removeFloor(MapElement floor) {
		floors.remove(floor);
	}
	
	/**
	 * Check if the ball is through th exit
	 * 
	 * @return True if the ball has reached the exit
	 */
	public boolean ballsThroughExit() {
		// With no balls, this and ballsFinished return true, and the "any" checks return false.
		for (int i=0;i<balls.size();i++) {
			Ball ball = (Ball) balls.get(i);
			
			if (!ball.throughExit()) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Check that all of the balls have finished the level
	 * 
	 * @return True if all of the balls have finished the level
	 */
	public boolean ballsFinished() {
		for (int i=0;i<balls.size();i++) {
			Ball ball = (Ball) balls.get(i);
			
			if (!ball.completed()) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Check if any of the balls aren't complete and have fallen away
	 * 
	 * @return True if any of the balls aren't complete and have fallen by a certain ammount
	 */
	public boolean ballsFallComplete() {
		for (int i=0;i<balls.size();i++) {
			Ball ball = (Ball) balls.get(i);
			
			if (!ball.completed()) {
				if (ball.fallComplete()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Check if any of the balls are dead
	 * 
	 * @return True if any of the balls are dead
	 */
	public boolean ballsDead() {
		for (int i=0;i<balls.size();i++) {
			Ball ball = (Ball) balls.get(i);
			
			if (!ball.completed()) {
				if (ball.isDead()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Check if any of the balls clash with the elements on the floor
	 * 
	 * @param ball The ball that may have moved
	 * @param shape The shape of the ball
	 * @return True if the ball is on the floor
	 */
	public boolean onFloor(Ball ball, Shape shape) {
		for (int i=0;i<floors.size();i++) {
			MapElement element = (MapElement) floors.get(i);
			
			// result is shared by every shape test, so it has to be reset before each collides
			// call.
			result.missed();
			element.getShape().collides(0, 0, shape, false, result);
			if (result.collided()) {
				// The first colliding floor in list order wins.
				element.hit(ball, 0);
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Get the floor the ball is on or above
	 * 
	 * @param ball The ball that may have moved
	 * @param shape The shape of the ball
	 * @return The floor the ball was on
	 */
	public Floor getHighestFloor(Ball ball, Shape shape) {
		// Floors at or below -1000 are never chosen. MapElement.create passes a null ball, which
		// then reaches Floor.hit.
		float best = -1000;
		Floor found = null;
		
		for (int i=0;i<floors.size();i++) {
			MapElement element = (MapElement) floors.get(i);
			
			result.missed();
			element.getShape().collides(0, 0, shape, false, result);
			if (result.collided()) {
				element.hit(ball, 0);

				// Every entry in floors is expected to be a Floor.
				Floor f = (Floor) element;
				if (f.getZ() > best) {
					best = f.getZ();
					found = f;
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Render the floor
	 * 
	 * @param delta The ammount of change since the last render
	 */
	public void renderFloor(int delta) {
		for (int i=0;i<floors.size();i++) {
			MapElement element = (MapElement) floors.get(i);
			element.render(delta,false);
		}
	}

	/**
	 * Render the floor
	 * 
	 * @param delta The ammount of change since the last render
	 */
	public void renderFloorOther(int delta) {
		// GL_LESS rejects fragments at equal depth, so the second pass does not redraw over the
		// first. GL_LEQUAL is restored afterwards.
		GL11.glDepthFunc(GL11.GL_LESS);
		for (int i=0;i<floors.size();i++) {
			MapElement element = (MapElement) floors.get(i);
			element.renderOther(delta,false);
		}
		GL11.glDepthFunc(GL11.GL_LEQUAL);
	}
	
	/**
	 * Render the level
	 * 
	 * @param delta The ammount of change since the last render
	 */
	public void renderBits(int delta, boolean reflection) {
		// Every item's main pass runs before any renderOther, so those parts draw over all the
		// items.
		for (int i=0;i<items.size();i++) {
			MapElement element = (MapElement) items.get(i);
			
			if (reflection) {
				GL11.glColor4f(1,1,1,0.5f);
			} else {
				GL11.glColor3f(1,1,1);
			}
			
			element.render(delta, reflection);
		}
		for (int i=0;i<items.size();i++) {
			MapElement element = (MapElement) items.get(i);
			
			if (reflection) {
				GL11.glColor4f(1,1,1,0.5f);
			} else {
				GL11.glColor3f(1,1,1);
			}
			
			element.renderOther(delta, reflection);
		}
	}
	
	/**
	 * Get a list of elements but type. The result list is cleared first
	 * 
	 * @param clazz The class of the items to retrieve
	 * @param result The store for the list of elements
	 */
	public void getElements(Class clazz, ArrayList result) {
		result.clear();
		
		for (int i=0;i<items.size();i++) {
			MapElement element = (MapElement) items.get(i);
			
			// Only the exact class matches, not subclasses. Items come before floors in the
			// result.
			if (element.getClass() == clazz) {
				result.add(element);
			}
		}
		for (int i=0;i<floors.size();i++) {
			MapElement element = (MapElement) floors.get(i);
			
			if (element.getClass() == clazz) {
				result.add(element);
			}
		}
	}
	
	/**
	 * Check if a bounding box is clear of any items in this level
	 * 
	 * @param shape The shape to test against all the items
	 * @return True if the shape is clear 
	 */
	public boolean clear(MapElement me, Shape shape) {
		// Only elements with bodies are tested. The caller's own element is skipped by identity.
		for (int i=0;i<others.size();i++) {
			MapElement element = (MapElement) others.get(i);
			
			if (me != element) {
				result.missed();
				element.getShape().collides(0, 0, shape, false, result);
				if (result.collided()) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Update all the items in the map
	 * 
	 * @param emitter The emitter to allow particles to be spat out
	 * @param delta The amount of time since the last update 
	 * @param x The roll of the board in the x
	 * @param y The roll of the board in the y
	 */
	public void update(GlobalEmitter emitter, int delta, float x, float y) {
		// The roll axes are swapped and x is negated. Scaling by 5/delta keeps the pull even
		// across frame lengths: delta 5 gives 0.2*roll and delta 10 gives 0.1*roll. delta must be
		// positive.
		space.setGravity(y*0.2f*(5/(float) delta), -x*0.2f*(5/(float) delta));
		space.update(delta);
		
		// Colliders are tested after the physics step, so they see the ball's new position.
		for (int b=0;b<balls.size();b++) {
			Ball ball = (Ball) balls.get(b);
			
			Shape shape = ball.getShape();
			for (int i=0;i<colliders.size();i++) {
				MapElement element = (MapElement) colliders.get(i);
				
				result.missed();
				element.getShape().collides(0, 0, shape, false, result);
				if (result.collided()) {
					element.hit(ball, result.getPenDepth());
				}
			}
		}
		
		for (int i=0;i<floors.size();i++) {
			MapElement element = (MapElement) floors.get(i);
			element.update(emitter, delta, x, y);
		}
		for (int i=0;i<items.size();i++) {
			MapElement element = (MapElement) items.get(i);
			element.update(emitter, delta, x, y);
		}
	}
	
	/**
	 * Destroy the map removing all the items and the floor
	 */
	public void destroy() {
		for (int i=0;i<floors.size();i++) {
			MapElement element = (MapElement) floors.get(i);
			element.destroy();
		}
		for (int i=0;i<items.size();i++) {
			MapElement element = (MapElement) items.get(i);
			element.destroy();
		}
	}
	
	/**
	 * Create everything in the level ready for it to be updated
	 */
	public void create() {
		for (int i=0;i<floors.size();i++) {
			MapElement element = (MapElement) floors.get(i);
			element.create(this);
		}
		for (int i=0;i<items.size();i++) {
			MapElement element = (MapElement) items.get(i);
			element.create(this);
		}
	}
	
	/**
	 * Copy this map
	 * 
	 * @return The copied map
	 */
	public Map copy() {
		Map map = new Map(locX, locY);
		map.maxX = maxX;
		map.maxY = maxY;
		map.minX = minX;
		map.minY = minY;
		map.name = name;
		map.objective = objective;
		// cubitCount is not copied; addItem rebuilds it as the copies are added.
		map.targetTime = targetTime;
		
		for (int i=0;i<floors.size();i++) {
			MapElement element = (MapElement) floors.get(i);
			MapElement copy = element.copy(map);
			map.addFloor(copy);
		}
		for (int i=0;i<items.size();i++) {
			MapElement element = (MapElement) items.get(i);
			MapElement copy = element.copy(map);
			// Elements whose copy failed are left out of the new map.
			if (copy != null) {
				map.addItem(copy);
			}
		}
		
		return map;
	}
	
	/**
	 * @see Object#toString()
	 */
	public String toString() {
		return "[Map ("+super.toString()+") "+minX+","+minY+" -> "+maxX+","+maxY+"]";
	}

	/**
	 * @see SpaceListener#hit(DynamicBody, Body, float)
	 */
	public boolean hit(DynamicBody mover, Body target, float pen) {
		MapElement movingElement = (MapElement) bodies.get(mover);
		
		if (movingElement instanceof Ball) {
			Ball ball = (Ball) movingElement;
			MapElement element = (MapElement) bodies.get(target);
			
			// The ball is told of every hit except studs. The target decides whether the ball is
			// blocked.
			if (!(element instanceof Stud)) {
				ball.hit(ball,pen);
			}
			return element.hit(ball, pen);
		}

		// A fuggle is blocked by anything but a ball, and its hits never block the movement.
		if (movingElement instanceof Fuggle) {
			MapElement element = (MapElement) bodies.get(target);
			
			if (!(element instanceof Ball)) {
				Fuggle fuggle = (Fuggle) movingElement;
				fuggle.blocked();
			} else {
				Fuggle fuggle = (Fuggle) movingElement;
				fuggle.hit((Ball) element, 0);
			}
		}
		
		return false;
	}
	
	/**
	 * Remove a body from space
	 * 
	 * @param body the body to remove from space
	 */
	public void removeBody(Body body) {
		space.remove(body);
	}

	/**
	 * Render the basic model
	 * 
	 * @param texture The texture to render or null if we're not using a texture
	 * @param model The model to render
	 * @param col The colour to render in
	 * @param outline True if we should render an outline on this model
	 */
	public static void render(Texture texture, ObjModel model, Color col, boolean outline) {
		render(texture, model, col, outline, 1.1f);
	}
	
	/**
	 * Render the basic model
	 * 
	 * @param texture The texture to render or null if we're not using a texture
	 * @param model The model to render
	 * @param col The colour to render in
	 * @param outline True if we should render an outline on this model
	 * @param scale The scale applied to the outline
	 */
	public static void render(Texture texture, ObjModel model, Color col, boolean outline, float scale) {
		if (outline) {
			Texture.bindNone();
			GL11.glColor3f(0,0,0);
			// Culling front faces on a scaled-up copy leaves only its back shell, which shows as a
			// black rim around the model.
			GL11.glCullFace(GL11.GL_FRONT);
			GL11.glScalef(scale,scale,scale);
			model.render();
			// Scaling by the inverse restores the matrix without a push or pop.
			GL11.glScalef(1/scale,1/scale,1/scale);
			GL11.glCullFace(GL11.GL_BACK);
		}
		
		if (texture != null) {
			GL11.glColor4f(1,1,1,0.5f);
			texture.bind();
		} else {
			Texture.bindNone();
		}
		
		if (col != null) {
			// This sets alpha on the caller's Color object itself, so a shared constant like
			// Color.green keeps alpha 0.5 afterwards.
			col.a = 0.5f;
			col.bind();
		}

		model.render();
		
		GL11.glColor4f(1,1,1,0.5f);
	}
}

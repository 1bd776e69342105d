package org.newdawn.tilt.physics;

import java.util.ArrayList;

import org.newdawn.render.util.Tuple2;
import org.newdawn.tilt.geom.CollisionResult;
import org.newdawn.tilt.geom.Shape;

/**
 * A game space representing a collection of physical objects
 *
 */
public class Space {
	/** The static body list */
	private ArrayList staticBodies = new ArrayList();
	/** The dynamic body list */
	private ArrayList dynamicBodies = new ArrayList();
	
	/** The gravity in the x direction */
	private float gravityX;
	/** The gravity in the y direction */
	private float gravityY;
	
	/** The listener hearing events from this space */
	private SpaceListener listener;

	/** The collision result object used to store collision results in */
	private CollisionResult result = new CollisionResult();
	/** The vector used to store the incoming velocity */
	private Tuple2 velocity = new Tuple2(0,0);
	/** The vector storing the direction perpendicular to the collision normal */
	private Tuple2 perp = new Tuple2(0,0);
	/** The vector storing the amount of friction we want */
	private Tuple2 frictionVector = new Tuple2(0,0);
	/** The vector storing our bouncing */
	private Tuple2 bounceVector = new Tuple2(0,0);
	/** The temporary vector */
	private Tuple2 temp = new Tuple2(0,0);
	/** The best normal so far */
	private Tuple2 bestNormal = new Tuple2(0,0);
	
	/**
	 * Create a new space
	 * 
	 * @param listener The listener who wants to hear from this space
	 */
	public Space(SpaceListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Get all the bodies in this space
	 * 
	 * @param list The list to populate with the bodies
	 */
	public void getBodies(ArrayList list) {
		// The list is cleared first; static bodies come before dynamic ones.
		list.clear();
		
		list.addAll(staticBodies);
		list.addAll(dynamicBodies);
	}
	
	/**
	 * Set the gravity for this space
	 * 
	 * @param x The gravity in the x direction
	 * @param y The gravity in the y direction
	 */
	public void setGravity(float x, float y) {
		gravityX = x;
		gravityY = y;
	}
	
	/**
	 * Get the gravity in the x direction
	 * 
	 * @return The gravity in the x direction
	 */
	public float getGravityX() {
		return gravityX;
	}
	
	/**
	 * Get the gravity in the y direction
	 * 
	 * @return The gravity in the y direction
	 */
	public float getGravityY() {
		return gravityY;
	}
	
	/**
	 * Add a body to a static list for collision
	 * 
	 * @param body The body to be added as static
	 */
	public void addAsStatic(DynamicBody body) {
		// The body goes into the static list, so update never moves it, yet it still collides with
		// others.
		staticBodies.add(body);
	}
	
	/**
	 * Add a body to the space
	 * 
	 * @param body The body to be added to this space
	 */
	public void add(Body body) {
		// Bodies are routed by runtime type; only DynamicBody instances are updated each frame.
		if (body instanceof DynamicBody) {
			dynamicBodies.add(body);
		} else {
			staticBodies.add(body);
		}
	}
	
	/**
	 * Remove a body from the space
	 * 
	 * @param body The body to be removed from this space
	 */
	public void remove(Body body) {
		staticBodies.remove(body);
		dynamicBodies.remove(body);
	}
	
	/**
	 * Update the space and all its content
	 * 
	 * @param delta The amount of time that has passed since the last frame
	 */
	public void update(int delta) {
		// Bodies update in list order, so later ones test against positions already moved this
		// frame.
		for (int i=0;i<dynamicBodies.size();i++) {
			((DynamicBody) dynamicBodies.get(i)).update(this, delta);
		}
	}
	
	/**
	 * Check collisions between two bodies in the space
	 * 
	 * @param body The body to check for collisions in the space
	 * @return The single most colliding body
	 */
	Body checkForCollision(DynamicBody body) {
		// Two passes: every body is tested without moving anything, then only the deepest hit is
		// re-run with fix on. At most one collision is resolved per update.
		Body hitBody = null;
		
		// Starting at -1 lets even a zero-depth hit be chosen.
		float deepestHit = -1;
		
		int count=0;
		for (int i=0;i<staticBodies.size();i++) {
			Body current = (Body) staticBodies.get(i);
			if (current == body) {
				continue;
			}
			if (current.isActive()) {
				// result is shared, so it is reset before each test.
				result.missed();
				
				Shape shape = current.getShape();
				shape.collides(body.getVelocityX(), body.getVelocityY(), body.getShape(), false, result);
				boolean bounce = result.collided();
				if (bounce) {
					count++;
					// The space listener must be non-null. It hears every overlap, not just the
					// deepest; returning true takes that body out of the bounce choice.
					bounce &= !listener.hit(body, current, result.getPenDepth());
					if (bounce) {
						if (result.getPenDepth() > deepestHit) {
							deepestHit = result.getPenDepth();
							hitBody = current;
							bestNormal.set(result.getNormal());
						}
					}
				}
			}
		}
		
		for (int i=0;i<dynamicBodies.size();i++) {
			DynamicBody current = (DynamicBody) dynamicBodies.get(i);
			if (current == body) {
				continue;
			}
			if (current.isActive()) {
				result.missed();
				
				Shape shape = current.getShape();
				shape.collides(body.getVelocityX(), body.getVelocityY(), body.getShape(), false, result);
				boolean bounce = result.collided();
				if (bounce) {
					bounce &= !listener.hit(body, current, result.getPenDepth());
					if (bounce) {
						if (result.getPenDepth() > deepestHit) {
							deepestHit = result.getPenDepth();
							hitBody = current;
							bestNormal.set(result.getNormal());
						}
					}
				}
			}
		}
		
		if (hitBody != null) {
			Shape shape = hitBody.getShape();
			// Collides again with fix on so the mover is pushed out; result then holds this pair's
			// normal and depth.
			shape.collides(body.getVelocityX(), body.getVelocityY(), body.getShape(), true, result);
			velocity.x = body.getVelocityX();
			velocity.y = body.getVelocityY();
			// velocity is a scratch copy, because resolve negates its input.
			resolve(body, velocity, result.getNormal(), temp);
			body.setVelocity(temp.x, temp.y);
		}
		
		return hitBody;
	}

	/**
	 * Resolve the collision in the object
	 * 
	 * @param mover The body to be moved
	 * @param in The incoming velocity 
	 * @param normal The collision normal
	 * @param out The vector in which to store the new movement
	 */
	public void resolve(DynamicBody mover, Tuple2 in, Tuple2 normal, Tuple2 out) {
		// perp is the normal rotated by 90 degrees, i.e. the surface tangent.
		perp.x = normal.y;
		perp.y = -normal.x;
		
		// The tangent part is kept and scaled by friction; the normal part is reversed and scaled
		// by bounce. Example: in (3, -4), normal (0, 1), bounce 0.4, friction 1 gives friction (3,
		// 0), bounce (0, 1.6), out (3, 1.6).
		in.projectOntoUnit(perp, frictionVector);
		in.scale(-1);
		in.projectOntoUnit(normal, bounceVector);
		
		bounceVector.scale(mover.getBounce());
		frictionVector.scale(mover.getFriction());
		
		bounceVector.add(frictionVector);
		out.set(bounceVector);
	}
	
	/**
	 * Check collisions between two bodies in the space
	 * 
	 * @param body The body to check for collisions in the space
	 * @return The single most colliding body
	 */
	Body checkForCollision_THEOLDWAY(DynamicBody body) {
		Body hitBody = null;
		
		int count=0;
		for (int i=0;i<staticBodies.size();i++) {
			Body current = (Body) staticBodies.get(i);
			if (current == body) {
				continue;
			}
			if (current.isActive()) {
				result.missed();
				
				Shape shape = current.getShape();
				// Each qualifying static hit is resolved at once with fix on, so several can act
				// in one call.
				shape.collides(body.getVelocityX(), body.getVelocityY(), body.getShape(), true, result);
				boolean bounce = result.collided();
				if (bounce) {
					count++;
					bounce &= !listener.hit(body, current, result.getPenDepth());
					if (bounce) {
						hitBody = current;

						velocity.x = body.getVelocityX();
						velocity.y = body.getVelocityY();
						resolve(body, velocity, result.getNormal(), temp);
						body.setVelocity(temp.x, temp.y);
					}
				}
			}
		}
		
		for (int i=0;i<dynamicBodies.size();i++) {
			DynamicBody current = (DynamicBody) dynamicBodies.get(i);
			if (current == body) {
				continue;
			}
			if (current.isActive()) {
				result.missed();
				
				current.getShape().collides(body.getVelocityX(), body.getVelocityY(), body.getShape(), false, result);
				boolean bounce = result.collided();
				if (bounce) {
					bounce &= !listener.hit(body, current, result.getPenDepth());
					if (bounce) {
						// A dynamic hit undoes the whole move and returns at the first such body;
						// a body that is not pushable is stopped.
						body.undoMove();
						hitBody = current;
						if (body.pushable()) {
							velocity.x = body.getVelocityX();
							velocity.y = body.getVelocityY();
							resolve(body, velocity, result.getNormal(), temp);
							body.setVelocity(temp.x, temp.y);
						} else {
							body.setVelocity(0,0);
						}
						
						return current;
					}
				}
			}
		}
		
		return hitBody;
	}

}

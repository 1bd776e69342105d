/*
 * Exercises Space and the geometry classes directly, without a running game. Bodies are added to a
 * space, given gravity or velocity, and stepped in 5 ms updates until a velocity component
 * reverses. The space's listener returns the shared handled flag, so each test chooses whether
 * hits are left to the space or claimed by the listener.
 */
package org.newdawn.tilt.physics;

import static org.junit.Assert.*;

import org.junit.Test;
import org.newdawn.render.util.Tuple2;
import org.newdawn.tilt.geom.AABox;
import org.newdawn.tilt.geom.Capsule;
import org.newdawn.tilt.geom.Circle;
import org.newdawn.tilt.geom.CollisionResult;

/**
 * The ball's physics: bodies in a space with gravity, bouncing off what they hit
 */
public class SpaceTest {
	/** True if the listener reports hits as handled */
	private boolean handled;

	/** A space whose listener reports hits as handled or not */
	private Space space = new Space(new SpaceListener() {
		public boolean hit(DynamicBody first, Body second, float depth) {
			return handled;
		}
	});

	/**
	 * Roll a body under gravity until it is turned back
	 * 
	 * @param body The body rolling
	 * @return The velocity just before the bounce
	 */
	private Tuple2 rollUntilBounce(DynamicBody body) {
		for (int i=0;i<2000;i++) {
			Tuple2 before = new Tuple2(body.getVelocityX(), body.getVelocityY());
			space.update(5);
			// A product below zero means a component changed sign. A component that was zero
			// before the step never counts as a bounce. The copy taken before the step is returned
			// so that tests can compare the velocity after the bounce with the one just before it.
			if (body.getVelocityX() * before.x < 0 || body.getVelocityY() * before.y < 0) {
				return before;
			}
		}
		fail("the body never bounced");
		return null;
	}

	@Test
	public void ballBouncesOffBoxWallWithBounceAndFriction() {
		DynamicBody ball = new DynamicBody(new Circle(0, 0, 0.4f), 0.4f, 0.5f);
		space.add(new Body(new AABox(3, -10, 1, 20)));
		space.add(ball);
		space.setGravity(4, 0);
		ball.setVelocity(0, 0.3f);

		Tuple2 in = rollUntilBounce(ball);
		// The expected values follow the 0.4 and 0.5 given to the body's constructor: x is
		// reversed and scaled by 0.4, and y is scaled by 0.5.
		assertEquals(-0.4f * in.x, ball.getVelocityX(), 0.0001f);
		assertEquals(0.5f * in.y, ball.getVelocityY(), 0.0001f);
		assertTrue("pushed back out of the wall", ball.getShape().getX() + 0.4f <= 3);
	}

	@Test
	public void ballBouncesOffCapsule() {
		DynamicBody ball = new DynamicBody(new Circle(0, 0, 0.4f), 0.4f, 1);
		space.add(new Body(new Capsule(new Tuple2(-10, 3), new Tuple2(10, 3), 0.5f)));
		space.add(ball);
		space.setGravity(0, 4);
		ball.setVelocity(0.2f, 0);

		Tuple2 in = rollUntilBounce(ball);
		// With 1 as the second factor, speed along the capsule is kept, so only y is reversed and
		// scaled.
		assertEquals(-0.4f * in.y, ball.getVelocityY(), 0.001f);
		assertEquals(in.x, ball.getVelocityX(), 0.001f);
		assertTrue("pushed back out of the capsule", ball.getShape().getY() + 0.4f + 0.5f <= 3);
	}

	@Test
	public void movingBoxStopsAgainstBox() {
		DynamicBody box = new DynamicBody(new AABox(0, 0, 1, 1));
		space.add(new Body(new AABox(2, -1, 1, 3)));
		space.add(box);
		box.setVelocity(1, 0);

		Tuple2 in = rollUntilBounce(box);
		// Built without those factors, the box is still expected to come back at 0.4 of its speed
		// and to rest with its right edge at x 2.
		assertEquals(-0.4f * in.x, box.getVelocityX(), 0.0001f);
		assertEquals(2, ((AABox) box.getShape()).getX2(), 0.0001f);
	}

	@Test
	public void handledOrInactiveBodiesAreNotBouncedOff() {
		DynamicBody ball = new DynamicBody(new Circle(0, 0, 0.4f));
		Body wall = new Body(new AABox(1, -1, 1, 2));
		space.add(wall);
		space.add(ball);

		// The listener claims every hit here, so the ball keeps its speed of 1 and passes through
		// the wall.
		handled = true;
		ball.setVelocity(1, 0);
		for (int i=0;i<60;i++) {
			space.update(5);
		}
		assertEquals(1, ball.getVelocityX(), 0);
		assertTrue("passed through the wall", ball.getShape().getX() > 2);

		handled = false;
		// An inactive wall is passed even when hits are not claimed.
		wall.setActive(false);
		ball.setVelocity(-1, 0);
		for (int i=0;i<60;i++) {
			space.update(5);
		}
		assertEquals(-1, ball.getVelocityX(), 0);
		assertTrue("passed back through the wall", ball.getShape().getX() < 1);
	}

	@Test
	public void capsuleHoldsPointsAroundEitherEnd() {
		Capsule capsule = new Capsule(new Tuple2(0, 0), new Tuple2(1, 0), 1.5f);
		// A radius of 1.5 around ends at x 0 and 1 spans x from -1.5 to 2.5, so -1.4 and 2.4 are
		// inside and -1.6 is not.
		assertTrue(capsule.inside(-1.4f, 0));
		assertTrue(capsule.inside(2.4f, 0));
		assertFalse(capsule.inside(-1.6f, 0));
	}

	@Test
	public void boxMissesShapesItCannotCollideWith() {
		CollisionResult result = new CollisionResult();
		// The result starts out as a hit, so a false collided afterwards shows that collides
		// changed it.
		result.hit(1, 0, 1);
		new AABox(0, 0, 10, 10).collides(0, 0, new Capsule(new Tuple2(1, 1), new Tuple2(2, 2), 1), false, result);
		assertFalse(result.collided());
	}
}

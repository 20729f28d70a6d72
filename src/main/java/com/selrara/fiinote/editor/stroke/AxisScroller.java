/*
 * Animates one scroll coordinate over time. A caller starts a part with startScroll, fling or
 * springBack, then calls update on each frame to move currentPosition to the animation clock, and
 * when update returns false it calls continueWhenFinished to chain the next part or stop. In
 * range, a fling follows spline tables sampled once in the static block. With overscroll allowed,
 * a fling that meets an edge runs past it with constant deceleration (state 2), then springs back
 * along a cubic (state 1). Every part shares startTime, duration, startPosition, finalPosition,
 * velocity and over, so each start method sets them together.
 */
package com.selrara.fiinote.editor.stroke;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

/**
 * Scrolls one axis: a timed scroll, a fling that slows down along a spline and, past the edges, a
 * spring back into range. state is 0 while scrolling or flinging in range, 1 while springing back
 * and 2 while running past an edge.
 */
final class AxisScroller {
	/**
	 * About 2.358; distance and duration grow as powers of speed with exponents built from it.
	 */
	private static final float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
	private static final float INFLEXION = 0.35f;
	private static final float START_TENSION = 0.5f;
	private static final float END_TENSION = 1.0f;
	/**
	 * Time-axis control points of the cubic Bezier: P1 is 0.175 and P2 is 0.35.
	 */
	private static final float P1 = START_TENSION * INFLEXION;
	private static final float P2 = 1.0f - END_TENSION * (1.0f - INFLEXION);
	private static final int NB_SAMPLES = 100;
	/**
	 * 101 samples: SPLINE_POSITION[i] is the fraction of distance covered at time fraction i/100,
	 * and SPLINE_TIME[i] is the fraction of time used at distance fraction i/100.
	 */
	private static final float[] SPLINE_POSITION = new float[NB_SAMPLES + 1];
	private static final float[] SPLINE_TIME = new float[NB_SAMPLES + 1];
	private static final float GRAVITY = 2000.0f;

	// Deceleration from friction, in pixels per second squared, set by initFromContext.
	private static float physicalCoeff = 9.80665f * 39.37f * 160.0f * 0.84f;

	static {
		// xMin and yMin are kept across iterations: alpha only grows and both curves rise, so each
		// later root lies above the last lower bound.
		float xMin = 0.0f, yMin = 0.0f;
		for (int i = 0; i < NB_SAMPLES; i++) {
			final float alpha = (float) i / NB_SAMPLES;
			float xMax = 1.0f, x, tx, coef;
			while (true) {
				x = xMin + (xMax - xMin) / 2.0f;
				coef = 3.0f * x * (1.0f - x);
				tx = coef * ((1.0f - x) * P1 + x * P2) + x * x * x;
				// Bisection stops once the curve is within 1e-5 of alpha.
				if (Math.abs(tx - alpha) < 1E-5) break;
				if (tx > alpha) xMax = x;
				else xMin = x;
			}
			SPLINE_POSITION[i] = coef * ((1.0f - x) * START_TENSION + x) + x * x * x;
			float yMax = 1.0f, y, dy;
			while (true) {
				y = yMin + (yMax - yMin) / 2.0f;
				coef = 3.0f * y * (1.0f - y);
				dy = coef * ((1.0f - y) * START_TENSION + y) + y * y * y;
				if (Math.abs(dy - alpha) < 1E-5) break;
				if (dy > alpha) yMax = y;
				else yMin = y;
			}
			SPLINE_TIME[i] = coef * ((1.0f - y) * P1 + y * P2) + y * y * y;
		}
		// The last samples are pinned to exactly 1 so the full time gives the full distance.
		SPLINE_POSITION[NB_SAMPLES] = SPLINE_TIME[NB_SAMPLES] = 1.0f;
	}

	int startPosition;
	int currentPosition;
	int finalPosition;
	/**
	 * Speed at the start of the current part in pixels per second; state 1 reads only its sign.
	 */
	int velocity;
	/**
	 * Speed from the last update, carried into the part that follows.
	 */
	float currVelocity;
	float deceleration;
	long startTime;
	int duration;
	/**
	 * Full spline length in milliseconds; duration falls below it when an edge cuts the fling
	 * short.
	 */
	int splineDuration;
	int splineDistance;
	boolean finished = true;
	/**
	 * Pixels allowed past an edge; during a spring back, the distance still to travel.
	 */
	int over;
	int state;

	static void initFromContext(Context context) {
		// Gravity in m/s² times inches per metre times pixels per inch gives pixels per second
		// squared, scaled by 0.84; density 2 gives about 103,780.
		final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
		physicalCoeff = 9.80665f * 39.37f * ppi * 0.84f;
	}

	void updateScroll(float q) {
		// Linear by q: start 100, final 200, q 0.25 gives 125.
		currentPosition = startPosition + Math.round(q * (finalPosition - startPosition));
	}

	private static float getDeceleration(int velocity) {
		// The result always points against its argument, so callers pass a velocity or an
		// overshoot.
		return velocity > 0 ? -GRAVITY : GRAVITY;
	}

	void finish() {
		currentPosition = finalPosition;
		finished = true;
	}

	void startScroll(int start, int distance) {
		finished = false;
		startPosition = currentPosition = start;
		finalPosition = start + distance;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		duration = 250;
		deceleration = 0.0f;
		velocity = 0;
		state = 0;
	}

	/**
	 * The range runs from 0 to max; a start inside it leaves everything parked there and returns
	 * false.
	 */
	boolean springBack(int start, int max) {
		finished = true;
		startPosition = finalPosition = currentPosition = start;
		velocity = 0;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		duration = 0;
		if (start < 0) startSpringBack(start, 0, 0);
		else if (start > max) startSpringBack(start, max, 0);
		return !finished;
	}

	private void startSpringBack(int start, int end, int velocity) {
		finished = false;
		state = 1;
		startPosition = currentPosition = start;
		finalPosition = end;
		final int delta = start - end;
		deceleration = getDeceleration(delta);
		this.velocity = -delta;
		over = Math.abs(delta);
		// Time to cover |delta| from rest at 2000 px/s²: delta 200 gives sqrt(0.2) s, so 447 ms.
		duration = (int) (1000.0 * Math.sqrt(-2.0 * delta / deceleration));
	}

	void fling(int start, int velocity, int min, int max, int over) {
		this.over = over;
		finished = false;
		this.velocity = velocity;
		currVelocity = velocity;
		duration = splineDuration = 0;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		startPosition = currentPosition = start;
		state = 0;
		// A start beyond the range is not clipped; it bounces or returns from outside.
		if (start > max || start < min) {
			startAfterEdge(start, min, max, velocity);
			return;
		}
		double totalDistance = 0.0;
		// Zero velocity is kept away from the logarithm in getSplineDeceleration.
		if (velocity != 0) {
			duration = splineDuration = getSplineFlingDuration(velocity);
			totalDistance = getSplineFlingDistance(velocity);
		}
		splineDistance = (int) (totalDistance * Math.signum(velocity));
		finalPosition = start + splineDistance;
		// A fling stops at the edges it would pass.
		if (finalPosition < min) {
			// Only duration shrinks; splineDuration keeps its full value, so update still follows
			// the whole curve and stops partway, and continueWhenFinished can tell the fling was
			// cut.
			adjustDuration(startPosition, finalPosition, min);
			finalPosition = min;
		}
		if (finalPosition > max) {
			adjustDuration(startPosition, finalPosition, max);
			finalPosition = max;
		}
	}

	private double getSplineDeceleration(int velocity) {
		return Math.log(INFLEXION * Math.abs(velocity) / (ViewConfiguration.getScrollFriction() * physicalCoeff));
	}

	private double getSplineFlingDistance(int velocity) {
		final double l = getSplineDeceleration(velocity);
		final double decelMinusOne = DECELERATION_RATE - 1.0;
		// exp(k·l) is a power of the speed ratio, so distance grows like |v|^1.736 and duration
		// like |v|^0.736.
		return ViewConfiguration.getScrollFriction() * physicalCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);
	}

	private int getSplineFlingDuration(int velocity) {
		final double l = getSplineDeceleration(velocity);
		final double decelMinusOne = DECELERATION_RATE - 1.0;
		return (int) (1000.0 * Math.exp(l / decelMinusOne));
	}

	private void adjustDuration(int start, int oldFinal, int newFinal) {
		final int oldDistance = oldFinal - start;
		final int newDistance = newFinal - start;
		// x is the fraction of spline distance kept; SPLINE_TIME turns it into the fraction of
		// time needed, so keeping half the distance scales duration by SPLINE_TIME[50]. At x of 1
		// or more, duration is unchanged.
		final float x = Math.abs((float) newDistance / oldDistance);
		final int index = (int) (NB_SAMPLES * x);
		if (index < NB_SAMPLES) {
			final float xInf = (float) index / NB_SAMPLES;
			final float xSup = (float) (index + 1) / NB_SAMPLES;
			final float tInf = SPLINE_TIME[index];
			final float tSup = SPLINE_TIME[index + 1];
			final float timeCoef = tInf + (x - xInf) / (xSup - xInf) * (tSup - tInf);
			duration = (int) (duration * timeCoef);
		}
	}

	private void startAfterEdge(int start, int min, int max, int velocity) {
		// Only a start strictly inside returns here; notifyEdgeReached passes the same value for
		// min and max, so its calls never do.
		if (start > min && start < max) {
			finished = true;
			return;
		}
		final boolean positive = start > max;
		final int edge = positive ? max : min;
		final int overDistance = start - edge;
		// Still moving outward or at rest: bounce. Moving back in: fling again with the start as
		// the outer bound when the fling reaches past the edge, otherwise spring back.
		boolean keepIncreasing = overDistance * velocity >= 0;
		if (keepIncreasing) {
			startBounceAfterEdge(start, edge, velocity);
		} else {
			final double totalDistance = getSplineFlingDistance(velocity);
			if (totalDistance > Math.abs(overDistance)) {
				fling(start, velocity, positive ? min : start, positive ? start : max, over);
			} else {
				startSpringBack(start, edge, velocity);
			}
		}
	}

	private void startBounceAfterEdge(int start, int end, int velocity) {
		// With no velocity the overshoot sets the direction.
		deceleration = getDeceleration(velocity == 0 ? start - end : velocity);
		fitOnBounceCurve(start, end, velocity);
		final long fittedStartTime = startTime;
		startAfterFling();
		// startAfterFling resets startTime, so the shifted value from fitOnBounceCurve is put
		// back.
		startTime = fittedStartTime;
	}

	/**
	 * Takes the start as a point on a constant-deceleration curve that rose from the edge, and
	 * rewinds the clock to when it left the edge. Overshoot 100 at rest: it falls for
	 * sqrt(200/2000) = 0.316 s, so startTime moves back 316 ms and the speed at the edge is 632
	 * px/s outward.
	 */
	private void fitOnBounceCurve(int start, int end, int velocity) {
		// Starts the spring back from the top of the curve the given speed would reach.
		final float durationToApex = -velocity / deceleration;
		final float velocitySquared = (float) velocity * velocity;
		final float distanceToApex = velocitySquared / 2.0f / Math.abs(deceleration);
		final float distanceToEdge = Math.abs(end - start);
		final float totalDuration = (float) Math.sqrt(2.0 * (distanceToApex + distanceToEdge) / Math.abs(deceleration));
		startTime -= (int) (1000.0f * (totalDuration - durationToApex));
		currentPosition = startPosition = end;
		this.velocity = (int) (-deceleration * totalDuration);
	}

	private void startAfterFling() {
		// Past the edge: a ballistic run that slows down at the spring's rate.
		deceleration = getDeceleration(velocity == 0 ? 1 : velocity);
		final float velocitySquared = (float) velocity * velocity;
		// If the natural apex lies beyond over, deceleration grows to stop exactly there: v 2000
		// and over 500 give 4000 px/s² in place of 2000.
		if (velocitySquared / 2.0f / Math.abs(deceleration) > over) deceleration = -Math.signum(velocity) * velocitySquared / (2.0f * over);
		final float durationToApex = -velocity / deceleration;
		duration = (int) (1000.0f * Math.abs(durationToApex));
		state = 2;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		startPosition = currentPosition;
		// The apex, where the run turns back.
		finalPosition = startPosition + (int) (velocity * velocity / 2.0f / -deceleration);
	}

	/**
	 * Called by the view when a fling has pushed the scroll position against an edge, so the rest of
	 * the fling runs past it and springs back.
	 */
	void notifyEdgeReached(int start, int end, int over) {
		// Acts only during a fling or timed scroll; a bounce or spring back already in progress is
		// left alone.
		if (state == 0) {
			this.over = over;
			startTime = AnimationUtils.currentAnimationTimeMillis();
			startAfterEdge(start, end, end, (int) currVelocity);
		}
	}

	/**
	 * Called when update reports the end of the current part: a fling that met an edge runs on
	 * past it, a run past an edge springs back. Returns false when nothing follows.
	 */
	boolean continueWhenFinished() {
		switch (state) {
		case 0:
			// A fling cut short by an edge, with overscroll allowed, goes on from the edge with
			// the speed of its last update.
			if (duration < splineDuration && over > 0) {
				currentPosition = startPosition = finalPosition;
				velocity = (int) currVelocity;
				deceleration = getDeceleration(velocity);
				startTime += duration;
				startAfterFling();
				return true;
			}
			return false;
		case 2:
			// Advancing startTime by duration starts the spring back on the clock where the run
			// ended, from the apex back to the edge.
			startTime += duration;
			startSpringBack(finalPosition, startPosition, 0);
			return true;
		case 1:
		default:
			return false;
		}
	}

	/**
	 * Moves to the position for the current time. Returns false once the current part is over.
	 */
	boolean update() {
		final long time = AnimationUtils.currentAnimationTimeMillis();
		final long currentTime = time - startTime;
		// At time zero, report running only if the part has any length.
		if (currentTime == 0) return duration > 0;
		// Past its end, currentPosition keeps the last sampled value; it is not snapped to
		// finalPosition.
		if (currentTime > duration) return false;
		double distance = 0.0;
		switch (state) {
		case 0: {
			// Time is measured against splineDuration, so a fling shortened by adjustDuration ends
			// partway along the curve.
			final float t = (float) currentTime / splineDuration;
			final int index = (int) (NB_SAMPLES * t);
			float distanceCoef = 1.f;
			float velocityCoef = 0.f;
			if (index < NB_SAMPLES) {
				final float tInf = (float) index / NB_SAMPLES;
				final float tSup = (float) (index + 1) / NB_SAMPLES;
				final float dInf = SPLINE_POSITION[index];
				final float dSup = SPLINE_POSITION[index + 1];
				// Slope of the sample segment; times splineDistance over splineDuration in
				// milliseconds gives px/s.
				velocityCoef = (dSup - dInf) / (tSup - tInf);
				distanceCoef = dInf + (t - tInf) * velocityCoef;
			}
			distance = distanceCoef * splineDistance;
			currVelocity = velocityCoef * splineDistance / splineDuration * 1000.0f;
			break;
		}
		case 2: {
			final float t = currentTime / 1000.0f;
			currVelocity = velocity + deceleration * t;
			distance = velocity * t + deceleration * t * t / 2.0f;
			break;
		}
		case 1: {
			final float t = (float) currentTime / duration;
			final float t2 = t * t;
			final float sign = Math.signum(velocity);
			// 3t² - 2t³ runs from 0 to 1 with zero slope at both ends, so the spring covers over
			// pixels and starts and ends at rest.
			distance = sign * over * (3.0f * t2 - 2.0f * t * t2);
			currVelocity = sign * over * 6.0f * (-t + t2);
			break;
		}
		}
		currentPosition = startPosition + (int) Math.round(distance);
		return true;
	}
}

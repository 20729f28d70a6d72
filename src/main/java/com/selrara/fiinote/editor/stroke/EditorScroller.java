package com.selrara.fiinote.editor.stroke;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;

/**
 * This class encapsulates scrolling, flinging and an animation of position and scale.
 */
public final class EditorScroller {
	
	private static final int STATE_SCROLLING = 0;
	private static final int STATE_FLINGING = 1;
	private static final int STATE_ANIMATING = 2;
	
	/**
	 * Must be 1 while the static block runs applyCurve(1), then becomes its reciprocal, so
	 * applyCurve(1) returns exactly 1. Static initializers run in textual order, so this line
	 * comes first.
	 */
	private static float normalizeScale = 1.f;
	static {
		// When computing the curve we need to pass in the normalize scale factor.
		// Normalize it.
		normalizeScale = 1.0f / applyCurve(1.0f);
	}
	
	// 连续fling时叠加当前速度
	private final boolean useSmoothing;
	
	// per-axis scrollers
	private final AxisScroller axisX;
	private final AxisScroller axisY;
	
	// Animation: scale, relevant position
	private float startX, startY, startScale;
	private float deltaX, deltaY, deltaScale;
	private long startTime;
	private int duration;
	private boolean finished;
	private float progress; // 0-1
	
	// what we're doing: scrolling, flinging or animating
	private int state;
	
	private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
	
	public EditorScroller(Context context) {
		this(context, true);
	}

	private EditorScroller(Context context, boolean useSmoothing) {
		this.useSmoothing = useSmoothing;
		axisX = new AxisScroller();
		axisY = new AxisScroller();
		AxisScroller.initFromContext(context);
	}
	
	public void startAnimation(float startX, float startY, float startScale, float deltaX, float deltaY, float deltaScale, int duration) {
		state = STATE_ANIMATING;
		this.startX = startX;
		this.startY = startY;
		this.startScale = startScale;
		this.deltaX = deltaX;
		this.deltaY = deltaY;
		this.deltaScale = deltaScale;
		this.duration = duration;
		startTime = System.currentTimeMillis();
		finished = false;
	}
	
	/**
	 * Start scrolling by a given distance.
	 * 
	 * @param startX Starting point of the scroll (X)
	 * @param startY Starting point of the scroll (Y)
	 * @param dx Distance to travel (X)
	 * @param dy Distance to travel (Y)
	 */
	public void startScroll(int startX, int startY, int dx, int dy) {
		state = STATE_SCROLLING;
		axisX.startScroll(startX, dx);
		axisY.startScroll(startY, dy);
	}

	/**
	 * Start scrolling based on a fling gesture. The distance traveled will
	 * depend on the initial velocity of the fling.
	 * 
	 * @param startX Starting point of the scroll (X)
	 * @param startY Starting point of the scroll (Y)
	 * @param velocityX Initial velocity of the fling (X)
	 * @param velocityY Initial velocity of the fling (Y)
	 * @param minX Minimum X value.
	 * @param minY Minimum Y value.
	 * @param maxX Maximum X value.
	 * @param maxY Maximum Y value.
	 */
	public void startFling(int startX, int startY, int velocityX, int velocityY, int minX, int minY, int maxX, int maxY) {
		// A fling during an unfinished one adds the current velocity only if both axes keep their
		// sign. For example, 1500 while moving at 800 gives 2300. A zero velocity matches only
		// zero.
		if(useSmoothing && !isFinished()) {
			// 方向和进行中的相同时，叠加当前速度
			float movX = axisX.currVelocity,
			movY = axisY.currVelocity;
			if(Math.signum(velocityX) == Math.signum(movX) &&
				Math.signum(velocityY) == Math.signum(movY)) {
				velocityY += movY;
				velocityX += movX;
			}
		}
		state = STATE_FLINGING;
		axisX.fling(startX, velocityX, 0, minX, maxX);
		axisY.fling(startY, velocityY, 0, minY, maxY);
	}

	/**
	 * Input is scaled by 8. Both branches give 0.36787945 at v = 1, so the curve is continuous
	 * there. Before normalizing, an input of 1 gives about 0.99942, so normalizeScale is about
	 * 1.00058.
	 */
	private static float applyCurve(float v) {
		v *= 8;
		if(v < 1.f) {
			v -= 1.f - (float)Math.exp(-v);
		} else {
			v = (1.f - (float)Math.exp(1.f - v)) * 0.63212055f + 0.36787945f;
		}
		return v * normalizeScale;
	}
	
	public void forceFinish() {
		axisX.finish();
		axisY.finish();
		// Setting both the axis flags and the animation flag makes isFinished true in any state.
		startTime = 0;
		finished = true;
	}
	
	/**
	 * @return The current X position.
	 */
	public int getCurrX() {
		// The animated position is divided by the current scale. For example, start 100, delta
		// 200, progress 0.5 and scale 2 give 100. Adding 0.5 rounds only non-negative values to
		// nearest; negatives truncate toward zero.
		if(state == STATE_ANIMATING)
			return (int) ((startX + deltaX * progress) / (getCurrScale()) + 0.5f);
		
		return axisX.currentPosition;
	}
	public int getCurrY() {
		if(state == STATE_ANIMATING)
			return (int) ((startY + deltaY * progress) / (getCurrScale()) + 0.5f);
		
		return axisY.currentPosition;
	}
	public float getCurrScale() {
		if(state == STATE_ANIMATING)
			return startScale + deltaScale * progress;
		
		return Float.MAX_VALUE;
		// Not animating: a very large value marks an invalid scale.
	}
	
	/**
	 * Call this when you want to know the new location.  If it returns true,
	 * the scroller was not finished yet.
	 */
	public boolean computeScroll() {
		// Returns true even on the call that finishes, so the caller gets one more frame with the
		// final values.
		if (isFinished()) return false;
		switch (state) {
		case STATE_SCROLLING: {
			final long time = AnimationUtils.currentAnimationTimeMillis();
			final long elapsedTime = time - axisX.startTime;
			final int duration = axisX.duration;
			if (elapsedTime < duration) {
				// A duration of 0 never reaches this division, because elapsedTime < 0 is false
				// and the scroll finishes.
				final float v = applyCurve((float) elapsedTime / duration);
				axisX.updateScroll(v);
				axisY.updateScroll(v);
			} else {
				forceFinish();
			}
			break;
		}
		case STATE_FLINGING:
			// An axis finishes only when update() reports it is done and continueWhenFinished()
			// returns false.
			if (!axisX.finished && !axisX.update() && !axisX.continueWhenFinished())
				axisX.finish();
			if (!axisY.finished && !axisY.update() && !axisY.continueWhenFinished())
				axisY.finish();
			break;
		case STATE_ANIMATING: {
			// Uses the same clock as startAnimation; mixing in AnimationUtils time would skew
			// progress.
			long c = System.currentTimeMillis();
			// With duration 0 this test is always true, so the division below never sees zero.
			if(c - startTime >= duration) {
				progress = 1;
				finished = true;
			} else {
				progress = interpolator.getInterpolation((float) (c - startTime) / duration);
			}
			break;
		}
		}
		
		return true;
	}
	
	/**
	 * @return Whether the scroller has finished scrolling.
	 */
	public boolean isFinished() {
		// Only the flags for the current state count; axis flags are ignored while animating.
		return state == STATE_ANIMATING ? finished : axisX.finished && axisY.finished;
	}
	
	public boolean isMoving() {
		if(state == STATE_ANIMATING) return false;
		return (!axisX.finished && axisX.state != 0) ||
				(!axisY.finished && axisY.state != 0);
	}
	
	public boolean isXOverscroll() {
		return axisX.finished == false && axisX.state == 1;
	}
	
	public boolean isYOverscroll() {
		return axisY.finished == false && axisY.state == 1;
	}
	
	public boolean isHorizontalFinished() {
		return axisX.finished;
	}

	public boolean isVerticalFinished() {
		return axisY.finished;
	}

	public void notifyHorizontalEdgeReached(int startX, int maxX) {
		axisX.notifyEdgeReached(startX, maxX, axisX.over);
	}

	public void notifyVerticalEdgeReached(int startY, int maxY) {
		axisY.notifyEdgeReached(startY, maxY, axisY.over);
	}

	public boolean isAnimating() {
		return state == STATE_ANIMATING;
	}
	
	public boolean springBackY(int scrollY, int springBackViewHeightMax) {
		// Switching to flinging ends any animation state, so getCurrScale returns Float.MAX_VALUE
		// again.
		state = STATE_FLINGING;
		return axisY.springBack(scrollY, springBackViewHeightMax);
	}
	
	public boolean springBackX(int scrollX, int minScrollX) {
		state = STATE_FLINGING;
		return axisX.springBack(scrollX, minScrollX);
	}
	
	public boolean springBack(int initialScrollX, int initialScrollY, int scrollMinimalMinScrollX, int viewHeightMax) {
		state = STATE_FLINGING;
		// Both axes are started before combining, so a true result on X does not skip the Y
		// spring-back.
		final boolean right = axisX.springBack(initialScrollX, scrollMinimalMinScrollX);
		final boolean bottom = axisY.springBack(initialScrollY, viewHeightMax);
		return right || bottom;
	}
	
}

/*
 * Tracks two pointers of a multi-touch stream as a pan/scale gesture and reports it to a
 * GestureCallback. onTouchEvent runs two phases: while no gesture is active it chooses a primary
 * and a secondary pointer id, waits with secondPointerPending until both lie inside the edge band,
 * then lets onGestureStart decide whether the gesture is taken. Once active, each move recomputes
 * spans, focus and pressure against the reference event initialEvent through updateFromEvent.
 * Added or lifted pointers cancel the gesture and restart it with substitutes chosen by
 * findOtherPointer, and getScaleFactor lazily turns the two spans into a ratio.
 */
package com.selrara.fiinote.editor.stroke;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A class to track a two-finger gesture on a board (pan/scale). Pointers near the
 * screen edges are replaced by other pointers when possible.
 * <p>
 * The events are received through the 
 * {@link GestureTracker#onTouchEvent(MotionEvent)} method, which should 
 * be called in the {@link android.view.View#onTouchEvent(MotionEvent)} method implementation.
 */
public final class GestureTracker {
	
	// screen size minus edge slop
	private float maxX, maxY;
	
	/**
	 * Width in pixels of the band along each screen edge, from the scaled edge slop of
	 * ViewConfiguration; pointers in this band are treated as outside.
	 */
	private final float edgeSlop;
	
	/**
	 * Focus fields hold the midpoint of the two pointers: focusX/Y in raw screen coordinates,
	 * prevFocusX/Y in the view-local coordinates of the same event. They are -1 while both
	 * pointers sit on an edge.
	 */
	private float prevFocusX;
	private float prevFocusY;
	private float focusX;
	private float focusY;
	/**
	 * Event time of the current event minus that of initialEvent.
	 */
	private long timeDelta;
	
	/**
	 * Sum of both pointers' pressure in initialEvent (prevPressure) and in the current event
	 * (pressure).
	 */
	private float prevPressure;
	private float pressure;
	
	/**
	 * The prevSpan fields hold the vector from primary to secondary pointer in initialEvent; the
	 * span fields hold it in the current event.
	 */
	private float prevSpanLength; // lazily computed
	private float prevSpanX;
	private float prevSpanY;
	
	private float spanLength; // lazily computed
	private float spanX;
	private float spanY;
	
	/**
	 * -1 means not yet computed since the last updateFromEvent.
	 */
	private float scaleRatio; // lazily computed
	
	/**
	 * Copies obtained from MotionEvent.obtain and owned here; each is recycled before being
	 * replaced and in reset.
	 */
	private MotionEvent initialEvent;
	private MotionEvent lastEvent;
	private final Context context;
	private final GestureCallback listener;
	
	/**
	 * primaryReplaced decides which old pointer stays primary when a further pointer goes down
	 * while active; reset does not clear it.
	 */
	private int primaryPointerId; // default: -1
	private boolean primaryReplaced;
	
	private int secondaryPointerId; // default: -1
	private boolean secondPointerPending; // acquiring 2nd pointer
	
	private boolean gestureActive;
	/**
	 * Set when a tracked pointer disappears; every event is then ignored until the next
	 * ACTION_DOWN resets the tracker.
	 */
	private boolean invalid;
	
	public GestureTracker(Context context, GestureCallback listener) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		
		this.context = context;
		this.listener = listener;
		edgeSlop = configuration.getScaledEdgeSlop();
	}
	
	/**
	 * For index 0 the raw X comes straight from the event; for another index the offset between
	 * raw and local X of pointer 0 is added to that pointer's local X. Example: rawX 500 and x 300
	 * for pointer 0, x 100 for pointer 1, give 300. A negative index returns Float.MIN_VALUE.
	 */
	public static float getPointerRawX(MotionEvent e, int pi) {
		if(pi < 0) return Float.MIN_VALUE;
		return pi == 0 ? e.getRawX() : (e.getRawX() - e.getX() + e.getX(pi));
	}
	
	private static float getPointerRawY(MotionEvent e, int pi) {
		if(pi < 0) return Float.MIN_VALUE;
		return pi == 0 ? e.getRawY() : (e.getRawY() - e.getY() + e.getY(pi));
	}
	
	private static float getPointerX(MotionEvent e, int pi) {
		if(pi < 0) return Float.MIN_VALUE;
		return pi == 0 ? e.getX() : e.getX(pi);
	}
	
	private static float getPointerY(MotionEvent e, int pi) {
		if(pi < 0) return Float.MIN_VALUE;
		return pi == 0 ? e.getY() : e.getY(pi);
	}
	
	private void updateFromEvent(MotionEvent e) {
		if(lastEvent != null) lastEvent.recycle();
		lastEvent = MotionEvent.obtain(e);
		
		// Chained assignment sets all three lazy values to the -1 sentinel that getScaleFactor
		// tests.
		scaleRatio = spanLength = prevSpanLength = -1; // lazy
		
		final MotionEvent prev = initialEvent;
	
		final int pi0 = prev.findPointerIndex(primaryPointerId);
		final int pi1 = prev.findPointerIndex(secondaryPointerId);
		final int ni0 = e.findPointerIndex(primaryPointerId);
		final int ni1 = e.findPointerIndex(secondaryPointerId);
		// Both tracked ids must exist in the reference and the current event; otherwise the
		// tracker becomes invalid and an active gesture is cancelled.
		if ((pi0 < 0) ||(pi1 < 0) ||(ni0 < 0) || (ni1 < 0)) {
			invalid = true; // pointer not found, abort
			if(gestureActive) listener.onGestureCancel();
			return;
		}
	
		final float px0 = prev.getX(pi0);
		final float py0 = prev.getY(pi0);
		final float px1 = prev.getX(pi1);
		final float py1 = prev.getY(pi1);
		final float cx0 = e.getX(ni0);
		final float cy0 = e.getY(ni0);
		final float cx1 = e.getX(ni1);
		final float cy1 = e.getY(ni1);

		final float nsx = cx1 - cx0;
		final float nsy = cy1 - cy0;
		prevSpanX = px1 - px0;
		prevSpanY = py1 - py0;
		spanX = nsx;
		spanY = nsy;
		
		// Midpoint is the primary pointer plus half the span. Example: primary raw position (100,
		// 200) and span (60, -40) give focus (130, 180).
		focusX = getPointerRawX(e, ni0) + nsx * 0.5f;
		focusY = getPointerRawY(e, ni0) + nsy * 0.5f;
		prevFocusX = getPointerX(e, ni0) + nsx * 0.5f;
		prevFocusY = getPointerY(e, ni0) + nsy * 0.5f;
		timeDelta = e.getEventTime() - prev.getEventTime();
		pressure = e.getPressure(ni0) + e.getPressure(ni1); 
		prevPressure = prev.getPressure(pi0) + prev.getPressure(pi1); 
	}
	
	private void reset() {
		if(initialEvent != null) {
			initialEvent.recycle();
			initialEvent = null;
		}
		if(lastEvent != null) {
			lastEvent.recycle();
			lastEvent = null;
		}
		
		secondPointerPending = gestureActive = false;
		primaryPointerId = secondaryPointerId = -1;
		
		invalid = false;
	}
	
	
	public final boolean onTouchEvent(MotionEvent e) {
		final int action = e.getAction() & MotionEvent.ACTION_MASK;
		
		final boolean down = action == MotionEvent.ACTION_DOWN;
		// A new first touch always starts from a cleared state, which also lifts the invalid flag.
		if (down) reset();
		
		if(invalid) return false;
		
		if(!gestureActive) {
			switch(action) {
			case MotionEvent.ACTION_DOWN:
				primaryPointerId = e.getPointerId(0);
				primaryReplaced = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				// Index of the pointer that went down, taken from the action bits.
				final int action_index = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int primaryIndex = e.findPointerIndex(primaryPointerId);
				try {
					secondaryPointerId = e.getPointerId(action_index);
					// When the primary id is missing from this event or is the pointer that just
					// went down, another pointer inside the edge band becomes primary;
					// getPointerId throws on the -1 of no match, which the catch turns into
					// ignoring this event.
					if(primaryIndex < 0 || primaryIndex == action_index) {
						primaryIndex = findOtherPointer(e, primaryIndex == action_index ? -1 : secondaryPointerId, primaryIndex);
						primaryPointerId = e.getPointerId(primaryIndex);
					}
				} catch(Exception ex) {
					break;
				}
				// The edge band's far limits are refreshed from the display size at each
				// second-pointer down.
				final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				maxX = metrics.widthPixels - edgeSlop;
				maxY = metrics.heightPixels - edgeSlop;
				
				if(initialEvent != null) initialEvent.recycle(); // 有旧的就删除了
				initialEvent = MotionEvent.obtain(e);
				timeDelta = 0;
				primaryReplaced = false;
				
				updateFromEvent(e);
				final float edgeX = edgeSlop, edgeY = edgeSlop;
				final float mfX = maxX, mfY = maxY;
				final float px = getPointerX(e, primaryIndex);
				final float py = getPointerY(e, primaryIndex);
				final boolean outside = px < edgeX || py < edgeY || px > mfX || py > mfY;
				
				final float sx = getPointerX(e, action_index);
				final float sy = getPointerY(e, action_index);
				final boolean secondaryOutside = sx < edgeX || sy < edgeY || sx > mfX || sy > mfY;
				
				// The gesture starts only when both pointers are inside the band; otherwise the
				// focus follows the pointer that is inside, or is -1 when neither is, and moves
				// keep checking.
				if(outside && secondaryOutside) {
					prevFocusX = focusX = prevFocusY = focusY = -1;
					secondPointerPending = true;
				} else if(outside) {
					focusX = getPointerRawX(e, action_index);
					focusY = getPointerRawY(e, action_index);
					prevFocusX = getPointerX(e, action_index);
					prevFocusY = getPointerY(e, action_index);
					secondPointerPending = true;
				} else if(secondaryOutside) {
					focusX = getPointerRawX(e, primaryIndex);
					focusY = getPointerRawY(e, primaryIndex);
					prevFocusX = getPointerX(e, primaryIndex);
					prevFocusY = getPointerY(e, primaryIndex);
					secondPointerPending = true;
				} else {
					secondPointerPending = false;
					gestureActive = listener.onGestureStart(this, e);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
				// Each pointer still on an edge is swapped for another pointer inside the band
				// when one exists; the gesture starts once both tracked pointers are inside.
				// initialEvent still holds the event of the second pointer's down, so later spans
				// and time deltas are measured against it.
				if (secondPointerPending) {
					// 等两个手指都离开屏幕边缘后再开始手势，边缘上的手指尽量用别的手指替换
					final float edgeX = edgeSlop, edgeY = edgeSlop;
					final float mfX = maxX, mfY = maxY;
					final int primaryIndex = e.findPointerIndex(primaryPointerId);
					final int secondaryIndex = e.findPointerIndex(secondaryPointerId);
					final float x0 = getPointerX(e, primaryIndex);
					final float y0 = getPointerY(e, primaryIndex);
					final float x1 = getPointerX(e, secondaryIndex);
					final float y1 = getPointerY(e, secondaryIndex);
					boolean outside0 = x0 < edgeX || y0 < edgeY || x0 > mfX || y0 > mfY;
					boolean outside1 = x1 < edgeX || y1 < edgeY || x1 > mfX || y1 > mfY;
					
					int primaryReplacement = primaryIndex;
					if (outside0) {
						final int found = findOtherPointer(e, secondaryPointerId, primaryIndex);
						if (found >= 0) {
							try {
								primaryPointerId = e.getPointerId(found);
								outside0 = false;
							} catch(Exception ex) {
								break;
							}
							primaryReplacement = found;
						}
					}
					int secondaryReplacement = secondaryIndex;
					if (outside1) {
						final int found = findOtherPointer(e, primaryPointerId, secondaryIndex);
						if (found >= 0) {
							try {
								secondaryPointerId = e.getPointerId(found);
								outside1 = false;
							} catch(Exception ex) {
								break;
							}
							secondaryReplacement = found;
						}
					}
					
					if(outside0 && outside1) {
						prevFocusX = focusX = prevFocusY = focusY = -1;
					} else if(outside0) {
						focusX = getPointerRawX(e, secondaryReplacement);
						focusY = getPointerRawY(e, secondaryReplacement);
						prevFocusX = getPointerX(e, secondaryReplacement);
						prevFocusY = getPointerY(e, secondaryReplacement);
					} else if(outside1) {
						focusX = getPointerRawX(e, primaryReplacement);
						focusY = getPointerRawY(e, primaryReplacement);
						prevFocusX = getPointerX(e, primaryReplacement);
						prevFocusY = getPointerY(e, primaryReplacement);
					} else {
						secondPointerPending = false;
						gestureActive = listener.onGestureStart(this, e); // notify immediately
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (secondPointerPending) {
					// 多于2个手指时，替换抬起的手指；否则回到只跟踪剩下的手指
					final int pointerCount = e.getPointerCount();
					final int action_index = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					try {
						final int pointerId = e.getPointerId(action_index);
						// With more than two pointers a lifted tracked pointer is swapped for
						// another one inside the band; the break leaves the rest of this case
						// unrun.
						if(pointerCount > 2) {
							if(pointerId == primaryPointerId) {
								final int replacement = findOtherPointer(e, secondaryPointerId, action_index);
								if(replacement >= 0)
									primaryPointerId = e.getPointerId(replacement); 
							} else if(pointerId == secondaryPointerId) {
								final int replacement = findOtherPointer(e, primaryPointerId, action_index);
								if(replacement >= 0)
									secondaryPointerId = e.getPointerId(replacement); 
							}
							break;
						}
						// With two pointers the one left down becomes the sole primary and the
						// secondary id is cleared, so the focus follows that finger alone.
						final int remainingIndex = e.findPointerIndex(pointerId == primaryPointerId ? secondaryPointerId : primaryPointerId);
						if(remainingIndex < 0) {
							invalid = true;
							if(gestureActive) listener.onGestureCancel();
							return false;
						}
						primaryPointerId = e.getPointerId(remainingIndex);
						primaryReplaced = true;
						secondaryPointerId = -1;
						
						focusX = getPointerRawX(e, remainingIndex);
						focusY = getPointerRawY(e, remainingIndex);
						prevFocusX = getPointerX(e, remainingIndex);
						prevFocusY = getPointerY(e, remainingIndex);
					} catch(Exception ex) {
						if(pointerCount <= 2) {
							invalid = true;
							if(gestureActive) listener.onGestureCancel();
							return false;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Both phases end on the last finger up without calling onGestureCancel.
				reset(); // Scale: OFF
				break;
			}
		} else { // GestureTracker Active
			switch(action) {
			case MotionEvent.ACTION_UP:
				reset(); // Scale: OFF
				break;
			case MotionEvent.ACTION_CANCEL:
				listener.onGestureCancel();
				reset();
				break;
			case MotionEvent.ACTION_MOVE:
				// The pressure test short-circuits: with a reference sum of 1.0 and a current sum
				// of 0.6 the ratio 0.6 is below 0.67, onGestureTimed is not called and the
				// reference event is kept. When the callback returns true, later spans and scale
				// are measured from this event instead.
				updateFromEvent(e);
				// compare pressure with the reference event
				if(pressure / prevPressure > 0.67f &&
					listener.onGestureTimed(this, e.getEventTime())) {
					// 回调返回true时以当前事件作为新的起点
					initialEvent.recycle();
					initialEvent = MotionEvent.obtain(e);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				// A further pointer restarts the gesture: the new pointer becomes secondary and
				// the primary is the old primary if it had been replaced, else the old secondary,
				// read from values saved before reset.
				listener.onGestureCancel();
				int o_primaryId = primaryPointerId, o_secondaryId = secondaryPointerId;
				reset();
				initialEvent = MotionEvent.obtain(e);
				try {
					secondaryPointerId = e.getPointerId((e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
				} catch(Exception ex) {
					break;
				}
				primaryPointerId = primaryReplaced ? o_primaryId : o_secondaryId;
				primaryReplaced = false;
				int mask = e.findPointerIndex(primaryPointerId);
				// If that primary is not in the event or equals the new pointer, a pointer inside
				// the band is chosen; no match makes getPointerId throw and the event is dropped.
				if(mask < 0 || primaryPointerId == secondaryPointerId) {
					mask = findOtherPointer(e, primaryPointerId == secondaryPointerId ? -1 : secondaryPointerId, mask);
					try {
						primaryPointerId = e.getPointerId(mask);
					} catch(Exception ex) {
						break;
					}
				}
				
				updateFromEvent(e);
				
				gestureActive = listener.onGestureStart(this, e);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerCount = e.getPointerCount();
				final int action_index = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerId = -1;
				try {
					pointerId = e.getPointerId(action_index);
				} catch(Exception ex) {
					if(pointerCount <= 2) {
						listener.onGestureCancel();
						reset();
					}
					break;
				}
				
				boolean discard = false;
				// With more than two pointers, lifting a tracked pointer cancels and restarts the
				// gesture with a substitute inside the band; lifting any pointer then makes this
				// event the new reference. Without a substitute, or with only two pointers, the
				// gesture is discarded.
				if(pointerCount > 2) {
					try {
						if(pointerId == primaryPointerId) {
							final int replacement = findOtherPointer(e, secondaryPointerId, action_index);
							if(replacement >= 0) {
								listener.onGestureCancel();
								primaryPointerId = e.getPointerId(replacement); 
								primaryReplaced = true;
								initialEvent = MotionEvent.obtain(e);
								
								updateFromEvent(e);
								gestureActive = listener.onGestureStart(this, e);
							} else {
								discard = true;
							}
						} else if(pointerId == secondaryPointerId) {
							final int replacement = findOtherPointer(e, primaryPointerId, action_index);
							if(replacement >= 0) {
								listener.onGestureCancel();
								secondaryPointerId = e.getPointerId(replacement); 
								primaryReplaced = false;
								initialEvent = MotionEvent.obtain(e);
								
								updateFromEvent(e);
								gestureActive = listener.onGestureStart(this, e);
							} else {
								discard = true;
							}
						}
					} catch(Exception ex) {
						break;
					}
					initialEvent.recycle();
					initialEvent = MotionEvent.obtain(e);
					updateFromEvent(e);
				} else {
					discard = true;
				}
				
				if(discard) {
					// quit the gesture and take over the remaining pointer
					updateFromEvent(e);
					final int remainingId = pointerId == primaryPointerId ? secondaryPointerId : primaryPointerId;
					final int pi = e.findPointerIndex(remainingId);
					focusX = getPointerRawX(e, pi);
					focusY = getPointerRawY(e, pi);
					prevFocusX = getPointerX(e, pi);
					prevFocusY = getPointerY(e, pi);
					
					listener.onGestureCancel();
					reset();
					
					// take over
					primaryPointerId = remainingId;
					primaryReplaced = true;
				}
				break;
			}
			}
		}
		
		// The event counts as consumed on every path except the ones that mark the tracker
		// invalid.
		return true;
	}

	// Finds a pointer index inside the screen edges, other than avoidPointer and the index of avoidId
	private int findOtherPointer(MotionEvent e, int avoidId, int avoidPointer) {
		// Returns the first index in order that is neither avoidPointer nor the index of avoidId
		// and whose raw position lies within edgeSlop..maxX and edgeSlop..maxY, or -1 when none
		// qualifies.
		final int pc = e.getPointerCount(), avoidIdIndex = e.findPointerIndex(avoidId);
		final float edgeX = edgeSlop, edgeY = edgeSlop;
		final float mfX = maxX, mfY = maxY;
		for (int i = 0; i < pc; i++) {
			if (i != avoidPointer && i != avoidIdIndex) {
				final float _px = getPointerRawX(e, i);
				final float _py = getPointerRawY(e, i);
				if (_px >= edgeX && _py >= edgeY && _px <= mfX && _py <= mfY)
					return i;
			}
		}
		
		return -1;
	}
	
	/** Span over the span at the gesture's start, as its callers step the zoom from 1. */
	public final float getSpan() {
		return getScaleFactor();
	}

	public final float getFocusX() {
		return focusX;
	}

	public final float getFocusY() {
		return focusY;
	}



	public final float getPrevFocusX() {
		return prevFocusX;
	}

	public final float getPrevFocusY() {
		return prevFocusY;
	}

	public final float getScaleFactor() {
		// Example: span (60, 80) in the reference event gives length 100, span (120, 160) now
		// gives 200, so the ratio is 2. The result is cached until updateFromEvent resets the
		// sentinels.
		if(scaleRatio == -1) {
			if(spanLength == -1) this.spanLength = (float) Math.sqrt(spanX * spanX + spanY * spanY);
			
			final float ls = spanLength;
			if(prevSpanLength == -1) prevSpanLength = (float) Math.sqrt(prevSpanX * prevSpanX + prevSpanY * prevSpanY);
			scaleRatio = ls / prevSpanLength;
		}
		
		return scaleRatio;
	}
	
}

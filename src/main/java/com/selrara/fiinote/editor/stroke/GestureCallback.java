package com.selrara.fiinote.editor.stroke;

import android.view.MotionEvent;

/**
 * Receives the events of a multi-touch {@link GestureTracker}.
 * 
 */
public interface GestureCallback {
	
	/**
	 * @param t The tracker object
	 * @param e The gesture start event
	 * @return True if you like to handle this gesture 
	 */
	public boolean onGestureStart(GestureTracker t, MotionEvent e);
	/**
	 * @param t The tracker object
	 * @param timeDelta  event time of the current move event
	 * @return True to take the current event as the new reference event
	 */
	public boolean onGestureTimed(GestureTracker t, long timeDelta);
	/**
	 * Called when an active gesture is aborted or restarted with other pointers; a normal
	 * ACTION_UP ends it without this call.
	 */
	public void onGestureCancel();
	
}

/*
 * Runnable that leaves the note screen for the home screen: it saves state when the activity is
 * Refreshable, resets navigation, starts HomeActivity with the NOTEBOOK extra set, finishes the
 * note activity and applies a slide transition.
 */
package com.selrara.fiinote.editor.core;

import android.content.Intent;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.config.NavigationHelper;
import com.gartabex.freenote.R;

final class HomeNavigator implements Runnable{
	final NoteSwipeTracker owner;
	HomeNavigator(NoteSwipeTracker autoTracker){
		owner=autoTracker;
	}
	@Override
	public final void run() {
		if(owner.note instanceof Refreshable){
			owner.note.saveState();
		}
		NavigationHelper.reset();
		Intent i=new Intent(owner.note, HomeActivity.class);
		i.putExtra("NOTEBOOK", true);
		owner.note.startActivity(i);
		owner.note.finish();
		owner.note.overridePendingTransition(R.anim.a_left_to_right, R.anim.left_to_right);
	}
}

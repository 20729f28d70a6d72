/*
 * Starts the activity named by package and class with the MAIN action and a boolean "FiiNote"
 * extra, ignoring any failure to start it. Then it shows the gesture's description through the
 * host, which must be both a Context and a FiiNoteBase.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.editor.FiiNoteBase;

final class LaunchAppRunnable implements Runnable {
	
	final GestureRecognizer owner;
	final String packageName;
	final String className;
	final String actionName;

	LaunchAppRunnable(GestureRecognizer owner, String pkg, String cls,String act) {
		this.owner = owner;
		this.packageName = pkg;
		this.className = cls;
		this.actionName = act;
	}

	@Override
	public void run() {
		
		Intent it = new Intent("android.intent.action.MAIN");

		it.setClassName(packageName, className);
			
		it.putExtra("FiiNote", true);
			
		try {
			((Context) owner.host).startActivity(it);
		} catch (Exception e) {

		}
		((FiiNoteBase) owner.host).setSelection(((FiiNoteBase) owner.host).gestureLabels.describe(actionName), 0);
	}
}

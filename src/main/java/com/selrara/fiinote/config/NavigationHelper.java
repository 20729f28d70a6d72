/*
 * Keeps a tiny stack of pending launches, at most two deep, and decides what Back does. Back
 * relaunches the newest pending entry, goes to the home or notebook screen as the homepage setting
 * asks, or finishes the activity. Every one of these actions passes through
 * CommonUtils.saveAndRun.
 */
package com.selrara.fiinote.config;

import android.app.Activity;
import android.content.Intent;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.NodeList;

// Helpers for back-stack navigation between activities.
public final class NavigationHelper {
	/**
	 * Holds PendingLaunch nodes; push keeps the stack at two entries or fewer.
	 */
	private static NodeList stack=new NodeList();

	public final static void reset() {
		stack.clear();
	}

	public final static void navigateBack(Activity context) {
		navigateBackOrHome(context, false);
	}

	public final static void push(Intent intent, int mode, int exceptMode) {
		PendingLaunch item=new PendingLaunch(intent, mode);
		if(stack.size==0) {
			stack.addLast(item);
		} else {
			PendingLaunch sp=(PendingLaunch)stack.tail;
			stack.clear();

			// Only the old tail survives, and only when its mode differs from exceptMode. For
			// example, a tail in mode 1 pushed over with exceptMode 1 leaves just the new item.
			if(sp.mode!=exceptMode)
				stack.addLast(sp);

			stack.addLast(item);
		}
	}

	public final static boolean navigateBackOrHome(Activity context, boolean dontBack) {
		PendingLaunch sp=stack.size==0?null:(PendingLaunch)stack.tail;
		// The tail is popped even when dontBack then makes the method return false.
		if(sp!=null)
			stack.remove(sp);

		// Modes 4 and 5 need no intent.
		if(sp!=null && (sp.intent!=null || sp.mode==4 || sp.mode==5)) {
			CommonUtils.saveAndRun(context, new OpenIntentTask(context, sp), true);
		} else {
			if(dontBack)
				return false;

			if(AppSettings.getInstance(context).homepage==4 && !(context instanceof HomeActivity)) {
				CommonUtils.saveAndRun(context, new ReturnToHomeTask(context), true);
			} else if(AppSettings.getInstance(context).homepage==3 && !(context instanceof HomeActivity)) {
				CommonUtils.saveAndRun(context, new ReturnToNotebookTask(context), true);
			} else {
				CommonUtils.saveAndRun(context, new FinishActivityTask(context), true);
			}
		}

		return true;
	}

	/**
	 * Mirrors navigateBackOrHome without popping; false means Back would just finish the activity.
	 */
	public final static boolean canNavigateBack(Activity context) {
		PendingLaunch sp=stack.size==0?null:(PendingLaunch)stack.tail;

		if(sp!=null && (sp.intent!=null || sp.mode==4 || sp.mode==5))
			return true;

		if(AppSettings.getInstance(context).homepage==4 && !(context instanceof HomeActivity)) {
			return true;
		}

		if(AppSettings.getInstance(context).homepage==3 && !(context instanceof HomeActivity))
			return true;

		return false;
	}
	public final static boolean canGoBack(Activity context) {
		return canNavigateBack(context);
	}

	public final static void handleBack(Activity context) {
		navigateBack(context);
	}
}

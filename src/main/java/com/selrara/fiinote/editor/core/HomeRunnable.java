/*
 * Leaves the note editor for the home screen. If the activity implements Refreshable it is
 * refreshed first, then navigation is reset and HomeActivity is started with NOTEBOOK set to true.
 * The editor is finished with a left-to-right transition.
 */
package com.selrara.fiinote.editor.core;

import android.content.Intent;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.config.NavigationHelper;
import com.gartabex.freenote.R;

final class HomeRunnable implements Runnable {

    final TouchController controller;

    HomeRunnable(TouchController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (controller.activity instanceof Refreshable) {
            controller.activity.refresh2();
        }
        NavigationHelper.reset();
        Intent intent = new Intent(controller.activity, HomeActivity.class);
        intent.putExtra("NOTEBOOK", true);
        controller.activity.startActivity(intent);
        controller.activity.finish();
        // Called after finish() so that the closing editor and the incoming screen use this
        // animation pair.
        controller.activity.overridePendingTransition(
                R.anim.a_left_to_right, R.anim.left_to_right);
    }
}

/*
 * Leaves the note screen for the home screen with the NOTEBOOK extra set. When the note supports
 * it, the note is refreshed first. Then the note activity finishes with a slide animation.
 */
package com.selrara.fiinote.editor.core;

import android.content.Intent;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.config.NavigationHelper;
import com.gartabex.freenote.R;

final class OpenNotebookTask implements Runnable {

    final LineSelectionController owner;

    OpenNotebookTask(LineSelectionController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.note instanceof Refreshable) {
            owner.note.refresh2();
        }
        NavigationHelper.reset();
        Intent intent = new Intent(owner.note, HomeActivity.class);
        intent.putExtra("NOTEBOOK", true);
        owner.note.startActivity(intent);
        owner.note.finish();
        // overridePendingTransition comes after startActivity and finish, so its animations apply
        // to this switch.
        owner.note.overridePendingTransition(R.anim.a_left_to_right, R.anim.left_to_right);
    }
    
}

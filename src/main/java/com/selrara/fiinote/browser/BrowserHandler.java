/*
 * Runs deferred browser UI work on the handler's thread, choosing the action by message code and
 * doing nothing once the activity is finishing. Code 1 redraws list rows, code 4 advances the page
 * adapter's reveal step, code 5 shows the drag controller, and code 6 applies the search box text.
 */
package com.selrara.fiinote.browser;

import android.os.Handler;
import android.os.Message;

final class BrowserHandler extends Handler {
    final BrowserActivity activity;

    BrowserHandler(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activity.isFinishing()) return;
        switch (msg.what) {
        case 1:
            try { if (!activity.isFinishing()) activity.pageList.invalidateViews(); }
            catch (Throwable ignored){}
            break;
        case 4:
            if (activity.pageAdapter != null) activity.pageAdapter.stepReveal(activity.handler);
            break;
        case 5:
            activity.dragController.show();
            break;
        case 6:
            activity.searchEdit.setHint(android.R.string.search_go);
            String q=activity.searchEdit.getText().toString().trim();
            // An empty or whitespace-only query restores the default adapter and returns to the
            // top instead of searching.
            if(q.length()==0)
            {
            	activity.pageAdapter=activity.defaultAdapter;
            	activity.pageList.setAdapter(activity.pageAdapter);
            	activity.pageList.setSelection(0);
                activity.selectedPosition=0;
                
            }
            
            else{
                // Search keys carry a 0_ prefix and lower-cased text, so typing Foo searches for
                // 0_foo.
                q="0_"+q.toLowerCase();
                activity.performSearch(q);
            }
            break;
        }
    }
}

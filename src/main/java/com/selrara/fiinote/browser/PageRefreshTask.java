/*
 * Thumbnail task of type 1 for one note file that, when executed, merges pending list redraw
 * requests into one.
 */
package com.selrara.fiinote.browser;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.core.ThumbnailTask;

final class PageRefreshTask extends ThumbnailTask
{
    final PageListItemView view;
    
    public PageRefreshTask(PageListItemView view,NoteEntry rec){
    	super(1,rec.fileName);
        this.view=view;
    	this.payload=rec;
    }
    
    @Override
    public final void execute() {
    	this.view.browser.handler.removeMessages(1);
    	// 200*3/4 is 150 ms; removing the earlier message 1 first means a burst of finished tasks
    	// redraws the rows once.
    	this.view.browser.handler.sendEmptyMessageDelayed(1, 200 * 3/4);
    }
};

/*
 * Dialog activity started from a widget to delete a page. onCreate reads the host and page id from
 * a fiinote_widget URI and finishes if either is missing or the widget settings hold no page. If
 * storage fails to initialise, it hands off to FiiNote; otherwise it wires the yes and cancel
 * buttons. deletePage deletes the page and picks the one to show next.
 */
package com.selrara.fiinote.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public class DelPage extends Activity {
	int pageId=0;
	String host;
	WidgetSettings config;
	
	// 删除页面，成功时返回接下来要显示的页面名，失败返回null
	static String deletePage(DelPage page, NoteEntry info, String folderPath, boolean permanent) {
		NotebookManager folder=NoteRegistry.storeOf(folderPath);
		String parent=NoteRegistry.getParentPath(folderPath);
		// The next page is looked up from the page's own file name before the delete runs.
		NoteEntry next=folder.findPage(info.fileName, false, 1);
		String nextName;
		if(NoteRegistry.deletePage(page, info.folder, info.fileName, permanent)){
			// Fallback order is the next page in the folder, then the folder's page for the parent
			// path, then the root's current-folder page unless folderPath is special. Last comes a
			// new root page in the current folder, or in ##all when that folder is hidden.
			if(next==null){
				next=folder.getPage(parent);
				if(next==null){
					NotebookManager root=NoteRegistry.getRootFolder();
					String current=AppSettings.getInstance(page).getCurrentFolder();
					if(!NoteRegistry.isSpecialFolder(folderPath)){
						next=root.getPage(current);
					}
					if(next==null){
						next=root.createPage(page, NoteRegistry.isHiddenFolder(current)?"##all":current, null, 0);
					}
				}
			}
			nextName=next.fileName;
		}else{
			nextName=null;
		}
		return nextName;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PathUtils.initDirs(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.widget_delpage, null);
 		setContentView(layout);
 		
 		setTitle(R.string.prompt_delete_current_page2);
 		
 		Intent intent=getIntent();
 		if("fiinote_widget".equals(intent.getScheme())){
 			Uri data=intent.getData();
 			if(data!=null){
 				host=data.getHost();
 				pageId=CommonUtils.parseIntOr(data.getPath().substring(1), 0);
 			}
 		}
 		if(host==null||pageId==0){
 			finish();
 			return;
 		}
 		int r=NoteRegistry.initStorage(this, false);
 		if(r!=0){
 			// A nonzero initStorage result opens FiiNote in a fresh, cleared task with RUN_SELF
 			// set instead of showing this dialog.
 			final Intent myIntent = new Intent(this, FiiNote.class);
			myIntent.putExtra("RUN_SELF", true);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(myIntent);
			finish();
 			return;
 		}
 		config=WidgetConfigure.loadSettings(this,pageId);
 		if(config.pageIndex==-1){
 			this.finish();
 			return;
 		}
 		
 		((Button)findViewById(R.id.yes)).setOnClickListener(new DelPageOkListener(this));
		((Button)findViewById(R.id.cancel)).setOnClickListener(new DelPageCancelListener(this));
    }
}

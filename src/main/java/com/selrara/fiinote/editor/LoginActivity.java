/*
 * Blank screen that prepares note storage and then opens the account-link dialog; when storage
 * setup returns nonzero it shows a message instead.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.LinkAccountDialog;
import com.gartabex.freenote.R;

public class LoginActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate and setContentView, as Android requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PathUtils.initDirs(this);
		
		// The content is an empty view; the dialog shown next is all that is visible.
		View main = new View(this);
		setContentView(main);
		
		{
			if (NoteRegistry.initStorage(this, false) != 0) {
				DialogUtils.showMessageDialog(this, getString(R.string.prompt_sd_fail), getString(R.string.run_app_once));
			} else {
				LinkAccountDialog.show(this, 2);
			}
		}
	}
}

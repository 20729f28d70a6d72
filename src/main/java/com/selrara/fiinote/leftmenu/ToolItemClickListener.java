/*
 * Moves a launch tool between unused and in use, with the view's tag holding its LaunchItem while
 * in use. An untagged view in mode 0 opens an app chooser, and in other modes it moves into
 * usingGroup as a new saved LaunchItem. A tagged view is removed and the list saved, and non-zero
 * modes refill the unused group.
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;

import com.selrara.fiinote.editor.gesture.CreateGestureActivity;

final class ToolItemClickListener implements View.OnClickListener {
	final LaunchSettingsPanel
	parent;
	final int mode;
	ToolItemClickListener(LaunchSettingsPanel launchSettingsPanel, int mode) {
		parent=launchSettingsPanel;
		this.mode=mode;
	}

	@Override
	public final void onClick(View v) {
		final LaunchItem it=(LaunchItem)v.getTag();
		if (it==null) {
			if(mode==0) {
				AlertDialog.Builder fd=new AlertDialog.Builder(
						parent.activity
						).setCancelable(true);
				parent.labels=CreateGestureActivity.populateAppList(parent.activity,fd,null);
				parent.dialog=fd.create();
				// OnShowListener exists only from API 8, so older versions call setUpChoiceList
				// directly after show; on both paths it runs once the dialog is up.
				if(Build.VERSION.SDK_INT>=8)parent.dialog.setOnShowListener(new DialogShowListener(this));
				parent.dialog.show();
				if(Build.VERSION.SDK_INT<8)LaunchSettingsPanel.setUpChoiceList(parent);
			}
			else {
				try {
					parent.notUsingGroup.removeView(v);
				} catch (Exception ig) {
				}
				LaunchItem lu=new LaunchItem(mode,
						null,null,LaunchPanel.getIconForType(parent.activity, mode));
				parent.items.add(lu);
				LaunchPanel.saveLaunchItems(parent.activity,parent.items);
				try {
					parent.usingGroup.addView(v);
				} catch (Exception ig) {
				}
				v.setTag(lu);
			}
		}
		else {
			parent.items.remove(it);
			LaunchPanel.saveLaunchItems(parent.activity,parent.items);
			try {
				parent.usingGroup.removeView(v);
			} catch (Exception ig) {
			}
			if(mode!=0)parent.populateNotUsing();
		}
	}
}

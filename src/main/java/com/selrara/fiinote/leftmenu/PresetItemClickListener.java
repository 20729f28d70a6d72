/*
 * Handles a pick in the app chooser: it parses the label into package and class, closes the
 * dialog, and appends a type 0 LaunchItem unless one with the same package and class exists or no
 * icon loads.
 */
package com.selrara.fiinote.leftmenu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

final class PresetItemClickListener implements AdapterView.OnItemClickListener {
	final LaunchSettingsPanel 
	parent;
	PresetItemClickListener(LaunchSettingsPanel launchSettingsPanel) {
		parent=launchSettingsPanel;
	}

	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1,
			int index, long arg3) {
		String uri=parent.labels[index];
		int idx_a,idx_b;
		String pkg=null,cls=null;
		// entries are "package;class;..."
		if ((idx_a=uri.indexOf(';'))<=0) {
		}
		else {
			pkg=uri.substring(0,idx_a);
			// A missing second ';' or an empty class leaves cls null, so nothing is added;
			// "com.a;Main;x" gives pkg "com.a" and cls "Main".
			if ((idx_b=uri.indexOf(';',idx_a+1))<=idx_a+1) {
				cls=null;
			}
			else {
				cls=uri.substring(idx_a+1,idx_b);
			}
		}
		parent.dialog.cancel();
		if (cls!=null) {
			for(LaunchItem it:parent.items) {
				if (it.type==0
						&& pkg.equals(it.packageName)
						&& cls.equals(it.className)) {
					return;
				}
			}
			Drawable icon=null;
			try {
				icon=parent.activity.getPackageManager().getApplicationIcon(pkg);
				if (icon==null) return;
			} catch (Exception ig1) {
				return;
			}
			LaunchItem it=new LaunchItem(0,pkg,cls,icon);
			parent.items.add(it);
			// The item is saved before its view is added, so a failed addView still keeps it in
			// the stored list.
			LaunchPanel.saveLaunchItems(parent.activity,parent.items);
			try {
				parent.usingGroup.addView(parent.createItemView(it, it.type, it.icon));
			} catch (Exception e1) {
			}
		}
	}
}

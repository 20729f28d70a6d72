/*
 * Toggles the force-plugin PDF checkbox in the preview dialog and stores the choice in AppSettings
 * at once, which is why SaveClickListener2 does not save it.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.util.CommonUtils;

final class ForcePdfClickListener implements View.OnClickListener {
	final Context context;
	final PreviewDialog owner;
	
	ForcePdfClickListener(PreviewDialog owner, Context context){
		this.owner = owner;
		this.context = context;
	}

	@Override
	public final void onClick(View v){
		if(CommonUtils.isPdfPluginCompatible(context))
		{
			owner.forcePdfCheck.setChecked(
					!owner.forcePdfCheck.isChecked());
			AppSettings.setForceFiiPdf(owner.forcePdfCheck.isChecked());
		}else{
			AppSettings.setForceFiiPdf(true);
			DialogUtils.showNeedAppPrompt(context, "FiiPDF", "com.selrara.fiipdf", "FiiPdf.apk");
		}
	} 		
}

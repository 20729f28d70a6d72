/*
 * Reacts to the JPG/PNG switch by enabling the paper background and paper line options only for
 * JPG, then re-renders the preview through PreviewTask2.
 */
package com.selrara.fiinote.export;

import android.widget.RadioGroup;

import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

final class ImageFormatChangeListener implements RadioGroup.OnCheckedChangeListener {
	final PreviewDialog owner;
	
	ImageFormatChangeListener(PreviewDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId)
	{
		owner.paperBackgroundCheck.setEnabled(
				checkedId == R.id.jpg);
		owner.paperLineCheck.setEnabled(
				checkedId == R.id.jpg);
		
		// The render is skipped while one is in flight, but the enabled states above are still
		// updated.
		if(!owner.processing){
			owner.processing = true;	
			
			new TaskProgressDialog<Object>(
				owner.context, 
				R.string.prompt_processing, 
				-1, 
				new PreviewTask2(owner, owner.exporter, owner.context)
			).show();
		}
	}
}

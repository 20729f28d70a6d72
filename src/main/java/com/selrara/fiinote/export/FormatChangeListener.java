/*
 * Reacts to the HTML/plain-text radio switch by enabling the line-ending spinner only for plain
 * text, then re-renders the preview through PreviewTask2.
 */
package com.selrara.fiinote.export;

import android.widget.RadioGroup;

import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

final class FormatChangeListener implements RadioGroup.OnCheckedChangeListener {
	final PreviewDialog owner;
	
	FormatChangeListener(PreviewDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onCheckedChanged(RadioGroup group,
			int checkedId)
	{
		owner.lineEndingSpinner.setEnabled(
			!owner.htmlRadio.isChecked()
		);
		
		// A switch made while a render runs is not queued; PreviewTask2.onResult clears
		// processing.
		if(!owner.processing){
			owner.processing = true;	
			
			new TaskProgressDialog<Object>(
				owner.context, 
				R.string.prompt_processing, 
				-1, 
				new PreviewTask2(owner, owner.exporter, owner.context))
		        .show();
		}
	}
}

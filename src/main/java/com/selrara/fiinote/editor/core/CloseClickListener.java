/*
 * Close button handler in two steps: the first tap collapses the bar and swaps the icon, and a tap
 * while collapsed hides the bar with animation.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.gartabex.freenote.R;

final class CloseClickListener implements View.OnClickListener {
	final FptBar owner;
	CloseClickListener(FptBar owner) {
		this.owner=owner;
	}
	@Override
	public void onClick(View v) {
		if(owner.collapsed)
		{
			owner.hide(true);
		}else{
			owner.collapsed=true;
			owner.closeButton.setImageResource(R.drawable.audio_close);
		}
	}
}

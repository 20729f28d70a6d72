/*
 * Video controls that add a square fullscreen button at the right edge of the standard
 * MediaController bar. The button is built once in the constructor and attached again each time an
 * anchor view is set.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class FullscreenMediaController extends MediaController{
	private final ImageView fullscreenButton;
    /**
     * The button is 38 units of AppSettings.density2 per side. This field initializer runs before
     * the constructor body, which then sets right gravity.
     */
    private final FrameLayout.LayoutParams buttonParams=new LayoutParams((int)(38* AppSettings.density2),(int)(38* AppSettings.density2));
    
	public FullscreenMediaController(Context context,final PreviewManager manager) {
        super(context);
        fullscreenButton = new ImageView(getContext());
        fullscreenButton.setImageResource(R.drawable.quanping);
        fullscreenButton.setBackgroundResource(R.drawable.btn_background);
        fullscreenButton.setScaleType(ImageView.ScaleType.CENTER);
        
        buttonParams.gravity = Gravity.RIGHT;
        
        fullscreenButton.setOnClickListener(new FullscreenClickListener(this, manager));
    }
	
	@Override
    public final void setAnchorView(View view) {
        super.setAnchorView(view);
        // The superclass can rebuild its layout when the anchor changes, so the button is re-added
        // here. It is first detached from any earlier parent, because a view can have only one
        // parent. Any failure is ignored.
        try {
        	if(fullscreenButton.getParent() != null){
        		((ViewGroup)fullscreenButton.getParent()).removeView(fullscreenButton);
            }
        	addView(fullscreenButton, buttonParams);
        }catch(Throwable ex){
        	
        }
        
    }

}

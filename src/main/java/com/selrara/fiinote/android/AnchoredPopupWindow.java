/*
 * Wraps PopupWindow so that, when the editor activity runs in immersive or full-screen mode, a
 * focusable popup is shown unfocusable and then given focus back. Each of the three show overrides
 * runs in the same order: release focus, call the framework show, then restore. The context
 * returned by releaseFocusIfImmersive is the only state passed between those steps. A null context
 * means nothing was changed, so the restore step does nothing.
 */
package com.selrara.fiinote.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

public final class AnchoredPopupWindow extends PopupWindow
{
	public AnchoredPopupWindow(View contentView, int width,int height, boolean focusable) 
	{
		super(contentView, width, height, focusable);
	}
	// In immersive or full screen mode the popup is shown unfocusable first; returns the activity to restore focus for
	private Context releaseFocusIfImmersive(View view)
	{
		if(Build.VERSION.SDK_INT>=14)
		{
			// Unwraps a themed context so the instanceof check can see the activity behind it.
			// Non-FiiNote hosts and popups that are not focusable return null and are shown
			// unchanged.
			Context context=CommonUtils.getBaseContextIfThemed(view.getContext());
			if(context instanceof FiiNote)
			{
				if((AppSettings.getInstance(context).immersive||AppSettings.getInstance(context).fullScreen)&&this.isFocusable())
				{
					this.setFocusable(false);
					return context;
				}
			}
		}
		return null;
	}
	private void restoreFocus(Context context)
	{
		if(context!=null)
		{
			((FiiNote)context).applySystemUi(((FiiNote)context).systemUiMode);
			// Reapplies the activity's system UI mode, then copies the decor view's visibility
			// flags onto the popup content, so both report the same flags before focus returns.
			this.getContentView().setSystemUiVisibility(((Activity)context).getWindow().getDecorView().getSystemUiVisibility());
			this.setFocusable(true);
			// update() applies the restored focusable flag to the popup that is already showing.
			this.update();
		}
	}
	@Override
	public final void showAsDropDown (View anchor)
	{
		Context base=releaseFocusIfImmersive(anchor);
		super.showAsDropDown(anchor);
		restoreFocus(base);
	}
	@Override
	public final void showAsDropDown (View anchor, int xoff, int yoff)
	{
		Context base=releaseFocusIfImmersive(anchor);
		super.showAsDropDown(anchor,xoff, yoff);
		restoreFocus(base);
	}
	@Override
	public final void showAtLocation (View parent, int gravity, int x, int y)
	{
		Context base=releaseFocusIfImmersive(parent);
		super.showAtLocation(parent,gravity,x,y);
		restoreFocus(base);
	}
}

/*
 * Resizes the R.layout.trash_toolbar views: the toolbar2 row fills its parent less a 15 dp bottom
 * margin, and an AddBtn and an image get fixed widths of 42 and 45 dp at full height. Every other
 * resource id leaves the view untouched.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class TrashToolbarStyler implements LayoutAdjuster {
	@Override
	public final void adjust(final View layout, final int resId) {
		if(resId==R.layout.trash_toolbar){
			LinearLayout tal=(LinearLayout)layout.findViewById(R.id.toolbar2);
			// toolbar2 must sit in a RelativeLayout while menuBack and menuOther2 must sit in
			// LinearLayouts; otherwise these casts throw ClassCastException.
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) tal.getLayoutParams();
			params.width=LayoutParams.MATCH_PARENT;
			params.height=LayoutParams.MATCH_PARENT;
			params.bottomMargin=(int)(15*AppSettings.density);
			tal.setLayoutParams(params);

			AddBtn l=(AddBtn)layout.findViewById(R.id.menuBack);
			LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams) l.getLayoutParams();
			// At density 2 the back button is 84 px wide and the image beside it 90 px.
			params1.width=(int)(42*AppSettings.density);
			params1.height=LayoutParams.MATCH_PARENT;
			l.setLayoutParams(params1);

			ImageView o=(ImageView)layout.findViewById(R.id.menuOther2);
			LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams) o.getLayoutParams();
			params2.width=(int)(45*AppSettings.density);
			params2.height=LayoutParams.MATCH_PARENT;
			o.setLayoutParams(params2);
		}
	}
}

/*
 * Pads the R.layout.text container by 10 dp on every side, sets the content text to 16 and the
 * editValue field to 14 density-scaled units, and lets the field fill its LinearLayout parent
 * below a 10 dp top margin.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class TextLayoutStyler implements LayoutAdjuster {

	@Override
	public final void adjust(final View layout, final int resId) {
		
		if(resId==R.layout.text){ // text.xml
			LinearLayout iedi=(LinearLayout)layout.findViewById(R.id.id8187);
			iedi.setPadding((int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(10*AppSettings.density));
			TextView content=(TextView)layout.findViewById(R.id.content);
			content.setTextSize(16*AppSettings.density/AppSettings.spDensity);
			
			EditText tv3=(EditText)layout.findViewById(R.id.editValue);
			LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams) tv3.getLayoutParams();
			params1.width=LayoutParams.MATCH_PARENT;
			// MATCH_PARENT on both axes makes the field take the parent's full size minus the top
			// margin; the cast needs a LinearLayout parent or it throws ClassCastException.
			params1.height=LayoutParams.MATCH_PARENT;
			params1.topMargin=(int)(10*AppSettings.density);
			tv3.setLayoutParams(params1);
			tv3.setTextSize(14*AppSettings.density/AppSettings.spDensity);
		}
	}
}

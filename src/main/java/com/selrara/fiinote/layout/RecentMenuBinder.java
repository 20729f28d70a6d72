/*
 * Sizes the recent-pages menu inflated from R.layout.nest_menu_recent_layout: a 181 dp column
 * holding a heading and the recent_pages list, with every size in pixels from DENSITY; any other
 * layout id is ignored.
 */
package com.selrara.fiinote.layout;

import static com.selrara.fiinote.config.AppSettings.DENSITY;
import static com.selrara.fiinote.config.AppSettings.SPDENSITY;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartabex.freenote.R;

public final class RecentMenuBinder implements LayoutAdjuster {

	@Override
	public final void adjust(View view, int layoutId) {
		
		LayoutParams pm;
		
		if(layoutId==R.layout.nest_menu_recent_layout)
		{
			LinearLayout ll = (LinearLayout)view.findViewById(R.id.id8134);
			// Only a 10 dp top padding; MATCH_PARENT makes the column as tall as its parent.
			ll.setPadding(0, (int)(DENSITY*10), 0, 0);
			pm=ll.getLayoutParams();
			pm.width=(int)(DENSITY*181);
			pm.height=LayoutParams.MATCH_PARENT;
			ll.setLayoutParams(pm);
			
			TextView txt = (TextView) view.findViewById(R.id.id8135);
			txt.setPadding((int)(DENSITY*10), 0, (int)(DENSITY*5), 0);
			// setTextSize(float) takes sp, so 13*DENSITY pixels is divided by SPDENSITY.
			txt.setTextSize(DENSITY*13/SPDENSITY);
			
			ListView lv = (ListView)view.findViewById(R.id.recent_pages);
			lv.setPadding((int)(DENSITY*13), 0, (int)(DENSITY*8), 0);
			pm=lv.getLayoutParams();
			pm.width=LayoutParams.MATCH_PARENT;
			// In the LinearLayout column, a zero height leaves the list's height to layout weight;
			// the cast requires a LinearLayout parent.
			pm.height=0;
			((LinearLayout.LayoutParams)pm).topMargin=(int)(DENSITY*15);
			lv.setLayoutParams(pm);
		}
	}
}

/*
 * Scales the note viewer's views by AppSettings.density when adjust receives noteviewer_layout: a
 * 47-unit header row, two 49-unit icons, a 16-unit title and an editor with 14-unit side padding
 * and a 25-unit font. Other ids do nothing.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class NoteViewerLayoutInitializer implements LayoutAdjuster {
	@Override
	public final void adjust(View lpar, int layoutId) {
		if (layoutId == R.layout.noteviewer_layout) {
			LinearLayout ln=(LinearLayout) lpar.findViewById(R.id.id8208);
			LayoutParams t2p = ln
			.getLayoutParams();
			t2p.width = LayoutParams.MATCH_PARENT;
			t2p.height = (int) (47 * AppSettings.density);
			ln.setLayoutParams(t2p);
			ImageView m1=(ImageView) lpar.findViewById(R.id.menuClose);
			LinearLayout.LayoutParams lms1 = (LinearLayout.LayoutParams) m1
					.getLayoutParams();
			lms1.width = (int) (49 * AppSettings.density);
			// -1 equals LayoutParams.MATCH_PARENT, so each icon spans the header row's full
			// height.
			lms1.height = -1;
			m1.setLayoutParams(lms1);
			TextView mtitle=(TextView) lpar.findViewById(R.id.menuTitle);
			mtitle.setTextSize(16 * AppSettings.density / AppSettings.spDensity);
			m1 = (ImageView) lpar.findViewById(R.id.menuBtn);
			lms1 = (LinearLayout.LayoutParams) m1.getLayoutParams();
			lms1.width = (int) (49 * AppSettings.density);
			lms1.height = -1;
			m1.setLayoutParams(lms1);
			Editor ed=(Editor) lpar.findViewById(R.id.editor);
			ed.setPadding((int)(14*AppSettings.density), 0, (int)(14*AppSettings.density), 0);
			// The division by spDensity offsets setTextSize's scaled-pixel units; the editor here
			// uses 25 units where note_layout uses 22.
			ed.setTextSize( 25 * AppSettings.density / AppSettings.spDensity);
		}
	}
}

/*
 * Sizes the pen popup's two rows of controls when adjust receives pen_popup, multiplying each
 * design value by AppSettings.density. Each row is a LinearLayout 228 units wide and 35 high,
 * followed by six views 38 units wide. Those are undo, redo, select, A, copy and cut for the first
 * row, then paste, delete, eraser and three color cubes for the second. Each view's LayoutParams
 * are fetched, cast to LinearLayout.LayoutParams, changed and set back. Other layout ids are
 * ignored.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.editor.topmenu.ColorCubeView;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class PenPopupLayoutInitializer implements LayoutAdjuster {
	@Override
	public final void adjust(View lpar, int layoutId) {
		// Every view below must exist with a LinearLayout parent, or the lookup or the cast
		// throws.
		if (layoutId == R.layout.pen_popup) {
			LinearLayout pen_bar1 = (LinearLayout) lpar.findViewById(R.id.pen_bar1);
			// Only the top gets padding: 5 units inside the 35-unit row.
			pen_bar1.setPadding(0, (int) (5 * AppSettings.density), 0, 0);
			LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) pen_bar1
					.getLayoutParams();
			// 228 equals six 38-unit items. Because each product is truncated separately, the sum
			// can fall short: at density 1.33 the bar is 303 pixels but six items of 50 take 300.
			param1.width = (int) (228 * AppSettings.density);
			param1.height = (int) (35 * AppSettings.density);
			param1.leftMargin = (int) (2 * AppSettings.density);
			param1.topMargin = (int) (2 * AppSettings.density);
			param1.rightMargin = (int) (4 * AppSettings.density);
			param1.bottomMargin = (int) (4 * AppSettings.density);
			pen_bar1.setLayoutParams(param1);
			ImageView penUndo = (ImageView) lpar.findViewById(R.id.penUndo);
			LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) penUndo
					.getLayoutParams();
			param2.width = (int) (38 * AppSettings.density);
			// -1 is LayoutParams.MATCH_PARENT, so every button fills the row's height.
			param2.height = -1;
			penUndo.setLayoutParams(param2);
			ImageView penRedo = (ImageView) lpar.findViewById(R.id.penRedo);
			LinearLayout.LayoutParams param8 = (LinearLayout.LayoutParams) penRedo
					.getLayoutParams();
			param8.width = (int) (38 * AppSettings.density);
			param8.height = -1;
			penRedo.setLayoutParams(param8);
			ImageView penSelect = (ImageView) lpar.findViewById(R.id.penSelect);
			LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) penSelect
					.getLayoutParams();
			param3.width = (int) (38 * AppSettings.density);
			param3.height = -1;
			penSelect.setLayoutParams(param3);
			ImageView penA = (ImageView) lpar.findViewById(R.id.penA);
			LinearLayout.LayoutParams param4 = (LinearLayout.LayoutParams) penA
					.getLayoutParams();
			param4.width = (int) (38 * AppSettings.density);
			param4.height = -1;
			penA.setLayoutParams(param4);
			ImageView penCopy = (ImageView) lpar.findViewById(R.id.penCopy);
			LinearLayout.LayoutParams param5 = (LinearLayout.LayoutParams) penCopy
					.getLayoutParams();
			param5.width = (int) (38 * AppSettings.density);
			param5.height = -1;
			penCopy.setLayoutParams(param5);
			ImageView penCut = (ImageView) lpar.findViewById(R.id.penCut);
			LinearLayout.LayoutParams param6 = (LinearLayout.LayoutParams) penCut
					.getLayoutParams();
			param6.width = (int) (38 * AppSettings.density);
			param6.height = -1;
			penCut.setLayoutParams(param6);
			LinearLayout pen_bar2 = (LinearLayout) lpar.findViewById(R.id.pen_bar2);
			// Same padding and size as pen_bar1, but no top margin is set, so whatever the layout
			// file gives is kept.
			pen_bar2.setPadding(0, (int) (5 * AppSettings.density), 0, 0);
			LinearLayout.LayoutParams param21 = (LinearLayout.LayoutParams) pen_bar2
					.getLayoutParams();
			param21.width = (int) (228 * AppSettings.density);
			param21.height = (int) (35 * AppSettings.density);
			param21.leftMargin = (int) (2 * AppSettings.density);
			param21.rightMargin = (int) (4 * AppSettings.density);
			param21.bottomMargin = (int) (4 * AppSettings.density);
			pen_bar2.setLayoutParams(param21);
			ImageView penPaste = (ImageView) lpar.findViewById(R.id.penPaste);
			LinearLayout.LayoutParams param22 = (LinearLayout.LayoutParams) penPaste
					.getLayoutParams();
			param22.width = (int) (38 * AppSettings.density);
			param22.height = -1;
			penPaste.setLayoutParams(param22);
			ImageView penDel = (ImageView) lpar.findViewById(R.id.penDel);
			LinearLayout.LayoutParams param23 = (LinearLayout.LayoutParams) penDel
					.getLayoutParams();
			param23.width = (int) (38 * AppSettings.density);
			param23.height = -1;
			penDel.setLayoutParams(param23);
			ImageView penEraser = (ImageView) lpar.findViewById(R.id.penEraser);
			LinearLayout.LayoutParams param24 = (LinearLayout.LayoutParams) penEraser
					.getLayoutParams();
			param24.width = (int) (38 * AppSettings.density);
			param24.height = -1;
			penEraser.setLayoutParams(param24);
			// The color cubes get the same 38-unit slot as the icons, so this row also adds up to
			// 6 × 38 = 228 units.
			ColorCubeView penColor1 = (ColorCubeView) lpar.findViewById(R.id.penColor1);
			LinearLayout.LayoutParams param25 = (LinearLayout.LayoutParams) penColor1
					.getLayoutParams();
			param25.width = (int) (38 * AppSettings.density);
			param25.height = -1;
			penColor1.setLayoutParams(param25);
			ColorCubeView penColor2 = (ColorCubeView) lpar.findViewById(R.id.penColor2);
			LinearLayout.LayoutParams param26 = (LinearLayout.LayoutParams) penColor2
					.getLayoutParams();
			param26.width = (int) (38 * AppSettings.density);
			param26.height = -1;
			penColor2.setLayoutParams(param26);
			ColorCubeView penColor3 = (ColorCubeView) lpar.findViewById(R.id.penColor3);
			LinearLayout.LayoutParams param27 = (LinearLayout.LayoutParams) penColor3
					.getLayoutParams();
			param27.width = (int) (38 * AppSettings.density);
			param27.height = -1;
			penColor3.setLayoutParams(param27);
		}
	}
}

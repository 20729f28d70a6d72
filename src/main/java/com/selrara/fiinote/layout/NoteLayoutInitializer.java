/*
 * Resizes the views of note_layout by scaling design sizes with AppSettings.density, but only when
 * adjust is given that layout id. It runs the category bar sizing first, then sets the overlay,
 * shadow, handwriting toolbars, write area, floating buttons, top toolbar, toolbar stubs, hint
 * labels, editor and command bubble to fixed, MATCH_PARENT or WRAP_CONTENT sizes. Each view is
 * found by id, its existing LayoutParams are cast to the parent's LayoutParams type, edited and
 * set back. Text sizes get the same density scale, divided by spDensity.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.BorderTextView;
import com.selrara.fiinote.editor.ScrollFrameLayout;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.editor.core.write.HwToolbar;
import com.selrara.fiinote.editor.core.write.WriteArea;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.editor.topmenu.ZoomInfoView;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class NoteLayoutInitializer implements LayoutAdjuster {
	@Override
	public final void adjust(View lpar, int layoutId) {
		// Any other layout id leaves the view untouched. Every lookup below assumes the
		// note_layout hierarchy: a missing id throws NullPointerException, and a parent whose type
		// differs from the cast LayoutParams class throws ClassCastException.
		if (layoutId == R.layout.note_layout) {
			new CategoryBarSizer();
			// The category bar is sized first, on the same root view, before the note-specific
			// views below.
			CategoryBarSizer.adjustCategoryBar(lpar);
			new EmptyLayoutAdjuster();
			LinearLayout overlay = (LinearLayout) lpar.findViewById(R.id.overlay);
			LayoutParams lp = overlay.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			// Each size is a design value times density, cast to int, which truncates toward zero:
			// at density 1.5 the overlay gets 351 * 1.5 = 526.5, stored as 526 pixels.
			lp.height = (int) (351 * AppSettings.density);
			overlay.setLayoutParams(lp);
			View shadow = lpar.findViewById(R.id.shadow);
			// The cast to LinearLayout.LayoutParams requires the shadow's parent to be a
			// LinearLayout; the other typed casts below likewise follow each view's parent type.
			LinearLayout.LayoutParams shadowlp = (LinearLayout.LayoutParams) shadow.getLayoutParams();
			shadowlp.width = LayoutParams.MATCH_PARENT;
			shadowlp.height = (int) (20 * AppSettings.density);
			shadow.setLayoutParams(shadowlp);
			HwToolbar tb = (HwToolbar) lpar.findViewById(R.id.hwtoolbar2);
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) tb.getLayoutParams();
			lp1.width = LayoutParams.MATCH_PARENT;
			lp1.height = (int) (40 * AppSettings.density);
			tb.setLayoutParams(lp1);
			LinearLayout tb1 = (LinearLayout) lpar.findViewById(R.id.hwtoolbar1);
			LinearLayout.LayoutParams lp11 = (LinearLayout.LayoutParams) tb1.getLayoutParams();
			lp11.width = LayoutParams.MATCH_PARENT;
			lp11.height = (int) (40 * AppSettings.density);
			tb1.setLayoutParams(lp11);
			// refreshDensity is applied to each image of the handwriting toolbar here and to the
			// space, delete and enter keys below.
			CommonUtils.refreshDensity((ImageView)lpar.findViewById(R.id.hwf));
			CommonUtils.refreshDensity((ImageView)lpar.findViewById(R.id.hwkeyboard));
			CommonUtils.refreshDensity((ImageView)lpar.findViewById(R.id.hwvoice));
			CommonUtils.refreshDensity((ImageView)lpar.findViewById(R.id.hwtodo));
			CommonUtils.refreshDensity((ImageView)lpar.findViewById(R.id.hwsmile));
			TextView tv=(TextView)lpar.findViewById(R.id.hwtab);
			// setTextSize(float) takes scaled-pixel units, so the design size is divided by
			// spDensity: at density 2 and spDensity 2.5 it passes 8.8, and if spDensity equals the
			// display's scaled density the text ends up 11 * 2 = 22 pixels.
			tv.setTextSize( 11 * AppSettings.density / AppSettings.spDensity);
			CommonUtils.refreshDensity((ImageView)lpar.findViewById(R.id.spaceKey));
			CommonUtils.refreshDensity((ImageView)lpar.findViewById(R.id.deleteKey));
			CommonUtils.refreshDensity((ImageView)lpar.findViewById(R.id.enterKey));
			WriteArea wa=(WriteArea)lpar.findViewById(R.id.inner_rect);
			LinearLayout.LayoutParams lawa=(LinearLayout.LayoutParams)wa.getLayoutParams();
			lawa.width = LayoutParams.MATCH_PARENT;
			lawa.height=(int) (222 * AppSettings.density);
			wa.setLayoutParams(lawa);
			ImageButton hwsetting=(ImageButton)lpar.findViewById(R.id.hwsetting);
			FrameLayout.LayoutParams l=(FrameLayout.LayoutParams)hwsetting.getLayoutParams();
			l.width=(int) (40*AppSettings.density);
			l.height=(int) (36*AppSettings.density);
			// The negative margin of 18 units is half the 36-unit height, so each of these three
			// buttons is lifted by half its own height; hwdrag and hwclose repeat it.
			l.topMargin=(int) (-18*AppSettings.density);
			hwsetting.setLayoutParams(l);
			ImageButton hwdrag=(ImageButton)lpar.findViewById(R.id.drag2);
			l=(FrameLayout.LayoutParams)hwdrag.getLayoutParams();
			l.width=(int) (40*AppSettings.density);
			l.height=(int) (36*AppSettings.density);
			l.topMargin=(int) (-18*AppSettings.density);
			hwdrag.setLayoutParams(l);
			ImageButton hwclose=(ImageButton)lpar.findViewById(R.id.hw_close);
			l=(FrameLayout.LayoutParams)hwclose.getLayoutParams();
			l.width=(int) (52*AppSettings.density);
			l.height=(int) (36*AppSettings.density);
			l.topMargin=(int) (-18*AppSettings.density);
			hwclose.setLayoutParams(l);
			((ScrollFrameLayout)lpar.findViewById(R.id.scroll_page_view)).scrollTo((int)(5 * AppSettings.density),0);
			ImageView di = (ImageView) lpar.findViewById(R.id.id8201);
			LayoutParams cpd = di.getLayoutParams();
			cpd.width = (int) (15 * AppSettings.density);
			cpd.height = (int) (-10 * AppSettings.density);
			di.setLayoutParams(cpd);
			RelativeLayout top1 = (RelativeLayout) lpar.findViewById(R.id.toolbar_container);
			LayoutParams topp1 = top1.getLayoutParams();
			topp1.width = LayoutParams.MATCH_PARENT;
			topp1.height = (int) (62 * AppSettings.density);
			top1.setLayoutParams(topp1);
			ZoomInfoView zv=(ZoomInfoView) lpar.findViewById(R.id.zoom_info);
			RelativeLayout.LayoutParams zvr = (RelativeLayout.LayoutParams)zv.getLayoutParams();
			zvr.width = LayoutParams.MATCH_PARENT;
			zvr.height = (int) (20 * AppSettings.density);
			zvr.bottomMargin = (int) (3 * AppSettings.density);
			zv.setLayoutParams(zvr);
			// A ViewStub hands its own layout params to the view it inflates, so these sizes reach
			// the list toolbar on inflation. They must be set while the stub is still in the
			// hierarchy, because its id no longer finds it after inflation.
			ViewStub ls1 = (ViewStub) lpar.findViewById(R.id.list_toolbar_stub);
			RelativeLayout.LayoutParams lss1 = (RelativeLayout.LayoutParams) ls1
					.getLayoutParams();
			lss1.width = LayoutParams.MATCH_PARENT;
			lss1.height =  LayoutParams.MATCH_PARENT;
			lss1.bottomMargin =(int) (15 * AppSettings.density);
			ls1.setLayoutParams(lss1);
			ls1 = (ViewStub) lpar.findViewById(R.id.trash_toolbar_stub);
			lss1 = (RelativeLayout.LayoutParams) ls1
					.getLayoutParams();
			lss1.width = LayoutParams.MATCH_PARENT;
			lss1.height =  LayoutParams.MATCH_PARENT;
			lss1.bottomMargin = (int) (15 * AppSettings.density);
			ls1.setLayoutParams(lss1);
			LinearLayout top2 = (LinearLayout) lpar.findViewById(R.id.toolbar);
			RelativeLayout.LayoutParams topp2 = (RelativeLayout.LayoutParams) top2
					.getLayoutParams();
			topp2.width = LayoutParams.MATCH_PARENT;
			topp2.height = LayoutParams.MATCH_PARENT;
			topp2.bottomMargin = (int) (15 * AppSettings.density);
			top2.setLayoutParams(topp2);
			AddBtn m1 = (AddBtn) lpar.findViewById(R.id.menuAddText);
			LinearLayout.LayoutParams lms1 = (LinearLayout.LayoutParams) m1
					.getLayoutParams();
			lms1.width = (int) (42 * AppSettings.density);
			// -1 is the value of LayoutParams.MATCH_PARENT, so the add button fills the toolbar
			// height; menuOther below does the same.
			lms1.height = -1;
			m1.setLayoutParams(lms1);
			MenuScrollView m2 = (MenuScrollView) lpar.findViewById(R.id.menu_group);
			LinearLayout.LayoutParams lm2 = (LinearLayout.LayoutParams) m2
					.getLayoutParams();
			lm2.width = LayoutParams.WRAP_CONTENT;
			lm2.height = LayoutParams.MATCH_PARENT;
			lm2.rightMargin = (int) (3 * AppSettings.density);
			m2.setLayoutParams(lm2);
			ImageView mOther = (ImageView) lpar.findViewById(R.id.menuOther);
			LinearLayout.LayoutParams lmOther = (LinearLayout.LayoutParams) mOther
					.getLayoutParams();
			lmOther.width = (int) (45 * AppSettings.density);
			lmOther.height = -1;
			mOther.setLayoutParams(lmOther);
			TextView tvo=(TextView) lpar.findViewById(R.id.text_select_hint);
			RelativeLayout.LayoutParams rwp2 = (RelativeLayout.LayoutParams) tvo
					.getLayoutParams();
			rwp2.width = LayoutParams.WRAP_CONTENT;
			rwp2.height = LayoutParams.WRAP_CONTENT;
			rwp2.leftMargin = (int) (10 * AppSettings.density);
			rwp2.topMargin = (int) (2 * AppSettings.density);
			rwp2.rightMargin = (int) (10 * AppSettings.density);
			tvo.setLayoutParams(rwp2);
			tvo.setTextSize( 16 * AppSettings.density / AppSettings.spDensity);
			tvo=(TextView) lpar.findViewById(R.id.drag_remove_hint);
			rwp2 = (RelativeLayout.LayoutParams) tvo
					.getLayoutParams();
			rwp2.width = LayoutParams.WRAP_CONTENT;
			rwp2.height = LayoutParams.WRAP_CONTENT;
			rwp2.leftMargin = (int) (10 * AppSettings.density);
			rwp2.topMargin = (int) (2 * AppSettings.density);
			rwp2.rightMargin = (int) (10 * AppSettings.density);
			tvo.setLayoutParams(rwp2);
			tvo.setTextSize( 16 * AppSettings.density / AppSettings.spDensity);
			TextBox tbm=(TextBox) lpar.findViewById(R.id.textbox);
			tbm.setTextSize( 25 * AppSettings.density / AppSettings.spDensity);
			Editor ed=(Editor) lpar.findViewById(R.id.editor);
			// Horizontal padding of 14 units on each side and none vertically; the font goes
			// through the same spDensity conversion as the labels above.
			ed.setPadding((int)(14*AppSettings.density), 0, (int)(14*AppSettings.density), 0);
			ed.setTextSize( 22 * AppSettings.density / AppSettings.spDensity);
			// As with the toolbar stubs, these params carry over to the command bar when the stub
			// is inflated, placing it 36 units from the top.
			ViewStub v1=(ViewStub) lpar.findViewById(R.id.cmd_bar_stub);
			FrameLayout.LayoutParams flp =(FrameLayout.LayoutParams)v1.getLayoutParams();
			flp.width=LayoutParams.MATCH_PARENT;
			flp.height=LayoutParams.WRAP_CONTENT;
			flp.topMargin=(int) (36*AppSettings.density);
			v1.setLayoutParams(flp);
			BorderTextView cmd2=(BorderTextView) lpar.findViewById(R.id.cmd2_bar);
			cmd2.setPadding((int) (5*AppSettings.density),
					(int) (15*AppSettings.density),
					(int) (5*AppSettings.density),
					(int) (15*AppSettings.density));
			FrameLayout.LayoutParams cmdp=(FrameLayout.LayoutParams) cmd2.getLayoutParams();
			cmdp.width=LayoutParams.WRAP_CONTENT;
			cmdp.height=LayoutParams.WRAP_CONTENT;
			cmdp.bottomMargin=(int)(70*AppSettings.density);
			cmd2.setLayoutParams(cmdp);
			cmd2.setTextSize(14 *AppSettings.density / AppSettings.spDensity);
			// The minimums keep the bubble at least 45 by 32 units even for short text, on top of
			// its 5 and 15-unit padding.
			cmd2.setMinHeight((int)(32*AppSettings.density));
			cmd2.setMinWidth((int)(45*AppSettings.density));
			ImageView iv = (ImageView) lpar.findViewById(R.id.id8202);
			LayoutParams cpda = iv.getLayoutParams();
			cpda.width = (int) (15 * AppSettings.density);
			// The width scales with density, but the height is 0 pixels at every density.
			cpda.height = 0;
			iv.setLayoutParams(cpda);
		}
	}
}

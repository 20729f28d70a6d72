/*
 * Resizes the menu panel inflated from nest_menu_skin_layout at runtime so it matches the screen
 * density. A single adjust call looks up each child view by id and rewrites its width, height,
 * margins or padding as multiples of AppSettings.density. It also sets every label and button to a
 * text size of 13. Nothing is kept between calls, and every value is recomputed from the
 * AppSettings density fields, so those fields must hold their values before adjust runs. For any
 * other layout id the method does nothing.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * Holds no fields, so one instance can be reused for any number of inflated views.
 */
public final class NestMenuSkinInitializer implements LayoutAdjuster {

	@Override
	public final void adjust(View v, int layoutID) {
		// Any other layout id falls through and leaves the view untouched. Inside this branch no
		// findViewById result is null-checked, and most LayoutParams are cast to
		// LinearLayout.LayoutParams. The view must therefore hold every listed id, and each of
		// those views must have a LinearLayout parent. Otherwise a NullPointerException or
		// ClassCastException is thrown partway through, and the views adjusted before that point
		// stay changed.
		if (layoutID == R.layout.nest_menu_skin_layout) {
			LinearLayout menudrawer = (LinearLayout) v.findViewById(R.id.id8136);
			// Only width and height are touched here, so the base ViewGroup.LayoutParams type is
			// enough and no cast to the parent's params class is made.
			ViewGroup.LayoutParams menudrawerparam = menudrawer.getLayoutParams();
			// The int cast truncates: at density 1.5 the width is 279 px, while at 1.33 it is
			// 247.38 and is stored as 247.
			menudrawerparam.width=((int) (186 * AppSettings.density));
			// -1 is MATCH_PARENT, so the drawer takes its parent's full height; -2 elsewhere in
			// this method is WRAP_CONTENT.
			menudrawerparam.height=(-1);
			// Handing the params back with setLayoutParams, rather than only mutating the object,
			// is what makes the view request a new layout pass.
			menudrawer.setLayoutParams(menudrawerparam);
			LinearLayout menucontent = (LinearLayout) v.findViewById(R.id.id8137);
			// The padding is left 10dp, top 10dp, right 5dp and no bottom padding; at density 2
			// that is 20, 20, 10 and 0 px.
			menucontent.setPadding((int) (10 * AppSettings.density), (int) (10 * AppSettings.density), (int) (5 * AppSettings.density), 0);
			TextView templatel = (TextView) v.findViewById(R.id.template_l);
			// setTextSize(float) takes sp, which the framework multiplies by the display's scaled
			// density. Dividing by AppSettings.spDensity cancels that factor when spDensity equals
			// the scaled density, leaving 13 times density in pixels. For example, density 2 and
			// spDensity 2.6 give 10 sp, which is drawn at 26 px.
			templatel.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			Button more = (Button) v.findViewById(R.id.more);
			LinearLayout.LayoutParams moreparam = (LinearLayout.LayoutParams) more.getLayoutParams();
			// WRAP_CONTENT lets the button take its text's width, while the height is pinned to
			// 38dp, which is 57 px at density 1.5.
			moreparam.width=(-2);
			moreparam.height=((int) (38 * AppSettings.density));
			more.setLayoutParams(moreparam);
			more.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			Button reset = (Button) v.findViewById(R.id.reset);
			LinearLayout.LayoutParams resetparam = (LinearLayout.LayoutParams) reset.getLayoutParams();
			resetparam.width=(-2);
			resetparam.height=((int) (38 * AppSettings.density));
			reset.setLayoutParams(resetparam);
			reset.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			LinearLayout savel = (LinearLayout) v.findViewById(R.id.id8138);
			savel.setPadding((int) (10 * AppSettings.density), 0, (int) (5 * AppSettings.density), 0);
			ImageView saveas = (ImageView) v.findViewById(R.id.save_as_default);
			CommonUtils.refreshDensity(saveas);
			// Only the right side gets padding, 5dp, so the image keeps its left edge and leaves a
			// gap after it; the same pattern repeats for every icon below.
			saveas.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			LinearLayout.LayoutParams saveasparam = (LinearLayout.LayoutParams) saveas.getLayoutParams();
			saveasparam.width=(-2);
			saveasparam.height=((int) (38 * AppSettings.density));
			saveas.setLayoutParams(saveasparam);
			TextView saveastxt = (TextView) v.findViewById(R.id.save_as_default_txt);
			// A minimum height, rather than a fixed one, lets this label grow past 38dp if its
			// text wraps. The zero-width labels further down get a fixed 38dp height instead.
			saveastxt.setMinHeight((int) (38 * AppSettings.density));
			saveastxt.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			View sperator = v.findViewById(R.id.id8144);
			LinearLayout.LayoutParams seperatorparam = (LinearLayout.LayoutParams) sperator
					.getLayoutParams();
			seperatorparam.width=(-1);
			// The height uses AppSettings.density2 instead of density. Because of the int cast,
			// any density2 below 1 yields a 0 px line, and 1.5 yields 1 px.
			seperatorparam.height=((int) (1 * AppSettings.density2));
			seperatorparam.leftMargin=((int) (3 * AppSettings.density));
			// The vertical margins total 27dp, so at density 2 the separator occupies 54 px of
			// spacing plus its own height.
			seperatorparam.topMargin=((int) (14 * AppSettings.density));
			seperatorparam.rightMargin=((int) (3 * AppSettings.density));
			seperatorparam.bottomMargin=((int) (13 * AppSettings.density));
			sperator.setLayoutParams(seperatorparam);
			CheckedTextView setpagezoom = (CheckedTextView) v.findViewById(R.id.set_page_zoom);
			LinearLayout.LayoutParams zoomparam = (LinearLayout.LayoutParams) setpagezoom
					.getLayoutParams();
			zoomparam.width=((int) (-1));
			// This checkable row is 30dp tall, shorter than the 38dp used for the buttons and icon
			// rows.
			zoomparam.height=((int) (30 * AppSettings.density));
			setpagezoom.setLayoutParams(zoomparam);
			setpagezoom.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			SeekBar zoombar = (SeekBar) v.findViewById(R.id.zoomSeekbar);
			LinearLayout.LayoutParams zoombarparam = (LinearLayout.LayoutParams) zoombar
					.getLayoutParams();
			zoombarparam.width=((int) (-1));
			zoombarparam.height=((int) (-2));
			// The seekbar keeps MATCH_PARENT width but is inset 10dp on each side, so its track
			// spans the parent width minus 20dp. The three seekbars at the end use the same
			// values.
			zoombarparam.leftMargin=((int) (10 * AppSettings.density));
			zoombarparam.rightMargin=((int) (10 * AppSettings.density));
			zoombar.setLayoutParams(zoombarparam);
			TextView gridl = (TextView) v.findViewById(R.id.id8140);
			LinearLayout.LayoutParams gridparam = (LinearLayout.LayoutParams) gridl.getLayoutParams();
			gridparam.width=((int) (-1));
			gridparam.height=((int) (-2));
			// A 20dp top margin gives this label space above it; the background label below uses
			// the same margin.
			gridparam.topMargin=((int) (20 * AppSettings.density));
			gridl.setLayoutParams(gridparam);
			gridl.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			Button gridc = (Button) v.findViewById(R.id.grid_color);
			LinearLayout.LayoutParams gridcparam = (LinearLayout.LayoutParams) gridc.getLayoutParams();
			// A zero width gives the button no base width, so inside a horizontal LinearLayout its
			// size comes only from whatever layout_weight share it has. The same applies to every
			// zero width below.
			gridcparam.width=(0);
			gridcparam.height=((int) (38 * AppSettings.density));
			gridc.setLayoutParams(gridcparam);
			gridc.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			TextView bgl = (TextView) v.findViewById(R.id.id8141);
			LinearLayout.LayoutParams bgparam = (LinearLayout.LayoutParams) bgl.getLayoutParams();
			bgparam.width=((int) (-1));
			bgparam.height=((int) (-2));
			bgparam.topMargin=((int) (20 * AppSettings.density));
			bgl.setLayoutParams(bgparam);
			bgl.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			Button bgimg = (Button) v.findViewById(R.id.bg_img);
			LinearLayout.LayoutParams bgimgparam = (LinearLayout.LayoutParams) bgimg.getLayoutParams();
			bgimgparam.width=(0);
			bgimgparam.height=((int) (38 * AppSettings.density));
			bgimg.setLayoutParams(bgimgparam);
			bgimg.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			Button bgc = (Button) v.findViewById(R.id.bg_color);
			LinearLayout.LayoutParams bgcparam = (LinearLayout.LayoutParams) bgc.getLayoutParams();
			bgcparam.width=(0);
			bgcparam.height=((int) (38 * AppSettings.density));
			bgc.setLayoutParams(bgcparam);
			bgc.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			LinearLayout invertl = (LinearLayout) v.findViewById(R.id.id8196);
			LinearLayout.LayoutParams invertlparam = (LinearLayout.LayoutParams) invertl
					.getLayoutParams();
			invertlparam.width=(-1);
			invertlparam.height=(-2);
			// The margin is applied to the whole invert row container, not to its icon or label,
			// so both children shift down together by 10dp.
			invertlparam.topMargin=((int) (10 * AppSettings.density));
			invertl.setLayoutParams(invertlparam);
			ImageView invert = (ImageView) v.findViewById(R.id.set_invert);
			CommonUtils.refreshDensity(invert);
			invert.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			LinearLayout.LayoutParams invertparam = (LinearLayout.LayoutParams) invert.getLayoutParams();
			invertparam.width=(-2);
			invertparam.height=((int) (38 * AppSettings.density));
			invert.setLayoutParams(invertparam);
			TextView invertxt = (TextView) v.findViewById(R.id.set_invert_txt);
			LinearLayout.LayoutParams invertxtparam = (LinearLayout.LayoutParams) invertxt
					.getLayoutParams();
			// The label gets the same fixed 38dp height as the icon adjusted just above it.
			invertxtparam.width=(0);
			invertxtparam.height=((int) (38 * AppSettings.density));
			invertxt.setLayoutParams(invertxtparam);
			invertxt.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			TextView ptxt = (TextView) v.findViewById(R.id.set_properties_txt);
			LinearLayout.LayoutParams ptxtparam = (LinearLayout.LayoutParams) ptxt.getLayoutParams();
			ptxtparam.width=(-1);
			ptxtparam.height=(-2);
			// This label has equal 10dp margins above and below, which is 15 px each at density
			// 1.5.
			ptxtparam.topMargin=((int) (10 * AppSettings.density));
			ptxtparam.bottomMargin=((int) (10 * AppSettings.density));
			ptxt.setLayoutParams(ptxtparam);
			ptxt.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			LinearLayout p = (LinearLayout) v.findViewById(R.id.set_properties);
			LinearLayout.LayoutParams pparam = (LinearLayout.LayoutParams) p.getLayoutParams();
			pparam.width=(-1);
			pparam.height=(-2);
			// The properties container repeats its label's margins, so the two add up to 20dp of
			// space between them when stacked vertically.
			pparam.topMargin=((int) (10 * AppSettings.density));
			pparam.bottomMargin=((int) (10 * AppSettings.density));
			p.setLayoutParams(pparam);
			ImageView unlimitcanvas = (ImageView) v.findViewById(R.id.unlimit_canvas);
			CommonUtils.refreshDensity(unlimitcanvas);
			// The unlimited-canvas icon follows the same steps as the other icons: density refresh
			// first, then 5dp right padding, then wrap width and a 38dp height.
			unlimitcanvas.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			LinearLayout.LayoutParams unlimitparam = (LinearLayout.LayoutParams) unlimitcanvas
					.getLayoutParams();
			unlimitparam.width=(-2);
			unlimitparam.height=((int) (38 * AppSettings.density));
			unlimitcanvas.setLayoutParams(unlimitparam);
			TextView unlimittxt = (TextView) v.findViewById(R.id.unlimit_canvas_txt);
			// Like the save-as-default label, this one uses a minimum height, so a wrapped text
			// line can make it taller than 38dp.
			unlimittxt.setMinHeight((int) (38 * AppSettings.density));
			unlimittxt.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			ImageView rtl = (ImageView) v.findViewById(R.id.rtl);
			CommonUtils.refreshDensity(rtl);
			// The rtl icon and its zero-width label repeat the icon and label pairing used for
			// invert.
			rtl.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			LinearLayout.LayoutParams rtlparam = (LinearLayout.LayoutParams) rtl.getLayoutParams();
			rtlparam.width=(-2);
			rtlparam.height=((int) (38 * AppSettings.density));
			rtl.setLayoutParams(rtlparam);
			TextView rtltxt = (TextView) v.findViewById(R.id.rtl_txt);
			LinearLayout.LayoutParams rtltxtparam = (LinearLayout.LayoutParams) rtltxt
					.getLayoutParams();
			rtltxtparam.width=(0);
			rtltxtparam.height=((int) (38 * AppSettings.density));
			rtltxt.setLayoutParams(rtltxtparam);
			rtltxt.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			ImageView lineno = (ImageView) v.findViewById(R.id.set_lineno);
			CommonUtils.refreshDensity(lineno);
			// The line-number icon and label use the same 5dp padding, 38dp height and zero-width
			// pairing.
			lineno.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			LinearLayout.LayoutParams linenoparam = (LinearLayout.LayoutParams) lineno
					.getLayoutParams();
			linenoparam.width=(-2);
			linenoparam.height=((int) (38 * AppSettings.density));
			lineno.setLayoutParams(linenoparam);
			TextView linenotxt = (TextView) v.findViewById(R.id.set_lineno_txt);
			LinearLayout.LayoutParams linenotxtparam = (LinearLayout.LayoutParams) linenotxt
					.getLayoutParams();
			linenotxtparam.width=(0);
			linenotxtparam.height=((int) (38 * AppSettings.density));
			linenotxt.setLayoutParams(linenotxtparam);
			linenotxt.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			ImageView font = (ImageView) v.findViewById(R.id.set_font);
			CommonUtils.refreshDensity(font);
			// The font icon and label use the same 5dp padding, 38dp height and zero-width
			// pairing.
			font.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			LinearLayout.LayoutParams fontparam = (LinearLayout.LayoutParams) font.getLayoutParams();
			fontparam.width=(-2);
			fontparam.height=((int) (38 * AppSettings.density));
			font.setLayoutParams(fontparam);
			TextView fonttxt = (TextView) v.findViewById(R.id.set_font_txt);
			LinearLayout.LayoutParams fonttxtparam = (LinearLayout.LayoutParams) fonttxt
					.getLayoutParams();
			fonttxtparam.width=(0);
			fonttxtparam.height=((int) (38 * AppSettings.density));
			fonttxt.setLayoutParams(fonttxtparam);
			fonttxt.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			ImageView ht = (ImageView) v.findViewById(R.id.hide_template);
			CommonUtils.refreshDensity(ht);
			// The hide-template icon and label are the last pair set up this way.
			ht.setPadding(0, 0, (int) (5 * AppSettings.density), 0);
			LinearLayout.LayoutParams htparam = (LinearLayout.LayoutParams) ht.getLayoutParams();
			htparam.width=(-2);
			htparam.height=((int) (38 * AppSettings.density));
			ht.setLayoutParams(htparam);
			TextView httxt = (TextView) v.findViewById(R.id.hide_template_txt);
			LinearLayout.LayoutParams httxtparam = (LinearLayout.LayoutParams) httxt
					.getLayoutParams();
			httxtparam.width=(0);
			httxtparam.height=((int) (38 * AppSettings.density));
			httxt.setLayoutParams(httxtparam);
			httxt.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			TextView ml = (TextView) v.findViewById(R.id.id8160);
			LinearLayout.LayoutParams mlparam = (LinearLayout.LayoutParams) ml.getLayoutParams();
			mlparam.width=(-1);
			mlparam.height=(-2);
			// Only a top margin is set here, so this label sits flush against whatever follows it.
			mlparam.topMargin=((int) (10 * AppSettings.density));
			ml.setLayoutParams(mlparam);
			ml.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			TextView setleftmargin = (TextView) v.findViewById(R.id.set_margin_left);
			LinearLayout.LayoutParams plparam = (LinearLayout.LayoutParams) setleftmargin
					.getLayoutParams();
			plparam.width=(-1);
			plparam.height=(-2);
			// Each of the three seekbar labels below gets a 20dp top margin and the standard 13
			// text size.
			plparam.topMargin=((int) (20 * AppSettings.density));
			setleftmargin.setLayoutParams(plparam);
			setleftmargin.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			SeekBar leftmargin = (SeekBar) v.findViewById(R.id.leftMarginSeekbar);
			LinearLayout.LayoutParams blparam = (LinearLayout.LayoutParams) leftmargin
					.getLayoutParams();
			blparam.width=((int) (-1));
			blparam.height=((int) (-2));
			// These are the same 10dp side insets used for the zoom seekbar. SeekBar is not a
			// TextView, so no text size is set on it.
			blparam.leftMargin=((int) (10 * AppSettings.density));
			blparam.rightMargin=((int) (10 * AppSettings.density));
			leftmargin.setLayoutParams(blparam);
			TextView setlinespacing = (TextView) v.findViewById(R.id.set_line_spacing);
			LinearLayout.LayoutParams plparam2 = (LinearLayout.LayoutParams) setlinespacing
					.getLayoutParams();
			plparam2.width=(-1);
			plparam2.height=(-2);
			plparam2.topMargin=((int) (20 * AppSettings.density));
			setlinespacing.setLayoutParams(plparam2);
			setlinespacing.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			SeekBar linespacing = (SeekBar) v.findViewById(R.id.lineSpacingSeekbar);
			LinearLayout.LayoutParams blparam2 = (LinearLayout.LayoutParams) linespacing
					.getLayoutParams();
			blparam2.width=((int) (-1));
			blparam2.height=((int) (-2));
			blparam2.leftMargin=((int) (10 * AppSettings.density));
			blparam2.rightMargin=((int) (10 * AppSettings.density));
			linespacing.setLayoutParams(blparam2);
			// The third seekbar label follows the same pattern as the two before it.
			TextView setptlinespacing = (TextView) v.findViewById(R.id.set_textbox_line_spacing);
			LinearLayout.LayoutParams plparam3 = (LinearLayout.LayoutParams) setptlinespacing
					.getLayoutParams();
			plparam3.width=(-1);
			plparam3.height=(-2);
			plparam3.topMargin=((int) (20 * AppSettings.density));
			setptlinespacing.setLayoutParams(plparam3);
			setptlinespacing.setTextSize(13 * AppSettings.density / AppSettings.spDensity);
			SeekBar textboxlinespacing = (SeekBar) v.findViewById(R.id.textboxLineSpacingSeekbar);
			LinearLayout.LayoutParams blparam3 = (LinearLayout.LayoutParams) textboxlinespacing
					.getLayoutParams();
			blparam3.width=((int) (-1));
			blparam3.height=((int) (-2));
			blparam3.leftMargin=((int) (10 * AppSettings.density));
			blparam3.rightMargin=((int) (10 * AppSettings.density));
			// This is the final step. The view is changed in place and nothing is returned, so
			// calling adjust again recomputes and reapplies the same values.
			textboxlinespacing.setLayoutParams(blparam3);
		}
	}
}

/*
 * Resizes the views of the color picker layout for the current screen density by turning fixed
 * design sizes into pixels after the layout is inflated. The single adjust method is a
 * LayoutAdjuster callback that ignores every layout id except the color picker's. For that layout
 * it finds each child by id, changes fields on the child's existing layout params and sets them
 * back. All sizes are constants multiplied by the shared AppSettings density values, so those
 * values must be set before adjust runs. Each size is assigned outright rather than scaled from
 * its current value, so calling adjust twice on the same view gives the same result.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.colorpicker.ArrowLineContainer;
import com.selrara.fiinote.colorpicker.ColorPreview;
import com.selrara.fiinote.colorpicker.ColorViewContainer;
import com.selrara.fiinote.colorpicker.CustomSeekbar;
import com.selrara.fiinote.colorpicker.DotLineContainer;
import com.selrara.fiinote.colorpicker.HueView;
import com.selrara.fiinote.colorpicker.PenView;
import com.selrara.fiinote.colorpicker.PenViewContainer;
import com.selrara.fiinote.colorpicker.SizeSeekbar;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

/**
 * Has no fields and keeps no state between calls, so one instance can serve any number of inflated
 * views.
 */
public final class ColorPickerLayoutBinder implements LayoutAdjuster {

	// Scales the sizes, margins, paddings and text sizes of the color picker views by the screen density.
	@Override
	public final void adjust(View view, int layoutId) {
		// Any other layout id leaves the view untouched, so this adjuster can be handed every
		// layout and still change only its own.
		if (layoutId == R.layout.color_picker_layout) {
			// Every lookup below assumes its id exists inside the passed view. findViewById
			// returns null for a missing id, and the next call on that result throws a
			// NullPointerException. The one View variable is reused and recast for each child in
			// turn.
			View child = (LinearLayout) view.findViewById(R.id.id8024);
			((LinearLayout) (child)).setPadding(0, (int) ((AppSettings.density * 2.0F)), 0, 0);
			// The int casts truncate. At density 1.5 the top padding set above is (int) 3.0 = 3
			// px, and the width set below is (int) 279.0 = 279 px.
			ViewGroup.LayoutParams params = ((LinearLayout) (child)).getLayoutParams();
			// 186 dp matches the widest rows below: a 162 dp row plus a 12 dp margin on each side
			// is 186 dp.
			params.width = (int) (186F * AppSettings.density);
			// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the height follows the content.
			params.height = -2;
			((LinearLayout) (child)).setLayoutParams(params);
			child = (TextView) view.findViewById(R.id.title);
			// Casting to LinearLayout.LayoutParams requires the title's parent to be a
			// LinearLayout, or the cast throws a ClassCastException. The same requirement applies
			// to every linearParams lookup below.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ((TextView) (child)).getLayoutParams();
			// Both dimensions wrap content. The text size set next is density times 12 divided by
			// spDensity, and setTextSize(float) reads its value in sp units. For density 2 and
			// spDensity 2 the value passed is 12.
			linearParams.width = -2;
			linearParams.height = -2;
			// Fractional pixels are dropped: at density 1.5, 11 dp gives 16.5 and becomes 16 px.
			linearParams.leftMargin = (int) (AppSettings.density * 11F);
			((TextView) (child)).setLayoutParams(linearParams);
			((TextView) (child)).setTextSize((AppSettings.density * 12F) / AppSettings.spDensity);
			// The preview is 158 dp wide with a 14 dp left margin. At density 2 that is 316 by 68
			// px, with left, top and bottom margins of 28, 14 and 6 px.
			child = (ColorPreview) view.findViewById(R.id.colorPreview);
			linearParams = (LinearLayout.LayoutParams) ((ColorPreview) (child)).getLayoutParams();
			linearParams.width = (int) (158F * AppSettings.density);
			linearParams.height = (int) (34F * AppSettings.density);
			linearParams.leftMargin = (int) (14F * AppSettings.density);
			linearParams.topMargin = (int) (7F * AppSettings.density);
			linearParams.bottomMargin = (int) (3F * AppSettings.density);
			((ColorPreview) (child)).setLayoutParams(linearParams);
			// Each PenViewContainer row gets the same box: 162 by 40 dp with 12 dp margins on both
			// sides. The seekbars and the dot and arrow line containers further down use the same
			// box.
			child = (PenViewContainer) view.findViewById(R.id.pen_view_container2);
			linearParams = (LinearLayout.LayoutParams) ((PenViewContainer) (child)).getLayoutParams();
			linearParams.width = (int) (162F * AppSettings.density);
			linearParams.height = (int) (40F * AppSettings.density);
			linearParams.leftMargin = (int) (12F * AppSettings.density);
			linearParams.rightMargin = (int) (12F * AppSettings.density);
			((PenViewContainer) (child)).setLayoutParams(linearParams);
			// Each PenView after a container gets a width of 0 and a 40 dp height. Plain
			// ViewGroup.LayoutParams is enough for these views because only width and height
			// change, so their parent's params type is never cast.
			child = (PenView) view.findViewById(R.id.id8027);
			params = ((PenView) (child)).getLayoutParams();
			// 0 is an exact zero width, distinct from the WRAP_CONTENT and MATCH_PARENT constants
			// (-2 and -1). With no width of its own, the view's horizontal size is left to its
			// parent's layout.
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8028);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8029);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8030);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8031);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8032);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			// Handled exactly like pen_view_container2. The six PenViews after it are visited as
			// 8033, 8038, then 8034 to 8037. Lookup order does not matter here, because no step
			// reads a size set by an earlier one.
			child = (PenViewContainer) view.findViewById(R.id.pen_view_container1);
			linearParams = (LinearLayout.LayoutParams) ((PenViewContainer) (child)).getLayoutParams();
			linearParams.width = (int) (162F * AppSettings.density);
			linearParams.height = (int) (40F * AppSettings.density);
			linearParams.leftMargin = (int) (12F * AppSettings.density);
			linearParams.rightMargin = (int) (12F * AppSettings.density);
			((PenViewContainer) (child)).setLayoutParams(linearParams);
			child = (PenView) view.findViewById(R.id.id8033);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8038);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8034);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8035);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8036);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8037);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			// Containers are visited in the order 2, 1, 4, 5, 3. Any order gives the same result,
			// since each view's params are set from constants alone.
			child = (PenViewContainer) view.findViewById(R.id.pen_view_container4);
			linearParams = (LinearLayout.LayoutParams) ((PenViewContainer) (child)).getLayoutParams();
			linearParams.width = (int) (162F * AppSettings.density);
			linearParams.height = (int) (40F * AppSettings.density);
			linearParams.leftMargin = (int) (12F * AppSettings.density);
			linearParams.rightMargin = (int) (12F * AppSettings.density);
			((PenViewContainer) (child)).setLayoutParams(linearParams);
			// This group's ids run downward from 8023 to 8018. Each PenView still gets the same
			// zero width and 40 dp height.
			child = (PenView) view.findViewById(R.id.id8023);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8022);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8021);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8020);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8019);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8018);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			// Same 162 by 40 dp box as the other container rows. At density 2 that is 324 by 80 px
			// with 24 px side margins.
			child = (PenViewContainer) view.findViewById(R.id.pen_view_container5);
			linearParams = (LinearLayout.LayoutParams) ((PenViewContainer) (child)).getLayoutParams();
			linearParams.width = (int) (162F * AppSettings.density);
			linearParams.height = (int) (40F * AppSettings.density);
			linearParams.leftMargin = (int) (12F * AppSettings.density);
			linearParams.rightMargin = (int) (12F * AppSettings.density);
			((PenViewContainer) (child)).setLayoutParams(linearParams);
			// These six PenViews, 7021 to 7026, get the same zero width and 40 dp height as every
			// other PenView here.
			child = (PenView) view.findViewById(R.id.id7021);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id7022);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id7023);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id7024);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id7025);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id7026);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			// Last of the five container rows, with the same box. Its six PenViews, 8050 to 8055,
			// follow in id order.
			child = (PenViewContainer) view.findViewById(R.id.pen_view_container3);
			linearParams = (LinearLayout.LayoutParams) ((PenViewContainer) (child)).getLayoutParams();
			linearParams.width = (int) (162F * AppSettings.density);
			linearParams.height = (int) (40F * AppSettings.density);
			linearParams.leftMargin = (int) (12F * AppSettings.density);
			linearParams.rightMargin = (int) (12F * AppSettings.density);
			((PenViewContainer) (child)).setLayoutParams(linearParams);
			child = (PenView) view.findViewById(R.id.id8050);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8051);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8052);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8053);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8054);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8055);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			// -1 is MATCH_PARENT, so the bar spans its parent's width less the 17 dp left and 8 dp
			// right margins. At density 2 those margins are 34 and 16 px.
			child = (LinearLayout) view.findViewById(R.id.fill_bar);
			linearParams = (LinearLayout.LayoutParams) ((LinearLayout) (child)).getLayoutParams();
			linearParams.width = -1;
			linearParams.height = -2;
			linearParams.leftMargin = (int) (17F * AppSettings.density);
			linearParams.rightMargin = (int) (8F * AppSettings.density);
			((LinearLayout) (child)).setLayoutParams(linearParams);
			child = (ImageView) view.findViewById(R.id.no_fill_check);
			// refreshDensity runs on the check image before its padding and size are set here.
			CommonUtils.refreshDensity(((ImageView) (child)));
			((ImageView) (child)).setPadding(0, 0, (int) ((AppSettings.density * 5F)), 0);
			linearParams = (LinearLayout.LayoutParams) ((ImageView) (child)).getLayoutParams();
			// The image keeps its own width (-2), and only its height is fixed at 38 dp. The 5 dp
			// right padding set above separates its content from what follows.
			linearParams.width = -2;
			linearParams.height = (int) (38F * AppSettings.density);
			((ImageView) (child)).setLayoutParams(linearParams);
			child = (TextView) view.findViewById(R.id.no_fill_txt);
			linearParams = (LinearLayout.LayoutParams) ((TextView) (child)).getLayoutParams();
			// A zero width with the same 38 dp height as the check image. The 13-sized text set
			// next uses the same density over spDensity formula as the title.
			linearParams.width = 0;
			linearParams.height = (int) (38F * AppSettings.density);
			((TextView) (child)).setLayoutParams(linearParams);
			((TextView) (child)).setTextSize((AppSettings.density * 13F) / AppSettings.spDensity);
			// The buttons in this layout share a 38 dp height and a text size of density times 13
			// over spDensity. This one also gets a 12 dp left margin.
			child = (Button) view.findViewById(R.id.cp_save_as);
			linearParams = (LinearLayout.LayoutParams) ((Button) (child)).getLayoutParams();
			linearParams.width = -2;
			linearParams.height = (int) (38F * AppSettings.density);
			linearParams.leftMargin = (int) (12F * AppSettings.density);
			((Button) (child)).setLayoutParams(linearParams);
			((Button) (child)).setTextSize((AppSettings.density * 13F) / AppSettings.spDensity);
			// The 14 dp horizontal padding is set before the layout params. At density 2 it insets
			// the content by 28 px on each side inside the 324 px width.
			child = (SizeSeekbar) view.findViewById(R.id.sizeSeekbar);
			((SizeSeekbar) (child)).setPadding((int) (14F * AppSettings.density), 0, (int) (AppSettings.density * 14F), 0);
			linearParams = (LinearLayout.LayoutParams) ((SizeSeekbar) (child)).getLayoutParams();
			linearParams.width = (int) (162F * AppSettings.density);
			linearParams.height = (int) (40F * AppSettings.density);
			linearParams.leftMargin = (int) (12F * AppSettings.density);
			linearParams.rightMargin = (int) (12F * AppSettings.density);
			((SizeSeekbar) (child)).setLayoutParams(linearParams);
			// Handled exactly like the size seekbar: same padding, same 162 by 40 dp box and same
			// 12 dp side margins.
			child = (CustomSeekbar) view.findViewById(R.id.opacitySeekbar);
			((CustomSeekbar) (child)).setPadding((int) (14F * AppSettings.density), 0, (int) (AppSettings.density * 14F), 0);
			linearParams = (LinearLayout.LayoutParams) ((CustomSeekbar) (child)).getLayoutParams();
			linearParams.width = (int) (162F * AppSettings.density);
			linearParams.height = (int) (40F * AppSettings.density);
			linearParams.leftMargin = (int) (12F * AppSettings.density);
			linearParams.rightMargin = (int) (12F * AppSettings.density);
			((CustomSeekbar) (child)).setLayoutParams(linearParams);
			// The two color rows are wider than the other rows: 176 dp plus a 5 dp left margin is
			// 181 dp, within the 186 dp root width. Each also gets 4 dp of left padding.
			child = (ColorViewContainer) view.findViewById(R.id.color_view_container1);
			((ColorViewContainer) (child)).setPadding((int) (4F * AppSettings.density), 0, 0, 0);
			linearParams = (LinearLayout.LayoutParams) ((ColorViewContainer) (child)).getLayoutParams();
			linearParams.width = (int) (176F * AppSettings.density);
			linearParams.height = (int) (40F * AppSettings.density);
			linearParams.leftMargin = (int) (5F * AppSettings.density);
			((ColorViewContainer) (child)).setLayoutParams(linearParams);
			// Same values as color_view_container1, so both color rows line up.
			child = (ColorViewContainer) view.findViewById(R.id.color_view_container2);
			((ColorViewContainer) (child)).setPadding((int) (4F * AppSettings.density), 0, 0, 0);
			linearParams = (LinearLayout.LayoutParams) ((ColorViewContainer) (child)).getLayoutParams();
			linearParams.width = (int) (176F * AppSettings.density);
			linearParams.height = (int) (40F * AppSettings.density);
			linearParams.leftMargin = (int) (5F * AppSettings.density);
			((ColorViewContainer) (child)).setLayoutParams(linearParams);
			// The tallest element at 100 dp. 164 dp plus an 11 dp left margin totals 175 dp, and a
			// 10 dp top margin separates it from the element above.
			child = (HueView) view.findViewById(R.id.hueView);
			linearParams = (LinearLayout.LayoutParams) ((HueView) (child)).getLayoutParams();
			linearParams.width = (int) (164F * AppSettings.density);
			linearParams.height = (int) (100F * AppSettings.density);
			linearParams.leftMargin = (int) (11F * AppSettings.density);
			linearParams.topMargin = (int) (10F * AppSettings.density);
			((HueView) (child)).setLayoutParams(linearParams);
			// Unlike the other seekbars, this one gets a 9 dp top margin and no right margin. Its
			// 14 dp side padding and 162 by 40 dp size match theirs.
			child = (SeekBar) view.findViewById(R.id.hueSeekBar);
			((SeekBar) (child)).setPadding((int) (14F * AppSettings.density), 0, (int) (AppSettings.density * 14F), 0);
			linearParams = (LinearLayout.LayoutParams) ((SeekBar) (child)).getLayoutParams();
			linearParams.width = (int) (162F * AppSettings.density);
			linearParams.height = (int) (40F * AppSettings.density);
			linearParams.leftMargin = (int) (12F * AppSettings.density);
			linearParams.topMargin = (int) (9F * AppSettings.density);
			((SeekBar) (child)).setLayoutParams(linearParams);
			// Wraps content on both axes, with 10 dp padding above and 2 dp below the text. Its
			// text size matches the title's 12 computed through spDensity.
			child = (TextView) view.findViewById(R.id.bg_prompt);
			((TextView) (child)).setPadding(0, (int) (10F * AppSettings.density), 0, (int) (2.0F * AppSettings.density));
			linearParams = (LinearLayout.LayoutParams) ((TextView) (child)).getLayoutParams();
			linearParams.width = -2;
			linearParams.height = -2;
			linearParams.leftMargin = (int) (11F * AppSettings.density);
			((TextView) (child)).setLayoutParams(linearParams);
			((TextView) (child)).setTextSize((AppSettings.density * 12F) / AppSettings.spDensity);
			// Buttons in this part of the layout use 8 dp on both sides instead of the 12 dp left
			// margin of cp_save_as and cp_option.
			child = (Button) view.findViewById(R.id.remove_highlight);
			linearParams = (LinearLayout.LayoutParams) ((Button) (child)).getLayoutParams();
			linearParams.width = -2;
			linearParams.height = (int) (38F * AppSettings.density);
			linearParams.leftMargin = (int) (8F * AppSettings.density);
			linearParams.rightMargin = (int) (8F * AppSettings.density);
			((Button) (child)).setLayoutParams(linearParams);
			((Button) (child)).setTextSize((AppSettings.density * 13F) / AppSettings.spDensity);
			// Same 38 dp height, 8 dp side margins and 13-sized text as remove_highlight.
			child = (Button) view.findViewById(R.id.no_fill);
			linearParams = (LinearLayout.LayoutParams) ((Button) (child)).getLayoutParams();
			linearParams.width = -2;
			linearParams.height = (int) (38F * AppSettings.density);
			linearParams.leftMargin = (int) (8F * AppSettings.density);
			linearParams.rightMargin = (int) (8F * AppSettings.density);
			((Button) (child)).setLayoutParams(linearParams);
			((Button) (child)).setTextSize((AppSettings.density * 13F) / AppSettings.spDensity);
			// Same 162 by 40 dp box as the container rows above. Four PenViews, 8039 to 8042,
			// follow with a zero width and a 40 dp height.
			child = (DotLineContainer) view.findViewById(R.id.dot_line_container);
			linearParams = (LinearLayout.LayoutParams) ((DotLineContainer) (child)).getLayoutParams();
			linearParams.width = (int) (162F * AppSettings.density);
			linearParams.height = (int) (40F * AppSettings.density);
			linearParams.leftMargin = (int) (12F * AppSettings.density);
			linearParams.rightMargin = (int) (12F * AppSettings.density);
			((DotLineContainer) (child)).setLayoutParams(linearParams);
			// From here on each PenView repeats the zero width and 40 dp height used throughout.
			child = (PenView) view.findViewById(R.id.id8039);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8040);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8041);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8042);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			// Same box as the dot line container. Four PenViews, 8043 to 8046, follow with the
			// same zero width and 40 dp height.
			child = (ArrowLineContainer) view.findViewById(R.id.arrow_line_container);
			linearParams = (LinearLayout.LayoutParams) ((ArrowLineContainer) (child)).getLayoutParams();
			linearParams.width = (int) (162F * AppSettings.density);
			linearParams.height = (int) (40F * AppSettings.density);
			linearParams.leftMargin = (int) (12F * AppSettings.density);
			linearParams.rightMargin = (int) (12F * AppSettings.density);
			((ArrowLineContainer) (child)).setLayoutParams(linearParams);
			child = (PenView) view.findViewById(R.id.id8043);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8044);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8045);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			child = (PenView) view.findViewById(R.id.id8046);
			params = ((PenView) (child)).getLayoutParams();
			params.width = 0;
			params.height = (int) (AppSettings.density * 40F);
			((PenView) (child)).setLayoutParams(params);
			// Looked up as a plain View, because only its layout params are touched. Its height
			// uses density2 rather than density: at density2 1.5, (int) 1.5 gives 1 px, and any
			// density2 below 1 gives a height of 0.
			child = view.findViewById(R.id.id8144);
			linearParams = (LinearLayout.LayoutParams) child.getLayoutParams();
			// MATCH_PARENT width, inset by 3 dp on each side. Its top and bottom margins of 14 and
			// 13 dp space it from its neighbors.
			linearParams.width = -1;
			linearParams.height = (int) (1.0F * AppSettings.density2);
			linearParams.leftMargin = (int) (3F * AppSettings.density);
			linearParams.topMargin = (int) (14F * AppSettings.density);
			linearParams.rightMargin = (int) (3F * AppSettings.density);
			linearParams.bottomMargin = (int) (13F * AppSettings.density);
			// setLayoutParams hands the changed params back to the view so that it is laid out
			// again. Changing the fields alone does not request a new layout, so every block in
			// this method ends with this call.
			child.setLayoutParams(linearParams);
			// Last button in the layout. It gets the same 38 dp height, 12 dp left margin and
			// 13-sized text as cp_save_as.
			child = (Button) view.findViewById(R.id.cp_option);
			linearParams = (LinearLayout.LayoutParams) ((Button) (child)).getLayoutParams();
			linearParams.width = -2;
			linearParams.height = (int) (38F * AppSettings.density);
			linearParams.leftMargin = (int) (12F * AppSettings.density);
			((Button) (child)).setLayoutParams(linearParams);
			((Button) (child)).setTextSize((AppSettings.density * 13F) / AppSettings.spDensity);
		}
	}


}

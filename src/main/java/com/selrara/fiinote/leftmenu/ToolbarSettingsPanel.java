/*
 * Wires the toolbar settings controls in the host activity: palm rejection, smoothing, no fill,
 * grid and shape recognition. Each toggle starts from its AppSettings value, and one listener is
 * shared by the icon and its text label, so tapping either one flips it. The fields hold the
 * activity and views that those listeners read back on each click.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.theme.ThemeUtil;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class ToolbarSettingsPanel {

	/**
	 * Read by PalmToggleListener and GridToggleListener to reach the FiiNote editor when that is
	 * the host.
	 */
	final Activity hostActivity;
	/**
	 * Parent of no_fill_check and no_fill_txt, which NoFillToggleListener looks up on each click.
	 */
	final View fillBar;
	final View shapeBar;
	/**
	 * Its selected state is the grid value that GridToggleListener flips.
	 */
	final View gridContainerCheck;
	final View gridContainerCheckTxt;
	public ToolbarSettingsPanel(Activity activity) {
		hostActivity=activity;
		ImageView palm_icon=(ImageView)hostActivity.findViewById(R.id.cp_palm);
		PalmToggleListener ptl=new PalmToggleListener(this,palm_icon);
		
		// The starting state comes from AppSettings, and the listener later flips the icon from
		// whatever state it shows.
		palm_icon.setSelected(AppSettings.getInstance((Context)null).palmRejected);
		palm_icon.setOnClickListener(ptl);
		hostActivity.findViewById(R.id.cp_palm_txt).setOnClickListener(ptl);
		// Each preview icon gets the drawable mapped by ThemeUtil.toLightDrawable, then
		// CommonUtils.refreshDensity on the same view.
		ImageView img_grid1 = (ImageView) hostActivity.findViewById(R.id.grid_b1);
		img_grid1.setImageResource(ThemeUtil.toLightDrawable(R.drawable.line_b));
		CommonUtils.refreshDensity(img_grid1);
		ImageView img_grid2 = (ImageView) hostActivity.findViewById(R.id.grid_b2);
		img_grid2.setImageResource(ThemeUtil.toLightDrawable(R.drawable.huabi3_b));
		CommonUtils.refreshDensity(img_grid2);
		ImageView img_grid3 = (ImageView) hostActivity.findViewById(R.id.grid_b3);
		img_grid3.setImageResource(ThemeUtil.toLightDrawable(R.drawable.huabi4_b));
		CommonUtils.refreshDensity(img_grid3);
		ImageView img_grid4 = (ImageView) hostActivity.findViewById(R.id.grid_b4);
		img_grid4.setImageResource(ThemeUtil.toLightDrawable(R.drawable.huabi11_b));
		CommonUtils.refreshDensity(img_grid4);
		ImageView img_shape1 = (ImageView) hostActivity.findViewById(R.id.shape_b1);
		img_shape1.setImageResource(ThemeUtil.toLightDrawable(R.drawable.simple_b));
		CommonUtils.refreshDensity(img_shape1);
		ImageView img_fill1 = (ImageView) hostActivity.findViewById(R.id.fill_b1);
		img_fill1.setImageResource(ThemeUtil.toLightDrawable(R.drawable.huabi3_b));
		CommonUtils.refreshDensity(img_fill1);
		ImageView img_fill2 = (ImageView)hostActivity.findViewById(R.id.fill_b2);
		img_fill2.setImageResource(ThemeUtil.toLightDrawable(R.drawable.huabi4_b));
		CommonUtils.refreshDensity(img_fill2);
		ImageView smooth_icon=(ImageView)hostActivity.findViewById(R.id.smoothing);
		SmoothingToggleListener st=new SmoothingToggleListener(this,smooth_icon);
		smooth_icon.setSelected(AppSettings.getInstance((Context)null).smoothPaint);
		smooth_icon.setOnClickListener(st);
		hostActivity.findViewById(R.id.smoothing_txt).setOnClickListener(st);
		fillBar=hostActivity.findViewById(R.id.fill_bar);
		NoFillToggleListener nf=new NoFillToggleListener(this);
		fillBar.findViewById(R.id.no_fill_check).setOnClickListener(nf);
		fillBar.findViewById(R.id.no_fill_txt).setOnClickListener(nf);
		// Inverted because a selected no-fill check means filling is off: defFill true shows the
		// check cleared.
		fillBar.findViewById(R.id.no_fill_check).setSelected(!AppSettings.getInstance((Context)null).defFill);
		gridContainerCheck=hostActivity.findViewById(R.id.grid_container_check);
		gridContainerCheckTxt=hostActivity.findViewById(R.id.grid_container_check_txt);
		GridToggleListener gt=new GridToggleListener(this);
		hostActivity.findViewById(R.id.grid_container_check).setOnClickListener(gt);
		hostActivity.findViewById(R.id.grid_container_check_txt).setOnClickListener(gt);
		// Any non-zero defGrid shows as checked, which matches the 1 or 0 that GridToggleListener
		// stores.
		gridContainerCheck.setSelected(AppSettings.getInstance((Context)null).defGrid!=0);
		
		shapeBar=hostActivity.findViewById(R.id.shape_bar);
		View shape_icon=shapeBar.findViewById(R.id.shape);
		// Unlike the other toggles, this reads AppSettings through getInstance with the activity
		// instead of a null context.
		shape_icon.setSelected(AppSettings.getInstance(hostActivity).shapeEnabled);
		ShapeToggleListener shapelt=new ShapeToggleListener(this,shape_icon);
		shapeBar.findViewById(R.id.shape).setOnClickListener(shapelt);
		shapeBar.findViewById(R.id.shape_txt).setOnClickListener(shapelt);
	}
}

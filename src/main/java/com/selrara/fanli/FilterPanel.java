/*
 * Binds a search filter panel's checkboxes and price fields to a private copy of QueryParams. The
 * constructor finds every view, fills it from the copy, then attaches listeners: a ConfigToggle
 * class per checkbox, ActivityRefreshClick for OK and ResetClickListener for reset. When a view is
 * passed, a SaveClickListener holding the panel, the original QueryParams and the SearchWindow is
 * stored as that view's tag rather than set as a listener.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class FilterPanel {
	public FilterPanel(Activity activity, View view,
			SearchWindow searchWindow, QueryParams queryParams) {
		// Edits go to this copy; the original QueryParams is handed only to SaveClickListener at
		// the end.
		this.settings = queryParams.copy();
		this.activity = activity;

		// Views are looked up on the activity, not on the view argument, so the panel must be part
		// of the activity's current layout.
		this.panelView = ((View) activity.findViewById(R.id.sr_pdd_panel));

		this.taobaoBox = ((CheckBox) activity.findViewById(R.id.sr_taobao));
		String taobaoLabel = activity.getString(R.string.taobao);
		String jingdongLabel = activity.getString(R.string.jingdong);
		// The first box's label joins two string resources with a slash.
		this.taobaoBox.setText(taobaoLabel + "/" + jingdongLabel);
		this.tmallBox = ((CheckBox) activity
				.findViewById(R.id.sr_onlytianmao));
		this.jdBox = ((CheckBox) activity.findViewById(R.id.sr_onlyjdzy));

		this.pddBox = ((CheckBox) activity.findViewById(R.id.sr_pdd));
		this.brandBox = ((CheckBox) activity
				.findViewById(R.id.sr_onlybrand));
		this.qijianBox = ((CheckBox) activity.findViewById(R.id.sr_qijian));
		this.zhuanmaiBox = ((CheckBox) activity
				.findViewById(R.id.sr_zhuanmai));
		this.zhuanyingBox = ((CheckBox) activity
				.findViewById(R.id.sr_zhuanying));
		this.otherBox = ((CheckBox) activity.findViewById(R.id.sr_other));
		this.xinyongHighBox = ((CheckBox) activity
				.findViewById(R.id.shop_xinyong_high));

		this.minPrice = ((EditText) activity.findViewById(R.id.min_price));
		this.maxPrice = ((EditText) activity.findViewById(R.id.max_price));

		this.resetButton = ((TextView) activity
				.findViewById(R.id.filter_reset));
		this.okButton = ((TextView) activity.findViewById(R.id.filter_ok));
		this.okButton.setOnClickListener(new ActivityRefreshClick(this,
				activity));
		this.resetButton.setOnClickListener(new ResetClickListener(this,
				activity));

		// A bound of 0 shows an empty field, and any other value is shown through
		// CommonUtils.formatVersion.
		if (this.settings.minValue == 0)
			this.minPrice.setText("");
		else
			this.minPrice.setText(CommonUtils
					.formatVersion(this.settings.minValue));
		if (this.settings.maxValue == 0)
			this.maxPrice.setText("");
		else {
			this.maxPrice.setText(CommonUtils.formatVersion(this.settings.maxValue));
		}
		this.taobaoBox.setChecked(this.settings.hasFirst);
		// tmallBox and jdBox are visible only while hasFirst is set.
		this.tmallBox.setVisibility(this.settings.hasFirst ? View.VISIBLE : View.GONE);
		this.tmallBox.setChecked(this.settings.limitEnabled);
		this.jdBox.setVisibility(this.settings.hasFirst ? View.VISIBLE : View.GONE);
		this.jdBox.setChecked(this.settings.extraEnabled);
		this.pddBox.setChecked(this.settings.hasSecond);
		// The sub-panel is visible only while hasSecond is set.
		this.panelView.setVisibility(this.settings.hasSecond ? View.VISIBLE : View.GONE);

		this.brandBox.setChecked(this.settings.includeBrand);
		this.qijianBox.setChecked(this.settings.wantTag3);
		this.zhuanmaiBox.setChecked(this.settings.wantTag4);
		this.zhuanyingBox.setChecked(this.settings.wantTag5);
		this.otherBox.setChecked(this.settings.skipTags);
		this.xinyongHighBox.setChecked(this.settings.reverse);

		// Checked-change listeners are attached only after the boxes are filled, so the setChecked
		// calls above do not fire them.
		this.taobaoBox
				.setOnCheckedChangeListener(new ConfigToggleA(this));
		this.tmallBox
				.setOnCheckedChangeListener(new ConfigToggleG(
						this));
		this.jdBox.setOnCheckedChangeListener(new ConfigToggleH(this));
		this.pddBox.setOnCheckedChangeListener(new ConfigToggleB(this));
		this.brandBox.setOnCheckedChangeListener(new ConfigToggleI(
				this));
		this.qijianBox
				.setOnCheckedChangeListener(new ConfigToggleC(this));
		this.zhuanmaiBox
				.setOnCheckedChangeListener(new ConfigToggleD(this));
		this.otherBox
				.setOnCheckedChangeListener(new ConfigToggleF(this));
		this.zhuanyingBox
				.setOnCheckedChangeListener(new ConfigToggleE(this));
		this.xinyongHighBox
				.setOnCheckedChangeListener(new ConfigToggleJ(this));
		// With a null view no SaveClickListener is created, so the original QueryParams never
		// receives the edits through it.
		if (view != null)
			view.setTag(new SaveClickListener(this, queryParams,
					searchWindow));
	}

	/**
	 * These fields are package-private so that other classes in this package can reach them.
	 */
	View panelView;
	QueryParams settings;
	private final Activity activity;
	private CheckBox taobaoBox;
	CheckBox tmallBox;
	CheckBox jdBox;
	private CheckBox pddBox;
	private CheckBox brandBox;
	private CheckBox qijianBox;
	private CheckBox zhuanmaiBox;
	private CheckBox zhuanyingBox;
	private CheckBox otherBox;
	private CheckBox xinyongHighBox;
	EditText minPrice;
	EditText maxPrice;
	private TextView resetButton;
	private TextView okButton;
}

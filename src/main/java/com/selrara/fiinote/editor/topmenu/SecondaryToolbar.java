/*
 * A second toolbar with a title, a menu icon and an add button, shown in a FiiNote editor and
 * inflated lazily. Color, typeface and icon shade may be set before the views exist: they are
 * stored in fields, applied when show() first inflates the layout, and applied at once after that.
 * All three views send their touches to the main toolbar's shared touch listener.
 */
package com.selrara.fiinote.editor.topmenu;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;

public final class SecondaryToolbar {
	public TitleTextView titleText;
	public ImageView menuIcon;
	protected AddBtn addBtn;
	/**
	 * Null until the first show(); the setters check it to know whether the views exist yet.
	 */
	private View toolbar;

	private int color;
	private Typeface typeface;
	private boolean darkIcons;
	private final FiiNote editor;

	public SecondaryToolbar(FiiNote editor) {
		this.editor = editor;
	}

	private void refreshIcon() {
		// darkIcons picks the dark menu drawable, else the light one.
		menuIcon.setImageResource(darkIcons ? com.gartabex.freenote.R.drawable.menu_b : com.gartabex.freenote.R.drawable.menu_w);
		CommonUtils.refreshDensity(menuIcon);
	}

	private void applyTypeface() {
		titleText.setTypeface(typeface);
	}

	public final void show() {
		// Inflates only once; later calls just make the toolbar visible again.
		if (toolbar == null) {
			ViewInflater.inflate((ViewStub) editor.findViewById(com.gartabex.freenote.R.id.trash_toolbar_stub), com.gartabex.freenote.R.layout.trash_toolbar);
			toolbar = editor.findViewById(com.gartabex.freenote.R.id.toolbar2);
			addBtn = (AddBtn) editor.findViewById(com.gartabex.freenote.R.id.menuBack);
			titleText = (TitleTextView) editor.findViewById(com.gartabex.freenote.R.id.pagetitle2);
			titleText.refreshFontMetrics();
			menuIcon = (ImageView) editor.findViewById(com.gartabex.freenote.R.id.menuOther2);
			titleText.setOnTouchListener(editor.toolbar.touchListener);
			menuIcon.setOnTouchListener(editor.toolbar.touchListener);
			addBtn.setOnTouchListener(editor.toolbar.touchListener);
			titleText.resetTitleWidth();
			// The add button is put in state 5 before its stored color is applied.
			addBtn.setState(5);
			refreshIcon();
			applyTypeface();
			addBtn.setPaintColor(color);
		}
		toolbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the color, and paints the add button right away only once it exists.
	 */
	public final void setColor(int color) {
		this.color = color;
		if (toolbar != null)
			addBtn.setPaintColor(color);
	}

	public final void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		if (toolbar != null)
			applyTypeface();
	}

	public final void setDarkIcons(boolean darkIcons) {
		this.darkIcons = darkIcons;
		if (toolbar != null)
			refreshIcon();
	}

	/**
	 * INVISIBLE rather than GONE, so the toolbar keeps its place in the layout. It does nothing
	 * before the first show().
	 */
	public final void hide() {
		if (toolbar != null)
			toolbar.setVisibility(View.INVISIBLE);
	}
}

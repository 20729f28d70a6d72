/*
 * Manages the editor's search bar and the search-result highlight. The bar is inflated from a stub
 * on first show. showSearchBar sets labels and listeners and grows the bar in; hideSearchBar
 * shrinks it away, and SearchBarHideListener finishes the animated case. showHighlight stores a
 * TextBlock with a start and end index and scrolls the editor toward it, drawHighlight paints that
 * range, and clearHighlight drops it. The animating flag keeps isShowing false while a hide
 * animation runs.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.model.TextBlock;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class SearchBar {

	// UI views, inflated lazily from the stub
	View searchBar;
	
	/**
	 * okButton and cancelButton stay null until showSearchBar has inflated the views.
	 */
	public Button okButton;
	
	public Button cancelButton;
	
	private TextView searchText;
	
	// true while the hide animation runs
	boolean animating;
	
	// Highlight state
	public TextBlock highlight;
	
	public int startIndex;
	
	private int endIndex;
	
	private boolean centered;
	
	// Reusable path for drawing the highlight
	private final Path highlightPath = new Path();
	
	// References
	private final FiiNote activity;
	
	final Editor editor;
	
	private final View.OnClickListener cancelListener = new SearchBarCloseListener(this);

	public SearchBar(FiiNote activity, Editor editor) {
		this.activity = activity;
		this.editor = editor;
	}

	private void initViews() {
		// Inflation runs once; later calls find searchBar set and return.
		if (searchBar == null) {
			ViewInflater.inflate((ViewStub) activity
					.findViewById(R.id.search_bar_stub), R.layout.search_bar);
			searchBar = activity.findViewById(R.id.search_bar);
			searchText = (TextView) activity.findViewById(R.id.sb_txt);
			okButton = (Button) activity.findViewById(R.id.sb_ok);
			cancelButton = (Button) activity.findViewById(R.id.sb_cancel);
		}
	}

	/**
	 * Draws the current search highlight, if any.
	 */
	public final void drawHighlight(Canvas canvas, float scale) {
		if (highlight != null) {
			canvas.save();
			// The x offset is the scaled left margin plus 14, in dp; the y offset subtracts the
			// top margin scaled by zoom and scale, before the canvas is scaled by zoom times
			// scale.
			canvas.translate((AppSettings.currentNote.leftMargin() * editor.zoom * scale + 14.0F)
					* AppSettings.density, 0.0F * AppSettings.density
					- AppSettings.currentNote.topMargin() * editor.zoom * scale);
			canvas.scale(editor.zoom * scale, editor.zoom * scale);
			BrushRegistry.DEFAULT_INSTANCE.imageTool.drawSelection(canvas, highlight, scale,
					AppSettings.currentNote.rtl, AppSettings.currentNote.getNumberingStyle(),
					centered, startIndex, endIndex, highlightPath);
			canvas.restore();
		}
	}

	public final void showHighlight(TextBlock block, int startIndex, int endIndex,
			boolean centered) {
		this.highlight = block;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.centered = centered;
		float scale = AppSettings.currentNote.scaledSize(activity.screenWidth);
		// Block center in scaled page pixels; the left margin is added in dp before scaling.
		float centerX = (block.bounds.centerX() + AppSettings.currentNote.leftMargin()
				* AppSettings.density)
				* scale;
		float centerY = block.bounds.centerY() * scale;
		float visibleWidth = editor.computeHorizontalScrollExtent()
				* editor.zoom;
		// While the write session panel shows, its effh() is taken off the visible height, so the
		// target centers in the uncovered area.
		float visibleHeight = editor.computeVerticalScrollExtent()
				* editor.zoom - (activity.editor.writeSession.isShowing() ? activity.editor.writeSession.effh() : 0);
		int targetX = (int) (centerX * editor.zoom - visibleWidth / 2.0F);
		// Example: a visibleWidth of 800 sets a 100 px threshold, so a target 150 px from the
		// current scroll moves the editor, while one 60 px away does not.
		int targetY = (int) (centerY * editor.zoom - visibleHeight / 2.0F);
		// only scroll when the highlight is noticeably off-center
		if ((Math.abs(editor.getScrollX() * editor.zoom - targetX) > visibleWidth / 8.0F)
				|| (Math.abs(editor.getScrollY() * editor.zoom
						+ AppSettings.currentNote.topMargin() * scale * editor.zoom
						- targetY) > visibleHeight / 8.0F))
			editor.move(
					(int) (targetX / editor.zoom),
					(int) (targetY / editor.zoom - scale
							* AppSettings.currentNote.topMargin()), true);
		// Invalidates whether or not it scrolled, so the new highlight is drawn.
		editor.invalidate();
	}

	/**
	 * Shows the search bar with the given text and button labels and listeners.
	 */
	public final void showSearchBar(CharSequence hint, View.OnClickListener textListener,
			String okLabel, View.OnClickListener okListener, String cancelLabel,
			View.OnClickListener cancelButtonListener) {
		initViews();
		// A null label falls back to the platform's OK or Cancel string; a null cancel listener
		// uses cancelListener, which hides the bar with animation.
		okButton.setText(okLabel == null ? activity.getString(android.R.string.ok) : okLabel);
		okButton.setOnClickListener(okListener);
		cancelButton.setText((cancelLabel == null ? activity.getString(android.R.string.cancel) : cancelLabel));
		cancelButton.setOnClickListener(cancelButtonListener == null ? cancelListener : cancelButtonListener);
		searchText.setText(hint);
		searchText.setOnClickListener(textListener);
		searchText.setClickable(true);
		initViews();
		// Stops a running hide animation and clears the flag, so the bar counts as showing again.
		searchBar.clearAnimation();
		animating = false;
		editor.keyNavigator.hide(false);
		if (activity instanceof FiiNote) {
			activity.toolbar.setExpanded(false);
		}
		// The grow-in animation and the highlight reset run only when the bar
		// was hidden.
		if (searchBar.getVisibility() != View.VISIBLE) {
			clearHighlight();
			// Scales the height from 0 to full over 70 ms; with the default pivot the bar grows
			// down from its top edge.
			Animation animation = new ScaleAnimation(1.0F, 1.0F, 0.0F, 1.0F);
			animation.setDuration(70L);
			searchBar.startAnimation(animation);
			searchBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the search bar, optionally with an animation.
	 */
	public final void hideSearchBar(boolean animated) {
		// Nothing to do when the bar was never inflated or is already GONE.
		if (searchBar != null && searchBar.getVisibility() != View.GONE) {
			clearHighlight();
			// The toolbar expands again, undoing the collapse done in showSearchBar.
			activity.toolbar.setExpanded(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				Animation animation = searchBar.getAnimation();
				if (animation != null) {
					// Any running show or hide animation is cancelled first.
					animation.cancel();
				}
				animating = false;
			}
			if (animated) {
				// Set before the animation starts so isShowing turns false at once;
				// SearchBarHideListener clears it and sets GONE at the end.
				animating = true;
				Animation animation = new ScaleAnimation(1.0F, 1.0F, 1.0F, 0.0F);
				animation.setDuration(70L);
				searchBar.startAnimation(animation);
				animation.setAnimationListener(new SearchBarHideListener(this));
			} else {
				searchBar.setVisibility(View.GONE);
				animating = false;
				// The non-animated path does right away what SearchBarHideListener does when the
				// animation ends.
				editor.scrollToEnd();
			}
		}
	}

	public final boolean isShowing() {
		// False before the first inflation, during a hide animation, or while the bar is not
		// VISIBLE.
		return searchBar != null && !animating && searchBar.getVisibility() == View.VISIBLE;
	}

	public final void clearHighlight() {
		// Invalidates only when a highlight existed, so repeated calls trigger no redraw.
		if (highlight != null) {
			highlight = null;
			endIndex = 0;
			startIndex = 0;
			activity.editor.invalidate();
		}
	}

	public final void closeSearchBar() {
		hideSearchBar(true);
	}
}

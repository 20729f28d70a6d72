/*
 * Shows note attachments inline over the editor: HTML files in a CropWebView, and other media in a
 * VideoView with a FullscreenMediaController. showMedia and showSpanMedia first create both views
 * once. openMedia then loads or resumes the file and reports which view is shown, and a layout
 * method sizes that view over the item. The web toolbar is placed last, just above the web view.
 * currentPath, playPosition and duration persist between calls, so the same file is not reloaded
 * and a video resumes where hideMedia paused it. The listeners in this package read and reset
 * these fields.
 */
package com.selrara.fiinote.editor;

import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.CropWebView;
import com.selrara.fiinote.editor.topmenu.CommandBar;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.ItemRenderer;
import com.gartabex.freenote.R;

import java.io.File;

public final class PreviewManager {
	final FiiNoteBase host;
	/**
	 * Holds the last loaded web URL or media path. openMedia compares against it to skip
	 * reloading, and openExternal resolves it to a file.
	 */
	private String currentPath;
	CropWebView webView;
	private VideoView videoView;
	private MediaController controller;
	/**
	 * Video position saved by hideMedia and used by the resume branch of openMedia. The completion
	 * and error listeners set it back to 0.
	 */
	int playPosition;
	/**
	 * Saved together with playPosition. A resume seeks only when playPosition is greater than 0
	 * and less than duration.
	 */
	private int duration;

	public PreviewManager(final FiiNoteBase host2) {
		this.host = host2;
	}

	/**
	 * Places target over a rectangle given in the editor's content coordinates, for attachment
	 * spans. Size and offset are multiplied by the editor zoom after the scroll is subtracted. The
	 * left edge also gets the note's getTopMargin value in dp times scale, plus 14 dp.
	 */
	private void layoutOverlay(View target, float x1, float y1, float x2, float y2, float scale) {
		float scaledWidth = (x2 - x1) * this.host.editor.zoom;
		float scaledHeight = (y2 - y1) * this.host.editor.zoom;
		float leftMargin = (((AppSettings.currentNote.getTopMargin() * AppSettings.density * scale + x1) - ((float) this.host.editor.getScrollX()))
				* this.host.editor.zoom) + (AppSettings.density * 14.0f);
		float topMargin = ((y1 - ((float) this.host.editor.getScrollY())) * this.host.editor.zoom) + (AppSettings.density * 0.0f);
		// Clamped so that an item scrolled above the editor is still shown from its top edge.
		if (topMargin < 0.0f) {
			topMargin = 0.0f;
		}
		// The web view height is cut to the room left below its top margin, but never below 40 dp.
		// For example, density 2, editor height 1000 and top margin 900 give max(80, 100) = 100,
		// so a 300 px page is shown 100 px tall while a video keeps 300.
		float maxHeight = Math.max(AppSettings.density * 40.0f, ((float) this.host.editor.getHeight()) - topMargin);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) target.getLayoutParams();
		lp.width = (int) scaledWidth;
		lp.height = (int) (target == this.webView ? Math.min(maxHeight, scaledHeight) : scaledHeight);
		lp.topMargin = (int) topMargin;
		lp.leftMargin = (int) leftMargin;
		target.setLayoutParams(lp);
	}

	/**
	 * Scratch array that layoutMatrixView reuses for Matrix.getValues.
	 */
	private final float[] matrixValues = new float[9];
	/**
	 * Places target over an ImageElement drawn with a transform matrix. The corner points are
	 * ordered, and the content is fitted to its aspect ratio inside the box. The top centre of
	 * that area is then mapped through the matrix, and the view is centred horizontally on it.
	 */
	private void layoutMatrixView(ImageElement element, View target) {
		float x1 = element.points[0];
		float y1 = element.points[1];
		float x2 = element.points[2];
		float y2 = element.points[3];
		if (x1 > x2) {
			float tmp = x1;
			x1 = x2;
			x2 = tmp;
		}
		if (y1 > y2) {
			float tmp2 = y1;
			y1 = y2;
			y2 = tmp2;
		}
		// Indices 0 and 3 hold the matrix's x scale and y skew, so factor is how much the x axis
		// is stretched. Dividing 1 dp by factor keeps the inset at 1 dp on screen.
		element.matrix.getValues(this.matrixValues);
		float scaleX = this.matrixValues[0];
		float skewY = this.matrixValues[3];
		float factor = (float) Math.sqrt((double) ((scaleX * scaleX) + (skewY * skewY)));
		float inset = (1.0f * AppSettings.density) / factor;
		float width = x2 - x1 - inset - inset;
		float height = y2 - y1 - inset - inset;
		float imgWidth = element.width;
		float imgHeight = element.height;
		float left;
		float right;
		float top;
		float bottom;
		// fit the content's aspect ratio inside the element bounds
		if (width / imgWidth > height / imgHeight) {
			// Here height is the limit, so the full inset height is used and the scaled width is
			// centred between x1 and x2.
			float fit = height / imgHeight;
			top = y1 + inset;
			bottom = y2 - inset;
			left = ((x1 + x2) - fit * imgWidth) / 2.0f;
			right = fit * imgWidth + left;
		} else {
			// Here width is the limit. For example, a 100 by 200 box with 400 by 100 content has
			// ratios 0.25 and 2, so fit is 0.25 and a 100 by 25 area is centred vertically.
			float fit = width / imgWidth;
			right = x2 - inset;
			top = ((y1 + y2) - fit * imgHeight) / 2.0f;
			bottom = fit * imgHeight + top;
			left = x1 + inset;
		}
		float[] pt = new float[2];
		pt[0] = (left + right) / 2.0f;
		pt[1] = top;
		element.matrix.mapPoints(pt);
		// Sizes are multiplied by the note's font scale for the host's fontLevel, by the editor
		// zoom and by factor. The scroll is divided by fontScale first because the whole sum is
		// multiplied by it again.
		float fontScale = AppSettings.currentNote.getFontScale(this.host.fontLevel);
		float scaledWidth = ((right - left) * fontScale * this.host.editor.zoom) * factor;
		float scaledHeight = ((bottom - top) * fontScale * this.host.editor.zoom) * factor;
		float leftMargin = ((((pt[0] + (AppSettings.currentNote.getTopMargin() * AppSettings.density)) - (((float) this.host.editor.getScrollX()) / fontScale))
				* fontScale * this.host.editor.zoom) 
				+ (AppSettings.density * 14.0f)) 
				- (scaledWidth / 2.0f);
		float topMargin = (((pt[1] - (((float) this.host.editor.getScrollY()) / fontScale)) - ((float) AppSettings.currentNote.getScrollOffset())) * fontScale * this.host.editor.zoom)
				+ (AppSettings.density * 0.0f);
		if (topMargin < 0.0f) {
			topMargin = 0.0f;
		}
		// Uses the same 40 dp floor and web view height cap as layoutOverlay.
		float maxHeight = Math.max(AppSettings.density * 40.0f, ((float) this.host.editor.getHeight()) - topMargin);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) target.getLayoutParams();
		lp.width = (int) scaledWidth;
		lp.height = (int) (target == this.webView ? Math.min(maxHeight, scaledHeight) : scaledHeight);
		lp.topMargin = (int) topMargin;
		lp.leftMargin = (int) (leftMargin);
		target.setLayoutParams(lp);
	}

	private SpannableStringBuilder leftIcon, rightIcon, reloadIcon;
	/**
	 * Shows back, forward, reload and insert buttons on the command bar of a FiiNote host or the
	 * top menu of a FiiNoteViewer host. Any other host gets no toolbar. The bar is placed at the
	 * web view's left margin and 38 dp above its top, so the web view must be laid out first, as
	 * showMedia and showSpanMedia do.
	 */
	private void showWebToolbar(ItemRenderer item) {
		CommandBar topMenu;
		if (this.host instanceof FiiNote) {
			topMenu = ((FiiNote) this.host).commandBar;
		} else if (!(this.host instanceof FiiNoteViewer)) {
			return;
		} else {
			topMenu = ((FiiNoteViewer) this.host).topMenu2;
		}
		// The three icons are built together on first use and then cached. Each is a space, a
		// placeholder character at index 1 that carries the drawable, and another space, all over
		// a background colour.
		if (leftIcon == null) {
			leftIcon = new FiiSpannableStringBuilder(" \ufffc ");
			leftIcon.setSpan(
					new DrawableSpan(this.host.getResources().getDrawable(R.drawable.left_w), 0, 0, -13388830),
							1, 2, 33);
			leftIcon.setSpan(
					new BackgroundColorSpan(-13388830),
							0, 3, 33);
			rightIcon = new FiiSpannableStringBuilder(" \ufffc ");
			rightIcon.setSpan(
					new DrawableSpan(this.host.getResources().getDrawable(R.drawable.right_w), 0, 0, -13388830),
							1, 2, 33);
			rightIcon.setSpan(
					new BackgroundColorSpan(-13388830),
							0, 3, 33);
			reloadIcon = new FiiSpannableStringBuilder(" \ufffc ");
			reloadIcon.setSpan(
					new DrawableSpan(this.host.getResources().getDrawable(R.drawable.reload_w), 0, 0, -13388830),
							1, 2, 33);
			reloadIcon.setSpan(
					new BackgroundColorSpan(-13388830),
							0, 3, 33);
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.webView.getLayoutParams();
		// This mode number is the same one that hideMedia dismisses.
		topMenu.showThreeButtons(
				leftIcon,
				new WebBackClickListener(this),
				rightIcon,
				new WebForwardClickListener(this),
				reloadIcon,
				new WebReloadClickListener(this),
				topMenu.cropLabel,
				new PreviewInsertClickListener(this, item),
				lp.leftMargin,
				lp.topMargin
						- ((int) (38.0f * AppSettings.density)),
				15);
	}

	// returns 1 when a web page is shown, 2 for video, 0 otherwise
	private int openMedia(ImageElement element, boolean resume) {
		// Nothing happens unless the element's file exists. Reopening the current video with
		// resume false also returns 0 and leaves the views as they are.
		int result = 0;
		File file = element.getFile(AppSettings.currentNote);
		if (file != null && file.exists()) {
			if (CommonUtils.isHtmlFile(file.getName())) {
				// webView stays null if its setup failed in ensureViews, and in that case HTML is
				// not shown.
				if (this.webView != null) {
					hideMedia();
					String newUrl = Uri.fromFile(file).toString();
					// The page is loaded only when the URL has changed, so reopening the same page
					// keeps its current state.
					if (!newUrl.equals(this.currentPath)) {
						this.currentPath = newUrl;
						this.webView.loadUrl(this.currentPath);
					}
					this.host.setHighlight(true);
					this.webView.setVisibility(View.VISIBLE);
					this.webView.requestFocus();
					result = 1;
				}
			} else {
				if (ImageElement.getFilePart(element.source).equals(this.currentPath)) {
					if (!resume) {
						return result;
					}
					// hideMedia hides the web view first and, if this video is still visible,
					// saves its current position, which the seek below then uses.
					hideMedia();
					this.videoView.setVisibility(View.VISIBLE);
					this.controller.show();
					if (this.playPosition > 0 && this.playPosition < this.duration) {
						this.videoView.seekTo(this.playPosition);
					}
					this.videoView.start();
				} else {
					hideMedia();
					this.videoView.setVisibility(View.VISIBLE);
					this.currentPath = ImageElement.getFilePart(element.source);
					// Uses the path as given when that file exists, and otherwise treats it as
					// relative to the note's attachments directory. openExternal resolves the path
					// the same way.
					String mediaPath = CommonUtils.toFile(this.currentPath).exists() ? this.currentPath
							: AppSettings.currentNote.getAttachmentsDir() + this.currentPath;
					this.videoView.stopPlayback();
					this.videoView.setVideoPath(mediaPath);
					this.videoView.setOnCompletionListener(new PreviewCompletionListener(this));
					this.videoView.setOnErrorListener(new PreviewErrorListener(this));
					this.videoView.start();
					this.controller.show();
				}
				result = 2;
			}
		}
		return result;
	}

	/**
	 * Builds the video view, its controller and the web view once, guarded by controller being
	 * null, and adds them to editorContainer. The video goes at child index 1, or 2 when the host
	 * is a FiiNote, and the web view goes right after it, which sets their stacking among the
	 * container's children.
	 */
	private void ensureViews() {
		int i=1;
		if (this.controller == null) {
			this.controller = new FullscreenMediaController(host, this);
			FrameLayout layer2 = (FrameLayout) this.host.findViewById(R.id.editorContainer);
			this.videoView = new VideoView(this.host);
			this.videoView.setMediaController(controller);
			this.videoView.setVisibility(View.INVISIBLE);
			videoView.setClickable(false);
			videoView.setFocusable(false);
			if (this.host instanceof FiiNote) {
				i = 2;
			}
			layer2.addView(this.videoView,i);
			// Any exception while building the web view is ignored. openMedia checks webView for
			// null before using it.
			try {
				this.webView = new CropWebView(this.host);
				this.webView.setVisibility(View.INVISIBLE);
				WebSettings set = this.webView.getSettings();
				set.setSavePassword(false);
				set.setSaveFormData(false);
				set.setJavaScriptEnabled(true);
				set.setSupportZoom(true);
				set.setUseWideViewPort(true);
				// setDisplayZoomControls exists only from API level 11.
				if (Build.VERSION.SDK_INT >= 11) {
					set.setDisplayZoomControls(true);
				}
				set.setBuiltInZoomControls(true);
				set.setAppCacheEnabled(false);
				this.webView.setWebViewClient(new WebViewClient());
				layer2.addView(this.webView,i+1);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Does nothing until some media has been opened. It hides the preview first, which also saves
	 * the video position, then passes the resolved file to AttachmentHelper.openFile.
	 */
	public final void openExternal() {
		if (this.currentPath != null) {
			hideMedia();
			File mediaFile = CommonUtils.toFile(this.currentPath);
			if (!mediaFile.exists()) {
				mediaFile = new File(AppSettings.currentNote.getAttachmentsDir() + this.currentPath);
			}
			AttachmentHelper.openFile(this.host, mediaFile);
		}
	}

	/**
	 * Entry point for elements drawn with a matrix. After openMedia, a result of 2 lays out the
	 * video, and 1 lays out the web view and then its toolbar. A result of 0 changes no layout.
	 */
	public final void showMedia(ImageElement attachment, boolean forceReload) {
		ensureViews();
		int mediaType = openMedia(attachment, forceReload);
		if (mediaType == 2) {
			layoutMatrixView(attachment, this.videoView);
		} else if (mediaType == 1) {
			layoutMatrixView(attachment, this.webView);
			showWebToolbar(attachment);
		}
	}

	/**
	 * Same flow for an attachment span, whose attachment must be an ImageElement. The caller
	 * supplies the span's rectangle and scale in editor coordinates.
	 */
	public final void showSpanMedia(AttachmentSpan span, boolean forceReload, float x1, float y1, float x2, float y2, float scale) {
		ensureViews();
		ImageElement attachment = (ImageElement)span.attachment;
		int mediaType = openMedia(attachment, forceReload);
		if (mediaType == 2) {
			layoutOverlay(this.videoView, x1, y1, x2, y2, scale);
		} else if (mediaType == 1) {
			layoutOverlay(this.webView, x1, y1, x2, y2, scale);
			showWebToolbar(span);
		}
	}

	/**
	 * True when either the video or the web view is visible.
	 */
	public final boolean isShowing() {
		if (this.videoView == null || this.videoView.getVisibility() != View.VISIBLE) {
			return isWebShowing();
		}
		return true;
	}

	public final boolean isWebShowing() {
		return this.webView != null && this.webView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides whichever preview is visible, and does nothing before ensureViews has run. A video
	 * with a known duration is first paused, and its position and duration are saved for a later
	 * resume. Hiding the web view returns focus to the editor and dismisses the toolbar mode.
	 */
	public final void hideMedia() {
		if (this.videoView != null) {
			if (this.videoView.getVisibility() == View.VISIBLE) {
				if (this.videoView.getDuration() > 0) {
					this.playPosition = this.videoView.getCurrentPosition();
					this.duration = this.videoView.getDuration();
					try {
						this.videoView.pause();
					} catch (Exception e) {
					}
				}
				this.videoView.setVisibility(View.INVISIBLE);
			}
			if (isWebShowing()) {
				this.webView.setVisibility(View.INVISIBLE);
				this.host.editor.requestFocus();
				if (this.host instanceof FiiNote) {
					((FiiNote) this.host).commandBar.dismissMode(15);
				} else if (this.host instanceof FiiNoteViewer) {
					((FiiNoteViewer) this.host).topMenu2.dismissMode(15);
				}
			}
		}
	}

	/**
	 * Same as showMedia.
	 */
	public final void openImage(ImageElement attachment, boolean forceReload) {
		showMedia(attachment, forceReload);
	}

	/**
	 * Same as showMedia; the file type, not this method, decides between web view and video.
	 */
	public final void play(ImageElement attachment, boolean forceReload) {
		showMedia(attachment, forceReload);
	}
}

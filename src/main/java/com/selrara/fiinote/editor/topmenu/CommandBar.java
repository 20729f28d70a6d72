/*
 * A floating command bar for the note editor and viewer: a text strip with up to four side
 * buttons, inflated from a view stub on first use. The show methods fill in texts, listeners,
 * button widths and margins, then place the bar either at the caller's coordinates or at a fixed
 * corner. The dismiss methods hide it again. The current mode and the active flag decide which
 * dismiss calls take effect, and lastShownTime decides whether a showCommand call plays the
 * scale-in animation. Many public methods are plain aliases of showCommand, showThreeButtons,
 * dismissMode, dismiss and currentMode.
 */
package com.selrara.fiinote.editor.topmenu;

import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class CommandBar {
	/**
	 * Shared span instances. showCommand puts highlightSpan or plainSpan on the main text, and
	 * puts okSpan and cancelSpan on the plain button strings it wraps.
	 */
	public static final BackgroundColorSpan highlightSpan = new BackgroundColorSpan(0xffffe57f);
	public static final BackgroundColorSpan plainSpan = new BackgroundColorSpan(0xf0b0b0b0);
	public static final BackgroundColorSpan okSpan = new BackgroundColorSpan(0xf0b0b0b0);
	private static final BackgroundColorSpan cancelSpan = new BackgroundColorSpan(0xf0b0b0b0);
	private static final BackgroundColorSpan backSpan = new BackgroundColorSpan(0xf0b0b0b0);
	public TextView mainText;
	public TextView okText;
	public TextView cancelText;
	public TextView button4Text;
	public TextView button5Text;
	/**
	 * Whether a plain dismiss() may hide the bar. showThreeButtons and showFourButtons set it only
	 * for mode 0, showText always sets it, and showCommand takes it from the caller.
	 */
	public boolean active;
	/**
	 * Mode of the shown content. showText sets it to 0 and dismissMode resets it to 0; currentMode
	 * reports it only while the bar is visible.
	 */
	public int mode;
	/**
	 * Time of the last dismissal, or of a show call made while the bar was already visible. It
	 * starts at 0, so the first showCommand animates.
	 */
	private long lastShownTime = 0L;
	public SpannableStringBuilder backLabel;
	public SpannableStringBuilder okLabel;
	public SpannableStringBuilder cancelLabel;
	public SpannableStringBuilder copyCutLabel;
	public SpannableStringBuilder cropLabel;
	public SpannableStringBuilder menuIcon;
	/** The copy-and-cut and the crop labels, as the image popup names them. */
	public SpannableStringBuilder primaryLabel, secondaryLabel;
	private ViewGroup bar;
	/** The bar's view once it is inflated. */
	public View view;
	/**
	 * Listener of a button that shows the very backLabel instance. While it is set, performAction
	 * calls it instead of dismissing, and dismissIfPending dismisses. Only the show methods reset
	 * it.
	 */
	private View.OnClickListener pendingClick;
	private final FiiNoteBase host;

	public CommandBar(FiiNoteBase editor) {
		this.host = editor;
		this.backLabel = new SpannableStringBuilder(editor.getString(R.string.goback));
		// Each label spans its full length with its background span. The builders are made once
		// per bar, so every show call that passes them shares them.
		this.backLabel.setSpan(backSpan, 0, this.backLabel.length(), 33);
		this.okLabel = new SpannableStringBuilder(editor.getString(android.R.string.ok));
		this.okLabel.setSpan(okSpan, 0, this.okLabel.length(), 33);
		this.cancelLabel = new SpannableStringBuilder(editor.getString(android.R.string.cancel));
		this.cancelLabel.setSpan(cancelSpan, 0, this.cancelLabel.length(), 33);
		this.copyCutLabel = new FiiSpannableStringBuilder(" ￼￼ ");
		// Each DrawableSpan covers one of the two placeholder characters between the spaces, and
		// the background span covers all four characters.
		this.copyCutLabel.setSpan(new DrawableSpan(editor.getResources().getDrawable(R.drawable.copy_w), 5, 0, -256855888), 1, 2, 33);
		this.copyCutLabel.setSpan(new DrawableSpan(editor.getResources().getDrawable(R.drawable.cut_w), 0, 0, -256855888), 2, 3, 33);
		this.copyCutLabel.setSpan(new BackgroundColorSpan(-256855888), 0, 4, 33);
		this.cropLabel = new FiiSpannableStringBuilder(" ￼ ");
		this.cropLabel.setSpan(new DrawableSpan(editor.getResources().getDrawable(R.drawable.crop_w), 0, 0, -13388830), 1, 2, 33);
		this.cropLabel.setSpan(new BackgroundColorSpan(-13388830), 0, 3, 33);
		// The menu icon opens the selection's menu from the floating selection bar.
		this.menuIcon = new FiiSpannableStringBuilder(" \uFFFC ");
		this.menuIcon.setSpan(new DrawableSpan(editor.getResources().getDrawable(R.drawable.menu_w), 0, 0, 0xf0b0b0b0), 1, 2, 33);
		this.menuIcon.setSpan(new BackgroundColorSpan(0xf0b0b0b0), 0, 3, 33);
		this.primaryLabel = this.copyCutLabel;
		this.secondaryLabel = this.cropLabel;
	}

	/**
	 * Vertical offset added to a caller's y: 0 when the host is a FiiNote whose toolbar is GONE,
	 * else 47 dp in a FiiNoteViewer and 62 dp otherwise. At density 2 with a visible FiiNote
	 * toolbar that is 124 px.
	 */
	private float computeTopOffset() {
		return host instanceof FiiNote && ((FiiNote) host).toolbar.toolbar.getVisibility() == View.GONE ? 0.0F
				: (host instanceof FiiNoteViewer ? 47 : 62) * AppSettings.density;
	}

	/**
	 * Inflates the stub once and caches the views. Every show method calls this first, while
	 * dismissMode, currentMode and getBarHeight check bar for null instead, so they work before
	 * any show.
	 */
	private void ensureInflated() {
		if (bar == null) {
			ViewInflater.inflate((ViewStub) host.findViewById(R.id.cmd_bar_stub), R.layout.cmd_bar);
			bar = (ViewGroup) host.findViewById(R.id.cmd_bar);
			view = bar;
			mainText = (TextView) host.findViewById(R.id.cmd_txt);
			okText = (TextView) host.findViewById(R.id.cmd_ok_txt);
			cancelText = (TextView) host.findViewById(R.id.cmd_cancel_txt);
			button4Text = (TextView) host.findViewById(R.id.cmd_btn_4);
			button5Text = (TextView) host.findViewById(R.id.cmd_btn_5);
		}
	}

	/**
	 * Returns -1 when the bar was never inflated or is not visible, even if mode still holds a
	 * value.
	 */
	public final int currentMode() {
		return bar != null && bar.getVisibility() == View.VISIBLE ? mode : -1;
	}

	/**
	 * Runs the pending back listener with a null view when one is set, else hides the bar if it is
	 * in the given mode. Such a listener must cope with a null view.
	 */
	public final void performAction(int action) {
		if (pendingClick != null)
			pendingClick.onClick(null);
		else
			dismissMode(action);
	}

	/**
	 * Shows text only, with all four side buttons hidden and no right margin, as an active mode-0
	 * bar. dismiss() then hides it unless the host has a pending update.
	 */
	public final void showText(CharSequence text, View.OnClickListener onClick, float x, float y) {
		ensureInflated();
		// Refreshing a visible bar counts as a recent show, which stops a showCommand within the
		// next two seconds from animating.
		if (bar.getVisibility() == View.VISIBLE)
			lastShownTime = System.currentTimeMillis();
		mainText.setSingleLine(true);
		pendingClick = null;
		active = true;
		mode = 0;
		okText.setVisibility(View.GONE);
		cancelText.setVisibility(View.GONE);
		button4Text.setVisibility(View.GONE);
		button5Text.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainText.getLayoutParams();
		lp.rightMargin = 0;
		mainText.setLayoutParams(lp);
		mainText.setText(text);
		mainText.setClickable(true);
		mainText.setOnClickListener(onClick);
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) bar.getLayoutParams();
		// A non-negative y places the bar at x and at y plus computeTopOffset. A negative y uses
		// the fixed corner of 13 dp by 36 dp, which is 26 by 72 px at density 2.
		if (y >= 0.0F) {
			lp2.leftMargin = (int) x;
			lp2.topMargin = (int) (computeTopOffset() + y);
		}
		else {
			lp2.leftMargin = (int) (13.0F * AppSettings.density);
			lp2.topMargin = (int) (36.0F * AppSettings.density);
		}
		bar.setLayoutParams(lp2);
		bar.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the main text with the ok button and optional cancel and fourth buttons; a null
	 * listener hides its button. The bar is active only in mode 0.
	 */
	public final void showThreeButtons(CharSequence text, View.OnClickListener onMainClick, CharSequence okText, View.OnClickListener onOkClick,
			CharSequence cancelText, View.OnClickListener onCancelClick, CharSequence btn4Text, View.OnClickListener onBtn4Click, float x, float y, int mode) {
		ensureInflated();
		if (bar.getVisibility() == View.VISIBLE)
			lastShownTime = System.currentTimeMillis();
		float buttonWidth = 44.0F * AppSettings.density;
		mainText.setSingleLine(true);
		pendingClick = null;
		active = mode == 0;
		this.mode = mode;
		this.okText.setText(okText);
		this.okText.setOnClickListener(onOkClick);
		this.okText.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.okText.getLayoutParams();
		lp.width = (int) buttonWidth;
		this.okText.setLayoutParams(lp);
		if (onCancelClick == null) {
			this.cancelText.setVisibility(View.GONE);
		}
		else {
			this.cancelText.setText(cancelText);
			this.cancelText.setOnClickListener(onCancelClick);
			this.cancelText.setVisibility(View.VISIBLE);
			lp = (RelativeLayout.LayoutParams) this.cancelText.getLayoutParams();
			// Cancel text longer than four characters gets two button widths, else 1.51. At
			// density 2 "Cancel" is 176 px wide and "No" 132 px. cancelText must not be null when
			// its listener is given.
			lp.width = (int) (cancelText.length() > 4 ? 2.0F * buttonWidth : 1.51F * buttonWidth);
			this.cancelText.setLayoutParams(lp);
		}
		if (onBtn4Click == null) {
			button4Text.setVisibility(View.GONE);
		}
		else {
			button4Text.setText(btn4Text);
			button4Text.setOnClickListener(onBtn4Click);
			button4Text.setVisibility(View.VISIBLE);
			lp = (RelativeLayout.LayoutParams) button4Text.getLayoutParams();
			lp.width = (int) (btn4Text.length() > 4 ? 2.0F * buttonWidth : buttonWidth);
			button4Text.setLayoutParams(lp);
		}
		button5Text.setVisibility(View.GONE);
		// The main text's right margin is fixed at two button widths whichever buttons are shown,
		// and the ok button gets the negative as its left margin. At density 3 both are 264 px.
		int rightMargin = (int) (buttonWidth + buttonWidth);
		lp = (RelativeLayout.LayoutParams) mainText.getLayoutParams();
		lp.rightMargin = rightMargin;
		mainText.setLayoutParams(lp);
		lp = (RelativeLayout.LayoutParams) this.okText.getLayoutParams();
		lp.leftMargin = -rightMargin;
		this.okText.setLayoutParams(lp);
		mainText.setText(text);
		mainText.setClickable(true);
		mainText.setOnClickListener(onMainClick);
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) bar.getLayoutParams();
		if (y >= 0.0F) {
			lp2.leftMargin = (int) x;
			lp2.topMargin = (int) (computeTopOffset() + y);
		}
		else {
			lp2.leftMargin = (int) (13.0F * AppSettings.density);
			lp2.topMargin = (int) (36.0F * AppSettings.density);
		}
		bar.setLayoutParams(lp2);
		bar.setVisibility(View.VISIBLE);
	}

	/**
	 * Like showThreeButtons, but all four side buttons are shown whatever listeners are passed,
	 * each exactly one button width wide.
	 */
	public final void showFourButtons(CharSequence text, View.OnClickListener onMainClick, CharSequence okText, View.OnClickListener onOkClick,
			CharSequence cancelText, View.OnClickListener onCancelClick, CharSequence btn4Text, View.OnClickListener onBtn4Click, CharSequence btn5Text,
			View.OnClickListener onBtn5Click, float x, float y, int mode) {
		ensureInflated();
		if (bar.getVisibility() == View.VISIBLE)
			lastShownTime = System.currentTimeMillis();
		float buttonWidth = AppSettings.density * 44.0F;
		mainText.setSingleLine(true);
		pendingClick = null;
		active = mode == 0;
		this.mode = mode;
		this.okText.setText(okText);
		this.okText.setOnClickListener(onOkClick);
		this.okText.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.okText.getLayoutParams();
		lp.width = (int) buttonWidth;
		this.okText.setLayoutParams(lp);
		this.cancelText.setText(cancelText);
		this.cancelText.setOnClickListener(onCancelClick);
		this.cancelText.setVisibility(View.VISIBLE);
		lp = (RelativeLayout.LayoutParams) this.cancelText.getLayoutParams();
		lp.width = (int) buttonWidth;
		this.cancelText.setLayoutParams(lp);
		button4Text.setText(btn4Text);
		button4Text.setOnClickListener(onBtn4Click);
		button4Text.setVisibility(View.VISIBLE);
		lp = (RelativeLayout.LayoutParams) button4Text.getLayoutParams();
		lp.width = (int) buttonWidth;
		button4Text.setLayoutParams(lp);
		button5Text.setText(btn5Text);
		button5Text.setOnClickListener(onBtn5Click);
		button5Text.setVisibility(View.VISIBLE);
		lp = (RelativeLayout.LayoutParams) button5Text.getLayoutParams();
		lp.width = (int) buttonWidth;
		button5Text.setLayoutParams(lp);
		// Four button widths are reserved for the side buttons: 352 px at density 2.
		int rightMargin = (int) (buttonWidth + buttonWidth + buttonWidth + buttonWidth);
		lp = (RelativeLayout.LayoutParams) mainText.getLayoutParams();
		lp.rightMargin = rightMargin;
		mainText.setLayoutParams(lp);
		lp = (RelativeLayout.LayoutParams) this.okText.getLayoutParams();
		lp.leftMargin = -rightMargin;
		this.okText.setLayoutParams(lp);
		mainText.setText(text);
		mainText.setClickable(true);
		mainText.setOnClickListener(onMainClick);
		FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) bar.getLayoutParams();
		if (y >= 0.0F) {
			lp2.leftMargin = (int) x;
			lp2.topMargin = (int) (computeTopOffset() + y);
		}
		else {
			lp2.leftMargin = (int) (13.0F * AppSettings.density);
			lp2.topMargin = (int) (36.0F * AppSettings.density);
		}
		bar.setLayoutParams(lp2);
		bar.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows a message at the fixed corner with optional ok and cancel buttons sized to their
	 * labels. A call in the same mode as the current one, other than 0 or 10, only replaces the
	 * text, keeping the buttons, listeners and active flag.
	 */
	public final void showCommand(CharSequence text, CharSequence okText, View.OnClickListener onOkClick, CharSequence cancelText, View.OnClickListener onCancelClick,
			View.OnClickListener onMainClick, boolean showOk, boolean showCancel, boolean active, int mode, boolean highlight, boolean singleLine) {
		ensureInflated();
		// These are cleared before the mode check, so even a text-only refresh hides the fourth
		// and fifth buttons.
		button4Text.setVisibility(View.GONE);
		button5Text.setVisibility(View.GONE);
		if (bar.getVisibility() == View.VISIBLE)
			lastShownTime = System.currentTimeMillis();
		float buttonWidth = AppSettings.density * 44.0F;
		// Showing mode 3 twice rebuilds the bar on the first call and only refreshes the text on
		// the second. Mode 0 and mode 10 always rebuild, and after a dismissal the stored mode is
		// 0, so any nonzero mode rebuilds.
		if (mode == 0 || this.mode != mode || this.mode == 10) {
			mainText.setSingleLine(singleLine);
			pendingClick = null;
			// rightMargin holds the ok button's width, and buttonWidth is later overwritten with
			// the cancel width. Each stays 44 dp when its button is hidden.
			float rightMargin = buttonWidth;
			if (showOk) {
				SpannableStringBuilder label = this.okLabel;
				if (okText != null) {
					if (okText instanceof SpannableStringBuilder) {
						label = (SpannableStringBuilder) okText;
						// Identity, not equality, is checked: only the shared backLabel instance
						// makes this button's listener the pending back action.
						if (label == backLabel)
							pendingClick = onOkClick;
					}
					else {
						// Plain text is copied into a new builder, so okSpan is set without
						// touching the caller's text.
						label = new SpannableStringBuilder(okText);
						label.setSpan(okSpan, 0, label.length(), 33);
					}
				}
				this.okText.setText(label);
				if (onOkClick != null)
					this.okText.setOnClickListener(onOkClick);
				else
					this.okText.setOnClickListener(defaultClick);
				this.okText.setVisibility(View.VISIBLE);
				// The width is the measured label plus 6 dp, at least one button width and at most
				// a third of the shorter screen side. At density 2, a 50 px label gives max(62,
				// 88) = 88 px.
				rightMargin = Math.min(Math.max(this.okText.getPaint().measureText(label.toString()) + 6.0F * AppSettings.density, buttonWidth),
						Math.min(AppSettings.screenWidth, AppSettings.screenHeight) / 3);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.okText.getLayoutParams();
				lp.width = (int) rightMargin;
				this.okText.setLayoutParams(lp);
			}
			else {
				this.okText.setVisibility(View.GONE);
			}
			if (showCancel) {
				SpannableStringBuilder label = this.cancelLabel;
				if (cancelText != null) {
					if (cancelText instanceof SpannableStringBuilder) {
						label = (SpannableStringBuilder) cancelText;
						if (label == backLabel)
							pendingClick = onCancelClick;
					}
					else {
						label = new SpannableStringBuilder(cancelText);
						label.setSpan(cancelSpan, 0, label.length(), 33);
					}
				}
				this.cancelText.setText(label);
				if (onCancelClick != null)
					this.cancelText.setOnClickListener(onCancelClick);
				else
					this.cancelText.setOnClickListener(defaultClick);
				this.cancelText.setVisibility(View.VISIBLE);
				buttonWidth = Math.min(Math.max(this.cancelText.getPaint().measureText(label.toString()) + 6.0F * AppSettings.density, buttonWidth),
						Math.min(AppSettings.screenWidth, AppSettings.screenHeight) / 3);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.cancelText.getLayoutParams();
				lp.width = (int) buttonWidth;
				this.cancelText.setLayoutParams(lp);
			}
			else {
				this.cancelText.setVisibility(View.GONE);
			}
			// The main text's right margin is the sum of both button widths, and the ok button
			// gets its negative as its left margin.
			int margin = (int) (buttonWidth + rightMargin);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainText.getLayoutParams();
			lp.rightMargin = margin;
			mainText.setLayoutParams(lp);
			lp = (RelativeLayout.LayoutParams) this.okText.getLayoutParams();
			lp.leftMargin = -margin;
			this.okText.setLayoutParams(lp);
			SpannableStringBuilder content;
			if (text instanceof SpannableStringBuilder)
				content = (SpannableStringBuilder) text;
			else
				content = new SpannableStringBuilder(text);
			// A SpannableStringBuilder passed in is styled in place, so the caller's object keeps
			// this span afterwards.
			content.setSpan(highlight ? highlightSpan : plainSpan, 0, content.length(), 65569);
			mainText.setText(content);
			if (onMainClick != null) {
				mainText.setClickable(true);
				mainText.setOnClickListener(onMainClick);
			}
			else {
				mainText.setClickable(false);
			}
			this.active = active;
			this.mode = mode;
			FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) bar.getLayoutParams();
			lp2.leftMargin = (int) (13.0F * AppSettings.density);
			lp2.topMargin = (int) (36.0F * AppSettings.density);
			bar.setLayoutParams(lp2);
			bar.setVisibility(View.VISIBLE);
			mainText.setSelected(true);
			// The scale-in from the centre runs only when more than two seconds have passed since
			// lastShownTime. Re-showing a visible bar, or showing again right after a dismissal,
			// skips it.
			if (System.currentTimeMillis() - lastShownTime > 2000L) {
				ScaleAnimation anim = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				anim.setDuration(250L);
				bar.startAnimation(anim);
			}
		}
		else {
			// same mode is already shown: only refresh the text
			SpannableStringBuilder content;
			if (text instanceof SpannableStringBuilder)
				content = (SpannableStringBuilder) text;
			else
				content = new SpannableStringBuilder(text);
			content.setSpan(highlight ? highlightSpan : plainSpan, 0, content.length(), 65569);
			mainText.setText(content);
		}
	}

	/**
	 * Fallback for ok and cancel buttons that showCommand is given no listener for.
	 */
	public View.OnClickListener defaultClick = new CommandBarClickListener(this);

	/**
	 * Hides the bar only when it is active, and then only if it is in mode 0.
	 */
	public final void dismiss() {
		if (active)
			dismissMode(0);
	}

	/**
	 * Hides the bar when it is inflated and in the given mode; mode 0 is also held back while
	 * host.pendingUpdate is set. Returns whether it hid the bar, for example false for mode 2
	 * while mode 3 is shown.
	 */
	public final boolean dismissMode(int mode) {
		boolean dismissed = false;
		if (bar != null && this.mode == mode && (!host.pendingUpdate || mode != 0)) {
			// Stamping the time makes a showCommand within the next two seconds skip its
			// animation.
			lastShownTime = System.currentTimeMillis();
			// INVISIBLE keeps the bar's layout space. With mode back at 0 and active false,
			// currentMode reports -1 afterwards.
			bar.setVisibility(View.INVISIBLE);
			this.mode = 0;
			this.active = false;
			dismissed = true;
		}
		return dismissed;
	}

	/**
	 * Dismisses only while a back action is pending, and then only through the active check of
	 * dismiss().
	 */
	public final void dismissIfPending() {
		if (pendingClick != null)
			dismiss();
	}

	/**
	 * The measured height of the visible bar, or 0 if it is hidden or was never inflated.
	 */
	public final int getBarHeight() {
		return bar != null && bar.getVisibility() == View.VISIBLE ? bar.getMeasuredHeight() : 0;
	}

	/**
	 * This and the methods below only forward to showCommand, showText, showThreeButtons,
	 * dismissMode, dismiss, currentMode or getBarHeight.
	 */
	public final void show(CharSequence text, CharSequence okText, View.OnClickListener onOkClick, CharSequence cancelText, View.OnClickListener onCancelClick,
			View.OnClickListener onMainClick, boolean showOk, boolean showCancel, boolean active, int mode, boolean highlight, boolean singleLine) {
		showCommand(text, okText, onOkClick, cancelText, onCancelClick, onMainClick, showOk, showCancel, active, mode, highlight, singleLine);
	}

	public final void showMessage(CharSequence text, CharSequence okText, View.OnClickListener onOkClick, CharSequence cancelText, View.OnClickListener onCancelClick,
			View.OnClickListener onMainClick, boolean showOk, boolean showCancel, boolean active, int mode, boolean highlight, boolean singleLine) {
		showCommand(text, okText, onOkClick, cancelText, onCancelClick, onMainClick, showOk, showCancel, active, mode, highlight, singleLine);
	}

	public final void showCursorBar(CharSequence text, View.OnClickListener onClick, float x, float y) {
		showText(text, onClick, x, y);
	}

	public final boolean hide(int mode) {
		return dismissMode(mode);
	}

	public final boolean close(int mode) {
		return dismissMode(mode);
	}

	public final boolean dismiss(int mode) {
		return dismissMode(mode);
	}

	public final void hide() {
		dismiss();
	}

	public final void cancel() {
		dismiss();
	}

	public final int getShownId() {
		return currentMode();
	}

	public final int currentId() {
		return currentMode();
	}

	public final int getShownType() {
		return currentMode();
	}

	public final int getCurrentId() {
		return currentMode();
	}

	/**
	 * True only while the bar is inflated and visible.
	 */
	public final boolean isShown() {
		return currentMode() != -1;
	}

	public final boolean isActive() {
		return active;
	}

	public final void showAt(CharSequence text, View.OnClickListener onMainClick, CharSequence okText, View.OnClickListener onOkClick,
			CharSequence cancelText, View.OnClickListener onCancelClick, CharSequence btn4Text, View.OnClickListener onBtn4Click,
			float x, float y, int mode) {
		showThreeButtons(text, onMainClick, okText, onOkClick, cancelText, onCancelClick, btn4Text, onBtn4Click, x, y, mode);
	}

	public final int getHeight() {
		return getBarHeight();
	}

	public final void showDialog(CharSequence text, CharSequence okText, View.OnClickListener onOkClick, CharSequence cancelText, View.OnClickListener onCancelClick,
			View.OnClickListener onMainClick, boolean showOk, boolean showCancel, boolean active, int mode, boolean highlight, boolean singleLine) {
		showCommand(text, okText, onOkClick, cancelText, onCancelClick, onMainClick, showOk, showCancel, active, mode, highlight, singleLine);
	}
}

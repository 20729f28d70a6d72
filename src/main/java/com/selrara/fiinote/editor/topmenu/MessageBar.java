/*
 * Shows a message bar over the editor that fades out by itself. Every show variant ends in
 * showWithLayout, which sets gravity, margin, colors and click handling, stores the message and
 * duration, and has MessageBarHandler start the fade after that many milliseconds. The duration
 * doubles as a type code: 2200 and 1200 alter styling, and hide() leaves them up while quiet, busy
 * or pinnedFor1200 is set.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.selrara.fiinote.commonviews.BorderTextView;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

public final class MessageBar {

	public CharSequence content;
	/**
	 * Duration in milliseconds of the last shown message, read as a type code by hide().
	 */
	public int type;
	BorderTextView bar;
	Animation fadeOut;
	/**
	 * While set, `hide()` leaves a message of type 2200 on screen.
	 */
	public boolean quiet;
	/**
	 * Set while text is being deleted; like quiet, it keeps a message of type 2200 up.
	 */
	public boolean busy;
	/**
	 * While set, hide() leaves a message of type 1200 on screen.
	 */
	public boolean pinnedFor1200;
	final EditorHost host;

	/**
	 * Built with the bar, so it runs on the looper of the thread that constructs it.
	 */
	Handler handler = new MessageBarHandler(this);

	public MessageBar(EditorHost host) {
		this.host = host;
		bar = (BorderTextView) host.findViewById(R.id.cmd2_bar);
		fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(1000);
	}

	private void showWithLayout(CharSequence message, View.OnClickListener clickListener, int duration, int gravity, int bottomMargin) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bar.getLayoutParams();
		// Layout params are reassigned only when gravity or margin changed, which spares a layout
		// pass.
		if (params.gravity != gravity || params.bottomMargin != bottomMargin) {
			params.gravity = gravity;
			params.bottomMargin = bottomMargin;
			bar.setLayoutParams(params);
		}

		// Dropping pending fade and hide messages restarts the countdown, so an old timer cannot
		// cut the new message short.
		handler.removeMessages(MessageBarHandler.MSG_HIDE);
		handler.removeMessages(MessageBarHandler.MSG_START_FADING);

		// Type 2200 keeps the foreground text color on a light or dark panel with a colorMid
		// border. Other types invert the text color, on translucent black only when the foreground
		// is black and the duration is neither 1200 nor 2500, else on gray.
		if (duration == 2200) {
			bar.setTextColor(Paints.colorFg);
			bar.setStyledText(message, Paints.colorFg == Color.BLACK ? 0xf0f7f7f7 : 0xf0333333, Paints.colorMid, (int) (10 * AppSettings.density));
		} else {
			bar.setTextColor(Paints.colorFg == Color.BLACK ? Color.WHITE : Color.BLACK);
			bar.setStyledText(message, duration != 1200 && Paints.colorFg == Color.BLACK && duration != 2500 ? 0xc0000000 : 0xf0808080, Color.TRANSPARENT, (int) (10 * AppSettings.density));
		}

		this.content = message;
		this.type = duration;

		// This undoes an earlier setTouchListener, so the new click listener, or none, takes over.
		bar.setOnTouchListener(null);
		if (clickListener != null) {
			bar.setClickable(true);
			bar.setOnClickListener(clickListener);
		} else {
			bar.setClickable(false);
		}
		bar.setVisibility(View.VISIBLE);
		// Example: showDefault waits 1500 ms, then the handler fades for 900 ms before hiding, so
		// the bar stays about 2.4 s.
		handler.sendEmptyMessageDelayed(MessageBarHandler.MSG_START_FADING, duration);
	}

	public final void keepVisible() {
		// Cancelling and resetting a running fade makes the bar opaque again; the countdown then
		// restarts at a shorter 800 ms.
		Animation animation = bar.getAnimation();
		if (animation != null) {
			animation.cancel();
			animation.reset();
		}

		bar.setVisibility(View.VISIBLE);
		handler.removeMessages(MessageBarHandler.MSG_HIDE);
		handler.removeMessages(MessageBarHandler.MSG_START_FADING);
		handler.sendEmptyMessageDelayed(MessageBarHandler.MSG_START_FADING, 800);
	}

	/**
	 * Makes the bar take raw touches instead of clicks until the next show call removes the
	 * listener.
	 */
	public final void setTouchListener(View.OnTouchListener listener) {
		bar.setClickable(true);
		bar.setOnClickListener(null);
		bar.setOnTouchListener(listener);
	}

	public final void showDefault(CharSequence message, View.OnClickListener clickListener, int bottomMargin) {
		// Bottom-right when leftHand is set, bottom-left otherwise.
		showWithLayout(message, clickListener, 1500, (AppSettings.getInstance((Context) null).leftHand ? (Gravity.RIGHT) : Gravity.LEFT) | Gravity.BOTTOM, bottomMargin);
	}

	public final void show(CharSequence message, View.OnClickListener clickListener, int duration, int messageGravity, boolean noMargin) {
		// The bottom margin is 70 density units unless noMargin, e.g. 140 px at density 2.
		showWithLayout(message, clickListener, duration, messageGravity, (int) (noMargin ? 0 : 70 * AppSettings.density));
	}

	public final void showAtBottom(CharSequence message, View.OnClickListener clickListener, int duration, boolean noMargin) {
		show(message, clickListener, duration, (AppSettings.getInstance((Context) null).leftHand ? (Gravity.RIGHT) : Gravity.LEFT) | Gravity.BOTTOM, noMargin);
	}

	public final void hide() {
		// The overlay highlight is cleared on every call, before the early returns. The editor is
		// redrawn only at cursor position 3 when there was something to clear.
		boolean currentCursorMode = host.getCursorPosition() == 3;
		if (currentCursorMode && (host.getEditor().overlayTool.highlight != null || host.getEditor().overlayTool.startIndex != 0)) {
			host.getEditor().invalidate();
		}
		host.getEditor().overlayTool.highlight = null;
		host.getEditor().overlayTool.startIndex = 0;
		// Pinned or protected messages stay up, but their pending timers are kept, so they still
		// fade on schedule.
		if (type == 1200 && pinnedFor1200) return;
		if (type == 2200 && (quiet || busy)) return;

		// Nothing happens to an already hidden bar; otherwise its pending timers are dropped with
		// it.
		if (bar.getVisibility() == View.VISIBLE) {
			handler.removeMessages(MessageBarHandler.MSG_HIDE);
			handler.removeMessages(MessageBarHandler.MSG_START_FADING);
			bar.setVisibility(View.INVISIBLE);
			content = null;
		}
	}

	public final boolean isShowing() {
		return this.bar.getVisibility() == View.VISIBLE;
	}

	public final void hideMenu() {
		hide();
	}

	public final void dismiss() {
		hide();
	}

	/**
	 * showAction, showPrompt and the four-argument show all forward to showAtBottom unchanged.
	 */
	public final void showAction(CharSequence message, View.OnClickListener clickListener, int duration, boolean noMargin) {
		showAtBottom(message, clickListener, duration, noMargin);
	}

	public final void showPrompt(CharSequence message, View.OnClickListener clickListener, int duration, boolean noMargin) {
		showAtBottom(message, clickListener, duration, noMargin);
	}

	/**
	 * Drops the text kept from the last message.
	 */
	public final void clear() {
		content = null;
	}

	public final void show(CharSequence message, View.OnClickListener clickListener, int duration, boolean noMargin) {
		showAtBottom(message, clickListener, duration, noMargin);
	}

	public final boolean isShown() {
		return isShowing();
	}

	/** Restarts the countdown of the message shown. */
	public final void refresh() {
		if (isShowing()) {
			keepVisible();
		}
	}
}

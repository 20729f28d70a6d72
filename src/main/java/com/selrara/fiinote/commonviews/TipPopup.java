package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small label shown above a point, e.g. the name of a toolbar button while it is held.
 */
public final class TipPopup {
	public final PopupWindow popup;
	public final TextView textView;
	private final Handler dismissHandler = new DismissHandler(this);
	private final GradientDrawable background = new GradientDrawable();
	private View lastAnchor;
	private int lastX, lastY;

	public TipPopup(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine();
		int pad = (int) (8 * density);
		textView.setPadding(2 * pad, pad, 2 * pad, pad);
		background.setCornerRadius(4 * density);
		textView.setBackgroundDrawable(background);
		popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popup.setTouchable(false);
		popup.setClippingEnabled(false);
		setDarkStyle(false);
	}

	/** A dark label with light text, or a light one with dark text. */
	public void setDarkStyle(boolean dark) {
		background.setColor(dark ? 0xe0303030 : 0xf0f0f0f0);
		background.setStroke(1, dark ? 0xff606060 : 0xffb0b0b0);
		textView.setTextColor(dark ? 0xffffffff : 0xff000000);
	}

	/** Sets the text and sizes the popup to fit it. */
	public void setMessage(CharSequence message) {
		textView.setText(message);
		textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		popup.setWidth(textView.getMeasuredWidth());
		popup.setHeight(textView.getMeasuredHeight());
	}

	/**
	 * Shows the text centred over (x - offsetX, y - offsetY) in the anchor's window, its bottom a
	 * little above that point.
	 */
	public void showAt(View anchor, CharSequence text, float x, float y, float offsetX, float offsetY) {
		dismissHandler.removeMessages(0);
		setMessage(text);
		int gap = (int) (8 * anchor.getResources().getDisplayMetrics().density);
		lastAnchor = anchor;
		lastX = (int) (x - offsetX) - popup.getWidth() / 2;
		lastY = (int) (y - offsetY) - popup.getHeight() - gap;
		show();
	}

	private void show() {
		if (lastAnchor == null || lastAnchor.getWindowToken() == null)
			return;
		try {
			if (popup.isShowing())
				popup.update(lastX, lastY, popup.getWidth(), popup.getHeight());
			else
				popup.showAtLocation(lastAnchor, Gravity.NO_GRAVITY, lastX, lastY);
		} catch (Exception e) {
		}
	}

	/** Shows the last label again where it was. */
	public void restore() {
		dismissHandler.removeMessages(0);
		show();
	}

	public void hideLabel() {
		dismissHandler.removeMessages(0);
		try {
			popup.dismiss();
		} catch (Exception e) {
		}
	}

	/** Dismisses the label after a short moment, so a quick tap still shows it. */
	public void dismissDelayed() {
		dismissHandler.removeMessages(0);
		dismissHandler.sendEmptyMessageDelayed(0, 300);
	}
}

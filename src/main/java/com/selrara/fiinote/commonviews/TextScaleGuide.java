/*
 * Shows a help panel that types out a message and lets the user pick a text scale. show inflates
 * the panel on first use, sets the size button label and starts the typed text. The size button
 * opens a seek bar popup whose steps are the indexes of textScalePercents. hide fades and grows
 * the panel away, and hideImmediately hides it at once. Both stop the typing message first.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.android.AnchoredPopupWindow;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class TextScaleGuide {

	/**
	 * The percents and labels are parallel arrays. Label 0 is filled from a string resource when
	 * the popup opens.
	 */
	static final int[] textScalePercents = {100, 110, 115, 120, 125};
	static final String[] textScaleLabels = {null, "+ 10%", "+ 15%", "+ 20%", "+ 25%"};

	public ScrollGuideLayout guideLayout;
	
	Activity activity;
	Handler typeHandler = new TypewriterHandler(this);
	TextView guideText;
	CharSequence guideMessage;
	int guideIndex;
	
	private Button okButton;
	View sizeButton;
	
	int textScale;
	
	public static int computeScalePercent(DisplayMetrics metrics) {
		// Shortest screen side scaled to a 320-unit reference. For example, 1080 px at density2 3
		// gives 112. The loop checks 125, 120 and 115, which are all too big, then returns 110.
		// Index 0 is never tested, so 100 comes only from the fallback.
		int dpi = (int)(Math.min(metrics.widthPixels, metrics.heightPixels) * 100 / AppSettings.density2 / 320f);
		for (int i = textScalePercents.length - 1; i > 0; i--) {
			if (textScalePercents[i] <= dpi) {
				return textScalePercents[i];
			}
		}
		return 100;
	}
	
	static int indexOfScale(int scale) {
		// A scale not in the table maps to the last index, 125%.
		int index = textScalePercents.length - 1;
		for (int i = 0; i < textScalePercents.length; i++) {
			if (scale == textScalePercents[i]) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * No bounds check, so index must be 0 to 4.
	 */
	static int percentAt(int index) {
		return textScalePercents[index];
	}
	
	// Shows the text size slider below the given view
	static void showTextSizePopup(TextScaleGuide guide, View anchor) {
		Context context = anchor.getContext();
		// Inflate the popup at the chosen scale, then restore the stored one
		int savedScale = AppSettings.getInstance(context).dpiScale;
		AppSettings.getInstance(context).dpiScale = guide.textScale;
		View popupView = ViewInflater.inflate(context, R.layout.hwclock_popup);
		AppSettings.getInstance(context).dpiScale = savedScale;
		textScaleLabels[0] = context.getString(R.string.set_write_std);
		TextView scaleText = (TextView) popupView.findViewById(R.id.hw_write_speed_txt);
		SeekBar scaleBar = (SeekBar) popupView.findViewById(R.id.hw_write_speed);
		int index = indexOfScale(guide.textScale);
		// The seek bar progress is the table index, so the listener maps positions straight back
		// through the same arrays.
		scaleBar.setProgress(index);
		scaleText.setText(textScaleLabels[index]);
		scaleText.setSelected(true);
		scaleText.setTextColor(Paints.colorFg);
		scaleBar.setOnSeekBarChangeListener(new TextScaleSeekListener(guide, scaleText, context));
		PopupWindow window = new AnchoredPopupWindow(popupView, (int) (AppSettings.density * 158.0f),
				(int) (80.0f * AppSettings.density), true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		// Centers the 158 dp popup under the anchor. With an anchor of 200 px at density 2, the x
		// offset is (200 - 316) / 2 = -58.
		window.showAsDropDown(anchor, (int) ((anchor.getWidth() - AppSettings.density * 158.0f) / 2.0f), 0);
	}
	
	public TextScaleGuide(Activity activity) {
		this.activity = activity;
	}
	
	public final void show() {
		String message = activity.getString(R.string.help_dpi);

		textScale = AppSettings.getInstance(activity).dpiScale;

		// The stub is inflated and the views looked up only on the first show. Later calls reuse
		// the stored views and listeners.
		if (guideLayout == null && this.guideLayout == null) {
			ViewInflater.inflate((ViewStub) activity
					.findViewById(R.id.guide_window_stub), R.layout.guide_window);
			this.guideLayout = (ScrollGuideLayout) activity
					.findViewById(R.id.guide_window);

			guideText = (TextView) this.activity.findViewById(R.id.guide_text);
			guideText.setMovementMethod(new ScrollingMovementMethod());
			
			sizeButton = activity.findViewById(R.id.guide_text_size);
			sizeButton.setOnClickListener(new ToolbarClickListener(this));
			
			this.okButton = (Button) this.activity.findViewById(R.id.guide_ok);
			
		}
	
		int index = indexOfScale(textScale);
		
		((Button)sizeButton).setText(index == 0 ? activity.getString(R.string.text_size) : textScaleLabels[index]);
		sizeButton.setVisibility(View.VISIBLE);
		
		okButton.setText(android.R.string.ok);

		guideLayout.show(activity instanceof FiiNote ? new NoteRefreshTask(this) : null);
			
		guideText.setText("");
		// The text starts with its first character shown, and message 1 goes to typeHandler after
		// 70 ms. Both hide methods remove that pending message.
		guideIndex = 1;
		guideMessage = message;
		guideText.setText(guideMessage.subSequence(0, guideIndex));
		this.typeHandler.sendEmptyMessageDelayed(1, 70);

		// Converts the scaled size to sp. For example, 16 × density2 3 × 110 / 100 / spDensity 3
		// gives 17.6.
		guideText.setTextSize(16.0f * AppSettings.density2 * textScale / 100 / AppSettings.spDensity);

		TextSizeClickListener clickListener = new TextSizeClickListener(this);
		okButton.setOnClickListener(clickListener);
	}
	
	public final boolean isShowing() {
		return guideLayout != null && guideLayout.getVisibility() == View.VISIBLE;
	}
	
	public final void hide() {
		if (isShowing()) {
			typeHandler.removeMessages(1);
			AnimationSet animationSet = new AnimationSet(false);
			Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
			animation.setDuration(800);
			animationSet.addAnimation(animation);

			// Doubles the panel's size around its center while it fades over the same 800 ms.
			Animation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
				guideLayout.getWidth()/2,guideLayout.getHeight()/2);
			scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			scaleAnimation.setDuration(800);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setDuration(800);
			
			guideLayout.startAnimation(animationSet);
			// The panel turns invisible at once, so isShowing returns false during the animation
			// and a second hide call does nothing.
			guideLayout.setVisibility(View.INVISIBLE);
			animation.setAnimationListener(new AnimationEndListener(this));
		}
	}
	
	public final void hideImmediately() {
		if (isShowing()) {
			typeHandler.removeMessages(1);
			
			// The refresh callback is passed only when the activity is the note editor, and
			// otherwise null.
			guideLayout.hide(activity instanceof FiiNote ? new NoteRefreshRunnable(this) : null);
		}
	}
}

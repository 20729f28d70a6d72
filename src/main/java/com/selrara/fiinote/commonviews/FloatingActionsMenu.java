/*
 * Lays out a main round button, a hint label above it, and every other child as an action button
 * stacked away from it, and animates between collapsed and expanded. onLayout puts each button at
 * its expanded place, then, while collapsed, moves it by translation onto the main button with
 * alpha 0, and gives both offsets to the slide animators in its layout params. expand and collapse
 * flip the expanded flag, cancel the opposite set and start their own, which turns the main button
 * between 0 and 135 degrees. The flag also sets the container's clickability and is kept across
 * instance-state saves.
 */
package com.selrara.fiinote.commonviews;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.selrara.fiinote.android.animation.PropertyAnimator;
import com.selrara.fiinote.browser.RoundButton;
import com.gartabex.freenote.R;

/**
 * A round main button that expands its child buttons in a column (expandDirection 0 up, 1 down) or
 * a row (2 left, 3 right); the children fade and slide out of the main button.
 */
public class FloatingActionsMenu extends ViewGroup {

	public static final class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		boolean expanded;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in, byte unused) {
			super(in);
			// The flag is stored as an int, 1 for expanded and 0 otherwise.
			expanded = in.readInt() == 1;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(expanded ? 1 : 0);
		}
	}

	/** The main button; show() pops it in. */
	public static final class MainButton extends RoundButton {
		MainButton(Context context) {
			super(context);
		}

		public final void show() {
			// Only a hidden button pops; one already visible stays as it is with no animation.
			if (getVisibility() != VISIBLE) {
				setVisibility(VISIBLE);
				// Scales from 0 to full size around its own centre.
				ScaleAnimation pop = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				pop.setDuration(200);
				startAnimation(pop);
			}
		}
	}

	/**
	 * Overshoot makes the opening turn swing past 135 degrees before settling.
	 */
	static final TimeInterpolator expandInterpolator = new OvershootInterpolator();
	static final TimeInterpolator collapseInterpolator = new DecelerateInterpolator(3f);
	static final TimeInterpolator alphaExpandInterpolator = new DecelerateInterpolator();
	private static final long ANIMATION_DURATION = 300;

	/**
	 * Fixed at 0, so the vertical branches with upward stacking are the ones taken.
	 */
	final int expandDirection = 0;
	/**
	 * An AnimatorSet's duration applies to every animation played in it.
	 */
	final AnimatorSet expandAnimation = new AnimatorSet().setDuration(ANIMATION_DURATION);
	final AnimatorSet collapseAnimation = new AnimatorSet().setDuration(ANIMATION_DURATION);
	public final MainButton mainButton;
	/** The button that a drag up from the main button arms; the first child button. */
	View quickAction;
	final TextView quickHint;
	View.OnClickListener clickListener;
	boolean expanded;
	private final PropertyAnimator rotateOpen, rotateClose;
	private final int spacing;
	private boolean alignLeft;
	private View container;

	public FloatingActionsMenu(Context context) {
		this(context, null);
	}

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// 12 dp between buttons and a 56 dp main button, for example 24 px and 112 px at a density
		// of 2.
		spacing = (int) (12 * density);
		mainButton = new MainButton(context);
		mainButton.setOnTouchListener(new FabTouchListener(this));
		addView(mainButton, new ViewGroup.LayoutParams((int) (56 * density), (int) (56 * density)));
		quickHint = new TextView(context);
		quickHint.setVisibility(GONE);
		quickHint.setBackgroundColor(0xc0000000);
		quickHint.setTextColor(0xffffffff);
		quickHint.setPadding((int) (8 * density), (int) (4 * density), (int) (8 * density), (int) (4 * density));
		addView(quickHint, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// PropertyAnimator reaches the main button's setRotation(float) through reflection.
		rotateOpen = PropertyAnimator.ofFloat(mainButton, "rotation", new float[] { 0, 135 });
		rotateOpen.setInterpolator(expandInterpolator);
		rotateClose = PropertyAnimator.ofFloat(mainButton, "rotation", new float[] { 135, 0 });
		rotateClose.setInterpolator(collapseInterpolator);
		expandAnimation.play(rotateOpen);
		collapseAnimation.play(rotateClose);
	}

	private boolean isButton(View child) {
		// Any child other than these two counts as an action button.
		return child != mainButton && child != quickHint;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The main button is drawn last, over the children that slide out of it.
		bringChildToFront(quickHint);
		// Moving the main button to the front last gives it the highest index, so it is drawn
		// after everything else.
		bringChildToFront(mainButton);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Each child gets a FabChildLayoutParams, which the cast in onLayout depends on.
		return new FabChildLayoutParams(this, super.generateLayoutParams(attrs));
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new FabChildLayoutParams(this, p);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new FabChildLayoutParams(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With density 1, two 40 px buttons and the 56 px main button give 40 + 12 + 40 + 12 + 56
		// = 160 along the stack, plus the hint's height.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		boolean vertical = expandDirection < 2;
		int along = 0, across = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == quickHint || child.getVisibility() == GONE)
				continue;
			int a = vertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
			int c = vertical ? child.getMeasuredWidth() : child.getMeasuredHeight();
			along += a + (along > 0 ? spacing : 0);
			across = Math.max(across, c);
		}
		// Room above the main button for the hint.
		along += quickHint.getMeasuredHeight();
		// The stack length becomes the height when vertical and the width otherwise.
		setMeasuredDimension(resolveSize(vertical ? across : along, widthMeasureSpec),
				resolveSize(vertical ? along : across, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		boolean vertical = expandDirection < 2;
		int mw = mainButton.getMeasuredWidth(), mh = mainButton.getMeasuredHeight();
		int mx = vertical ? (alignLeft ? 0 : width - mw) : (expandDirection == 2 ? width - mw : 0);
		// Upward opening puts the main button at the bottom edge.
		int my = vertical ? (expandDirection == 0 ? height - mh : 0) : (height - mh) / 2;
		mainButton.layout(mx, my, mx + mw, my + mh);
		int hw = quickHint.getMeasuredWidth(), hh = quickHint.getMeasuredHeight();
		int hx = alignLeft ? 0 : width - hw;
		// The hint sits right on top of the main button, against the same side.
		quickHint.layout(hx, my - hh, hx + hw, my);
		// Each child is placed one step further from the main button; collapsed, it sits on it.
		int next = vertical ? (expandDirection == 0 ? my - spacing : my + mh + spacing)
				: (expandDirection == 2 ? mx - spacing : mx + mw + spacing);
		// Going from the last index back, the highest-indexed button is placed closest to the main
		// button.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (!isButton(child) || child.getVisibility() == GONE)
				continue;
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			int cx, cy;
			if (vertical) {
				cx = mx + (mw - cw) / 2;
				// Upward, each button's bottom is at next; for example my 128, spacing 12 and
				// height 40 give next 116, cy 76, and the following next 64.
				cy = expandDirection == 0 ? next - ch : next;
				next = expandDirection == 0 ? cy - spacing : cy + ch + spacing;
			} else {
				cy = my + (mh - ch) / 2;
				cx = expandDirection == 2 ? next - cw : next;
				next = expandDirection == 2 ? cx - spacing : cx + cw + spacing;
			}
			child.layout(cx, cy, cx + cw, cy + ch);
			// The shift that moves the button onto the main button's top edge, 128 − 76 = 52 in
			// that example; 0 keeps it at its laid-out place.
			float collapsedOffset = vertical ? my - cy : mx - cx;
			float expandedOffset = 0;
			if (vertical)
				child.setTranslationY(expanded ? expandedOffset : collapsedOffset);
			else
				child.setTranslationX(expanded ? expandedOffset : collapsedOffset);
			child.setAlpha(expanded ? 1 : 0);
			FabChildLayoutParams params = (FabChildLayoutParams) child.getLayoutParams();
			// Both slide animators get fresh offsets on every layout, because the places change
			// with size and alignment.
			params.slideOut.setFloatValues(expandedOffset, collapsedOffset);
			params.slideIn.setFloatValues(collapsedOffset, expandedOffset);
			params.attachView(child);
		}
	}

	/** Wires the child buttons once they are set up: the first is the quick action. */
	public final void initButtons() {
		// Cleared first, so a second call chooses again by the current child order.
		quickAction = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isButton(child)) {
				if (quickAction == null)
					quickAction = child;
				child.setClickable(true);
			}
		}
		// Without a RoundButton as quick action, the hint keeps whatever text it had.
		if (quickAction instanceof RoundButton)
			quickHint.setText(((RoundButton) quickAction).getText());
		requestLayout();
	}

	public final void setButtonColor(int color) {
		// The main button is a RoundButton too, so it takes the colour as well.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof RoundButton)
				((RoundButton) getChildAt(i)).setColor(color);
		}
	}

	/** The bar the menu lies in; its tips view closes an open menu or hides itself. */
	public final void setContainer(View container) {
		this.container = container;
		View tips = container.findViewById(R.id.multiple_actions_tips);
		// A container with no such view gets no listener.
		if (tips != null)
			tips.setOnClickListener(new FabClickListener(this));
	}

	/** The listener a tap on the collapsed main button calls; without one the tap expands. */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// The listener is only stored here; no click listener is registered on the view itself.
		clickListener = listener;
	}

	public final void setAlignLeft(boolean alignLeft) {
		this.alignLeft = alignLeft;
		requestLayout();
	}

	/** While the main button is held with a quick action ready, it shows turned a little. */
	final void setTouchPreview(boolean preview) {
		// While expanded the rotation is left to the animators.
		if (!expanded)
			mainButton.setRotation(preview ? 45 : 0);
	}

	public final boolean isExpanded() {
		return expanded;
	}

	public final void toggle() {
		if (expanded)
			collapse();
		else
			expand();
	}

	public final void expand() {
		if (!expanded) {
			expanded = true;
			// Cancelling the opposite set first keeps the two sets from driving the rotation at
			// once.
			collapseAnimation.cancel();
			expandAnimation.start();
			if (container != null)
				container.setClickable(true);
		}
	}

	public final void collapse() {
		if (expanded) {
			expanded = false;
			expandAnimation.cancel();
			collapseAnimation.start();
			if (container != null)
				container.setClickable(false);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.expanded = expanded;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state this class saved.
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		expanded = saved.expanded;
		// The end angle is set directly, with no animation.
		mainButton.setRotation(expanded ? 135 : 0);
		// The new layout sets each child's translation and alpha to match the restored flag.
		requestLayout();
	}
}

package android.support.v4.view;

import android.view.View;

/**
 * Stand-in: the short name under which the app's pager adapters extend the support library's
 * PagerAdapter (com.google.android:support-v4). Positions are handed to a(int) / b(int), which add
 * and remove the page views themselves.
 */
public abstract class aa extends PagerAdapter {

	/** Page count. */
	public abstract int a();

	/** Whether the view is the page object. */
	public abstract boolean a(View view, Object object);

	/** Adds the page at position and returns its object. */
	public abstract Object a(int position);

	/** Removes the page at position. */
	public abstract void b(int position);

	/** Position of a page object, or POSITION_NONE (-2) when it is gone. */
	public int a(Object object) {
		return POSITION_UNCHANGED;
	}

	@Override
	public final int getCount() {
		return a();
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return a(view, object);
	}

	@Override
	public final Object instantiateItem(View container, int position) {
		return a(position);
	}

	@Override
	public final void destroyItem(View container, int position, Object object) {
		b(position);
	}

	@Override
	public final int getItemPosition(Object object) {
		return a(object);
	}
}

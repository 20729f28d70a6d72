package android.support.v4.view;

/**
 * Stand-in: the short name under which the app's page listeners implement the support library's
 * ViewPager.OnPageChangeListener; a(int) gets the scroll state (0 idle, 1 dragging, 2 settling).
 */
public interface ba extends ViewPager.OnPageChangeListener {

	void a(int state);

	@Override
	default void onPageScrollStateChanged(int state) {
		a(state);
	}

	@Override
	default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	default void onPageSelected(int position) {
	}
}

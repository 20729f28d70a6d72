/*
 * Inflates the alarm settings layout with no parent or activity, runs AlarmSetTheme over it, and
 * checks a text colour the theme sets and the type of a view the code casts.
 */
package com.gartabex.freenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.theme.AlarmSetTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** The alarm settings panel inflates with the views its theme and scaler cast. */
	@Test
	public void alarmSetInflatesWithTheViewsItsThemeCasts() {
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.alarm_set, null);
		new AlarmSetTheme().apply(root, R.layout.alarm_set);
		TextView info = (TextView) root.findViewById(R.id.set_alarm_info2);
		// 0xFF000000 is opaque black: alpha FF, then red, green and blue each 00.
		assertEquals(0xFF000000, info.getCurrentTextColor());
		// If this view were another type, the cast made on it would throw a ClassCastException.
		assertTrue(root.findViewById(R.id.id8001) instanceof ScrollView);
	}
}

package com.selrara.fiinote.layout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewInflaterTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void restoreScale() {
		AppSettings.getInstance(context).dpiScale = 100;
	}

	@Test
	public void adjusterSizesTheLayoutByTheDpiScale() {
		AppSettings.getInstance(context).dpiScale = 150;
		float density = AppSettings.density;
		View root = ViewInflater.inflate(context, R.layout.dlg_lock);
		// dlg_lock's adjuster pads its box by 10 at the scaled density.
		assertEquals((int) (AppSettings.density2 * 1.5f * 10), root.findViewById(R.id.id8057).getPaddingLeft());
		assertEquals(density, AppSettings.density, 0f);
	}
}

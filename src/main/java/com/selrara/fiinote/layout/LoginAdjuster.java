/*
 * Scales the dlg_login dialog. Its container gets 10 dp padding on three sides and none at the
 * bottom, and the account and password fields get 16-unit text. The two full-width 38 dp text rows
 * below get 14-unit text. As in the other adjusters, pixel figures are density times a dp count,
 * truncated by the int cast.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class LoginAdjuster implements LayoutAdjuster {
	@Override
	public final void adjust(View dialogView, int layoutId) {
		if (layoutId == R.layout.dlg_login) {
			LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.id8057);
			int pad = (int) (AppSettings.density * 10);
			// Bottom padding is zero; the last row carries its own 5 dp bottom margin instead.
			ll.setPadding(pad, pad, pad, 0);

			EditText et = (EditText) dialogView.findViewById(R.id.account);
			// Only the text size changes for the account field; the password field below also gets
			// a 10 dp gap above it.
			et.setTextSize(AppSettings.density * 16 / AppSettings.spDensity);
			et = (EditText) dialogView.findViewById(R.id.password);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) et.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.topMargin = (int) (AppSettings.density * 10);
			et.setLayoutParams(lp);
			et.setTextSize(AppSettings.density * 16 / AppSettings.spDensity);

			TextView tv = (TextView) dialogView.findViewById(R.id.reg);
			lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Fixed 38 dp height; density 1.5 gives (int)57.0 = 57 pixels.
			lp.height = (int) (AppSettings.density * 38);
			lp.topMargin = (int) (AppSettings.density * 5);
			tv.setLayoutParams(lp);
			tv.setTextSize(AppSettings.density * 14 / AppSettings.spDensity);

			tv = (TextView) dialogView.findViewById(R.id.forget);
			lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height = (int) (AppSettings.density * 38);
			// Mirrors the 5 dp top margin on the row above, so the pair sits between equal gaps.
			lp.bottomMargin = (int) (AppSettings.density * 5);
			tv.setLayoutParams(lp);
			tv.setTextSize(AppSettings.density * 14 / AppSettings.spDensity);
		}
	}
}

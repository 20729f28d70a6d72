package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the camera barcode scanner screen (a device job, not rebuilt): it shows the
 * caller's PROMPT_MESSAGE and, having no camera scanner, always answers RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		TextView prompt = new TextView(this);
		prompt.setGravity(Gravity.CENTER);
		prompt.setText(getIntent().getStringExtra("PROMPT_MESSAGE"));
		setContentView(prompt);
	}
}

package com.gartabex.freenote.control;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.gartabex.freenote.R;

/**
 * A background button: the built-in ones are marked and taken on OK; "gallery" picks a picture from
 * the gallery and "bg_t6" one from a file, tiled or not (requests 11/7 and 12/6).
 */
final class BgClickListener implements View.OnClickListener {
	private final BgDialog dialog;

	BgClickListener(BgDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.resetButtonBackgrounds();
		dialog.bgType = v.getId();
		v.setBackgroundColor(0xff80c0ff);
		if (v.getId() == R.id.gallery) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try {
				dialog.activity.startActivityForResult(intent, dialog.tileMode ? 11 : 7);
			} catch (Exception e) {
				Toast.makeText(dialog.activity, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == R.id.bg_t6) {
			BgOtherLocationListener.pickFile(dialog.activity, dialog.tileMode);
		}
	}
}

/*
 * Scans the view's current item for a QR code off the UI thread. When one decodes, its text is
 * stored in view.lastPath and a barcode entry is added to the context menu. The bitmap is looked
 * up in BitmapCache by the item's title. A missing item, title or bitmap, or any decoding error,
 * yields false.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.util.ItemRenderer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.android.k;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.gartabex.freenote.R;

import java.util.HashMap;
import java.util.Map;

final class BarcodeDecodeTask extends AsyncTask {
	final PicView view;
	BarcodeDecodeTask(PicView view) {
		this.view = view;
	}

	private Boolean decodeBarcode() {
		boolean found = false;
		final ItemRenderer item = view.currentItem;
		if (item != null) {
			String title = item.getTitle();
			if (title == null)
				return false;
			// Any Throwable, including a failure when no code is present, is swallowed, so the
			// task ends with false.
			try {
				Bitmap bitmap = BitmapCache.INSTANCE.getBitmap(title);
				if (bitmap == null)
					return false;
				final Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
				// This hint asks ZXing to read the payload as UTF-8 text.
				hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
				k source = new k(
						bitmap);
				BinaryBitmap binaryBmp = new BinaryBitmap(
						new HybridBinarizer(source));
				QRCodeReader reader = new QRCodeReader();
				Result result = reader.decode(binaryBmp, hints);
				if (result != null) {
					view.lastPath = result.getText();
					return true;
				}
			} catch (Throwable ex) {
			}
		}
		return found;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return decodeBarcode();
	}

	@Override
	protected void onPostExecute(Object isfound) {
		// The menu entry is skipped if the task was cancelled, the menu is gone, or no code was
		// found; 35 is the id given to the added item.
		if (isCancelled() || view.contextMenu == null
				|| isfound == null || !(Boolean) isfound)
			return;
		view.contextMenu.add(0, 35, 0, R.string.barcode);
	}
}

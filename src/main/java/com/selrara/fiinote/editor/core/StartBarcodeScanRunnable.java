/*
 * Creates a BarcodeDecodeTask, stores it in view.renderTask in place of any earlier one, and
 * starts it through CommonUtils.executeTask with an empty argument array.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.util.CommonUtils;

final class StartBarcodeScanRunnable implements Runnable{

	final PicView view;
	StartBarcodeScanRunnable(PicView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.renderTask = new BarcodeDecodeTask(view);
		CommonUtils.executeTask(view.renderTask, new Boolean[]{});
	}
}

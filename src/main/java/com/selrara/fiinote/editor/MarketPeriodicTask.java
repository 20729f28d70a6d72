package com.selrara.fiinote.editor;

import android.graphics.Bitmap;

import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.selrara.fiinote.editor.core.ThumbnailTask;

import java.io.File;

/**
 * Renders the thumbnail of a template file into the "thumbnail" folder beside it, then has the
 * market rebuild its grid.
 */
final class MarketPeriodicTask extends ThumbnailTask {
	final TemplateMarket market;
	final String path;

	MarketPeriodicTask(TemplateMarket market, String path) {
		super(0, path);
		this.market = market;
		this.path = path;
	}

	@Override
	public final void execute() {
		File source = new File(path);
		File dir = new File(source.getParentFile(), "thumbnail");
		dir.mkdirs();
		File dest = new File(dir, source.getName() + ".jpg");
		// Thumbnails are 140dp wide, the width of a landscape tile.
		int size = (int) (140 * com.selrara.fiinote.config.AppSettings.density2);
		if (ThumbnailCache.renderPdfFile(path, size, dest, market.paint, Bitmap.Config.RGB_565, 1.0f) != null) {
			market.handler.sendEmptyMessage(0);
		}
	}
}

/*
 * Background task behind startPreview. It picks the configured charset, or the platform default
 * when none is set, and asks the exporter for a preview. On the result side it shows the preview
 * file in a PreviewDialog or, when nothing was written, a nothing-exported toast.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

import java.nio.charset.Charset;

final class PreviewTask implements Task {
	final NoteExporter exporter;
	final Activity activity;

	PreviewTask(NoteExporter exporter, Activity activity) {
		this.exporter = exporter;
		this.activity = activity;
	}

	@Override
	public final Object run() {
		String charset = AppSettings.getInstance(null).charset == null 
			? Charset.defaultCharset().name() : AppSettings.getInstance(null).charset;
		
		// asHtml is false here, so this first preview is always plain text.
		return exporter.startExport(false, false, true, 0, 0, charset, false, true, false, 0, 0);
	}

	@Override
	public final void onResult(Object result) {
		ExportResult exportResult = (ExportResult)result;
		if (exportResult == null) {
			Toast.makeText(activity, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
		} else {
			new PreviewDialog(activity, exportResult.path, exporter, 1, 1, 0, 0).show13();
		}
	}
}

/*
 * Renders notes into page images and asks an external app to assemble them into a PDF. run
 * allocates one bitmap on the exporter at the padded page size, empties the temp import directory,
 * then resolves and optionally sorts the note entries. It calls addPagesWithoutFooters for each
 * loadable note, and the bitmap is recycled however run ends. onResult reads exporter.pagePaths,
 * pageNumbers and the bitmap size and packs them into intent extras with a page size in points. It
 * then starts an activity for the File2PDF action. The exporter therefore has to keep those lists
 * and sizes from run until onResult.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

final class PdfLaunchTask implements Task{//渲染页面图片后交给FiiPDF合成PDF

	final float scale;
	final PdfExporter exporter;
	final boolean sorted;
	final int layoutMode;
	final boolean showBorders,showHeaders,showFooters,showGrid;
	final Activity activity;
	final TaskProgressDialog progress;
	final String[] paths;
	final NotebookManager resolver;
	/**
	 * May be null; onResult then uses a timestamped temp file and sets the print flag.
	 */
	final File outputFile;

	PdfLaunchTask(PdfExporter exporter,float scale,int layoutMode,String[] paths,NotebookManager resolver,TaskProgressDialog progress,boolean sorted,
			Activity activity,boolean showBorders,boolean showHeaders,boolean showFooters,boolean showGrid,File outputFile) {
		this.scale = scale;
		this.exporter = exporter;
		this.layoutMode = layoutMode;
		this.paths = paths;
		this.resolver = resolver;
		this.progress = progress;
		this.sorted = sorted;
		this.activity = activity;
		this.showBorders = showBorders;
		this.showHeaders = showHeaders;
		this.showFooters = showFooters;
		this.showGrid = showGrid;
		this.outputFile = outputFile;
	}


	private Boolean run_(){
		exporter.bitmapWidth = (int) (exporter.pageWidth*exporter.scale);
		exporter.bitmapHeight = (int) (exporter.bitmapWidth*scale);
		exporter.bitmapWidth += layoutMode==1?(20*AppSettings.density*2):(AppSettings.defaultFontSize*2);
		exporter.bitmapHeight += layoutMode==1?(20*AppSettings.density*2):(AppSettings.defaultFontSize*2);
		exporter.pixelArea = exporter.bitmapWidth*exporter.bitmapHeight;
		// The single bitmap is reused for every note in this run; if allocation fails the task
		// returns false, shown as the out-of-memory toast.
		exporter.bitmap = PdfExporter.createBitmap(exporter.bitmapWidth,exporter.bitmapHeight);
		if(exporter.bitmap==null)return false;
		File tempFile = new File(PathUtils.getTempFile()+"/import/");
		// The import directory is deleted and recreated so it starts empty for this run.
		CommonUtils.deleteFileTree(tempFile);
		tempFile.mkdirs();
		CommonUtils.createNoMedia(PathUtils.getTempFile());
		try{
			NoteEntry[] files = new NoteEntry[paths.length];
			final String[] notebookSortPaths = paths;
			int validCount=0;
			NoteEntry entry = null;
			for(String notebookSortPath:notebookSortPaths){
				entry = resolver==null?NoteRegistry.findNoteWithFallback(notebookSortPath,null, false):resolver.getPage(notebookSortPath);
				if(entry==null){
					// Progress advances only when more than one path is given, both here and for
					// processed entries below.
					if(paths.length>1)progress.incrementProgressBy(1);
					continue;
				}
				files[validCount++]= entry;
			}
			if(sorted)Arrays.sort(files,0,validCount,NoteEntry.byTime);
			for(int i=0;i<validCount;i++){
				if(paths.length>1)progress.incrementProgressBy(1);
				entry = files[i];
				NoteDocument sxn = NoteDocument.loadNote(entry, -1, false);
				if(sxn==null||sxn.encoded)continue;
				else{
					// A false return aborts the whole export at once, and onResult then shows the
					// error toast.
					if(!PdfExporter.addPagesWithoutFooters(exporter,activity,sxn,entry,showBorders,showHeaders,showFooters,showGrid,layoutMode)) {
						return false;
					}
				}
			}
			// Reaching here counts as success even if some notes were skipped as missing or
			// encoded.
			return Boolean.TRUE;
		}finally{
			// Runs on every exit, including the early false returns and thrown exceptions, so the
			// large bitmap is released before onResult.
			if(exporter.bitmap!=null) {
				exporter.bitmap.recycle();
				exporter.bitmap = null;
			}
		}
	}

	@Override
	public Object run() {
		return run_();
	}


	@Override
	public void onResult(Object result) {
		Boolean bl = (Boolean)result;
		if(bl==null||!bl)
			Toast.makeText(activity, R.string.prompt_out_of_memory,Toast.LENGTH_LONG).show();
		else {
			// run can succeed without adding any page, e.g. when every note was encoded, so an
			// empty list gets its own message.
			if(exporter.pagePaths.isEmpty())
				Toast.makeText(activity, R.string.prompt_exported_nothing, Toast.LENGTH_LONG).show();
			else {
				Context context = activity;
				ArrayList<String> filePaths = exporter.pagePaths;
				// The page numbers are sent under the extra key paperColor.
				ArrayList<Integer> paperColor = exporter.pageNumbers;
				File outputFile = this.outputFile;
				int bitmapWidth = exporter.bitmapWidth;
				int bitmapHeight = exporter.bitmapHeight;
				Intent intent = new Intent("com.selrara.action.File2PDF");
				Bundle bundle = new Bundle();
				// Page width and height in the bundle are the bitmap pixel size multiplied by this
				// factor, so each page keeps the proportions of its rendered image.
				float dpi = 72f/AppSettings.paperSizes[2]*8.5f;
				bundle.putFloat("pageWidth",(float)bitmapWidth*dpi);
				bundle.putFloat("pageHeight",(float)bitmapHeight*dpi);
				// Zero margins let each image fill its whole page.
				bundle.putFloat("marginLeft", 0);
				bundle.putFloat("marginRight", 0);
				bundle.putFloat("marginTop", 0);
				bundle.putFloat("marginBottom", 0);
				if(outputFile == null) {
					//未指定输出文件时写入临时目录并打印
					outputFile = new File(new StringBuilder().append(PathUtils.getTempFile()).append("/").append(System.currentTimeMillis()).append(".pdf").toString());
					outputFile.getParentFile().mkdirs();
					CommonUtils.createNoMedia(PathUtils.getTempFile());
					bundle.putBoolean("print",true);
				}
				// These key names are what the receiving app reads, so renaming any of them breaks
				// the hand-off.
				bundle.putString("pdfPath",outputFile.getAbsolutePath());
				bundle.putStringArrayList("filePath",filePaths);
				bundle.putIntegerArrayList("paperColor",paperColor);
				bundle.putInt("compressLevel",5);
				intent.putExtras(bundle);
				try {
					// startActivity throws when no app handles the action, and the catch then
					// prompts the user to install the needed app.
					context.startActivity(intent);
				} catch (Exception e) {
					DialogUtils.showNeedAppPrompt(context,"FiiPDF","com.selrara.fiipdf","FiiPdf.apk");
				}
			}
		}
	}
}

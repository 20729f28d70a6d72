/*
 * Shows the page-template screen and hands the chosen result back to the FiiNote editor. The
 * static entry points openMarket and launchFrom start this activity and pass the current BgView
 * colours as extras, which onCreate reads back. openMarket first runs a TemplateDownloadTask into
 * a temp zip when the market folder is missing or empty. onCreate builds a portrait list (built-in
 * templates plus sorted PDFs) and a landscape list (PDFs only) from the GTD folder. populateGrid
 * then sizes the columns from the screen width and passes both lists to TemplateGridAdapter.
 * Leaving goes through openSection or createNote, which release caches via refresh2, start FiiNote
 * and finish this activity.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.LayoutSpec;
import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.global.FolderUtils;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.global.storage.importer.PageImporter;
import com.selrara.fiinote.theme.ThemeUtil;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TemplateMarket extends Activity implements Refreshable{
	ListView gridView;
	Handler handler = new MarketRefreshHandler(this);
	Paint paint = new Paint();
	File templateDir;
	private NoteMeta templates[];
	private CharSequence portNames[],landNames[];
	
	final void populateGrid(){
		// displayWidth is set in onCreate before the first call; while it is still 0, no adapter
		// is built.
		if (AppSettings.displayWidth ==0){
			return;
		}
		// Column count is how many cells of 140 dp plus 20 dp spacing fit across the width, scaled
		// by density2, and the next line does the same for 210 dp cells. Example: width 1080 and
		// density2 3 give 1080/480 = 2 landscape columns and 1080/690 = 1 portrait column.
		int lands = (int)(AppSettings.displayWidth/(140*AppSettings.density2+20*AppSettings.density2)); //最大多列数目
		int ports = (int)(AppSettings.displayWidth/(210*AppSettings.density2+20*AppSettings.density2));
		// Pad is the leftover width per column, capped at 15 dp and halved for each side. In the
		// example, (1080-960)/2 = 60 exceeds the 45 px cap, so landPad is 22.5. A count of 0 makes
		// this float division infinite, so the pad also falls to the cap.
		float landPad = Math.min(15*AppSettings.density2,(AppSettings.displayWidth - (140*AppSettings.density2+20*AppSettings.density2) * lands)/lands)/2;
		float portPad = Math.min(15*AppSettings.density2,(AppSettings.displayWidth - (210*AppSettings.density2+20*AppSettings.density2) * ports)/ports)/2;
		TemplateGridAdapter templateAdapter = new TemplateGridAdapter(this, 
				portNames, landNames, templates, 
				lands, landPad,
				ports, portPad);
		gridView.setAdapter(templateAdapter);
	}

	public static void openMarket(Activity activity){
		File marketDir = new File(PathUtils.getMarketTemplatePath());
		String lists[] = marketDir.list();
		// list() returns null when the folder does not exist, so a missing folder and an empty one
		// both take the download path.
		if (lists == null || lists.length <=0) {
			TaskProgressDialog dialog = new TaskProgressDialog(activity, R.string.prompt_processing, -1, null);
			OfflineCheckTask checkTask = new OfflineCheckTask(activity, false);
			DialogUtils.setCancelButton(activity, dialog, new ProgressCancelListener(checkTask,dialog));

			File temp = PathUtils.getTempFile();
			temp.mkdirs();
			CommonUtils.createNoMedia(temp);
			// Any zip already at this path is deleted, so the task starts with no file there.
			temp = new File(temp,"tplmarket0.zip");
			temp.delete();

			dialog.setTask(new TemplateDownloadTask(temp,checkTask,activity,marketDir));
			dialog.show();
		}else{
			// Templates are already on disk, so the market opens at once with the slide animation.
			launchFrom(activity,true);
		}
	}

	static void openSection(TemplateMarket market, String section){
		market.refresh2();
		Intent intent = new Intent(market, FiiNote.class);
		intent.putExtra("RUN_SELF",true);
		// The section reaches FiiNote as the host of a fiinote_open URI; only section 20 slides
		// in, and the others switch without animation.
		intent.setData(Uri.parse("fiinote_open://"+section));
		market.startActivity(intent);
		market.finish();
		if (section.equals("20"))market.overridePendingTransition(R.anim.right_to_left, R.anim.a_right_to_left);
		else market.overridePendingTransition(0,0);
	}

	static void createNote(TemplateMarket market, String path, NoteMeta meta){
		String folderPath = AppSettings.currentPath;
		String folder;
		// Uses the open notes folder when the current path is one; otherwise it falls back to the
		// last folder remembered in preferences and builds that folder's path.
		if (FolderUtils.isNotesPath(folderPath)){
			folder = FolderUtils.getFolderName(folderPath);
		}else{
			folder = AppSettings.getPreferences((Context)null).getLastFolder();
			folderPath = "##notes/"+folder;
		}
		NotebookManager notebook = FolderUtils.getNotebook(folderPath);
		// The notebook comes from the path chosen above, but the page goes to ##unfiled when the
		// folder is ##all, is special, or is not in that notebook.
		if ("##all".equals(folder) || FolderUtils.isSpecialFolder(folder) || !notebook.hasFolder(folder))
			folder = "##unfiled";
		AppSettings.needsReload = true;
		AppSettings.setCurrentPath(folderPath, true);
		// A non-null path means a file was picked. It is rendered to a temp JPEG whose longer side
		// matches the screen's longer side, then imported as an image page. A null path creates a
		// page from the template meta instead.
		if (path != null){
			DisplayMetrics mat = market.getResources().getDisplayMetrics();
			int max = Math.max(mat.widthPixels, mat.heightPixels);
			File file = new File(Environment.getExternalStorageDirectory(),"fiinote_temp.jpg");
			// The thumbnail cache is paused for rendering and resumed on each failure return
			// below.
			ThumbnailCache.getInstance().pause();
			int size[] = ThumbnailCache.renderPdfFile(path, max, file, market.paint, Bitmap.Config.ARGB_8888, AppSettings.screenDpi/72.0f);
			if (size == null){
				ThumbnailCache.getInstance().resume();
				Toast.makeText(market, R.string.prompt_restore_err, Toast.LENGTH_LONG).show();
				return;
			}
			String absolutePath = file.getAbsolutePath();
			int width = size[0];
			int height = size[1];
			String pageId = null;
			try {
				// The pdf flag comes from the file extension, compared in lower case.
				pageId = PageImporter.importImage(market, CommonUtils.readFile(absolutePath), notebook, folder,
						System.currentTimeMillis(), path.toLowerCase().endsWith(".pdf"), width, height, 0);
			} catch (IOException e) {
				// a failed import is reported below
			}
			if (pageId == null){
				ThumbnailCache.getInstance().resume();
				Toast.makeText(market, R.string.prompt_restore_err, Toast.LENGTH_LONG).show();
				return;
			}
			AppSettings.setCurrentPage(pageId);
		}else{
			AppSettings.setCurrentPage(notebook.createPage(market, folder, meta.dirName, 0).fileName);
		}
		// Caches are released before the editor is started and this activity is finished.
		market.refresh2();
		Intent intent = new Intent(market, FiiNote.class);
		intent.putExtra("RUN_SELF",true);
		market.startActivity(intent);
		market.finish();
		market.overridePendingTransition(R.anim.right_to_left, R.anim.a_right_to_left);
	}

	/**
	 * Builds one list of display names: the template descriptions first when showGTD is set, then
	 * the .pdf entries of fileList. Only the PDF part is sorted by TemplateNameComparator, and the
	 * template block keeps its order. Example: 7 templates and {b.pdf, x.txt, A.PDF} with showGTD
	 * give 7 template names followed by the two PDFs, sorted within positions 7 to 8.
	 */
	private CharSequence[] buildFileList(CharSequence[] fileList,boolean showGTD){
		CharSequence names[] = new CharSequence[templates.length];
		for (int i=0;i<templates.length;i++)
			names[i] = templates[i].describe(this);

		// With no folder listing, showGTD keeps just the template names; without showGTD the
		// result is empty.
		if (fileList == null){
			if (! showGTD)
				names = new CharSequence[0];
		}else{
			List<CharSequence> list= new LinkedList<CharSequence>();
			for (CharSequence n : fileList)if (n.toString().toLowerCase().endsWith(".pdf")){
				list.add(n);
			}

			if (showGTD){
				// Inserting at index 0 from the last template back keeps the templates in their
				// original order at the front.
				for (int i=templates.length-1;i>=0;i--){
					list.add(0,names[i]);
				}
			}
			
			names = list.toArray(new CharSequence[0]);

			// The sort starts after the template block, so only file names are reordered; an empty
			// list skips the sort.
			if (names.length != 0)
			Arrays.sort(names,
					 showGTD ? templates.length : 0, names.length, new TemplateNameComparator(this));
		}
		
		return names;
	}
	
	static void launchFrom(Activity activity,boolean anim){
		// Before leaving, the caller's return target is pushed on NavigationHelper. For a
		// BrowserActivity this is its own intent, copied by cloneFilter without extras; otherwise
		// it is a FiiNote intent.
		if (activity instanceof Refreshable)((Refreshable)activity).refresh2();
		if (activity instanceof BrowserActivity){
			Intent intent = activity.getIntent();
			if (intent != null)
			NavigationHelper.push(intent.cloneFilter(),2,0);
		}else{
			Intent intent = new Intent(activity, FiiNote.class);
			intent.putExtra("RUN_SELF",true);
			NavigationHelper.push(intent,1,0);
		}
		Intent intent = new Intent(activity, TemplateMarket.class);
		
		// The current BgView state travels as extras so that onCreate can rebuild it after
		// BgView.resetState.
		intent.putExtra("navColor", BgView.currentState.start);
		intent.putExtra("staColor", BgView.currentState.end);
		intent.putExtra("leftColor", BgView.currentState.length);
		intent.putExtra("leftInvert", BgView.currentState.enabled);

		activity.startActivity(intent);
		activity.finish();
		if (anim)activity.overridePendingTransition(R.anim.a_left_to_right, R.anim.left_to_right);
		else activity.overridePendingTransition(0,0);
	}

	@Override
	public final void refresh2() {
		// Releases the thumbnail cache, turns it off and recycles cached bitmaps; onCreate turns
		// the thumbnail cache back on.
		ThumbnailCache.releaseCache();
		ThumbnailCache.enabled = false;
		BitmapCache.INSTANCE.recycleExcept(null,0,null);
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through NavigationHelper instead of the default finish.
		NavigationHelper.navigateBack(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics mat = getResources().getDisplayMetrics();
		// Only the config size is updated here; displayWidth keeps the value set in onCreate.
		AppSettings.configWidth = mat.widthPixels;
		AppSettings.configHeight = mat.heightPixels;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		PathUtils.initDirs(this);
		ThumbnailCache.releaseCache();
		ThumbnailCache.enabled = true;
		BgView.resetState();
		int navColor = getIntent().getIntExtra("navColor", 0);
		int staColor = getIntent().getIntExtra("staColor", 0);
		int leftColor = getIntent().getIntExtra("leftColor", 0);
		boolean leftInvert = getIntent().getBooleanExtra("leftInvert",true);
		// A navColor of 0 means no state was passed, so the reset state stays.
		if (navColor !=0)BgView.applyState(this, new LayoutSpec(navColor,staColor, leftColor, leftInvert));


		// A state with a length uses the White style and has the theme applied to the layout;
		// otherwise the Black style is used.
		LayoutInflater layoutInflater = LayoutInflater.from(BgView.currentState.hasLength()?new ContextThemeWrapper(this, R.style.White):new ContextThemeWrapper(this, R.style.Black));
		View layout = layoutInflater.inflate(R.layout.template_market, null);
		if (BgView.currentState.hasLength())ThemeUtil.applyTheme(layout, R.layout.template_market);
		ViewInflater.adjustLayout(layout, R.layout.template_market);
		setContentView(layout);
		View rootView = findViewById(R.id.tpl_root);
		// When no leftColor was passed, a fixed background colour is used.
		if (leftColor == 0)
			rootView.setBackgroundColor(-15198184);
		else
			rootView.setBackgroundColor(leftColor);
		
		DisplayMetrics mat = getResources().getDisplayMetrics();
		// Both display and config sizes are set here, before populateGrid, which needs a nonzero
		// displayWidth.
		AppSettings.configWidth = AppSettings.displayWidth = mat.widthPixels;
		AppSettings.configHeight = AppSettings.displayHeight = mat.heightPixels;
		
		((TextView)findViewById(R.id.tm_title)).setCompoundDrawablesWithIntrinsicBounds(getResources()
                .getDrawable(ThemeUtil.isLightTheme() ? R.drawable.backhome_b : R.drawable.backhome_w), null, null, null);
		((TextView)findViewById(R.id.tm_title)).setText(getString(R.string.new_page)+" <GTD "+getString(R.string.template)+">");
		
		findViewById(R.id.tm_title).setOnClickListener(new MarketOpenClickListener(this));
		findViewById(R.id.tm_gallery).setOnClickListener(new MarketSection27ClickListener(this));
		findViewById(R.id.tm_option).setOnClickListener(new MarketSection20ClickListener(this));
		
		((Button)findViewById(R.id.tm_pdf)).setText(getString(R.string.file)+"(*.pdf, *.jpg)");
		findViewById(R.id.tm_pdf).setOnClickListener(new MarketSection28ClickListener(this));
		
		this.templateDir = new File(PathUtils.getMarketTemplatePath(),"GTD");
		TemplateManager.getInstance();
		// fillBuiltins fills a 7-slot array, and its length sets how many template names lead the
		// portrait list.
		this.templates = TemplateManager.fillBuiltins(new NoteMeta[7]);
		
		// Portrait lists built-in templates plus PDFs from GTD/port; landscape lists only PDFs
		// from GTD/land.
		this.portNames = buildFileList(new File(templateDir,"port").list(),true);
		this.landNames = buildFileList(new File(templateDir,"land").list(),false);
		
		gridView = (ListView)findViewById(R.id.tm_grid);
		gridView.setOnItemClickListener(null);
		gridView.setOnLongClickListener(null);


		populateGrid();
		
		
		ViewTreeObserver observer = rootView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new MarketLayoutListener(this));
	}
}

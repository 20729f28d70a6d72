/*
 * Shows a notebook's pages, or the results of a typed or flag-coded search, as a list, and routes
 * the user from it into the editor, the calendar, exporters and importers. onCreate reads the
 * launching intent to pick notebookPath and an optional query, builds a PageListAdapter and sets
 * which toolbars are visible. Most later actions rebuild pageAdapter through reloadNotebook,
 * reloadList or refreshList, then repaint through applyTheme and applyIconColors. pageType (-1 for
 * a plain notebook listing), inSearch (selection mode) and pickPromptRes (page-picking mode) are
 * shared by nearly every method and decide which toolbar shows and which store is passed on.
 * Delayed work goes through handler message codes 1, 4, 5 and 6.
 */
package com.selrara.fiinote.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fanli.SearchWindow;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.category.BackEditText;
import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.colorpicker.ColorPickerPanel;
import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.DragSortListView;
import com.selrara.fiinote.commonviews.FloatingMenuController;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.commonviews.LockController;
import com.selrara.fiinote.commonviews.MenuDialogs;
import com.selrara.fiinote.commonviews.PopupMenuAdapter;
import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.commonviews.ScrollListener;
import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.commonviews.TextScaleGuide;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.export.FileExporter;
import com.selrara.fiinote.export.FileLocator;
import com.selrara.fiinote.export.NoteExporter;
import com.selrara.fiinote.export.PageExporter;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.dialogs.FileImporter;
import com.selrara.fiinote.dialogs.ImageImporter;
import com.selrara.fiinote.dialogs.ImageInserter;
import com.selrara.fiinote.dialogs.ImportDialogs;
import com.selrara.fiinote.dialogs.NoteImporter;
import com.selrara.fiinote.restore.BackupManager;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.PasswordDialog2;
import com.selrara.fiinote.dlg.PasswordDialog;
import com.selrara.fiinote.dlg.TextInputDialog;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.topmenu.ActionPopupMenu;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.AlarmPanel;
import com.selrara.fiinote.leftmenu.RecentPagesPanel;
import com.selrara.fiinote.leftmenu.SearchPanel;
import com.selrara.fiinote.net.FileItem;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.pagecache.SearchHelper;
import com.selrara.fiinote.pagecache.TextPageCache;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BrowserActivity extends Activity implements Refreshable
{
	private SimpleTextView titleView;
	public BgView rootView;
	TextView categorySelectText,categoryText;
	LinearLayout secondLine,toolbar3;
	private LinearLayout selectToolbar;
	private TextView selectAllText;
	private TextView infoText;
	private ImageView deleteButton;
	private ImageView highlightButton;
	public ImageView shareButton;
	private ImageView shareButton2;
	private AddBtn addButton;
	private ImageView sortButton;
	private ImageView searchButton;
	/**
	 * Colour derived in applyIconColors from the theme colour, the background and the foreground
	 * paint; static, so it is shared by every instance and read outside this class.
	 */
	public static int titleColor;
	/**
	 * True when the theme colour is dark; applyIconColors then picks the "_b" icon variants and
	 * white text, and the "_w" variants and black text otherwise.
	 */
	public static boolean darkTheme;
	private ImageView otherMenuButton; //其他
	LinearLayout searchToolbar;
	ImageView homeButton,clearSearchButton;
	public SimpleScrollFrameLayout scrollFrame;
	private ImageView otherMenu2Button;
	ListView pageList=null;
	public PageListAdapter pageAdapter;
	PageListAdapter defaultAdapter;
	private CharSequence[] sortOptions;
	BackEditText searchEdit;
	
	/**
	 * Search text left after SearchHelper.stripTypePrefix removes the type prefix; null while a
	 * plain notebook is listed.
	 */
	public String queryText;
	
	/**
	 * -1 means a plain notebook listing built by SearchHelper.buildListItems; any other value
	 * comes from SearchHelper.parseFlagCode or setPageType and selects a search or filter list.
	 */
	public int pageType=-1;
	public String notebookPath;
	public boolean inSearch;
	String highlightPage;
	/**
	 * Set around programmatic setText calls so the search text watcher can skip them; starts true
	 * so text set during onCreate is skipped, and onResume clears it.
	 */
	public boolean ignoreTextChange=true;
	public NoteEntry currentPage;

	public final TextPageCache cache=new TextPageCache();
	public final SearchWindow popupHelper=new SearchWindow(this);
	public final TextScaleGuide drawerHelper=new TextScaleGuide(this);
	public final LockController sliderHelper=new LockController(this);
	public CategoryPanel categoryManager=new CategoryPanel(this);
	final FloatingMenuController dragController=new FloatingMenuController(this);

	/**
	 * Takes message codes 1, 4, 5 and 6 posted and removed by the methods below; a message must be
	 * removed before the adapter it concerns is replaced.
	 */
	public final Handler handler=new BrowserHandler(this);
	
	/**
	 * Static, so it outlives this instance; onResume starts the lock slider only when it is
	 * nonzero and less than 5000 ms old, and then resets it to 0.
	 */
	public static long lastPauseTime=0;
	
	/**
	 * String resource of the page-picking prompt; 0 means normal browsing, anything else means the
	 * activity was started with the PICK_PAGE action.
	 */
	public int pickPromptRes=0;
	
	private boolean firstResume;
	public static boolean animateExit;
	ColorPickerPanel colorPicker;
	public boolean nightMode;
	
	/**
	 * Order matters: refreshTheme repaints before the new adapter is bound, the list is scrolled
	 * to row 0 with selectedPosition kept in step, and the toolbars are then set back to the
	 * normal search bar.
	 */
	final void resetList(){    // 列表加载后统一刷新界面
		refreshTheme();
		pageList.setAdapter(pageAdapter);
		pageList.setSelection(0);
		selectedPosition=0;
		pageList.requestFocus();
		showNormalToolbar();
	}
	
	/**
	 * Drops the pending message 1 and the floating-menu task before switching toolbars, so neither
	 * can fire once the bar has changed. In pick mode toolbar3 shows the prompt text; otherwise
	 * the search toolbar shows with a hint that matches pageType.
	 */
	private void showNormalToolbar(){
		handler.removeMessages(1);
		cancelDelayedTask();
		secondLine.setVisibility(View.INVISIBLE);
		inSearch=false;
		categorySelectText.setVisibility(View.INVISIBLE);
		categoryText.setVisibility(View.VISIBLE);
		selectToolbar.setVisibility(View.INVISIBLE);
		
		if(pickPromptRes!=0) {
			toolbar3.setVisibility(View.VISIBLE);
			searchToolbar.setVisibility(View.INVISIBLE);
			infoText.setText(pickPromptRes);
		}else{
			toolbar3.setVisibility(View.INVISIBLE);
			searchToolbar.setVisibility(View.VISIBLE); 
			updateSearchHint();
		}
		
		titleView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Loads the page metadata of the current notebook and applies its background, night mode and
	 * font. Paints.colorFg must be set by applyNightMode before the icon choices below read it,
	 * and applyIconColors depends on the background set here, so this method has to run before it.
	 */
	final void applyTheme(){
		NotebookManager nm=NoteRegistry.storeOf(notebookPath);
		NoteMeta pm=nm.getPageInfo(NoteRegistry.stripSection(notebookPath));
		rootView.setBackground(pm.bgColor, pm.author, pm.textSize,pm.lineMode==1);
		
		nightMode=pm.lineMode==1;
		Paints.applyNightMode(nightMode);
		
		// A black foreground selects the "_w" icon set and black text; any other foreground
		// selects the "_b" icons and white text.
		selectAllText.setTextColor(Paints.colorFg==Color.BLACK? Color.BLACK:Color.WHITE);
		

		addButton.setState(6);
		titleView.setTextColor(Paints.colorDim);
		
		shareButton.setImageResource(Paints.colorFg==Color.BLACK? R.drawable.menu_w:R.drawable.menu_b);
		shareButton2.setImageResource(Paints.colorFg==Color.BLACK? R.drawable.share2_w:R.drawable.share2_b);
		deleteButton.setImageResource(Paints.colorFg==Color.BLACK? R.drawable.del_w:R.drawable.del_b);
		highlightButton.setImageResource(Paints.colorFg==Color.BLACK? R.drawable.fav_w:R.drawable.fav_b);
		CommonUtils.refreshDensity(shareButton);
		CommonUtils.refreshDensity(shareButton2);
		CommonUtils.refreshDensity(deleteButton);
		CommonUtils.refreshDensity(highlightButton);
		
		
		Typeface tf=AppSettings.getTypeface(pm.fontName);
		
		titleView.setTypeface(tf);
		categoryText.setTypeface(tf);
		infoText.setTypeface(tf);
		selectAllText.setTypeface(tf);
		// The list is redrawn only when setTypeface reports that the adapter's typeface actually
		// changed.
		if(pageAdapter!=null&&pageAdapter.setTypeface(tf)) pageList.invalidateViews();
		
		popupHelper.applyTheme();
	}
	
	/**
	 * Filter page types 6, 5, 4 and 2 take their colour from NotePreferences, and 7 and 9–15 use
	 * one fixed colour constant. Any other type leaves themeColor as it is and records
	 * notebookPath as the last page instead.
	 */
	private void updateThemeColor(){
		if(pageType==6) {
			AppSettings.themeColor=NotePreferences.getInstance().primaryColor;
		}else if(pageType==5) {
			AppSettings.themeColor=NotePreferences.getInstance().backgroundColor;
		}else if(pageType==4) {
			AppSettings.themeColor=NotePreferences.getInstance().accentColor;
		}else if(pageType==2) {
			AppSettings.themeColor=NotePreferences.getInstance().secondaryColor;
		}else if(pageType==7) {
			AppSettings.themeColor=0xFF28A1CF;
		}else if(pageType>=9&&pageType<=15) {
			AppSettings.themeColor=0xFF28A1CF;
		}else AppSettings.setLastPage(notebookPath);
	}
	
	/**
	 * Checks overlays from the topmost down, and each press closes only the first one that is
	 * open: lock slider, scale guide, expanded floating menu, side menu, search popup, category
	 * bar. Only then does it leave selection mode, go back from a search list (types 10–15 return
	 * to type 9, other types reload the notebook), cancel page picking, or navigate.
	 */
	@Override
	public void onBackPressed()
	{
		if(sliderHelper.isVisible()){
			sliderHelper.onBack();
		} else if(drawerHelper.isShowing()){
			drawerHelper.hideImmediately();
		} else if(dragController.isShowing()&&dragController.menu.isExpanded()) {
			dragController.collapse();
		}else if(scrollFrame.isMenuOpen()){
			scrollFrame.closeMenu(false);
		}else if(popupHelper.onBackPressed()){	
			;
		}else if(categoryManager.isShowing()){
			categoryManager.hideBar(true);
		}else if(inSearch) {
			exitSearch();
		}else if(searchToolbar.getVisibility()==View.VISIBLE){
			if(pageType>=10&&pageType<=15){
				setPageType(9);
			}else reloadNotebook();
		}else if(pickPromptRes!=0){
			this.refresh2();
			finish();
		} else if(pageType!=-1) {
			if(!NavigationHelper.navigateBackOrHome(this,true)) {
				reloadNotebook();
			}
		}else
			NavigationHelper.navigateBack(this);
	}
	
	/**
	 * Used by the hardware search key: if the category line is showing, it closes the category bar
	 * and opens the search input; if the search bar shows over a visible category mask, it only
	 * closes the bar. Returns whether the key was consumed this way.
	 */
	private boolean consumeBack(){
		boolean res=false;
		if(secondLine.getVisibility()==View.VISIBLE){
			categoryManager.hideBar(true);
			res=true;
			showSearch();
		}else if(searchToolbar.getVisibility()==View.VISIBLE&&categoryManager.categoryMask!=null
				&&categoryManager.categoryMask.getVisibility()==View.VISIBLE){
			categoryManager.hideBar(true);
			res=true;
		}
		return res;
	}
	
	/**
	 * Leaves selection mode; it does nothing if selection mode is not on. A plain listing
	 * (pageType -1) gets its category line back, and the floating-menu task is rescheduled only
	 * for a notes section; search lists get the search toolbar back. The title and category label
	 * are then rebuilt from notebookPath.
	 */
	final void exitSearch(){
		if(inSearch){
			categorySelectText.setVisibility(View.INVISIBLE);
			categoryText.setVisibility(View.VISIBLE);
			inSearch=false;
			if(pageType==-1){
				if(NoteRegistry.isNotesSection(notebookPath))
					scheduleDelayedTask();
				else cancelDelayedTask();
				secondLine.setVisibility(View.VISIBLE);
			}else searchToolbar.setVisibility(View.VISIBLE);
			selectToolbar.setVisibility(View.INVISIBLE);
			
			titleView.setVisibility(View.INVISIBLE);
			pageList.invalidateViews();
			CharSequence sq=NoteRegistry.sectionLabel(this,notebookPath);
			titleView.setPlainText(sq.toString());
			categoryText.setText(sq);
		}
	}
	
	/**
	 * Opens the editor on this notebook and finishes. Before leaving, a clone of the launching
	 * intent carrying SHOW_CURR_PAGE is pushed, so a later launch from it makes onCreate scroll to
	 * the current page. refresh2 releases the caches before FiiNote starts; animation picks the
	 * slide transition and also sets the static animateExit flag.
	 */
	final void openEditor(String link,boolean animation){
		UrlDialog.pasteClipboardUrl(this);
		Intent it=getIntent();
		
		if(it!=null){
			Intent new_it=it.cloneFilter();
			new_it.putExtra("SHOW_CURR_PAGE", true);
			NavigationHelper.push(new_it, 2, 1);
		}
		
		AppSettings.openPageQuiet(notebookPath);
		
		if(link!=null) AppSettings.setCurPage(link);
		refresh2();
		Intent fiiIt=new Intent(this,FiiNote.class);
		fiiIt.putExtra("RUN_SELF", true);
		startActivity(fiiIt);
		finish();
		if(animation){
			animateExit=true;
			overridePendingTransition(R.anim.right_to_left,R.anim.a_right_to_left);
		}else overridePendingTransition(0, 0);
	}
	
	public final void performSearch(String query){
		try{
			// Encoding with UTF-8 cannot fail for a standard charset; the catch only satisfies the
			// checked exception.
			getIntent().setData(Uri.parse("fiinote_find://"+URLEncoder.encode("n"+query,"UTF-8")));
		}catch(Exception e){}
		
		pageType=SearchHelper.parseFlagCode(query);
		queryText=SearchHelper.stripTypePrefix(pageType, query);
		
		reloadList();
	}
	
	/**
	 * Same intent bookkeeping as performSearch, but the list comes from buildFilterItems and is
	 * bound directly, without resetList's toolbar reset.
	 */
	final void showQueryResults(String query){
		try{
			getIntent().setData(Uri.parse("fiinote_find://"+URLEncoder.encode("n"+query,"UTF-8")));
		}catch(Exception e){}
		
		pageType=SearchHelper.parseFlagCode(query);
		queryText=SearchHelper.stripTypePrefix(pageType, query);
		cancelRefresh();
		pageAdapter=new PageListAdapter(this,SearchHelper.buildFilterItems(this,queryText),null);
		refreshDelayed();
		pageAdapter.setTypeface(AppSettings.getTypeface(NoteRegistry.storeOf(notebookPath)
				.getPageInfo(NoteRegistry.stripSection(notebookPath)).fontName));
		pageList.setAdapter(pageAdapter);
		pageList.setSelection(0);
		selectedPosition=0;
	}
	
	/**
	 * Opens the duplicate dialog for the checked ids, working in the current notebook's store.
	 */
	final void showDuplicateDialog(String[] checked){
		NotebookManager nm=NoteRegistry.storeOf(notebookPath);
		new PasswordDialog2(this,nm,checked,true).show();
	}
	
	/**
	 * The query is trimmed and lower-cased, saved to the recent list, and given the "0_" prefix
	 * that performSearch passes to SearchHelper to derive the type. For example, "  Cat " becomes
	 * "0_cat". Empty input hides the keyboard and acts as Back.
	 */
	final void submitSearch(){
		String q=searchEdit.getText().toString().trim().toLowerCase();
		if(q.length()>0) {
			AppSettings.addRecentSearch(q);
			performSearch("0_"+q);
		} else {
			CommonUtils.hideKeyboard(searchEdit);
			onBackPressed();
		}
	}
	
	public final void openPage(String code){
		UrlDialog.pasteClipboardUrl(this);
		Intent it=getIntent();
		if(it!=null){

			Intent new_it=it.cloneFilter();
			new_it.putExtra("SHOW_CURR_PAGE", true);
			NavigationHelper.push(new_it, 2, 1);
		}
		
		AppSettings.openPageQuiet(notebookPath);
		refresh2();
		Intent fiiIt=new Intent(this,FiiNote.class);
		fiiIt.putExtra("RUN_SELF", true);
		fiiIt.setData(Uri.parse("fiinote_open://"+code));
		startActivity(fiiIt);
		finish();
		if(code.equals("3")||code.equals("21")||code.equals("22"))
			overridePendingTransition(R.anim.right_to_left,R.anim.a_right_to_left);
		else overridePendingTransition(0, 0);
	}
	
	// opens a link the way the editor does
	public final void loadUrl(String url){
		AttachmentHelper.openPath(this,url);
	}
	
	public final void openPageAnimated(String pageCode){
		openEditor(pageCode,true);
	}
	
	/**
	 * Opens the current notes book on a page returned by updatePage. If notebookPath is not a
	 * notes section, it is first rewritten to "##notes/" plus the current book from AppSettings,
	 * so the editor always gets a notes path. openingNote is raised before updatePage runs.
	 */
	public final void openDefaultNotebook(){
		
		String curPage=NoteRegistry.stripSection(notebookPath);
		
		if(!NoteRegistry.isNotesSection(notebookPath)){
			curPage=AppSettings.getInstance(null).getCurrentBook();
			notebookPath="##notes/"+curPage;
		}
		UrlDialog.pasteClipboardUrl(this);
		Intent it=getIntent();
		if(it!=null){
			Intent new_it=it.cloneFilter();
			new_it.putExtra("SHOW_CURR_PAGE", true);
			NavigationHelper.push(new_it, 2, 1);
		}
		NotebookManager nm=NoteRegistry.storeOf(notebookPath);
		AppSettings.openingNote=true;
		
		// The returned entry is used directly below, so updatePage must return a page here; its
		// fileName becomes the current page.
		NoteEntry pi=nm.updatePage(this,curPage,null,0);
		

		AppSettings.openPage(notebookPath, true);
		AppSettings.setCurPage(pi.fileName);
		refresh2();
		Intent fiiIt=new Intent(this,FiiNote.class);
		fiiIt.putExtra("RUN_SELF", true);
		startActivity(fiiIt);
		finish();
		overridePendingTransition(R.anim.right_to_left,R.anim.a_right_to_left);
	}

	/**
	 * Clears the field with ignoreTextChange raised, so the watcher does not treat the clearing as
	 * typing, then focuses it and asks the input method to show. restartInput sits in a try block,
	 * and any exception it throws is ignored.
	 */
	final void focusSearchInput(){
		searchEdit.setHint(android.R.string.search_go);

		ignoreTextChange=true;
		searchEdit.setText(null);
		ignoreTextChange=false;
		searchEdit.requestFocus();
		
		clearSearchButton.setVisibility(View.INVISIBLE);
		
		InputMethodManager imm=(InputMethodManager)searchEdit.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchEdit, 0);
		try{
			imm.restartInput(searchEdit);
		} catch(Exception e){}
	}
	private void showSearch(){
		showNormalToolbar();
		focusSearchInput();
	}
	
	/**
	 * Derives titleColor and darkTheme from AppSettings.themeColor, then swaps every toolbar icon
	 * between its "_b" and "_w" variant and sets text colours to match. It reads
	 * rootView.background and Paints.colorFg, so applyTheme has to have run first.
	 */
	final void applyIconColors(){
		
		int themeColor=AppSettings.themeColor;
		addButton.setPaintColor(themeColor);
		
		titleColor=CommonUtils.findSimilarColor(themeColor,rootView.background.getResolvedColor(),Paints.colorFg);
		darkTheme=CommonUtils.isDarkColor(themeColor);
		Drawable draw=getResources().getDrawable(darkTheme?R.drawable.menu2_b:R.drawable.menu2_w);
		categoryText.setCompoundDrawablesWithIntrinsicBounds(CommonUtils.applyDensity(draw), null, null, null);
		
		homeButton.setImageResource(darkTheme?R.drawable.backhome_b:R.drawable.backhome_w);
		CommonUtils.refreshDensity(homeButton);
		clearSearchButton.setImageResource(darkTheme?R.drawable.delete2_b:R.drawable.delete2_w);
		CommonUtils.refreshDensity(clearSearchButton);
		otherMenuButton.setImageResource(darkTheme?R.drawable.menu_b:R.drawable.menu_w);
		CommonUtils.refreshDensity(otherMenuButton);
		otherMenu2Button.setImageResource(darkTheme?R.drawable.menu_b:R.drawable.menu_w);
		CommonUtils.refreshDensity(otherMenu2Button);
		
		
		sortButton.setImageResource(darkTheme?R.drawable.sort_b:R.drawable.sort_w);
		CommonUtils.refreshDensity(sortButton);
		searchButton.setImageResource(darkTheme?R.drawable.search_b:R.drawable.search_w);
		CommonUtils.refreshDensity(searchButton);
		
		
		categorySelectText.setTextColor(darkTheme?Color.WHITE:Color.BLACK);
		secondLine.invalidate();
		dragController.setMenuColor(darkTheme?Color.WHITE:Color.BLACK);
		
		categoryText.setTextColor(darkTheme?Color.WHITE:Color.BLACK);
		searchEdit.setTextColor(darkTheme?Color.WHITE:Color.BLACK);

	}

	/**
	 * Removes the queued messages 4 and 6. Every path that replaces pageAdapter calls this first,
	 * so no message queued for the previous adapter runs against the new one.
	 */
	public final void cancelRefresh(){
		handler.removeMessages(4);
		handler.removeMessages(6);
	}
	/**
	 * Posts message 4 with an 80 ms delay, but only when the adapter exists and its beginReveal
	 * returns true; otherwise nothing is queued.
	 */
	public final void refreshDelayed(){
		if(pageAdapter!=null&&pageAdapter.beginReveal()) {
			handler.sendEmptyMessageDelayed(4, 80);
		}
	}
	/**
	 * Filter types 5, 6, 7 and 10–15 build their list synchronously with the text cache. Every
	 * other type loads through a progress dialog sized to the note count, with PageLoaderCallback
	 * doing the work. With zero notes it binds the shared empty defaultAdapter and skips the
	 * dialog.
	 */
	private void reloadList(){
		cancelRefresh();
		if(pageType!=6&&pageType!=5&&pageType!=7&&
				(pageType<10||pageType>15)){
			int max=NoteRegistry.countNotes();
			
			if(max==0){
				pageAdapter=defaultAdapter;
				resetList();
			}else{
				TaskProgressDialog dlg=new TaskProgressDialog(this,R.string.prompt_processing,max,null);
				dlg.setTask(new PageLoaderCallback(BrowserActivity.this,dlg));
				dlg.show();	
			}
		}
		else {
			// The typeface is set after the adapter is built but before resetList binds it, so the
			// first draw already uses the notebook font.
			pageAdapter=new PageListAdapter(this,SearchHelper.buildSearchItems(this
					,cache,pageType, queryText,null),null);
			refreshDelayed();
			
			NotebookManager nm=NoteRegistry.storeOf(notebookPath);
			NoteMeta pm=nm.getPageInfo(NoteRegistry.stripSection(notebookPath));
			
			Typeface tf=AppSettings.getTypeface(pm.fontName);
			pageAdapter.setTypeface(tf);
			resetList();
		}
	}
	
	public final void setPageType(int flag){
		queryText=null;
		pageType=flag;
		try{
		if(pageType<=9)
			getIntent().setData(Uri.parse("fiinote_find://n"+Character.toString((char)('0'+pageType))));
		else 
			getIntent().setData(Uri.parse("fiinote_find://n"+Character.toString((char)('a'+pageType-10))));
		}catch(Exception e){}
		reloadList();
	}
	/**
	 * Returns null for a plain listing or when SearchHelper has no label for the type, which
	 * leaves the hint unchanged. Type 0 uses the platform "search" string. Type 7 swaps the first
	 * '?' in its string for U+FFFC and places over it a copy of the star icon tinted with the hint
	 * colour.
	 */
	private CharSequence getSearchHint(){
		CharSequence hint=null;
		String label;
		if(pageType==-1||(label=SearchHelper.getTagLabel(this,queryText, pageType))==null) return null;
		if(pageType==0) hint=getString(android.R.string.search_go);
		else if(pageType==7){
			hint=new SpannableStringBuilder(getString(R.string.jump_page));

			int pos=TextUtils.indexOf(hint, '?');
			if(pos!=-1){
				SpannableStringBuilder sb=(SpannableStringBuilder)hint;
				sb.replace(pos, pos+1, "\ufffc");
				// mutate() gives this drawable its own state, so the colour filter does not change
				// other drawables loaded from the same resource.
				Drawable dr=getResources().getDrawable(R.drawable.fav_w)
							.getConstantState().newDrawable().mutate();
				
				dr.setColorFilter(searchEdit.getHintTextColors().getDefaultColor(),PorterDuff.Mode.SRC_ATOP);
				sb.setSpan(new DrawableSpan(dr),pos,pos+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		else hint=label;
		return hint;
	}
	
	/**
	 * Type 9 keeps the current hint. For other types the field is refilled with ignoreTextChange
	 * raised: it shows queryText only for a full-text search (type 0) and is empty otherwise.
	 */
	private void updateSearchHint(){
		if(pageType==9) return;
		CharSequence hint=getSearchHint();
		if(hint!=null) {
			searchEdit.setHint(hint);
			ignoreTextChange=true;
			searchEdit.setText(pageType==0?queryText:null);
			ignoreTextChange=false;
		}
	}

	private AdapterView.OnItemClickListener itemClickListener=new ItemClickHandler(this);
	private AdapterView.OnItemLongClickListener longClickListener=new ItemLongClickListener(this);
	private ScrollListener dragListener=new NoteDragListener(this);
	
	/**
	 * Replaces any pending message 5 with a new one due in 400 ms, so repeated calls leave only
	 * one queued.
	 */
	private void scheduleDelayedTask(){
		handler.removeMessages(5);
		handler.sendEmptyMessageDelayed(5, 400);
	}
	/**
	 * Removes pending message 5 and hides the floating menu, so it stays hidden until
	 * scheduleDelayedTask is called again.
	 */
	private void cancelDelayedTask(){
		handler.removeMessages(5);
		dragController.hide();
	}
	
	/**
	 * Moves to another notebook unconditionally: the theme is reapplied, then the list is rebuilt
	 * in plain listing mode.
	 */
	public final void setNotebook(String book){ 
		notebookPath=book;
		applyTheme();
		reloadNotebook();
	}
	/**
	 * Theme and quiet open run only when the book actually changes, but the list is always
	 * rebuilt. delay 0 hides the category bar at once; a delay between 1 and Integer.MAX_VALUE-1
	 * posts ReloadTask on the category mask; negative values and MAX_VALUE leave the bar alone.
	 */
	public final void switchNotebook(String book,int delay){ 
		if(!book.equals(notebookPath)) {
			if(NoteRegistry.isNotesSection(book))
				AppSettings.openPageQuiet(book);
			notebookPath=book;

			applyTheme();
		}

		reloadNotebook();
		if(delay==0) categoryManager.hideBar(true);
		else if(delay>0&&delay<Integer.MAX_VALUE) categoryManager.categoryMask.postDelayed(new ReloadTask(this),delay);
	}
	
	/**
	 * Builds one of four popups anchored at the top right of the screen, depending on which button
	 * was tapped. Each popup gets its own callback that turns a row index into an action; the
	 * width is a fixed number of dp scaled by AppSettings.density.
	 */
	final void showPopupMenu(View anchor){
		if(anchor==sortButton){
			int flags=getSortMode();
			// The sort mode packs a sort index and a direction flag into one int: hasOffset gives
			// the direction (the up or down arrow icon) and stripOffset gives the index to mark as
			// selected.
			boolean asc=NotebookManager.hasOffset(flags);
			int im= asc?R.drawable.pageup:R.drawable.pagedown;
			
			CharSequence[] opts=sortOptions;
			int msel=NotebookManager.stripOffset(flags);
			
			int ww=(int)(180*AppSettings.density);
			
			ListPopupCallback callback=new SortMenuCallback(this,opts,flags);

			ListPopup lp=new ListPopup(this, null, msel,ww);
			lp.callback=callback;
			lp.listView.setAdapter(new PopupMenuAdapter(this,opts, msel,im,lp,false));
			lp.popupWindow.showAtLocation(anchor, Gravity.TOP| Gravity.RIGHT, 0,0);
		}else
			if(anchor==shareButton) {
				String[] checked=pageAdapter.getCheckedIds();
				
				NotebookManager nm=pageType==-1? NoteRegistry.storeOf(notebookPath):null;
				boolean hasSecret=nm!=null&&nm.anyFlagged(checked);
				
				// Option count: no selection gives 1 (select all). A plain listing gives 6 with
				// one checked item or 5 with several. Other lists give 4 or 3. For example, two
				// pages checked in a notebook gives move, copy, duplicate, encrypt/decrypt and
				// date tag; title is added only for a single page.
				String[] opts=new String[checked.length==0?1:(pageType==-1?(checked.length==1?6:5):(checked.length==1?4:3))];
				if(checked.length==0) {
					opts[0]=getString(android.R.string.selectAll);
				}
				else {
					// When the current store is the trash store, the first option reads "restore";
					// otherwise it reads "move to".
					opts[0]=getString(nm==NoteRegistry.getTrashStore()? R.string.restore: R.string.move_to);

					opts[1]=getString(R.string.copy_to);
					opts[2]=getString(R.string.duplicate);
					int op=3;
					if(pageType==-1){
						opts[op++]=getString(hasSecret?R.string.decrypt_page:R.string.encrypt_page);
						
						opts[op++]=getString(R.string.date_tag);
					}
					if(checked.length==1) opts[op++]=getString(R.string.title);
				}
				ListPopupCallback callback=new ItemMenuCallback(this,checked,anchor,hasSecret,opts);
				int ww=(int)(200*AppSettings.density);
				ListPopup lp=new ListPopup(this, null, -1,ww);
				lp.callback=callback;
				PopupMenuAdapter pa=new PopupMenuAdapter(this,opts,-1,0,lp,true);
				lp.listView.showIndicator();
				lp.listView.setAdapter(pa);
				lp.popupWindow.showAtLocation(anchor, Gravity.TOP| Gravity.RIGHT, 0,0);
		} else if(anchor==otherMenu2Button){
			String[] opts=new String[]{getString(R.string.select)};
			
			ListPopupCallback callback=new ViewMenuCallback(this,anchor);
			int ww=(int)(200*AppSettings.density);

			ListPopup lp=new ListPopup(this, null, -1,ww);
			lp.callback=callback;
			PopupMenuAdapter pa=new PopupMenuAdapter(this,opts,-1,0,lp,true);
			lp.listView.showIndicator();
			lp.listView.setAdapter(pa);
			lp.popupWindow.showAtLocation(anchor, Gravity.TOP| Gravity.RIGHT, 0,0);
		} else if(anchor==otherMenuButton) {
			int ww=(int)(200*AppSettings.density);
			
			boolean hasShare=Build.VERSION.SDK_INT>=19;
			// Eleven slots on API 19 and above, where the "<template>" row is added; ten below
			// that. Index 0 stays null, and the rows from index 1 on fill the array exactly.
			String[] opts=new String[Build.VERSION.SDK_INT>=19?11:10];
			
			// the first entry is left empty
			int op=1; 
			opts[op++]=getString(R.string.synchronize);
			opts[op++]=getString(R.string.new_page);
			if(hasShare) opts[op++]="<"+getString(R.string.template)+">";
			
			opts[op++]=getString(R.string.select);
			opts[op++]=getString(R.string.change_color);
			opts[op++]=getString(R.string.template)+"...";
			
			opts[op++]=getString(R.string.insert)+"...";

			opts[op++]=getString(R.string.calendar);
			// The lock row reads "disable" when LinkStore already holds a link for this notebook's
			// section and name, and "choose pattern" otherwise.
			opts[op++]=getString(LinkStore.INSTANCE.getLink(NoteRegistry.baseSectionOf(notebookPath),
					NoteRegistry.stripSection(notebookPath))!=null? R.string.unlock_disable_lock_pattern_summary:R.string.lockpattern_settings_choose_lock_pattern);
			opts[op++]=getString(R.string.preference);

			
			
			ListPopupCallback callback=new MainMenuCallback(this,anchor);
			ListPopup lp=new ListPopup(this, null, -1,ww);
			lp.callback=callback;
			PopupMenuAdapter pa=new PopupMenuAdapter(this,opts,-1,0,lp,true);
			// The third icon shows "remove favourite" when this notebook is already a favourite,
			// and "add favourite" otherwise.
			pa.setIcons(R.drawable.textmore_w,R.drawable.shortcut,FavNotifier.isFavorite(this, notebookPath)?R.drawable.fav_remove_w:R.drawable.fav_w);
			lp.listView.setAdapter(pa);
			lp.popupWindow.showAtLocation(anchor, Gravity.TOP| Gravity.RIGHT, 0,0);
		}
	}
	
	/**
	 * Saves the new sort flags for the notebook and repaints; the list itself is not rebuilt here.
	 */
	final void setSortMode(int mode){
		NoteRegistry.storeOf(notebookPath).setTagLayout(this,NoteRegistry.stripSection(notebookPath),mode);
		refreshTheme();
	}
	
	/**
	 * Lists the recent books, then the public, archive and trash entries in blue.
	 * FolderChoiceListener gets the books array so it can tell a recent-book row from one of the
	 * three fixed rows that follow.
	 */
	final void showMoveToMenu(View anchor){
		ArrayList<CharSequence> items=new ArrayList<>();
		String[] books=AppSettings.getInstance(null).recentBooks;
		if(books!=null&&books.length>0){
			for(String book:books) items.add(NoteRegistry.bookLabel(this,book));
		}
		items.add(SpanUtils.colored(getString(R.string.pub_db)+"/...",Color.BLUE));
		items.add(SpanUtils.colored(getString(R.string.archive_db)+"/...",Color.BLUE));
		items.add(SpanUtils.colored(getString(R.string.trashbox_db)+"/",Color.BLUE));
		CharSequence[] opts=items.toArray(new CharSequence[0]);
		ListPopup lp=new ListPopup(this, null, -1,(int)(200*AppSettings.density));
		lp.callback=new FolderChoiceListener(this,books);
		lp.listView.setAdapter(new PopupMenuAdapter(this,opts,-1,0,lp,false));
		lp.popupWindow.showAtLocation(anchor, Gravity.TOP| Gravity.RIGHT, 0,0);
	}
	
	/**
	 * hasSecret becomes true as soon as any checked page in the current store has isSystem set;
	 * ids with no page are skipped. The dialog gets that flag along with the ids.
	 */
	final void showEncryptDialog(String[] checked){
		boolean hasSecret=false;
		NotebookManager nm=NoteRegistry.storeOf(notebookPath);
		for(String id:checked){
			NoteEntry pi=nm.getPage(id);
			if(pi!=null&&pi.isSystem){
				hasSecret=true;
				break;
			}
		}
		new PasswordDialog(this,nm,checked,hasSecret).show();
	}
	
	/**
	 * Same list as showMoveToMenu without colours and without a trash entry, so the fixed rows are
	 * the public and archive entries only.
	 */
	final void showCopyToMenu(View anchor){
		ArrayList<CharSequence> items=new ArrayList<>();
		String[] books=AppSettings.getInstance(null).recentBooks;
		if(books!=null&&books.length>0){
			for(String book:books) items.add(NoteRegistry.bookLabel(this,book));
		}
		items.add(getString(R.string.pub_db)+"/...");
		items.add(getString(R.string.archive_db)+"/...");
		CharSequence[] opts=items.toArray(new CharSequence[0]);
		ListPopup lp=new ListPopup(this, null, -1,(int)(200*AppSettings.density));
		lp.callback=new FolderPickListener(this,books);
		lp.listView.setAdapter(new PopupMenuAdapter(this,opts,-1,0,lp,false));
		lp.popupWindow.showAtLocation(anchor, Gravity.TOP| Gravity.RIGHT, 0,0);
	}
	
	/**
	 * Opens a date picker on the date of the first checked page. Calendar.MONTH is zero-based, so
	 * January is passed as 0. Nothing happens if that page is not in the current store.
	 */
	final void showDateTagDialog(String[] checked){
		NotebookManager nm=NoteRegistry.storeOf(notebookPath);
		NoteEntry pi=nm.getPage(checked[0]);
		if(pi!=null){
			Calendar cal=Calendar.getInstance();
			cal.setTimeInMillis(pi.date);
			int year=cal.get(Calendar.YEAR);
			int month=cal.get(Calendar.MONTH);
			int day=cal.get(Calendar.DAY_OF_MONTH);
			Dialog dlg=CommonUtils.createDatePicker(this,new DateSetHandler(this,nm,checked),year,month,day);
			dlg.setTitle(R.string.date_tag);
			dlg.show();
		}
	}
	
	final void showTitleDialog(String id){
		new TextInputDialog(this,getString(R.string.title),0,1,null,
				getString(android.R.string.ok),new ValueEditListener(this,id)).show();
	}
	
	/**
	 * With nothing checked, only a toast is shown. From the trash store, pages are restored and
	 * selection mode ends. A target that is not a plain book asks for confirmation first.
	 * Otherwise pages move at once, with the source notebook given only for a plain listing;
	 * search lists pass null.
	 */
	final void moveSelected(String target){
		String[] checked=pageAdapter.getCheckedIds();
		if(checked.length>0){
			NotebookManager nm=pageType==-1?NoteRegistry.storeOf(notebookPath):null;
			// nm is null for search lists, so this branch is taken only when a plain listing is
			// inside the trash store.
			if(nm==NoteRegistry.getTrashStore()){
				NoteRegistry.restorePages(this,null,nm,notebookPath,checked);
				exitSearch();
			}else if(target!=null&&!NoteRegistry.isPlainBook(target)){
				DialogUtils.showConfirmDialog(this,R.string.move_to,NoteRegistry.bookLabel(this,target),
						R.string.yes,new SortedBatchClickListener(this,nm,target,checked));
			}else NoteRegistry.movePages(this,null,pageType==-1?notebookPath:null,checked,true,target);
		}else Toast.makeText(this,R.string.prompt_select_first,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Same flow as moveSelected without the trash case: a target that is not a plain book asks for
	 * confirmation, other targets are copied straight away.
	 */
	final void copySelected(String target){
		String[] checked=pageAdapter.getCheckedIds();
		if(checked.length>0){
			if(target!=null&&!NoteRegistry.isPlainBook(target)){
				DialogUtils.showConfirmDialog(this,R.string.copy_to,NoteRegistry.bookLabel(this,target),
						R.string.yes,new BatchClickListener(this,target,checked));
			}else NoteRegistry.copyPages(this,pageType==-1?notebookPath:null,checked,target);
		}else Toast.makeText(this,R.string.prompt_select_first,Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Gives the listed notebook the colour picked in the colour picker, then repaints with it.
	 */
	final void setColorForChecked(int color){
		NoteRegistry.getNotebook(notebookPath).setColor(this,NoteRegistry.getCategoryKey(notebookPath),color);
		refreshTheme();
	}
	
	// brings the floating buttons back after an overlay, where the listing shows them
	final void showButtons(){
		if(pageType==-1&&!inSearch&&NoteRegistry.isNotesSection(notebookPath)) scheduleDelayedTask();
	}
	
	/**
	 * Opens the colour picker in the side menu. Non-virtual books pass 4 to the panel and virtual
	 * ones pass 15; the panel also starts from the current theme colour.
	 */
	final void showColorPicker(){
		View view=scrollFrame.showMenu(R.layout.color_picker_layout,true,true,new SelectionCallback(this),false);
		colorPicker=new ColorPickerPanel(view,this,
				!NoteRegistry.isVirtualBook(NoteRegistry.stripSection(notebookPath))?4:15,AppSettings.themeColor,255);
	}
	
	// enters selection mode; false (with a prompt) when nothing is checked
	private boolean ensureSelection(){
		enterSearch();
		if(pageAdapter.getCheckedIds().length==0){
			Toast.makeText(this,R.string.prompt_select_first,Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * If every checked flag is set, all are cleared; otherwise all are set. An empty list counts
	 * as all checked, so it takes the clear path. For example, 3 of 5 checked becomes 5 of 5, and
	 * 5 of 5 becomes 0.
	 */
	final void toggleSelectAll(){
		PageListAdapter pa=pageAdapter;
		int chk=0;
		for(;chk<pa.checked.length;chk++) {
			if(!pa.checked[chk]) break;	
		}
		if(chk==pa.checked.length) pa.clearSelection();
		else pa.selectAll();

		pageList.invalidateViews();
	}
	/**
	 * Taps from the selection toolbar and the category line. The add button leaves selection mode,
	 * share and highlight first require at least one checked page, and any button not listed falls
	 * through to showPopupMenu.
	 */
	public final void onToolbarClick(View v)
	{
		if(v==addButton) {
			exitSearch();
		}else if(v==shareButton2){
			if(ensureSelection())
				MenuDialogs.showSharePopup(this,shareButton);
		}else if(v==deleteButton){
			deleteSelected();
		}else if(v==highlightButton){
			if(ensureSelection()){

			View anchor=highlightButton;
			
			
				// Builds a seven-slot colour row: slot 1 is the remove icon and the rest are star
				// icons tinted with pen colours, with index 6 skipped. With seven pen colours,
				// indexes 0–5 fill slots 2–7, so dc ends at 7.
				if(inSearch){
					ViewGroup vg=(ViewGroup)ViewInflater.inflate(this,R.layout.fav8_popup_menu_layout);

					int[] col_ids={R.id.fav_1,R.id.fav_2,R.id.fav_3,R.id.fav_4,R.id.fav_5,R.id.fav_6,R.id.fav_7};
					Drawable draw=getResources().getDrawable(R.drawable.fav_remove_w)
							.getConstantState().newDrawable();
					// Setting the target density to density*160 scales the bitmap by the app's
					// density factor, not by the resource bucket it was loaded from.
					if(draw instanceof BitmapDrawable){
						((BitmapDrawable)draw).setTargetDensity((int)(AppSettings.density*160));
					}

					((ImageView)vg.findViewById(col_ids[0])).setImageDrawable(draw);
					int dc=1;

					for(int i=0;i<AppSettings.penColors.length;i++){
						if(i==6) continue;
						draw=getResources().getDrawable(R.drawable.fav_b)
								.getConstantState().newDrawable().mutate();
						draw.setColorFilter(AppSettings.penColors[i],PorterDuff.Mode.SRC_ATOP);
						if(draw instanceof BitmapDrawable){
							((BitmapDrawable)draw).setTargetDensity((int)(AppSettings.density*160));
						}
						((ImageView)vg.findViewById(col_ids[dc])).setImageDrawable(draw);
						dc++;
					}

					ActionPopupMenu pm=new ActionPopupMenu(this,vg,174,0,new PriorityClickListener(this,col_ids));
					pm.showAnchoredTo(anchor);
				}
			}
		}else if(v==categoryText){
			openCategoryFolder();
		}else if(v==selectAllText){
			toggleSelectAll();
		}else if(v==searchButton){
			showSearch();
		}else{
			showPopupMenu(v);
		}
	}
	
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The menu is cleared first so items added by the superclass do not show. The category
		// mask gets the section menu and the home button gets only the remove-highlight item (id
		// 12).
		menu.clear();
		
		if(v==categoryManager.categoryMask)
			categoryManager.sectionHelper.buildMenu(menu);
        else if(v==homeButton) 
            menu.add(0,12,      0,R.string.remove_highlight);
	}
	
	@Override
	public boolean onMenuItemSelected(@SuppressWarnings("unused") int featureId, MenuItem item) {
		// The section helper sees the item first; id 12 is handled here only when highlightPage is
		// set, and clears that page's category, stamps syncTime, saves the store and rebuilds the
		// list without keeping the selection.
		if(categoryManager.sectionHelper.handleAction(item.getItemId())) return true;

		if(highlightPage!=null) {
			switch(item.getItemId()) {
				case 12:
					NoteEntry pi=NoteRegistry.storeOf(notebookPath).getPage(highlightPage);
					if(pi!=null) {
						pi.category=0;
						pi.syncTime=System.currentTimeMillis();
						FavNotifier.showFavorite(this,pi);
						NoteRegistry.storeOf(notebookPath).saveAll(this);

						refreshList(false,false);
					}
					return true;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * While a popup, the scale guide or the lock slider shows, keys take the default path.
	 * Otherwise the search key tries consumeBack, then submits the search if the search bar is
	 * visible, and opens the search panel if not. The menu key works only outside pick mode and
	 * opens the popup that matches the visible toolbar.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handle=true;
		if(popupHelper.isShowing()||drawerHelper.isShowing()||sliderHelper.isVisible()){
			handle=super.dispatchKeyEvent(event);
		}else {
			int keyCode=event.getKeyCode();
			if(keyCode==KeyEvent.KEYCODE_SEARCH&&event.getAction()==KeyEvent.ACTION_DOWN) {
				// The empty statement is intended: when consumeBack handles the key, nothing else
				// runs.
				if(consumeBack());
				else if(searchToolbar.getVisibility()==View.VISIBLE){
					submitSearch();
				}
				else {
					categoryManager.hideBar(true);

					View view=scrollFrame.showMenu(R.layout.search,true,true,scrollFrame.openCallback,false);
					new SearchPanel(this,
							view,0,null,0,0,null);
				}
			}else if(keyCode==KeyEvent.KEYCODE_MENU&&event.getAction()==KeyEvent.ACTION_DOWN) {
				if(toolbar3.getVisibility()==View.INVISIBLE){
					scrollFrame.closeMenu(true);
					categoryManager.hideBar(true);
					if(searchToolbar.getVisibility()==View.INVISIBLE) {
						if(inSearch) showPopupMenu(shareButton);
						else showPopupMenu(otherMenuButton);
					}
					else {
						showPopupMenu(otherMenu2Button);
					}
				}
			}else handle=super.dispatchKeyEvent(event);
		}
		return handle;
	}
	
	/**
	 * Only the current screen size is updated; baseWidth and baseHeight keep the values recorded
	 * in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics displaymetrics=getResources().getDisplayMetrics();
		AppSettings.screenWidth=displaymetrics.widthPixels;
		AppSettings.screenHeight=displaymetrics.heightPixels;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("FreeNote","BrowserActivity onCreate");
		super.onCreate(savedInstanceState);
		
		ThumbnailCache.releaseCache();
		PathUtils.initDirs(this);
		
		this.firstResume=true;

        String action=getIntent().getAction();

		// A nonzero result leaves only a blank view and skips all view setup; onResume then
		// decides to open the editor or show the storage-permission dialog.
		startupResult=NoteRegistry.initStorage(this,false);
		
		if(startupResult!=0){
			setContentView(new View(this));
		
		}else {
			BgView.resetState();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			
			// requestWindowFeature must be called before setContentView, so it comes before the
			// layout is inflated below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LineBitmapCache.getSharedInstance().setZoom(this, 80);
			sortOptions=getResources().getStringArray(R.array.sort_by);
			defaultAdapter=new PageListAdapter(this,new ListEntry[0],null);

			View contentView = ViewInflater.inflate(this,R.layout.browser_container_layout);
			if(Build.VERSION.SDK_INT>=11) contentView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			setContentView(contentView);

			scrollFrame=(SimpleScrollFrameLayout)findViewById(R.id.basePageRoot);
			
			dragController.setClickListener(new BackupClickListener(this));
			
			LongPressTouchListener touchListener=new LongPressTouchListener(this);
			
			rootView=(BgView)findViewById(R.id.browserRoot);
			titleView=(SimpleTextView)rootView.findViewById(R.id.browser_title);
			titleView.setItalic();

			secondLine=(LinearLayout)rootView.findViewById(R.id.browser_second_line_root);
			categorySelectText=(TextView)secondLine.findViewById(R.id.menuCategory_select);
			sortButton=(ImageView)secondLine.findViewById(R.id.createday);
			sortButton.setOnTouchListener(touchListener);
			
			categoryText=(TextView)secondLine.findViewById(R.id.menuCategory);
			categoryText.getPaint().setFakeBoldText(true);
			categoryText.setOnTouchListener(touchListener);
			
			otherMenuButton=(ImageView)secondLine.findViewById(R.id.menuOther);
			otherMenuButton.setOnTouchListener(touchListener);
			
			searchButton=(ImageView)secondLine.findViewById(R.id.menuFind);
			searchButton.setOnTouchListener(touchListener);
			
			selectToolbar=(LinearLayout)rootView.findViewById(R.id.browser_second_line_another_root);
			addButton=(AddBtn)selectToolbar.findViewById(R.id.browser_add_another);
			addButton.setOnTouchListener(touchListener);
			
			shareButton=(ImageView)selectToolbar.findViewById(R.id.menuShare);
			shareButton.setOnTouchListener(touchListener);
			shareButton2=(ImageView)selectToolbar.findViewById(R.id.menuShare2);
			shareButton2.setOnTouchListener(touchListener);
			deleteButton=(ImageView)selectToolbar.findViewById(R.id.menuDel);
			deleteButton.setOnTouchListener(touchListener);
			highlightButton=(ImageView)selectToolbar.findViewById(R.id.menuHighlight);
			highlightButton.setOnTouchListener(touchListener);
			
			selectAllText=(TextView)selectToolbar.findViewById(R.id.selectAll);
			selectAllText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gou), null, null, null);
			selectAllText.setCompoundDrawablePadding((int)(5*AppSettings.density));

			selectAllText.setOnTouchListener(touchListener);
			
			
			selectToolbar.setVisibility(View.INVISIBLE);
			
			toolbar3=(LinearLayout)rootView.findViewById(R.id.browser_second_line_3_root);
			((ImageView)toolbar3.findViewById(R.id.browser_add3)).setOnClickListener(new BackClickListener(this));
			((ImageView)toolbar3.findViewById(R.id.menu22)).setOnClickListener(new ActionClickListener(this));
			infoText=(TextView)toolbar3.findViewById(R.id.info3);
			toolbar3.setVisibility(View.INVISIBLE);
			
			
			searchToolbar=(LinearLayout)rootView.findViewById(R.id.brs_toolbar2);
			homeButton=(ImageView)searchToolbar.findViewById(R.id.brs_menu2);
			homeButton.setOnClickListener(new HideKeyboardClickListener(this));
			homeButton.setLongClickable(false);
			registerForContextMenu(homeButton);
			clearSearchButton=(ImageView)searchToolbar.findViewById(R.id.brs_clear_search);
			clearSearchButton.setOnClickListener(new BrowserClickListener(this));
			searchEdit=(BackEditText)searchToolbar.findViewById(R.id.brs_search);
			if(Build.VERSION.SDK_INT<11) searchEdit.setBackgroundColor(0);
			
			otherMenu2Button=(ImageView)searchToolbar.findViewById(R.id.menuOther2);
			otherMenu2Button.setOnTouchListener(touchListener);

			searchEdit.filterOnEmptyOnly=true;
			
			String[] tips=AppSettings.getInstance(this).recentSearches;
			if(tips!=null&&tips.length>0) {
				ListItemArrayAdapter adapter=new ListItemArrayAdapter<CharSequence>(this,R.layout.auto_list_item, tips);
				searchEdit.setAdapter(adapter);
				searchEdit.setThreshold(1);
			}
			searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			searchEdit.addTextChangedListener(new SearchTextWatcher(this));
			searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
			
			searchToolbar.setVisibility(View.INVISIBLE);
			
			// Page-picking mode: RESULT_CANCELED is set in advance, so leaving without choosing a
			// page reports a cancel to the caller.
			if("com.selrara.fiinote.PICK_PAGE".equals(action)){
				pickPromptRes=R.string.prompt_select_page;
				setResult(RESULT_CANCELED, getIntent());
			}
	
			Uri u=getIntent().getData();
			// Picking lists the "##notes/##all" path. Otherwise a data host of two or more
			// characters is read: 't' appends the decoded name to the default notebook's base
			// section, 'b' uses the decoded name as the full path. Both clear u so the host is not
			// read again as a query; any other host falls back to the default notebook.
			if(pickPromptRes!=0) notebookPath="##notes/##all";
			else if(u!=null&&u.getHost()!=null&&u.getHost().length()>1) {
				char ft=u.getHost().charAt(0);
				if(ft=='t'){
					String name=u.getHost().substring(1);
		          	try{
		          		name=URLDecoder.decode(name, "UTF-8");
		          	}catch(Exception e){}
		          	notebookPath=NoteRegistry.baseSectionOf(AppSettings.defaultNotebook)+name;
					u=null;
				}else if(ft=='b'){
					String name=u.getHost().substring(1);
					
		          	try{
		          		name=URLDecoder.decode(name, "UTF-8");
		          	}catch(Exception e){}
		          	notebookPath=name;
					u=null;
				}else notebookPath=AppSettings.defaultNotebook;
			}
			else notebookPath=AppSettings.defaultNotebook;

			pageList=(ListView)findViewById(R.id.listPages);
            ((DragSortListView)pageList).setDragListener(dragListener);
			pageList.setOnItemLongClickListener(longClickListener);
			pageList.setOnItemClickListener(itemClickListener);

			applyTheme();
			
			DisplayMetrics displaymetrics=getResources().getDisplayMetrics();
	
			// Base and current screen sizes start equal; landscape is computed once from the base
			// size.
			AppSettings.screenWidth=AppSettings.baseWidth=displaymetrics.widthPixels;
			AppSettings.screenHeight=AppSettings.baseHeight=displaymetrics.heightPixels;

			
			landscape=AppSettings.baseWidth>AppSettings.baseHeight;
			scrollFrame.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));
      
	
			// Reads a search query from the data host: it is URL-decoded and trimmed, a blank host
			// becomes null, and the leading 'n' written by performSearch and setPageType is
			// removed. For example, host "n0_cat" gives "0_cat".
			if(u!=null){

          		queryText=u.getHost();
          		if(queryText!=null) {
          			try{
          				queryText=URLDecoder.decode(queryText, "UTF-8");
          			}catch(Exception e){}
	          		queryText=queryText.trim();
	          		if(queryText.length()==0) queryText=null;
	          		else if(queryText.charAt(0)=='n')
	          			queryText=queryText.substring(1);
          		}
      		}
	
			if(queryText!=null){
	       		pageType=SearchHelper.parseFlagCode(queryText);
	       		queryText=SearchHelper.stripTypePrefix(pageType, queryText);
			}
			// In a plain listing the adapter is bound now. With SHOW_CURR_PAGE outside pick mode,
			// the list jumps to the current page only when it is at row 6 or further down. A page
			// in rows 0–5, or one that is not found, keeps selIdx at -1 and uses the reveal in
			// refreshDelayed.
			if(pageType==-1){

				AppSettings.setLastPage(notebookPath);
				CharSequence sq=NoteRegistry.sectionLabel(this,notebookPath);
				titleView.setPlainText(sq.toString());
				categoryText.setText(sq);
				int flags=getSortMode();
				pageAdapter=new PageListAdapter(this,SearchHelper.buildListItems
						(this,notebookPath,NotebookManager.stripOffset(flags),NotebookManager.hasOffset(flags)),
						AppSettings.getTypeface(NoteRegistry.storeOf(notebookPath).getPageInfo(NoteRegistry.stripSection(notebookPath)).fontName));
				pageList.setAdapter(pageAdapter);
				int selIdx=-1;
				
				if(pickPromptRes==0&&getIntent().getBooleanExtra("SHOW_CURR_PAGE", false)&&AppSettings.getInstance(null).curPage!=null) {
					selIdx=pageAdapter.indexOfItem(AppSettings.getInstance(null).curPage);
					if(selIdx<6) 
						selIdx=-1;
				}
				if(selIdx==-1)
					refreshDelayed();
				else {
					pageList.setSelection(selIdx);
				}
				updateCountText();
			}
			applyIconColors();


			// Toolbar set-up has three modes: pick mode shows only the prompt bar, a search type
			// shows only the search bar, and a plain listing shows the category line, with the
			// floating menu scheduled only for notes sections.
			if(pickPromptRes!=0){
				secondLine.setVisibility(View.INVISIBLE);
				toolbar3.setVisibility(View.VISIBLE);
				searchToolbar.setVisibility(View.INVISIBLE);
				titleView.setVisibility(View.INVISIBLE);
				cancelDelayedTask();
				infoText.setText(pickPromptRes);
			}
			else if(pageType!=-1){
				secondLine.setVisibility(View.INVISIBLE);
				toolbar3.setVisibility(View.INVISIBLE);
				searchToolbar.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.INVISIBLE);
				cancelDelayedTask();
				updateSearchHint();
			}else if(NoteRegistry.isNotesSection(notebookPath))
				scheduleDelayedTask();
			else cancelDelayedTask();
			
			pageList.setOnScrollListener(new ListScrollListener(this));
			// Registered only when start-up succeeded; onDestroy unregisters it only if the field
			// is non-null, and then clears it.
			screenOffReceiver=new ScreenOffReceiver(this);
			registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			
			categoryManager.initViews();
			
			
		}
	}
	
	private BroadcastReceiver screenOffReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(screenOffReceiver!=null){
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver=null;
		}
		cache.disable();
		Log.d("FreeNote","BrowserActivity onDestroy");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The section helper and the alarm codes 16 and 18 are handled before the adapter check.
		// Every later code is ignored when there is no adapter or when pageType is 9.
		if(categoryManager.sectionHelper.handleActivityResult(requestCode, resultCode, data)) return;
		if(16==requestCode||18==requestCode){
			AlarmPanel.handleActivityResult(this,requestCode,resultCode,data);
			return;
		}
		
		if(pageAdapter==null||pageType==9) return;
		if(20==requestCode||22==requestCode||21==requestCode){
			if(resultCode==Activity.RESULT_OK&&data!=null){
				CharSequence path=data.getStringExtra("RESULT_PATH");
				if(path!=null) {
					AppSettings.setExportDir((String)path);
					// Backup mode comes from the request code: 20, 21 and 22 map to modes 1, 2 and
					// 3. The chosen folder is also saved as the export directory.
					BackupManager.backupData(this,(String)path,requestCode-20+1);
				}
			}
		}
		else if(19==requestCode){
			if(resultCode==Activity.RESULT_OK&&data!=null){
				CharSequence path=data.getStringExtra("RESULT_PATH");
				if(path!=null&&BackupManager.restoreFromFile(this,(String)path))
					refreshList(false,true);
			}
		}
		else if(52==requestCode){
			if(resultCode==Activity.RESULT_OK&&data!=null){
				CharSequence path=data.getStringExtra("RESULT_PATH");
				if(path!=null){
					FileItem h=FileItem.detect((String)path);
					try{
					UrlDialog.openItem(this,h,null);
					}catch(Exception e){}
				}
			}
		}
		else if(30==requestCode){
			if(resultCode==Activity.RESULT_OK&&data!=null){
				CharSequence newCatalogPath=data.getStringExtra("RESULT_PATH");
				
				if(newCatalogPath!=null){
					ImportDialogs.showMoveToDialog(this,(String)newCatalogPath);
				}
			}
		}else if(49==requestCode) {
			if(resultCode==Activity.RESULT_OK&&data!=null){
				CharSequence newCatalogPath=data.getStringExtra("RESULT_PATH");
				
				if(newCatalogPath!=null){
					NoteImporter.confirmImport(this,(String)newCatalogPath,NoteRegistry.storeOf(notebookPath));
				}
			}
		}else if(32==requestCode){
			if(resultCode==Activity.RESULT_OK&&data!=null){
				CharSequence subPath=data.getStringExtra("RESULT_PATH");
				
				if(subPath!=null) {
					FileImporter.importPath(this,(String)subPath,NoteRegistry.storeOf(notebookPath),null);
				}
			}
		}else if(33==requestCode) {
			if(resultCode==Activity.RESULT_OK&&data!=null){
				CharSequence path=data.getStringExtra("RESULT_PATH");
				
				if(path!=null) {
					File f=new File((String)path);
					// A GIF is inserted as is into the notes store. Any other file goes through
					// the file task with request code 62, so its result comes back through the
					// crop branch below. A directory is imported into the current notebook's
					// store.
					if(f.isFile()){
						if(CommonUtils.isGifFile(f))
							ImageInserter.insertImageDirectory(this,(String)path,NoteRegistry.getNotesStore(),-1,false,null,null);
						else AttachmentHelper.startFileTask(this, CommonUtils.toFile((String)path), -1,CommonUtils.getExifRotation((String)path),62,null,null,false,false);
					}else ImageInserter.insertImageDirectory(this,(String)path,NoteRegistry.storeOf(notebookPath),-1,false,null,null);
				}
			}
		}else if(44==requestCode||62==requestCode){

			if(resultCode==Activity.RESULT_OK&&data!=null){
				
				// API 10 and above read the output path from CropImage and keep the CROP_ROTATION
				// extra only when that path equals CROP_PATH; otherwise rotation stays 0. Older
				// versions read CROP_RESULT_PATH and always use the rotation extra.
				if(Build.VERSION.SDK_INT>=10){
          		String path=CropImage.a(data).b();
          		String sourceUrl=data.getStringExtra("CROP_URL");
          		String sourceUrlTitle=data.getStringExtra("CROP_URL_TITLE");
				if(path!=null){
					int rotation=0;
					if(path.equals(data.getStringExtra("CROP_PATH")))
						rotation=data.getIntExtra("CROP_ROTATION", 0);
					ImageInserter.insertImageDirectory(this,path, NoteRegistry.getNotesStore()
						,rotation,false,sourceUrl,sourceUrlTitle);
				}
				}else {
					String path=data.getStringExtra("CROP_RESULT_PATH");
	          		String sourceUrl=data.getStringExtra("CROP_URL");
	          		String sourceUrlTitle=data.getStringExtra("CROP_URL_TITLE");
	          		if(path!=null){
	          			int rotation=data.getIntExtra("CROP_ROTATION",0);
	      			ImageInserter.insertImageDirectory(this,path, NoteRegistry.getNotesStore()
	      					,rotation,false,sourceUrl,sourceUrlTitle);
	          		}
				}
			}
			
		}else if(3==requestCode){
			if(resultCode==Activity.RESULT_OK&&data!=null){
				String pdfPath=data.getStringExtra("PDF_PATH");
				
				NotebookManager nm=NoteRegistry.storeOf(notebookPath);
				// The PDF path becomes a category key in the current store, and the page images
				// extracted from the PDF are imported under it; an empty array imports nothing.
				String folder=NoteRegistry.buildCategoryKey(this,nm,pdfPath);
				String[] jpgPaths=data.getStringArrayExtra("PDF2JPGS_PATH");
				
				if(jpgPaths.length>0){
					ImageImporter.importImages(this,jpgPaths,nm,folder,true);
				}
				
			}
		}else if(56==requestCode){
			if(resultCode==Activity.RESULT_OK&&data!=null){
				String result=data.getStringExtra("result");
				AttachmentHelper.showTextResult(this, result);
			}
		}else if(31==requestCode){
			if(resultCode==Activity.RESULT_OK&&data!=null){
				CharSequence path=data.getStringExtra("RESULT_PATH");
				
				if(path!=null) 
					AttachmentHelper.showFileDialog(this,(String)path);
			}
		}else if((requestCode==23||requestCode==24||requestCode==25||requestCode==26)
				&&resultCode==Activity.RESULT_OK&&data!=null){
			CharSequence path=data.getStringExtra("RESULT_PATH");
			if(path!=null) {
				AppSettings.setExportDir((String)path);
				runPageAction(requestCode,(String)path);
			}
		}
	}
	
	/**
	 * Packed sort flags of the current notebook: a sort index plus a direction offset, read with
	 * NotebookManager.stripOffset and hasOffset.
	 */
	public final int getSortMode(){
		return NoteRegistry.storeOf(notebookPath).getTagLayout(NoteRegistry.stripSection(notebookPath));
	}
	
    @Override
	public void onPause()
	{
		super.onPause();
	}
    
	/**
	 * Search types 6, 5, 7, 4 and 2 open the category panel at their fixed "##…/" sections; every
	 * other type, including -1, opens at notebookPath.
	 */
	public final void openCategoryFolder(){
		if(pageType==6)
			categoryManager.showCategoryAndOpen("##calendar/", true,true);
		else if(pageType==5)
			categoryManager.showCategoryAndOpen("##secret/", true,true);
		else if(pageType==7)
			categoryManager.showCategoryAndOpen("##fav/", true,true);
		else if(pageType==4)
			categoryManager.showCategoryAndOpen("##bookmark/", true,true);
		else if(pageType==2)
			categoryManager.showCategoryAndOpen("##todo/", true,true);
		else categoryManager.showCategoryAndOpen(notebookPath,true,true);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		CommonUtils.checkPermissionResults(this,grantResults);
	}
	
	/**
	 * 0 means storage set-up succeeded; onCreate sets it and onResume can set it again.
	 */
	int startupResult;
	
	@Override
	public void onResume() {
		super.onResume();
		
        // Because of short-circuit evaluation, storage is initialised again only on later resumes;
        // the first resume relies on onCreate's result. A negative result or 6 sends the user to
        // the editor; any other nonzero value shows the storage-permission dialog.
        if(startupResult==0&&(firstResume||(startupResult=NoteRegistry.initStorage(this,false))==0)){
        ignoreTextChange=false;
    	this.firstResume=false;
    	// With an adapter already bound, a visible floating menu is hidden and rescheduled, and
    	// the cloud-sync runnable is posted 250 ms later. Without an adapter, the list is built
    	// from scratch.
    	if(pageAdapter!=null){
	    	if(dragController.isShowing()) {
				dragController.hide();
				this.scheduleDelayedTask();
	    	}
	        handler.postDelayed(new CloudSyncRunnable(this),250);
    	}else {
    		reloadList();
    		UrlDialog.pasteClipboardUrl(this);
    	}
        
        // The lock slider starts only for a plain listing whose link did not open, when the last
        // pause was under 5000 ms ago, and never for the "##calendar/" path.
        if(pageType==-1&&!LinkStore.openLink(this,notebookPath)&&lastPauseTime!=0&&System.currentTimeMillis()-lastPauseTime<5000
        		&&!"##calendar/".equals(notebookPath)){
        	sliderHelper.beginLock(NoteRegistry.storeOf(notebookPath).getPrefix(),NoteRegistry.stripSection(notebookPath));
        }
        lastPauseTime=0;
        }else {
        	if(startupResult<0||startupResult==6) {
        		refresh2();
        		Intent it=new Intent(this,FiiNote.class);
        		it.putExtra("RUN_SELF", true);
        		startActivity(it);
        		finish();
        	}else DialogUtils.showNoFilePermission(BrowserActivity.this,startupResult);
        	
        	lastPauseTime=0;
        }
        
	}
	
	/**
	 * If the recent-pages menu is already loaded in the side frame, it is just reopened; otherwise
	 * the layout is loaded and a new panel fills it.
	 */
	public final void showRecentMenu(){
		int curId=scrollFrame.getState();
		if(curId!=R.layout.nest_menu_recent_layout) {
			scrollFrame.showMenu(R.layout.nest_menu_recent_layout,true,true,null,false);
			new RecentPagesPanel(this,false);
		}
		else {
			scrollFrame.openQuick();
			scrollFrame.invalidate();
		}
	}
	/**
	 * The suggested file name comes from the page title when one page is checked, from the
	 * notebook's path name for a plain listing, from the query for a text search, and from today's
	 * formatted date otherwise. If the single page cannot be found, nothing is exported.
	 */
	public final void runMenuAction(int id){
		String[] checked=pageAdapter.getCheckedIds();
		if(checked.length>0) {
			
    		String suggestName;
    		if(checked.length==1) {
    			NoteEntry pi;
    			if(pageType==-1) pi=NoteRegistry.storeOf(notebookPath).getPage(checked[0]);
    			else pi=NoteRegistry.findNoteWithFallback(checked[0],null,false);
				if(pi==null) return;
				suggestName=CommonUtils.sanitizeFileName(pi.displayName(true));
    		}
    		else if(pageType==-1) suggestName=CommonUtils.getFileNameFromPath(CommonUtils.trimLeadingMarks(NoteRegistry.stripSection(notebookPath))); 
        	else if(pageType==0) {
        		suggestName=CommonUtils.sanitizeFileName(queryText);
        	}
        	else suggestName=CommonUtils.sanitizeFileName(NotePreferences.formatDate(new Date()));
    		
    		AppSettings.setExportKey(null);
			
			// ids 1 and 7 export every checked page through PageExporter, with the last argument
			// true only for 7. ids 2–5 pick the file dialog, the note preview, the image export
			// and a PDF export. Any other id gets a PDF export that differs from id 5 only in one
			// flag.
			if(id!=1&&id!=7) {
				if(id==2)
					FileExporter.showExportDialog(this,suggestName,false);
				else if(id==3)
					new NoteExporter().startPreview(this,pageType==-1?NoteRegistry.storeOf(notebookPath):null,checked);
				else if(id==4)
					new FileLocator().exportNotes(this,pageType==-1?NoteRegistry.storeOf(notebookPath):null,checked,AppSettings.getInstance(this).exportOptionA,AppSettings.getInstance(this).exportOptionB,true
							,AppSettings.getInstance(this).paperResolution==0);
		        else if(id==5)
					new PdfExporter().exportPages(this,pageType==-1?NoteRegistry.storeOf(notebookPath):null,checked,
							AppSettings.getInstance(this).paperIndex,AppSettings.getInstance(this).paperResolution,AppSettings.getInstance(this).exportOptionA,AppSettings.getInstance(this).exportOptionB,
							false,true,!AppSettings.getInstance(this).exportOptionF,AppSettings.getInstance(this).exportOptionE);
		        else
		        {
		        	new PdfExporter().exportPages(this,pageType==-1?NoteRegistry.storeOf(notebookPath):null,checked,
		        			AppSettings.getInstance(this).paperIndex,AppSettings.getInstance(this).paperResolution,AppSettings.getInstance(this).exportOptionA,AppSettings.getInstance(this).exportOptionB,true
		        			,true,!AppSettings.getInstance(this).exportOptionF,AppSettings.getInstance(this).exportOptionE);
		        }
			}
			else
				new PageExporter().exportAll(this,pageType==-1?NoteRegistry.storeOf(notebookPath):null,checked,AppSettings.getInstance(this).exportOptionA,AppSettings.getInstance(this).exportOptionB,!AppSettings.getInstance(this).exportOptionC
					,AppSettings.getInstance(this).paperResolution==0,id==7);
		}
	}
	/**
	 * Runs the export for a folder returned by onActivityResult, with the same suggested-name
	 * rules as runMenuAction. 23 exports files, 24 notes, 26 page images, and any other code a
	 * PDF. The store is passed only for a plain listing; search lists pass null.
	 */
	public final void runPageAction(int mnuId,String path){
		String[] checked=pageAdapter.getCheckedIds();
		if(checked.length>0) {
		
    		String suggestName;
    		if(checked.length==1) {
    			NoteEntry pi;
    			if(pageType==-1) pi=NoteRegistry.storeOf(notebookPath).getPage(checked[0]);
    			else pi=NoteRegistry.findNoteWithFallback(checked[0],null,false);
				if(pi==null) return;
				suggestName=CommonUtils.sanitizeFileName(pi.displayName(true));
    		}
    		else if(pageType==-1) suggestName=CommonUtils.getFileNameFromPath(CommonUtils.trimLeadingMarks(NoteRegistry.stripSection(notebookPath))); 
        	else if(pageType==0) {
        		suggestName=CommonUtils.sanitizeFileName(queryText);
        	}
        	
        	else suggestName=CommonUtils.sanitizeFileName(NotePreferences.formatDate(new Date()));
    		
    		AppSettings.setExportKey(null);

			if(mnuId==23){
				FileExporter.exportFiles(this,path,pageType==-1?NoteRegistry.storeOf(notebookPath):null,checked,suggestName,null);
			}else if(mnuId==26) {
				new PageExporter().exportPages(this,path,suggestName,pageType==-1?NoteRegistry.storeOf(notebookPath):null,checked,AppSettings.getInstance(this).exportOptionA,AppSettings.getInstance(this).exportOptionB,!AppSettings.getInstance(this).exportOptionC
						,AppSettings.getInstance(this).paperResolution==0,true,AppSettings.getInstance(this).previewWidth,AppSettings.getInstance(this).previewHeight
						,false);
			
			}else if(mnuId==24){
				new NoteExporter().exportFiles(this,path,pageType==-1?NoteRegistry.storeOf(notebookPath):null,checked,suggestName,AppSettings.getInstance(this).useHtml,true);
	        }else
				new PdfExporter().exportPdf(this,path,suggestName,pageType==-1?NoteRegistry.storeOf(notebookPath):null,checked
						,AppSettings.getInstance(this).paperIndex,AppSettings.getInstance(this).paperResolution,AppSettings.getInstance(this).exportOptionA,AppSettings.getInstance(this).exportOptionB,true
						,!AppSettings.getInstance(this).exportOptionF,AppSettings.getInstance(this).exportOptionE);

		}
	}
	
	/**
	 * fromMain resets the navigation stack before pushing; otherwise a clone of the current intent
	 * is pushed so the calendar can return here. Caches are released before the calendar starts. A
	 * year of -1 sends no date extras.
	 */
	public final void openCalendar(int year,int month,int date,boolean fromMain) {
		if(fromMain){
			NavigationHelper.reset();
			NavigationHelper.push(null, 4, 3);
		}else {
			Intent it=getIntent();
			if(it!=null) {
				Intent new_it=it.cloneFilter();
				NavigationHelper.push(new_it, 2, 3);
				
			}
		}
		
		refresh2();
		Intent intent=new Intent(this,CalendarActivity.class);
		if(year!=-1){
			intent.putExtra("YEAR", year);
			intent.putExtra("MONTH", month);
			intent.putExtra("DATE", date);
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * Enters selection mode before reading the ids. The store and section are passed only for a
	 * plain listing; if nothing is checked, a toast is shown and selection mode stays on.
	 */
	public final void deleteSelected(){
		enterSearch();
		String[] checked=pageAdapter.getCheckedIds();
		if(checked.length>0){
			NoteRegistry.deletePages(this,null,pageType==-1?NoteRegistry.storeOf(notebookPath):null,
					pageType==-1?new String[]{NoteRegistry.stripSection(notebookPath)}:null,checked,
					R.string.prompt_delete_selected_pages);
			exitSearch();
		}else Toast.makeText(this,R.string.prompt_select_first,Toast.LENGTH_SHORT).show();
	}
	
	public final void invalidateList(){
		pageList.invalidateViews();
	}
	
	/**
	 * Repaints with the current theme colour before opening the search panel, so the panel matches
	 * the list behind it.
	 */
	public final void showSearchPanel(){
		updateThemeColor();
		applyIconColors();
		View view=scrollFrame.showMenu(R.layout.search,true,true,scrollFrame.openCallback,false);
		new SearchPanel(this,view,0,null,0,0,null);
	}
	
	public final void refreshTheme(){
		updateThemeColor();
		applyIconColors();
		pageList.invalidateViews();
	}
	
	/**
	 * In pick mode the prompt is shown again. Otherwise the checked count is shown in red,
	 * followed by " / " and the total; for example, 3 checked out of 20 shows as "3 / 20".
	 */
	public final void updateCountText(){
		if(pickPromptRes!=0) infoText.setText(pickPromptRes);
		else if(pageAdapter!=null){
			int count=pageAdapter.countCheckedItems();
			String s1=String.valueOf(count);

			SpannableStringBuilder ss=SpanUtils.colored(s1, Color.RED);
			String s2=" / "+pageAdapter.countItems();
			ss.append(s2);
			selectAllText.setText(ss);
		}
	}
	/**
	 * Rebuilds the list as a plain notebook listing with the stored sort order, then ends any
	 * search: pageType becomes -1, queryText null, and the intent data is cleared so that
	 * recreating the activity does not reopen the old search. Which toolbars show depends on
	 * inSearch and pick mode.
	 */
	public final void reloadNotebook(){

		cancelRefresh();
		int flags=getSortMode();
    	pageAdapter=new PageListAdapter(this,SearchHelper.buildListItems
    			(this,notebookPath,NotebookManager.stripOffset(flags),NotebookManager.hasOffset(flags)),
    			AppSettings.getTypeface(NoteRegistry.storeOf(notebookPath).getPageInfo(NoteRegistry.stripSection(notebookPath)).fontName));
		pageList.setAdapter(pageAdapter);
		selectedPosition=0;
		
		refreshDelayed();
		
		CharSequence sq=NoteRegistry.sectionLabel(this,notebookPath);
		titleView.setPlainText(sq.toString());
		categoryText.setText(sq);
    	AppSettings.setLastPage(notebookPath);
    	
    	updateCountText();
    	if(inSearch){
    		titleView.setVisibility(View.VISIBLE);
    		cancelDelayedTask();
    	}else {
    		if(pickPromptRes==0){
	    		secondLine.setVisibility(View.VISIBLE);
	    		toolbar3.setVisibility(View.INVISIBLE);
				searchToolbar.setVisibility(View.INVISIBLE);
    		}
    		
    		if(NoteRegistry.isNotesSection(notebookPath))
				scheduleDelayedTask();
			else cancelDelayedTask();
    		titleView.setVisibility(View.INVISIBLE);
    	}
    	
		this.queryText=null;
		pageType=-1;
		try{
		getIntent().setData(null);
		}catch(Exception e){}
    	applyIconColors();
	}
	
	/**
	 * Turns on selection mode; a second call does nothing. Keyboard and floating menu are hidden,
	 * and the visible bar slides up by its own height over 300 ms. All checks are cleared, so
	 * selection always starts empty.
	 */
	public final void enterSearch(){
		if(inSearch) return;
		
		CommonUtils.hideKeyboard(searchEdit);
		inSearch=true;
		cancelDelayedTask();
		
		Animation animation=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			 Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF , -1.0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(300);
		animation.setAnimationListener(new HideAnimationListener(this));
		if(pageType==-1) {
			searchToolbar.setVisibility(View.INVISIBLE);
			secondLine.startAnimation(animation);
		}
		else searchToolbar.startAnimation(animation);

		selectToolbar.setVisibility(View.VISIBLE);
		
		titleView.setVisibility(View.VISIBLE);
		CharSequence name=getSearchHint();
		if(name!=null) titleView.setText(pageType==0?queryText:name);
		if(pageAdapter!=null){
			pageAdapter.clearSelection();
			pageList.invalidateViews();
		}
	
		
	}
	
	/**
	 * Releases the thumbnail cache, disables the text cache and recycles the bitmap cache; it is
	 * called before every switch to another activity.
	 */
	@Override
	public final void refresh2(){
		ThumbnailCache.releaseCache();
		cache.disable();
		BitmapCache.INSTANCE.recycleExcept(null,0,null);
	}
	
	/**
	 * checked keeps the current pages, their check flags and the scroll position; doFix keeps only
	 * the position; otherwise the list starts at row 0. A saved position past the new end is reset
	 * to 0; for example, row 12 in a 10-row list becomes 0.
	 */
	final public void refreshList(boolean checked,boolean doFix){
		ListEntry[] pages=null;
		boolean[] chks=null;
		int selIdx=0;
		if(pageAdapter!=null) {
			if(checked){
				pages=pageAdapter.getPages();
				chks=pageAdapter.checked;
				selIdx=selectedPosition;
			}else if(doFix) {
				selIdx=selectedPosition;
			}
		
		}
		
		cancelRefresh();
		
		if(pageType==-1){
			int flags=getSortMode();
	    	pageAdapter=new PageListAdapter(this,SearchHelper.buildListItems
	    			(this,notebookPath,NotebookManager.stripOffset(flags),NotebookManager.hasOffset(flags)),
	    			AppSettings.getTypeface(NoteRegistry.storeOf(notebookPath).getPageInfo(NoteRegistry.stripSection(notebookPath)).fontName));

		}else pageAdapter=new PageListAdapter(this,SearchHelper.buildSearchItems(this,cache,pageType, queryText,null),null);
		
		if(pages!=null) {
			
			pageAdapter.restoreSelection(pages,chks);
		}
		
		updateCountText();
		
		pageList.setAdapter(pageAdapter);
		if(selIdx<0||selIdx>=pageAdapter.getCount()) selIdx=0;
		selectedPosition=selIdx;
		pageList.setSelection(selIdx);
	}
	
	/**
	 * Row last scrolled to in the page list; refreshList reads it to restore the position after a
	 * rebuild, and resetList, reloadNotebook and showQueryResults reset it to 0.
	 */
	int selectedPosition;
	public boolean landscape;

}

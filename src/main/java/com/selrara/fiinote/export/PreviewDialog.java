/*
 * Builds and shows an export preview dialog: a WebView that displays the exported file at
 * filePath, plus option controls whose visibility depends on mode. The constructor copies saved
 * AppSettings into the controls and prepares an AlertDialog.Builder. show13 then creates the
 * dialog and, on older API levels, loads the preview and binds the listeners itself. Format,
 * image-format and page-size changes re-run the export through PreviewTask2, guarded by the shared
 * processing flag. The task writes the new filePath and page size back before calling loadPreview,
 * and the positive button hands the control states to SaveClickListener2 to be saved.
 */
package com.selrara.fiinote.export;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.commonviews.TipPopup;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.SettingsPanel;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.SortedMap;

final public class PreviewDialog {

	/**
	 * Path of the exported file the WebView shows; PreviewTask2 replaces it after each successful
	 * render.
	 */
	String filePath;
	/**
	 * A 0 in either dimension hides the page-size button at construction; loadPreview checks only
	 * pageWidth.
	 */
	int pageWidth;
	int pageHeight;

	Context context;
	/**
	 * Selects which options are shown: 1 shows the text bar, 3 and 4 the resolution bar, 4 also
	 * the PDF bar and plugin checkbox, and modes above 2 the paper checks.
	 */
	final int mode;
	ExportHost exporter;
	private TipPopup tipPopup;
	
	final CheckedTextView paperBackgroundCheck;
	final CheckedTextView paperLineCheck;
	final CheckedTextView forcePdfCheck;
	final RadioGroup jpgGroup;
	
	final Spinner pdfOutputSpinner;
	final Spinner paperSizeSpinner;
	final Spinner paperResolutionSpinner;
	
	final private View txtBar;
	final Spinner charsetSpinner;
	final Spinner lineEndingSpinner;
	final RadioButton htmlRadio; 
	RadioButton txtRadio;
	final RadioGroup formatGroup;
	
	/**
	 * Filled only in mode 1 and null otherwise; charset spinner positions index into it.
	 */
	String[] charsetNames;
	
	final private WebView webView;
	
	final private AlertDialog.Builder dialogBuilder;
	
	/**
	 * Copies saved settings into the controls before any listener is bound, so these setChecked
	 * and setSelection calls start no render; the dialog is only built here and is not shown until
	 * show13.
	 */
	public PreviewDialog(Context context, String filePath, ExportHost exporter, int actionMode, int mode, int pageWidth, int pageHeight)
	{
		this.context = context;
		this.exporter = exporter;
		this.mode = mode;
		
		this.filePath = filePath;
		
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		
		this.tipPopup = new TipPopup(context);
		
		View view = ViewInflater.inflate(context, R.layout.dlg_preview);
		
		webView = (WebView) view.findViewById(R.id.preview);
		WebSettings webSettings = webView.getSettings();
		// The WebView only displays a local export file: password and form saving, scripts,
		// plugins and network loads are off, while file access stays on because loadPreview loads
		// a file URI.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(false);
		
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		
		// These API-level checks guard settings that older platform releases do not have.
		if(Build.VERSION.SDK_INT>=11)
			webSettings.setDisplayZoomControls(true);
		
		webSettings.setBuiltInZoomControls(true); 
		
		
		if(Build.VERSION.SDK_INT>=7){
		    webSettings.setAppCacheEnabled(false);
		}
		if(Build.VERSION.SDK_INT>=8){
			webSettings.setPluginState(WebSettings.PluginState.OFF);
		    webSettings.setBlockNetworkLoads(true);
		}		
		
		
		webSettings.setAllowFileAccess(true);
		
		webView.setBackgroundColor(
			Color.GRAY);
		
		
		
		forcePdfCheck = (CheckedTextView) view.findViewById(R.id.force_fiipdf);
		// Outside mode 4 the checkbox is hidden and gets no listener; in mode 4 it starts checked
		// only if the saved flag is set and the plugin is compatible at this moment.
		if(mode == 4){
			forcePdfCheck.setChecked(
					AppSettings.getInstance(context).forceFiiPdf 
					&& CommonUtils.isPdfPluginCompatible(context));
			forcePdfCheck.setOnClickListener(
					new ForcePdfClickListener(this, context));
		}else{
			forcePdfCheck.setVisibility(View.GONE);
		}
		
		paperLineCheck = (CheckedTextView) view.findViewById(R.id.paper_line);
		paperLineCheck.setChecked(
			AppSettings.getInstance(context).paperLine
		);
		paperLineCheck.setVisibility(mode > 2 ? View.VISIBLE : View.GONE);
		
		paperBackgroundCheck = (CheckedTextView) view.findViewById(R.id.paper_background);
		paperBackgroundCheck.setChecked(
			AppSettings.getInstance(context).paperBackground
		);
		
		
		paperBackgroundCheck.setVisibility(mode > 2 ? View.VISIBLE : View.GONE);
		
		jpgGroup = (RadioGroup) view.findViewById(R.id.jpg_group);
		// The JPG/PNG choice is shown only in mode 3 with actionMode 1.
		jpgGroup.setVisibility(mode == 3 && actionMode == 1 ? View.VISIBLE : View.GONE);
		
		if(AppSettings.getInstance(context).usePng){
			((RadioButton) view.findViewById(R.id.png)).setChecked(true);
			((RadioButton) view.findViewById(R.id.jpg)).setChecked(false);
		
			// With PNG preselected the paper options start disabled, the same rule
			// ImageFormatChangeListener applies to later switches.
			if(mode == 3 && actionMode == 1){
				paperBackgroundCheck.setEnabled(false);
				paperLineCheck.setEnabled(false);
			}
		}else{
			((RadioButton) view.findViewById(R.id.jpg)).setChecked(true);
			((RadioButton) view.findViewById(R.id.png)).setChecked(false);
		}
		
		
		view.findViewById(R.id.pdf_bar).setVisibility(mode == 4 ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.hdpi_bar).setVisibility((mode == 4 || mode == 3) ? View.VISIBLE : View.GONE);
		
		paperSizeSpinner = (Spinner) view.findViewById(R.id.paper_size);
		pdfOutputSpinner = (Spinner) view.findViewById(R.id.pdf_output);
		paperResolutionSpinner = (Spinner) view.findViewById(R.id.paper_resolution);
		
		if(mode == 4){
			paperSizeSpinner.setAdapter(new ListItemArrayAdapter(context, R.layout.spinner_list_item, android.R.id.text1,
					SettingsPanel.getPaperSizes(context)));
			
			paperSizeSpinner.setSelection(AppSettings.getInstance(context).paperIndex);
			pdfOutputSpinner.setAdapter(new ListItemArrayAdapter(context, R.layout.spinner_list_item, android.R.id.text1,
				context.getResources().getStringArray(R.array.pdf_list)));
			// Position 0 when PDF output is off, otherwise 2 with text reflow and 1 without;
			// SaveClickListener2 and PreviewTask2 read the positions back in the same way.
			pdfOutputSpinner.setSelection(AppSettings.getInstance(context).pdfOutputEnabled ? 
								(AppSettings.getInstance(context).textReflow ? 2:1) : 0);
		}
		
		if(mode == 4 || mode == 3){
			String[] resolution = new String[]{ context.getString(R.string._default), context.getString(R.string.low)};
			paperResolutionSpinner.setAdapter(new ListItemArrayAdapter(context, R.layout.spinner_list_item, android.R.id.text1,
					resolution));
			// Only a saved resolution of exactly 1 selects the second entry; any other value
			// selects the default.
			paperResolutionSpinner.setSelection(AppSettings.getInstance(context).paperResolution == 1 ? 1 : 0);
		}
		
		txtBar = view.findViewById(R.id.txt_bar);
		txtBar.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
			
		charsetSpinner = (Spinner) view.findViewById(R.id.charsets);
		lineEndingSpinner = (Spinner) view.findViewById(R.id.crlf);
		
		htmlRadio = (RadioButton) view.findViewById(R.id.html);
		// The html/txt pair is set in every mode, because PreviewTask2 always passes the state of
		// htmlRadio.
		if(AppSettings.getInstance(context).useHtml){
			((RadioButton) view.findViewById(R.id.html)).setChecked(true);
			((RadioButton) view.findViewById(R.id.txt)).setChecked(false);
		}else{
			((RadioButton) view.findViewById(R.id.txt)).setChecked(true);
			((RadioButton) view.findViewById(R.id.html)).setChecked(false);
		}
		
		formatGroup = (RadioGroup) view.findViewById(R.id.group);
	
		if(mode == 1){
			SortedMap<String, Charset> charsetsMap = Charset.availableCharsets();
			
			Set<String> charsets = charsetsMap.keySet();
			int selected = 0, i=0;
			
			charsetNames = new String[charsets.size()];  
			
			String currentCharset = 
					AppSettings.getInstance(context)
					.charset;
			
			// Without a saved charset the platform default is preselected; if no name matches,
			// ignoring case, position 0 stays selected.
			if(currentCharset == null){
				currentCharset = Charset.defaultCharset().name();
			}
			
			// The map's keys come in sorted order, so position i in charsetNames matches position
			// i in the spinner.
			for(String charset : charsets){
				if(charset.equalsIgnoreCase(currentCharset))
					selected = i;
				
				charsetNames[i++] = charset;
			}
			
			charsetSpinner.setAdapter(new ListItemArrayAdapter(context, R.layout.spinner_list_item, android.R.id.text1, charsetNames));
			charsetSpinner.setSelection(selected);
			
			lineEndingSpinner.setAdapter(new ListItemArrayAdapter(context, R.layout.spinner_list_item, android.R.id.text1,
					context.getResources().getStringArray(R.array.crlf_list)));
			
			lineEndingSpinner.setSelection(AppSettings.getInstance(context)
					.crlf);
			
			// In mode 1 the txt radio ends up checked here even when useHtml preselected html
			// above.
			this.txtRadio = (RadioButton) view.findViewById(R.id.txt);
			txtRadio.setChecked(true);
		}
		
		View title = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
		
		((TextView) title.findViewById(R.id.title)).setText(R.string.preview);
		
		final Button button = (Button)title.findViewById(R.id.right_btn);
		button.setText(R.string.page_size);
		button.setOnClickListener(new PageSizeClickListener(this, context, exporter, button));
		
		// The page-size button is offered only in mode 3, and only when both page dimensions are
		// non-zero.
		if(mode != 3 || pageWidth == 0 || pageHeight == 0)
			button.setVisibility(View.GONE);
		
		// The positive label depends on actionMode: 9 gives a plain save, 1 save with an ellipsis,
		// 4 an icon-prefixed send, 3 and 5 to 8 their own labels, and any other value OK.
		CharSequence positiveLabel;
		if(actionMode == 9){
			positiveLabel = context.getString(R.string.save);
		}else if(actionMode == 1){
			positiveLabel = context.getString(R.string.save) + "...";
		}else if(actionMode == 4){
			// the first character is a placeholder drawn over by the messenger icon
			SpannableStringBuilder sendLabel = new SpannableStringBuilder("\ufffc" + this.context.getString(R.string.send));
			sendLabel.setSpan(
					new DrawableSpan(this.context.getResources().getDrawable(R.drawable.messenger_bubble_small_blue), (byte) 0),
					0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			positiveLabel = sendLabel;
		}else{
			positiveLabel = actionMode == 5 ?
					context.getString(R.string.wechat)
					: actionMode == 6 ?
					context.getString(R.string.weibo)
					: actionMode == 7 ?
					"QQ"
					: actionMode == 8 ?
					context.getString(R.string.tweibo)
					 : actionMode == 3 ?
					context.getString(R.string.share_to) + "..." :
					context.getString(android.R.string.ok);
		}
		
		// Only the positive button saves; the negative button goes through CancelClickListener2,
		// whose cancel also runs EmptyCancelListener.
		dialogBuilder = new AlertDialog.Builder(context)
			.setView(view)
			.setCancelable(true)
			.setCustomTitle(title)
			.setPositiveButton(positiveLabel,
					new SaveClickListener2(this, mode, exporter))
			.setOnCancelListener(new EmptyCancelListener(this, exporter))
			.setNegativeButton(android.R.string.cancel, 
					new CancelClickListener2(this)
			);
	}
	
	/**
	 * Meant to run once the dialog is showing; the line-ending spinner gets no listener, so
	 * changing it does not re-render and its value only matters when SaveClickListener2 saves it.
	 */
	final void bindListeners()
	{
		CheckedToggleListener checkedListener =
			new CheckedToggleListener(this);	
		SpinnerSelectListener spinnerListener =
			new SpinnerSelectListener(this);
		
		charsetSpinner.setOnItemSelectedListener(spinnerListener);
		paperSizeSpinner.setOnItemSelectedListener(spinnerListener);
		paperResolutionSpinner.setOnItemSelectedListener(spinnerListener);
		pdfOutputSpinner.setOnItemSelectedListener(spinnerListener);
		
		paperBackgroundCheck.setOnClickListener(checkedListener);
		paperLineCheck.setOnClickListener(checkedListener);
		
		// The two radio-group listeners update the dependent controls before they re-render.
		formatGroup.setOnCheckedChangeListener(new FormatChangeListener(this));
		jpgGroup.setOnCheckedChangeListener(new ImageFormatChangeListener(this));
	}

	/**
	 * Points the WebView at the current filePath, with the text encoding and initial zoom chosen
	 * by mode; PreviewTask2 calls it after each successful render.
	 */
	final void loadPreview()
	{
		if(mode == 1){
			webView.getSettings().setDefaultTextEncodingName(charsetNames[charsetSpinner.getSelectedItemPosition()]);
		}
		
		// Modes up to 2 start at a scale of 200.
		if(mode <= 2)
			webView.setInitialScale(200);
		else
			if(pageWidth != 0 && webView.getWidth() != 0){
				webView.setInitialScale(
					Math.min( 100, 
							webView.getWidth() * 90 / pageWidth));
			}else{
				// Used when the view is not measured yet (width 0) or the page width is 0.
				webView.setInitialScale(
					mode == 4 ? 50 : 100);
			}
		
		
		
		// CommonUtils.getFileUri turns the path into a URI that the WebView loads.
		webView.loadUrl(CommonUtils.getFileUri(context, new File(filePath)).toString());
	}
	
	/**
	 * Renders the preview again from the current control states, unless a render is running.
	 */
	static void updatePreview(PreviewDialog dialog, Context context, ExportHost exporter)
	{
		if(!dialog.processing){
			dialog.processing = true;
			new TaskProgressDialog<Object>(context, R.string.prompt_processing, -1,
					new PreviewTask2(dialog, exporter, context)).show();
		}
	}

	/**
	 * Set to true when a re-render starts and cleared in PreviewTask2.onResult;
	 * FormatChangeListener, ImageFormatChangeListener, PageSizeItemClickListener and updatePreview
	 * check it first, so they start no new PreviewTask2 while one is pending.
	 */
	boolean processing;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void show13()
	{
		 
        // Each call creates a new AlertDialog from the same builder.
        final AlertDialog ad = dialogBuilder.create();
        
        if(Build.VERSION.SDK_INT >= 8)
        	ad.setOnShowListener(new DialogShowListener(this));
        
        ad.show();
        
        // From API 8 a DialogShowListener is registered instead, and this return skips the direct
        // loadPreview and bindListeners calls, so those run here only on older releases.
        if(Build.VERSION.SDK_INT >= 8) return;
        
        loadPreview();
		bindListeners();
	}
}

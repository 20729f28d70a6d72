/*
 * Builds the note-URL dialog and holds the static link helpers used across this package. Built
 * without a URL, it shows an editable title, space usage and OK/option buttons; built with one, it
 * shows that link with a QR code and share/copy buttons. confirmSync, runSync and runNoteSync
 * start progress dialogs whose Task callbacks and listeners later open a new UrlDialog, with
 * SyncState and SyncThread shared between them. The static helpers recognise URLs in text, open
 * FileItems by kind and start the link-insert dialog.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fanli.TklLinkParser;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dialogs.FileImporter;
import com.selrara.fiinote.dialogs.ImageInserter;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.selrara.fiinote.net.FileItem;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.QrCode;
import com.gartabex.freenote.R;

import java.io.File;
import java.net.URL;

public final class UrlDialog
{
	/**
	 * Percent is pageCount*100/syncPages in integer math, so syncPages must be non-zero. With 5 of
	 * 1000, 500 < 1000 gives "< 1"; 40 of 1000 gives 4. At 95 or more the text reads ~100 and the
	 * whole string turns red.
	 */
	public static final SpannableStringBuilder buildSpaceUsage(Context context, int pageCount,int syncPages,int pendingPages) {
		int percent=(pageCount)
			*100/(syncPages);
		SpannableStringBuilder ssb=new SpannableStringBuilder(context.getString(R.string.space_usage).replace("%2", ""+(syncPages+pendingPages)/1024)
		.replace("%1", pageCount > 0 && pageCount*100 < syncPages?"< 1":(percent < 95?String.valueOf(percent):"~100")));
		if(percent >= 95 ) {
			ssb.setSpan(new ForegroundColorSpan(0xffff0000), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
	/**
	 * A TklLinkParser match wins first. Otherwise the trimmed text must hold no space, tab,
	 * newline or U+FFFC, and with checkHttp must start with "http" in any case. With checkHttp
	 * set, the absolute-path case can never match. Every exception yields null.
	 */
	public static String extractUrl(Context ctx,CharSequence clip,boolean checkHttp){
        try
        {
            if(clip==null) return null;
            String clp=clip.toString().trim();
            if(clp.length()==0) return null;
            String url=TklLinkParser.parseLink(ctx, clp);
			if(url!=null) return url;
            if (clp.indexOf(' ') == -1 && clp.indexOf('\t') == -1 && clp.indexOf('\n') == -1 && clp.indexOf('\uFFFC') == -1
				&& (!checkHttp || clp.toLowerCase().startsWith("http"))) {
				if(clp.charAt(0)=='/') {
					File file=new File(clp);
					if(file.exists()) return clp;
				}
                // Building a URL only checks syntax; a MalformedURLException falls to the catch
                // and null.
                new URL(url=clp);
                
                return url;
            }
        }
		catch (Exception ex) {
		}
            
        return null;
	}
	/**
	 * Uses the legacy text ClipboardManager; any Throwable while reading or parsing returns null.
	 */
	public static String getClipboardUrl(Context ctx,boolean checkHttp){
        try
        {
            ClipboardManager cm=(ClipboardManager)(ctx.getSystemService(Context.CLIPBOARD_SERVICE));
            return extractUrl(ctx,cm.getText(),checkHttp);
        }
        catch (Throwable ex) {
        }	
        return null;
	}
	/**
	 * Only http-prefixed clipboard text is stored; otherwise the saved clip URL stays unchanged.
	 */
	public static void pasteClipboardUrl(Context context) {
        String url=UrlDialog.getClipboardUrl(context, true);
        if(url!=null) {
			AppSettings.setClipUrl(url);
        }
	}
	/**
	 * Dispatches on item.kind; unlisted kinds do nothing. In a FiiNote in edit mode, kinds 1 and 5
	 * offer a *.txt or *.jpg add-or-import choice and kind 7 opens as an attachment. In a
	 * BrowserActivity or a non-editing FiiNote they import or share directly. Kinds 6, 9, 8 and 2
	 * act in any context.
	 */
	public static void openItem(Context ctx, final FileItem item,String title) {
		if(item.kind==1) {
			if(ctx instanceof FiiNote && ((FiiNote)ctx).isEditMode()) {
				AlertDialog dialog=CommonUtils.createDialogBuilder(ctx).setTitle(R.string.insert).setSingleChoiceItems(new String[] {
				 ctx.getString(R.string.add_file2current).replace("%s", "*.txt")
				,ctx.getString(R.string.import_file).replace("%s", "*.txt")
				},-1,new ExportChoiceListener(ctx, item))
				.setCancelable(true).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else if (ctx instanceof BrowserActivity || ctx instanceof FiiNote) {
				FileImporter.importPath(ctx,item.path,NoteRegistry.getNotesStore(),item.mimeType);
			}
		} else if(item.kind==7) {
			if(ctx instanceof FiiNote && ((FiiNote)ctx).isEditMode()) {
				File file=CommonUtils.toFile(item.path);
				((FiiNote)ctx).editState.openAttachmentFile(file,file.getName(),false,false);
			} else if (ctx instanceof BrowserActivity || ctx instanceof FiiNote) {
				shareFile(ctx,item.path);
			}
		} else if(item.kind==6 || item.kind==9) {
			shareFile(ctx,item.path);
		} else if(item.kind==5) {
			if(ctx instanceof FiiNote && ((FiiNote)ctx).isEditMode()) {
				AlertDialog dialog=CommonUtils.createDialogBuilder(ctx).setTitle(R.string.insert).setSingleChoiceItems(new String[] {
				 ctx.getString(R.string.add_file2current).replace("%s", "*.jpg")
				,ctx.getString(R.string.import_file).replace("%s", "*.jpg")
				},-1,new NoteOpenChoiceListener(item, ctx))
				.setCancelable(true).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} else if (ctx instanceof BrowserActivity || ctx instanceof FiiNote) {
				// GIFs go to ImageInserter; other images go to AttachmentHelper with their EXIF
				// rotation.
				if(CommonUtils.isGifFile(CommonUtils.toFile(item.path))) {
					ImageInserter.insertImageDirectory(ctx, item.path, NoteRegistry.getNotesStore(), -1, false, null, null);
				} else {
					AttachmentHelper.startFileTask((Activity)ctx, CommonUtils.toFile(item.path),-1,
					   CommonUtils.getExifRotation(item.path),62,
						null,null,false,false);
				}
			}
		} else if(item.kind==8) {
			new CaptureDialog(ctx, title).open();
		} else if(item.kind==2) {
			// A non-null source triggers the prompt_page_existed choice of OK, new page or cancel;
			// otherwise a non-cancelable notice with one button.
			if(item.source!=null) {
				CommonUtils.createDialogBuilder(ctx)
				.setPositiveButton(android.R.string.ok,new ImportConfirmListener(item, ctx))
				.setNeutralButton(R.string.new_page, new ImportRenameConfirmListener(item, ctx))
				.setNegativeButton(android.R.string.cancel, new CancelDialogClickListener3())
				.setCancelable(false).setTitle(R.string.prompt).setMessage(R.string.prompt_page_existed)
				.show();
			} else {
				CommonUtils.createDialogBuilder(ctx)
					.setTitle(R.string.prompt)
					.setMessage(R.string.prompt_import_ok)
					.setCancelable(false)
					.setNegativeButton(android.R.string.ok, new ImportDismissListener(ctx, item))
					.show();
			}
		} 
	}
	/** Opens the page an import just saved, by its file name. */
	static void openImportedNote(Context context, String name) {
		if(context instanceof FiiNote) {
			((FiiNote)context).openNote(name, true, false);
		} else if(context instanceof BrowserActivity) {
			((BrowserActivity)context).openPageAnimated(name);
		}
	}
	/**
	 * Routes the URL to whichever host activity the context is; other contexts are ignored.
	 */
	static void openUrl(Context context, String url) {
		if(context instanceof FiiNote) {
			((FiiNote)context).openUrl(url, true, false);
		} else if(context instanceof BrowserActivity) {
			((BrowserActivity)context).loadUrl(url);
		}
	}
	public static void showLinkDialog(final Context context, String url, boolean enableOpen,boolean paste, boolean download) {
		// Paste mode only survives in an editing FiiNote. A link TklLinkParser recognises skips
		// the text dialog. Otherwise a missing URL comes from the clipboard without the http
		// check. In paste mode the buttons read URL and snapshot...; otherwise Open appears only
		// when enableOpen is set and a URL exists.
		if(!(context instanceof FiiNote) 
		|| !((FiiNote)context).isEditMode()
		) {
			paste=false;
		}
		if(url!=null && context instanceof Activity) {
			String tkl=TklLinkParser.parseLink(context, url);
			if(tkl!=null) {
				TklLinkParser.lookupTkl((Activity)context, tkl, paste?new PasteTextRunnable(context, url):null,null,0,null,!paste);
				return;
			}
		}
		if(url==null) {
			url=getClipboardUrl(context,false);
		}
		
		new TextInputDialog(context,
			paste?context.getString(android.R.string.paste):context.getString(R.string.insert)+"("+context.getString(R.string.url)+")",
			0,1,
			paste?context.getString(R.string.url):
			enableOpen&&url!=null?context.getString(R.string.open)
			:null,
			paste?context.getString(R.string.snapshot)+"..."
			:context.getString(android.R.string.ok),
			paste?"TXT":null,
			paste,
			new UrlInputDialogHandler(context, url, paste),download).show();
	}
	void confirmSync() {
		// If isNetworkAllowed rejects the current connection under syncWifiOnly, asks first;
		// otherwise syncs with syncWifiOnly as the force flag.
		if(!CommonUtils.isNetworkAllowed((ConnectivityManager)fiiNote.getSystemService(Context.CONNECTIVITY_SERVICE),
			AppSettings.getPrefs(fiiNote).syncWifiOnly)) {
			CommonUtils.createDialogBuilder((Context)fiiNote)
				.setOnCancelListener(new CancelReopenListener(this))
				.setPositiveButton(R.string.yes, new DismissRefreshListener(this))
				.setNegativeButton(R.string.no, new CancelClickListener9(this))
				.setCancelable(true).setTitle(R.string.prompt).setMessage(R.string.prompt_sync_now_3g)
				.show();
		} else {
			runSync(AppSettings.getPrefs(fiiNote).syncWifiOnly);
		}
	}
	void runNoteSync(long noteId)
	{
		// The listener and the SyncResultCallback share one OfflineCheckTask; that shared flag is
		// how a cancel reaches onResult.
		final TaskProgressDialog progressDialog=new TaskProgressDialog<>(fiiNote,R.string.prompt_processing, -1, null);
		OfflineCheckTask cancelFlag = new OfflineCheckTask(fiiNote, false);
		DialogUtils.setCancelButton(fiiNote, progressDialog, new ProcessingOkListener(this, cancelFlag, progressDialog));
		progressDialog.setTask(new SyncResultCallback(this, noteId, cancelFlag));
		progressDialog.show();
	}
	public static boolean isUrl(Context context, String url,boolean checkHttp){
        // Same test as extractUrl, but with no trimming, no file-path case and a boolean result.
        if(url==null||url.length()==0) return false;
        if(TklLinkParser.parseLink(context,url)!=null) return true;
        if ((!checkHttp || url.toLowerCase().startsWith("http")) && url.indexOf(' ') == -1
        && url.indexOf('\t') == -1 && url.indexOf('\n') == -1 && url.indexOf('\uFFFC') == -1)
        {
            try
            {
                new URL(url);
                return true;
            }
            catch (Exception ex) {
            }
        }
        
        return false;
	}
	/**
	 * True only when a token exists and isLinkExpired is false. A null token shows the link prompt
	 * and opens the settings panel; an expired link opens LinkAccountDialog.
	 */
	boolean checkLinked(String token) {
		boolean linked=false;
		if(token==null) {
			fiiNote.showMessage((CharSequence)fiiNote.getString(R.string.prompt_link).replace("%s", AppSettings.serviceName), 1);
			fiiNote.scrollView.openLayout(R.layout.nest_menu_set_layout, true, true, null, false);
			new SettingsPanel2(fiiNote, false);
		} else if(SyncState.getInstance().isLinkExpired(2592000000L)) {
			LinkAccountDialog.show(fiiNote, 1);
		} else {
			linked=true;
		}
		return linked;
	}
	/**
	 * Host activity; the callback classes reach it through owner.fiiNote.
	 */
	final FiiNote fiiNote;
	AlertDialog dialog;
	/**
	 * For example, 300 of 51200: 30000 < 51200 gives "< 1", and 1024 gives 2; %2 becomes 50.
	 * Callers substitute 51200 for zero, so maxKb is never zero.
	 */
	static final String formatSpaceUsage(Context context,int kbUsed,int maxKb)
	{
		String txt = context.getString(R.string.space_usage);
	    String percent = kbUsed > 0 && kbUsed*100 < maxKb?"< 1":(""+kbUsed*100/maxKb);
		txt = txt.replace("%1", percent);
		txt = txt.replace("%2", ""+(maxKb/1024));
		
		return txt;
	}
	/**
	 * Opens ShareIn with ACTION_VIEW on getFileUri's URI and grants read permission; any exception
	 * is swallowed.
	 */
	private static void shareFile(Context ctx, String path) {
		try {
			File file=CommonUtils.toFile(path);
			Intent intent=new Intent(ctx,ShareIn.class);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(CommonUtils.getFileUri(ctx, file));
			ctx.startActivity(intent);
		} catch(Exception ex) {
		}
	}
	void styleButtons() {
		DialogUtils.styleDialogButtons(dialog);
	}
	public UrlDialog(FiiNote fiiNote,String urls)
	{
		this.fiiNote=fiiNote;
		View view=ViewInflater.inflate(fiiNote, R.layout.dlg_urls);
		TextView title=(TextView)view.findViewById(R.id.title);
		String url=null;
		TextView link=(TextView)view.findViewById(R.id.url);
		TextView space_usage_view = (TextView)view.findViewById(R.id.space_used);
		// With a URL, the title bar hides, and the QR view shows only if generation returns a
		// bitmap without throwing.
		if(urls!=null) {
			view.findViewById(R.id.title_bar).setVisibility(View.GONE);
			link.setVisibility(View.VISIBLE);
			link.setText(url=urls);
			ImageView qr=(ImageView)view.findViewById(R.id.barcode);
			try {
				Bitmap bmp=QrCode.generate(url);
				if(bmp!=null) {
					qr.setImageBitmap(bmp);
					qr.setVisibility(View.VISIBLE);
				}
			} catch(com.google.zxing.WriterException ex) {
			}
		} else if(AppSettings.editorState!=null) {
			if(AppSettings.editorState.titleOverride==null) {
				title.setHint(AppSettings.editorState.getDefaultName());
			} else {
				title.setText(AppSettings.editorState.titleOverride);
			}
		}
		String syncToken=null;
		int syncPages=0;
		int pendingPages=0;
		SyncState syncState = SyncState.getInstance();
		// Token and counts are read together under the lock, so they form one snapshot.
		synchronized (syncState.lock) {
			syncToken=syncState.token;
			syncPages=syncState.pageCount;
			pendingPages=syncState.pendingCount;
			// fall back to the default quota when none is known yet
			if(syncPages==0) {
				syncPages=51200;
			}
		}
		space_usage_view.setText(formatSpaceUsage(fiiNote,pendingPages,syncPages));
		AlertDialog.Builder builder=new AlertDialog.Builder(fiiNote).setTitle(R.string.create_note_url)
		.setView(view).setCancelable(false)
		.setNegativeButton(android.R.string.cancel, new UrlCancelListener(this, urls, title));
		// The no-URL buttons receive the captured token; the URL buttons receive that link.
		if(urls==null) {
			builder
			.setPositiveButton(android.R.string.ok, new ExportConfirmListener(this, title, fiiNote, syncToken))
			.setNeutralButton(R.string.option, new DeleteUrlsOptionsDialog(this, title, fiiNote, syncToken));
		} else {
			builder
			.setPositiveButton(fiiNote.getString(R.string.share_to)+"...", new DeleteNoteConfirmListener(this, fiiNote, url))
			.setNeutralButton(android.R.string.copyUrl, new DeleteUrlConfirmListener(this, fiiNote, url));
		}
		dialog=builder.create();
		if(urls==null)
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	public final void show()
	{
		// OnShowListener exists from API 8; older versions style the buttons right after show(),
		// once they exist.
		if(Build.VERSION.SDK_INT>=8) {
			dialog.setOnShowListener(new ShowRefreshListener(this));
		}
		dialog.show();
		if(Build.VERSION.SDK_INT<8)
			DialogUtils.styleDialogButtons(dialog);
	}
	void runSync(final boolean forceLink)
	{
		// Like runNoteSync, but with 100 and the force flag, which LinkTaskCallback keeps so Retry
		// can repeat it.
		final TaskProgressDialog progressDialog=new TaskProgressDialog<>(fiiNote,R.string.prompt_processing, 100, null);
		OfflineCheckTask cancelFlag = new OfflineCheckTask(fiiNote, forceLink);
		DialogUtils.setCancelButton(fiiNote, progressDialog, new ProcessingDismissListener(this, cancelFlag, progressDialog));
		progressDialog.setTask(new LinkTaskCallback(this, progressDialog, cancelFlag, forceLink));
		progressDialog.show();
	}
}

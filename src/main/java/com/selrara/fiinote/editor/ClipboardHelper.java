/*
 * Keeps the editor's own copy of copied note content, either a rich text run or a drawing layer,
 * plus copies of the files it references. On each paste it decides whether to insert that stored
 * clip or whatever the system clipboard holds. Copy methods put a plain-text or image form on the
 * system clipboard and keep the rich content in fields, which are saved and loaded through the
 * inherited saveFile and load on temp clip/clip.ncl, with encode and decode defining their byte
 * format. checkClipState compares the system clipboard with the stored fields and returns a state
 * code that pasteFromClipboard dispatches on. pasteClip handles foreign clips such as URIs, HTML,
 * file paths and intents.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.FileBackedSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.stroke.PageRenderer;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.text.TextSpanSerializer;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.HtmlExporter;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashSet;

public final class ClipboardHelper extends FileBackedSettings
{
	/**
	 * Editor the clips are pasted into; it is also cast to Context for system services, dialogs
	 * and toasts, so it must be a Context.
	 */
	final EditorHost host;
	
	public  ClipboardHelper(EditorHost host)
	{
		this.host = host;
	}
	
	/**
	 * Absolute paths of the copies made by copyAttachments under temp clip/attach, or null when
	 * the clip references no files or none could be copied.
	 */
	String[] attachments;
	/**
	 * Stored drawing layer from the last note copy; prepareClipImage sets it and storeClip clears
	 * it.
	 */
	private ElementLayer clipNote;
	/**
	 * Stored rich text from the last text copy; storeClip sets it, while prepareClipImage and
	 * resetDefaults clear it.
	 */
	private FiiSpannableStringBuilder clipText;
	
	/**
	 * Requires clipText to be non-null, because it reads clipText.length(); pasteFromClipboard
	 * calls it only for state 3, which checkClipState returns only while clipText is set. The
	 * arguments are passed through to SpanUtils.copy, which copies the whole stored range from 0
	 * to its length.
	 */
	Spanned renderText(String text, String filter)
	{
		FiiSpannableStringBuilder str = clipText;
		if(AppSettings.currentNote != null)
			AppSettings.currentNote.prepare();
		return SpanUtils.copy(str, 0, clipText.length(), text, filter, 0);
	}
	
	/**
	 * Any exception from the clipboard is swallowed and turned into a null result, so callers must
	 * handle null as well as empty text.
	 */
	private static CharSequence readClipText(ClipboardManager manager)
	{
		CharSequence text = null;
		try
    	{
			text = manager.getText();
    	}
    	catch(Exception e){}
		return text;
	}
	
	/**
	 * Returns null on API levels below 11 or when the layer is empty. Otherwise it returns the
	 * path of an image representing the layer. Either way it records the layer and its attachments
	 * as the stored clip and drops any stored text.
	 */
	String prepareClipImage(HashSet<String> tracker, String baseDir, ElementLayer note, int notePage)
	{
		String path = null;
		if(Build.VERSION.SDK_INT < 11)
		{
			// Old API levels have no clip labels, so clipboard text equal to the stored text is
			// cleared. With the clipboard empty, checkClipState's old branch returns 2 and pastes
			// the layer instead of that text.
			if(clipText != null && clipText.toString().equals(readClipText(getClipboardManager())))
			{
		    	getClipboardManager().setText(null);
			}
		}
		else
		{
			if(note.size != 0)
			{
				NoteDocument doc = AppSettings.currentNote;
				File target = null;
				if(doc != null)
				{
					// A layer holding exactly one sized image with a source can reuse that image's
					// file, tried first as a direct path and then under the current note's
					// attachments folder, instead of rendering a snapshot.
					if(note.size == 1 && note.head instanceof ImageElement)
					{
						if(((ImageElement)note.head).width != 0 && ((ImageElement)note.head).height != 0 && ((ImageElement)note.head).source != null)
						{
							String p2 = ImageElement.getFilePart(((ImageElement)note.head).source);
							target = new File(p2);
							if(!target.exists())
							{
								target = new File(doc.getAttachmentsDir() + p2);
								if(!target.exists())
									target = null;
							}
						}
					}
				}
				// No reusable file was found, so the layer is rendered into temp clip/clip.jpg.
				if(target == null)
				{
					new File(PathUtils.getTempFile() + "/clip/").mkdirs();
					CommonUtils.createNoMedia(PathUtils.getTempFile());
					path = PathUtils.getTempFile() + "/clip/clip.jpg";
					PageRenderer.saveSnapshot((Context)host, doc, BrushRegistry.DEFAULT_INSTANCE,
							note, path, notePage);
				}
				else if(PathUtils.getStorageStatus() != 0)
				{
					path = target.getAbsolutePath();
				}
				else
				{
					new File(PathUtils.getTempFile() + "/clip/").mkdirs();
					CommonUtils.createNoMedia(PathUtils.getTempFile());
					path = PathUtils.getTempFile() + "/clip/clip.jpg";
					try
					{
						CommonUtils.copyFile(target, new File(path), true);
					}
					catch(Exception ex)
					{
						path = target.getAbsolutePath();
					}
				}
			}
		}
		clipNote = note;
		attachments = copyAttachments(baseDir, tracker);
		clipText = null;
		
		return path;
	}
	
	/**
	 * A failing setPrimaryClip is reported through the host's selection message instead of
	 * propagating.
	 */
	void setClip(android.content.ClipboardManager manager, ClipData clip)
	{
		try
    	{
    		manager.setPrimaryClip(clip);
    	} 
    	catch(Exception e2)
    	{
    		host.setSelection(R.string.failed, 0);
    	}
	}
	
	public static void copyText(Context context, String text)
	{
		copyTextWithToast(context, text, true);
	}
	
	/**
	 * Updating lastCopyTime keeps a screenshot taken before this copy from replacing the copied
	 * text in findRecentScreenshot.
	 */
	public static void copyTextWithToast(Context context, String text, boolean showNotify)
	{
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		AppSettings.setClipUrl(text);
		lastCopyTime = System.currentTimeMillis();
		if(showNotify)
			Toast.makeText(context, R.string.copied, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Opens the image chooser only when the cursor position is neither -1 nor 6 and the host is
	 * FiiNote; otherwise the call does nothing. The image's EXIF rotation is passed along.
	 */
	private void openImageFile(File source, boolean temp)
	{
		if(host.getCursorPosition() != -1 && host.getCursorPosition() != 6
				&& (host instanceof FiiNote))
			host.getEditor().drawHandler.showImageChooserFor(source, 
					temp, CommonUtils.getExifRotation(source.getAbsolutePath()), -1, false, null);
	}
	
	/**
	 * Shared by all instances; in milliseconds since the epoch, and reset to 0 by
	 * findRecentScreenshot if it lies in the future.
	 */
	static long lastCopyTime;
	final ClipboardManager getClipboardManager()
	{
		return (ClipboardManager)((Context)host).getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	/**
	 * Returns 0 when there is nothing to paste, 1 for plain clipboard text on old API levels, 2
	 * for the stored layer, 3 for the stored text and 4 for a system clip that pasteClip should
	 * read. Before deciding on newer API levels, a fresh screenshot is pushed onto the clipboard,
	 * which makes the stored clip lose to it.
	 */
	public final int checkClipState(boolean allowImage)
	{
		if(Build.VERSION.SDK_INT >= 11)
		{
			File scr = findRecentScreenshot(true);
			if(scr != null)
			{
				android.content.ClipboardManager manager = (android.content.ClipboardManager)getClipboardManager();
				Uri fileUri = CommonUtils.getFileUri((Context)host, scr);
				// The copyAsUri setting chooses between a content URI item and a plain
				// absolute-path item.
				ClipData.Item item = AppSettings.getInstance((Context)null).copyAsUri?
						new ClipData.Item(fileUri):new ClipData.Item(scr.getAbsolutePath());
				ClipData data = new ClipData("", new String[] {"image/jpeg"}, item);
				AppSettings.setClipUrl(fileUri.toString());
				setClip(manager, data);
			}
			
			android.content.ClipboardManager manager = (android.content.ClipboardManager) getClipboardManager();
			if(!manager.hasPrimaryClip())
				return 0;
			ClipDescription des = manager.getPrimaryClipDescription();
			// A clip without the "fiinote" label normally came from elsewhere. Text naming the
			// temp clip.jpg, by URI or by path, is still treated as this editor's own clip and
			// falls through to the stored-state checks.
			if(des == null || !"fiinote".equals(des.getLabel()))
			{
				CharSequence c = readClipText(manager);
				File clip = new File(PathUtils.getTempFile() + "/clip/clip.jpg");
				Uri filePath = CommonUtils.getFileUri((Context)host, clip);
				if(!(filePath.toString().equals(c) ||
						(clip.getAbsolutePath().equals(c))))
				{
					// State 3 is returned here only when text is stored and the clipboard text is
					// null or contains an object replacement character; any other foreign text
					// gives 4.
					if(clipText == null || (c != null && stripObjectChars(c) != null))
						return 4;
					return 3;
				}
				else
				{
					Log.d("FreeNote", "why sumsung change the label: " + des);
				}
			}
			if(clipNote != null)
				return 2;
			if(clipText != null)
				return 3;
			return 4;
		}
		else 
		{
			// The allowImage flag gates the stored layer only on this old-API branch.
			if(allowImage && clipNote != null)
				return 2;
			CharSequence c = readClipText(getClipboardManager());
			if(c != null && c.length() != 0)
			{
				if(clipText == null)
				{
					return stripObjectChars(c) != null?1:(clipNote != null?2:0);
				}
				else
				{
					// Clipboard text that no longer matches the stored text means something else
					// was copied since, so the stored text is dropped.
					if(c.toString().equals(clipText.toString()))
					{
						return 3;
					}
					else
					{
						clipText = null;
						return stripObjectChars(c) != null?1:(clipNote != null?2:0);
					}
				}
			}
			else
			{
				clipText = null;
				return clipNote != null?2:0;
			}
		}
	}

	/**
	 * Reads the whole stream as UTF-8 and pastes it as plain text, or as HTML when the clip
	 * description lists text/html. Returns true only if something was pasted, and closes the
	 * stream in every case.
	 */
	private boolean readTextStream(InputStream in, ClipData.Item what, ClipDescription des)
	{
		try
    	{
    		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
    		StringBuilder builder = new StringBuilder(128);
    		
    		char[] cbuf = new char[8192];
    		int n;
    		while((n = reader.read(cbuf)) > 0)
    		{
    			builder.append(cbuf, 0, n);
    		}
    		if(builder.length() > 0)
    		{
    			if(des == null || des.filterMimeTypes("text/html") == null)
    			{
    				pasteText(builder.toString());
    			}
    			else
    			{
    				insertWithSource(builder.toString(), what.getText());
    			}
    			return true;
    		}
    	}
    	catch(Exception e){}
    	finally
    	{
    		if(in != null)
    			try{in.close();}catch(Exception ex){}
    	}
		return false;
	}

	/**
	 * With the pasteHtml setting off, the plain text is pasted and the HTML is ignored. Otherwise
	 * the HTML is parsed with the plain text passed alongside, and the result is inserted, as long
	 * as the cursor position is neither -1 nor 6.
	 */
	private void insertWithSource(CharSequence html,
			CharSequence text)
	{
		if(!AppSettings.getInstance((Context)host).pasteHtml)
		{
			pasteText(text);
			return ;
		}
		if(html == null || host.getCursorPosition() == -1 
				|| host.getCursorPosition() == 6)
			return;
		host.showKeyboard();
		CharSequence res = (CharSequence) HtmlExporter.parseHtml(html.toString(), text);
		host.getEditor().menuHandler.insertText(res, false, true);
	}

	/**
	 * Picks the newest .jpg, .png or .bmp whose modification time is not in the future. It
	 * searches the Screenshots folder under DCIM or Pictures, and the first existing one of
	 * DCIM/Camera, Pictures/Camera, DCIM/Photo and Pictures/Photo. With mark set, the find is
	 * recorded, so each screenshot is offered once.
	 */
	private static File findRecentScreenshot(boolean mark)
	{
		if(Build.VERSION.SDK_INT >= 14)
		{
			File screenshotFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots");
			if(!screenshotFolder.exists())
			{
				screenshotFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
			}
			File[] reconfonts = screenshotFolder.exists()?screenshotFolder.listFiles():null;
			if(reconfonts != null && reconfonts.length == 0)
			{
				reconfonts = null;
			}
			
			File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
			if(!camera.exists())
			{
				camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
			}
			if(!camera.exists())
			{
				camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Photo");
			}
			if(!camera.exists())
			{
				camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo");
			}
			
			File[] photoes = camera.exists()?camera.listFiles():null;
			if(photoes != null && photoes.length == 0)
			{
				photoes = null;
			}
				
			
			if(reconfonts == null && photoes == null)
				return null;
			File limate = null;
			
			long millis = System.currentTimeMillis();
			// If the clock went back since the last copy, the stored time would hide every new
			// file, so it is reset.
			if(lastCopyTime > millis)
			{
				lastCopyTime = 0;
			}
			
			long maxModified = 0;
			if(reconfonts != null)
			{
				for(File f:reconfonts)
				{
					if(f.isFile())
					{
						String val = f.getName().toLowerCase();
						if(val.endsWith(".jpg") || val.endsWith(".png") || val.endsWith(".bmp"))
						{
							long time = f.lastModified();
							if(time > maxModified && time <= millis)
							{
								limate = f;
								maxModified = time;
							}
						}
					}
				}
			}
			
			if(photoes != null)
			{
				for(File f:photoes)
				{
					if(f.isFile())
					{
						String val = f.getName().toLowerCase();
						if(val.endsWith(".jpg") || val.endsWith(".png") || val.endsWith(".bmp"))
						{
							long time = f.lastModified();
							if(time > maxModified && time <= millis)
							{
								limate = f;
								maxModified = time;
							}
						}
					}
				}
			}
			
			// For example, with now at 1,000,000 ms and the newest file at 950,000 ms, the file is
			// 50,000 ms old, under the 120,000 ms limit. It is returned if it is also newer than
			// the last copy and differs from the screenshot recorded last.
			if(lastCopyTime < maxModified)
			{
				if(limate != null)
				{
					AppSettings config = AppSettings.getInstance((Context)null);
					if(config.lastScreenshot != maxModified && 
							(millis - maxModified < 2 * 60 * 1000))
					{
						if(mark)
						{
							AppSettings.setLastScreenshot(maxModified);
							lastCopyTime = millis;
						}
						return limate;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Does nothing when the cursor position is -1 or 6, when no note is open, or when
	 * host.canUndo() is false. Stored clips that have attachments are handled inside a progress
	 * dialog.
	 */
	public final void pasteFromClipboard()
	{
		if(host.getCursorPosition() == -1 || host.getCursorPosition() == 6
				|| AppSettings.currentNote == null)
			return;
		if(!host.canUndo())
			return;
		
    	// Positions 3, 4 and 0 allow the stored layer to be pasted; this flag matters only on API
    	// levels below 11.
    	int clipState = checkClipState(host.getCursorPosition() == 3 || host.getCursorPosition() == 4 || host.getCursorPosition() == 0);
    	if(clipState != 0)
    	{
    		if(clipState == 2)
    		{
    			if(attachments != null)
    			{
    				new TaskProgressDialog<>((Context)host, R.string.prompt_processing, -1, new PasteCallback(this)).show();
    			}
    			else
    			{
    				insertClipNote(null, null);
    			}
    		}
    		else
        	{
        		if(clipState == 3)
        		{
        			if(attachments != null)
        			{
        				new TaskProgressDialog<>((Context)host, R.string.prompt_processing, -1, new ImportCallback(this)).show();
        			}
        			else
        			{
        				pasteText(renderText((String)null, null));
        			}
        		}
        		else if(clipState == 1)
        		{
        			pasteText(readClipText(getClipboardManager()));
        		}
        		else 
        		{
	        		// States 4 and any other code read the full primary clip; exceptions from the
	        		// clipboard show the failed message.
	        		android.content.ClipboardManager manager = (android.content.ClipboardManager) getClipboardManager();
	        		try
	            	{
	        			ClipData clip = manager.getPrimaryClip();
	        			ClipDescription mimeTypes = manager.getPrimaryClipDescription();
	        			pasteClip(clip, mimeTypes);
	            	} 
	            	catch(Exception e2)
	            	{
	            		host.setSelection(R.string.failed, 0);
	            	}
        		}
        	}
    	}
	}

	/**
	 * Drops all stored clip data; also used by reset, copyFile and loadClip.
	 */
	@Override
	protected final void resetDefaults(Context context)
	{
		attachments = null;
		clipText = null;
		clipNote = null;
	}

	@Override
	protected final byte[] encode()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		out.write(0); // version 0
		try
		{
			byte[] num = new byte[8];
			if(attachments == null)
			{
				// A null attachment list is written as count 0, which decode reads back as null.
				CommonUtils.writeUnsignedShort(out, 0, num);
			}
			else
			{
				CommonUtils.writeUnsignedShort(out, attachments.length, num);
				for(int i = 0; i < attachments.length; i ++)
				{
					CommonUtils.writeShortString(out, attachments[i], num);
				}
			}
			out.write(clipNote != null?1:0);
			
			PackedWriter bw = new PackedWriter(new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 8192));
			TextSpanSerializer.writeSpannedTextSized(bw, clipText, false);
			if(clipNote != null)
				clipNote.write(bw, null);
			bw.close();
		}
		catch(Exception e){}
		return out.toByteArray();
	}

	@Override
	protected final void decode(Context context, byte[] data) throws IOException
	{
		byte[] num = new byte[8];
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		if(in.read() != 0)
			throw new IOException();
		int count = CommonUtils.readUnsignedShort(in, num);
		if(count == 0)
		{
			attachments = null;
		}
		else
		{
			attachments = new String[count];
			for(int i = 0; i < count; i ++)
			{
				attachments[i] = CommonUtils.readStringWithShortLength(in, num);
			}
		}
		
		boolean hasNote = in.read() == 1;
		
		PackedReader br = new PackedReader(new BufferedReader(new InputStreamReader(in, "UTF-8"), 8192));
		clipText = TextSpanSerializer.readSpannedTextAt(null, null, br, 100, false, null, 0, null, null);
		if(hasNote)
		{
			clipNote = new ElementLayer();
			clipNote.read(null, null, br, null, 100, false, null, 0, null);
		}
		else
		{
			clipNote = null;
		}
	}

	/**
	 * Uses only the first item. A URI is opened as an image, then as text, then as a raw stream
	 * whose MIME type is guessed from its display name. Text streams are pasted directly; other
	 * streams are saved to a temporary file, which is then opened as an image or inserted as a
	 * file. Without a usable file, the item's text, its URI or its intent is pasted.
	 */
	public final void pasteClip(ClipData clip, ClipDescription des)
	{
		if(clip == null)
			return;
		if(!host.canUndo())
			return;
		
		ClipData.Item clipItem = clip.getItemAt(0);
		Uri pasteUri = clipItem.getUri();
		
		if(pasteUri != null)
		{
			InputStream in = null;
			String displayName = CommonUtils.getDisplayName((Context)host, pasteUri);
			String mimeType = null;
			try
			{
				in = ((Context)host).getContentResolver().openTypedAssetFileDescriptor(pasteUri, "image/*", null).createInputStream();
				mimeType = "image/*";
				if(displayName == null)
					displayName = NoteEntry.randomId() + ".jpg";
			}
			catch(Exception e){}
			
			if(in == null)
			{
				try
				{
					in = ((Context)host).getContentResolver().openTypedAssetFileDescriptor(pasteUri, "text/*", null).createInputStream();
					mimeType = "text/*";
				}
				catch(Exception e){}
			}
			
			if(in == null)
			{
				mimeType = CommonUtils.getMimeType((displayName != null)?displayName:pasteUri.toString());
				
				try
				{
					in = ((Context)host).getContentResolver().openInputStream(pasteUri);
				}
				catch(Exception e){}
			}
			File src = CommonUtils.toFile(pasteUri.toString());
			boolean temp = false;
			// Non-text streams and text streams that yield nothing go to a file; a text stream
			// that was pasted ends the method.
			if(in != null && (mimeType == null || !mimeType.startsWith("text/") || !readTextStream(in, clipItem, des)))
			{
				if(displayName != null)
				{
					// The stream can be saved only when it has a name; a saved copy is marked
					// temporary.
					String newpath = CommonUtils.saveStreamAs(in, displayName);
					if(newpath != null)
					{
						src = new File(newpath);
						temp = true;
					}
					else
					{
						temp = false;
					}
				}
				else
				{
					try {in.close();} catch (IOException e) {}
				}
			}
			else if(in != null)
			{
				return ;
			}

			if(src.exists() && src.isFile() && src.length() > 0)
			{
				mimeType = CommonUtils.getMimeType(src.getName());
				if(mimeType != null && mimeType.startsWith("image"))
				{
					openImageFile(src, temp);
					return ;
				}
				else 
				{
					openFile(src, temp);
					return ;
				}
			}
		}

		CharSequence s = null;
		boolean useStyledText = false;
		// On API 16 and above, HTML is preferred when described. If the HTML is missing or empty,
		// the plain text is used and flagged, so it is not run through the HTML parser later.
		if(Build.VERSION.SDK_INT >= 16)
		{
			if(des != null && des.filterMimeTypes("text/html") != null)
			{
				s = clipItem.getHtmlText();
				if(s == null || s.length() == 0)
				{
					useStyledText = true;
					s = clipItem.getText();
				}
			}
			else
			{
				s = clipItem.getText();
			}
		}
		else
			s = clipItem.getText();
		if(s != null)
		{
			String source_str = s.toString();
			
			if(host instanceof FiiNote)
			{
				// In FiiNote, short trimmed text under 2048 characters that names an existing file
				// opens that file. Otherwise, text that UrlDialog recognizes as a URL opens the
				// link dialog instead of being pasted.
				String tr = source_str.trim();
				if(tr.length() < 2048)
				{
					try
					{
						File srcFile = CommonUtils.toFile(tr);
						if(srcFile.exists())
						{
							String mimeType = CommonUtils.getMimeType(tr);
							if(mimeType != null && mimeType.startsWith("image"))
							{
								openImageFile(srcFile, false);
								return ;
							}
							else 
							{
								openFile(srcFile, false);
								return ;
							}
						}
					}
					catch(Exception e)
					{
					}
				}
				
				if(UrlDialog.isUrl(((Context)host), tr, true))
				{
					UrlDialog.showLinkDialog(((Context)host), tr, false, true, false);
					return ;
				}
			}
			
			// Text containing an object replacement character is not pasted at all.
			s = stripObjectChars(s);
			if(s != null)
			{
				if(useStyledText || des == null || des.filterMimeTypes("text/html") == null)
				{
					pasteText(s);
				}
				else
				{
					insertWithSource(s, clipItem.getText());
				}
			}
		}
		else if(pasteUri != null)
		{
			String text = pasteUri.toString();
			pasteText(NoteLinkSpan.appendImage(new FiiSpannableStringBuilder(text), text, 3, 7));
		}
		else
		{
			Intent intent = clipItem.getIntent();
			if(intent != null)
			{
				try
				{
					String text = intent.toUri(Intent.URI_INTENT_SCHEME);
					pasteText(NoteLinkSpan.appendImage(new FiiSpannableStringBuilder(text), text, 3, 7));
				}
				catch(Throwable E)
				{
				}
			}
		}
	
	}

	private static CharSequence stripObjectChars(CharSequence s)
	{
		for(int i = 0; i < s.length(); i ++)
		{
			if(s.charAt(i) == '\ufffc')
			{
				s = null;
				break;
			}
		}
		return s;
	}

	/**
	 * Tracker entries are names relative to baseDir. The temp clip/attach folder is wiped before
	 * each copy, so it holds only the current clip's files. Missing sources and failed copies are
	 * skipped and the array is trimmed; for example, three entries with one missing give two
	 * paths, and none copied gives null.
	 */
	private static String[] copyAttachments(String baseDir,
			HashSet<String> tracker)
	{
		String[] attachments;
		if(tracker.isEmpty())
		{
			attachments = null;
		}
		else
		{
			File exprot = new File(PathUtils.getTempPath() + "clip/attach/");
			CommonUtils.deleteFileTree(exprot);
			exprot.mkdirs();
			CommonUtils.createNoMedia(PathUtils.getTempFile());
			
			attachments = new String[tracker.size()];
			int i = 0;
			for(String file:tracker)
			{
				File srcf = new File(baseDir + file);
				if(srcf.exists())
				{
					final File target = new File(exprot, file);
					try
					{
						CommonUtils.copyFile(srcf, target, true);
					}
					catch(Exception e)
					{
						continue;
					}
					attachments[i ++] = target.getAbsolutePath();
				}
			}
			if(i == 0)
			{
				attachments = null;
			}
			else
			{
				if(i < attachments.length)
					attachments = Arrays.copyOf(attachments, i);
			}
		}
		return attachments;
	}
	
	/**
	 * Inserts the file as an attachment when the cursor position is neither -1 nor 6; tmp is
	 * forwarded so the editor knows whether src is a temporary copy.
	 */
	private void openFile(File src, boolean tmp)
	{
		if(host.getCursorPosition() != -1 && host.getCursorPosition() != 6)
		{
			host.getEditor().menuHandler.insertFile(src, src.getName(), tmp, false);
		}
	}
	
	/**
	 * Pastes the stored layer at the editor's current scroll offset with scale 1. It does nothing
	 * for a host other than FiiNote, with no stored layer, or when the cursor position is -1 or 6.
	 */
	void insertClipNote(String basePath, String fontPath)
	{
		if(host.getCursorPosition() != -1 && host.getCursorPosition() != 6
				&& clipNote != null 
				&& (host instanceof FiiNote))
			host.getEditor().drawHandler.pasteItems(clipNote, basePath, fontPath, ((FiiNote) host).editor.getScrollX(), ((FiiNote) host).editor.getScrollY(), true, 1.f);
	}
	
	public final void pasteText(CharSequence s)
	{
		if(s != null && host.getCursorPosition() != -1 && host.getCursorPosition() != 6)
		{	
			host.showKeyboard();
			host.getEditor().menuHandler.insertText(s, false, true);
		}
	}

	/**
	 * Clears the stored clip first. Because the label written here is empty rather than "fiinote",
	 * checkClipState returns 4 for it and pasteClip reads the file back from the clip item.
	 */
	public final void copyFile(String path)
	{
		resetDefaults(null);
		final File file_to_copy = CommonUtils.toFile(path);
		Uri fileUri = CommonUtils.getFileUri((Context)host, file_to_copy);
		AppSettings.setClipUrl(fileUri.toString());
		if(Build.VERSION.SDK_INT >= 11)
		{
			android.content.ClipboardManager manager = (android.content.ClipboardManager)getClipboardManager();
			ClipData.Item item = AppSettings.getInstance((Context)null).copyAsUri?
					new ClipData.Item(fileUri):new ClipData.Item(file_to_copy.getAbsolutePath());
			ClipData data = new ClipData("", new String[] {"image/jpeg"}, item);
	    	setClip(manager, data);
	    	lastCopyTime = System.currentTimeMillis();
		}
		else
		{
			getClipboardManager().setText(file_to_copy.getAbsolutePath());
		}

		host.setSelection(R.string.copied, Toast.LENGTH_LONG);
	}
	
	/**
	 * Collects the layer's referenced files; the copy itself runs under a progress dialog in
	 * ClipImageCallback.
	 */
	public final void copyNote(final String fontPath, ElementLayer note, int notePage, boolean copy)
	{
		if(host instanceof Activity)
			CommonUtils.requestStoragePermission((Activity)host);
		HashSet<String> tracker = new HashSet();
		note.collectResources(tracker, false, null, true);
		new TaskProgressDialog<>((Context)host, R.string.prompt_processing, -1, new ClipImageCallback(this, tracker, fontPath, note, notePage, copy)).show();
	}
	
	/**
	 * Plain text goes on the system clipboard under the "fiinote" label, which marks the clip as
	 * this editor's own, while the styled text is stored here. Without referenced files it is
	 * stored and saved at once; otherwise the copying runs under a progress dialog.
	 */
	public final void copyRichText(final String baseDir, final FiiSpannableStringBuilder fss, final boolean copy)
	{
		AppSettings.setClipUrl(fss.toString());
		HashSet<String> tracker = new HashSet();
		TextSpanSerializer.collectReferencedFiles(fss, tracker, false, null);
		if(Build.VERSION.SDK_INT < 11)
		{
			getClipboardManager().setText(fss.toString());
		}
		else
		{
			setClip((android.content.ClipboardManager)getClipboardManager(), new ClipData("fiinote", new String[] {"text/plain"}, new ClipData.Item(fss.toString())));
			lastCopyTime = System.currentTimeMillis();
		}
		if(tracker.isEmpty())
		{
			storeClip(tracker, baseDir, fss);
			if(!saveFile(PathUtils.getTempPath() + "clip/", PathUtils.getTempPath() + "clip/clip.ncl", "clip"))
			{
				Toast.makeText((Context)host, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
			}
			else
			{
				host.setSelection(copy?R.string.copied : R.string.cutted, Toast.LENGTH_LONG);
			}
			CommonUtils.createNoMedia(PathUtils.getTempFile());
		}
		else
		{
			new TaskProgressDialog<>((Context)host, R.string.prompt_processing, -1, new ClipTextCallback(this, tracker, baseDir, fss, copy)).show();
		}
	}

	/**
	 * Text and layer are kept exclusive: storing text drops the stored layer.
	 */
	void storeClip(HashSet<String> tracker, String baseDir,
			FiiSpannableStringBuilder text)
	{
		clipText = text;
		attachments = copyAttachments(baseDir, tracker);
		clipNote = null;
	}
	
	// copies the stored clip attachments into the current note's attachment folder
	void copyAttachmentsToNote()
	{
		NoteDocument doc = AppSettings.currentNote;
		if(doc != null && attachments != null)
		{
			// Files are copied into the attachments folder by bare file name. Copy failures are
			// ignored, and the stored list is left as it was.
			File dir = new File(doc.getAttachmentsDir());
			dir.mkdirs();
			String[] files = attachments;
			for(String path : files)
			{
				File src = new File(path);
				if(src.exists())
				{
					try
					{
						CommonUtils.copyFile(src, new File(dir, src.getName()), false);
					}
					catch(Exception e){}
				}
			}
		}
	}
	
	/**
	 * On a missing or unreadable clip.ncl, all fields are reset, so no partial or stale clip
	 * survives the failed load.
	 */
	public final boolean loadClip(Context context)
	{
		if(!load(context, new File(PathUtils.getTempPath() + "clip/clip.ncl")))
		{
			resetDefaults(context);
			return false;
		}
		return true;
	}

	public final void copyTextToClipboard(String str)
	{
		copyTextWithToast((Context)host, str, true);
	}

	final boolean saveClip(String dir, String file, String name)
	{
		return saveFile(dir, file, name);
	}

	/**
	 * Passes mark as false, so checking does not consume the screenshot or move lastCopyTime.
	 */
	static boolean hasRecentScreenshot()
	{
		return findRecentScreenshot(false) != null;
	}

	/** Puts the image at path, e.g. a crop result, into the page. */
	public final void setImagePath(String path)
	{
		if(path != null)
			openImageFile(CommonUtils.toFile(path), false);
	}

	public final void show()
	{
		pasteFromClipboard();
	}

	public final void reset()
	{
		resetDefaults(null);
	}

	public final void copy(String baseDir, FiiSpannableStringBuilder text, boolean copy)
	{
		copyRichText(baseDir, text, copy);
	}
}

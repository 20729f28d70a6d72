/*
 * Holds one note's content and per-note settings: a rich text buffer (text, with visibleText
 * either the same object or a window of it when the note is paged) and an ElementLayer drawing,
 * both stored in one binary file whose header writeNote writes and readFrom parses field by field
 * in the same order. Most settings follow one inheritance rule: setters store 0, -1 or null when
 * the value equals the resolved NoteMeta from getInfo, and getters fall back to that NoteMeta for
 * those values. Saving writes a temp file, syncs it and renames it over the note file while
 * holding lock; save also refreshes the notebook index under the SyncState and NoteRegistry locks
 * and regenerates thumbnail.jpg. Encoded notes keep Base64 cipher strings until decryptContent
 * parses them and records the password in sourcePath. The static apply methods change
 * AppSettings.current and refresh the editor views only when a setter reports a change or forceUI
 * is set.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedImageDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.PenStroke;
import com.selrara.fiinote.brush.model.TextBlock;
import com.selrara.fiinote.browser.PageListItemView;
import com.selrara.fiinote.commonviews.BackgroundDrawer;
import com.selrara.fiinote.export.FileLocator;
import com.selrara.fiinote.dispatch.ImageCache;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.PageRenderer;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.sync.SyncSettings;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.DotMarker;
import com.selrara.fiinote.text.LineDecorationSpan;
import com.selrara.fiinote.text.ListNumberSpan;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.text.TextSpanSerializer;
import com.selrara.fiinote.util.Base64Codec;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.ItemRenderer;
import com.selrara.fiinote.util.ListNode;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;
import com.selrara.fiinote.util.StringList;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashSet;
import java.util.LinkedList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The core runtime state of a single open note.
 * <p>
 * Holds the EditText text, the drawing layer, paging info, and parsed attributes.
 * Provides methods to load, save, and serialize note data.
 */
public final class NoteDocument {
	/**
	 * A null category selects the app-directory paths in getNotesDir and getNoteFile, and the
	 * short branch of save that writes the file with no encryption or index update; when the
	 * constructor gets a null name, noteName is a fresh NoteEntry.randomId().
	 */
	public transient String category;
	public transient String noteName;
	
	/**
	 * Template name passed to TemplateManager.resolve by getStoreInfo, and by getInfo when
	 * category is null; it is written as UTF in the header and replaced by defaultFolder when
	 * loadFromDisk forces a reload.
	 */
	public String folder;
	/**
	 * fontSize, fontFamily, fontColor and fontStyle form one group: each getter returns the
	 * NoteMeta value (bgColor, author, textSize, sortOrder) while fontColor is 0, and setFont
	 * clears all four together. getBackgroundColor, getBackgroundPath, getBackgroundType and
	 * getTextColor read this group through those getters.
	 */
	public int fontSize;
	public String fontFamily;
	public int zoomPercent;
	/**
	 * setSpacing stores 0 and 0 when both value and mode equal the template's scrollPos and
	 * colorMode; getSpacingOr reads spacingValue only while spacingMode is non-zero.
	 */
	public int spacingValue;
	public int spacingMode = 0;	
	/**
	 * separatorType, separatorText, bold and italic are set together by setSeparator; with type 0,
	 * getSeparator and isFlagSet read the template's password and protectedFlag instead. writeNote
	 * packs separatorType into the low two bits of a header byte, with lockLevel in the next
	 * three.
	 */
	public int separatorType = 0;
	public String separatorText = null;
	/**
	 * Written as bits 0 and 1 of their own header byte from format 7 on; isFlagSet returns italic
	 * whenever separatorType is non-zero.
	 */
	public boolean bold;
	public boolean italic;
	public int fontColor = 0;// 0 means using the global setting
	public int fontStyle;
	/**
	 * The setters cross over: setWrapMode stores bulletStyle (read by getTopMargin),
	 * setBulletStyle stores numberingStyle (read by getBulletStyle), and setIndentLevel stores
	 * indentLevel (read by getNumberingStyle); they compare against the template's indent,
	 * alignment and listAlign. numberingStyle and indentLevel are stored plus one in two header
	 * bits, so each must stay within -1 to 2.
	 */
	public int bulletStyle = -1; // -1 means using the global setting
	public int numberingStyle = -1; // -1 means using the global setting
	public int indentLevel = -1; // -1 means using the global setting
	/**
	 * Copied straight from the template's bookmarked value with no inherit marker, so differsFrom
	 * always compares it; isRtl does not read it.
	 */
	public boolean rtl = false;
	/**
	 * Header flag bit 1 from format 4 on; older files treat any titleOverride as set by the user.
	 */
	public boolean titleSet = false;	
	/**
	 * Header flag bit 3. While set, the file body holds cipherIv, the two Base64 strings and two
	 * attachment lists instead of the serialized text and drawing, and readFrom leaves text and
	 * document as they were.
	 */
	public boolean encoded = false; //With encrypt mod	
	public boolean externalAttachments = false;
	/**
	 * Written as pageLines + 1, so -1 is stored as 0; files below format 3 held a pixel value that
	 * readFrom divides by density.
	 */
	public int pageLines = -1; // -1 means using the global setting
	/**
	 * Feeds the default title through NotePreferences.formatTimestamp, the created date in
	 * applyAnnotations, and getStoredVersion when the index has no entry.
	 */
	public long noteId;
	public String titleOverride;
	public int titleIndex;
	/**
	 * save sets modifiedTime when textChanged or contentChanged is set, and contentModifiedTime
	 * when the drawing changed; files of format 0 and 1 copy lastSaveTime into both.
	 */
	public long modifiedTime;
	public int paragraphIndent = 0; // 0 means using the global setting
	public int displayMode = 0; // 0 means using the global setting
	/**
	 * Occupies the top two bits of the second flag byte, so values 0 to 3 survive a save.
	 */
	public int textDirection = 0; // 0 means using the global setting
	/**
	 * Header bit 5 from format 7 on. When set, writeNote writes that bit alone, so separatorType
	 * and lockLevel read back as 0; it also makes isFullyLoaded return false and lets
	 * applyAnnotations run.
	 */
	public boolean encrypted;
	/**
	 * Written only for encoded notes; save clears it together with sourcePath when no app password
	 * is set.
	 */
	public String cipherIv;
	/** 0 unlocked; 1 to 7 how far the note is locked against edits. */
	public int lockLevel;
	/** Shown when the password is asked for; kept in the clear beside the encrypted text. */
	public String passwordHint;
	/** The text shown in lists for an encrypted note, when showPreview allows one. */
	public String previewText;
	public boolean showPreview;
	/** A notebook's cover page. */
	public boolean isCover;
	public String title;

	/**
	 * File names gathered by collectFiles when the note was last encrypted; collectFiles falls
	 * back to them while the content is still ciphertext.
	 */
	public String[] extraAttachments;
	/**
	 * Link targets from NoteLinkSpans of type 1 in the text and in element text, gathered by
	 * collectAttachments during encryptContent.
	 */
	public String[] noteAttachments;
	
	/**
	 * encodedPlainText carries the encrypted drawing from serializeElements and encodedRichText
	 * the encrypted text from serializeText; each stays null when its part was empty.
	 */
	public String encodedPlainText;
	public String encodedRichText;
	/**
	 * Null inherits the template font; "0" is stored when the template has a font but the note
	 * wants none, and getTypefaceName turns it into null.
	 */
	public String typefaceName;
	
	/**
	 * A null document gets a new ElementLayer; elements, layer, page and shapes all refer to that
	 * same object, so a change through any of them is seen through document.
	 */
	public NoteDocument(String category, String name, String folder, ElementLayer document) {
		if(document == null)
			this.document = new ElementLayer();
		else this.document = document;
		this.category = category;
		this.noteName = name == null ? NoteEntry.randomId() : name;
		this.folder = folder;
		this.elements = this.layer = this.page = this.shapes = this.document;
	}	
	
	/**
	 * While encoded the string is kept as ciphertext and sourcePath is cleared, so canOpen and
	 * collectFiles treat the note as locked until decryptContent runs again; otherwise the string
	 * is parsed into text at once.
	 */
	public final void setRichText(String text) {
		if(encoded){
			encodedRichText = text;
			sourcePath = null;
		}else{
			loadPlainText(text,false);
		}
	}
	public final String getRichText() {
		if(encoded)
			return encodedRichText;
		return serializeText(false);
	}
	
	/**
	 * Unlike setRichText, loadEditorText runs whether or not the note is encoded.
	 */
	public final void setPlainText(String text) {
		if(encoded){
			encodedPlainText = text;
			sourcePath = null;
		}
		loadEditorText(text);
	}
	/**
	 * Null when the drawing is empty, because serializeElements returns null then.
	 */
	public final String getPlainText() {
		if(encoded)
			return encodedPlainText;
		return serializeElements();
	}
	
	/**
	 * Parses a serialized span string into text and visibleText (one shared object), then resets
	 * the paging window. set picks readSpannedTextAt, otherwise readSpannedText with the char
	 * count. A null string clears the text; a parse failure is printed and leaves the previous
	 * text and paging state in place.
	 */
	private void loadPlainText(String s,boolean set) {
		if(s == null){
			clearContent();
			return;
		}
		// The metrics come from a paint of size 22 scaled by density, then top and bottom are
		// replaced with fixed values: at density 2, top is (int)(-46.48 + 0.5) = -45, since the
		// cast truncates toward zero, and bottom is (int)(58.4 + 0.5) - 45 = 13.
		Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
		Paint paint = new Paint();
		paint.setTextSize(22.0f * AppSettings.density);
		paint.getFontMetricsInt(fm);
		fm.top = (int) (-23.24f * AppSettings.density + 0.5f);
		fm.bottom = (int) (29.2f * AppSettings.density + 0.5f) + fm.top;
		char[] chars = s.toCharArray();
		PackedReader r = new PackedReader(new CharArrayReader(chars));
		try{
			if(set)
				text = visibleText = TextSpanSerializer.readSpannedTextAt(noteName,category,r,100,false,null,-1,fm,null);
			else
				visibleText = text = TextSpanSerializer.readSpannedText(chars.length,noteName,category,r,100,false,null,-1,fm,null);
			pageStart = 0;
			pageEnd = 0;
			scrollPosition = 0;
			lineOffset = 0;
			atEnd = false;
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Same metrics as loadPlainText, but the string is read into the drawing layer with no note
	 * passed; null clears the drawing, and a parse failure is printed and ignored.
	 */
	private void loadEditorText(String s) {
		if(s == null){
			document.clear();
			return;
		}
		Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
		Paint paint = new Paint();
		paint.setTextSize(22.0f * AppSettings.density);
		paint.getFontMetricsInt(fm);
		fm.top = (int) (-23.24f * AppSettings.density + 0.5f);
		fm.bottom = (int) (29.2f * AppSettings.density + 0.5f) + fm.top;
		PackedReader r = new PackedReader(new CharArrayReader(s.toCharArray()));
		try{
			document.read(noteName,category,r,null,100,false,null,-1,fm);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Guards the file timestamps, the setters that compare against the template, and the file
	 * reads and writes in save, saveTo, saveHistorySnapshot and loadFromDisk, so those do not
	 * interleave for one note.
	 */
	protected final Object lock = new Object();
	/**
	 * fileModifiedTime is the file's lastModified rounded down to whole seconds, or 0 when nothing
	 * was loaded or the last load failed; isUpToDate compares both values against the file on
	 * disk.
	 */
	protected long fileModifiedTime,fileLength;
	public final ElementLayer document;
	/**
	 * text holds the full content; visibleText is the same object when the note is shown whole, or
	 * a subSequence window from getPage, and getScrollOffset, installSpans and save test that
	 * identity.
	 */
	public FiiSpannableStringBuilder text;
	public FiiSpannableStringBuilder visibleText;	
	/**
	 * dirty, textChanged, contentChanged and document.changed are the change flags that save,
	 * needsSave and isDirty test; save clears all four only after the file and index were written.
	 * modified also triggers a save and selects history kind 2.
	 */
	public transient boolean dirty;
	public transient boolean textChanged;
	public transient boolean contentChanged;	
	public transient boolean thumbnailDirty;
	public transient boolean modified;
	public long contentModifiedTime;
	/**
	 * Set from the first byte by readFrom and reset to 7 by every writeNote, so the migration
	 * check in needsSave applies only to notes loaded from older files and not yet saved.
	 */
	public transient int formatVersion = 7;
	/**
	 * commitPending converts it into text; save clears it once text changes are written.
	 */
	public FiiSpannableStringBuilder pendingText;
	/**
	 * Cancelled and dropped by cancelAutoSave.
	 */
	transient ApplySpansTask scheduledTask;
	/**
	 * releaseImage acts only while this is set.
	 */
	public transient ItemRenderer bitmapHolder;
	/** Where the current series of strokes starts, for shape recognition. */
	public final transient PageSelection selection = new PageSelection();
	public transient boolean animationRunning;
	public transient Object animatedImage;
	public transient long movieTime;
	/**
	 * Cancels first so at most one auto-save runnable is posted from this view; nothing is posted
	 * without an active view, pending edits or visibleText, or while the note is locked. Each call
	 * restarts the 500 ms delay.
	 */
	public final void scheduleAutoSave (View view){
		cancelAutoSave(view);
		if(AppSettings.activeView == null || pendingEdits.isEmpty() || visibleText == null || lockLevel > 0)
			return;
		view.postDelayed(autoSaveRunnable ,500);
	}
	/**
	 * Removes the delayed runnable from the same view it was posted on, and cancels the scheduled
	 * task without interrupting it.
	 */
	public final void cancelAutoSave (View view){
		view.removeCallbacks(autoSaveRunnable);
		if(scheduledTask != null){
			scheduledTask.cancel(false);
			scheduledTask = null;
		}
	}
	/**
	 * Acts only when isFullyLoaded; a null pendingText replaces non-empty text with an empty
	 * builder, and already empty text is left as it is. The save goes through AppSettings.current
	 * with thumbnail off, alert off and index update on, then a running SyncThread is forced to
	 * sync.
	 */
	public final void commitPending (Context context){
		if(isFullyLoaded()) {
			if(pendingText == null){
				if(text != null && text.length() > 0)
					visibleText = text = new FiiSpannableStringBuilder();
			}else{
				visibleText = text = toStored(pendingText);
			}
			contentChanged = true;
			AppSettings.current.save(context, false, false,true);
			// The editor shows the saved text, and its lines are the list again.
			if (context instanceof FiiNote)
				((FiiNote) context).reloadText();
			if (SyncThread.instance != null)
				SyncThread.forceSync();
		}		
	}
	/** A List page's lines as they are stored. */
	private FiiSpannableStringBuilder toStored(FiiSpannableStringBuilder lines) {
		// The copy keeps the list lines while each newline becomes the separator; j jumps past the
		// inserted separator so a separator containing a newline is not replaced again. With
		// separator "--", "a\nb" becomes "a--b": at j = 1 the replace happens, j becomes 2, and
		// the loop's j++ moves to 'b'. Finally each U+23CE turns back into a newline.
		FiiSpannableStringBuilder text = SpanUtils.copy(lines, 0, lines.length(), null, null, 0, true, true);
		String s = getSeparator();
		for (int j = 0; j < text.length(); j++)
			if (text.charAt(j) == '\n') {
				text.replace(j, j + 1, s);
				j += s.length() - 1;
			}
		return decodeNewlines(text);
	}
	/**
	 * Paging state of the window in text: pageStart to pageEnd are char offsets, atEnd marks a
	 * window that reaches the end, and scrollPosition and lineOffset add up the offsets passed to
	 * getPage.
	 */
	public float scrollPosition;
	public int lineOffset;
	public int pageStart,pageEnd;
	public boolean atEnd;
	/**
	 * Zero whenever the whole text is shown; otherwise the accumulated scroll of the paged window.
	 */
	public final float getScrollOffset() {
		if(text == visibleText)
			return 0;
		return scrollPosition;
	}
	/**
	 * Returns null when there is no text, the note is fully loaded, or the text is below both
	 * thresholds (under 36000 chars and arg under 1500). The window is 12000 chars, or 800 when
	 * arg is 1500 or more; a paged note adds pageEnd - start so the new window still reaches the
	 * old end. Example: pageEnd 20000, start 15000 and arg below 1500 give 17000 chars, 15000 to
	 * 32000, clipped to the text length. Any exception returns null.
	 */
	public final FiiSpannableStringBuilder getPage(int start,int lineIncrement,float scrollOffset) {
		int length = 12000;
		try{
			if(text == null || isFullyLoaded() || (text.length() < 36000 && text.arg < 1500))
				return null;
			if(visibleText != text) {
				int extra = pageEnd - start;
				if(text.arg >= 1500)
					length = 800;
				length += extra;
			}else{
				if(text.arg >= 1500)
					length = 800;
				scrollPosition = 0;
				lineOffset = 0;
			}
			if(length > text.length() - start)
				length = text.length() - start;
			if(length <= 0)
				return null;
			visibleText = (FiiSpannableStringBuilder) text.subSequence(start, start + length);
			pageStart = start;
			pageEnd = start + length;
			atEnd = pageEnd == text.length();
			scrollPosition += scrollOffset;
			lineOffset += lineIncrement;
			return visibleText;
		}catch (Exception e){
			e.printStackTrace();		
		}
		return null;
	}
	
	/**
	 * Guarded by its own monitor in addPendingEdit and in asynchronous readFrom; scheduleAutoSave
	 * checks isEmpty without taking it.
	 */
	public final transient LinkedList<MarkerSpan> pendingEdits = new LinkedList<MarkerSpan>();
	final Runnable autoSaveRunnable = new StartLoadTask(this);
	/**
	 * Rejects an edit whose text equals that of one already queued, so each text is queued once;
	 * edit.text must not be null because equals is called on it.
	 */
	public final boolean addPendingEdit(MarkerSpan edit) {
		synchronized (pendingEdits) {
			for(MarkerSpan o:pendingEdits) {
				if(edit.text.equals(o.text))
					return false;
			}
			pendingEdits.add(edit);
		}
		return true;
	}
	/**
	 * Adds each link target of type 1, dropping a leading "0_" and skipping names that are then
	 * empty or start with '#' or '$'. Example: "0_pic.png" adds "pic.png", while "0_#x" adds
	 * nothing. Null text adds nothing.
	 */
	private static void collectAttachments(FiiSpannableStringBuilder text, StringList out){
		if(text == null) return;
		NoteLinkSpan[] spans = text.getSpans(0, text.length(),NoteLinkSpan.class);
		if(spans.length > 0) {
			for (NoteLinkSpan span : spans) {
				if (span.type == 1) {
					String file = (String) span.text;
					if (file == null)
						continue;
					if (file.startsWith("0_"))
						file = file.substring(2);
					if (file.length() > 0) {
						char c = file.charAt(0);
						if (c == '#' || c == '$')
							continue;
						out.add(file);
					}
				}
			}
		}
	}
	
	/**
	 * Collects the attachment file names referenced by the note into {@code out}.
	 */
	public final void collectFiles(HashSet<String> out,boolean full,String fullName,boolean includeWrite){
		// Readable content (not encoded, or decrypted with sourcePath set) is scanned in the
		// drawing and the text. Otherwise the names saved at encryption are used: bare names are
		// added as they are, or, when full, joined to fullName and mapped by
		// FileLocator.toSharablePath, and dropped when fullName is null; names with a slash or
		// backslash are added only when full.
		if(!encoded || sourcePath != null) {
			document.collectResources(out, full, fullName, includeWrite);
			TextSpanSerializer.collectReferencedFiles(text, out, full, fullName);
		}else if(extraAttachments != null)
			for (String s : extraAttachments) {
				if (s.indexOf('/') == -1 && s.indexOf('\\') == -1) {
					if (full) {
						if (fullName != null) {
							s = FileLocator.toSharablePath(fullName + "/" + s);
							if (s != null)
								out.add(s);
						}
					} else
						out.add(s);
				} else if (full) {
					s = FileLocator.toSharablePath(s);
					if (s != null)
						out.add(s);
				}
			}
	}
	/**
	 * tiny selects the sized writer used for encryption; an IOException is swallowed and whatever
	 * was written so far is returned.
	 */
	private String serializeText(boolean tiny){
		if(text == null) return null;
		CharArrayWriter cw = new CharArrayWriter(8192);
		PackedWriter w = new PackedWriter(cw);
		try {
			if(tiny) TextSpanSerializer.writeSpannedTextSized(w,text,true);
			else TextSpanSerializer.writeSpannedText(w,text,true);
			w.close();
		}catch (IOException e){}
		return cw.toString();
	}
	/**
	 * Null for an empty drawing, so encryptContent and getPlainText leave the drawing part null.
	 */
	private String serializeElements(){
		if(document.isEmpty()) return null;
		CharArrayWriter cw = new CharArrayWriter(8192);
		PackedWriter w = new PackedWriter(cw);
		try {
			document.write(w,this);
			w.close();
		}catch (IOException e){}
		return cw.toString();
	}

	public final void encryptContent(String password)throws UnsupportedEncodingException,InvalidAlgorithmParameterException ,InvalidKeyException,NoSuchAlgorithmException,InvalidKeySpecException,BadPaddingException,IllegalBlockSizeException,NoSuchPaddingException{
		// The order matters: file names are collected while the text and drawing are still
		// readable, then link targets from the text, from each top-level element and from the
		// direct children of group elements. Each part is encrypted and Base64-encoded on its own,
		// a part that serializes to null stays null, and encoded itself is not changed here.
		HashSet<String> set = new HashSet<String>();
		collectFiles(set,false,null,true);
		if(set.isEmpty())
			extraAttachments = null;
		else
			extraAttachments = set.toArray(new String[0]);
		StringList sl = new StringList();
		collectAttachments(text, sl);
		for(Element c = (Element) document.head;c != null;c = (Element) c.next) {
			FiiSpannableStringBuilder sp = DrawTool.getSpannable(c);
			if(sp != null) collectAttachments(sp,sl);
			if(c instanceof GroupElement)
				for(Element c2:((GroupElement) c).children){
					sp = DrawTool.getSpannable(c2);
					if(sp != null) collectAttachments(sp,sl);
				}
		}
		noteAttachments = sl.count == 0 ? null : sl.toArray();
		String s1 = serializeText(true);
		String s2 = serializeElements();
		encodedRichText = encodedPlainText = null;
		if(s1 != null) {
			encodedRichText = Base64Codec.encode(CommonUtils.encrypt(password,s1.getBytes("UTF-8")));
		}
		if(s2 != null) {
			encodedPlainText = Base64Codec.encode(CommonUtils.encrypt(password,s2.getBytes("UTF-8")));
		}
	}
	public transient String sourcePath;
	/**
	 * Each decrypted array has its first 8 bytes skipped before UTF-8 decoding. The text part is
	 * loaded first (null clears it), then the drawing part; sourcePath is set only after both
	 * succeed, so a decryption exception leaves canOpen false.
	 */
	public final void decryptContent(String password) throws Exception{
		String s = null,s2 = null;
		if(encodedRichText != null) {
			byte[] data = CommonUtils.decrypt(password, Base64Codec.decode(encodedRichText));
			s = new String(data,8,data.length-8,"UTF-8");
		}
		loadPlainText(s,true);
		if(encodedPlainText != null) {
			byte[] data = CommonUtils.decrypt(password, Base64Codec.decode(encodedPlainText));
			s2 = new String(data,8,data.length-8,"UTF-8");
		}
		loadEditorText(s2);
		sourcePath = password;
	}
	
	/**
	 * Checks each collected name as a path under the attach directory; stops at the first missing
	 * file, and returns true when there are no attachments.
	 */
	public final boolean allAttachmentsExist() {
		HashSet<String> set = new HashSet<String>();
		String path = getAttachmentsDir();
		collectFiles(set,false,null,true);
		boolean t = true;
		for(String s:set)
			if(!(t = t && new File(path+s).exists()))
				break;
		return t;
	}
	/**
	 * True when the rounded timestamp matches and, once a file was loaded, its length too. A
	 * missing file reports lastModified 0, so it counts as up to date only while fileModifiedTime
	 * is also 0.
	 */
	public final boolean isUpToDate() {
		File file = new File(getNoteFilePath());
		synchronized (lock) {
			return fileModifiedTime == file.lastModified() / 1000 * 1000 && (fileModifiedTime == 0 || fileLength == file.length());
		}
	}

	/**
	 * The entry's folder is passed as the category, and the file is located by getNoteFile from
	 * the same pair.
	 */
	public static NoteDocument loadEntry(NoteEntry entry, int cut, boolean simple) {
		return loadFile(entry.folder, entry.fileName, new File(getNoteFile(entry.folder, entry.fileName)), cut, simple);
	}
	/**
	 * Reads the whole file without a lock into a fresh note, synchronously, so pendingEdits is not
	 * filled. Any throwable, including a missing file or a newer format, yields null.
	 */
	public static NoteDocument loadFile(String category, String name, File file, int cut, boolean simple) {
		try {
			byte[] data = CommonUtils.readFully((InputStream) new FileInputStream(file), (FileLock) null);
			if(data == null) return null;
			NoteDocument note = new NoteDocument(category, name, null, null);
			note.readFrom(data, null, cut, false, simple);
			return note;
		}catch (Throwable e){
			return null;
		}
	}

	/**
	 * A readable note file is parsed fully. If reading fails and the template allows it, the
	 * template's archive is extracted into the cleared note directory and the file named after the
	 * archive minus its last five characters plus ".note" (for "page.notz", "page.note") is
	 * renamed onto the note file and parsed. Failing that, a non-default template's settings are
	 * applied. dirty is set in every case.
	 */
	public final void loadFromInfo(NoteMeta sp) {
		File file = new File(getNoteFilePath());
		try {
			byte[] data = CommonUtils.readFully((InputStream) new FileInputStream(file), (FileLock) null);
			if(data == null) return;
			readFrom(data, null, 0, false,false);
		}catch (Throwable e){
			if (sp.autoWrap) {
				File f = sp.findNoteFile();
				if (f != null) {
					File tmp = new File(getNotesDir());
					CommonUtils.deleteRecursive(tmp);
					tmp.mkdirs();
					try {
						CommonUtils.extract(f, tmp, true);
						String name = f.getName();
						name = name.substring(0, name.length() - 5);
						File file2 = new File(tmp, name + ".note");
						if (!file2.exists() || !file2.renameTo(file))
							throw new Exception();
						byte[] data = CommonUtils.readFully((InputStream) new FileInputStream(file), (FileLock) null);
						if(data == null) return;
						readFrom(data, null, 0, false, false);
						return;
					} catch (Exception e2){
						CommonUtils.deleteRecursive(tmp);
					}
				}
			}
			// Each setter stores the inherit marker when the value equals getInfo's value, so only
			// values that differ from it end up stored.
			if (sp != TemplateManager.DEFAULT) {
				setSpacing(sp.scrollPos, sp.colorMode);
				setAlignment(sp.lineMode);
				setTextDirection(sp.layoutMode);
				setFont(sp.author, sp.bgColor, sp.sortOrder, sp.textSize);
				setSeparator(sp.encryption, sp.password, sp.sticky, sp.protectedFlag);
				setRichDisplay(sp.viewMode);
				rtl = sp.bookmarked;
				lockLevel  = sp.level;
				setZoom(sp.zoomPercent);
				setWrapMode(sp.indent);
				setPageLinesValue(sp.spacing);
				setBulletStyle(sp.alignment);
				setIndentLevel(sp.listAlign);
				setFontName(sp.fontName);
			}
		}finally {
			dirty = true;
		}
	}
	/**
	 * Fields must be read in exactly the order writeNote writes them; a format above 7 throws
	 * before anything else is read. simple stops after the header, leaving text, drawing and
	 * cipher strings untouched. Fields that older formats lack keep their current values, except
	 * pageLines, titleSet, externalAttachments, indentLevel and the timestamps, which get values
	 * derived from other fields.
	 */
	public final void readFrom(byte[] data, LoadRequest req, int cut,boolean async,boolean simple)throws IOException{
		byte[] buf = new byte[8];
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		formatVersion = stream.read();
		if (formatVersion > 7)
			throw new IOException();
		noteId = CommonUtils.readLong(stream, buf);
		lastSaveTime = CommonUtils.readLong(stream, buf);
		titleOverride = CommonUtils.readString(stream, buf);
		folder = CommonUtils.readUtf(stream);
		zoomPercent = CommonUtils.readInt(stream, buf);
		bulletStyle = CommonUtils.readShort(stream, buf);
		if (formatVersion > 0) {
			// Stored plus one; formats 1 and 2 held pixels, so positive values are divided by
			// density: 720 at density 2 becomes 360.
			pageLines = CommonUtils.readInt(stream, buf) - 1;
			if (formatVersion < 3 && pageLines > 0)
				pageLines = (int) (pageLines / AppSettings.density);
		}else
			pageLines = -1;
		spacingMode = CommonUtils.readByte(stream);
		paragraphIndent = CommonUtils.readByte(stream);
		spacingValue = CommonUtils.readCompactInt(stream, buf);
		fontColor = CommonUtils.readByte(stream);
		fontSize = CommonUtils.readCompactInt(stream, buf);
		fontStyle = CommonUtils.readInt(stream, buf);
		fontFamily = CommonUtils.readString(stream, buf);
		if (formatVersion >= 7) {
			// One byte packs three fields: bit 5 encrypted, bits 2 to 4 lockLevel, bits 0 and 1
			// separatorType. Example: 22 (binary 10110) gives encrypted false, lockLevel 5 and
			// separatorType 2, matching writeNote's 2 + (5 << 2).
			int bits = CommonUtils.readByte(stream);
			encrypted = ((bits >> 5) & 1) == 1;
			lockLevel = (bits >> 2) & 7;
			separatorType = bits & 3;
			separatorText = CommonUtils.readUtf(stream);
			bits = CommonUtils.readByte(stream);
			bold = (bits & 1) == 1;
			italic = (bits & 2) == 2;
			displayMode = CommonUtils.readByte(stream);
		}		
		// Bits 4 and 5 hold indentLevel plus one, so a stored 0 reads back as -1; before format 6
		// this byte is read but not used.
		int flag = CommonUtils.readByte(stream);
		if (formatVersion >= 6)
			indentLevel = ((flag >> 4) & 3) - 1;
		// Second flag byte: bit 0 rtl, bit 1 titleSet, bit 2 externalAttachments, bit 3 encoded,
		// bits 4 and 5 numberingStyle plus one, bits 6 and 7 textDirection.
		flag = CommonUtils.readByte(stream);
		rtl = (flag & 1) == 1;

		titleSet = (formatVersion >= 4) ? ((flag & 2) == 2)	: titleOverride != null;
		externalAttachments = formatVersion >= 5 && (flag & 4) == 4;
		encoded = (flag & 8) == 8;		
		numberingStyle = ((flag >> 4) & 3) - 1;
		if (formatVersion < 6)
			indentLevel = numberingStyle;
		
		textDirection = (flag >> 6) & 3;
		typefaceName = CommonUtils.readString(stream, buf);
		if (formatVersion > 1) {
			modifiedTime = CommonUtils.readLong(stream, buf);
			contentModifiedTime = CommonUtils.readLong(stream, buf);
		}else contentModifiedTime = modifiedTime = lastSaveTime;
		if(simple)
			return;
		// Encoded bodies are read as strings and lists only; nothing is decrypted, and text and
		// document keep whatever they held.
		if(encoded) {
			cipherIv = CommonUtils.readString(stream,buf);
			encodedRichText = CommonUtils.readLongString(stream,buf);
			encodedPlainText = CommonUtils.readLongString(stream,buf);
			StringList t = new StringList();
			t.readFrom(stream,buf);
			noteAttachments = t.toArray();
			t = new StringList();
			t.readFrom(stream,buf);
			extraAttachments = t.toArray();
		}else {
			// Font metrics are built only when cut is -1, scaled by getFontScale for the request's
			// width; other cut values pass null.
			Paint.FontMetricsInt fm = null;
			if (cut == -1) {
				fm = new Paint.FontMetricsInt();
				Paint paint = new Paint();
				float scale = getFontScale(req == null ? 0 : req.width);
				paint.setTextSize(22.0f * AppSettings.density * scale);
				paint.getFontMetricsInt(fm);
				fm.top = (int) (-23.24f * AppSettings.density * scale + 0.5f);
				fm.bottom = (int) (scale * (29.2f * AppSettings.density) + 0.5f) + fm.top;
			}

			// Text is cleared before parsing, then the text and the drawing are read from one
			// reader over the remaining bytes, in the order writeNote wrote them. In async mode
			// the pendingEdits monitor is held and the list is handed to the reader.
			clearContent();
			PackedReader pr = new PackedReader(new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8192));
			if(async) {
				synchronized(pendingEdits) {
					text = visibleText = TextSpanSerializer.readSpannedTextAt(noteName, category,
						pr, getProgress(req == null ? 0 : req.width),isParagraphIndented(), req, cut, fm, pendingEdits);				
				}
			}else {
				text = visibleText = TextSpanSerializer.readSpannedTextAt(noteName, category,
						pr, getProgress(req == null ? 0 : req.width),isParagraphIndented(), req, cut, fm, null);
			}
			document.read(noteName, category, pr, this, getProgress(req == null ? 0 : req.width),
					isParagraphIndented(), req, cut,fm);
			// Format 0 migration: a note with a background gets zoomPercent 0 when the template
			// zoom is 100, otherwise 100, and is marked as format 2 in memory.
			if(formatVersion == 0) {
				if(document.background != null) zoomPercent = getInfo().zoomPercent == 100 ? 0 : 100;
				formatVersion = 2;
			}
		}
	}
	
	/**
	 * Runs only for encrypted notes with text. Link spans with command codes 1000 to 1004 fill
	 * slots 0 to 4; scanning the span array from its end, the first span met for a code is kept
	 * and renamed noteName + "+" + code, and the range of any further span with that code is
	 * deleted. The kept slots then receive the notebook title, created date, notebook modified
	 * date, page count and new-page label.
	 */
	public final boolean applyAnnotations(Context context) {
		if(!encrypted || text == null ) return false;
		NoteLinkSpan[] spans = new NoteLinkSpan[5];
		NoteLinkSpan[] span = text.getSpans(0, text.length(), NoteLinkSpan.class);
		for(int i = span.length - 1;i >= 0;i --) {
			NoteLinkSpan s = span[i];
			int t = s.getCommandCode();
			if(t < 1000 || t > 1004) continue;
			int start = text.getSpanStart(s);
			if(start < 0) continue;
			if(spans[t - 1000] != null) {
				int end = text.getSpanEnd(s);
				text.replace(start, end, "");
			}else {
				s.text = noteName + "+" + t;
				spans[t - 1000] = s;
			}
		}
		NotebookManager info = NoteRegistry.getStore(category);
		String oldFolder = NoteRegistry.stripSection(category);
		String folderName = CommonUtils.formatName(NoteRegistry.getNotebookTitle(context, oldFolder));
		boolean modified = false;
		if(replaceSpanText(text,spans[0],folderName)) modified = true;
		if(replaceSpanText(text,spans[1],
			PageListItemView.formatDateLabel(context,context.getString(R.string.prompt_pager_created),noteId))) modified = true;
		if(replaceSpanText(text,spans[2],
			PageListItemView.formatDateLabel(context,context.getString(R.string.prompt_pager_modified),info.getModifiedTime(oldFolder)))) modified = true;
		if(replaceSpanText(text,spans[3],
			context.getString(R.string.n_pages ).replace ("%d",""+info.getPageCount (oldFolder))+" >>")) modified = true;
		if(replaceSpanText(text,spans[4],
			context.getString(R.string.new_page ) +" >>")) modified = true;
		// With any replacement the folder title becomes the title override; with none the note is
		// no longer treated as encrypted, its title override is dropped and it is marked dirty.
		if(modified)
			setTitleOverride (folderName);
		else {
			titleOverride = null;
			titleSet = false;
			dirty = true;
			encrypted = false;
		}
		return modified;
	}
	/**
	 * Replaces only while the span is still attached and covers at least one char, returning false
	 * otherwise.
	 */
	private static boolean replaceSpanText(FiiSpannableStringBuilder text,NoteLinkSpan s,String str) {
		if(s != null) {
			int start = text.getSpanStart(s);
			if(start != -1) {
				int end = text.getSpanEnd(s);
				if(end > start) {
					text.replace(start, end, str);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Loads without forcing, so a missing file reports false.
	 */
	public final boolean load(LoadRequest req,boolean simple) {
		return loadFromDisk(req,simple,null,0);
	}
	/**
	 * Runs when the note file is missing, or, with sp true, after a forced reload failed. An
	 * unlocked note whose template has an archive extracts it and reloads with force and folder as
	 * defaultFolder; a failed reload calls back here with sp true, which stops a second attempt.
	 * Otherwise the template settings are applied and dirty is cleared, since the values come from
	 * the template.
	 */
	private boolean loadNoteFile(LoadRequest req,File file,boolean sp,int cut) {
		NoteMeta sp2 = TemplateManager.getInstance().resolve(folder,
				NoteRegistry.getStore(category).getParentInfo(NoteRegistry.stripSection(category)));
		if (!sp && sp2.autoWrap && lockLevel == 0) {
			File f = sp2.findNoteFile();
			if (f != null) {
				File tmp = new File(getNotesDir());
				CommonUtils.deleteRecursive(tmp);
				tmp.mkdirs();
				try {
					CommonUtils.extract(f, tmp, true);
					String name = f.getName();
					name = name.substring(0, name.length() - 5);
					File file2 = new File(tmp, name + ".note");
					if (!file2.exists() || !file2.renameTo(file))
						throw new Exception();
					return loadFromDisk(req, true, folder, cut);
				} catch (Exception e) {
					CommonUtils.deleteRecursive(tmp);
				}
			}
		}
		// The default template adds nothing, so the note keeps its fields.
		if(sp2 == TemplateManager.DEFAULT) return true;
		setSpacing(sp2.scrollPos, sp2.colorMode);
		setAlignment(sp2.lineMode);
		setTextDirection(sp2.layoutMode);
		setFont(sp2.author, sp2.bgColor, sp2.sortOrder, sp2.textSize);
		setSeparator(sp2.encryption, sp2.password, sp2.sticky,sp2.protectedFlag);
		setRichDisplay(sp2.viewMode);
		rtl = sp2.bookmarked;
		// A locked note keeps its lock unless the template also locks; the template zoom is then
		// taken only when below 75.
		if(lockLevel == 0 || sp2.level > 0) {
			lockLevel = sp2.level;
			setZoom(sp2.zoomPercent);
		}else {
			if(sp2.zoomPercent < 75)
				setZoom(sp2.zoomPercent);
		}
		setWrapMode(sp2.indent);
		setPageLinesValue(sp2.spacing);
		setBulletStyle(sp2.alignment);
		setIndentLevel(sp2.listAlign);
		setFontName(sp2.fontName);
		dirty = false;
		return true;
	}	
	/**
	 * The index entry's date, or noteId when the note has no entry.
	 */
	public final long getStoredVersion (){
		NoteEntry entry = NoteRegistry.findEntry(noteName, NoteRegistry
				.getStore(category));
		return entry == null ? noteId : entry.date;
	}
	public long lastSaveTime;
	/**
	 * Everything runs under lock. A missing file reports false unless forced; forced, existing
	 * content is marked changed and true is returned when anything is pending, else the template
	 * is applied. A present but unreadable file reports false. force also adopts defaultFolder,
	 * clears encoded and marks everything changed so the next save rewrites the file.
	 */
	private boolean loadFromDisk(LoadRequest req, boolean force,String defaultFolder,int cut) {
		File file = new File(getNoteFilePath());
		synchronized (lock) {
			if (!file.exists()) {
				if (!force) {
					fileModifiedTime = 0;
					return false;
				}
				fileModifiedTime = 0;
				if(!document.isEmpty() || document.style.count != 0)
					document.changed = true;
				if(text != null)
					textChanged = true;
				if(dirty || textChanged || contentChanged || document.changed)
					return true;
				return loadNoteFile(req, file,false, cut);
			} else if (!file.canRead() || !file.isFile()) {
				fileModifiedTime = 0;
				return false;
			}									
			try {
				FileInputStream stream = new FileInputStream(file);
				FileChannel c = stream.getChannel();
				// This boolean shadows the lock field only inside the try block; the monitor held
				// above is the field. It is set when this JVM already holds an overlapping lock on
				// the file, which is then read without taking another.
				boolean lock = false;
				FileLock f = null;
				// Up to 6 tries for a shared lock, one second apart; stops early when a newer
				// request has superseded this one.
				for (int i = 0; i < 6; i++) {
					try {
						f = c.tryLock(0, Long.MAX_VALUE, true);
					} catch (OverlappingFileLockException e) {
						lock = true;
						break;
					} catch (Exception e) {}
					// A request whose active flag is cleared stops waiting after its current try.
					if (f != null || req != null && !req.active)
						break;
					Thread.sleep(1000);
				}
				// With neither a lock nor an overlapping one, the stream is closed and the load
				// reports false with fileModifiedTime 0.
				if (!lock && f == null) {
					try{
						stream.close();
					}catch (Exception e) {}			
					fileModifiedTime = 0;
					return false;
				}
				readFrom(CommonUtils.readFully(stream,f), req, cut, true, false);
				if (force) {
					if(defaultFolder != null)
						folder = defaultFolder;
					encoded = false;
					dirty = true;
					if(!document.isEmpty() || document.style.count != 0)
						document.changed = true;
					if(text != null)
						textChanged = true;
				}
				// Rounded down to whole seconds so it matches the comparison in isUpToDate.
				fileModifiedTime = file.lastModified() / 1000 * 1000;
				fileLength = file.length();
				return true;
			}catch (Throwable e){
				// Only forced reloads pass defaultFolder: the extracted directory is deleted, all
				// content cleared, and loadNoteFile applies the template without trying the
				// archive again.
				if(defaultFolder != null) {
					CommonUtils.deleteRecursive(new File(getNotesDir()));
					fileModifiedTime = 0;
					document.clear();
					clearContent();
					encoded = false;
					return loadNoteFile(req, file,true,cut);
				}
				fileModifiedTime = 0;

				return false;
			}
		}		
	}
	
	/**
	 * Drops both the text and the paging window; the drawing is left as it is.
	 */
	public final void clearContent() {
		visibleText = text = null;
		pageStart = pageEnd = 0;
		scrollPosition = 0;
		lineOffset = 0;
		atEnd = false;
	}
	/**
	 * Any change flag means a save is needed. Formats 1 and 2 with a positive pageLines set dirty
	 * so the converted value is written back. In simple mode a dirty thumbnail, or one whose
	 * presence disagrees with emptiness, also needs a save: an empty note with thumbnail.jpg
	 * present gives empty true and !exists false, which differ, so the result is true. Encoded
	 * notes and the non-simple case return false.
	 */
	public final boolean needsSave(boolean simple){
		if(dirty || textChanged || contentChanged || document.changed) return true;
		if(pageLines > 0 && formatVersion > 0 && formatVersion < 3)
			dirty = true;
		else if(simple) {
			if(thumbnailDirty) return true;
			if(encoded) return false;
			boolean empty = isEmpty();
			if(empty == !new File(getNotesDir()+"thumbnail.jpg").exists())
				return false;
		} else {
			return false;
		}
		return true;
	}	
	/**
	 * updateThumbnail regenerates thumbnail.jpg, alert shows toasts and command bar feedback, and
	 * d updates the notebook index entry. With a null category the note is only written to its
	 * file; otherwise it may be encrypted, saved with history, indexed and reported.
	 */
	public final boolean save(Context context, boolean updateThumbnail, boolean alert,
			boolean d) {
		if(category == null) {
			if(dirty || textChanged || contentChanged || document.changed) {
				lastSaveTime = System.currentTimeMillis();
				if(textChanged || contentChanged)
					modifiedTime = lastSaveTime;
				if(document.changed)
					contentModifiedTime = lastSaveTime;				

				File folder = new File(getNotesDir());
				folder.mkdirs();
				String fileName = getNoteFilePath();
				synchronized (lock) {
					byte[] buf = new byte[8];
					FileOutputStream stream;
					File temp;
					OutputStream bs = null;
					try{
						// The note is written to a temp file in the same directory and synced to
						// disk before it replaces the note file, so a failed write leaves the
						// existing file untouched.
						temp = File.createTempFile("note",null,folder);
						stream = new FileOutputStream(temp);
						bs = new BufferedOutputStream(stream);
						writeNote(bs,buf);
						bs.flush();
						stream.getFD().sync();
					}catch (Exception e) {
						return false;
					}
					finally{
						if(bs != null)
						try{bs.close();}catch (Exception e) {}
					}
					File file = new File(fileName);
					if (file.exists())
						file.delete();
					if (!temp.renameTo(file)) {
						temp.delete();
						return false;
					}
				}
				// Flags are cleared only after the rename succeeded, so a failed save is tried
				// again on the next call.
				document.changed = false;
				contentChanged = false;
				textChanged = false;
				dirty = false;				
			}
			return true;
		}
		// modified also triggers this path; without a SyncState nothing is written and false is
		// returned.
		if(dirty || textChanged || contentChanged || document.changed || modified) {
			SyncState sync = SyncState.getInstance();
			if(sync == null) return false;
			// Only readable content is encrypted again. Without an app password the note is saved
			// in the clear and its IV and sourcePath dropped; with one, an encoded note is
			// re-encrypted and loses a title override unless the user set it.
			if(!encoded || sourcePath != null) {
				String p = AppSettings.password;
				if(p == null) {
					encoded = false;
					cipherIv = sourcePath = null;
				}else if(encoded)
					try{
						encryptContent(p);
						if(!titleSet) titleOverride = null;
					}catch(Exception e) {
						if(alert)
							Toast.makeText(context, R.string.prompt_save_err,Toast.LENGTH_LONG).show();
						return false;
					}
			}
			// Any content change, or an encoded note, marks the thumbnail for regeneration.
			if(encoded || textChanged || contentChanged || document.changed)
				thumbnailDirty = true;			
			// sync.lock is held for the write and the index update, with lock and
			// NoteRegistry.lock taken inside it; syncFromStore takes the same two outer locks in
			// the same order.
			synchronized (sync.lock) {		
				lastSaveTime = System.currentTimeMillis();
				if(textChanged){
					modifiedTime = lastSaveTime;
					pendingText = null;
				}
				if(contentChanged)
					modifiedTime = lastSaveTime;
				if(document.changed)
					contentModifiedTime = lastSaveTime;
				NoteRegistry.onNoteSaving(this);
				boolean b = true,saved = true;
				// Only editor saves with content changes reveal a hidden index entry and check the
				// paged window.
				if((textChanged || contentChanged || document.changed) && context instanceof FiiNote) {
					boolean ld = false;
					synchronized (NoteRegistry.lock) {
						NotebookManager i = NoteRegistry.getStore(category);
						NoteEntry e = i.getEntry(noteName);
						if(e != null && e.isHidden) {
							e.isHidden = false;
							i.saveIndex(context);
							ld = true;							
						}
					}
					if(ld && alert)
						((FiiNote)context).refreshNotebook();

					// When paged text changed, the last 5 chars of visibleText must match text at
					// the same place: with pageStart 1000 and a window of 800 chars, y is 1800 and
					// text[1795..1800) is compared. A text shorter than y fails. b false keeps the
					// old file out of history and shows the save error bar, but the file is still
					// written.
					if(textChanged && text != visibleText && visibleText != null) {
						int y = pageStart + visibleText.length();
						if(text.length() < y)
							b = false;
						else if(visibleText.length() >= 5) {
							String s1 = TextUtils.substring (visibleText, visibleText.length() - 5, visibleText.length());
							String s2 = TextUtils.substring (text, y - 5, y);
							b = s1.equals(s2);
						}
					}
				}
				{
					File folder = new File(getNotesDir());
					folder.mkdirs();
					String fileName = getNoteFilePath();
					synchronized (lock) {
						File temp;
						FileOutputStream stream;
						byte[] buf = new byte[8];
						// Reset before writeNote and read after it to choose the history kind: 2
						// when modified, 0 below 5 objects, otherwise 1.
						TextSpanSerializer.objectCount = 0;
						OutputStream bs = null;
						try{
							temp = File.createTempFile("note",null,folder);
							stream = new FileOutputStream(temp);
							bs = new BufferedOutputStream(stream);
							writeNote(bs,buf);
							bs.flush();
							stream.getFD().sync();
						}catch (Exception e) {
							if(alert)
								Toast.makeText(context, R.string.prompt_save_err,Toast.LENGTH_LONG).show();
							return false;
						}finally{
							if(bs != null)
							try{bs.close();}catch (Exception e) {}
						}
						File file = new File(fileName);
						if (file.exists()) {
							// The old file goes into history only for saves with a context, a
							// verified window and content changes; otherwise it is deleted before
							// the rename.
							if(context != null && b && (textChanged || contentChanged || document.changed)) {
								HistoryUtil.saveHistory(noteName, file, modified ? 2 : TextSpanSerializer.objectCount < 5 ? 0 : 1);
							}else file.delete();
						}
						if (!temp.renameTo(file)) {
							temp.delete();
							if(alert)
								Toast.makeText(context, R.string.prompt_save_err,Toast.LENGTH_LONG).show();
							return false;
						}
						fileModifiedTime = file.lastModified() / 1000 * 1000;
						fileLength = file.length();
						modified = false;
					}
				}
				// A new entry that the store accepts bumps totalBytes in the default store or
				// nextSyncTime in other non-local stores, and the sync state is saved; an existing
				// entry is refreshed from this note. saveEntry's result decides success.
				if(d) {
					boolean fu = allAttachmentsExist();
					NotebookManager info = NoteRegistry.getStore(category);
					synchronized (NoteRegistry.lock) {
						NoteEntry e = info.getEntry(noteName);
						if(e == null) {
							if(info.addEntry(null, e = new NoteEntry(this,fu))) {
								if(info != NoteRegistry.getLocalStore()) {
									if(info == NoteRegistry.getDefaultStore())
										sync.totalBytes = System.currentTimeMillis();
									else
										sync.nextSyncTime = System.currentTimeMillis();
									sync.save(true);
								}
							}
						}else {
							e.loadFrom(this,fu);							
						}
						info.indexEntry(e);
						saved = info.saveEntry(context,e);
					}
				}
				if(!saved) {
					if(alert)
						Toast.makeText(context, R.string.prompt_save_err,Toast.LENGTH_LONG).show();
					return false;
				}
				// Mode 11 of the command bar is dismissed on success or shows the save error
				// otherwise, followed by a toast.
				if(alert && context instanceof FiiNote) {
					if(b)
						((FiiNote)context).commandBar.dismissMode(11);
					else ((FiiNote)context).commandBar.showCommand(((FiiNote)context).getString(R.string.prompt_save_err),((FiiNote)context).getString(android.R.string.ok), null, null, null, null, true,false,false,11,true,false);
					((FiiNote)context).showToast(b ? R.string.saved : R.string.prompt_save_err, 0);
				}
				// Reached only when the file and index were written; notesDirty and the widget
				// update follow.
				document.changed = false;
				contentChanged = false;
				textChanged = false;
				dirty = false;
				AppSettings.notesDirty = true;
				if(context instanceof FiiNote) com.selrara.fiinote.widget.WidgetUpdateService.updateAll(context);
			}
		}
		// Runs even when nothing needed saving. A dirty thumbnail first records the bytes of
		// unused attachments.
		if(updateThumbnail) {
			if(thumbnailDirty) {
				HashSet<String> set = new HashSet<String>();
				collectFiles(set,false,null,true);
				markUnusedAttachments(getAttachmentsDir(), set, true);
			}
			File file = new File(getNotesDir()+"thumbnail.jpg");
			// Regenerated when dirty or when its presence disagrees with emptiness. No thumbnail
			// is kept for encoded or empty notes, nor when the text is non-empty,
			// SpanUtils.findParagraphStart of its last char plus one is positive and the drawing
			// contains no graphics.
			if(thumbnailDirty || isEmpty() != !file.exists()) {
				thumbnailDirty = false;
				if(encoded || isEmpty() || text != null && text.length() > 0 && SpanUtils.findParagraphStart((SpannableStringBuilder) text, text.length()-1) + 1 > 0 &&
						!document.containsGraphics()
						) {
					file.delete();
					return true;
				}
				boolean auto = true;
				Bitmap bmp;
				int backgroundColor;
				// A note not open in the editor gets its own 120 by 80 dp bitmap, and a failed
				// allocation ends the save with true; the open note reuses the editor's overlay
				// bitmap. In both cases the eraser paint takes the background colour before
				// drawing.
				if(!(context instanceof FiiNote) ||  AppSettings.current != this) {
					try {
						bmp = Bitmap.createBitmap((int)(120 * AppSettings.density), (int)(80 * AppSettings.density), Bitmap.Config.ARGB_8888);
						backgroundColor = getBackgroundColor();
						BrushRegistry.ALT_INSTANCE.eraserTool.eraserPaint.setColor(backgroundColor);
					} catch (Throwable e) {
						return true;
					}
				} else {
					auto = false;
					bmp = ((FiiNote)context).editView.overlayBitmap;
					backgroundColor = getBackgroundColor();
					BrushRegistry.ALT_INSTANCE.eraserTool.eraserPaint.setColor(backgroundColor);
				}
				try {
					bmp = PageRenderer.drawThumbnail(context, this, bmp, backgroundColor,
						true, !auto, context.getResources().getDisplayMetrics().widthPixels);
					BitmapCache.saveBitmap(bmp,file,null);
				}finally {
					// Only a bitmap created here is recycled; the editor's overlay is replaced by
					// the bitmap drawThumbnail returned.
					if(auto)
						bmp.recycle();
					else
						((FiiNote)context).editView.overlayBitmap = bmp;
				}
			}
		}
		return true;
	}
	/**
	 * Writes a copy into histories/<noteName>/ under the app directory, named after the temp
	 * file's timestamp; every failure returns silently.
	 */
	public final void saveHistorySnapshot() {
		File dir = new File(new File(PathUtils.getAppDir(), "histories/"), noteName);
		dir.mkdirs();
		CommonUtils.ensureDirectory(PathUtils.getMediaDir());
		synchronized (lock) {
			byte[] buf = new byte[8];
			File temp;
			FileOutputStream stream;
			OutputStream fs = null;
			try {
				temp = File.createTempFile("note", null, dir);
				stream = new FileOutputStream(temp);
				fs = new BufferedOutputStream(stream);
				writeNote(fs, buf);
				fs.flush();
				stream.getFD().sync();
			} catch (Exception e) {
				return;
			} finally {
				if (fs != null)
					try {
						fs.close();
					} catch (Exception e) {
					}
			}
			File file = new File(dir, temp.lastModified() + ".note");
			if (file.exists())
				file.delete();
			if (!temp.renameTo(file)) {
				temp.delete();
				return;
			}
		}
	}
	/**
	 * Always writes format 7 and resets formatVersion to match; each field must stay in the order
	 * readFrom reads it. Returns the object count from the text writer, or -1 for encoded notes.
	 */
	private int writeNote(OutputStream bs,byte[] buf)throws IOException {
		formatVersion = 7;
		bs.write(formatVersion);
		CommonUtils.writeLong(bs,noteId,buf);
		CommonUtils.writeLong(bs,lastSaveTime,buf);
		CommonUtils.writeString(bs,titleOverride,buf);
		CommonUtils.writeUtf(bs,folder);
		CommonUtils.writeInt(bs,zoomPercent,buf);
		CommonUtils.writeShort(bs,(short)bulletStyle,buf);
		CommonUtils.writeInt(bs,pageLines + 1,buf);
		bs.write(spacingMode);
		bs.write(paragraphIndent);
		CommonUtils.writeCompactInt(bs,spacingValue,buf);
		bs.write(fontColor);
		CommonUtils.writeCompactInt(bs,fontSize,buf);
		CommonUtils.writeInt(bs,fontStyle,buf);
		CommonUtils.writeString(bs,fontFamily,buf);

		// An encrypted note writes bit 5 alone; otherwise separatorType fills bits 0 and 1 and
		// lockLevel bits 2 to 4.
		bs.write(encrypted ? 1 << 5 : separatorType + (lockLevel << 2));
		CommonUtils.writeUtf(bs, separatorText);

		int flag = 0;
		if(bold) flag |= 1;
		if(italic) flag |= 2;
		bs.write(flag);
		bs.write(displayMode);
		// Addition binds tighter than the shift, so this is (indentLevel + 1) << 4: -1 writes 0
		// and 2 writes 48.
		bs.write((indentLevel + 1 << 4) | (0 << 2));

		flag = 0;
		if(rtl) flag |= 1;
		if(titleSet) flag |= 1 << 1;
		if(externalAttachments) flag |= 1 << 2;
		if(encoded) flag |= 1 << 3;

		// Example: rtl and titleSet set, numberingStyle 1 and textDirection 2 give 3 | 32 | 128 =
		// 163.
		bs.write(flag | (numberingStyle + 1 << 4) | (textDirection << 6));

		CommonUtils.writeString(bs,typefaceName,buf);
		CommonUtils.writeLong(bs, modifiedTime,buf);
		CommonUtils.writeLong(bs, contentModifiedTime,buf);
		
		int objects = -1;
		
		if(encoded) {
			CommonUtils.writeString(bs,cipherIv,buf);
			CommonUtils.writeLongString(bs,encodedRichText,buf);
			CommonUtils.writeLongString(bs,encodedPlainText,buf);
			StringList sl = new StringList(noteAttachments);
			sl.writeTo(bs,buf);
			sl = new StringList(extraAttachments);
			sl.writeTo(bs,buf);
		}else {
			// The text comes first, then the drawing, in one UTF-8 stream after the header.
			CharArrayWriter cw = new CharArrayWriter(8192);
			PackedWriter w = new PackedWriter(cw);
			// A List page shown in the editor holds its lines; they are written as commitPending stores them.
			objects = TextSpanSerializer.writeSpannedTextSized(w,isFullyLoaded() && AppSettings.activeView instanceof TextView && ((TextView) AppSettings.activeView).getText() == text ? toStored(text) : text,true);
			document.write(w,this);
			w.close();
			bs.write(cw.toString().getBytes("UTF-8"));
		}	
		return objects;
	}
	/**
	 * Changes only when the new folder differs both by reference and by equals, so two equal
	 * strings or two nulls leave dirty alone.
	 */
	private boolean setFolder(String folder) {
		synchronized (lock) {
			boolean b = this.folder != folder;
			if(b && (folder == null || !folder.equals(this.folder))) {
				this.folder = folder;
				dirty = true;
			}else b = false;
			return b;
		}
	}
	/**
	 * A value equal to the template's lineMode is stored as 0 so the note keeps following the
	 * template.
	 */
	private boolean setAlignment(int paragraphIndent) {
		synchronized (lock) {
			if (paragraphIndent == getInfo().lineMode)
				paragraphIndent = 0;
			boolean b = this.paragraphIndent != paragraphIndent;
			if(b) {
				this.paragraphIndent = paragraphIndent;
				dirty = true;
			}
			return b;
		}
	}
	public final boolean setSpacingValue(int val){
		return setSpacing(val, getSpacingMode());
	}	
	/**
	 * Both parts must match the template for the pair to collapse to 0 and 0; a single matching
	 * part is still stored.
	 */
	private boolean setSpacing(int value, int mode) {
		synchronized (lock) {
			NoteMeta sp = getInfo();
			if (value == sp.scrollPos && mode == sp.colorMode) {
				mode = 0;
				value = 0;
			}
			boolean b = spacingValue != value || spacingMode != mode;
			if(b) {
				spacingValue = value;
				spacingMode = mode;
				dirty = true;
			}
			return b;
		}
	}
	/**
	 * Collapses to the inherit state when family matches author, size matches bgColor, and colour
	 * matches textSize or family is null. A colour change counts only with a non-null family, and
	 * a style change alone counts as nothing: same family, size and colour with a new style
	 * returns false and stores nothing.
	 */
	public final boolean setFont(String fontFamily, int fontSize, int fontStyle, int fontColor) {
		synchronized (lock) {
			NoteMeta sp = getInfo();
			if ((fontFamily == sp.author || fontFamily != null && fontFamily.equals(sp.author))
					&& fontSize == sp.bgColor && (fontColor == sp.textSize || fontFamily == null)) {
				fontFamily = null;
				fontColor = 0;
				fontStyle = 0;
				fontSize = 0;
			}
			boolean b = this.fontColor != fontColor && fontFamily != null || this.fontSize != fontSize
					|| this.fontFamily != fontFamily && (fontFamily == null || !fontFamily.equals(this.fontFamily));
			if(b) {
				this.fontFamily = fontFamily;
				this.fontSize = fontSize;
				this.fontColor = fontColor;
				this.fontStyle = fontStyle;
				dirty = true;
			}
			return b;
		}
	}
	/**
	 * An empty title counts as none; titleSet follows whether an override remains.
	 */
	public final boolean setTitleOverride(String title) {
		if (title != null && title.length() == 0)
			title = null;
		if (title != titleOverride && (title == null || !title.equals(titleOverride))) {
			titleOverride = title;
			titleSet = titleOverride != null;
			dirty = true;
			return true;
		}
		return false;
	}
	public final String getTitle() {
		return titleOverride != null ? titleOverride : NotePreferences.formatTimestamp(noteId, titleIndex);
	}
	/**
	 * A name equal to the template's, or "0" when the template has none, is stored as null; the
	 * result is true when the stored name changed.
	 */
	private boolean setFontName(String typefaceName) {
		boolean b = true;
		synchronized (lock) {
			if(typefaceName != null) {
				NoteMeta sp = getInfo();
				if (typefaceName.equals(sp.fontName))
					typefaceName = null;// 继承主页面设置
				else if (typefaceName.equals("0") && sp.fontName == null)
					typefaceName = null;// 继承主页面设置
			}
			if (this.typefaceName == typefaceName || typefaceName != null && typefaceName.equals(this.typefaceName))
				b = false;
			else {
				this.typefaceName = typefaceName;
				dirty = true;
			}
		}
		return b;
	}
	/**
	 * A value equal to the template spacing is stored as -1.
	 */
	public final boolean setPageLinesValue (int pageLines) {
		boolean b = true;
		synchronized (lock) {
			if (getInfo().spacing == pageLines)
				pageLines = -1;
			if (this.pageLines == pageLines)
				b = false;
			else {
				this.pageLines = pageLines;
				dirty = true;
			}
		}
		return b;
	}
	/**
	 * 0 whenever the drawing has a background; -1 falls back to the template's spacing.
	 */
	public final int getPageLineCount(){
		return document.background != null ? 0 : pageLines < 0 ? (getInfo().spacing) : pageLines;
	}
	/**
	 * Compares the two resolved NoteMeta objects by reference.
	 */
	public final boolean isDefaultFolder(){
		return folder == null || getStoreInfo() == getInfo();
	}
	/**
	 * Returns a zoom percent scaled to the given width. Without a background, or for width 0 or
	 * below, a zero line count or width 0 returns the note's zoom (the template's when 0);
	 * otherwise zoom × width / (lineCount × density): zoom 100, width 1080, line count 360,
	 * density 3 gives 100. With a background it is zoom × width / background.w, using 100 for
	 * format 0: zoom 100, width 1500 and background width 1000 give 150.
	 */
	public final int getProgress(int startPos){
		if(document.background == null || startPos <= 0){
			int vertMargin = getPageLineCount();
			return vertMargin == 0 || startPos == 0 ? zoomPercent == 0 ? getInfo().zoomPercent : zoomPercent :
				(int)((zoomPercent == 0 ? getInfo().zoomPercent : zoomPercent) * startPos / (vertMargin * AppSettings.density));
		}
		return formatVersion == 0 ? 100 * startPos / document.background.w :
				(zoomPercent == 0 ? getInfo().zoomPercent : zoomPercent)* startPos / document.background.w;
	}
	/**
	 * Example: a progress of 150 becomes 1.5.
	 */
	public final float getFontScale(int startPos) {
		return getProgress(startPos) / 100.0F;
	}
	/**
	 * The same ratio as getProgress without the zoom factor, and 1 when there is no line count or
	 * the width is 0.
	 */
	public final float getScale(int startPos) {
		if(document.background == null  || startPos <= 0){
			int vertMargin = getPageLineCount();
			return vertMargin == 0 || startPos == 0 ? 1 :
				(float)startPos / (vertMargin * AppSettings.density);
		}
		float size = (float)startPos / (float)document.background.w;
		return size;
	}
	/**
	 * Sums the sizes of listed files not in inUse and records the total as the name of an empty
	 * marker: unused files of 1000 and 234 bytes produce "1234.nouse". Without batch the scan
	 * returns at the first marker found; with batch, empty markers are deleted. A missing
	 * directory does nothing.
	 */
	public static void markUnusedAttachments(String path, HashSet<String> inUse,boolean batch) {
		File d = new File(path);
		String[] files = d.list();
		if (files == null)
			return;
		long len = 0;
		for (String file : files) {
			if (file.endsWith(".nouse")) {
				if (!batch)
					return;
				File file2 = new File(d, file);
				if (file2.length() == 0) {
					file2.delete();
					continue;
				}
			}
			if (!inUse.contains(file)) {
				len += new File(d, file).length();
			}
		}
		if (len > 0)
			try {
				new File(d, len + ".nouse").createNewFile();
			} catch (Exception e) {
			}
	}
	/**
	 * Position among the top-level image elements before it, or -1 when it is not a top-level
	 * element.
	 */
	public final int indexOfImage(ImageElement image) {
		int index = 0;
		for (ListNode item = document.head; item != null; item = item.next) {
			if (item == image)
				return index;
			if (item instanceof ImageElement)
				index++;
		}
		return -1;
	}
	/**
	 * Prefers the first top-level element of type 9 with a source, non-zero size and canHandle
	 * true; failing that, the first attachment span in the text that canHandle, searched only when
	 * the whole text is shown. Null when neither exists. Elements of type 9 are cast to
	 * ImageElement, so that type must belong to that class.
	 */
	public final ItemRenderer findEditableSpan(){
		Element c = (Element) document.head;
		ImageElement resizeElement = null;
		AttachmentSpan resizeSpan = null;		
		while(c != null){
			if(c.type == 9 && ((ImageElement)c).source != null && ((ImageElement)c).width != 0 && ((ImageElement)c).height != 0 && ((ImageElement)c).canHandle(this)) {
				resizeElement = (ImageElement) c;
				break;
			}
			c = (Element) c.next;
		}
		if(resizeElement != null)
			return resizeElement;
		if(text != null && text == visibleText){
			AttachmentSpan[] aspans = text.getSpans(0, text.length(), AttachmentSpan.class);
			for(int i = 0;i < aspans.length;i ++)
				if(aspans[i].canHandle(this) ){
					resizeSpan = aspans[i];
					break;
				}
		}
		return resizeSpan;
	}
	/**
	 * Edits the builder in place: empty and trailing spans are removed and each newline becomes
	 * U+23CE, so the text is one line, which decodeNewlines reverses. When it starts with an
	 * object char whose last checkbox span is checked, the checked style is applied from index 1
	 * to the end.
	 */
	public static FiiSpannableStringBuilder normalizeForEditing (FiiSpannableStringBuilder text){
		SpanUtils.removeEmptySpans((SpannableStringBuilder) text);
		SpanUtils.trimTrailingSpans((SpannableStringBuilder) text);
		for(int i = 0;i < text.length(); i ++)
			if(text.charAt(i) == '\n')
				text.replace(i, i+1, "\u23ce");

		if(text.length() > 1 && text.charAt(0) == '\ufffc'){
			CheckboxSpan[] cs = text.getSpans(0,0,CheckboxSpan.class);
			if(cs.length > 0 && cs[cs.length - 1].isChecked())
				SpanUtils.applyChecked(null,text,1,text.length(),false);
		}
		return text;
	}
	public static FiiSpannableStringBuilder decodeNewlines (FiiSpannableStringBuilder text){
		for(int i = 0;i < text.length(); i ++)
			if(text.charAt(i) == '\u23ce')
				text.replace(i, i+1, "\n");
		return text;
	}
	/**
	 * The paragraph style is set on the newline just appended.
	 */
	public static FiiSpannableStringBuilder appendParagraph (FiiSpannableStringBuilder text){
		text.append("\n");
		SpanUtils.setParagraphStyle(null, text, text.length() - 1, text.length());
		return text;
	}
	/**
	 * Resolves the template named by title against the current note's parent and applies each of
	 * its settings to AppSettings.current, refreshing the editor for each one that changed or when
	 * forceUI is set. setFolder runs last. When reloadContent reports a switch of loading mode, a
	 * RefreshNoteTask runs and true is returned.
	 */
	public static boolean applyNoteSettings(FiiNote ed, String title, boolean forceUI) {
		NoteMeta sp = TemplateManager.getInstance().resolve(title, NoteRegistry.getStore(AppSettings.current.category)
				.getParentInfo(NoteRegistry.stripSection(AppSettings.current.category)));
		boolean richDisplay = sp.lineMode == 1;
		boolean changedZoom = AppSettings.current.setSpacing(sp.scrollPos,sp.colorMode);
		if(changedZoom || forceUI) {
			ed.editView.resetLayout();
			ed.editView.invalidate();
		}
		applyEditorSettings((EditorHost) ed, richDisplay, forceUI);
		AppSettings.current.setTextDirection(sp.layoutMode);
		applyFont(ed, sp.author, sp.bgColor, sp.sortOrder,sp.textSize, forceUI);
		boolean listNumbers = AppSettings.current.reloadContent(sp.encryption == 1, sp.password, sp.sticky,sp.protectedFlag);
		boolean pd = sp.viewMode == 1;
		applyPadding(ed, pd, forceUI);
		applyRtl(ed,sp.bookmarked);
		applyProtection(ed, sp.level);
		resetZoom(ed, sp.zoomPercent);
		applyMargin(ed, sp.indent,forceUI);
		if(AppSettings.current.setPageLinesValue(sp.spacing) || forceUI)
			ed.editView.invalidate();
		applyLineSpacing(ed, sp.alignment,forceUI);
		applyParagraphSpacing(ed, sp.listAlign,forceUI);
		applyTypeface((FiiNoteBase) ed, sp.fontName,forceUI);
		AppSettings.current.setFolder(title);
		if (listNumbers)
			CommonUtils.runTask(ed, new RefreshNoteTask(ed),false);
		return listNumbers;
	}
	/**
	 * The editor settings are reapplied with rich display chosen by whether the given fontSize
	 * value is near black.
	 */
	public static void applyFont(FiiNote ed, String fontFamily, int fontSize, int fontStyle, int fontColor, boolean force) {
		boolean listNumbers = AppSettings.current.setFont(fontFamily, fontSize, fontStyle, fontColor);
		if(listNumbers || force) {
			applyEditorSettings((EditorHost) ed, CommonUtils.isNearBlack(fontSize), force);
			ed.toolbar.updateFont(fontSize,fontFamily, fontColor, AppSettings.current.isParagraphIndented());
		}
	}
	/**
	 * Sets the page's background image (a file in the backgrounds folder, a "/" preset, or null for
	 * none) with its orientation and fill, 3 tiled or 4 stretched; the background colour stays.
	 */
	public static void applyFont(FiiNote ed, String path, int orientation, int type) {
		// Keeps the current getFontSize value and passes orientation and type on as style and
		// colour.
		applyFont(ed, path, AppSettings.current.getFontSize(), orientation, type, false);
	}
	/**
	 * Left padding is (top margin × font scale + 14) × density and right padding 14 × density:
	 * margin 15, scale 1 and density 2 give 58 and 28 pixels. setRichDisplay always gets 1 or 2
	 * here.
	 */
	public static void applyPadding(FiiNote ed, boolean a, boolean forceUI) {
		if(AppSettings.current.setRichDisplay(a ? 1 : 2) || forceUI) {
			int pagePadding = AppSettings.current.getTopMargin();
			ed.editView.setPadding((int)((pagePadding * AppSettings.current.getFontScale(0) + 14) * AppSettings.density), (int)(0*AppSettings.density),
				(int)(AppSettings.density*14), 0);
			ed.editView.resetLayout();
			ed.editView.invalidate();
		}
	}
	/**
	 * zoomLevel indexes AppSettings.lineSpacings, so it must be a valid index.
	 */
	public static void applyLineSpacing(FiiNote ed, int zoomLevel,boolean forceUI) {
		if(AppSettings.current.setBulletStyle(zoomLevel) || forceUI) {
			ed.editView.setLineSpacing(0, AppSettings.lineSpacings[zoomLevel]);
			ed.editView.resetLayout();
			ed.editView.invalidate();
		}
	}
	/**
	 * Also resets the cache of every top-level text block so each lays out again; text blocks
	 * inside groups are not reset.
	 */
	public static void applyParagraphSpacing(FiiNote ed, int zoomLevel,boolean forceUI) {
		if(AppSettings.current.setIndentLevel(zoomLevel) || forceUI) {
			if(ed.editView.cellEditor != null)
				ed.editView.cellEditor.textBox.setLineSpacing(0, AppSettings.lineSpacings[zoomLevel]);
			Element c = (Element) AppSettings.current.document.head;
			while (c != null) {
				if (c instanceof TextBlock)
					((TextBlock) c).resetCache();
				c = (Element) c.next;
			}
			ed.editView.resetLayout();
			ed.editView.invalidate();
		}
	}
	/**
	 * Same padding formula as applyPadding.
	 */
	public static void applyMargin(FiiNote ed, int zoomLevel,boolean forceUI) {
		if(AppSettings.current.setWrapMode(zoomLevel) || forceUI) {
			int marign = AppSettings.current.getTopMargin();
			ed.editView.setPadding((int)((marign * AppSettings.current.getFontScale(0) + 14) * AppSettings.density), (int)(0*AppSettings.density),
				(int)(AppSettings.density*14), 0);
			ed.editView.resetLayout();
			ed.editView.invalidate();
		}
	}
	/**
	 * Passes 1 or 2 to setAlignment; each change also resets the spacing value to 0 while keeping
	 * the spacing mode, and lays out both before and after the toolbar updates.
	 */
	public static void applyEditorSettings(EditorHost host, boolean richDisplay, boolean forceUI) {
		if(AppSettings.current.setAlignment(richDisplay ? 1 : 2) || forceUI) {
			EditorFlags.applyFlag(richDisplay);
			host.getEditView().applyTextColor();
			host.getEditView().resetLayout();
			AppSettings.current.setSpacingValue(0);
			if(host instanceof FiiNote) {
				((FiiNote)host).menuScroll.refreshToolbar(richDisplay);
				((FiiNote)host).toolbar.showMenuState(false, richDisplay);
			}
			host.getEditView().resetLayout();
			host.getEditView().invalidate();
		}
	}
	/**
	 * Keeps the effective spacing value and changes only the mode.
	 */
	public static void applyParagraphStyle(FiiNoteBase host, int paragrahStyle) {
		NoteDocument note = AppSettings.current;
		if(note.setSpacing(note.getSpacingOr(0), paragrahStyle)) {
			host.editView.resetLayout();
			host.editView.invalidate();
		}
	}
	public static void applyTypeface(FiiNoteBase host,String typefaceName,boolean forceUI) {
		if(AppSettings.current.setFontName(typefaceName) || forceUI) {
			host.setTypeface(AppSettings.getTypeface(AppSettings.current.getTypefaceName()));
			host.editView.resetLayout();
			host.editView.invalidate();
		}
	}

	/**
	 * The size stays as it is, and the toolbar updates only when setFont reports a change.
	 */
	public static void applyFontStyle(FiiNote ed, String fontFamily, int fontStyle, int fontColor) {
		int fontSize = AppSettings.current.getFontSize();
		if(AppSettings.current.setFont(fontFamily, fontSize, fontStyle, fontColor)) {
			ed.toolbar.updateFont(fontSize, fontFamily, fontColor, AppSettings.current.isParagraphIndented());	
		}
	}

	/**
	 * rtl has no inherit value, so the raw field is compared; the cell editor follows when
	 * present.
	 */
	public static void applyRtl(FiiNote ed, boolean rtl) {
		if (AppSettings.current.rtl != rtl) {
			AppSettings.current.rtl = rtl;
			AppSettings.current.dirty = true;
			ed.menuScroll.refreshToolbar(AppSettings.current.isParagraphIndented());
			ed.editView.resetLayout();
			ed.editView.setRTL(AppSettings.current.rtl);
			if(ed.editView.cellEditor != null)
				ed.editView.cellEditor.textBox.setRTL(AppSettings.current.rtl);
			if (!AppSettings.current.isFullyLoaded()) {
				ed.editView.setHorizontallyScrolling(true);
				ed.editView.setHorizontallyScrolling(false);
			}
		}
	}
	/**
	 * Unlocking is always allowed; locking needs an unencoded note without background whose text
	 * is below both size thresholds. Locking caps a zoom above 75 at 75 before the text is
	 * reloaded.
	 */
	public static void applyProtection(FiiNote ed, int nv) {
		if ((nv <= 0
				|| !AppSettings.current.encoded
						&& AppSettings.current.document.background == null
						&& (AppSettings.current.text == null
								|| AppSettings.current.text.length() < 36000 && AppSettings.current.text.arg < 1500))
				&& AppSettings.current.lockLevel != nv) {
			AppSettings.current.lockLevel = nv;
			AppSettings.current.dirty = true;
			if (nv > 0) {
				if (AppSettings.current.getProgress(0) > 75)
					resetZoom(ed, 75);
				ed.reloadText();
			} else
				ed.reloadText();
		}
	}
	/**
	 * The view zoom is reset to 1 and moved to the origin before the zoom level changes.
	 */
	public static void resetZoom(FiiNote ed,int val) {
		if(ed.editView.zoom != 1) {
			ed.editView.zoom = 1;
			ed.editView.move(0, 0, true);
			ed.onZoomChanged();
		}
		ed.setZoomLevel(val);
		ed.editView.invalidate();
	}
	/**
	 * Chooses separator type 2 when loading is off, or when the note has a background or large
	 * text, and type 1 with the given values otherwise. Returns true when isFullyLoaded changed,
	 * or stayed true while the effective separator no longer equals the separatorText captured
	 * before.
	 */
	public final boolean reloadContent(boolean load,String password,boolean callback, boolean malloc) {
		boolean old = isFullyLoaded();
		String lastPassword = separatorText;
		if(!load)
			setSeparator(2, null, false, false);
		else if(document.background != null || text != null && (text.length() >= 36000 || text.arg >= 1500))
			setSeparator(2, null, false, false);
		else
			setSeparator(1, password, callback, malloc);
		return old != isFullyLoaded() || old && !getSeparator().equals(lastPassword);
	}
	/**
	 * Collapses to type 0 with null text and false flags when all four match the template's
	 * password, encryption, sticky and protectedFlag.
	 */
	private boolean setSeparator(int separatorType, String separatorText,
			boolean bold, boolean italic) {
		synchronized (lock) {
			NoteMeta sp = getInfo();
			if ((separatorText == sp.password
					|| separatorText != null
					&& separatorText.equals(sp.password))
					&& separatorType == sp.encryption
					&& bold == sp.sticky
					&& italic == sp.protectedFlag) {
				separatorText = null;
				italic = false;
				bold = false;
				separatorType = 0;
			}
			boolean b = this.separatorType != separatorType
					|| this.bold != bold
					|| this.italic != italic
					|| !(this.separatorText == separatorText || separatorText != null && separatorText
							.equals(this.separatorText));
			if (b) {
				this.separatorText = separatorText;
				this.separatorType = separatorType;
				this.bold = bold;
				this.italic = italic;
				dirty = true;
			}
			return b;
		}
	}

	/**
	 * Returns {@code true} if segmented loading is not needed
	 */
	public final boolean isFullyLoaded() {
		// Has a side effect: when every other check passes but the note has a background or large
		// text, separatorType is set to 2, so later calls fail the second check. Example: type 0,
		// template encryption 1 and 40000 chars store 2, since the template's encryption differs
		// and prevents the collapse to 0.
		if (encrypted || lockLevel > 0) return false;
		if ((separatorType == 0 ? getInfo().encryption : separatorType) != 1) return false;
		if (encoded && sourcePath == null) return false;
		if (document.background == null && (text == null || (text.length() < 36000 && text.arg < 1500))) return true;
		setSeparator(2, null, false, false);
		return false;
	}
	/**
	 * textDirection 0 falls back to the template's layoutMode; rtl is not consulted.
	 */
	public final boolean isRtl() {
		int align = textDirection;
		return (align == 0 ? getInfo().layoutMode : align) == 1;
	}
	public final int getFontSize() {
		return fontColor == 0 ? getInfo().bgColor : fontSize;
	}	
	public final String getFontFamily() {
		return fontColor == 0 ? getInfo().author : fontFamily;
	}
	public final int getFontColor() {
		return fontColor == 0 ? getInfo().textSize : fontColor;
	}
	public final int getFontStyle() {
		return fontColor == 0 ? getInfo().sortOrder : fontStyle;
	}
	public final String getTypefaceName(){
		// "0" is the explicit choice of no typeface and comes back as null.
		return typefaceName == null ? getInfo().fontName : typefaceName.equals("0") ? null : typefaceName;
	}
	/**
	 * A locked note is always shown in monospace.
	 */
	public final Typeface getTypeface(){
		return lockLevel > 0 ? Typeface.MONOSPACE : AppSettings.getTypeface(getTypefaceName());
	}
	public final boolean isParagraphIndented(){
		return (paragraphIndent == 0 ? getInfo().lineMode : paragraphIndent) == 1;
	}
	public final int getSpacingMode() {
		return spacingMode == 0 ? getInfo().colorMode : spacingMode;
	}
	public final boolean isSpacingMode(int mode) {
		return spacingMode == mode || spacingMode == 0 && getInfo().colorMode == mode;
	}
	/**
	 * Example: spacingMode 0 with template scrollPos 0 returns the argument; a non-zero stored or
	 * template value wins.
	 */
	public final int getSpacingOr(int lineSpacingZoomLevel) {
		int s = (spacingMode == 0 ? getInfo().scrollPos : spacingValue);
		return s == 0 ? lineSpacingZoomLevel : s;
	}
	/**
	 * False with a background, more than 10 object chars, any element of the listed types, or a
	 * group with a clip path. Points count as length / 3 for pen strokes and length / 2 for other
	 * path shapes, and each image costs 500: 3100 points and 4 images give 5100, above the 5000
	 * limit. Groups are entered one level deep.
	 */
	public final boolean isSmallNote() {
		if(document.background != null)
			return false;
		int imageCount = countImages((CharSequence) text);
		if(imageCount > 10) return false;
		Element c = (Element) document.head;
		int res = 0;
		while(c != null) {
			if(c.type == 7 || c.type == 12 || c.type == 19 || c.type == 9 || c.type == 8 || c.type == 10 || c.type == 20)
				return false;
			imageCount += countImages((CharSequence) DrawTool.getSpannable(c));
			if(imageCount > 10) return false;
			if(c instanceof PathShape) {
				if(((PathShape)c).points != null) {
					res += ((PathShape)c).points.length / (c instanceof PenStroke ? 3 : 2);
					if(res + imageCount * 500 > 5000)
						return false;
				}
			}else if(c.type == 60) {
				if(((GroupElement)c).clipPath != null)
					return false;
				for(Element c2:((GroupElement) c).children) {
					if(c2.type == 7 || c2.type == 12 || c2.type == 19 || c2.type == 9 || c2.type == 8 || c2.type == 10 || c2.type == 20)
						return false;
					imageCount += countImages((CharSequence) DrawTool.getSpannable(c2));
					if(imageCount > 10) return false;
					if(c2 instanceof PathShape && ((PathShape)c2).points != null) {
						res += ((PathShape)c2).points.length / (c2 instanceof PenStroke ? 3 : 2);
						if(res + imageCount * 500 > 5000)
							return false;
					}
				}
			}
			c = (Element) c.next;
		}
		return true;
	}
	/**
	 * True as soon as any top-level element, or a child of a type 60 group, has spannable text.
	 */
	public final boolean hasEmbeddedImages() {
		Element c = (Element) document.head;
		while(c != null) {
			FiiSpannableStringBuilder sp = DrawTool.getSpannable(c);
			if(sp != null) return true;
			if(c.type == 60) {
				for(Element c2:((GroupElement) c).children) {
					sp = DrawTool.getSpannable(c2);
					if(sp != null) 
						return true;
				}
			}
			c = (Element) c.next;
		}
		return false;
	}
	// Counts object placeholders in the text, stopping once more than 10 are found
	private static int countImages(CharSequence s) {
		int count = 0;
		if(s != null) {
			int i = 0;
			while (i < s.length()) {
				// indexOf returns -1 when no more are found, so i becomes 0 and the loop ends.
				i = TextUtils.indexOf(s, '\ufffc', i)+1;
				if (i == 0)
					break;
				count++;
				if(count > 10) break;
			}
		}
		return count;
	}

	/**
	 * An encoded note never counts as empty, since its content is not parsed.
	 */
	public final boolean isEmpty() {
		if(encoded) return false;
		return document.isEmpty() && document.style.count == 0 && (text == null || text.length() == 0);
	}

	/**
	 * getStoreInfo resolves the folder's template against the notebook's parent, while getInfo
	 * ignores folder when category is set and takes the notebook's own info; every inherit
	 * comparison uses getInfo.
	 */
	public final NoteMeta getStoreInfo() {
		return TemplateManager.getInstance().resolve(folder,
				NoteRegistry.getStore(category).getParentInfo(NoteRegistry.stripSection(category)));
	}
	public final NoteMeta getInfo() {
		NoteMeta lp = null;
		if(category == null){
			lp = TemplateManager.getInstance().resolve(folder, null);
		}else
			lp = NoteRegistry.getStore(category).getInfo(NoteRegistry.stripSection(category));
		return lp;
	}
	public final boolean isDirtyAgainstStore() {
		return differsFrom(getStoreInfo());
	}
	public final boolean isFullScreen() {
		int displayMode = this.displayMode;
		return ((displayMode == 0 ? getInfo().viewMode : displayMode) == 1);
	}
	/**
	 * 0 with a background, 15 in full screen, otherwise the bulletStyle value or the template
	 * indent, and that only while the note is not fully loaded.
	 */
	public final int getTopMargin() {
		int topMargin = 0;
		if(document.background == null){
			if(isFullScreen()){
				topMargin = 15;
			}
			else if(!isFullyLoaded())
				topMargin = bulletStyle < 0 ? getInfo().indent : bulletStyle;
		}
		return topMargin;
	}
	public final int getBulletStyle(){
		return numberingStyle < 0 ? getInfo().alignment : numberingStyle;
	}	
	public final int getNumberingStyle(){
		return indentLevel < 0 ? getInfo().listAlign : indentLevel;
	}	
		
	public final int getBackgroundColor() {
		return BackgroundDrawer.resolveColor(getFontSize(), getFontFamily(), isParagraphIndented());
	}
	
	public static String getAttachmentDir(String category,String noteName){
		return getNotesDir (category, noteName) + "attach/";
	}
	/**
	 * Without a category, a null name uses invoke.notz and a named note show/<name>.notz under the
	 * app directory; otherwise the note directory sits under its category's directory. Each path
	 * ends with a slash so file names can be appended.
	 */
	public static String getNotesDir(String category,String noteName){
		if(category == null)
			return noteName == null ? PathUtils.getAppDir() + "invoke.notz/" : PathUtils.getAppDir() + "show/" + noteName + ".notz/";
		return PathUtils.getCategoriesDir() +
			NoteRegistry.getCategoryDir(category) + noteName +".notz/";
	}
	public final String getNotesDir(){
		return getNotesDir(category, noteName);
	}
	public final String getNoteDir(){
		return getNotesDir();
	}
	public final String getDir(){
		return getNotesDir();
	}
	public static String getPageDir(String category,String noteName){
		return getNotesDir(category, noteName);
	}
	/** Unsaved edits of the text or the note's settings; withDrawing also counts the drawing. */
	public final boolean isDirty(){
		// Counts the drawing too.
		return isDirty(true);
	}
	public final String getAttachmentDir(){
		return getAttachmentsDir();
	}
	public final boolean isDirty(boolean withDrawing){
		return dirty || textChanged || contentChanged || (withDrawing && document.changed);
	}
	/** Whether the note shows in the page lists: a notebook's cover does not. */
	public final boolean getIndexInfo(){
		return !isCover;
	}
	public final String getAttachmentsDir(){
		return getNotesDir()+"attach/";
	}
	/**
	 * The note file is named after the note inside its directory, or invoke.note for the unnamed
	 * app note.
	 */
	public static String getNoteFile(String category,String noteName) {
		if(category == null) {
			return noteName == null ? PathUtils.getAppDir()+"invoke.notz/invoke.note" :
				PathUtils.getAppDir()+"show/"+noteName+".notz/"+noteName+".note";
		}else return NoteDocument.getNotesDir(category, noteName) + noteName + ".note";
	}	
	public final String getNoteFilePath(){
		return getNoteFile(category, noteName);
	}
	/**
	 * Only a paged window gets the watchers, spanning it end-inclusive so text typed at its end is
	 * still covered.
	 */
	public final void installSpans(){
		if(text != visibleText){
			visibleText.setSpan(new TextSyncWatcher(this),0,visibleText.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			visibleText.setSpan(new SpanSyncListener(this),0,visibleText.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}
	
	/**
	 * Returns the effective separator to use when splitting text into pages.
	 */
	public final String getSeparator() {
		// Falls back to a newline when neither the note nor the template gives a separator.
		String separator = separatorType == 0 ? getInfo().password : separatorText;
		if(separator == null) separator = "\n";
		return separator;
	}
	public final boolean isFlagSet() {
		return separatorType == 0 ? getInfo().protectedFlag : italic;
	}
	public final boolean hasContent() {
		return document.background != null || getPageLineCount() != 0;
	}

	/**
	 * A value equal to the template zoom is stored as 0.
	 */
	public final void setZoom(int value) {
		synchronized (lock) {
			if (value == getInfo().zoomPercent)// 继承主页面设置
				value = 0;
			if(zoomPercent != value) {
				zoomPercent = value;
				dirty = true;
			}
		}
	}

	public final boolean setTextDirection(int dir) {
		synchronized (lock) {
			if (dir == getInfo().layoutMode)
				dir = 0;
			boolean b = textDirection != dir;
			if(b) {
				textDirection = dir;
				dirty = true;
			}
			return b;
		}
	}	
	private boolean setWrapMode(int val){
		synchronized (lock) {
			if (getInfo().indent == val)			
				val = -1;
			boolean b = this.bulletStyle != val;
			if(b) {
				this.bulletStyle = val;
				dirty = true;
			}
			return b;
		}
	}
	private boolean setBulletStyle(int val){
		synchronized (lock) {
			if (getInfo().alignment == val)			
				val = -1;
			boolean b = this.numberingStyle != val;
			if(b) {
				this.numberingStyle = val;
				dirty = true;
			}
			return b;
		}		
	}
	private boolean setIndentLevel(int val){
		synchronized (lock) {
			if (getInfo().listAlign == val)			
				val = -1;
			boolean b = this.indentLevel != val;
			if(b) {
				this.indentLevel = val;
				dirty = true;
			}
			return b;
		}		
	}
	private boolean setRichDisplay(int val) {
		synchronized (lock) {
			if (val == getInfo().viewMode)
				val = 0;
			boolean b = displayMode != val;
			if(b) {
				displayMode = val;
				dirty = true;
			}
			return b;
		}
	}
	/**
	 * Each setting group is compared only when the note overrides it, that is, when its field is
	 * non-zero, not -1 or not null; lockLevel and rtl are always compared.
	 */
	public final boolean differsFrom(NoteMeta sp) {
		return fontColor != 0 && (fontSize != sp.bgColor || fontFamily == null && sp.author != null
				|| fontFamily != null && !fontFamily.equals(sp.author) || fontColor != sp.textSize)
				|| separatorType != 0 && (separatorText == null && sp.password != null
						|| separatorText != null && !separatorText.equals(sp.password)
						|| separatorType != sp.encryption || bold != sp.sticky || italic != sp.protectedFlag)
				|| paragraphIndent != 0 && paragraphIndent != sp.lineMode
				|| displayMode != 0 && displayMode != sp.viewMode
				|| textDirection != 0 && textDirection != sp.layoutMode
				|| spacingMode != 0 && (spacingMode != sp.colorMode || spacingValue != sp.scrollPos)
				|| lockLevel != sp.level || rtl != sp.bookmarked
				|| typefaceName != null && !typefaceName.equals(sp.fontName)
				|| zoomPercent != 0 && zoomPercent != sp.zoomPercent
				|| bulletStyle != -1 && bulletStyle != sp.indent
				|| pageLines != -1 && pageLines != sp.spacing
				|| numberingStyle != -1 && numberingStyle != sp.alignment
				|| indentLevel != -1 && indentLevel != sp.listAlign;
	}

	/**
	 * A note with any drawing elements never qualifies.
	 */
	public final boolean canSaveAsPlain(){
		return document.isEmpty() ? containsOnlyInlineSpans(text) : false;
	}
	/**
	 * Text without an object char qualifies at once; otherwise every replacement span must be a
	 * list number, dot, marker or line decoration span.
	 */
	public static boolean containsOnlyInlineSpans(FiiSpannableStringBuilder text){
		if(text == null) return true;
		if(TextUtils.indexOf(text, '\ufffc') == -1) return true;
		ReplacementSpan[] spans = text.getSpans(0, text.length(),ReplacementSpan.class);
		for(ReplacementSpan span:spans){
			if(span instanceof ListNumberSpan ||
			span instanceof DotMarker ||
			span instanceof MarkerSpan ||
			span instanceof LineDecorationSpan)
				continue;
			else return false;
		}
		return true;
	}
	/**
	 * Acts only while bitmapHolder is set; a running animated drawable is stopped first, and a
	 * movie's playback time is reset.
	 */
	public final void releaseImage() {
		if (bitmapHolder != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
					&& animatedImage instanceof AnimatedImageDrawable) {
				if (animationRunning) {
					((AnimatedImageDrawable) animatedImage).stop();
					animationRunning = false;
				}
				animatedImage = null;
			} else if (animatedImage instanceof Movie) {
				animatedImage = null;
				movieTime = 0;
			}
			bitmapHolder = null;
		}
	}		

	/**
	 * Writes the note like save but for sync: under synchro.lock and then lock, keeping the old
	 * file as history kind 3 when doHistory is set. Afterwards the image cache entry is evicted
	 * and the index entry added or replaced with top and id; only modified is reset, so the change
	 * flags keep their values.
	 */
	public final boolean saveTo(SyncSettings result, SyncState synchro, boolean top,
			int id, boolean success, boolean doHistory) {
		synchronized (synchro.lock) {
			File folder = new File(getNotesDir());
			folder.mkdirs();
			String fileName = getNoteFilePath();
			synchronized (lock) {
				File temp;
				FileOutputStream stream;
				byte[] buf = new byte[8];
				OutputStream fs = null;
				try {
					temp = File.createTempFile("note", null, folder);
					stream = new FileOutputStream(temp);
					fs = new BufferedOutputStream(stream);					
					writeNote(fs, buf);
					fs.flush();
					stream.getFD().sync();
				} catch (Exception e) {
					return false;
				} finally {
					if (fs != null)
						try {
							fs.close();
						} catch (Exception e) {
						}
				}
				File file = new File(fileName);
				if (file.exists())
					if(doHistory) {
						HistoryUtil.saveHistory(noteName, file, 3);
					}						
					else
						file.delete();
				if (!temp.renameTo(file)) {
					temp.delete();
					return false;
				}
				fileModifiedTime = file.lastModified() / 1000 * 1000;
				fileLength = file.length();
				modified = false;
			}
			ImageCache.getInstance().evict(noteName);
			NotebookManager info = NoteRegistry.getStore(category);
			synchronized (NoteRegistry.lock) {
				info.fileStore.remove(fileName);
				NoteEntry e = info.getEntry(noteName);
				if (e == null) {
					e = new NoteEntry(this,success);
					e.isHidden = top;
					e.category = id;
					// With a result the entry goes into its pageFiles for the default store or
					// tagFiles otherwise; without one, an accepted entry bumps the store's sync
					// time and saves the sync state.
					if(info.addEntry(result == null ? null : info == NoteRegistry.getDefaultStore() ? result.pageFiles : result.tagFiles, e)) {
						if(result == null) {
							if(info == NoteRegistry.getDefaultStore())
								synchro.totalBytes = System.currentTimeMillis();
							else
								synchro.nextSyncTime = System.currentTimeMillis();
							synchro.save(true);
						}
					}
				} else {
					e.folder = this.category;
					e.isHidden = top;
					e.category = id;
					e.date = noteId;
					e.loadFrom(this,success);
					if(info.replaceEntry(result == null ? null : info == NoteRegistry.getDefaultStore() ? result.pageFiles : result.tagFiles, e)) {
						if(result == null) {
							if(info == NoteRegistry.getDefaultStore())
								synchro.totalBytes = System.currentTimeMillis();
							else
								synchro.nextSyncTime = System.currentTimeMillis();
							synchro.save(true);
						}
					}
				}
				info.updateNotebook(NoteRegistry.stripSection(category), 0, null, false);
				info.indexEntry(e);
				info.commit();
			}
		}
		return true;
	}
	/**
	 * Copies settings and timestamps only: the copy gets an empty drawing, no text, no cipher
	 * strings and no attachment lists, and is marked dirty so a save writes it.
	 */
	public final NoteDocument copyTo(String newName){
		NoteDocument e = new NoteDocument(category, newName, folder, null);
		e.noteId = noteId;
		e.titleOverride = titleOverride;
		e.titleIndex = titleIndex;
		e.lastSaveTime = lastSaveTime;
		e.modifiedTime = modifiedTime;
		e.contentModifiedTime = contentModifiedTime;
		e.zoomPercent = zoomPercent;
		e.bulletStyle = bulletStyle;
		e.pageLines = pageLines;
		e.numberingStyle = numberingStyle;
		e.indentLevel = indentLevel;
		e.spacingMode = spacingMode;
		e.spacingValue = spacingValue;
		e.fontFamily = fontFamily;
		e.fontSize = fontSize;
		e.separatorType = separatorType;
		e.lockLevel = lockLevel;
		e.encrypted = encrypted;
		e.separatorText = separatorText;
		e.bold = bold;
		e.italic = italic;
		e.fontColor = fontColor;
		e.fontStyle = fontStyle;
		e.rtl = rtl;
		e.titleSet = titleSet;
		e.externalAttachments = externalAttachments;
		e.paragraphIndent = paragraphIndent;
		e.displayMode = displayMode;
		e.typefaceName = typefaceName;
		e.textDirection = textDirection;
		e.dirty = true;
		e.encoded = encoded;
		e.cipherIv = cipherIv;
		return e;
	}
	
	/**
	 * Writes straight to the given file, with no temp file, rename or lock.
	 */
	public final boolean writeToFile(File file) {
		byte[] buf = new byte[8];
				FileOutputStream stream;
				OutputStream fs = null;
				try {
					stream = new FileOutputStream(file);
					fs = new BufferedOutputStream(stream);					
					writeNote(fs, buf);
					fs.flush();
					stream.getFD().sync();
				} catch (Exception e) {
					return false;
				} finally {
					if (fs != null)
						try {
							fs.close();
						} catch (Exception e) {
						}
				}				
		return true;
	}
	/**
	 * Returns {characters, words} summed over the text, each non-group element's text and each
	 * group child's text; text over 300000 chars, or any throwable, gives {-1, -1}.
	 */
	public final int[] countWords() {
		if (text != null && text.length() > 300000) {
			return new int[] { -1, -1 };
		}
		try {
			String s = text == null ? "" : text.toString().trim();
			int total = 0, paged = 0;
			if (s.length() > 0) {
				total += CommonUtils.wordCount(s);
				paged += CommonUtils.charCount(s);
			}
			Element c = (Element) document.head;
			while(c != null){
				if (c instanceof GroupElement) {
					for(Element c2:((GroupElement) c).children) {
						FiiSpannableStringBuilder sp = DrawTool.getSpannable(c2);
						if (sp == null)
							continue;
						s = sp.toString().trim();
						if (s.length() > 0) {
							total += CommonUtils.wordCount(s);
							paged += CommonUtils.charCount(s);
						}
					}						
				}else {
					FiiSpannableStringBuilder sp = DrawTool.getSpannable(c);
					if (sp != null) {
						s = sp.toString().trim();
						if (s.length() > 0) {
							total += CommonUtils.wordCount(s);
							paged += CommonUtils.charCount(s);
						}
					}
				}
				c = (Element) c.next;
			}
			return new int[] { paged, total };
		} catch (Throwable t) {}
		return new int[] { -1, -1 };
	}
	/**
	 * An entry whose visible flag is false is made visible and saved, then caches are cleared in a
	 * task; a missing or already visible entry returns before the task. The lock order matches
	 * save.
	 */
	public final void syncFromStore (FiiNote note){
		SyncState sync = SyncState.getInstance();
		if(sync == null) return;
		NotebookManager info = NoteRegistry.getStore(category);
		synchronized (sync.lock) {
			synchronized (NoteRegistry.lock) {
				NoteEntry e = info.getEntry(noteName);
				if (e == null || e.visible)
					return;
				e.visible = true;					
				info.saveEntry(note,e);
			}
		}
		CommonUtils.runTask(note, new ClearCacheTask(this),false);
	}
	// Members that the callers use under these names.
	public boolean addMarker(com.selrara.fiinote.text.MarkerSpan p0) { return addPendingEdit(p0); }
	public static com.selrara.fiinote.android.FiiSpannableStringBuilder appendNewline(com.selrara.fiinote.android.FiiSpannableStringBuilder p0) { p0.append('\n'); return p0; }
	/**
	 * p1 is passed on as rich display to applyEditorSettings and p2 as forceUI. The inversion
	 * flips the RGB bits and keeps alpha: 0xFFF0F0F0 becomes 0xFF0F0F0F.
	 */
	public static void applyInvert(Object p0, boolean p1, boolean p2) {
		// A plain paper colour is inverted with the text, so the text never stands on paper of its own lightness.
		NoteDocument note = AppSettings.current;
		if (p0 instanceof FiiNote && note.getFontFamily() == null && CommonUtils.isDarkColor(note.getFontSize()) != p1)
			applyFont((FiiNote) p0, null, note.getFontSize() ^ 0xffffff, note.getFontStyle(), note.getFontColor(), false);
		applyEditorSettings((EditorHost) p0, p1, p2);
		// The page behind the text takes the inverted colours at once.
		if (p0 instanceof FiiNote) ((FiiNote) p0).bgView.setLightMode(p1);
	}
	/**
	 * The same readable test that collectFiles and save use.
	 */
	public boolean canOpen() { return !encoded || sourcePath != null; }
	public boolean checkRtl() { return rtl; }
	public void clearEditingImage() { editingImage = null; }
	public void clearFocus() { focusedElement = null; }
	public void clearSelection() { focusedElement = null; editingImage = null; }
	/**
	 * p2 must be a String or null, since it is cast.
	 */
	public void collectNotebooks(java.util.HashSet<String> p0, boolean p1, Object p2, boolean p3) { collectFiles(p0, p1, (String) p2, p3); }
	public int computeZoom(int p0) { return getProgress(p0); }
	public String dirPath() { return getAttachmentsDir(); }
	public int fixedWidth() { return getPageLineCount(); }
	public String getAttachmentPath() { return getAttachmentsDir(); }
	public int getBackgroundImageMarginTop() { return 0; }
	public String getBackgroundPath() { return getFontFamily(); }
	public int getBackgroundType() { return getFontColor(); }
	public String getBasePath() { return getAttachmentsDir(); }
	public float getBaseScale(int p0) { return getFontScale(p0); }
	public String getDefaultName() { return getTitle(); }
	public int getExtraWidth() { return getPageLineCount(); }
	public String getFont() { return typefaceName; }
	public int getFontLevel(int p0) { return getProgress(p0); }
	public String getFontName() { return getFontFamily(); }
	public int getGridColor(int p0) { return getSpacingOr(p0); }
	public String getImageDir() { return getAttachmentsDir(); }
	public int getLayoutId(int p0) { return 0; }
	public int getLayoutMode() { return getPageLineCount(); }
	public int getLayoutWidth() { return getNumberingStyle(); }
	public float getLeftMargin() { return getTopMargin(); }
	public float getLeftOffset() { return getTopMargin(); }
	public int getLineColor(int p0) { return getSpacingOr(p0); }
	public int getLineSpacingIndex() { return getBulletStyle(); }
	public boolean getLineWidth() { return isParagraphIndented(); }
	public int getMarginLeft() { return getTopMargin(); }
	public NoteMeta getMeta() { return getStoreInfo(); }
	public String getName() { return noteName; }
	public float getOffsetX() { return getTopMargin(); }
	public float getOffsetY() { return getScrollOffset(); }
	public int getOrientation() { return getFontStyle(); }
	public float getPageLeft() { return getTopMargin(); }
	public String getRootDir() { return getAttachmentsDir(); }
	public float getScaleForWidth(int p0) { return getScale(p0); }
	public float getScrollY() { return getScrollOffset(); }
	public int getTextColor() { return getFontSize(); }
	public int getThemeColor() { return getBackgroundColor(); }
	public long getTimestamp() { return getStoredVersion(); }
	public float getTopOffset() { return getScrollOffset(); }
	public int getWrapWidth() { return getNumberingStyle(); }
	public float getZoomFactor(int p0) { return getScale(p0); }
	public int getZoomPercent(int p0) { return getProgress(p0); }
	public float getZoomScale(int p0) { return getFontScale(p0); }
	public int gridColor(int p0) { return getSpacingOr(p0); }
	public boolean hasActFlag32() { return false; }
	public boolean hasAudio() { if (text != null) for (MarkerSpan m : text.getSpans(0, text.length(), MarkerSpan.class)) if (m.type == 3) return true; return false; }
	public boolean hasBackground() { return getBackgroundPath() != null; }
	public boolean hasFlag(int p0) { return isSpacingMode(p0); }
	public boolean hasTemplate(int p0) { return isSpacingMode(p0); }
	public boolean isActive() { return isParagraphIndented(); }
	public boolean isBlank() { return text == null || text.length() == 0; }
	public boolean isChecklist() { return isFullyLoaded(); }
	public boolean isDark() { return CommonUtils.isDarkColor(getBackgroundColor()); }
	public boolean isEditing() { return isParagraphIndented(); }
	public boolean isFixedWidth() { return isRtl(); }
	public boolean isFixedZoom() { return isRtl(); }
	public boolean isFolder() { return isDefaultFolder(); }
	public boolean isHandwriting() { return false; }
	public boolean isHorizontallyScrolling() { return isFullyLoaded(); }
	public boolean isListMode() { return isFlagSet(); }
	public boolean isLocked() { return lockLevel > 0; }
	public boolean isModified(NoteMeta p0) { return differsFrom(p0); }
	public boolean isOutline() { return isFullyLoaded(); }
	public boolean isPageZoom() { return isRtl(); }
	/**
	 * Unlike isDirty, ignores changes to the drawing.
	 */
	public boolean isSaved() { return !dirty && !textChanged && !contentChanged; }
	public boolean isTextMode() { return textMode; }
	public boolean isTextPage() { return isFullyLoaded(); }
	public boolean isZoomLocked() { return isRtl(); }
	/**
	 * layer is the same object as document, so this is the drawing's size.
	 */
	public int layer() { return layer == null ? 0 : layer.size; }
	public float leftMargin() { return getTopMargin(); }
	public int lineScaleIndex() { return getBulletStyle(); }
	public static com.selrara.fiinote.config.NoteDocument loadNote(com.selrara.fiinote.alarm2.NoteEntry p0, int p1, boolean p2) { return loadEntry(p0, p1, p2); }
	public com.selrara.fiinote.android.FiiSpannableStringBuilder loadSegment(int p0, int p1, float p2) { return getPage(p0, p1, p2); }
	public void markDirty() { dirty = true; }
	public boolean matchesMeta(NoteMeta p0) { return differsFrom(p0); }
	public boolean matchesSpacing(int p0) { return isSpacingMode(p0); }
	public int mixColor(int p0) { return getSpacingOr(p0); }
	public void prepare() {  }
	public void prepareBgImage() {  }
	public void prepareContent() {  }
	public void prepareCopy() {  }
	public static com.selrara.fiinote.config.NoteDocument readNoteFile(String p0, String p1, java.io.File p2, int p3, boolean p4) { return loadFile(p0, p1, p2, p3, p4); }
	/**
	 * p0 must be a FiiNote and p1 a String or null.
	 */
	public static boolean reloadSettings(android.content.Context p0, Object p1, boolean p2) { return applyNoteSettings((FiiNote) p0, (String) p1, p2); }
	/**
	 * 0 is replaced by the raw fontColor field, not the inherited colour.
	 */
	public int resolveColor(int p0) { return p0 == 0 ? fontColor : p0; }
	/**
	 * Example: scale 1.25 gives 125.
	 */
	public int scale() { return Math.round(scale * 100); }
	public float scaleFor(int p0) { return getScale(p0); }
	public int scaleIndex() { return getNumberingStyle(); }
	public float scaled(int p0) { return getScale(p0); }
	public float scaledSize(int p0) { return getScale(p0); }
	public float scrollY() { return getScrollOffset(); }
	/**
	 * Keeps the current getFontSize value and passes p0, p2 and p3 on as family, style and colour.
	 */
	public boolean setBackgroundImage(String p0, int p1, int p2, int p3) { return setFont(p0, getFontSize(), p2, p3); }
	public void setFontLevel(int p0) { setZoom(p0); }
	public void setPageWidth(int p0) { setPageLinesValue(p0); }
	public void setTemplate(NoteMeta p0) { loadFromInfo(p0); }
	public void setTitle(String p0) { setTitleOverride(p0); }
	public void setWidthMode(int p0) { setTextDirection(p0); }
	public void setZoomMode(int p0) { setTextDirection(p0); }
	public boolean showLineNumbers() { return isFullScreen(); }
	public void sync() {  }
	public void syncStyles() {  }
	public String tempDir() { return getAttachmentsDir(); }
	public float topMargin() { return getScrollOffset(); }
	public float topOffset() { return getScrollOffset(); }
	public int accentColor;
	public boolean actFlag64;
	public boolean backgroundHidden;
	public float baseScale = 1f;
	public int bgColor;
	public byte[] coordinate;
	public int currentFile;
	public String currentFolder;
	public int currentPage;
	public long date;
	public com.selrara.fiinote.brush.model.ImageElement editingImage;
	/**
	 * elements, layer, page and shapes are set by the constructor to the same ElementLayer as
	 * document.
	 */
	public final com.selrara.fiinote.brush.model.ElementLayer elements;
	public boolean ensureCoordinate;
	public boolean excludeLast;
	public int fgColor;
	public boolean fixedLayout;
	public com.selrara.fiinote.brush.model.Element focusedElement;
	public boolean hasText;
	public boolean hasTitle;
	public String label;
	public int lastTime;
	public final com.selrara.fiinote.brush.model.ElementLayer layer;
	public String link;
	public boolean loaded;
	public final com.selrara.fiinote.brush.model.ElementLayer page;
	public boolean passEnabled;
	public String prefix;
	public boolean prefixEnabled;
	public int priority;
	public int priorityIndent;
	public com.selrara.fiinote.brush.model.Element root;
	public int savedViewMode;
	public float scale = 1f;
	public boolean secret;
	public final com.selrara.fiinote.brush.model.ElementLayer shapes;
	public int style;
	public int syncTime;
	public int textColor;
	public boolean textMode;
	public boolean textSize;
	public int version;
	public int viewMode;
	/**
	 * The decor view serves as the handler; cancelAutoSave must be given the same view to remove
	 * the runnable.
	 */
	public final void scheduleAutoSave(android.app.Activity activity) {
		scheduleAutoSave(activity.getWindow().getDecorView());
	}
}

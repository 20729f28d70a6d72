/*
 * Clickable span for links embedded in note text, holding a numeric type and a target text: type 1
 * runs a search, type 2 opens a note or a link command, type 3 opens a link, and type 4 opens,
 * plays, copies or saves a file from the current document's attachments directory. Several methods
 * find the last MarkerSpan touching this span's end and treat the text running from the leftmost
 * link span at that marker's start up to the marker as a label. That label drives selection and
 * names copied files. File copies run through TaskProgressDialog with FileCopyTask or
 * SaveTextTask, after isInsideDir has checked the attachment path. read and write handle the type
 * and then the text, in the same order.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.leftmenu.SearchPanel;
import com.selrara.fiinote.pagecache.SearchHelper;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteLinkSpan extends ClickableSpan implements TextClickListener , NoteTextHandler,SerializableStyle{
	/**
	 * Link kind, with values 1 to 4 choosing the branch in onClick and updateDrawState.
	 */
	public int type;
	public CharSequence text;
	/**
	 * Set by markAll and drawn as a highlight in updateDrawState; transient, so it is never
	 * serialized.
	 */
	private transient boolean selected = false;
	/**
	 * Only changes the color of a selected span or of a flag-0 search link.
	 */
	public transient boolean active=false;
	protected NoteLinkSpan(){
		
	}
	public NoteLinkSpan(int type,CharSequence text){
		this.text = text;
		this.type = type;
	}
	
	@Override
	public final int getTypeId(){
		return 33;
	}
	
	@Override
	public final int read(String name, String rpath, int version, boolean old, PackedReader r, LoadRequest lr,int[] func) throws IOException{
		type = r.readOffsetChar();
		text = r.readShortString();
		if(text == null)
			return 2;
		return 2+text.length();
	}
	
	@Override
	public final void markAll(FiiSpannableStringBuilder sp,boolean marked){
		int offset = sp.getSpanEnd(this);
		if(offset == -1)
			return;
		MarkerSpan[] ms = sp.getSpans(offset, offset, MarkerSpan.class);
		if(ms.length>0){
			ms[ms.length-1].highlighted = marked;
			int sos = sp.getSpanStart(ms[ms.length-1]);
			NoteLinkSpan[] ls = sp.getSpans(sos, sos, NoteLinkSpan.class);
			for(NoteLinkSpan s:ls)
				s.selected = marked;
		}else
			this.selected = marked;
	}
	
	/**
	 * Returns null when the span is detached, has no marker at its end, or has a label that trims
	 * to empty or contains U+FFFC. Callers then fall back to the attachment's own name. The label
	 * starts at the smallest start among link spans touching the marker's start, so a label split
	 * over several link spans is taken whole.
	 */
	private String getSpanText(FiiSpannableStringBuilder sp){
		int offset = sp.getSpanEnd(this);
		if(offset == -1)
			return null;
		MarkerSpan[] ms = sp.getSpans(offset, offset, MarkerSpan.class);
		if(ms.length==0)
			return null;
		int sos = sp.getSpanStart(ms[ms.length-1]);
		NoteLinkSpan[] ls = sp.getSpans(sos, sos, NoteLinkSpan.class);
		int lp = sos;
		for(NoteLinkSpan s:ls){
			int pos = sp.getSpanStart(s);
			if(pos < lp)
				lp  = pos;
		}
		String cs = TextUtils.substring(sp,lp,sos).trim();
		if(cs.length() == 0 || cs.indexOf('\ufffc') != -1)
			return null;
		
		String rname = CommonUtils.sanitizeFileName(cs);
		return rname;
	}
	
	/**
	 * Duration is in seconds: 75 gives 1'15" and 42 gives 42". The text is the current time, a
	 * space, the duration and a U+FFFC placeholder, with style 4 and the url applied over all of
	 * it.
	 */
	public static FiiSpannableStringBuilder buildVoiceNote(int duration,String url){
		String ext;
		if(duration>=60)
			ext = (duration/60)+"'"+(duration%60)+"\"";
		else
			ext = (duration%60)+"\"";
		
		FiiSpannableStringBuilder ssb = new FiiSpannableStringBuilder(new SimpleDateFormat("HH:mm").format(new Date()));
		ssb.append(" ").append(ext).append('\ufffc');
		SpanUtils.applyStyle(ssb, 0, ssb.length(), 4, url);
		// For time 12:34 and ext 1'15" the text is 12 chars long, so 0..6 covers the time and
		// space, 6..11 the duration, and 11..12 the placeholder.
		ssb.setSpan(new FontScaleSpan(80), 0, ssb.length()-1-ext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new ScriptShiftSpan(1), ssb.length()-1-ext.length(), ssb.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new FontScaleSpan(65), ssb.length()-1-ext.length(), ssb.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// marker type 3 is a voice note
		ssb.setSpan(new MarkerSpan(3,0,null), ssb.length()-1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Every span above is exclusive at both ends, so this trailing space is outside all of
		// them.
		ssb.append(' ');
		return ssb;
	}

	public static FiiSpannableStringBuilder appendImage(FiiSpannableStringBuilder sb, String name, int type,int markerType) {
		return appendScaledImage(sb, name, type, markerType, true, null);
	}
	/**
	 * Style type is applied from offset 0, over the whole builder and not only the new
	 * placeholder. For a type 1 name starting with 0_, the marker keeps the rest of the name and,
	 * if the document's lockLevel is 0, the store's indexOf result plus one.
	 */
	public static FiiSpannableStringBuilder appendScaledImage(FiiSpannableStringBuilder sb, String name, int type,int markerType, boolean appendWhiteSpace, NoteDocument st) {
		float scale = 0.7f;
		sb.append('\ufffc');
		MarkerSpan ms = new MarkerSpan(markerType,0,null);
		if(st==null)
			st = AppSettings.currentDoc;

		if(st!=null && type == 1 && name.startsWith("0_")){
			ms.text = name.substring(2);
			if(st.lockLevel==0)
				ms.count = NoteRegistry.storeOf(AppSettings.currentStore).indexOf(ms.text, st.noteName)+1;
			else
				ms.count = 0;
		}
		sb.setSpan(ms,sb.length()-1,sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpanUtils.applyStyle(sb, 0, sb.length(), type, name);
	
		if(st!=null){
			// Scale is 0.7 divided by the document's font scale for the screen width minus 14
			// density units on each side. A font scale of 1 gives 70%, while 0.5 gives 1.4, so no
			// scale span is added.
			scale = 0.7f/st.getFontScale((int)(AppSettings.screenWidth - 14*AppSettings.density*2));
		}
		if(scale<1){
			SpanUtils.applyScale(sb, 0, sb.length()-1,(int)(100*scale),0f);
		}
		if(appendWhiteSpace)
			sb.append(' ');
		return sb;
	}
	@Override
	public void onClick(View w) {
		Context c;
		if(w instanceof TextBox)
			c = ((TextBox)w).note;
		else if(w instanceof Editor)
			c = (Context) ((Editor)w).host;
		else
			return;
		if(c instanceof FiiNote){
			FiiNote fn = (FiiNote)c;
			// lock modes 3 and 4 keep links from being opened
			if(type == 2){
				if(fn.lockMode==3 || fn.lockMode==4)
					return;
				// Command codes 1003 and 1004 run the part before '+' as a link command, with
				// false and true respectively. Other codes of 1000 or more do nothing: Notes+1003
				// runs Notes with false.
				int col = getCommandCode();
				if(col >= 1000){
					String ns[] = CommonUtils.splitChar(text.toString(),'+');
					if(col == 1003)
						fn.runLinkCommand(ns[0], false);
					else if(col == 1004)
						fn.runLinkCommand(ns[0], true);
					return;
				}
				// Codes below 1000 open the whole text as a note name.
				fn.openNote((String)text,true,false);
			}else if(type == 3){
				if(fn.lockMode==3 || fn.lockMode==4)
					return;
				fn.editState.openLink(text.toString());
			}else if(type == 4){
				EditText et = (EditText) w;
				Editable es = et.getText();
				if(fn.lockMode==3 || fn.lockMode==4)
					return;
				// The name is joined by string concatenation, so the canonical check in
				// isInsideDir rejects a text such as ../x that resolves outside the attachments
				// directory.
				File cf = new File(AppSettings.currentDoc.getAttachmentsDir()+text);
				if(!isInsideDir(AppSettings.currentDoc.getAttachmentsDir(), cf)){
					fn.showMessage(R.string.file_not_found,1);
					return;
				}
				if(!cf.exists()){
					// A missing file first triggers a sync of the document from its store, then
					// the not-found message.
					AppSettings.currentDoc.syncFromStore(fn);
					fn.showMessage(R.string.file_not_found,1);
				}else{
					String mt = CommonUtils.getMimeType(text.toString());
					if(mt!=null&&mt.startsWith("audio")){
						// Private audio with a type 3 marker at the span's end plays as a voice
						// note, after the marker's linkText is set to this text. Every other audio
						// file plays straight from the attachments directory.
						if(isPrivateFile()){
							int offset = es.getSpanEnd(this);
							if(offset != -1){
								MarkerSpan[] ms = es.getSpans(offset, offset, MarkerSpan.class);
								if(ms.length>0){
									String url = text.toString();
									boolean ok = false;
									if(ms[ms.length-1].type == 3){
										ms[ms.length-1].linkText = url;
										ok=true;
									}
									if(ok){
										fn.audioPlayer.playVoiceNote(ms[ms.length-1]);
										return;
									}
								}
							}
						}
						fn.audioPlayer.playFile(AppSettings.currentDoc.getAttachmentsDir()+text,true);
					}else
						fn.editState.openAttachment(cf);
				}
			}else if(type == 1){
				// Flag code -1 aborts. Flag 0 with a key that does not start with '#' or '$' opens
				// a search panel bound to this span before the lock check.
				int fc = SearchHelper.parseFlagCode((String) text);
				if(fc == -1)
					return;
				String key = SearchHelper.stripTypePrefix(fc, (String) text);
				if(fc == 0 && key.length()>0&&key.charAt(0)!='#'&&key.charAt(0)!='$'){
					View pc = fn.scrollView.inflatePanel(R.layout.search, true, true, fn.scrollView.panelContainer, false);
					new SearchPanel(fn,pc, 3, this,0, 0, null);
					return;
				}
				if(fn.lockMode==3 || fn.lockMode==4)
					return;
				SearchHelper.showSearchResults(fn,(String) text, false);
			}
		}	
	}
	
	@Override
	public final int getCode(){
		return 126;
	}
	
	@Override
	public void updateDrawState(TextPaint p){
		// Codes 1000 to 1002 leave the paint untouched. The branch order matters: selection wins
		// over everything, then command links reuse the current text color as link color, then
		// private files, then flag-0 search links, which get a translucent color unless active.
		int fc = getCommandCode();
		if(fc == 1000 || fc == 1001 || fc == 1002)
			return;
		if(selected){
			p.bgColor = 0xff808080;
			p.setColor(active ? 0xffff0000 : 0xffc1c1c1);
		} else if(fc == 1003 || fc == 1004){
			p.linkColor = p.getColor();
			super.updateDrawState(p);
		}
		else if(isPrivateFile()){
			p.bgColor = 0xc0cec1c1;
			p.setColor(0xffffffff);
		}else if(type == 1 && SearchHelper.parseFlagCode((String) text) == 0){
			if(active){
				p.linkColor = 0xffff0000;
				super.updateDrawState(p);
			}else
				p.setColor(p.getColor()==0xff000000 ? 0xa0333333 : 0xa0cccccc);
		}
		else
			super.updateDrawState(p);
	}
	
	/**
	 * Only type 2 text with exactly two '+'-separated parts has a code. Notes+1003 gives 1003,
	 * while Notes, a+b+c, or a non-numeric suffix give 0.
	 */
	public final int getCommandCode(){
		if(type == 2){
			String ns[] = CommonUtils.splitChar(text.toString(),'+');
			if(ns.length==2)
				return CommonUtils.parseIntOr(ns[1], 0);
		}
		return 0;
	}

	public static String resolveLinkTitle(String text) {
		String nv[] = CommonUtils.splitChar(text, '+');
		if(nv.length>2)
			return null;
		NoteEntry ne = NoteRegistry.findNote(nv[0], (com.selrara.fiinote.config.NotebookManager) null);
		if(ne==null)
			return null;
		String ntt = ne.displayName(true);
		if(nv.length==2){
			int vi = CommonUtils.parseIntOr(nv[1], -1);
			if(vi>=0)
				return ntt+"["+(vi+1)+"]";
		}
		return ntt;
	}
	
	/**
	 * Gives start..end the configured link color, an underline and italics; none of these spans
	 * grows when text is inserted at its edges.
	 */
	public static void applyLinkStyle(SpannableStringBuilder sb, int start, int end){
		int color = AppSettings.getConfig((Context) null).linkColor;
		sb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	@Override
	public final boolean canApply(FiiNote fn,FiiSpannableStringBuilder sb){
		int offset = sb.getSpanEnd(this);
		if(offset == -1)
			return false;
		int start = -1;
		MarkerSpan[] ms = sb.getSpans(offset, offset, MarkerSpan.class);
		if(ms.length>0){
			start = sb.getSpanStart(ms[ms.length-1]);
			if(offset<start+1)
				offset = start+1;
			NoteLinkSpan[] ls = sb.getSpans(start, start, NoteLinkSpan.class);
			int lp = start;
			for(NoteLinkSpan s:ls){
				int pos = sb.getSpanStart(s);
				if(pos < lp)
					lp = pos;
			}
			start  = lp;
		}else
			start = sb.getSpanStart(this);
		if(start == -1 || start==offset)
			return false;
		Selection.setSelection(sb, start, offset);
		return true;
	}
	
	public final boolean handleCommand(FiiNote fn){
		// Codes 1003 and 1004 report handled and other codes of 1000 or more report unhandled,
		// both without a menu. Any other link becomes the editor's context span, with the pending
		// attachment cleared, before the context menu opens.
		int fc = getCommandCode();
		if(fc >= 1000){
			return fc ==1003 || fc ==1004;
		}
		fn.contextSpan = this;
		fn.pendingAttachment = null;
		fn.openContextMenu(fn.editor);
		return true;		
	}
	
	@Override
	public final void applyParagraph(FiiNote fn, FiiSpannableStringBuilder ssb,NoteDocument st) {
		File of = new File(st.getAttachmentsDir()+text);
		if(!isInsideDir(st.getAttachmentsDir(), of) || !of.exists()){
			fn.showMessage(R.string.file_not_found,1);
			return;
		}
		
		String rname = getSpanText(ssb);
		if(rname==null){
			fn.editState.open(of);
			return;
		}
		
		String ext = CommonUtils.getFileExtension(text.toString());
		if(!rname.toLowerCase().endsWith(ext.toLowerCase()))
			rname += ext;
		
		// The temp path is used as a directory: it is created and given a no-media marker before
		// the file name is joined to it.
		File nf = PathUtils.getTempFile();
		nf.mkdirs();
		CommonUtils.createNoMedia(nf);
		nf = new File(nf,rname);
		TaskProgressDialog<Boolean> dlg = new TaskProgressDialog<Boolean>(fn,R.string.prompt_processing, -1, new FileCopyTask(this,of,nf,fn));
		dlg.show();
	}
	
	/**
	 * Saves under the label or, without one, under the attachment's own name. Both the source and
	 * the target must resolve inside their directories. Any existing target is deleted before the
	 * copy task starts.
	 */
	public final void saveToDir(FiiNote fn,FiiSpannableStringBuilder sb, String targetDir) {
		String text = this.text.toString();
		String saveName = getSpanText(sb);
		if(saveName==null)
			saveName = text;
		else{
			String ext = CommonUtils.getFileExtension(text);
			if(!saveName.toLowerCase().endsWith(ext.toLowerCase()))
				saveName += ext;
		}
		
		File nf = new File(targetDir,saveName);
		if(!isInsideDir(AppSettings.currentDoc.getAttachmentsDir(), new File(AppSettings.currentDoc.getAttachmentsDir(), text))
				|| !isInsideDir(targetDir, nf)){
			fn.showMessage(R.string.file_not_found,1);
			return;
		}
		nf.delete();
		new TaskProgressDialog<Boolean>(fn,R.string.prompt_processing,-1,new SaveTextTask(this,text,nf,fn)).show();
	}
	
	public final boolean isPrivateFile(){
		return type == 4 && text.charAt(0)=='_';
	}
	
	/**
	 * Compares canonical paths, so '..' segments are resolved first. The separator added to the
	 * base keeps a sibling such as att2 from matching att, and the directory itself does not
	 * match. A path that cannot be resolved counts as outside.
	 */
	private static boolean isInsideDir(String dir, File f){
		try{
			String base = new File(dir).getCanonicalPath();
			if(!base.endsWith(File.separator))
				base += File.separator;
			return f.getCanonicalPath().startsWith(base);
		}catch(IOException e){
			return false;
		}
	}
	
	@Override
	public final void refresh(FiiNote fn,FiiSpannableStringBuilder sb){
		// The menu is refreshed only if canApply could select a range.
		if(canApply(fn,sb)){
			fn.editor.menuHandler.refresh();
		}
	}
	@Override
	public final void applyAll(FiiNote fn,FiiSpannableStringBuilder sb,boolean ok){
		// Cut or copy runs only on a non-empty selection, with !ok passed through.
		if(canApply(fn, sb))
			fn.cutOrCopy(!ok);
	}
	
	@Override
	public final void write(PackedWriter ow) throws IOException{
		// Writes the type as a short followed by the text, the order read consumes.
		ow.writeShort(type);
		ow.writeShortString((String) text);
	}
	
	@Override
	public final SerializableStyle copy(){
		// The copy shares the same text reference, and its selected and active flags start false.
		return new NoteLinkSpan(type,text);
	}
	
}

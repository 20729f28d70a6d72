/*
 * Imports notes from a folder of per-page files into the app's own note storage. confirmImport
 * only shows a prompt and hands the path and notebook to an ImportConfirmListener, while
 * importFolder runs a FolderImportTask under a progress dialog. importPage calls loadPage, which
 * builds a NoteDocument from a PageRecord, the folder's NoteHeader and a timestamp-keyed NoteEntry
 * map. loadPage renders the stroke index file (read by readPageIndex) and decodes the styled-text
 * file (through loadStyleRuns and parseStyledText). parseStyledText turns tagged byte records into
 * spans, and handwriting records pass through decodeGlyphs, buildTextLayout and layoutRuns to
 * become WriteSpan ink. The static fontScale is the only shared mutable state, read when tag 124
 * records are decoded.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.notefile.NoteHeader;
import com.selrara.fiinote.notefile.PageRecord;
import com.selrara.fiinote.g.c.c.mesh.Bounds;
import com.selrara.fiinote.g.c.c.mesh.IndexList;
import com.selrara.fiinote.g.c.c.mesh.TextMesh;
import com.selrara.fiinote.g.c.c.mesh.TextStyle;
import com.selrara.fiinote.g.c.c.path.PageItem;
import com.selrara.fiinote.g.c.c.path.PageList;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.core.write.InkStroke;
import com.selrara.fiinote.text.BoldSpan;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.HighlightSpan;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.text.StyleFlagSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.text.WriteSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class NoteImporter {
	/**
	 * Builds the prompt by replacing %1 with the file name taken from path and %2 with a
	 * destination made from the notebook's section display name. The yes button gets an
	 * ImportConfirmListener that holds the context, path and notebook. Nothing is read or written
	 * here.
	 */
	public static void confirmImport(final Context context, final String path, final NotebookManager notebook) {
		DialogUtils.showConfirmDialog(context, 
				R.string.prompt, 
				context.getString(R.string.import__to_).replace("%1", CommonUtils.getFileNameFromPath(path)).replace("%2", "fiinote/" + NoteRegistry.sectionDisplayName(context, notebook.getPrefix()) + "/FreeNote/"), 
				R.string.yes,
				new ImportConfirmListener(context, path, notebook));
	}
	/**
	 * Reads the whole file named by the page timestamp followed by "00" (timestamp 1234 gives
	 * "123400") and parses it from offset 0 into note. Returns false when the file is missing,
	 * cannot be opened or read, parsing returns -1, or parsing throws. Otherwise it returns true.
	 * loadPage does not use the result.
	 */
	private static boolean loadStyleRuns(Context context, NoteDocument note, PageRecord page, File folder, HashMap<Long, NoteEntry> map, int spacingY, float indentScale, int pixelsPerWrite) {
		File style_file = new File(folder, page.timestamp+"00");
		if(!style_file.exists()) return false;
		FileInputStream fis = null;
		// A failure to open returns false before any read is tried.
		try {
			fis = new FileInputStream(style_file);
		}catch(Exception e)
		{
			return false;
		}
		byte[] data = null;
		// A failed read leaves data null, and the check below then reports failure instead of
		// throwing.
		try{
			data = CommonUtils.readAll(fis, null);
		}catch(Exception e){}
		boolean ok = false;
		try {
			// Any exception from parsing is printed and turned into a false result, so one damaged
			// page cannot abort the caller.
			if(data != null && parseStyledText(context, data, 0, note, map, spacingY, indentScale, pixelsPerWrite) != -1) {
				ok = true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
	/**
	 * Layout: a byte 1, an unsigned short length, that many UTF-8 text bytes, then records that
	 * each start with one tag byte. The loop stops at the end of the data, at tag 125 (returning
	 * the offset after it) or at an unknown tag (returning its offset). A malformed header returns
	 * -1, and a truncated record returns data.length. With a null note it only walks the records
	 * to find where the block ends, which is how embedded blocks are skipped. Span failures are
	 * swallowed one by one, so later records still load.
	 */
	private static int parseStyledText(Context context, byte[] data, int pos, NoteDocument note, HashMap<Long, NoteEntry> map, int spacingY, float indentScale, int pixelsPerWrite) throws UnsupportedEncodingException {
		// At least the tag byte and the two length bytes must exist at pos.
		if(data.length < pos + 1 + 2) return -1;
		if(data[pos] != 1) return -1;
		int len = CommonUtils.getUnsignedShort(data, 1+pos);
		// Empty text clears the note's text and returns the offset just past the 3-byte header,
		// without reading records. With pos 0 this returns 3.
		if(len == 0) {
			if(note != null) note.text = null;
			return 1 + 2 + pos;
		}
		if(data.length < pos + 1 + 2 + len) return -1;
		int i;
		// The Paint exists only to measure font metrics at size spacingY. Android's
		// getFontMetricsInt fills style.metrics and returns the recommended line spacing, which
		// becomes style.size.
		Paint tmpPaint = new Paint();
		tmpPaint.setTextSize(spacingY);
		TextStyle style = new TextStyle();
		style.align = pixelsPerWrite;
		// Uses the note's font scale for index 0, or 1 when only skipping an embedded block.
		style.spacingX = (note != null) ? note.getFontScale(0) : 1f;
		style.metrics = new Paint.FontMetricsInt();
		style.size = tmpPaint.getFontMetricsInt(style.metrics);
		// Divides the line spacing, scaled by indentScale, by a rounded pixel size. With density 2
		// and spacingX 1 the divisor is (int)(58.4+0.5)=58, so size 58 and indentScale 1 give 1.0.
		style.spacingY  = style.size * indentScale / (int)(29.2f * AppSettings.density * style.spacingX + 0.5f);
		
		// The rounded 1.2× line height over the same divisor picks numberingStyle: below 1.1 gives
		// 0, below 1.3 gives 1, otherwise 2. Size 58 gives 70/58 ≈ 1.21, so 1. This overwrites the
		// 1 that loadPage sets beforehand.
		float ratio = (float)(int)(style.size * 1.2f + 0.5f) / (int)(29.2f * AppSettings.density * style.spacingX + 0.5f);
		if(note != null) {
			if(ratio < 1.1f)
				note.numberingStyle = 0;
			else if(ratio < 1.3f)
				note.numberingStyle = 1;
			else
				note.numberingStyle = 2;
			// All record indexes below are character positions in this decoded string.
			note.text = new FiiSpannableStringBuilder(new String(data, pos+3, len, "UTF-8"));
		}
		// Embedded link blocks are collected here and resolved in the finally block, after every
		// record of this level has been read, whichever way the loop exits.
		List<RawChunk> list = new LinkedList<RawChunk>();
		i = pos + 3 + len;
		try {
			while(i < data.length)
			{
				// Tag 0 has a 12-byte header: a float width at 0, an int at 4, the character index
				// at 8 and the glyph byte count at 10. The glyph bytes follow.
				if(data[i] == 0) {
					i++;
					// A truncated record ends parsing with data.length, which the caller counts as
					// success, not -1.
					if(i > data.length - (4+4+4)) {
						return data.length;
					}
					int glyphDataSize = CommonUtils.getUnsignedShort(data, i + 4*3 - 2);
					if(i > data.length - (glyphDataSize + 4*3)) {
						return data.length;
					}					
					if(note != null) {
						int index = CommonUtils.getUnsignedShort(data, i + 4*2);
						try {
						float width = CommonUtils.readFloat(data, i);
						IndexList indexList = decodeGlyphs(data, i + 4*3, glyphDataSize);
						// The float width serves as both min and size for layoutRuns. pageModel
						// and typesetting are 0, so buildTextLayout sets dark to true because
						// pageModel != 2.
						WriteSpan span = buildTextLayout(style, indexList.values, indexList.count, CommonUtils.getInt(data, i + 4*1), (int)width, (short)(int)width, false, (byte)0, (byte)0, false, false, 1, false);
						note.text.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} catch (Exception e) {}
					}
					// The offset advances even with a null note, so skip mode finds the same end
					// as a real parse.
					i += (4*3 + glyphDataSize);
				}else if(data[i] == 2) {
					// Tag 2 is an int color followed by unsigned short start and end, which become
					// a TextColorSpan over that range.
					i++;
					if(i > data.length - 8) {
						return data.length;
					}else if(note != null) {
						try {
						note.text.setSpan(new TextColorSpan(CommonUtils.getInt(data, i)), CommonUtils.getUnsignedShort(data, i + 4), CommonUtils.getUnsignedShort(data, i + 6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e){}
					}
					i += 8;
				}else if(data[i] == 12) {
					// Tag 12 is an int background color followed by start and end.
					i++;
					if(i > data.length - 8) {
						return data.length;
					}else if(note != null) {
						int backColor = CommonUtils.getInt(data, i);
						boolean autoDetect = false;
						// A zero alpha byte marks auto-detect, and the color is then made opaque:
						// 0x00FFFF00 becomes 0xFFFFFF00 with autoDetect true.
						if((backColor & 0xFF000000) == 0) {
							autoDetect = true;
							backColor |= 0xFF000000;
						}
						try {
							note.text.setSpan(new HighlightSpan(backColor, autoDetect), CommonUtils.getUnsignedShort(data, i + 4), CommonUtils.getUnsignedShort(data, i + 6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e){}
					}
					i += 8;
				}else if(data[i] == 7) {
					// Tag 7 is 8 bytes, but only the start and end at offsets 4 and 6 are used for
					// the bold span. The first four bytes are skipped.
					i++;
					if(i > data.length - 8) {
						return data.length;
					}else if(note != null) {
						try {
							note.text.setSpan(new BoldSpan(), CommonUtils.getUnsignedShort(data, i + 4), CommonUtils.getUnsignedShort(data, i + 6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e){}
					}
					i += 8;
				}else if(data[i] == 5) {
					// Tag 5 is just start and end, marked with a strikethrough span.
					i++;
					if(i > data.length - (2+2)) {
						return data.length;
					}else if(note != null) {
						try {
						note.text.setSpan(new FiiStrikethroughSpan(), CommonUtils.getUnsignedShort(data, i), CommonUtils.getUnsignedShort(data, i + 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e){}
					}
					i += (2+2);
				}else if(data[i] == (byte)127) {
					// Tag 127 is a flag byte and a character index. Any non-zero flag means
					// checked, and the checkbox span covers that one character.
					i++;
					if(i > data.length - (1+2)) {
						return data.length;
					}else if(note != null) {
						boolean checked = 0 != data[i];
						int index = CommonUtils.getUnsignedShort(data, i + 1);
						try {
							note.text.setSpan(new CheckboxSpan(0, style.metrics).setChecked(checked), index, index+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e) {}
					}
					i += (1+2);
				}else if((byte)126 == data[i])
				{
					//link
					i++;
					// Tag 126 is a link with start, end and a type byte. Type 0 is followed by a
					// complete nested styled-text block. Other types carry a 2-byte length and
					// UTF-8 link text.
					if(i > data.length - (2+2+1+1)) {
						return data.length;
					}
					int objIndex = CommonUtils.getUnsignedShort(data, i);
					int bytesOffset = CommonUtils.getUnsignedShort(data, i + 2);
					byte linkType = data[i + 4];
					i += 4+1;
					if(linkType==0) {//embedded
						// The nested block is first parsed with a null note only to find where it
						// ends. If it is malformed, this whole level stops with data.length.
						int sub_end = parseStyledText(context, data, i, null, map, spacingY, indentScale, pixelsPerWrite);
						if(sub_end == -1) return data.length;
						if(note != null) {
							// The chunk keeps the buffer in pixels, the nested block's offset in
							// bitsPerPixel, and the start and end of the text to replace in width
							// and height.
							RawChunk chunk = new RawChunk();
							chunk.pixels = data;
							chunk.bitsPerPixel = i;
							chunk.width = objIndex;
							chunk.height = bytesOffset;
							list.add(chunk);
						}
						i = sub_end;
					}else
					{
						// The link bytes start right after this 2-byte length.
						int link_len = CommonUtils.getUnsignedShort(data, i);
						if(i > data.length - (2+link_len))
							return data.length;
						// An empty link adds no span, but its bytes are still consumed below.
						if(note != null && link_len > 0) {
							String temp = new String(data, i + 2, link_len, "UTF-8");
							try {
								note.text.setSpan(parseLink(temp, linkType, map), objIndex, bytesOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							}catch(Exception e) {}
						}
						i += (2 + link_len);
					}
				}else if((byte)125 == data[i]) {
					// Tag 125 closes the current block. Returning the offset after it lets a
					// nested block report its end to the caller.
					i++;
					return i;
				}else if((byte)124 == data[i])
				{
					// Tag 124 has a 14-byte header: a float at 0 multiplied by fontScale to give
					// min, an int at 4, and a byte at 8 holding pageModel in the low nibble and
					// typesetting in the high nibble. It also has a size byte at 9, the character
					// index at 10 and the glyph byte count at 12. With a float of 2.0 and
					// fontScale 253, min is 506.
					i++;
					if(i > data.length - (4+2+1+1+4+2))
						return data.length;
					int glyphDataSize = CommonUtils.getUnsignedShort(data, i + 4+2+1+1+4);
					if(i > data.length - (glyphDataSize + (4+2+1+1+4+2)))
						return data.length;
					if(note != null) {
						int index = CommonUtils.getUnsignedShort(data, i + 4+2+1+1+4 - 2);
						try {
							IndexList indexList = decodeGlyphs(data, i + (4+2+1+1+4+2), glyphDataSize);
							WriteSpan span = buildTextLayout(style, indexList.values, indexList.count, CommonUtils.getInt(data, i + 4*1), (int)(CommonUtils.readFloat(data, i+0*4) * fontScale), (short)(data[i+9]&0xff), false, (byte)(data[i+8]&0xf), (byte)(data[i+8]>>4 &0xf), false, false, 1, false);
							note.text.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e) {}
					}
					i += glyphDataSize + (4+2+1+1+4+2);
				}else if((byte)123 == data[i])
				{
					// Tag 123 is a character index and a payload length. The payload is skipped,
					// and a marker span with id 13 is placed on the character.
					i++;
					if(i > data.length - (2+2))
						return data.length;
					int sub_len = CommonUtils.getUnsignedShort(data, i + 2);
					if(i > data.length - (sub_len + (2+2)))
						return data.length;
					int index = CommonUtils.getUnsignedShort(data, i);
					if(note != null) {
						try {
							MarkerSpan span = new MarkerSpan(13, 0, style.metrics);
							note.text.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e) {}
					}
					i += sub_len + (2+2);
				}else if((byte)122 == data[i])
				{
					// Tag 122 is a character index and a style code byte, which styleCodeToId
					// converts to a marker id.
					i++;
					if(i > data.length - (2+1))
						return data.length;
					
					int index = CommonUtils.getUnsignedShort(data, i);
					if(note != null) {
						try {
							short type = (short)(data[i+2]&0xFF);
							MarkerSpan span = new MarkerSpan(styleCodeToId(type), 0, style.metrics);
							note.text.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e) {}
					}
					i += (2+1);
				}else if((byte)121 == data[i])
				{
					// Tag 121 is start, end and a one-byte text length. The text is parsed as link
					// type 3, which parseLink always turns into a NoteLinkSpan of type 3 carrying
					// the raw text.
					i++;
					if(i > data.length - (2+2+1)) {
						return data.length;
					}
					int objIndex = CommonUtils.getUnsignedShort(data, i);
					int bytesOffset = CommonUtils.getUnsignedShort(data, i + 2);
					int link_len = data[i + 2 + 2]&0xFF;
					i += 2+2+1;
					if(note != null && link_len > 0) {
						try {
							String temp = new String(data, i, link_len, "UTF-8");
							note.text.setSpan(parseLink(temp, 3, map), objIndex, bytesOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e) {}
					}
					i += link_len;
				}else if((byte)120 == data[i])
				{
					// Tag 120 has a 15-byte header: a side byte at 0 that is doubled (40 gives
					// 80), an int at 1, a nibble byte at 5 and a size byte at 6. The character
					// index sits at 7, the glyph count at 9 and a color/flag int at 11.
					i++;
					if(i > data.length - 15)
						return data.length;
					int glyphDataSize = CommonUtils.getUnsignedShort(data, i + 9);
					if(i > data.length - (glyphDataSize + 15))
						return data.length;
					if(note != null) {
						int index = CommonUtils.getUnsignedShort(data, i + 7);
						int color = CommonUtils.getInt(data, i + 11);
						boolean underline = false, lineIcon = false, shaded, outlined;
						// A value of exactly 1 means no effects, and the color stays 1. Otherwise
						// the top byte holds flags: 0x2 shaded, 0x4 outlined, 0x20 line icon, and
						// 0x8 clears the color to 0. Without 0x8 the color is made opaque and 0x10
						// sets underline. For 0x12336699, shaded and underline are true and the
						// color becomes 0xFF336699.
						if(color == 1) {
							shaded = false;
							outlined = false;
						}else {
							int sty = color >>> 24;
							shaded = ((sty&0x2) == 0x2);
							outlined = ((sty&0x4) == 0x4);
							lineIcon = ((sty&0x20) == 0x20);
							if((sty&0x8) == 0x8) {
								color = 0;
							}else {
								color |= 0xFF000000;
								underline = ((sty&0x10) == 0x10);
							}
						}
						try {
							IndexList indexList = decodeGlyphs(data, i + 15, glyphDataSize);
							WriteSpan span = buildTextLayout(style, indexList.values, indexList.count, CommonUtils.getInt(data, i + 1), (data[i]&0xff) << 1, (short)(data[i+6]&0xff), lineIcon, (byte)(data[i+5]&0xf), (byte)(data[i+5]>>4 &0xf), shaded, outlined, color, underline);
							note.text.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e) {}
					}
					i += glyphDataSize + 15;
				}else if((byte)119 == data[i])
				{
					// Tag 119 is a character index and an int, which StyleFlagSpan receives as its
					// first argument.
					i++;
					if(i > data.length - (2+4))
						return data.length;
					if(note != null) {
						int index = CommonUtils.getUnsignedShort(data, i);
						try {
							StyleFlagSpan span = new StyleFlagSpan(CommonUtils.getInt(data, i+2), false, false, style.metrics, 0);
							note.text.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e) {}
					}
					i+=2+4;
				}else if((byte)118 == data[i])
				{
					// Tag 118 is laid out like tag 127 but has four more trailing bytes, which are
					// skipped.
					i++;
					if(i > data.length - (1+2+4))
						return data.length;
					if(note != null) {
						boolean checked = 0 != data[i];
						int index = CommonUtils.getUnsignedShort(data, i + 1);
						try {
							note.text.setSpan(new CheckboxSpan(0, style.metrics).setChecked(checked), index, index+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e) {}
					}
					i += 1+2+4;
				}else if((byte)117 == data[i])
				{
					// Tag 117 has an 8-byte header: the index, the payload length at offset 2 and
					// four unused bytes. The payload is skipped like tag 123's.
					i++;
					if(i > data.length - (2+6))
						return data.length;
					int sub_len = CommonUtils.getUnsignedShort(data, i + 2);
					if(i > data.length - (sub_len + (2+6)))
						return data.length;
					if(note != null) {
						int index = CommonUtils.getUnsignedShort(data, i);
						try {
							MarkerSpan span = new MarkerSpan(13, 0, style.metrics);
							note.text.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e) {}
					}
					i += sub_len + (2+6);
				}else if((byte)116 == data[i])
				{
					// Tag 116 is like tag 122, with a style code at offset 2, plus four skipped
					// bytes.
					i++;
					if(i > data.length - (2+4+1))
						return data.length;
					if(note != null) {
						int index = CommonUtils.getUnsignedShort(data, i);
						try {
							short type = (short)(data[i+2]&0xFF);
							MarkerSpan span = new MarkerSpan(styleCodeToId(type), 0, style.metrics);
							note.text.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e) {}
					}
					i += 2+4+1;
				}else if((byte)115 == data[i])
				{
					// Tag 115 is a size byte followed by start and end. The scale is the size
					// divided by 22·density·spacingX, so with density 2 and spacingX 1 a size of
					// 44 gives 1.0. Size 0 adds no span.
					i++;
					if(i > data.length - (4+1))
						return data.length;
					
					if(note != null) {
						try {
							int sz = data[i]&0xFF;
							if(sz > 0) {
								float scale = (float)sz / (22.0f * AppSettings.density * style.spacingX);
								FontScaleSpan span = new FontScaleSpan(scale);
								note.text.setSpan(span, CommonUtils.getUnsignedShort(data, i + 1), CommonUtils.getUnsignedShort(data, i + 3), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}catch(Exception e) {}
					}
					i += 1 + 4;
				}else if((byte)114 == data[i])
				{
					// Tag 114 has a 17-byte header: an unsigned short min at 0, an int at 2, a
					// nibble byte at 6, a signed short size at 7, the index at 9, the glyph count
					// at 11 and a color/flag int at 13. Its glyph bytes are read straight as
					// shorts instead of going through decodeGlyphs.
					i++;
					if(i > data.length - 17)
						return data.length;
					int glyphDataSize = CommonUtils.getUnsignedShort(data, i + 11);
					if(i > data.length - (glyphDataSize + 17))
						return data.length;
					if(note != null) {
						int index = CommonUtils.getUnsignedShort(data, i + 9);
						int color = CommonUtils.getInt(data, i + 13);
						boolean underline = false, lineIcon = false, outlined, shaded;
						if(color == 1) {
							outlined = false;
							shaded = false;
						}else {
							int sty = color >>> 24;
							shaded = ((sty&0x2) == 0x2);
							outlined = ((sty&0x4) == 0x4);
							lineIcon = ((sty&0x20) == 0x20);
							if((sty&0x8) == 0x8) {
								color = 0;
							}else {
								color |= 0xFF000000;
								underline = ((sty&0x10) == 0x10);
							}
						}
						try {
							short[] glyphs = CommonUtils.bytesToShorts(data, i + 17, glyphDataSize);
							WriteSpan span = buildTextLayout(style, glyphs, glyphs.length, CommonUtils.getInt(data, i + 2), CommonUtils.getUnsignedShort(data, i), CommonUtils.getShort(data, i + 7), lineIcon, (byte)(data[i+6]&0xf), (byte)(data[i+6]>>4 &0xf), shaded, outlined, color, underline);
							note.text.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e) {}
					}
					i += glyphDataSize + 17;
				}else if((byte)11 == data[i])
				{
					// Tag 11 is start, end, a 2-byte length and the URL text, which becomes a
					// standard URLSpan.
					i++;
					if(i > data.length - (2+2+2))
						return data.length;
					int objIndex = CommonUtils.getUnsignedShort(data, i);
					int bytesOffset = CommonUtils.getUnsignedShort(data, i + 2);
					int link_len = CommonUtils.getUnsignedShort(data, i + 4);
					i += 2+2+2;
					if(note != null && link_len > 0) {
						try {
							String temp = new String(data, i, link_len, "UTF-8");
							note.text.setSpan(new URLSpan(temp), objIndex, bytesOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}catch(Exception e) {}
					}
					i += link_len;
				}else
					return i;
			}
		}finally {
			// Runs on every return from the loop. A copy of the note under the same name serves as
			// the parse target for each embedded block. A chunk is used only when its start is
			// before its end and the end lies within the text. For a 20-character text, a range of
			// 5..9 is used and 9..9 is skipped.
			if(note != null) {
				NoteDocument subNote = note.copyTo(note.noteName);
				for(RawChunk chunk : list) {
					if(chunk.pixels == null || chunk.pixels.length <= 0) continue;
					if(chunk.width < 0 || chunk.width >= chunk.height || chunk.height > note.text.length()) continue;
					// Clearing the text stops a block that fails or is empty from reusing the text
					// of the previous chunk.
					subNote.text = null;
					int retValue;
					try {
						retValue = parseStyledText(context, chunk.pixels, chunk.bitsPerPixel, subNote, map, spacingY, indentScale, pixelsPerWrite);
					}catch(Exception e){continue;}
					if(-1 == retValue) continue;
					if(subNote.text != null && subNote.text.length() > 0)
						note.text.replace(chunk.width, chunk.height, subNote.text);
				}
			}
		}
		// Reached when the records run to the end of the data.
		return i;
	}
	/**
	 * Codes 0xA–0xD map to ids 1–4 and 0xF–0x12 map to 5–8. Every other code, including 0xE, maps
	 * to 13, the id tags 123 and 117 use.
	 */
	private static int styleCodeToId(int type) {
		switch(type) {
			case 0xC:
				type = 3;
				break;
			case 0xA:
				type = 1;
				break;
			case 0xB:
				type = 2;
				break;
			case 0xD:
				type = 4;
				break;
			case 0xF:
				type = 5;
				break;
			case 0x10:
				type = 6;
				break;
			case 0x11:
				type = 7;
				break;
			case 0x12:
				type = 8;
				break;
			default:
				type = 13;
		}
		return type;
	}
	
	/**
	 * Returns null when the map has no entry for the page timestamp or anything throws. curZoom
	 * takes the page's rotation, or the header's wordSpacing when rotation is 0, as a percentage
	 * of 22·density. wordSpacing 44 at density 2 gives 100.
	 */
	private static NoteDocument loadPage(Context context, File folder, PageRecord entry, HashMap<Long, NoteEntry> map, NoteHeader noteData) {
		try {
			NoteEntry note = map.get(entry.timestamp);
			if(note == null) return null;
			int curZoom = (int)((entry.rotation == 0 ? noteData.wordSpacing : entry.rotation) * 100 / (22f*AppSettings.density));
			// When the stroke index cannot be read, the document is built with no rendered
			// content.
			PageList glyphIndex = readPageIndex(folder, entry);
			NoteDocument file = new NoteDocument(note.folder, note.fileName, null, glyphIndex == null ? null : glyphIndex.render(folder, entry.timestamp, curZoom));
			file.noteId = entry.created;
			file.lastSaveTime = entry.modified;
			file.titleOverride = entry.title;
			file.rtl = noteData.dotted;
			file.zoomPercent = curZoom;
			
			// A page scale of 8 or more gives scale−8. Otherwise the header's lineCount−8 is used,
			// with 0 when lineCount ≤ 8. Scale 10 gives 2, and scale 3 with lineCount 11 gives 3.
			if(entry.scale < 8)
				if(noteData.lineCount <= 8)
					file.bulletStyle = 0;
				else
					file.bulletStyle = noteData.lineCount - 8;
			else
				file.bulletStyle = entry.scale - 8;
			// Visible pages get 0, hidden locked pages 2, other hidden pages 1.
			file.spacingMode = entry.visible?0:entry.locked?2:1;
			// paragraphIndent is 1 only for a non-zero color code that is near black. fontColor is
			// 4 whenever the code is non-zero.
			file.paragraphIndent = entry.colorCode==0?0:CommonUtils.isNearBlack(entry.colorCode)?1:0;
			file.fontSize = entry.colorCode;
			file.fontColor = file.fontSize == 0?0:4;
			// This stays 1 only when the text file is missing, fails before the text is set, or
			// holds empty text, because parseStyledText overwrites it otherwise.
			file.numberingStyle = 1;
			
			// Text size comes from the page's layerIndex, or from the header's lineSpacing when
			// that is 0. The header margin over 100 is the indent scale and penWidth is the
			// alignment value. The page is kept even if its text fails to load.
			loadStyleRuns(context, file, entry, folder, map, entry.layerIndex == 0 ? noteData.lineSpacing : entry.layerIndex, noteData.margin / 100f, noteData.penWidth);
			
			return file;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reads the file named by the timestamp followed by "05": a 3-byte header with a signed count
	 * at offset 1, then that many items read by PageItem.read through the shared buffer. Empty
	 * items are dropped. Any failure, including a missing file or a short header, returns null
	 * rather than a partial list. A count of 0 or below gives an empty list.
	 */
	private static PageList readPageIndex(File folder,
			PageRecord entry) {
		PageList list = new PageList();
		{
			InputStream fis = null;
			try {
				fis = new BufferedInputStream(new FileInputStream(new File(folder, entry.timestamp+"05")), 512);
				byte[] data = new byte[(1+2)+5];
				if(3  != fis.read(data, 0, 3)) throw new Exception();
				short count = CommonUtils.getShort(data, 1);
				for(int i=0;i<count;i++) {
					PageItem glyphIndex = PageItem.read(fis, data);
					if(glyphIndex.isEmpty()) 
						continue;
					list.append(glyphIndex);
				}
			}catch(Exception e) {
				return null;
			} finally {
				// The stream is closed on every path, including the early null return.
				try {if(fis != null) fis.close();}catch(Exception e){}
			}
		}
		return list;
	}
	/**
	 * Walks 16-bit glyph values, mostly as (x, y) pairs. 65535 ends a contour, 65532 followed by 0
	 * moves by ((v−32640)·2) on each axis, and 65532 with another value zooms by value/16. 65534
	 * shifts left, 65531 followed by 0 advances right, and 65533 starts a new run with spacing, x
	 * and y. The first call, with fullMesh null, scales the first run to fit min and then loops
	 * with that mesh as fullMesh. Each later run is scaled by −metrics.top/spacing and merged in.
	 */
	private static TextMesh layoutRuns(final TextStyle style, boolean noSavedHeight, TextMesh fullMesh, Bounds fullBounds, short[] indexList, int start, int len, int min, short size, boolean lineIcon, byte pageModel, int glyphSps, int pageStartX, int pageStartY, boolean shaded, boolean outlined, int lineColor, boolean underline)
	{
		while(true) {
			TextMesh mesh = new TextMesh(style, pageModel);
			Bounds b = new Bounds();
			boolean next_is_move_to = false;
			int endOffset = start + len;
			int last_x = 0, last_y = 0;
			while(true) {
				//spacing and origin of the run that follows
				int nextSps, nextStartX, nextStartY;
				if(start < endOffset) {
					int x = indexList[start]&0xffff;
					if(x == 65535) {
						//end of glyph
						if(last_x != 0 || last_y != 0) {
							last_y++;
							mesh.addPoint(last_x + 1, last_y);last_y=0;
							last_x = 0;
						}
						next_is_move_to = true;
						start+=2;continue;
					}
					if(x != 65533) {
						if(x == 65532) {
							if(last_x != 0 || last_y != 0) {
								last_y++;
								mesh.addPoint(last_x + 1, last_y);last_y=0;
								last_x = 0;
							}
							if(indexList[start+1] == 0) {
								//move
								int dx = (int)(( (indexList[start+2]&0xffff) -32640f)*2), dy = (int)(((indexList[start+3]&0xffff) - 32640f)*2);
								start += 2;
								if(!mesh.contours.isEmpty()) {
									b.minX += dx;
									b.maxX += dx;
									b.minY += dy;
									b.maxY += dy;
									mesh.translate(dx, dy);
								}
								if(fullMesh != null) {
									float ratio = -style.metrics.top / (float)glyphSps;
									float moveX = dx*ratio, moveY = dy*ratio;
									fullMesh.translate(moveX, moveY);
									fullBounds.minX += moveX;
									fullBounds.maxX += moveX;
									fullBounds.minY += moveY;
									fullBounds.maxY += moveY;
								}
							}else {
								//zoom
								float ratio = (indexList[start+1]&0xffff) / 16f;
								if(!mesh.contours.isEmpty()) {
									float center_x, center_y;
									if(fullMesh != null) {
										center_x = pageStartX ;
										center_y = pageStartY ;
									}else {
										center_x = (b.minX+b.maxX)/2;
										center_y = (b.minY+b.maxY)/2;
									}
									b.minY = (int)((b.minY - center_y)*ratio + center_y);
									b.maxY = (int)((b.maxY - center_y)*ratio + center_y + 0.5f);
									b.minX = (int)((b.minX - center_x)*ratio + center_x);
									b.maxX = (int)((b.maxX - center_x)*ratio + center_x + 0.5f);
									mesh.scaleAbout(ratio, ratio, center_x, center_y);
								}
								if(fullMesh != null) {
									fullMesh.scale(ratio, ratio);
									fullBounds.minX *= ratio;
									fullBounds.maxX = (int)(fullBounds.maxX * ratio + 0.5f);
									fullBounds.minY *= ratio;
									fullBounds.maxY = (int)(fullBounds.maxY * ratio + 0.5f);
								}
							}
							next_is_move_to = true;
						}else
						{
							int weight = indexList[start + 1]&0xffff;
							if(x==65534) {
								if(last_x != 0 || last_y != 0) {
									last_y++;
									mesh.addPoint(last_x + 1, last_y);last_y=0;
									last_x = 0;
								}
								b.minX -= weight;
								b.maxX -= weight;
								mesh.translate(-weight, 0);
								next_is_move_to = true;
							}else if(x==65531) {
								//x advance
								if(weight == 0) {
									int advance = indexList[start + 2]&0xffff;
									
									if(last_x != 0 || last_y != 0) {
										last_y++;
										mesh.addPoint(last_x + 1, last_y);last_y=0;
										last_x = 0;
									}
									b.minX += advance;
									b.maxX += advance;
									mesh.translate(advance, 0);
									start+=2;
									next_is_move_to = true;
								}
							}else
							{
								// A point after a marker opens a new contour. Repeats of the last
								// point are dropped, and once a second point is added the last
								// point is reset to zero.
								if(next_is_move_to) {
									b.include(x, weight);
									mesh.beginContour(x, weight);
									last_x = x;
									last_y = weight;
									next_is_move_to = false;
								}else
								if(x != last_x || weight != last_y) {
									b.include(x, weight);
									mesh.addPoint(x, weight);
									last_x = 0;
									last_y = 0;
								}
							}
						}
						start+=2;
						continue;
					}
					// The 65533 header closes the current run, and its values position the run
					// that follows.
					nextSps = indexList[start+1]&0xffff;
					nextStartX = indexList[start+2]&0xffff;
					nextStartY = indexList[start+3]&0xffff;
					start += 4;
				}else {
					nextStartY = 0;
					nextSps = 0;
					nextStartX = 0;
				}
				if(last_x != 0 || last_y != 0) {
					last_x++;
					last_y++;
					mesh.addPoint(last_x, last_y);
				}
				if(fullMesh == null) {
					// With min 0 and no fullMesh, the mesh is returned unscaled.
					if(min != 0) {
						len = endOffset - start;
						float ratio;
						// pageModel 6 always uses 1/min and a vertical offset based on lineIcon
						// and size, with no height test.
						if(pageModel == 6) {
							ratio = 1.0f / min;
							float ly;
							if(lineIcon) {
								int minWidth = (int)(min / 0.7f);
								if(minWidth < size)
									ly = -(size-minWidth+min);
								else
									ly = -min;
							}else {
								ly = -(size+min)/2.0f;
							}
							mesh.translate(-b.minX, ly);
							b.minY += ly;b.maxY += ly;
						}else {
							int height = b.maxY - b.minY;
							// A run shorter than 0.88·min (and, except for pageModel 2, with
							// align·height < min) is placed in a box min high. Taller runs are
							// fitted by 0.88/height: a height of 300 with −metrics.top 40 gives a
							// scale of about 0.117.
							if(height < min * 0.88f && (pageModel == 2 || style.align * height < min)) {
								if(pageModel == 2) {
									int offset;
									if(lineIcon)
										offset = size - min;
									else
										offset = (size - min) / 2;
									if(offset < 0) {
										ratio = 1.0f / min;
										float ly = -min;
										mesh.translate(-b.minX, ly);
										b.minY += ly;b.maxY += ly;
									}else if(b.minY < offset) {
										ratio = 1.0f / (offset + min - b.minY);
										float ly = -min - b.minY;
										mesh.translate(-b.minX, ly);
										b.minY += ly;b.maxY += ly;
									}else {
										int overflow = b.maxY - (offset + min);
										float ly;
										if(overflow > 0) {
											ratio = 1.0f / (min + overflow);
											ly = -(overflow + min) - offset;
											mesh.translate(-b.minX, ly);
										}else {
											ratio = 1.0f / min;
											ly = -min - offset;
											mesh.translate(-b.minX, ly);
										}
										b.minY += ly;b.maxY += ly;
									}
								}else {
									ratio = 1.0f / min;
									float ly;
									if(lineIcon) {
										int minWidth = (int)(min / 0.7f);
										if(minWidth < size) {
											ly = -(size-minWidth+min);
											if(b.minY + ly < -min)
												ly = -min - b.minY;
										}else
											ly = -min;
									}else {
										ly = -min-(int)(b.minY * (1 - min / (float)size));
									}
									mesh.translate(-b.minX, ly);
									b.minY += ly;b.maxY += ly;
								}
							}else
							{
								ratio = 0.88f / height;
								float ly = -height-b.minY;
								mesh.translate(-b.minX, ly);
								b.minY += ly;b.maxY += ly;
							}
						}
						float scale;
						// pageModel 2 scales against the full line spacing, and other models
						// against the font's ascent above the baseline.
						if(pageModel == 2) {
							scale = style.size * ratio;
						}else
							scale = -style.metrics.top * ratio;
						mesh.scale(scale, scale);
						b.maxX = (int)((b.maxX - b.minX) * scale + 0.5f);
						b.minX = 0;
						b.minY *= scale;
						b.maxY = (int)(scale * b.maxY + 0.5f);
						// Remaining runs are merged relative to the origin read from the 65533
						// header, which is why the outer loop repeats with fullMesh set.
						if(len > 0) {
							//lay out the remaining runs into this mesh
							min = 0;
							size = 0;
							pageStartY = nextStartY;
							pageStartX = nextStartX;
							glyphSps = nextSps;
							fullBounds = b;
							fullMesh = mesh;
							break;
						}
					}
				}else {
					// A spacing of 0 or less counts as 1. −metrics.top 40 with spacing 80 gives a
					// ratio of 0.5.
					int glyphSpacing = glyphSps<=0?1:glyphSps;
					mesh.translate(-pageStartX, -pageStartY);
					float ratio = -style.metrics.top / (float)glyphSpacing;
					mesh.scale(ratio, ratio);
					b.minX = (int)((b.minX - pageStartX) * ratio);
					b.maxX = (int)((b.maxX - pageStartX) * ratio + 0.5f);
					b.minY = (int)((b.minY - pageStartY) * ratio);
					b.maxY = (int)((b.maxY - pageStartY) * ratio + 0.5f);
					
					// Adds the run's contours and extents to the merged mesh, and widens
					// fullBounds to the union.
					fullMesh.contours.addAll(mesh.contours);
					fullMesh.minX = Math.min(fullMesh.minX, mesh.minX);fullMesh.minY = Math.min(fullMesh.minY, mesh.minY);
					fullMesh.maxX = Math.max(fullMesh.maxX, mesh.maxX);fullMesh.maxY = Math.max(fullMesh.maxY, mesh.maxY);
					int _minX = b.minX,_minY = b.minY,_maxX = b.maxX,_maxY = b.maxY;
					if(_minX < fullBounds.minX) fullBounds.minX = _minX;
					if(_maxX > fullBounds.maxX) fullBounds.maxX = _maxX;
					if(_minY < fullBounds.minY) fullBounds.minY = _minY;
					if(_maxY > fullBounds.maxY) fullBounds.maxY = _maxY;
					// Each recursive call handles the next run after a 65533 header, until the
					// glyph data is used up.
					if(start < endOffset)
						layoutRuns(style, noSavedHeight, fullMesh, fullBounds, indexList, start, endOffset - start, 0, (short)0, lineIcon, pageModel, nextSps, nextStartX, nextStartY, shaded, outlined, lineColor, underline);
					// buildTextLayout passes false, so the merged mesh is shifted until its left
					// edge is at 0.
					if(!noSavedHeight) {
						fullMesh.translate(-fullBounds.minX, 0);
						fullBounds.maxX -= fullBounds.minX;
						fullBounds.minX = 0;	
					}
					mesh = fullMesh;
				}
				return mesh;
			}
		}
	}
	/**
	 * Gives one short per byte, so count equals max. Bytes above 0xFA become 0xFF00 plus the byte,
	 * producing the 65531–65535 markers layoutRuns expects. A 0xFC at an even offset followed by 0
	 * becomes a move marker: its next two bytes are stored as 32515+b, so layoutRuns reads
	 * (b−125)·2, and b = 135 gives 20. Those two bytes are skipped so they are not read again as
	 * markers.
	 */
	private static IndexList decodeGlyphs(byte[] data,int index,int max) {
		IndexList list = new IndexList();
		list.values = new short[max];
		list.end = max;
		list.count = max;
		boolean hasAux = false;
		for(int i=index;i<index+max;i++) {
			if((i - index)%2 != 0) {
				//odd
				if(hasAux) {
					if(data[i] == 0) {
						list.values[i-index] = (short)(0);
						list.values[i+1-index] = (short)((data[i+1]&0xff)+32640-125);
						list.values[i+2-index] = (short)((data[i+2]&0xff)+32640-125);
						i+=2;
						hasAux = false;
						continue;
					}
					hasAux = false;
				}
			} else {
				if((data[i]&0xff)==0xFC) {
					hasAux = true;
				}
			}
			if((data[i]&0xff) > 0xFA) {
				list.values[i-index] = (short)((data[i]&0xff) + 0xFF00); 
			}else
				list.values[i-index] = (short)(data[i]&0xff);
		}
		return list;
	}
	
	/**
	 * Lays the glyphs out through layoutRuns, then wraps the mesh in a WriteSpan whose InkStroke
	 * holds the mesh's indices, contour sizes and extents. With typesetting 0, dark depends on
	 * pageModel != 2; otherwise it is typesetting != 1. offsetLevel comes from
	 * mesh.style.spacingY: below 0.15 gives 4, below 0.25 gives 5, below 0.35 gives 0, below 0.45
	 * gives 1, below 0.6 gives 2, else 3, so 0.3 gives 0.
	 */
	private static WriteSpan buildTextLayout(final TextStyle style, short[] glyphData, int count, int height, int side, short size, boolean lineIcon, byte pageModel, byte typesetting, boolean shadedText, boolean outlinedText, int textColor, boolean underline) {
		TextMesh mesh = layoutRuns(style, false, null, null, glyphData, 0, count, side, size, lineIcon, pageModel, 0, 0, 0, shadedText, outlinedText, textColor, underline);
		WriteSpan span = new WriteSpan(-1, style.metrics);
		span.style.color = height;
		span.style.italic = shadedText;
		span.style.selecting = outlinedText;
		span.style.visible = underline;
		span.style.textColor = textColor;
		if(typesetting == 0) {
			span.style.dark = pageModel != 2;
		}else {
			span.style.dark = typesetting != 1;
		}
		if(mesh.style.spacingY < 0.15f) {
			span.style.offsetLevel = 4;
		}else if(mesh.style.spacingY < 0.25f) {
			span.style.offsetLevel = 5;
		}else if(mesh.style.spacingY < 0.35f) {
			span.style.offsetLevel = 0;
		}else if(mesh.style.spacingY < 0.45f) {
			span.style.offsetLevel = 1;
		}else if(mesh.style.spacingY < 0.6f) {
			span.style.offsetLevel = 2;
		}else {
			span.style.offsetLevel = 3;
		}
		int sps = mesh.getSpacing();
		int parent_alt = mesh.getBottom();
		int blank_alt = mesh.getTop();
		int contentWidth = mesh.getRight();
		// zoom is 26.28·density over the mesh spacing. Density 2 with spacing 50 gives about 1.05.
		float zoom = 26.28f * AppSettings.density / sps;
		int[] ticks = mesh.getContourSizes();
		short[] displayInkData = mesh.getIndices();
		span.style.run = new InkStroke(null, displayInkData, displayInkData.length, ticks, ticks.length, false, sps, zoom, 1.0f, false, contentWidth, parent_alt, blank_alt);
		return span;
	}
	private static NoteLinkSpan parseLink(String path, int linkType, HashMap<Long, NoteEntry> map) {
		if(linkType == 1) {
			int index = path.indexOf("://");
			if(index == -1 || path.length() < index + 3 + 2 || path.charAt(index + 3 + 1) != '-') {
				return new NoteLinkSpan(3, path);
			}else {
				if(path.length() == index + 3 + 2) {
					//title is empty
					return new NoteLinkSpan(1, path.substring(index+3, index+3+1));
				}else {
					String flat_title = path.substring(index + 3 + 2);
					try {
						flat_title = URLDecoder.decode(flat_title, "UTF-8");
					} catch (Exception e1) {}
					flat_title = CommonUtils.trimLeadingMarks(flat_title);
					return new NoteLinkSpan(1, path.substring(index+3, index+3+1) + "_" + flat_title);
				}
			}
		}else if(linkType == 2) {
			//id, optionally followed by '_' and the title
			int idx = path.indexOf('_');
			long noteId = 0;
			try {
			if(idx == -1)
				noteId = Long.parseLong(path);
			else
				noteId = Long.parseLong(path.substring(0, idx));
			}catch(Exception e) {}
			NoteEntry subNote = map.get(noteId);
			if(subNote != null) {
				return new NoteLinkSpan(2, subNote.fileName);
			}
		}else if(linkType == 4) {
			return new NoteLinkSpan(4, path);
		}
		return new NoteLinkSpan(3, path);
	}
	/**
	 * Ids below 6 give the tweet string for 4 and unfiled for the rest. Higher ids index the
	 * header's tags at catId−10, so 12 gives tags[2]. Ids 6–9, out-of-range ids and a null header
	 * fall back to unfiled.
	 */
	public static String categoryName(NoteHeader noteData, int catId, Context context) {
		String categoryName;
		if(catId < 6) 
			categoryName = catId == 4 ? context.getString(R.string.tweet) : context.getString(R.string.unfiled);
		else {
			int tagIndex = catId - 10;
			categoryName = noteData != null && tagIndex >= 0 && tagIndex < noteData.getTags().length ? noteData.getTags()[tagIndex] : context.getString(R.string.unfiled);
		}
		return categoryName;
	}
	/**
	 * Reads a version byte. Version 3 has 8 extra bytes before the unsigned short count, and
	 * version 1 has 8 after it. Each record is read by PageRecord.read with the shared buffer and
	 * its ordinal. The only exception comes from a short count read, and a count of 0 gives an
	 * empty list.
	 */
	static LinkedList readPageRecords(InputStream stream) throws Exception {
		byte[] data = new byte[8];
		int version = stream.read();
		if(version == 3)
			stream.read(data);
		if(stream.read(data, 0, 2) != 2) throw new Exception();
		int count = CommonUtils.getUnsignedShort(data, 0);
		if(version == 1)
			stream.read(data);
		LinkedList list = new LinkedList<>();
		for(int i=0;i<count;i++)
			list.add(PageRecord.read(stream, data, i));
		return list;
	}
	/**
	 * Shows a progress dialog with a maximum of 100 that runs a FolderImportTask for folder, and
	 * returns right after showing it.
	 */
	public static void importFolder(Context context, File folder, NotebookManager notebook) {
		TaskProgressDialog dialog = new TaskProgressDialog<>(context, R.string.prompt_processing, 100, null);
		dialog.setTask(new FolderImportTask(folder, context, notebook));
		dialog.show();
	}
	/**
	 * Returns the saved note's name, or null when the page cannot be loaded, saving fails or
	 * anything throws. Any existing note at the target path is deleted first, so importing again
	 * replaces it. The page's "<folder>/<timestamp>" resource folder is copied only when it holds
	 * files. dirty is set so that save writes the note.
	 */
	static String importPage(Context context, PageRecord page, HashMap<Long, NoteEntry> map, File folder, NoteHeader noteData) {
		NoteDocument temp = loadPage(context, folder, page, map, noteData);
		if(temp != null) {
			try{
				File newNoteFile = new File(NoteDocument.getNotesDir(temp.category, temp.noteName));
				CommonUtils.deleteFileTree(newNoteFile);
				newNoteFile.getParentFile().mkdirs();
				File orginalResourceFolder = new File(folder.getAbsolutePath() + "/" + page.timestamp);
				if(orginalResourceFolder.exists()) {
					File[] arr = orginalResourceFolder.listFiles();
					if(arr != null && arr.length > 0) {
						File newResourceFolder = new File(NoteDocument.getAttachmentDir(temp.category, temp.noteName));
						newResourceFolder.mkdirs();
						CommonUtils.copyFile(orginalResourceFolder, newResourceFolder, true);
					}
				}
				temp.dirty = true;
				return temp.save(context, true, false, true) ? temp.noteName : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Multiplies the float width in tag 124 records. It is public and mutable, and every parse
	 * reads it.
	 */
	public static int fontScale = 253;
}

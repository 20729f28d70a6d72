/*
 * Reads note layout settings from a fixed 128-byte file header. Each setting comes from a set byte
 * offset, and zero values fall back to defaults. An optional UTF-8 tag string follows the header.
 * A short file or any read error yields a default NoteHeader.
 */
package com.selrara.fiinote.notefile;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class NoteHeader {

	private String[] tags;
	public int lineSpacing = 25;
	public int wordSpacing = 20;
	public int margin = 50;
	public boolean dotted = false;
	public int lineCount;
	public int penWidth = 2;
	
	public final String[] getTags()
	{
		return tags==null?AppSettings.defCategories:tags;
	}
	
	public static NoteHeader load(File f)
	{
		FileInputStream fis=null;
		try {
			fis=new FileInputStream(f);
			byte[] buff=new byte[128];
			if(128!=fis.read(buff))return new NoteHeader();
			int dl=CommonUtils.getInt(buff, 24);
			int sl;
			NoteHeader nh=new NoteHeader();
			nh.margin=buff[62];
			nh.lineSpacing=buff[13]&255;
			if(nh.lineSpacing==0)nh.lineSpacing=25;
			nh.wordSpacing=buff[31]&255;
			// A zero word spacing falls back to 80% of line spacing, e.g. 25 gives 20.
			if(nh.wordSpacing==0)nh.wordSpacing=(int) (nh.lineSpacing*0.8f);
			nh.dotted=(buff[34]&16)==16;
			nh.lineCount=(buff[68]&255)*2;
			// Only the low 4 bits hold the pen width, with 0 meaning 2.
			nh.penWidth=buff[71]&15;
			if(nh.penWidth==0)nh.penWidth=2;
			// A length value below 13 at offset 24 means no tag string follows.
			if(dl<13)
			{
				nh.tags=AppSettings.defCategories;
				return nh;
			}
			sl=buff[12];
			if(sl<0)throw new IOException();
			String temp=null;
			if(sl!=0)
			{
				byte[] b=new byte[sl];
				if(sl!=fis.read(b))throw new IOException();
				temp=new String(b,"UTF-8");
			}
			// Tags split on whitespace runs; a zero length leaves tags null, so getTags returns
			// the defaults.
			if(temp!=null)nh.tags=temp.split("\\s+");
			else nh.tags=null;
			return nh;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		finally
		{
			if(fis!=null)
				try {
					fis.close();
				} catch (Exception e) {}
		}
		return new NoteHeader();
	}
	
}

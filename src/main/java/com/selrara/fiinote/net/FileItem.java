/*
 * Describes one file by a numeric kind plus optional payload fields. detect builds one from a path
 * but sets only kind and path, leaving every other field null or empty for callers to fill.
 */
package com.selrara.fiinote.net;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.util.CommonUtils;

public final class FileItem{
	public int kind;
	public String mimeType;
	public String path;
	public String label;
	public byte[] data;
	public NoteDocument detail;
	public NoteEntry source;
	public FileItem(int kind){this.kind=kind;}
	// kind: 6 note backup, 5 image, 1 text, 9 pdf, 7 any other file
	public static FileItem detect(String path)
	{
		FileItem fi;
		String mime=CommonUtils.getMimeType(path);
		// The extension test runs before any MIME test and ignores case, so "Backup.NOTZ" becomes
		// kind 6 whatever getMimeType returns.
		if(path.toLowerCase().endsWith(".notz"))
		{
			fi=new FileItem(6);
			fi.path=path;
		}
		else if(mime!=null && mime.startsWith("image/"))
		{
			fi=new FileItem(5);
			fi.path=path;
		}
		else if(mime!=null&&mime.startsWith("text/"))
		{
			fi=new FileItem(1);
			fi.path=path;
		} 
		else if(mime!=null&&mime.equals("application/pdf"))
		{
			fi=new FileItem(9);
			fi.path=path;
		}
		else
		{
			fi=new FileItem(7);
			fi.path=path;
		}
		return fi;
	}
}

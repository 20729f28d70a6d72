/*
 * Keeps per-note history snapshots under the temp path's histories folder and opens them in the
 * viewer. saveHistory files a note copy as <lastModified>.note or .o.note and prunes expired and
 * excess entries. listHistories returns a note's snapshots newest first. openViewer stages the
 * note and the chosen snapshot under show/ before it launches FiiNoteViewer.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.Arrays;

public final class HistoryUtil {
	public final static void openViewer(Context context, NoteDocument note, File noteSrc) {
		File noteCache=new File(PathUtils.getTempPath()+"show/"+note.noteName+".notz/"+note.noteName+".note");
		// When a staged copy already exists, it is refreshed in place, with errors on the
		// directory copy ignored, and the viewer launches at once; otherwise ShowNoteTask rebuilds
		// show/ behind a progress dialog.
		if(noteCache.exists()) {
			try {
				CommonUtils.copyFile(new File(note.getNoteDir()), new File(new File(PathUtils.getTempPath()+"show/"), note.noteName+".notz"), false);
			} catch(Exception e) {}

			try {
				CommonUtils.copyFile(noteSrc, noteCache, true);
			} catch(Exception e) {
				return;
			}

			Intent intent=new Intent(context, FiiNoteViewer.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("DEST_FILE", note.getNoteFilePath());
			intent.putExtra("SOURCE_FILE", noteSrc.getAbsolutePath());

			context.startActivity(intent);
		} else {
			TaskProgressDialog dlg=new TaskProgressDialog<>(context, R.string.prompt_processing, 100, null);
			dlg.setTask(new ShowNoteTask(note, noteSrc, noteCache, context));
			dlg.show();
		}
	}

	public final static void saveHistory(final String noteName, File noteFile, int forceAdd) {
		// One hour in milliseconds; the deadline below is ten days back, 3600000*24*10.
		final long lastMod=3600*1000;
		// An unforced save of a file under 120 bytes is discarded.
		if(forceAdd==0 && noteFile.length()<120) {
			noteFile.delete();
			return;
		}

		final String PATH_PREFIX=PathUtils.getTempPath();

		final long deadline=System.currentTimeMillis()-lastMod*24*10;

		File hisPlace=new File(PATH_PREFIX, "histories/");

		File noteHis=new File(hisPlace, noteName);
		noteHis.mkdirs();

		CommonUtils.createNoMedia(PathUtils.getTempFile());

		String[] hisNames=noteHis.list();
		if(hisNames==null) {
			noteFile.delete();
			return;
		}

		long lowestTime=Long.MAX_VALUE;
		String lowestName=null;

		long maxTime=0;
		String maxName=null;

		int validCount=0;

		long oldestTime=0;
		String oldestName=null;

		// Names without a leading number before a dot are skipped and left on disk.
		for(int i=0; i<hisNames.length; ++i) {
			int hisTP=hisNames[i].indexOf('.');
			if(hisTP==-1)
				continue;

			long dateMS;
			try {dateMS=Long.parseLong(hisNames[i].substring(0, hisTP));} catch(Exception e) {continue;}

			if(dateMS<deadline) {
				// only the newest of the expired entries is kept
				if(oldestName!=null) {
					if(dateMS>oldestTime) {
						new File(noteHis, oldestName).delete();
					} else {
						new File(noteHis, hisNames[i]).delete();
						continue;
					}
				}

				oldestName=hisNames[i];
				oldestTime=dateMS;

				continue;
			}

			if(dateMS>maxTime) {
				maxName=hisNames[i];
				maxTime=dateMS;
			}

			if(dateMS<lowestTime) {
				lowestName=hisNames[i];
				lowestTime=dateMS;
			}

			++validCount;
		}

		// A new snapshot is filed when none exists yet, when forceAdd is 2 or 3, when forceAdd is
		// 1 and the newest entry lacks ".o.", or when the file is more than an hour newer than the
		// newest entry. For example, with the newest entry at T, the file at T+30 min and forceAdd
		// 0, the file is deleted.
		if(maxName==null || forceAdd==2 || forceAdd==3 || (forceAdd==1 && maxName.indexOf(".o.")==-1) || (noteFile.lastModified()-maxTime)>lastMod) {
			File fRename=new File(noteHis, noteFile.lastModified()+(forceAdd==1?".o.note":".note"));

			fRename.delete();

			if(!noteFile.renameTo(fRename))
				noteFile.delete();

			// validCount was taken before this add, so at 10 or more the kept expired entry is
			// removed, or, if there is none, the earliest live one.
			if(validCount>=10) {
				if(oldestName!=null) {
					new File(noteHis, oldestName).delete();
				} else if(lowestName!=null) {
					new File(noteHis, lowestName).delete();
				}
			}
		} else {
			noteFile.delete();
		}
	}

	public final static File[] listHistories(String path) {
		// A missing folder yields an empty array.
		File result[]=new File(PathUtils.getTempPath()+"histories/"+path).listFiles();
		if(result==null)
			result=new File[0];
		else
			Arrays.sort(result, new FileDateComparator());

		return result;
	}
}

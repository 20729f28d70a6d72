/*
 * Task that waits in run for the sync thread to go idle. In onResult it then either replaces the
 * local note folders with the offline copies or only invalidates the sync state. Both branches end
 * by finishing the activity.
 */
package com.selrara.fiinote.net;

import android.app.Activity;

import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class ResetTask implements Task{
	final boolean flag;
	final Activity activity;
	ResetTask(boolean flag,Activity activity)
	{
		this.flag=flag;
		this.activity=activity;
	}
	@Override
	public final Object run()
	{
		// The result is always true, and onResult ignores it.
		SyncThread.awaitIdle();
		return true;
	}

	@Override
	public final void onResult(Object result)
	{
		if(flag)
		{
			// The notes and third-party folders are deleted first so that the offline copies under
			// the sync path can be renamed into their places. If no offline folder exists, both
			// locations are left without their contents.
			NoteRegistry.clearTrashFiles();
			CommonUtils.deleteFileTree(new File(PathUtils.getNotesPath()));
			CommonUtils.deleteFileTree(new File(PathUtils.getThirdPartyPath()));
			File file=new File(PathUtils.getSyncPath(),"offline");
			if(file.exists())
			{
				new File(file,"fiinote").renameTo(new File(PathUtils.getNotesPath()));
				new File(file,"fiinote_3rdparty").renameTo(new File(PathUtils.getThirdPartyPath()));
			}
			
			// The registry is saved and reloaded after the files change, and only then is the
			// activity refreshed and finished.
			NoteRegistry.saveAll(activity);
			NoteRegistry.reloadAll();
			if(activity instanceof FiiNote)
			{
				((FiiNote) activity).exitAction = 3;
			}
			if(activity instanceof Refreshable)
			{
				((Refreshable) activity).refresh2();
			}
			activity.finish();
		}
		else
		{
			// When flag is false, the files stay as they are and only the sync state is
			// invalidated.
			SyncState.getInstance().invalidate();
			activity.finish();
		}
	}
}

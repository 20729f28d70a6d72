/*
 * Task behind the per-note sync progress dialog: run() sends noteId's page group through
 * PageGroupResponse.sendPageGroup with the shared cancel flag and returns an Integer status, which
 * onResult turns into UI. 999 leads to account linking; a non-zero status offers a retry prompt;
 * zero shows the current space usage. A cancelled run reopens a blank UrlDialog.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.sync.PageGroupResponse;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class SyncResultCallback implements Task {
	final UrlDialog owner;
	final long noteId;
	final OfflineCheckTask cancelFlag;
	
	SyncResultCallback(UrlDialog owner,long noteId,OfflineCheckTask cancelFlag) {
		this.owner = owner;
		this.noteId = noteId;
		this.cancelFlag = cancelFlag;
	}
	
	@Override
	public final Object run()
	{
		// A fresh 8-byte buffer goes to sendPageGroup; nothing here reads it afterwards.
		byte[] token=new byte[8];
		
		return PageGroupResponse.sendPageGroup(noteId, token, cancelFlag);										
	}
	@Override
	public final void onResult(final Object res)
	{
		Integer result=(Integer)res;
		if(result.intValue()==999) {
			Toast.makeText(owner.fiiNote, R.string.prompt_link_failed, Toast.LENGTH_LONG).show();
			LinkAccountDialog.show(owner.fiiNote, 1);
			return;
        }
		if(!cancelFlag.cancelled) {
			if(result.intValue()!=0) {
				CommonUtils.createDialogBuilder((Context)owner.fiiNote)
				.setPositiveButton(android.R.string.ok,new SyncDismissListener(this))
				.setNegativeButton(R.string.retry, new SyncRetryListener(this))
				.setOnCancelListener(new SyncCancelListener2(this))
				.setCancelable(true)
				.setTitle(R.string.prompt).setMessage(R.string.prompt_err_network)
				.show();
			} else {
				SyncState syncState=SyncState.getInstance();
				int kb,syncKb;
				
				synchronized (syncState.lock) {
					kb = syncState.pageCount;
					syncKb = syncState.pendingCount;
					// Zero means no quota is known yet, so 51200 is used. For example, 512 pending
					// gives 512*100/51200 = 1 percent of 50.
					if(kb==0) kb=51200;
				}
				DialogUtils.showConfirmDialog(owner.fiiNote, R.string.prompt, UrlDialog.formatSpaceUsage(owner.fiiNote,syncKb,kb),R.string.create_note_url,new SyncOkListener(this));
			}
		} else {
			new UrlDialog(owner.fiiNote, null).show();
        }
	}
}

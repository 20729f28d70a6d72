/*
 * Task behind the link-download progress dialog: run() calls SyncThread.downloadNote with the
 * progress dialog and the shared cancel flag, and onResult turns the NoteExportResponse status
 * into UI. Status 999 leads to account linking. Any other non-null, uncancelled response reopens
 * UrlDialog, reports failure or offers a retry prompt. A null or cancelled result resumes
 * SyncThread and reopens a blank UrlDialog.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.sync.NoteExportResponse;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class LinkTaskCallback implements Task {
	final UrlDialog owner;
	final TaskProgressDialog progressDialog;
	final OfflineCheckTask cancelFlag;
	final boolean forceSync;
	
	LinkTaskCallback(UrlDialog owner,TaskProgressDialog progressDialog,OfflineCheckTask cancelFlag,boolean forceLink) {
		this.owner = owner;
		this.progressDialog = progressDialog;
		this.cancelFlag = cancelFlag;
		forceSync = forceLink;
	}
	
	@Override
	public final Object run()
	{
		return SyncThread.getInstance().downloadNote(progressDialog,cancelFlag);
	}
	@Override
	public final void onResult(Object res)
	{
		NoteExportResponse rsp=(NoteExportResponse)res;
        // 999 is tested before the cancel flag, so a link failure is still reported after the user
        // cancelled.
        if(rsp!=null && rsp.status == 999) {
			Toast.makeText(owner.fiiNote, R.string.prompt_link_failed, Toast.LENGTH_LONG).show();
			LinkAccountDialog.show(owner.fiiNote, 1);
			return;
        }
		if(rsp!=null && !cancelFlag.cancelled) {
			// Status 6 warns in red about a partial sync and reopens a blank dialog; status 1 only
			// shows a failure message.
			if(rsp.status == 6) {
				owner.fiiNote.showMessage(SpanUtils.colored(owner.fiiNote.getString(R.string.prompt_part_sync),0xffff0000), Toast.LENGTH_LONG);
				SyncThread.getInstance().resume();
				new UrlDialog(owner.fiiNote, null).show();
			} else if(rsp.status == 1) {
				owner.fiiNote.showMessage(R.string.failed, Toast.LENGTH_LONG);
			} else if(rsp.status == 0 || rsp.status == 998) {
				// 0 and 998 both reopen the dialog showing rsp.remoteToken; 998 adds the red
				// partial-sync toast first.
				if(rsp.status==998)
					Toast.makeText(owner.fiiNote, SpanUtils.colored(owner.fiiNote.getString(R.string.prompt_part_sync),0xffff0000), Toast.LENGTH_LONG).show();
				SyncThread.getInstance().resume();
				new UrlDialog(owner.fiiNote, rsp.remoteToken).show();
			} else {
				// Any other status gets a cancelable network-error prompt whose three listeners
				// keep this callback to reach the owner and the force flag.
				CommonUtils.createDialogBuilder((Context)owner.fiiNote)
					.setPositiveButton(android.R.string.ok, new LinkDismissListener(this))
					.setNegativeButton(R.string.retry, new LinkRetryListener(this))
					.setOnCancelListener(new LinkCancelListener(this))
					.setCancelable(true)
					.setTitle(R.string.prompt).setMessage(R.string.prompt_err_network)
					.show();
			}
		} else {
			SyncThread.getInstance().resume();
			new UrlDialog(owner.fiiNote, null).show();
		}
	}
}

/*
 * Copies one attachment file to a new location as a task and opens the copy through the editor's
 * edit state only when the copy reports success.
 */
package com.selrara.fiinote.text;

import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class FileCopyTask implements Task {
	final NoteLinkSpan owner;
	final File of;
	final File nf;
	final FiiNote fn;
	
	FileCopyTask(NoteLinkSpan owner, File of, File nf,FiiNote fn) {
		super();
		this.owner = owner;
		this.of = of;
		this.nf = nf;
		this.fn = fn;
	}
	
	/**
	 * Any exception from the copy is swallowed and turned into false, so nothing is opened.
	 */
	private Boolean fileCopyTask() {
		try {
			CommonUtils.copyFile(of, nf, true);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final Object run(){
		return fileCopyTask();
	}
	
	@Override
	public final void onResult(Object rs){
		Boolean b = (Boolean) rs;
		if(b!=null && b){
			fn.editState.open(nf);
		}
	}
}

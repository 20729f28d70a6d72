/*
 * Dialog listener that opens its parent's link with AttachmentHelper.openPath, using the parent
 * panel's activity as context. The button index is not checked.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.editor.AttachmentHelper;

final class LinkGotoConfirmListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog,int which)
	{	AttachmentHelper.openPath((Context)parent.panel.activity,parent.link);
	}
	
	final LinkGotoClickListener parent;

	LinkGotoConfirmListener(LinkGotoClickListener parent)
	{
		super();
		this.parent=parent;
	}

}

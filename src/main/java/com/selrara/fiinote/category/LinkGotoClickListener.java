/*
 * Click listener that shows a confirm dialog. Its message is the prompt_link_goto string with the
 * first "%s" replaced by the link in link style. Confirming opens the link through
 * LinkGotoConfirmListener.
 */
package com.selrara.fiinote.category;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.gartabex.freenote.R;

final class LinkGotoClickListener implements View.OnClickListener
{
	public final void onClick(View v)
	{	SpannableStringBuilder sb=new SpannableStringBuilder(panel.activity.getString(R.string.prompt_link_goto));
		final int start=TextUtils.indexOf(sb,"%s");
		// If the string has no "%s", no dialog appears.
		if (start!=-1)
		{	sb.replace(start,start+2,link);
			NoteLinkSpan.applyLinkStyle(sb,start,start+link.length());
			DialogUtils.showConfirmDialog(panel.activity,R.string.help,sb,R.string.yes,new LinkGotoConfirmListener(this));
		}
	}
	
	final CategoryPanel panel;
	final String link;

	LinkGotoClickListener(CategoryPanel panel,String link)
	{
		super();
		this.panel=panel;
		this.link=link;
	}

}

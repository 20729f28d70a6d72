/*
 * Rename callback for a category key's input dialog. onInit fills the edit field with the current
 * name and selects it. onSave acts only on a trimmed, non-empty and changed name: it renames
 * through the key's store, moves the stored link from the old key to the new one and selects the
 * renamed category. If the section-stripped key starts with "$$$$", the name follows those four
 * characters; otherwise the key holds a path after two characters, and the name is that path's
 * file name.
 */
package com.selrara.fiinote.category;

import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.InputCallback;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class CategoryValueCallback implements InputCallback
{
	public final void onInit(View view)
	{	if (valueKey!=null)
		{	EditText editValue=(EditText) view.findViewById(R.id.editValue);
		
			String s=NoteRegistry.stripSection(valueKey);
			if (s.startsWith("$$$$"))
			{	s=s.substring(4);
				
				editValue.setText(s);
				editValue.setSelection(0,s.length());
			}
			else
			{	s=CommonUtils.getFileNameFromPath(s.substring(2));

				editValue.setText(s);
				editValue.setSelection(0,s.length());
			}
		}
	}

	public final void onReset(View view)
	{
		
	}

	public final void onSave(View view)
	{	if (valueKey!=null)
		{	NotebookManager store=NoteRegistry.storeOf(valueKey);
			EditText e=(EditText) view.findViewById(R.id.editValue);
			String s=e.getText().toString().trim();
			if (s.length()!=0)
			{	String key=NoteRegistry.stripSection(valueKey);
				if (key.startsWith("$$$$"))
				{	String oldName=key.substring(4);
					if (!oldName.equals(s))
					{	String newBookName=store.moveTag(owner.host.activity,oldName,s);
						// A null result from moveTag leaves the link and the selection untouched.
						if (newBookName!=null)
						{	LinkStore.INSTANCE.moveLink(store.getPrefix(),key,"$$$$"+newBookName);
							owner.host.selectCategory(store.getPrefix()+"$$$$"+newBookName,false,false);
						}
					}
				}
				else
				{	String oldTagName=CommonUtils.getFileNameFromPath(key.substring(2));
					if (!oldTagName.equals(s))
					{	String tagName=CommonUtils.sanitizeName(s);
						
						String parent=NoteRegistry.sectionNameOf(key);
						// For example, parent "work" and sanitized name "done" give "##work/done";
						// with no parent the result is "##done".
						String newTagName=parent==null ? "##"+tagName : "##"+parent+'/'+tagName;
						
						String newVkey=store.renameTag(owner.host.activity,key,newTagName);
						if (newVkey!=null)
						{	LinkStore.INSTANCE.moveLink(store.getPrefix(),key,newVkey);
							// Unlike the "$$$$" branch, this selection passes true as its last
							// flag.
							owner.host.selectCategory(store.getPrefix()+newVkey,false,true);
						}
					}
				}
			}
		}
	}

	public final void onCancel(View view)
	{
		
	}
	
	
	

	CategoryValueCallback(CategoryContextMenu owner,String valueKey)
	{	this.owner=owner;
		this.valueKey=valueKey;
	}

	private final CategoryContextMenu owner;
	private final String valueKey;
}

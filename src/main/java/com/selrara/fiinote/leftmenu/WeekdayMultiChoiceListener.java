/*
 * Keeps a multi-choice list consistent, with items 0 to 6 excluding items 7 and 8. Touching any of
 * the first seven clears 7 and 8. Touching 7 or 8 clears all of the first seven but not the other
 * of the pair. Both the dialog's list view and the checked array are updated.
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class WeekdayMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
final ReminderClickListener owner;
final boolean[] checked;
WeekdayMultiChoiceListener(ReminderClickListener v,boolean[] a){
	owner=v;
	checked=a;
}
@SuppressWarnings("deprecation")
@Override
public final void onClick(DialogInterface d, int which,
		boolean isChecked) {
	ListView lv=((AlertDialog)d).getListView();
	if(which<7)
	{
		lv.setItemChecked(7, false);
		lv.setItemChecked(8, false);
		checked[7]=false;
		checked[8]=false;
	}
	else 
		for(int i=0;i<7;i++)
		{
			checked[i]=false;
			lv.setItemChecked(i, false);
		}
	// Written last so the clearing above never overrides the tapped item. The array is the one
	// passed in at construction, so its creator sees the result.
	checked[which]=isChecked;
}	
}

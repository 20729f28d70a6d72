/*
 * Repaints one cell region of the lock pattern view when a message arrives. The message's arg1
 * indexes invalidatePending and cellBounds.
 */
package com.selrara.fiinote.android;

import android.os.Handler;
import android.os.Message;

final class InvalidateHandler extends Handler
{
	final LockPatternViewEx view;
	InvalidateHandler(LockPatternViewEx view)
	{
		this.view=view;
	}
	@Override
	public final void handleMessage(Message msg) 
	{
		final int rowhashcode = msg.arg1;
		// An arg1 of -1 is ignored. The pending flag is cleared before the bounds check, so a
		// later request for that cell can be queued again.
		if(rowhashcode!=-1)
		{
			view.invalidatePending[rowhashcode]=false;
			// The +1 on right and bottom keeps the edges lost by the int cast inside the dirty
			// region.
			if(view.cellBounds[rowhashcode]!=null&&!view.cellBounds[rowhashcode].isEmpty())
				view.invalidate((int)view.cellBounds[rowhashcode].left, (int) view.cellBounds[rowhashcode].top,
						(int) view.cellBounds[rowhashcode].right+1, (int) view.cellBounds[rowhashcode].bottom+1);
		}
	}
}

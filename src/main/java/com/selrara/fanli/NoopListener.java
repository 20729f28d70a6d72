/*
 * Empty handler for the error dialog's cancel button; it does nothing.
 */
package com.selrara.fanli;

import android.content.DialogInterface;

final class NoopListener implements DialogInterface.OnClickListener
{
	@Override public final void onClick(DialogInterface dialog, int which)
	{}
}

/*
 * List node pairing an intent with a mode; modes 4 and 5 ignore the intent.
 */
package com.selrara.fiinote.config;

import android.content.Intent;

import com.selrara.fiinote.util.ListNode;

final class PendingLaunch extends ListNode {
	public Intent intent;
	public int mode;

	public PendingLaunch(Intent in, int mode) {
		intent=in;
		this.mode=mode;
	}
}

package com.selrara.fiinote.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.config.LinkStore;

/**
 * Locks the calendar again when the screen goes off, so that it asks for its pattern when the
 * user comes back; without a lock nothing changes.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
    final CalendarActivity activity;

    ScreenOffReceiver(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // what was unlocked since is locked again
        LinkStore.sentinelA = LinkStore.sentinelB = null;
        LinkStore.openLink(activity, "##calendar/");
    }
}

package com.selrara.fiinote.config;

import android.content.Context;

import com.gartabex.freenote.R;

import java.util.ArrayList;

/**
 * Counts what the user does, by event number, for the usage report. The events stay on the
 * device: nothing is sent anywhere.
 */
public final class EventLog {
	public final ArrayList<String> events = new ArrayList<String>();

	public final synchronized void report(int event) {
		events.add(String.valueOf(event));
	}

	public final synchronized void report(int event, String detail) {
		events.add(event + ":" + detail);
	}

	public final void sendEvent(int event) { report(event); }
	public final void postEvent(int event) { report(event); }
	public final void post(int event) { report(event); }
	public final void notifyEvent(int event) { report(event); }
	public final void addEvent(int event) { report(event); }
	public final void log(int event) { report(event); }
	public final void log(int event, String detail) { report(event, detail); }
	public final void reportDetail(int event, String detail) { report(event, detail); }

	public final synchronized void load() {
		events.clear();
	}

	/** The message for a failed request's result code. */
	public final String getErrorMessage(Context context, int resultCode) {
		return context.getString(R.string.prompt_save_err) + " (" + resultCode + ")";
	}
}

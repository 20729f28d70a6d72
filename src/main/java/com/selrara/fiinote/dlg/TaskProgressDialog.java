/*
 * Progress dialog that runs an attached Task through BackgroundTask and appears only if the work
 * outlasts a delay. show() uses 150 ms: the task starts at once, and DelayedShowHandler shows the
 * dialog when message 1 fires. If onPostExecute has already set cancelled and removed the message,
 * the dialog never appears. A Context implementing TaskCallback is notified at the start and the
 * end.
 */
package com.selrara.fiinote.dlg;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public final class TaskProgressDialog<T> extends ProgressDialog {
    final Context context;
    Task<T> task;
    boolean cancelled = false;
    Handler handler = new DelayedShowHandler(this);

    public TaskProgressDialog(final Context context, final int messageId, final int maxValue, final Task<T> task) {
        super(context);
        this.context = context;
        this.setMessage(context.getString(messageId));
        this.setCancelable(false);

        // maxValue -1 selects an indeterminate spinner; any other value selects a horizontal bar
        // with that maximum.
        if (maxValue == -1) {
            this.setIndeterminate(true);
            this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.setMax(maxValue);
        }

        this.task = task;
    }

    public final void showDelayed(final long delay) {
        this.cancelled = false;

        // Without a task the dialog simply shows; a delay of 0 shows it before the task starts.
        if (this.task == null) {
            super.show();
        } else {
            if (delay == 0) {
                super.show();
            }

            if (this.context instanceof TaskCallback) {
                ((TaskCallback) this.context).onTaskStart();
            }

            (new BackgroundTask(this)).execute();

            if (delay > 0) {
                this.handler.sendEmptyMessageDelayed(1, delay);
            }
        }
    }

    public final void setTask(final Task<T> task) {
        this.task = task;
    }

    @Override
    public final void show() {
        this.showDelayed(150);
    }

    // Shows the dialog itself without starting the task again.
    final void showImmediately() {
        super.show();
    }
}

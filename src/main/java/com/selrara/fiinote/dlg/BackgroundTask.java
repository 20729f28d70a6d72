/*
 * Runs a TaskProgressDialog's task off the UI thread. doInBackground calls task.run().
 * onPostExecute, on the UI thread, notifies a TaskCallback context, passes the result to
 * task.onResult() and dismisses the dialog. A run() that throws yields a null result.
 */
package com.selrara.fiinote.dlg;

import android.os.AsyncTask;

final class BackgroundTask extends AsyncTask {
    final TaskProgressDialog dialog;

    BackgroundTask(final TaskProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        Object result = null;

        try {
            result = this.dialog.task.run();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return result;
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();

        try {
            this.dialog.dismiss();
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // Setting cancelled and removing message 1 keep the delayed-show handler from popping the
        // dialog up after the work has already ended.
        this.dialog.cancelled = true;
        this.dialog.handler.removeMessages(1);

        if (this.dialog.context instanceof TaskCallback) {
            ((TaskCallback) this.dialog.context).onTaskEnd();
        }

        try {
            this.dialog.task.onResult(result);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            this.dialog.dismiss();
        } catch (Throwable ignored) {
        }
    }
}

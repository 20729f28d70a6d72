/*
 * Loads event entries for the records list and merges them into the panel's current NoteRecord in
 * place, without building a new one. run() needs a SyncState instance and a nonzero extraCount. It
 * sends the token, the payload and extraCount to the events endpoint and writes the resulting
 * status into panel.state.flags. onResult does nothing if the shared task was cancelled. Otherwise
 * it shows a toast or dialog for failure codes, hides the records button on 997, or refreshes the
 * records list on success.
 */
package com.selrara.fanli;

import com.selrara.fiinote.config.AppSettings;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.LinkAccountDialog;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.sync.SyncBase;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class EventsLoadTask implements Task {
    final FanliPanel panel;
    final OfflineCheckTask task;

    EventsLoadTask(FanliPanel fanli, OfflineCheckTask task) {
        this.panel = fanli;
        this.task = task;
    }

    @Override
    public final Object run() {
        SyncState tracker = SyncState.getInstance();
        String key = null;
        String token = null;

        int flags;
        // Either a missing tracker or an extraCount of zero gives status 4, which onResult reports
        // with the network-error toast.
        if (tracker != null && this.panel.state.extraCount != 0) {
            synchronized (tracker.lock) {
                token = tracker.token;
                key = tracker.getPayload();
                // Same 30-day token age limit as the account load: 2,592,000,000 ms, computed as a
                // long.
                if (token != null && !tracker.isExpired(30 * 24 * 3600 * 1000L)) {
                    flags = 0;
                } else {
                    flags = 999;
                }
            }
        } else {
            flags = 4;
        }

        NoteRecord result;
        byte[] workBuf;

        if (flags != 0) {
            // The status is stored on the shared panel state itself, so the panel's record carries
            // the result of the last load.
            this.panel.state.flags = flags;
            return this.panel.state;
        } else {
            // Eight-byte scratch buffer used by both the int writer and the entry loader.
            workBuf = new byte[8];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                baos.write(0);
                CommonUtils.writeByteString(baos, token);
                CommonUtils.writeByteString(baos, key);
                CommonUtils.writeInt32(baos,
                        this.panel.state.extraCount, workBuf);
            } catch (IOException ignored) {
            }

            byte[] response = HttpClient.request(
                    "https://" + AppSettings.defaultHost + "/fanli/events.jsp",
                    baos.toByteArray(), this.task, new byte[2048]);

            this.panel.state.flags = SyncBase.parseStatus(response);
            if (this.panel.state.flags != 0) {
                result = this.panel.state;
            } else {

                ByteArrayInputStream bais = null;
                try {
                    bais = new ByteArrayInputStream(response);
                    bais.skip(3);
                    // The three leading reply bytes are skipped, then entries are read into the
                    // existing record.
                    this.panel.state.loadEntries(this.panel.activity, bais, workBuf);
                } catch (Exception e) {
                    // A parse failure becomes status 1, so the user sees the network-error toast
                    // and the records list is not refreshed.
                    this.panel.state.flags = 1;
                } finally {
                    if (bais != null) {
                        try {
                            bais.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return this.panel.state;
            }
        }
        return result;
    }

    @Override
    public final void onResult(Object result) {
        NoteRecord r = (NoteRecord) result;
        if (!this.task.cancelled) {
            if (r.flags == 995) {
                Toast.makeText(this.panel.activity, R.string.fanli_pause,
                        Toast.LENGTH_LONG).show();
            } else {
                if (r.flags == 996 || r.flags == 994) {
                    Toast.makeText(this.panel.activity,
                            this.panel.activity.getString(R.string.fanli_upgrade)
                                    .replace("%s", this.panel.activity.getString(R.string.app_name)),
                            Toast.LENGTH_LONG).show();
                } else if (r.flags == 999) {
                    LinkAccountDialog.show(this.panel.activity, 5);
                } else if (r.flags == 997) {
                    // Status 997 zeroes extraCount and hides the records button. With extraCount
                    // at 0, any later run() stops early with status 4.
                    this.panel.state.extraCount = 0;
                    this.panel.recordsButton.setVisibility(View.GONE);
                } else if (r.flags != 0) {
                    Toast.makeText(this.panel.activity, R.string.prompt_err_network,
                            Toast.LENGTH_LONG).show();
                } else {
                    this.panel.refreshRecords();
                }
            }
        }
    }
}

/*
 * Fetches the account record from the myacc endpoint and shows the outcome. run() reads the token
 * and payload from the SyncState singleton under its lock, posts them, and returns a NoteRecord
 * whose flags field holds the status. onResult does nothing once the shared OfflineCheckTask is
 * cancelled. Otherwise it maps the status to a toast, the link-account dialog or a panel refresh,
 * or it passes the record to FanliPanel.attachToMenu when the panel has no state yet.
 */
package com.selrara.fanli;

import com.selrara.fiinote.config.AppSettings;
import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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

final class AccountLoadTask implements Task {
    final OfflineCheckTask task;
    final Activity activity;
    final FanliPanel panel;

    AccountLoadTask(OfflineCheckTask task, Activity activity, FanliPanel fanli) {
        this.task = task;
        this.activity = activity;
        this.panel = fanli;
    }

    @Override
    public final Object run() {
        byte[] workBuf;
        NoteRecord record;
        String token;
        String key;

        record = new NoteRecord();
        SyncState tracker = SyncState.getInstance();
        // Without a SyncState there are no credentials to send, so status 4 comes back with no
        // request made, and onResult shows the network-error toast for it.
        if (tracker == null) {
            record.flags = 4;
            return record;
        } else {
            token = null;
            key = null;
            synchronized (tracker.lock) {
                token = tracker.token;
                key = tracker.getPayload();
                // The int product 2,592,000 is widened by the 1000L factor, so the 30-day limit of
                // 2,592,000,000 ms does not overflow. A missing or older token gives 999, which
                // opens the link-account dialog.
                if (token == null || tracker.isExpired(30 * 24 * 3600 * 1000L)) {
                    record.flags = 999;
                    return record;
                }
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Request body: one zero byte, then the token and the payload as byte strings.
            baos.write(0);
            CommonUtils.writeByteString(baos, token);
            CommonUtils.writeByteString(baos, key);
        } catch (IOException e) {
        }

        byte[] response = HttpClient.request(
                "https://" + AppSettings.defaultHost + "/fanli/myacc.jsp",
                baos.toByteArray(), this.task, new byte[2048]);

        // Any nonzero status is returned as it is, with no record fields loaded.
        record.flags = SyncBase.parseStatus(response);
        if (record.flags != 0) {
            return record;
        } else {
            workBuf = new byte[8];
            ByteArrayInputStream bais = null;
            try {
                bais = new ByteArrayInputStream(response);
                // The first three bytes of the reply come before the record data, so they are
                // skipped before load reads it.
                bais.skip(3);
                record.load(this.activity, bais, workBuf);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return record;
        }
    }

    @Override
    public final void onResult(Object result) {
        NoteRecord record = (NoteRecord) result;
        if (!this.task.cancelled) {
            // Status codes are checked in a fixed order. 996 and 994 share the upgrade toast, with
            // the app name put in place of %s.
            if (record.flags == 995) {
                Toast.makeText(this.activity, R.string.fanli_pause,
                        Toast.LENGTH_LONG).show();
            } else {
                if (record.flags == 996 || record.flags == 994) {
                    Toast.makeText(this.activity,
                            this.activity.getString(R.string.fanli_upgrade)
                                    .replace("%s", this.activity.getString(R.string.app_name)),
                            Toast.LENGTH_LONG).show();
                } else if (record.flags == 999) {
                    LinkAccountDialog.show(this.activity, 5);
                } else if (record.flags != 0) {
                    Toast.makeText(this.activity,
                            R.string.prompt_err_network, Toast.LENGTH_LONG).show();
                } else if (this.panel != null && this.panel.state != null) {
                    // An unchanged record leaves the panel alone, so there is no redraw and no
                    // animation.
                    if (!record.sameAs(this.panel.state)) {
                        // This is compared before the assignment below, because after it
                        // panel.state is the new record.
                        boolean shouldAnimate = !record.text.toString()
                                .equals(this.panel.state.text.toString());
                        this.panel.state = record;
                        this.panel.refreshBalance();
                        this.panel.refreshRecords();
                        if (shouldAnimate) {
                            // Scales Y from 0 to 1 around the view's top centre, so the records
                            // list unrolls downward over 250 ms.
                            ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f,
                                    0.0f, 1.0f,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.0f);
                            anim.setDuration(250);
                            this.activity.findViewById(R.id.fanlirecords)
                                    .startAnimation(anim);
                        }
                    }
                } else {
                    FanliPanel.attachToMenu(this.activity, record);
                }
            }
        }
    }
}

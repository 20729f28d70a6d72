/*
 * Sends one share-code lookup to the rebate service and shows the outcome. run builds a binary
 * request from the sync session, the code, an optional prior RebateInfo and AppSettings flags,
 * posts it through HttpClient.post together with the shared OfflineCheckTask, and parses the reply
 * into a new RebateInfo. onResult then opens a RebateDialog on success, runs the caller's
 * callback, or shows a toast by status code, finishing a ShareIn host where the result is not
 * shown.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.sync.SyncBase;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

final class TklLookupTask implements Task {
    final String tkl;
    /**
     * Prior result sent back to the server with the code, or null; only read here.
     */
    final RebateInfo result;
    final boolean skipLookup;
    final boolean isPinduoduo;
    final String extra;
    final int source;
    final OfflineCheckTask dialogState;
    final Activity activity;
    final boolean openForShare;
    final Runnable callback;

    TklLookupTask(String tkl, RebateInfo rebateInfo, boolean noPinduoduo, String extra, int source, OfflineCheckTask cancelState, Activity activity, Runnable runnable) {
        this.tkl = tkl;
        this.result = rebateInfo;
        // This constructor fixes skipLookup and openForShare to false, so flag bit 8 is not set
        // and onResult builds the RebateDialog itself.
        this.skipLookup = false;
        // Receives lookupTkl's value, true when the checked package is not installed.
        this.isPinduoduo = noPinduoduo;
        this.extra = extra;
        this.source = source;
        this.dialogState = cancelState;
        this.activity = activity;
        this.openForShare = false;
        this.callback = runnable;
    }

    private RebateInfo fetchResult() {
        ByteArrayInputStream inputStream = null;
        RebateInfo rebateInfo = new RebateInfo();
        SyncState syncState = SyncState.getInstance();
        String sessionToken;
        String payload;
        if (syncState != null) {
            // Token and payload are read together under the session lock so both come from one
            // state; a token isExpired rejects is dropped and the request goes out without a
            // session.
            synchronized (syncState.lock) {
                sessionToken = syncState.token;
                payload = syncState.getPayload();
                if (sessionToken != null && syncState.isExpired(2592000000L)) {
                    sessionToken = null;
                }
            }
        } else {
            payload = null;
            sessionToken = null;
        }
        byte[] buffer = new byte[2048];
        byte[] array = new byte[8];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Layout: version byte 1, token and payload only with a session, the code, then with a
            // session a 0/1 marker plus the prior id, type, time, url and amount, then one flags
            // byte, extra and source.
            byteArrayOutputStream.write(1);
            if (sessionToken != null) {
                CommonUtils.writeByteString(byteArrayOutputStream, sessionToken);
                CommonUtils.writeByteString(byteArrayOutputStream, payload);
            }
            CommonUtils.writeShortString(byteArrayOutputStream, tkl, array);
            if (sessionToken != null) {
                if (result == null) {
                    byteArrayOutputStream.write(0);
                } else {
                    byteArrayOutputStream.write(1);
                    RebateInfo rebateInfo2 = result;
                    CommonUtils.writeByteString(byteArrayOutputStream, rebateInfo2.id);
                    byteArrayOutputStream.write(rebateInfo2.type);
                    CommonUtils.writeLong(byteArrayOutputStream, rebateInfo2.time, array);
                    CommonUtils.writeShortString(byteArrayOutputStream, rebateInfo2.url, array);
                    CommonUtils.writeInt32(byteArrayOutputStream, rebateInfo2.amount, array);
                }
            }
            // Flags: 1 coupon search, 2 pingou, 8 skipLookup, 16 isPinduoduo; e.g. coupon search
            // on, pingou off and isPinduoduo true give 17.
            int state = AppSettings.getInstance((Context) null).searchCoupon ? 1 : 0;
            if (AppSettings.getInstance((Context) null).pingou) {
                state |= 2;
            }
            if (skipLookup) {
                state |= 8;
            }
            if (isPinduoduo) {
                state |= 16;
            }
            byteArrayOutputStream.write(state);
            CommonUtils.writeShortString(byteArrayOutputStream, extra, array);
            CommonUtils.writeInt32(byteArrayOutputStream, source, array);
        } catch (Exception e) {
        }
        // Without a session the code is kept in loginToken and the request goes to tkl_g.jsp
        // instead of tkl.jsp.
        if (sessionToken == null) {
            rebateInfo.loginToken = tkl;
        }
        rebateInfo.tag = extra;
        byte[] output = HttpClient.post(new StringBuilder("https://" + AppSettings.defaultHost + "/fanli/").append(sessionToken == null ? "tkl_g" : "tkl").append(".jsp").toString(), byteArrayOutputStream.toByteArray(), dialogState, buffer);
        rebateInfo.state = SyncBase.parseStatus(output);
        if (rebateInfo.state == 0) {
            try {
                inputStream = new ByteArrayInputStream(output);
                // Skips three leading bytes, then reads the fields in the order the prior result
                // is written above.
                inputStream.skip(3);
                rebateInfo.id = CommonUtils.readShortString(inputStream);
                rebateInfo.type = inputStream.read();
                rebateInfo.time = CommonUtils.readLong(inputStream, array);
                rebateInfo.url = CommonUtils.readStringWithShortLength(inputStream, array);
                rebateInfo.amount = CommonUtils.readInt(inputStream, array);
            } catch (Exception e) {
                // A truncated or malformed body turns success into status 1, so onResult treats it
                // as a failure.
                rebateInfo.state = 1;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return rebateInfo;
    }

    @Override
    public final Object run() {
        return this.fetchResult();
    }

    @Override
    public final void onResult(Object obj) {
        RebateInfo rebateInfo = (RebateInfo) obj;
        // A cancelled dialog discards the result, only closing a ShareIn host.
        if (this.dialogState.cancelled) {
            if (this.activity instanceof ShareIn) {
                ((ShareIn) this.activity).finish();
            }
        } else if (rebateInfo.state == 0) {
            if (this.openForShare) {
                RebateDialog.openRebate(this.activity, rebateInfo);
            } else {
                RebateDialog rebateDialog = new RebateDialog(this.activity, rebateInfo);
                rebateDialog.show();
            }
        } else if (this.callback != null) {
            this.callback.run();
        } else {
            // 994 shows nothing and calls AppSettings.onFanliRejected; 995, 996 and any other
            // status show their own toast.
            if (rebateInfo.state == 995) {
                Toast.makeText(this.activity, (int) R.string.fanli_pause, Toast.LENGTH_LONG).show();
            } else if (rebateInfo.state == 996) {
                Toast.makeText(this.activity, this.activity.getString(R.string.fanli_upgrade).replace("%s", this.activity.getString(R.string.app_name)), Toast.LENGTH_LONG).show();
            } else if (rebateInfo.state == 994) {
                AppSettings.onFanliRejected();
            } else {
                Toast.makeText(this.activity, (int) R.string.product_not_found, Toast.LENGTH_LONG).show();
            }

            // The ShareIn host is closed after the message so the share flow ends.
            if (this.activity instanceof ShareIn) {
                ((ShareIn) this.activity).finish();
            }
        }
    }
}

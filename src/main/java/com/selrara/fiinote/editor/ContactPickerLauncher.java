/*
 * Launches an external contact picker by a custom action, with request code 38, through the
 * attachment helper's host activity.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.dlg.DialogUtils;
import com.gartabex.freenote.R;

final class ContactPickerLauncher implements Runnable {
        final AttachmentHelper host;
        ContactPickerLauncher(AttachmentHelper host) {
            this.host = host;
        }
        @Override
        public final void run() {
            Intent i = new Intent("com.selrara.action.PICK_CONTACT");
            try {
                host.host.startActivityForResult(i, 38);
            } catch (Exception e) {
                DialogUtils.showNeedAppPrompt(host.host, host.host.getString(R.string.app_contact_picker), "com.selrara.fiicontactnames", "FiiContactNames.apk");
            }
        }
    }

/*
 * Handles the device-lock choice on the recording bar. On API 21+ with a secure keyguard it stores
 * the note's folder and name in AppSettings and starts the system credential screen with request
 * code 65. LockController.onCredentialResult turns a success with that code into a "lock_device"
 * link. Without a secure keyguard it only shows a toast. An exception while creating the intent is
 * swallowed and leaves the overlay as it is.
 */
package com.selrara.fiinote.commonviews;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

final class LockDeviceClickListener implements View.OnClickListener {
    final LockController controller;

    LockDeviceClickListener(LockController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        KeyguardManager keyguard = null;
        if (Build.VERSION.SDK_INT >= 21) {
            keyguard = (KeyguardManager) controller.activity.getSystemService(Context.KEYGUARD_SERVICE);
        }
        if (keyguard != null && keyguard.isKeyguardSecure()) {
            try {
                Intent intent = keyguard.createConfirmDeviceCredentialIntent(null, null);
                if (intent != null) {
                    AppSettings.setString1(controller.noteFolder);
                    AppSettings.setString2(controller.noteName);
                    controller.activity.startActivityForResult(intent, 65);
                }
            } catch (Exception ignored) {
            }
        } else {
            Toast.makeText(controller.activity, controller.activity.getString(R.string.prompt_lock_screen_not_setup), Toast.LENGTH_LONG).show();
        }
    }
}

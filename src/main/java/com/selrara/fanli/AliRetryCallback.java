/*
 * Callback given to the PasswordDialog in showBindDialog. When a password result arrives, it opens
 * the bind dialog for the panel's state record; the password itself is not used.
 */
package com.selrara.fanli;

import android.app.Activity;

final class AliRetryCallback implements PasswordResultCallback {
    final FanliPanel info;
    final Activity activity;

    AliRetryCallback(Activity activity, FanliPanel info) {
        this.activity = activity;
        this.info = info;
    }

    public final void onResult(String password) {
        new AliAccountDialog(this.activity, this.info.state).display();
    }
}

/*
 * Launches the system picker for images, videos or both. It asks for storage permission first, and
 * the activity gets the result under the given request code.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class PickMediaRunnable implements Runnable {
    final boolean image;
    final boolean video;
    final Activity activity;
    final int requestCode;
    final boolean multiple;

    PickMediaRunnable(boolean image, Activity activity, int requestCode, boolean multiple) {
        this.image = image;
        this.video = false;
        this.activity = activity;
        this.requestCode = requestCode;
        this.multiple = multiple;
    }

    @Override
    public final void run() {
        String str = this.image ? "image/*" : this.video ? "video/*" : "image/*,video/*";
        Activity activity = this.activity;
        int i = this.requestCode;
        while (true) {
            // If the permission is not granted at this point, nothing is launched.
            if (CommonUtils.requestStoragePermission(activity)) {
                Intent intent = new Intent("android.intent.action.PICK").setType(str);
                intent.putExtra("FiiNote", true);
                try {
                    activity.startActivityForResult(intent, i);
                    break;
                } catch (Exception e) {
                    // retry with images only when no picker handles the combined type
                    if (str.equals("image/*,video/*")) {
                        str = "image/*";
                    } else {
                        // A single type that still fails ends with an error toast.
                        Toast.makeText(activity, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } else {
                return;
            }
        }
    }
}

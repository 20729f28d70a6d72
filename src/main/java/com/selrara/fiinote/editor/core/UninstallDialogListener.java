/*
 * On a dialog button click, opens one web page for users whose default locale is zh-CN, or a
 * market: publisher search for everyone else. It then starts an uninstall request for each package
 * name in the list and finally cancels the dialog. Every launch is wrapped in its own try, so a
 * missing handler or other launch failure is skipped and the next step still runs.
 */
package com.selrara.fiinote.editor.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

final class UninstallDialogListener implements DialogInterface.OnClickListener {
    final Editor editor;
    /**
     * Elements are cast to String one at a time; the cast sits outside the try, so a non-String
     * element ends the loop with an exception.
     */
    final LinkedList packageNames;

    UninstallDialogListener(Editor editor, LinkedList packageNames) {
        super();
        this.editor = editor;
        this.packageNames = packageNames;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean chinaLocale = false;
        Intent intent;
        try {
            // An exception while reading the locale counts as not zh-CN.
            chinaLocale = "zh".equals(Locale.getDefault().getLanguage()) && "CN".equals(Locale.getDefault().getCountry());
        } catch (Exception e) {
            chinaLocale = false;
        }

        if(chinaLocale) {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.notes.example"));
            try {
                ((Activity)this.editor.host).startActivity(intent);
            } catch (Exception e) {
                ;
            }
        } else {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:samplestudio"));
            try {
                ((Activity)this.editor.host).startActivity(intent);
            } catch (Exception e) {
                ;
            }
        }

        // ask to remove each of the listed packages
        Iterator iterator = this.packageNames.iterator();
        while(iterator.hasNext()) {
            String packageName = (String)iterator.next();
            Uri uri = Uri.parse("package:" + packageName);
            // API level 14 and up uses ACTION_UNINSTALL_PACKAGE; older levels fall back to
            // ACTION_DELETE.
            Intent uninstallIntent = Build.VERSION.SDK_INT >= 14 ?
                    new Intent("android.intent.action.UNINSTALL_PACKAGE", uri) :
                        new Intent("android.intent.action.DELETE", uri);

            try {
                ((Activity)this.editor.host).startActivity(uninstallIntent);
            } catch (Exception e) {
                ;
            }
        }

        dialog.cancel();
    }
}

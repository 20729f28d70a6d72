/*
 * Starts a user-chosen external app, and if that fails, removes the app from the saved launch
 * entries.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Intent;
import android.widget.Toast;

import com.gartabex.freenote.R;

final class LaunchAppTask implements Runnable {
    final LaunchPanel panel;
    final LaunchItem item;

    LaunchAppTask(LaunchPanel launchPanel, LaunchItem obj)
    {
        panel = launchPanel;
        item = obj;
    }

    public final void run()
    {
        try
        {
            // Builds an explicit MAIN intent aimed at the stored package and class, carrying a
            // true boolean extra named FiiNote.
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setClassName(item.packageName, item.className);
            intent.putExtra("FiiNote", true);
            panel.activity.startActivity(intent);
            return;
        }
        catch (Exception exception)
        {
            // The app can no longer be started, so drop it from the saved list
            Toast.makeText(panel.activity, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
            // Removing the entry from the panel's list and saving that list rewrites the file, so
            // the entry is gone on the next load.
            panel.items.remove(item);
            panel.saveLaunchItems(panel.activity, panel.items);
        }
        return;
    }
}

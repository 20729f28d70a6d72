/*
 * Gathers a short device summary plus the app's recent log output and hands the text to
 * SettingsPanel.shareText. The log comes from a child logcat process, read line by line into the
 * same StringBuilder that holds the summary, and whatever was collected is shared even when
 * reading fails part way, since every exception is swallowed.
 */
package com.selrara.fiinote.leftmenu;

import android.os.Build;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;

final class DeviceInfoClickListener implements View.OnClickListener {
    final MenuItemBinder binder;

    DeviceInfoClickListener(MenuItemBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onClick(View view) {
        Process process = null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        sb.append("Device info: OS: ").append(Build.VERSION.SDK_INT).append(", model:").append(Build.MODEL)
                .append(", fiinote:").append(AppSettings.versionName).append('\n');
        try {
            // The -d flag makes logcat dump the current buffer and exit, which lets the read loop
            // reach end of stream; the filter keeps warnings and above from every tag plus debug
            // output from the FreeNote tag.
            process = Runtime.getRuntime().exec("logcat -d *:w FreeNote:D");
            bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine).append('\n');
            }
        }
        catch (Exception e) {
        }
        finally {
            // Reader and process are released in separate try blocks, so a failure closing the
            // reader still lets the process be destroyed.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                }
                catch (Exception e2) {
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                }
                catch (Exception e3) {
                }
            }
        }
        SettingsPanel.shareText(binder.activity, sb.toString());
    }
}

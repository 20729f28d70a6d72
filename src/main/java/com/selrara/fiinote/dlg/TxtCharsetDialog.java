/*
 * Lets the user pick a charset for raw text bytes while previewing the start of the text decoded
 * with it. The constructor lists every available charset, preselects one, wires the spinner to
 * CharsetSelectListener, and builds the dialog with TxtOkListener, TxtCancelListener and
 * DialogCancelListener. These listeners share selectedIndex and bytes through package fields. With
 * a callback, OK only reports the chosen charset; without one, OK inserts the decoded text into
 * the open note.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

import java.nio.charset.Charset;
import java.util.Set;

public final class TxtCharsetDialog {
    final String[] charsetNames;
    int selectedIndex;
    byte[] bytes;
    private final TextView previewView;
    private final AlertDialog.Builder builder;

    public TxtCharsetDialog(Context context, byte[] bytes, String charsets, TextInputCallback callback) {
        this.bytes = bytes;
        View view = ViewInflater.inflate(context, R.layout.dlg_insert_txt);

        // availableCharsets is sorted by canonical name, and the spinner keeps that order.
        Set<String> availableCharsets = Charset.availableCharsets().keySet();
        charsetNames = new String[availableCharsets.size()];
        int defaultIndex = -1;
        int i = 0;
        // The preferred charset falls back from the argument, to the saved setting, to the
        // platform default.
        if (charsets == null) {
            charsets = AppSettings.getInstance(context).charset;
        }
        String charsetCharset = charsets;
        if (charsets == null) charsetCharset = Charset.defaultCharset().name();

        for (String name : availableCharsets) {
            // Only canonical names match, ignoring case: "utf-8" finds "UTF-8", but an alias with
            // no canonical match leaves the default at index 0.
            if (defaultIndex == -1 && name.equalsIgnoreCase(charsetCharset)) {
                defaultIndex = i;
            }
            charsetNames[i++] = name;
        }
        if (defaultIndex == -1) defaultIndex = 0;
        previewView = (TextView) view.findViewById(R.id.demo);
        selectedIndex = defaultIndex;

        ListItemArrayAdapter adapter = new ListItemArrayAdapter<>(context, R.layout.spinner_list_item, android.R.id.text1, charsetNames);
        Spinner spinner = view.findViewById(R.id.charsets);
        spinner.setAdapter(adapter);
        spinner.setSelection(defaultIndex);
        spinner.setOnItemSelectedListener(new CharsetSelectListener(this));
        // Draws the first preview before the dialog is shown.
        updatePreview();
        builder = new AlertDialog.Builder(context).setTitle(R.string.preview)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(callback == null ? android.R.string.ok : R.string.insert_txt, new TxtOkListener(this, callback, context))
                .setOnCancelListener(new TxtCancelListener(this, callback))
                .setNegativeButton(android.R.string.cancel, new DialogCancelListener(this));
    }

    /**
     * Decodes at most the first 100 bytes with the selected charset. Dropping the last character
     * discards one that may be cut off at the 100-byte limit; line endings become \n and "..."
     * marks the cut. Any exception is swallowed and leaves the previous preview in place.
     */
    final void updatePreview() {
        try {
            String temp = new String(bytes, 0, bytes.length > 100 ? 100 : bytes.length, charsetNames[selectedIndex]);
            // A result of one character or none is shown as is.
            if(temp.length() > 1) {
                temp = temp.substring(0, temp.length() - 1).trim().replace("\r\n", "\n")
                        .replace("\r", "\n");
                if(temp.length() > 0) temp += "...";
            }
            previewView.setText(temp.trim());
        } catch (Exception e) {
        }
    }

    /**
     * Each call builds and shows a new dialog from the same builder.
     */
    public final void show() {
        builder.show();
    }
}

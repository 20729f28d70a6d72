/*
 * Sets up the link editor inside the note screen. It fills the address field, preselects the
 * matching scheme button, and attaches listeners for the four scheme toggles and for the OK,
 * cancel and (when editing) remove buttons; all of those listeners read this object's fields.
 * stripScheme and applyScheme do the text work for the listeners, and saveLink writes an edited
 * link back through the editor's menu handler.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

public final class LinkDialog {
    /**
     * Indexed 0 http, 1 mailto, 2 tel, 3 file, matching the indices the toggle listeners pass to
     * applyScheme. The entries are lower case because they are compared with lower-cased text.
     */
    static final String[] schemePrefixes = new String[]{"http://", "mailto:", "tel:", "file://"};
    /**
     * Set by confirm; LinkDialogCallback checks it so that a dialog already closed by a button is
     * not saved again.
     */
    boolean confirmed;
    final FiiNote note;
    /**
     * The link being edited; type 4 marks a link stored relative to the root directory.
     */
    final NoteLinkSpan spanData;
    final View httpButton;
    private final View httpTxt;
    final View mailtoButton;
    private final View mailtoTxt;
    final View telButton;
    private final View telTxt;
    final View fileButton;
    private final View fileTxt;
    final EditText textField;

    public LinkDialog(FiiNote note, View callbackView, String title, FiiSpannableStringBuilder sels, NoteLinkSpan spanData, boolean update, int selStart, int selEnd) {
        this.note = note;
        this.spanData = spanData;
        this.textField = (EditText) note.findViewById(R.id.text);
        String title2 = stripScheme(title);
        if (title2 == null) {
            title = "https://" + AppSettings.defaultHost;
            title2 = stripScheme(title);
        }
        this.textField.setText(title);
        this.httpButton = note.findViewById(R.id.http);
        this.httpTxt = note.findViewById(R.id.http_txt);
        this.mailtoButton = note.findViewById(R.id.mailto);
        this.mailtoTxt = note.findViewById(R.id.mailto_txt);
        this.telButton = note.findViewById(R.id.tel);
        this.telTxt = note.findViewById(R.id.tel_txt);
        this.fileButton = note.findViewById(R.id.file);
        this.fileTxt = note.findViewById(R.id.file_txt);
        // Relative file links cannot be retyped: the field is disabled, and all eight toggle views
        // go through setEnabledWithAlpha with false. No selection or keyboard is set up.
        if (update && spanData != null && spanData.type == 4) {
            this.textField.setEnabled(false);
            CommonUtils.setEnabledWithAlpha(this.httpButton, false);
            CommonUtils.setEnabledWithAlpha(this.httpTxt, false);
            CommonUtils.setEnabledWithAlpha(this.mailtoButton, false);
            CommonUtils.setEnabledWithAlpha(this.mailtoTxt, false);
            CommonUtils.setEnabledWithAlpha(this.telButton, false);
            CommonUtils.setEnabledWithAlpha(this.telTxt, false);
            CommonUtils.setEnabledWithAlpha(this.fileButton, false);
            CommonUtils.setEnabledWithAlpha(this.fileTxt, false);
        } else {
            this.textField.setSelection(title.length() - title2.length(), title.length());
            this.textField.requestFocus();
            this.textField.post(new ShowKeyboardRunnable(this, note));
        }
        String title3 = title.toLowerCase();
        if (title3.startsWith(schemePrefixes[0])) {
            this.httpButton.setSelected(true);
        } else if (title3.startsWith(schemePrefixes[1])) {
            this.mailtoButton.setSelected(true);
        } else if (title3.startsWith(schemePrefixes[2])) {
            this.telButton.setSelected(true);
        } else if (title3.startsWith(schemePrefixes[3])) {
            this.fileButton.setSelected(true);
        }
        HttpToggleListener httpToggleListener = new HttpToggleListener(this, note);
        this.httpButton.setOnClickListener(httpToggleListener);
        this.httpTxt.setOnClickListener(httpToggleListener);
        MailtoToggleListener mailtoToggleListener = new MailtoToggleListener(this, note);
        this.mailtoButton.setOnClickListener(mailtoToggleListener);
        this.mailtoTxt.setOnClickListener(mailtoToggleListener);
        TelToggleListener telToggleListener = new TelToggleListener(this, note);
        this.telButton.setOnClickListener(telToggleListener);
        this.telTxt.setOnClickListener(telToggleListener);
        FileToggleListener fileToggleListener = new FileToggleListener(this, note);
        this.fileButton.setOnClickListener(fileToggleListener);
        this.fileTxt.setOnClickListener(fileToggleListener);
        if (update) {
            Button remove = (Button) note.findViewById(R.id.remove);
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(new RemoveLinkListener(this, note, spanData));
        }
        ((Button) note.findViewById(R.id.ok)).setOnClickListener(new ConfirmLinkListener(this, note, update, selStart, selEnd, sels));
        note.findViewById(R.id.cancel).setOnClickListener(new CancelLinkListener(this, note));
        // Lets the given view close the dialog through LinkDialogCallback, which saves an edit
        // when no button did.
        if (callbackView != null) {
            callbackView.setTag(new LinkDialogCallback(this, update));
        }
    }

    // Removes the scheme at schemeIndex when stripScheme is set, otherwise replaces any scheme with it.
    static String applyScheme(String str, int schemeIndex, boolean stripScheme) {
        String prefix = schemePrefixes[schemeIndex];
        int sep = str.indexOf(58);
        if (sep == -1) {
            return stripScheme ? str : prefix + str;
        } else {
            int slashPos;
            if (stripScheme) {
                if (str.toLowerCase().startsWith(prefix)) {
                    if (str.length() == prefix.length()) {
                        str = "";
                    } else {
                        str = str.substring(prefix.length());
                    }
                }
                return str;
            } else if (sep == str.length() - 1) {
                return prefix;
            } else {
                if (str.charAt(sep + 1) == '/') {
                    if (sep + 1 == str.length() - 1) {
                        return prefix;
                    }
                    if (str.charAt(sep + 2) == '/') {
                        if (sep + 2 == str.length() - 1) {
                            return prefix;
                        }
                        slashPos = 3;
                    } else {
                        slashPos = 2;
                    }
                } else {
                    slashPos = 1;
                }
                return prefix + str.substring(sep + slashPos);
            }
        }
    }

    // Returns the text after the scheme, or null when nothing usable follows it.
    static String stripScheme(String link) {
        // 58 is ':'. Text without a colon comes back as the same object, which callers test with
        // ==.
        int colonIndex = link.indexOf(58);
        if (colonIndex == -1) {
            return link;
        }
        int startIndex;
        if (colonIndex == link.length() - 1) {
            return null;
        } else if (link.charAt(colonIndex + 1) == '/') {
            startIndex = colonIndex + 2;
            if (startIndex >= link.length() - 1 || link.charAt(colonIndex + 2) != '/') {
                return null;
            }
            startIndex++;
        } else {
            startIndex = colonIndex + 1;
        }
        return link.substring(startIndex);
    }

    static boolean confirm(LinkDialog dialog) {
        dialog.confirmed = true;
        return true;
    }

    /**
     * Reads the current field text, so changes made in the dialog are applied; empty text or a
     * bare scheme leaves the link untouched.
     */
    static void saveLink(LinkDialog dialog) {
        String link = dialog.textField.getText().toString().trim();
        if (link.length() != 0) {
            String stripped = stripScheme(link);
            if (stripped != null) {
                int type;
                // A relative link keeps its scheme-less text, and its existence is checked under
                // the root directory; a missing file only shows a warning.
                if (dialog.spanData.type == 4) {
                    type = 4;
                    if (!new File(AppSettings.editorState.getRootDir() + stripped).exists()) {
                        dialog.note.showMessage(R.string.file_not_found, 1);
                    }
                    link = stripped;
                } else {
                    if (stripped == link) {
                        link = "http://" + link;
                    }
                    if (link.toLowerCase().startsWith(schemePrefixes[3])) {
                        String path = link.substring(7);
                        if (!new File(path).exists()) {
                            dialog.note.showMessage(R.string.file_not_found, 1);
                        }
                        String root = AppSettings.editorState.getRootDir();
                        // A file path outside the root, or equal to it, stays an absolute type 3
                        // link. A path inside the root is cut to the part after the root and
                        // becomes type 4.
                        if (!path.startsWith(root) || path.length() <= root.length()) {
                            type = 3;
                        } else {
                            type = 4;
                            link = path.substring(root.length());
                        }
                    } else {
                        type = 3;
                    }
                }
                dialog.note.prepareEdit();
                dialog.note.editor.menuHandler.applyLink(dialog.spanData, type, link);
            }
        }
    }
}

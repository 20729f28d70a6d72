/*
 * Builds and shows the revision history dialog for the note being edited. The constructor lists
 * the note's history files into a RevisionAdapter. It also adds a custom title whose right button
 * first enters selection mode, then selects all rows. The positive button is only rewired to
 * DeleteClickListener after the dialog is shown, because AlertDialog creates its list and buttons
 * at that point.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.HistoryUtil;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

import java.text.NumberFormat;

public final class RevisionHistoryDialog {
    final FiiNote activity;

    RevisionAdapter adapter;
    AlertDialog dialog;
    ListView list;
    TextView titleView;
    Button deleteButton;

    NumberFormat numberFormat = NumberFormat.getInstance();

    public RevisionHistoryDialog(Context context) {
        // The context must be the FiiNote activity; otherwise this cast throws.
        activity = (FiiNote) context;
        // Limits the size shown in each row to at most one fraction digit.
        numberFormat.setMaximumFractionDigits(1);

        adapter = new RevisionAdapter(this, activity, HistoryUtil.listHistories(AppSettings.editorState.noteName));

        View customTitle = ViewInflater.inflate(activity, R.layout.dlg_move_to_title);
        titleView = ((TextView) customTitle.findViewById(R.id.title));
        titleView.setText(R.string.revision_history);
        deleteButton = ((Button) customTitle.findViewById(R.id.right_btn));
        deleteButton.setText(R.string.delete);
        deleteButton.setOnClickListener(new SelectAllClickListener(this));

        dialog = new AlertDialog.Builder(context)
                .setAdapter(adapter, new SelectNoOpClickListener(this))
                .setPositiveButton(android.R.string.ok, new PositiveNoOpClickListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelDialogClickListener2(this))
                .setCustomTitle(customTitle)
                .setCancelable(true)
                .create();
    }

    /**
     * This must run after show, since the list and buttons do not exist earlier. Setting the
     * button's own click listener replaces the builder listener, so a delete keeps the dialog open
     * instead of dismissing it.
     */
    final void setupListView() {
        list = dialog.getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DeleteClickListener(this));
    }

    public final void show() {
        if (dialog != null) {
            // setOnShowListener is available from API 8; on older versions the setup runs right
            // after show instead.
            if (Build.VERSION.SDK_INT >= 8) {
                dialog.setOnShowListener(new OnShowSetupListener(this));
            }
            dialog.show();

            if (Build.VERSION.SDK_INT < 8) {
                setupListView();
            }
        }
    }

    public final boolean isShowing() {
        return dialog.isShowing();
    }

    public final void dismiss() {
        dialog.dismiss();
    }

}

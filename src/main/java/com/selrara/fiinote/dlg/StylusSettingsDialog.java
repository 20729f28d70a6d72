/*
 * Builds the stylus settings dialog from the stored AppSettings values. It holds a gesture check,
 * finger-touch and palm-rejection spinners that their listeners keep linked, a pen-button action
 * spinner, and checks for immersive mode, pointer display and small selection area. Clicks and
 * selections only change the views. On OK, every control and the settings panel listener go to
 * OptionsApplyListener. The cancel handler writes nothing.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class StylusSettingsDialog {
    private final AlertDialog dialog;

    public StylusSettingsDialog(final Context context, final SettingsPanel2 listener) {
        View view = ViewInflater.inflate(context, R.layout.dlg_stylus);

        final CheckedTextView gesture_builder = (CheckedTextView) view.findViewById(R.id.gesture_builder);
        // Gesture starts checked if it is enabled, or if neither palm rejection nor auto-palm is
        // active; in that case the spinner listeners also force it on.
        gesture_builder.setChecked(AppSettings.getInstance(context).useGesture || (!AppSettings.getInstance(context).palmRejected && AppSettings.getInstance(context).autoPalm <= 0));
        gesture_builder.setOnClickListener(new GestureToggleClickListener(this, gesture_builder));
        // It is editable only while palm rejection or auto-palm is on; otherwise it stays checked
        // and dimmed.
        CommonUtils.setEnabledWithAlpha(gesture_builder, AppSettings.getInstance(context).palmRejected || AppSettings.getInstance(context).autoPalm > 0);
        final Spinner palmSpinner = (Spinner) view.findViewById(R.id.palm_rejected);
        final Spinner fingersSpinner = (Spinner) view.findViewById(R.id.finger_touch);
        // Finger-touch positions are 0 pen, 1 pan, 2 eraser, 3 nothing.
        String[] fingerItems = new String[]{context.getString(R.string.pen), context.getString(R.string.pan), context.getString(R.string.eraser), context.getString(R.string.nothing)};
        ListItemArrayAdapter fingerTouchAdapter = new ListItemArrayAdapter(context, R.layout.spinner_list_item, android.R.id.text1, fingerItems);
        fingersSpinner.setAdapter(fingerTouchAdapter);
        // With palm rejection on, the stored action maps to position action + 1, so action 1
        // selects eraser; without it, the spinner shows pen.
        fingersSpinner.setSelection(AppSettings.getInstance(context).palmRejected ? AppSettings.getInstance(context).palmRejectedAction + 1 : 0);
        final TextView finger_touch_txt = (TextView) view.findViewById(R.id.finger_touch_txt);
        // The hand icon marks the label whenever fingers do not draw, the same rule
        // FingerTouchSelectedListener applies later.
        if (AppSettings.getInstance(context).palmRejected) {
            finger_touch_txt.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.hand_b).getConstantState().newDrawable(), null, null, null);
        }
        fingersSpinner.setOnItemSelectedListener(new FingerTouchSelectedListener(this, finger_touch_txt, palmSpinner, context, gesture_builder));
        // Palm positions are 0 none, 1 to 4 for auto-palm at 5, 15, 30 and 60 minutes, and 5
        // forever, which stands for palm rejection being on.
        String[] palmTouchItems = new String[]{context.getString(android.R.string.no),
                context.getString(R.string.minutes_).replace("%d", "5"),
                context.getString(R.string.minutes_).replace("%d", "15"),
                context.getString(R.string.minutes_).replace("%d", "30"),
                context.getString(R.string.minutes_).replace("%d", "60"),
                context.getString(R.string.forever)};
        ListItemArrayAdapter palmTouchAdapter = new ListItemArrayAdapter(context, R.layout.spinner_list_item, android.R.id.text1, palmTouchItems);
        palmSpinner.setAdapter(palmTouchAdapter);
        // For example, palmRejected false and autoPalm 30 select position 3. Any autoPalm value
        // other than 0, 5, 15 or 30 falls to position 4.
        palmSpinner.setSelection(AppSettings.getInstance(context).palmRejected ? 5 : (AppSettings.getInstance(context).autoPalm == 0 ? 0 : (AppSettings.getInstance(context).autoPalm == 5 ? 1 : (AppSettings.getInstance(context).autoPalm == 15 ? 2 :
                (AppSettings.getInstance(context).autoPalm == 30 ? 3 : 4)))));
        palmSpinner.setOnItemSelectedListener(new PalmRejectedSelectedListener(this, fingersSpinner, gesture_builder));
        final Spinner pb_spinner = (Spinner) view.findViewById(R.id.pen_button);
        // The stored penButtonAction is used directly as an index into these seven entries, so
        // their order must match the stored values.
        String[] itemsList2 = new String[]{context.getString(R.string.toolbar),
                context.getString(R.string.eraser),
                context.getString(R.string.lasso_tool),
                context.getString(R.string.nothing),
                context.getString(R.string.undo),
                (context.getString(R.string.pan) + "(" + context.getString(R.string.hold) + ")"),
                (context.getString(R.string.eraser) + "(" + context.getString(R.string.hold) + ")")};
        ListItemArrayAdapter adapter2 = new ListItemArrayAdapter(context,
                R.layout.spinner_list_item, android.R.id.text1,
                itemsList2);
        pb_spinner.setAdapter(adapter2);
        pb_spinner.setSelection(AppSettings.getInstance(context).penButtonAction);
        final CheckedTextView immersive = (CheckedTextView) view.findViewById(R.id.immersive);
        // Immersive mode needs API 14; on older versions the check is shown dimmed and cannot be
        // changed.
        CommonUtils.setEnabledWithAlpha(immersive, Build.VERSION.SDK_INT >= 14);
        immersive.setChecked(AppSettings.getInstance(context).immersive);
        immersive.setOnClickListener(new ImmersiveToggleClickListener(this, immersive));
        final CheckedTextView showpointer = (CheckedTextView) view.findViewById(R.id.showpointer);
        // Pointer display needs API 24; below that the check is dimmed and disabled but still
        // shows the stored value.
        CommonUtils.setEnabledWithAlpha(showpointer, Build.VERSION.SDK_INT >= 24);
        showpointer.setChecked(AppSettings.getInstance(context).showPointer);
        showpointer.setOnClickListener(new PointerToggleClickListener(this, showpointer));
        final CheckedTextView bigPenIcon = (CheckedTextView) view.findViewById(R.id.small_selection_area);
        bigPenIcon.setChecked(AppSettings.getInstance(context).smallSelectionArea);
        bigPenIcon.setOnClickListener(new SmallAreaToggleClickListener(this, bigPenIcon));

        View title = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
        ((TextView) title.findViewById(R.id.title)).setText(R.string.stylus);
        // The shared title layout's right button has no use here, so it is removed from the
        // layout.
        title.findViewById(R.id.right_btn).setVisibility(View.GONE);
        // The positive listener receives every control plus the settings panel listener, so
        // settings are applied only when OK is pressed.
        dialog = new AlertDialog.Builder(context).setCustomTitle(title).setView(view).setCancelable(true)
                .setPositiveButton(android.R.string.ok, new OptionsApplyListener(this, bigPenIcon, immersive, showpointer, context, fingersSpinner, palmSpinner, gesture_builder, pb_spinner, listener))
                .setNegativeButton(android.R.string.cancel, new NoOpCancelListener3(this)).create();
    }

    public final void show() {
        dialog.show();
    }
}

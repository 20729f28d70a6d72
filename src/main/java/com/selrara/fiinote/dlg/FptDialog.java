/*
 * Builds the FPT settings dialog. Two clickable icon-and-label pairs choose between automatic
 * (next) and manual (zoom) mode, and a seek bar picks a speed from the speed_type label array.
 * Each control saves to AppSettings as soon as it changes, through FptNextListener,
 * FptZoomListener and SpeedSeekListener, which call back into applyModeState or update speedText.
 * The AlertDialog is built once in the constructor, and show() only displays it.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class FptDialog {
    private final AlertDialog dialog;
    private SeekBar speedSeekBar;
    TextView speedText;
    private ImageView nextIcon, zoomIcon;
    private TextView nextText, zoomText;

    public FptDialog(Context context) {
        View v = ViewInflater.inflate(context, R.layout.dlg_fptbar);

        // Icon and label share one listener, so tapping either one switches the mode.
        FptNextListener nextListener = new FptNextListener(this, context);
        nextIcon = v.findViewById(R.id.fpt_next);
        nextIcon.setOnClickListener(nextListener);

        nextText = v.findViewById(R.id.fpt_next_txt);
        // The label is the click2edit_ template with its %s replaced by the next string.
        nextText.setText(context.getString(R.string.click2edit_).replace("%s", context.getString(R.string.next)));
        nextText.setOnClickListener(nextListener);

        FptZoomListener zoomListener = new FptZoomListener(this, context);
        zoomIcon = v.findViewById(R.id.fpt_zoom);
        zoomIcon.setOnClickListener(zoomListener);

        zoomText = v.findViewById(R.id.fpt_zoom_txt);
        zoomText.setText(context.getString(R.string.click2edit_).replace("%s", context.getString(R.string.zoom_in_s)));
        zoomText.setOnClickListener(zoomListener);

        speedText = v.findViewById(R.id.hw_write_speed_txt);
        speedSeekBar = v.findViewById(R.id.hw_write_speed);

        // The stored timeout is both the seek bar position and an index into the label array, so
        // it must lie within that array's range.
        int p = AppSettings.getInstance(context).fptTimeout;
        speedSeekBar.setProgress(p);
        String[] speedTxt = context.getResources().getStringArray(R.array.speed_type);
        // The first label is shown as "0" instead of its resource text, and the seek listener gets
        // this same edited array.
        speedTxt[0] = "0";
        speedText.setText(context.getString(R.string.prompt_fpt_speed).replace("%s", speedTxt[p]));

        speedSeekBar.setOnSeekBarChangeListener(new SpeedSeekListener(this, context, speedTxt));

        // Sets icon selection and speed enabling to match the stored mode before the dialog is
        // first shown.
        applyModeState(context);

        View title = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
        ((TextView) title.findViewById(R.id.title)).setText(R.string.fpt);
        title.findViewById(R.id.right_btn).setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCustomTitle(title).setView(v).setCancelable(true)
                .setPositiveButton(android.R.string.ok, new FptOkListener(this))
                .setNegativeButton(android.R.string.cancel, new FptCancelListener(this));
        dialog = builder.create();
    }

    /**
     * Manual mode selects the zoom icon and greys out the speed controls; automatic mode selects
     * the next icon and enables them. The mode is read from AppSettings on each call, so the
     * dialog stays right after either mode listener changes it.
     */
    final void applyModeState(Context context) {
        if (AppSettings.getInstance(context).fptManual) {
            nextIcon.setSelected(false);
            zoomIcon.setSelected(true);
            CommonUtils.setEnabledWithAlpha(speedSeekBar, false);
            CommonUtils.setEnabledWithAlpha(speedText, false);
        } else {
            nextIcon.setSelected(true);
            zoomIcon.setSelected(false);
            CommonUtils.setEnabledWithAlpha(speedSeekBar, true);
            CommonUtils.setEnabledWithAlpha(speedText, true);
        }
    }

    public final void show() {
        dialog.show();
    }
}

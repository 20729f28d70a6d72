/*
 * Drives the hex colour dialog opened by HexInputClickListener. It prefills the edit box and, on
 * save, parses the text, then sets the owning panel's colour and opacity, updates the swatch row
 * and hue controls, and redraws the preview. Invalid input shows a toast and leaves the panel
 * unchanged.
 */
package com.selrara.fiinote.colorpicker;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.dlg.InputCallback;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class HexInputCallback implements InputCallback {
    final HexInputClickListener parent;
    /**
     * The current colour as eight uppercase hex digits, with the alpha byte first.
     */
    final String hexText;

    HexInputCallback(HexInputClickListener parent, String hexText) {
        super();
        this.parent = parent;
        this.hexText = hexText;
    }

    @Override
    public final void onCancel(View view) {
    }

    @Override
    public final void onInit(View view) {
        EditText editText = (EditText) view.findViewById(R.id.editValue);
        // Drops the two alpha digits so the box shows RRGGBB, and selects all six.
        editText.setText(this.hexText.substring(2));
        editText.setSelection(0, 6);
    }

    @Override
    public final void onReset(View view) {
    }

    @Override
    public final void onSave(View view) {
        int value;
        String text = ((EditText)view.findViewById(R.id.editValue)).getText().toString().trim();
        // Six digits are treated as RGB with full alpha, and eight as ARGB; any other length is
        // rejected.
        if(text.length() != 6 && text.length() != 8) {
            Toast.makeText(this.parent.activity, R.string.invalid_format, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Parsed as long so that eight digits with a high alpha byte still fit.
            value = (int) Long.parseLong(text, 16);
        }
        catch(Exception e) {
            Toast.makeText(this.parent.activity, R.string.invalid_format, Toast.LENGTH_LONG).show();
            return;
        }

        // For example, 80FF0000 gives alpha 0x80 = 128, while six digits take 255. The colour
        // value is passed through withAlpha with 255, and this extracted alpha drives only the
        // opacity bar.
        int alpha = text.length() == 8 ? value >> 24 & 0xFF : 255;
        value = CommonUtils.withAlpha(255, value);
        // Six digits equal to the current colour are a no-op. Eight digits always continue, since
        // the alpha may have changed.
        if(text.length() == 6 && this.parent.owner.color == value) {
            return;
        }

        this.parent.owner.color = value;
        // The opacity bar is moved only while it is enabled.
        if(this.parent.owner.opacitySeekbar.isEnabled()) {
            this.parent.owner.opacitySeekbar.setProgress(ColorPickerPanel.progressForAlpha(this.parent.owner.opacity, alpha));
        }

        // When a fixed swatch (index 1 to 8) or none is selected, the old highlight is cleared and
        // the colour goes into the last swatch, colorViews[15], which then becomes selected.
        if(this.parent.owner.selectedIndex <= 8) {
            if(this.parent.owner.selectedIndex > 0) {
                this.parent.owner.colorViews[this.parent.owner.selectedIndex - 1].setSelected(false);
            }

            this.parent.owner.colorViews[15].setColor(this.parent.owner.color);
            this.parent.owner.colorViews[15].setSelected(true);
            this.parent.owner.selectLastSwatch();
        }

        // The colour is then written into whatever swatch is now selected, so a custom swatch
        // takes the new colour.
        if(this.parent.owner.selectedIndex > 0 && (this.parent.owner.selectedIndex - 1 < this.parent.owner.colorViews.length)) {
            this.parent.owner.colorViews[this.parent.owner.selectedIndex - 1].setColor(this.parent.owner.color);
        }

        Color.colorToHSV(this.parent.owner.color, this.parent.owner.hsvValues);
        // Only the hue of the HSV conversion is used. It is truncated to an int and pushed to the
        // hue bar and hue setting after the cursor update.
        value = (int)this.parent.owner.hsvValues[0];
        this.parent.owner.updateCursor();
        this.parent.owner.setHueProgress(value);
        this.parent.owner.setHue(value);
        this.parent.owner.updateOpacityBar();
        this.parent.owner.colorPreview.invalidate();
    }
}

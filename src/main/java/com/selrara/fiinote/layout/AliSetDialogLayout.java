/*
 * Rescales the Ali account dialog when adjust receives R.layout.dlg_set_ali: it pads the outer
 * LinearLayout, gives the message and second label a margin, and sets font sizes for the labels
 * and the two input fields. Every pixel value is a unit count times AppSettings.density, truncated
 * by the int cast, so 10 at density 1.5 gives 15 px and at 1.33 gives 13 px.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

//对话框的布局
public final class AliSetDialogLayout implements LayoutAdjuster{
    @Override
    public final void adjust(View root,int layoutId){
        // Any other layout id leaves root untouched, so calls for other layouts do nothing.
        if(layoutId == R.layout.dlg_set_ali){
            ((LinearLayout)root.findViewById(R.id.id8057)).setPadding((int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(10*AppSettings.density), 0);
            TextView txtView = (TextView)root.findViewById(R.id.ali_set_msg);
            LayoutParams params = (LayoutParams)txtView.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(10*AppSettings.density);
            // setLayoutParams must follow the edits so the view lays itself out again with the new
            // margin.
            txtView.setLayoutParams(params);
            // setTextSize(float) reads its argument as sp, so the value is scaled by density and
            // divided by spDensity; with density 2 and spDensity 2.4, 15 becomes 12.5 sp.
            txtView.setTextSize(15f*AppSettings.density/AppSettings.spDensity);
            txtView = (TextView)root.findViewById(R.id.id8058);
            txtView.setTextSize(14f*AppSettings.density/AppSettings.spDensity);
            EditText editText = (EditText)root.findViewById(R.id.aliaccount);
            editText.setTextSize(16f*AppSettings.density/AppSettings.spDensity);
            txtView = (TextView)root.findViewById(R.id.id8059);
            params = (LayoutParams)txtView.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.topMargin = (int)(10*AppSettings.density);
            txtView.setLayoutParams(params);
            txtView.setTextSize(14f*AppSettings.density/AppSettings.spDensity);
            editText = (EditText)root.findViewById(R.id.aliname);
            editText.setTextSize(16f*AppSettings.density/AppSettings.spDensity);
        }
    }
}

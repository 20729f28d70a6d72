/*
 * Styles the unlink dialog for R.layout.dlg_unlink by padding its container 10 units on all four
 * sides, giving the message 16-unit text with a 10-unit gap below, and setting a 5-unit bottom
 * margin on the checked option.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

//unlink对话框
public final class UnlinkDialogLayout implements LayoutAdjuster{
    @Override
    public final void adjust(View root,int layoutId){
        if(layoutId == R.layout.dlg_unlink){
            ((LinearLayout)root.findViewById(R.id.id8057)).setPadding((int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(10*AppSettings.density));
            TextView txtView = (TextView)root.findViewById(R.id.id8058);
            LayoutParams params = (LayoutParams)txtView.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(10*AppSettings.density);
            txtView.setLayoutParams(params);
            // 16 units become 16*density/spDensity sp; with density 3 and spDensity 3 that is 16
            // sp.
            txtView.setTextSize(16f*AppSettings.density/AppSettings.spDensity);
            // Only this option's margins change here; its text size is left as inflated.
            CheckedTextView cb = (CheckedTextView)root.findViewById(R.id.del_cache);
            params = (LayoutParams)cb.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(5*AppSettings.density);
            cb.setLayoutParams(params);
        }
    }
}

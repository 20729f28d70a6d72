/*
 * For R.layout.dlg_template only, pads the template dialog's container by 10 units on left, top
 * and right, leaving the bottom at 0.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

//模板对话框的布局
public final class TemplateDialogLayout implements LayoutAdjuster{
    @Override
    public final void adjust(View root,int layoutId){
        if(layoutId == R.layout.dlg_template){
            ((LinearLayout)root.findViewById(R.id.id8100)).setPadding((int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(10*AppSettings.density), 0);
        }
    }
}

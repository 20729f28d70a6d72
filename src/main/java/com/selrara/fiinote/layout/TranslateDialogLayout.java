/*
 * Lays out the translate dialog for R.layout.dlg_translate: a padded container holds a bar whose
 * height is two 38-unit rows, with the text row first and then a row holding the two link labels.
 * Padding, heights and margins are unit counts times AppSettings.density, truncated to whole
 * pixels.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

//外接翻译对话框
public final class TranslateDialogLayout implements LayoutAdjuster{
    @Override
    public final void adjust(View root,int layoutId){
        if(layoutId == R.layout.dlg_translate){
            ((LinearLayout)root.findViewById(R.id.id8062)).setPadding((int)(15f*AppSettings.density), (int)(10f*AppSettings.density), (int)(15f*AppSettings.density), 0);
            LinearLayout barParent = (LinearLayout)root.findViewById(R.id.id8192);
            // Only the left edge is padded inside the bar, indenting both rows by 15 units.
            barParent.setPadding((int)(15f*AppSettings.density), 0, 0, 0);
            LayoutParams params = (LayoutParams)barParent.getLayoutParams();
            // With a width of 0, a horizontal LinearLayout parent sizes this bar only through its
            // layout weight, which is left as inflated.
            params.width = 0;
            // 76 equals the two 38-unit rows below, 38 + 38, so both fit exactly.
            params.height = (int)(76*AppSettings.density);
            barParent.setLayoutParams(params); 
            TextView txtView = (TextView)root.findViewById(R.id.bartext);
            params = (LayoutParams)txtView.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = (int)(38*AppSettings.density);
            txtView.setLayoutParams(params); 
            txtView.setTextSize(14*AppSettings.density/AppSettings.spDensity);
            barParent = (LinearLayout)root.findViewById(R.id.id8193);
            params = (LayoutParams)barParent.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = (int)(38*AppSettings.density);
            barParent.setLayoutParams(params); 
            txtView = (TextView)root.findViewById(R.id.bargoogle);
            params = (LayoutParams)txtView.getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = (int)(38*AppSettings.density);
            txtView.setLayoutParams(params); 
            txtView.setTextSize(14*AppSettings.density/AppSettings.spDensity);
            txtView = (TextView)root.findViewById(R.id.barwiki);
            params = (LayoutParams)txtView.getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = (int)(38*AppSettings.density);
            // The 10-unit left margin separates this label from the one before it in the row.
            params.leftMargin = (int)(10*AppSettings.density);
            txtView.setLayoutParams(params);
            txtView.setTextSize(14*AppSettings.density/AppSettings.spDensity);
        }
    }
}

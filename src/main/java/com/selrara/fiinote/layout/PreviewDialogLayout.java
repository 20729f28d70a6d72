/*
 * Sizes the preview dialog when adjust receives R.layout.dlg_preview, working top to bottom: outer
 * padding, a WebView with a fixed 176-unit height, the radio group and text bar, then each
 * label-plus-spinner pair and finally three checked options. One LayoutParams variable is reused,
 * and each step reads the next view's own params, edits width, height and one margin, and writes
 * them back with setLayoutParams. Every params cast requires the view's parent to be a
 * LinearLayout, and if an id is not found, findViewById returns null and the next call throws.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

//预览对话框
public final class PreviewDialogLayout implements LayoutAdjuster{
    @Override
    public final void adjust(View root,int layoutId){
        // Other layout ids fall through without touching root.
        if(layoutId == R.layout.dlg_preview){
            ((LinearLayout)root.findViewById(R.id.id8095)).setPadding((int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(10*AppSettings.density), 0);;
            // Declared as View so one variable can hold the WebView, RadioGroup and bars; each
            // cast only checks the found view's type, throwing if it differs.
            View view = (WebView)root.findViewById(R.id.preview);
            LayoutParams params = (LayoutParams)view.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            // A fixed height instead of WRAP_CONTENT: 176 at density 2 gives 352 px.
            params.height = (int)(176*AppSettings.density);
            params.bottomMargin = (int)(10*AppSettings.density);
            view.setLayoutParams(params);
            view = (RadioGroup)root.findViewById(R.id.jpg_group);
            params = (LayoutParams)view.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(10*AppSettings.density);
            view.setLayoutParams(params);
            view = (LinearLayout)root.findViewById(R.id.txt_bar);
            params = (LayoutParams)view.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(10*AppSettings.density);
            view.setLayoutParams(params);
            RadioButton txt = (RadioButton)root.findViewById(R.id.txt);
            // Text sizes are converted to sp by multiplying by density and dividing by spDensity,
            // since setTextSize(float) treats its argument as sp; 13 at density 1.5 and spDensity
            // 1.5 stays 13 sp.
            txt.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
            RadioButton html = (RadioButton)root.findViewById(R.id.html);
            html.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
            TextView vi = (TextView)root.findViewById(R.id.id8096);
            // Equal padding of 5 units on all four sides of this label.
            vi.setPadding((int)(5f*AppSettings.density), (int)(5f*AppSettings.density), (int)(5f*AppSettings.density), (int)(5f*AppSettings.density));
            vi.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
            vi = (TextView)root.findViewById(R.id.id8098);
            params = (LayoutParams)vi.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            // Labels get a small 3-unit gap to the spinner below, while each spinner takes 10 to
            // separate its group from the next.
            params.bottomMargin = (int)(3f*AppSettings.density);
            vi.setLayoutParams(params);
            vi.setTextSize(14f*AppSettings.density/AppSettings.spDensity);
            Spinner spinner = (Spinner)root.findViewById(R.id.paper_resolution);
            params = (LayoutParams)spinner.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(10*AppSettings.density);
            spinner.setLayoutParams(params);
            view = (LinearLayout)root.findViewById(R.id.pdf_bar);
            params = (LayoutParams)view.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            // Only 2 units below the pdf bar, tighter than the 10 used under the earlier bars.
            params.bottomMargin = (int)(2f*AppSettings.density);
            view.setLayoutParams(params);
            vi = (TextView)root.findViewById(R.id.id8097);
            params = (LayoutParams)vi.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(3*AppSettings.density);
            vi.setLayoutParams(params);
            vi.setTextSize(14*AppSettings.density/AppSettings.spDensity);
            spinner = (Spinner)root.findViewById(R.id.paper_size);
            params = (LayoutParams)spinner.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(10*AppSettings.density);
            spinner.setLayoutParams(params);
            vi = (TextView)root.findViewById(R.id.id8099);
            params = (LayoutParams)vi.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(3*AppSettings.density);
            vi.setLayoutParams(params);
            vi.setTextSize(14*AppSettings.density/AppSettings.spDensity);
            spinner = (Spinner)root.findViewById(R.id.pdf_output);
            params = (LayoutParams)spinner.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(10*AppSettings.density);
            spinner.setLayoutParams(params);
            // The three checked options get bottom margins of 2, 2 and 5 units; only their layout
            // params change, and their text size is left as inflated.
            CheckedTextView checkedTextView = (CheckedTextView)root.findViewById(R.id.force_fiipdf);
            params = (LayoutParams)checkedTextView.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(2f*AppSettings.density);
            checkedTextView.setLayoutParams(params);
            checkedTextView = (CheckedTextView)root.findViewById(R.id.paper_line);
            params = (LayoutParams)checkedTextView.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(2f*AppSettings.density);
            checkedTextView.setLayoutParams(params);
            checkedTextView = (CheckedTextView)root.findViewById(R.id.paper_background);
            params = (LayoutParams)checkedTextView.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.bottomMargin = (int)(5f*AppSettings.density);
            checkedTextView.setLayoutParams(params);        
        }
    }
}

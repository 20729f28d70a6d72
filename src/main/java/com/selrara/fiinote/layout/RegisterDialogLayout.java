/*
 * Adjusts the registration dialog for R.layout.dlg_reg: the outer LinearLayout is padded on three
 * sides, the username, email and password fields get 16-unit text, and each field after the first,
 * the server spinner and the agreement text are pushed down by a 10-unit top margin. Values are
 * unit counts converted to pixels by multiplying by AppSettings.density and truncating.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

//注册对话框
public final class RegisterDialogLayout implements LayoutAdjuster{
    @Override
    public final void adjust(View root,int layoutId){
        if(layoutId == R.layout.dlg_reg){
            ((LinearLayout)root.findViewById(R.id.id8057)).setPadding((int)(10*AppSettings.density), (int)(10*AppSettings.density), (int)(10*AppSettings.density), 0);
            // The username field keeps its inflated margins and only its text size changes, while
            // the rows below it each get a top margin.
            EditText editText = (EditText)root.findViewById(R.id.username);
            editText.setTextSize(16F*AppSettings.density/AppSettings.spDensity);
            editText = (EditText)root.findViewById(R.id.email);
            LayoutParams params = (LayoutParams)editText.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.topMargin = (int)(10*AppSettings.density);
            editText.setLayoutParams(params);
            editText.setTextSize(16F*AppSettings.density/AppSettings.spDensity);
            editText = (EditText)root.findViewById(R.id.password);
            params = (LayoutParams)editText.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.topMargin = (int)(10*AppSettings.density);
            editText.setLayoutParams(params);
            editText.setTextSize(16F*AppSettings.density/AppSettings.spDensity);
            // The spinner only gets layout params; Spinner is not a TextView and has no
            // setTextSize.
            Spinner spinner = (Spinner)root.findViewById(R.id.serverlist);
            params = (LayoutParams)spinner.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.topMargin = (int)(10*AppSettings.density);
            spinner.setLayoutParams(params);  
            TextView textView = (TextView)root.findViewById(R.id.reg_agree);
            params = (LayoutParams)textView.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.topMargin = (int)(10*AppSettings.density);
            // With the container's bottom padding at 0, this 5-unit margin provides the space
            // under the agreement text.
            params.bottomMargin = (int)(5*AppSettings.density);
            textView.setLayoutParams(params); 
            textView.setTextSize(13f*AppSettings.density/AppSettings.spDensity);
        }
    }
}
